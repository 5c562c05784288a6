/*
 * Base for background loads that block the screen with a progress dialog. onPreExecute shows the
 * dialog using the message resource, and the subclass does its work in doInBackground.
 * onPostExecute then dismisses the dialog and sends a non-null result to onSuccess3 and a null
 * result to onNoResult. Publishing any progress from doInBackground cancels the task and closes
 * the dialog. Cancellation closes it too. The context is cast to Activity, so it must be one.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 有对话框的异步加载数据
 * @param <Params> 后台接口请求参数
 * @param <Result> 返回结果类型
 */
public abstract class ProgressTask<Params, Result> extends AsyncTask<Params, Object, Result>{
	private int messageId;
	protected Context context;
	/**
	 * 后台请求中的对话框
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param messageId 对话框提示文字id
	 */
	public ProgressTask(Context context, int messageId) {
		this.context = context;
		this.messageId = messageId;
	}

	/**
	 * 请求后台前显示对话框
	 */
	@Override
	protected void onPreExecute() {
		String msg = context.getString(messageId);
		// Indeterminate and not cancelable. The listener cancels the task with interruption if the
		// dialog is cancelled.
		progressDialog = ProgressDialog.show(context, "", context.getString(messageId), true, false, new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				ProgressTask.this.cancel(true);
			}
		});
		super.onPreExecute();
	}

	/**
	 * 请求返回时取消对话框，有结果时调用onSuccess3，否则调用onNoResult
	 * @param result 返回结果
	 */
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The cast requires an Activity context. While the activity is finishing, neither callback
		// runs.
		if(context != null && !((Activity)context).isFinishing()) {
			progressDialog.dismiss();
			if(result != null) {
				onSuccess3(result);
			}else {
				onNoResult();
			}
		}
	}
	
	public abstract void onSuccess3(Result result);

	@Override
	protected abstract Result doInBackground(Params... params);
	
	/**
	 * 收到进度更新时取消任务并关闭对话框
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		// Any publishProgress call acts as an abort signal rather than a progress report.
		cancel(true);
		progressDialog.dismiss();
		super.onProgressUpdate(values);
	}
	
	public abstract void onNoResult();
	
	@Override
	protected void onCancelled() {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog is
		// closed here.
		progressDialog.dismiss();
		super.onCancelled();
	}
	
}
