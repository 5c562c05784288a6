package com.youku.cloud.utils.http.async;

import java.util.List;
import java.util.Map;

//IR: interface for handing request response
public interface IResponseHandler {

	// =========== callback event methods (MUST be implemented) ===============
	//on failure: called when there is request failure
	public void onFailure(int statusCode, Map<String, List<String>> headerFields, String response, Throwable error);

	//on success: called when response come out without fail and can be get
	public void onSuccess(int statusCode, Map<String, List<String>> headerFields, String response);

	//on start: called when start to send a request
	public void onStart();

	//on finish: called when the response come out, no matter success or failure
	public void onFinished();

	//on timeout: called when It costs much time over an initially set time length
	public void onTimeout();

	//on cancel: called when current asyncTask has been cancelled
	public void onCancelled();

	//on sending progress: show the sending progress of the request body(text or send file)
	public void onProgress(int sent, int total);

	//get current system time from the response
	public void onGetServerTime(long time);
}
