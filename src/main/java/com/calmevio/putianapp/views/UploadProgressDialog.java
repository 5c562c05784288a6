/*
 * Builds its layout in code: a title, a horizontal bar with max 100 and a percentage label.
 * setProgress updates the bar and the label together.
 */
package com.calmevio.putianapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The video upload's progress: a bar and the percentage; back cancels it. */
public class UploadProgressDialog extends Dialog {

	private final ProgressBar progressBar;
	private final TextView percentText;

	public UploadProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER);
		// This padding is in pixels, not dp.
		body.setPadding(40, 40, 40, 40);
		TextView title = new TextView(context);
		title.setText("正在上传…");
		body.addView(title);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		body.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		percentText = new TextView(context);
		percentText.setText("0%");
		body.addView(percentText);
		setContentView(body);
		// Back cancels the dialog, but a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	/** Shows the progress, 0 to 100. */
	public void setProgress(int progress) {
		// With max 100 the value reads as a percentage: 45 fills 45% of the bar.
		progressBar.setProgress(progress);
		percentText.setText(progress + "%");
	}
}
