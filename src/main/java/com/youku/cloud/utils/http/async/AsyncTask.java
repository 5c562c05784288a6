/*
 * execute runs onPreExecute on the calling thread and hands doInBackground to a thread pool shared
 * by all tasks. It then posts the result to the main looper for onPostExecute. publishProgress
 * posts each update to the main looper in the same way.
 */
package com.youku.cloud.utils.http.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's own AsyncTask (the shape of android.os.AsyncTask): onPreExecute on the calling thread,
 * doInBackground on a worker thread, progress and result on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so several tasks can run at
     * once.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected final void publishProgress(final Progress... values) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, this runnable ends and onPostExecute is never posted.
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns the same task, so calls can be chained.
        return this;
    }
}
