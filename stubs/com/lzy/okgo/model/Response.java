// Stand-in for com.lzy.okgo.model.Response (OkGo 3.x, not served): the outcome of one request, its
// converted body or the exception that ended it.
package com.lzy.okgo.model;

public final class Response<T> {

	private T body;
	private int code = -1;
	private String message;
	private Throwable exception;

	public static <T> Response<T> success(T body, int code, String message) {
		Response<T> r = new Response<T>();
		r.body = body;
		r.code = code;
		r.message = message;
		return r;
	}

	public static <T> Response<T> error(int code, String message, Throwable e) {
		Response<T> r = new Response<T>();
		r.code = code;
		r.message = message;
		r.exception = e;
		return r;
	}

	public T body() {
		return body;
	}

	public int code() {
		return code;
	}

	public String message() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}
}
