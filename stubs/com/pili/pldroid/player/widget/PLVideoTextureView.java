// Stand-in for PLDroidPlayer's widget.PLVideoTextureView (not served): the tree's BaseVideoView drawn on a
// TextureView; the video keeps its aspect ratio inside the view (ASPECT_RATIO_FIT_PARENT) or fills it.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

public class PLVideoTextureView extends BaseVideoView {
	/** Set from getRenderView, which runs inside the super constructor, so it has no initializer. */
	private TextureRenderView textureView;

	public PLVideoTextureView(Context context) {
		super(context);
	}

	public PLVideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected RenderView getRenderView() {
		textureView = new TextureRenderView(getContext());
		return textureView;
	}

	public void setMirror(boolean mirror) {
		textureView.setScaleX(mirror ? -1f : 1f);
	}

	private class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
		private RenderCallback callback;
		private Surface surface;
		private int videoWidth;
		private int videoHeight;

		TextureRenderView(Context context) {
			super(context);
			setSurfaceTextureListener(this);
		}

		@Override
		public void setRenderCallback(RenderCallback callback) {
			this.callback = callback;
		}

		@Override
		public View getView() {
			return this;
		}

		@Override
		public void setVideoSize(int videoWidth, int videoHeight) {
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
			requestLayout();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = getDefaultSize(videoWidth, widthMeasureSpec);
			int height = getDefaultSize(videoHeight, heightMeasureSpec);
			// Only ASPECT_RATIO_FIT_PARENT is honoured here. The SDK's other display modes, such
			// as the 16:9 and 4:3 ratios, fall through to the plain measured size, so the video
			// fills the view.
			if (getDisplayAspectRatio() == ASPECT_RATIO_FIT_PARENT && videoWidth > 0 && videoHeight > 0) {
				if ((long) videoWidth * height > (long) width * videoHeight) {
					height = (int) ((long) width * videoHeight / videoWidth);
				} else {
					width = (int) ((long) height * videoWidth / videoHeight);
				}
			}
			setMeasuredDimension(width, height);
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
			surface = new Surface(texture);
			if (callback != null) {
				callback.onSurfaceCreated(surface, width, height);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
			if (callback != null) {
				callback.onSurfaceChanged(surface, width, height);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			if (callback != null) {
				callback.onSurfaceDestroyed(surface);
			}
			if (surface != null) {
				surface.release();
				surface = null;
			}
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		}
	}
}
