/*
 * Wraps its children in a FrameLayout and adds a state panel built in code. showState puts that
 * panel in front and makes every other child INVISIBLE; showContent hides the panel and makes
 * every other child VISIBLE. status records the last state shown, and the retry button reports it
 * to the OnRetryListener. Empty text and image are stored for the next showEmpty, and they also
 * refresh the panel at once if it already shows the empty state.
 */
package com.caltezo.widget.loadDataLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a screen's content and shows one of its states instead of it: loading, empty,
 * error (with a retry button) or not logged in (with a login button). showContent shows
 * the wrapped children again. The retry/login button calls the OnRetryListener with the
 * state it was shown in.
 */
public class LoadDataLayout extends FrameLayout {

	/**
	 * Codes kept in status; SUCCESS means the wrapped content is showing.
	 */
	public static final int SUCCESS = 10;
	public static final int LOADING = 11;
	public static final int EMPTY = 12;
	public static final int ERROR = 13;
	public static final int NO_LOGIN = 14;

	public interface OnRetryListener {
		void onRetry(View v, int status);
	}

	private final LinearLayout stateView;
	private final ProgressBar progressBar;
	private final ImageView stateImage;
	private final TextView stateText;
	private final Button retryButton;
	private OnRetryListener onRetryListener;
	private int status = SUCCESS;
	private String emptyText = "暂无数据";
	private int emptyImage;

	public LoadDataLayout(Context context) {
		this(context, null);
	}

	public LoadDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		stateView = new LinearLayout(context);
		stateView.setOrientation(LinearLayout.VERTICAL);
		stateView.setGravity(Gravity.CENTER);
		stateView.setBackgroundColor(Color.WHITE);
		// Being clickable, the panel consumes touches, so they do not reach the content beneath
		// it.
		stateView.setClickable(true);
		progressBar = new ProgressBar(context);
		stateImage = new ImageView(context);
		stateText = new TextView(context);
		stateText.setTextColor(0xFF666666);
		stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		stateText.setGravity(Gravity.CENTER);
		retryButton = new Button(context);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRetryListener != null) {
					// Passes the current status, so one listener can tell a retry after ERROR from
					// a login after NO_LOGIN.
					onRetryListener.onRetry(v, status);
				}
			}
		});
		stateView.addView(progressBar);
		stateView.addView(stateImage);
		stateView.addView(stateText);
		stateView.addView(retryButton);
		addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added in the constructor and hidden, so children from an inflated layout are added after
		// it.
		stateView.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// keep the state view above the children declared in the layout
		bringChildToFront(stateView);
	}

	public int getStatus() {
		return status;
	}

	private void showState(int newStatus, boolean loading, int imageRes, String text, String button) {
		status = newStatus;
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		// 0 means no image, and the image view is then hidden.
		if (imageRes != 0) {
			stateImage.setImageResource(imageRes);
			stateImage.setVisibility(View.VISIBLE);
		} else {
			stateImage.setVisibility(View.GONE);
		}
		stateText.setText(text);
		retryButton.setText(button);
		// A null label hides the button; only showError and showNoLogin pass a label.
		retryButton.setVisibility(button == null ? View.GONE : View.VISIBLE);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != stateView) {
				// INVISIBLE rather than GONE keeps the space the content takes in the layout.
				child.setVisibility(View.INVISIBLE);
			}
		}
		stateView.setVisibility(View.VISIBLE);
		// Brought to the front again because children may have been added after onFinishInflate.
		bringChildToFront(stateView);
	}

	public void showLoading() {
		showState(LOADING, true, 0, "正在加载…", null);
	}

	public void showEmpty() {
		// Uses the stored emptyText and emptyImage; with no image set, emptyImage is 0 and no
		// image shows.
		showState(EMPTY, false, emptyImage, emptyText, null);
	}

	public void showError() {
		showState(ERROR, false, 0, "加载失败，请检查网络", "重新加载");
	}

	public void showNoLogin() {
		showState(NO_LOGIN, false, 0, "您还没有登录", "登录");
	}

	public void showLoginRequired() {
		showNoLogin();
	}

	/** Hides the state view and shows the wrapped content. */
	public void showContent() {
		status = SUCCESS;
		stateView.setVisibility(View.GONE);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != stateView) {
				// Every child other than the panel ends up VISIBLE, including any child that was
				// GONE before showState.
				child.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showSuccess() {
		showContent();
	}

	public void setEmptyText(String text) {
		this.emptyText = text;
		// Outside the EMPTY state only the stored text changes, and the next showEmpty uses it.
		if (status == EMPTY) {
			stateText.setText(text);
		}
	}

	public void setEmptyImage(int imageRes) {
		this.emptyImage = imageRes;
		if (status == EMPTY) {
			stateImage.setImageResource(imageRes);
			stateImage.setVisibility(View.VISIBLE);
		}
	}

	public void setOnRetryListener(OnRetryListener listener) {
		this.onRetryListener = listener;
	}
}
