package com.evledex.libcore;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks: work in doInBackground, results on the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Cancels the task without interrupting a running doInBackground, which checks isCancelled()
     * itself.
     *
     * @return false when the task could not be cancelled, e.g. because it already finished
     */
    public final boolean cancel() {
        return cancel(false);
    }
}
