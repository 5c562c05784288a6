/*
 * Shows one full-width button per category, in list order, in a vertical column under a title
 * line. A tap closes the dialog and then passes that category to the listener. Builder is the way
 * in from outside the package, since the constructor is package-private.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calmevio.putianapp.model.CategoryAreaBO;

import java.util.List;

/** Lists the categories; tapping one closes the dialog and hands it to the listener. */
public class CategoryDialog extends ButtonDialog {

	public interface OnCategorySelectedListener {
		void onCategorySelected(CategoryAreaBO.Category category);
	}

	CategoryDialog(Context context, List<CategoryAreaBO.Category> categories, final OnCategorySelectedListener listener) {
		super(context);
		// Stacks the buttons in a column instead of one shared row.
		buttonRow.setOrientation(LinearLayout.VERTICAL);
		addLine("选择分类", 16, 0xFF333333);
		for (final CategoryAreaBO.Category category : categories) {
			// With an empty default label, an empty category name shows as a blank button.
			addButton(category.category_name, "", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes first; with a null listener the tap only closes the dialog.
					dismiss();
					if (listener != null) {
						listener.onCategorySelected(category);
					}
				}
			}).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public static class Builder {
		private final Context context;
		private final List<CategoryAreaBO.Category> categories;
		private final OnCategorySelectedListener listener;

		public Builder(Context context, List<CategoryAreaBO.Category> categories, OnCategorySelectedListener listener) {
			this.context = context;
			this.categories = categories;
			this.listener = listener;
		}

		/**
		 * A new dialog each call, built from the stored list and listener.
		 */
		public CategoryDialog create() {
			return new CategoryDialog(context, categories, listener);
		}
	}
}
