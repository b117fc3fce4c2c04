package com.ixvito.mobile.android.caching;

import java.util.concurrent.Executor;

/**
 * The app's background task: doInBackground runs on a worker thread and onPostExecute with its
 * result on the main thread, as with the platform AsyncTask it runs on. execute uses the serial
 * executor; executeOnExecutor(THREAD_POOL_EXECUTOR) runs tasks side by side. A cancelled task
 * does not get onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	public static final Executor THREAD_POOL_EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;

	private final android.os.AsyncTask<Params, Progress, Result> mTask = new android.os.AsyncTask<Params, Progress, Result>() {
		@Override
		protected Result doInBackground(Params... params) {
			return AsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTask.this.onPostExecute(result);
		}
	};

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		mTask.execute(params);
		return this;
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		mTask.executeOnExecutor(executor, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mTask.cancel(mayInterruptIfRunning);
	}
}
