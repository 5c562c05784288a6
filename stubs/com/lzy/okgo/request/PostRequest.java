// Stand-in for com.lzy.okgo.request.PostRequest (OkGo 3.x, not served): a POST request.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

	public PostRequest(String url) {
		super(url);
	}

	@Override
	protected String method() {
		return "POST";
	}

	@Override
	protected boolean hasBody() {
		return true;
	}
}
