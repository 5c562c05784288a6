/*
 * AsyncTask base that shows a cancelable progress dialog while doInBackground runs and then always
 * passes the result, null included, to onResult. Cancelling the dialog or publishing any progress
 * cancels the task. The context must be an Activity, because onPostExecute casts it; subclasses
 * can call showToast to show the message given at construction.
 */
package com.calmevio.putianapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

public abstract class LoadingTask<Params, Result> extends AsyncTask<Params, Object, Result> {
	
	protected Context context;
	
	/**
	 * Public and created in onPreExecute, so it is null before the task starts.
	 */
	public ProgressDialog progressDialog;
	
	private int messageResId;
	
	private int toastResId;
	
	public LoadingTask(Context context, int messageResId, int toastResId) {
		this.context = context;
		this.messageResId = messageResId;
		this.toastResId = toastResId;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "", context.getString(messageResId), true, true, new DialogInterface.OnCancelListener() {      
	         @Override      
	         public void onCancel(DialogInterface dialog) {      
	        	 LoadingTask.this.cancel(true);      
	         }      
	    });
		super.onPreExecute();
	}
	
	@Override
	protected abstract Result doInBackground(Params... arg0);

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		// A finishing activity skips dismissing the dialog and the onResult call.
		if (this.context == null || ((Activity) this.context).isFinishing()) {
			return;
		}
		
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		
		onResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		// Any publishProgress call acts as a cancel signal rather than a progress report.
		this.cancel(true);
		progressDialog.dismiss();
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
		super.onCancelled();
	}
	
	public abstract void onResult(Result result);
	
	protected void showToast() {
		Toast.makeText(context, this.toastResId, Toast.LENGTH_LONG).show();
	}
}
