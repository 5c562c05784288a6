// Stand-in for com.flyco.dialog.widget.base.TopBaseDialog (FlycoDialog, not served): a dialog that
// fills the width at the top of the screen with the view the subclass creates.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class TopBaseDialog<T extends TopBaseDialog<T>> extends Dialog {

	protected Context mContext;

	public TopBaseDialog(Context context) {
		super(context);
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** The dialog's content. */
	public abstract View onCreateView();

	/** Binds the content's views; runs before the dialog shows. */
	public abstract void setUiBeforShow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.TOP);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		super.show();
		setUiBeforShow();
	}
}
