/*
 * AsyncTask base that shows a cancelable, indeterminate progress dialog while doInBackground runs,
 * then sends a non-null result to onResult and a null one to onEmpty. Cancelling the dialog
 * cancels the task, and publishing any progress also cancels it and closes the dialog. The context
 * must be an Activity, because onPostExecute casts it.
 */
package com.calmevio.putianapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public abstract class LoadingCallbackTask<Params, Result> extends AsyncTask<Params, Object, Result> {
	
	protected Context context;
	
	private ProgressDialog progressDialog;

	private int messageResId;
	
	public LoadingCallbackTask(Context context, int messageResId) {
		this.context = context;
		this.messageResId = messageResId;
	}

	@Override
	protected void onPreExecute() {
		// Cancelling the dialog calls cancel(true), which may interrupt the background thread and
		// leads to onCancelled instead of onPostExecute.
		progressDialog = ProgressDialog.show(context, "", context.getString(messageResId), true, true, new DialogInterface.OnCancelListener() {      
	         @Override      
	         public void onCancel(DialogInterface dialog) {      
	        	 LoadingCallbackTask.this.cancel(true);      
	         }      
	    });
		super.onPreExecute();
	}
	
	@Override
	protected abstract Result doInBackground(Params... arg0);

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		// If the activity is finishing, the method returns before dismissing the dialog, so
		// neither onResult nor onEmpty runs.
		if (this.context == null || ((Activity) this.context).isFinishing()) {
			return;
		}
		
		progressDialog.dismiss();
		
		if (result != null) {
			onResult(result);
		} else {
			onEmpty();
		}
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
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
	
	protected abstract void onEmpty();
}
