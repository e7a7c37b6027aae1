/*
 * Wraps a fresh AsyncTask on each execute call. Its background step calls the subclass's
 * doInBackground, and its result is wrapped in a Runnable that either runs at once or is handed to
 * the activity's runWhenReady.
 */
package net.elrivan.cdiscount.async;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

/**
 * A background task bound to an activity. Its result is delivered on the UI thread and, when the
 * activity is a {@link TaskManager}, only once that manager is ready, so that onPostExecute may
 * commit fragments and show dialogs.
 */
public abstract class ManagedAsyncTask<Params, Progress, Result> {

    private final FragmentActivity mActivity;

    public ManagedAsyncTask(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public void execute(Params... params) {
        // Each call creates and starts its own AsyncTask, scheduled by AsyncTask's default
        // execute.
        new AsyncTask<Params, Progress, Result>() {
            @Override
            protected Result doInBackground(Params... p) {
                return ManagedAsyncTask.this.doInBackground(p);
            }

            @Override
            protected void onPostExecute(final Result result) {
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        ManagedAsyncTask.this.onPostExecute(result);
                    }
                };
                // Other activities get the result at once, on the UI thread.
                if (mActivity instanceof TaskManager)
                    ((TaskManager) mActivity).runWhenReady(delivery);
                else
                    delivery.run();
            }
        }.execute(params);
    }
}
