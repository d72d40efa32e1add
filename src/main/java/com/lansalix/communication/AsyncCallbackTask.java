/*
 * Base for background tasks that report to two optional listeners on the UI thread. Progress
 * values go to the progress listener. The finished result goes to the complete listener, unless
 * the task body recorded an error with throwException, in which case onException is called
 * instead.
 */
package com.lansalix.communication;

import android.os.AsyncTask;

import com.lansalix.beans.Dictation;
import com.lansalix.exceptions.DisplayableException;

public abstract class AsyncCallbackTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	protected AsyncTaskCompleteListener<Result> completelistener;
	protected AsyncTaskProgressListener<Progress> progresslistener;
	/**
	 * Once set, the error stays set for the life of the task, and a later throwException call
	 * replaces it.
	 */
	private DisplayableException re;

	/**
	 * Records the error so that onPostExecute reports it, instead of throwing it from the
	 * background work.
	 */
	protected void throwException(DisplayableException re) {
		this.re = re;
	}

	public AsyncCallbackTask(AsyncTaskProgressListener<Progress> progresslistener, AsyncTaskCompleteListener<Result> completelistener) {
		super();
		this.completelistener = completelistener;
		this.progresslistener = progresslistener;
	}

	public interface AsyncTaskCompleteListener<T> {
		void onTaskComplete(T result);

		void onTaskPreExecute(Boolean result);

		void onTaskUpdate(Dictation result);

		void onException(DisplayableException re);

		void onSpeechliveAlert(Dictation dic, int reason);
	}

	public interface AsyncTaskProgressListener<T> {
		void onProgressUpdate(T... progress);
	}

	@Override
	protected void onPostExecute(Result result) {
		// passing the execution step to the next level - nothing to change in
		// default way of working
		super.onPostExecute(result);
		// With no complete listener, both the result and any recorded error are dropped.
		if (completelistener == null) return;
		if (re != null) {
			this.completelistener.onException(re);
		}else{
			this.completelistener.onTaskComplete(result);
		}
		
	}

	@Override
	protected void onProgressUpdate(Progress... progress) {
		super.onProgressUpdate(progress);
		if (progresslistener != null) {
			this.progresslistener.onProgressUpdate(progress);
		}

	};

}
