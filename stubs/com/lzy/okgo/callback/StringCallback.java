// Stand-in for com.lzy.okgo.callback.StringCallback (OkGo 3.x, not served): receives the reply body
// as a String on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

	public abstract void onSuccess(Response<String> response);

	/** Called when the request fails (no connection, HTTP error code, unreadable body). */
	public void onError(Response<String> response) {
		Throwable e = response.getException();
		if (e != null) {
			e.printStackTrace();
		}
	}

	public void onFinish() {
	}
}
