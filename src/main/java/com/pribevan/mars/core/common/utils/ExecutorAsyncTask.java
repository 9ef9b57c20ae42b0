/*
 * Runs a one-shot background job: execute2 posts onPreExecute to the UI thread of the activity
 * held by MarsMain, runs doInBackground on a new single-thread executor, then posts onPostExecute
 * with the result back to the UI thread. The status field moves from PENDING to RUNNING when
 * execute2 starts and to FINISHED only after onPostExecute returns, so a task can be started once.
 */
package com.pribevan.mars.core.common.utils;

import com.pribevan.mars.core.MarsMain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorAsyncTask<Params, Progress, Result>
{
    protected abstract Result doInBackground(Params... params);
    protected void onPreExecute() {}
    protected void onPostExecute(Result result) {}

    public void execute2(final Params... params) {
        // A RUNNING or FINISHED task cannot start again; calling execute2 twice in a row throws on
        // the second call.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Set on the calling thread before anything is posted, so an immediate second call already
        // sees RUNNING.
        status = Status.RUNNING;

        // Posted, not awaited, so doInBackground may start before onPreExecute runs.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status = Status.RUNNING;
                onPreExecute();
            }});

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        // FINISHED is set only after onPostExecute returns, so inside that
                        // callback the task still reads as RUNNING.
                        status = Status.FINISHED;
                    }});
            }});
        // The worker thread ends once the task has run.
        executor.shutdown();
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }
    /**
     * Volatile because it is written both on the calling thread and on the UI thread.
     */
    volatile Status status = Status.PENDING;

}
