/*
 * Builds its own bar in code and binds it to whatever player setMediaPlayer supplies; until a
 * player is set, taps and progress refreshes do nothing. show starts a once-a-second progress
 * refresh and, for a positive timeout, schedules hide. hide cancels both. The showing flag makes
 * the shown and hidden listeners fire only on a real change, so repeated calls notify once. While
 * the slider is being dragged the bar stays up, and releasing it restarts the countdown.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * The video player's control bar: play/pause, the position slider and the times. show()
 * shows it for three seconds (show(0) until hide()); the listeners hear it appear and go.
 */
public class MediaController extends FrameLayout implements IMediaController {

	private static final int DEFAULT_TIMEOUT = 3000;

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	private final TextView playButton;
	private final SeekBar seekBar;
	private final TextView timeText;
	private MediaPlayerControl player;
	private View anchorView;
	private boolean showing;
	private OnShownListener onShownListener;
	private OnHiddenListener onHiddenListener;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * Reposts itself only while showing is true, so hide ends the loop both by removing the
	 * pending post and by clearing the flag.
	 */
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (showing) {
				postDelayed(this, 1000);
			}
		}
	};

	public MediaController(Context context) {
		this(context, null);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);
		playButton = new TextView(context);
		playButton.setTextColor(Color.WHITE);
		playButton.setPadding(24, 12, 24, 12);
		playButton.setText("▶");
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				updatePlayButton();
				// Restarts the auto-hide countdown, so the bar stays visible while it is being
				// used.
				show(DEFAULT_TIMEOUT);
			}
		});
		bar.addView(playButton);
		seekBar = new SeekBar(context);
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && player != null) {
					// Progress is in thousandths: 250 on a 120000 ms video seeks to 30000 ms. Only
					// user drags seek, so the periodic setProgress in updateProgress does not feed
					// back into the player.
					player.seekTo(player.getDuration() * progress / 1000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				show(0);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				show(DEFAULT_TIMEOUT);
			}
		});
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		timeText = new TextView(context);
		timeText.setTextColor(Color.WHITE);
		timeText.setPadding(12, 0, 24, 0);
		bar.addView(timeText);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// Starts hidden with showing false, so the first show makes it visible and fires onShown.
		setVisibility(View.GONE);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
		updatePlayButton();
	}

	public void setAnchorView(View view) {
		this.anchorView = view;
	}

	public View getAnchorView() {
		return anchorView;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the bar; with a timeout above 0 it hides itself after that many milliseconds. */
	public void show(int timeout) {
		// Cancelling first means each call replaces any pending hide instead of adding a second
		// one.
		removeCallbacks(hideRunnable);
		if (!showing) {
			showing = true;
			setVisibility(View.VISIBLE);
			if (onShownListener != null) {
				onShownListener.onShown();
			}
		}
		updatePlayButton();
		// Removing before posting keeps exactly one refresh loop running, however often show is
		// called.
		removeCallbacks(progressRunnable);
		post(progressRunnable);
		if (timeout > 0) {
			postDelayed(hideRunnable, timeout);
		}
	}

	public void hide() {
		removeCallbacks(hideRunnable);
		removeCallbacks(progressRunnable);
		if (showing) {
			showing = false;
			setVisibility(View.GONE);
			if (onHiddenListener != null) {
				onHiddenListener.onHidden();
			}
		}
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		playButton.setEnabled(enabled);
		seekBar.setEnabled(enabled);
	}

	public void setOnShownListener(OnShownListener listener) {
		this.onShownListener = listener;
	}

	public void setOnHiddenListener(OnHiddenListener listener) {
		this.onHiddenListener = listener;
	}

	private void updatePlayButton() {
		playButton.setText(player != null && player.isPlaying() ? "❚❚" : "▶");
	}

	private void updateProgress() {
		if (player == null) {
			return;
		}
		long duration = player.getDuration();
		long position = player.getCurrentPosition();
		if (duration > 0) {
			// Skipped while the duration is 0 or less, which avoids dividing by zero before the
			// length is known.
			seekBar.setProgress((int) (position * 1000 / duration));
		}
		// The 0–100 buffer percentage is scaled by 10 to match the bar's 0–1000 range.
		seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		timeText.setText(format(position) + "/" + format(duration));
	}

	private static String format(long ms) {
		long seconds = Math.max(0, ms) / 1000;
		// Minutes are not folded into hours, so 3725000 ms prints "62:05"; negative values print
		// "00:00".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
