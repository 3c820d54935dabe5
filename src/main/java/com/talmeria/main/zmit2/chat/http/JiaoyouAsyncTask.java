/*
 * Runs doInBackground on a fresh thread for each execute call and posts its result to the main
 * looper, where onPostExecute receives it; onPreExecute runs first, on the caller's thread.
 */
package com.talmeria.main.zmit2.chat.http;

import android.os.Handler;
import android.os.Looper;

/** Work on a background thread with its result handed back on the main thread. */
public abstract class JiaoyouAsyncTask<Params, Progress, Result> {
	private final Handler main = new Handler(Looper.getMainLooper());

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		onPreExecute();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If doInBackground throws, the exception ends this thread and onPostExecute is
				// never called.
				final Result result = doInBackground(params);
				main.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}).start();
	}
}
