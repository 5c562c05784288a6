// Stand-in for com.lzy.okgo.request.GetRequest (OkGo 3.x, not served): a GET request.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected String method() {
		return "GET";
	}

	@Override
	protected boolean hasBody() {
		return false;
	}
}
