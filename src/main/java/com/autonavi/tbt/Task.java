package com.autonavi.tbt;

/**
 * A unit of work for TaskPool. run() tells the listener when the work starts and, even if it
 * fails, when it finishes.
 */
public abstract class Task implements Runnable {

    /**
     * Set by TaskPool before the task is submitted.
     */
    TaskListener taskListener;

    public interface TaskListener {
        void onTaskStart(Task task);

        void onTaskFinish(Task task);
    }

    @Override
    public void run() {
        taskListener.onTaskStart(this);
        try {
            runTask();
        } finally {
            taskListener.onTaskFinish(this);
        }
    }

    /**
     * The work itself, run on a pool thread.
     */
    protected abstract void runTask();
}
