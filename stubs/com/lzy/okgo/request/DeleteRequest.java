// Stand-in for com.lzy.okgo.request.DeleteRequest (OkGo 3.x, not served): a DELETE request.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class DeleteRequest<T> extends Request<T, DeleteRequest<T>> {

	public DeleteRequest(String url) {
		super(url);
	}

	@Override
	protected String method() {
		return "DELETE";
	}

	@Override
	protected boolean hasBody() {
		return true;
	}
}
