/*
 * Runs Task objects on one shared fixed-size thread pool and keeps each submitted task's Future in
 * a concurrent map keyed by the task. execute skips a task already in the map, attaches the shared
 * TaskFinishListener, submits the task and records its future. When a task calls its listener's
 * onTaskFinish, removeTask drops it without cancelling, so the map holds the submitted tasks that
 * have not reported finishing. destroy cancels every tracked future, clears the map, shuts the
 * executor down and clears the singleton, so the next getInstance builds a fresh pool.
 */
package com.autonavi.tbt;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskPool {
    private static TaskPool instance = null;

    /**
     * maxPoolSize takes effect only when no instance exists. For example, getInstance(3) followed
     * by getInstance(8) returns the same 3-thread pool both times.
     */
    public static synchronized TaskPool getInstance(int maxPoolSize) {
        if (instance == null) {
            instance = new TaskPool(maxPoolSize);
        }
        return instance;
    }

    private ExecutorService executor;
    private ConcurrentHashMap<Task, Future<?>> runningTasks = new ConcurrentHashMap<Task, Future<?>>();
    /**
     * One listener serves every task. It calls back into removeTask with needCancel false.
     */
    private Task.TaskListener listener = new TaskFinishListener(this);

    private TaskPool(int maxThreadNumber) {
        try {
            executor = Executors.newFixedThreadPool(maxThreadNumber);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Being synchronized, the membership check and the put happen under one lock. Any throwable,
     * including a rejected submit after shutdown, is rethrown as TaskException.
     */
    public synchronized void execute(Task task) throws TaskException {
        try {
            if (!isRunning(task)) {
                // The listener is attached before submit so that a task which finishes at once
                // already has it.
                task.taskListener = listener;
                Future<?> future = executor.submit(task);
                if (future != null) {
                    // A task that finishes before this line runs still reaches removeTask only
                    // after execute returns, because both methods lock this pool. Its entry is
                    // therefore added before it is removed.
                    trackTask(task, future);
                }
            }
        } catch (Throwable e) {
            throw new TaskException("thread pool has exception");
        }
    }

    public static synchronized void destroy() {
        try {
            instance.cancelAll();
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(true) also interrupts tasks that are already running. The map is then emptied and the
     * executor stops accepting work.
     */
    private void cancelAll() {
        try {
            Iterator it = runningTasks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();

                Task task = (Task) pairs.getKey();

                Future<?> future = runningTasks.get(task);

                if (future != null) {
                    try {
                        future.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            runningTasks.clear();
            executor.shutdown();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean isRunning(Task task) {
        boolean b = false;
        try {
            b = runningTasks.containsKey(task);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return b;
    }

    private synchronized void trackTask(Task task, Future<?> future) {
        try {
            runningTasks.put(task, future);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * needCancel true also cancels the removed future with interruption. The finish listener
     * passes false because the task has already ended. A task missing from the map is ignored.
     */
    synchronized void removeTask(Task task, boolean needCancel) {
        try {
            Future future = runningTasks.remove(task);
            if (needCancel) {
                if (future != null) {
                    future.cancel(true);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
