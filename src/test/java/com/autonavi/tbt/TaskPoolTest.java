/*
 * Tests how TaskPool tracks the tasks it is given and how it shuts down, using tasks that count
 * their runs or block on latches. tearDown calls TaskPool.destroy after every test, and the last
 * test shows that getInstance then returns a new pool. The checks show three things: a task that
 * is still tracked is skipped, a finished task can be submitted again, and destroy interrupts
 * running work and makes execute throw TaskException.
 */
package com.autonavi.tbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class TaskPoolTest {

	/** Counts its runs and blocks until released. */
	private static class BlockingTask extends Task {
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * Volatile because a pool thread writes it and the test thread polls it.
		 */
		volatile boolean interrupted;

		@Override
		protected void runTask() {
			runs.incrementAndGet();
			started.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				// Set when destroy interrupts the thread waiting on release; the third test polls
				// for this.
				interrupted = true;
			}
		}
	}

	@After
	public void tearDown() {
		TaskPool.destroy();
	}

	@Test
	public void aTrackedTaskRunsOnceAndCanRunAgainAfterItFinishes() throws Exception {
		TaskPool pool = TaskPool.getInstance(2);
		BlockingTask task = new BlockingTask();
		pool.execute(task);
		assertTrue(task.started.await(5, TimeUnit.SECONDS));
		// Still tracked while running: a second execute is skipped.
		pool.execute(task);
		task.release.countDown();
		// A fixed 200 ms wait gives a wrongly queued second run time to happen before the count is
		// checked, so this check depends on timing.
		Thread.sleep(200);
		assertEquals(1, task.runs.get());

		// Finished tasks are untracked, so the same task runs again.
		pool.execute(task);
		// Polls for up to five seconds instead of sleeping once, so a slow pool thread does not
		// fail the test.
		long deadline = System.currentTimeMillis() + 5000;
		while (task.runs.get() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(2, task.runs.get());
	}

	@Test
	public void aTaskThatEndsBeforeExecuteReturnsCanRunAgain() throws Exception {
		final CountDownLatch finished = new CountDownLatch(1);
		final AtomicInteger runs = new AtomicInteger();
		Task task = new Task() {
			@Override
			protected void runTask() {
				runs.incrementAndGet();
			}

			@Override
			public void run() {
				super.run();
				finished.countDown();
			}
		};
		TaskPool pool = TaskPool.getInstance(1);
		// Threads that hand back the future only once the task has ended, or after a second.
		Field executor = TaskPool.class.getDeclaredField("executor");
		executor.setAccessible(true);
		executor.set(pool, new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
			@Override
			public Future<?> submit(Runnable r) {
				Future<?> future = super.submit(r);
				try {
					finished.await(1, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return future;
			}
		});
		// Because submit blocks, the task has already run and ended by the time execute returns.
		// The second execute must still run it, for 2 runs in all.
		pool.execute(task);
		assertTrue(finished.await(5, TimeUnit.SECONDS));
		pool.execute(task);
		long deadline = System.currentTimeMillis() + 5000;
		while (runs.get() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(2, runs.get());
	}

	@Test
	public void destroyCancelsRunningWorkAndRefusesMore() throws Exception {
		TaskPool pool = TaskPool.getInstance(1);
		BlockingTask task = new BlockingTask();
		pool.execute(task);
		assertTrue(task.started.await(5, TimeUnit.SECONDS));
		// Called while the task is blocked on release, so only an interrupt can end its wait.
		TaskPool.destroy();
		long deadline = System.currentTimeMillis() + 5000;
		while (!task.interrupted && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertTrue(task.interrupted);
		try {
			pool.execute(new BlockingTask());
			// Reached only if execute returned normally on the destroyed pool.
			throw new AssertionError("a destroyed pool took a task");
		} catch (TaskException expected) {
		}
		// After destroy, getInstance builds a new pool, and tearDown then destroys that one as
		// well.
		assertTrue(TaskPool.getInstance(1) != pool);
	}
}
