/*
 * Handler that stores a Context and passes every message on to Handler's own handleMessage.
 */
package com.calmevio.putianapp.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ContextHandler extends Handler {
	private Context context;

	public ContextHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
