/*
 * Callback for size and configuration changes forwarded by YoukuRelativeLayout.
 */
package com.youku.cloud.player;

import android.content.res.Configuration;

public interface YoukuRelativeListener {
	public void onSizeChanged(int wNew, int hNew, int wOld, int hOld);
	public void onConfigurationChanged(Configuration config);
}
