package com.dradetor.mobile.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's own background task, in the shape of the platform AsyncTask: onPreExecute runs on the
 * caller's thread, doInBackground on a background thread (one task after another, in the order
 * they were started), and onPostExecute on the main thread unless the task was cancelled. An
 * exception in doInBackground ends the task without onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile boolean cancelled = false;
    private volatile boolean finished = false;
    private volatile Thread worker;
    private final Object workerLock = new Object();

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    finished = true;
                    return;
                }
                worker = Thread.currentThread();
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    finished = true;
                    return;
                } finally {
                    synchronized (workerLock) {
                        worker = null;
                    }
                    // A cancel(true) that came late must not interrupt the next task.
                    Thread.interrupted();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finished = true;
                        if (!cancelled) onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }

    /**
     * Stops onPostExecute from being called; with mayInterruptIfRunning a running doInBackground is
     * interrupted too. False when the task had already finished or was cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (finished || cancelled) return false;
        cancelled = true;
        synchronized (workerLock) {
            Thread thread = worker;
            if (mayInterruptIfRunning && thread != null) thread.interrupt();
        }
        return true;
    }
}
