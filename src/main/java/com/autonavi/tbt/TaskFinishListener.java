/*
 * Bridges task callbacks to TaskPool: a task that reports finishing is dropped from the pool's
 * tracking without being cancelled.
 */
package com.autonavi.tbt;

class TaskFinishListener implements Task.TaskListener {

    final TaskPool pool;

    TaskFinishListener(TaskPool pool) {
        super();
        this.pool = pool;
    }

    @Override
    public void onTaskStart(Task task) {
    }

    @Override
    public void onTaskFinish(Task task) {
        this.pool.removeTask(task, false);
    }

}
