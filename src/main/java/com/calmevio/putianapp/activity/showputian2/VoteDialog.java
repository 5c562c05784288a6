/*
 * Shows a title-less confirmation dialog for a vote, with an image loaded from a URL, a title, a
 * count sentence with the number highlighted, an optional hint, and cancel and confirm buttons
 * wired to listeners supplied by the caller. The constructor only stores the values. Views are
 * found and filled in onCreate, which runs when the dialog is first shown, so the stored fields
 * must be set before that.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.KeywordHighlighter;

import net.tsz.afinal.FinalBitmap;

public class VoteDialog extends Dialog {

	private TextView titleView;
	private Button confirmButton, cancelButton;
	private TextView countText;
	private TextView hintView;
	private ImageView voteImage;
	private View.OnClickListener confrimListener, cancelListener;

	private FinalBitmap imageLoader;
	private Context context;
	private String titleText, hintText;
	private int voteCount;
	private String imageUrl;
	private String countTemplate;

	public VoteDialog(Context context, View.OnClickListener confrimListener,
			View.OnClickListener cancelListener, String title, int voteCount,
			String hint, String imageUrl, String countTemplate) {
		super(context, R.style.CustomDialog);
		// A window feature has to be requested before any content is set. Calling it here puts it
		// ahead of setContentView in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.confrimListener = confrimListener;
		this.cancelListener = cancelListener;
		this.imageLoader = FinalBitmap.create(context).a(R.drawable.loding)
				.b(R.drawable.loding);
		this.titleText = title;
		this.voteCount = voteCount;
		this.hintText = hint;
		this.imageUrl = imageUrl;
		this.countTemplate = countTemplate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_to_product_dialog_new);

		this.titleView = (TextView) findViewById(R.id.title_tv);
		this.voteImage = (ImageView) findViewById(R.id.vote_img);
		this.countText = (TextView) findViewById(R.id.text_num_tv);
		this.hintView = (TextView) findViewById(R.id.hint_tv);
		this.cancelButton = (Button) findViewById(R.id.cancel_btn);
		this.confirmButton = (Button) findViewById(R.id.confrim_btn);

		this.hintView.setVisibility(View.GONE);
		this.cancelButton.setOnClickListener(this.cancelListener);
		this.confirmButton.setOnClickListener(this.confrimListener);

		this.imageLoader.display(this.voteImage, this.imageUrl);
		this.titleView.setText(this.titleText);
		// "{N}" in the template is replaced by the count, and that count text is then highlighted.
		// For example, "You have {N} votes" with count 3 becomes "You have 3 votes" with "3"
		// highlighted.
		KeywordHighlighter highlighter = new KeywordHighlighter(this.context,
				this.countTemplate.replace("{N}", "" + this.voteCount),
				"" + this.voteCount, R.color.vote_dialog_text_bg).highlight();
		if (highlighter != null) {
			this.countText.setText(highlighter.getHighlighted());
		} else {
			// Fallback: the template is shown as given, with "{N}" left unreplaced.
			this.countText.setText(this.countTemplate);
		}

		// The hint is shown only when it is non-empty, so both null and "" keep it hidden.
		if (!TextUtils.isEmpty(this.hintText)) {
			this.hintView.setVisibility(View.VISIBLE);
			this.hintView.setText(this.hintText);
		} else {
			this.hintView.setVisibility(View.GONE);
		}
	}

}
