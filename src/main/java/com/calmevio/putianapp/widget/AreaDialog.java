/*
 * Builds on ButtonDialog: the button row is turned vertical, a title line goes above it, and each
 * area becomes one full-width button. The constructor is package-private, so code outside this
 * package gets the dialog through Builder.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calmevio.putianapp.model.CategoryAreaBO;

import java.util.List;

/** Lists the areas; tapping one closes the dialog and hands it to the listener. */
public class AreaDialog extends ButtonDialog {

	public interface OnAreaSelectedListener {
		void onAreaSelected(CategoryAreaBO.Area area);
	}

	AreaDialog(Context context, List<CategoryAreaBO.Area> areas, final OnAreaSelectedListener listener) {
		super(context);
		// Vertical, so the areas stack as a list instead of sharing one row.
		buttonRow.setOrientation(LinearLayout.VERTICAL);
		addLine("选择区域", 16, 0xFF333333);
		for (final CategoryAreaBO.Area area : areas) {
			// The fallback label is empty, so an area with an empty name gets a blank button.
			addButton(area.area_name, "", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener is told, and a null listener
					// still lets the tap close it.
					dismiss();
					if (listener != null) {
						listener.onAreaSelected(area);
					}
				}
			}).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public static class Builder {
		private final Context context;
		private final List<CategoryAreaBO.Area> areas;
		private final OnAreaSelectedListener listener;

		public Builder(Context context, List<CategoryAreaBO.Area> areas, OnAreaSelectedListener listener) {
			this.context = context;
			this.areas = areas;
			this.listener = listener;
		}

		/**
		 * Each call builds a new dialog from the same list and listener.
		 */
		public AreaDialog create() {
			return new AreaDialog(context, areas, listener);
		}
	}
}
