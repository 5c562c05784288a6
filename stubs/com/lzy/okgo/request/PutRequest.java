// Stand-in for com.lzy.okgo.request.PutRequest (OkGo 3.x, not served): a PUT request.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class PutRequest<T> extends Request<T, PutRequest<T>> {

	public PutRequest(String url) {
		super(url);
	}

	@Override
	protected String method() {
		return "PUT";
	}

	@Override
	protected boolean hasBody() {
		return true;
	}
}
