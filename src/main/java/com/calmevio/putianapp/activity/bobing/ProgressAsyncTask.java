/*
 * Runs background work behind a progress dialog, then hands a non-null result to onResult or a
 * null result to onEmpty. Subclasses supply doInBackground, onResult and onEmpty. The context must
 * be an Activity, because onPostExecute casts it to one.
 */
package com.calmevio.putianapp.activity.bobing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public abstract class ProgressAsyncTask<Params, Result> extends
		AsyncTask<Params, Object, Result> {
	protected Context context;
	private int messageId;
	public ProgressDialog progressDialog;

	public ProgressAsyncTask(Context context, int messageId) {
		this.context = context;
		this.messageId = messageId;
	}

	@Override
	protected abstract Result doInBackground(Params... params);

	@Override
	protected void onPreExecute() {
		// The indeterminate dialog shows its message resource before doInBackground starts. Its
		// cancel listener cancels the task with interruption.
		progressDialog = ProgressDialog.show(context, "", context.getString(messageId), true, false,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// If the activity is finishing, the dialog is not dismissed and neither callback runs.
		if (context != null && !((Activity) context).isFinishing()) {
			progressDialog.dismiss();
			if (result != null) {
				onResult(result);
			} else {
				onEmpty();
			}
		}
	}
	

	@Override
	protected void onProgressUpdate(Object... values) {
		// Any publishProgress call acts as an abort signal: it cancels the task and closes the
		// dialog.
		cancel(true);
		progressDialog.dismiss();
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		// A cancelled task skips onPostExecute, so the dialog is closed here instead.
		progressDialog.dismiss();
		super.onCancelled();
	}

	
	public abstract void onEmpty();

	public abstract void onResult(Result result);
}
