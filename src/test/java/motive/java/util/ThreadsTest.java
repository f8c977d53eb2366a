/*
 * Checks blocking flags, the bounded ThreadPool, and per-thread data. Jobs record their names in a
 * synchronized list, and a CountDownLatch gate keeps a job running, so each test can fix the
 * pool's state before it asserts on statistics or on refused calls. Caller runs a blocking call on
 * its own thread and keeps what it threw, and awaitWaiting holds the test thread until that caller
 * is blocked. Every wait is bounded by PATIENCE, so a pool that hangs fails the test instead of
 * stalling it.
 */
package motive.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadsTest {

	/**
	 * Upper bound in milliseconds for each wait in these tests.
	 */
	private static final long PATIENCE = 60000;

	/** Waits, without measuring time, until the thread blocks on a monitor. */
	private static void awaitWaiting(Thread thread) {
		long end = System.currentTimeMillis() + PATIENCE;
		while (thread.getState() != Thread.State.WAITING && System.currentTimeMillis() < end)
			Thread.yield();
		// The state is checked again after the loop so a thread still not waiting at the deadline
		// fails here with its actual state.
		assertEquals(Thread.State.WAITING, thread.getState());
	}

	/** Runs call on a new thread and keeps what it threw. */
	static class Caller extends Thread {
		/**
		 * Written by run and read by the test after join, which makes the write visible.
		 */
		Throwable myFailure;

		public void run() {
			try {
				call();
			}
			catch (Throwable t) {
				myFailure = t;
			}
		}

		void call() throws Exception {
		}
	}

	private static Runnable record(final List done, final String name, final CountDownLatch gate) {
		return new Runnable() {
			public void run() {
				try {
					// A gated job holds its worker until the test counts down; if the gate never
					// opens it throws instead of finishing silently.
					if (gate != null && !gate.await(PATIENCE, TimeUnit.MILLISECONDS))
						throw new IllegalStateException("gate never opened");
					done.add(name);
				}
				catch (InterruptedException e) {
				}
			}
		};
	}

	private static Runnable failAfter(final CountDownLatch gate) {
		return new Runnable() {
			public void run() {
				try {
					gate.await(PATIENCE, TimeUnit.MILLISECONDS);
				}
				catch (InterruptedException e) {
				}
				// The Error is thrown only after the gate opens, so the test decides when the
				// worker fails.
				throw new Error("thrown on purpose by the test");
			}
		};
	}

	@Test
	public void sharedFlagsBlockUntilSet() throws Exception {
		final BlockingBooleanRef flag = new BlockingBooleanRef(false);
		// The flag starts false, so this returns at once.
		flag.blockUntilFalse();
		Caller waiter = new Caller() {
			void call() {
				flag.blockUntilTrue();
			}
		};
		waiter.start();
		// The waiter must already be blocked before setTrue, so the test covers the wake-up and
		// not a flag that was already set.
		awaitWaiting(waiter);
		flag.setTrue();
		waiter.join(PATIENCE);
		assertFalse(waiter.isAlive());
		assertTrue(flag.isTrue());

		BooleanRef plain = new BooleanRef(true);
		assertTrue(plain.equals(true));
		// flag is also true here, yet it is unequal, so equals does not match a BlockingBooleanRef
		// that holds the same value.
		assertFalse(plain.equals(flag));
		assertEquals(new BooleanRef(true), plain);
		plain.setFalse();
		assertEquals("false", plain.toString());
	}

	@Test
	public void threadPoolRunsJobsOnBoundedWorkers() throws Exception {
		List done = Collections.synchronizedList(new ArrayList());
		ThreadPool pool = ThreadPool.newInstance(true, null);
		for (int i = 0; i < 20; i++)
			pool.run(record(done, "job" + i, null));
		pool.waitOnJobs();
		assertEquals(20, done.size());
		// The pool never grows past its default limit, and join(false) ends every worker, leaving
		// a total of 0.
		assertTrue(pool.getStatistics().getNumTotalThreads() <= ThreadPool.DEFAULT_MAX_TOTAL_THREADS);
		pool.join(false);
		assertEquals(0, pool.getStatistics().getNumTotalThreads());
	}

	@Test
	public void waitingJobLimitBlocksRunAndJoinCanDropQueuedJobs() throws Exception {
		final List done = Collections.synchronizedList(new ArrayList());
		final ThreadPool pool = ThreadPool.newInstance(true, null);
		// With one worker and one waiting slot, "first" occupies the worker behind the gate,
		// "second" fills the queue, and the third run call must block.
		pool.setMaxTotalThreads(1);
		pool.setMaxWaitingJobs(1);
		CountDownLatch gate = new CountDownLatch(1);
		pool.run(record(done, "first", gate));
		pool.run(record(done, "second", null));
		Caller third = new Caller() {
			void call() throws Exception {
				pool.run(record(done, "third", null));
			}
		};
		third.start();
		awaitWaiting(third);
		ThreadPoolStatistics statistics = pool.getStatistics();
		assertEquals(1, statistics.getNumTotalThreads());
		assertEquals(0, statistics.getNumIdleThreads());
		// Expected counts: 1 thread, busy with the gated job (0 idle), and 1 job ("second")
		// waiting in the queue.
		assertEquals(1, statistics.getNumWaitingJobs());
		try {
			// join(true) is refused with IllegalStateException while another thread is blocked in
			// run.
			pool.join(true);
			fail("joined while run was blocked");
		}
		catch (IllegalStateException expected) {
		}
		gate.countDown();
		third.join(PATIENCE);
		assertNull(third.myFailure);
		pool.waitOnJobs();
		// Opening the gate drains all three jobs, including the one whose run call was blocked.
		assertEquals(3, done.size());

		done.clear();
		gate = new CountDownLatch(1);
		pool.run(record(done, "running", gate));
		// "dropped" waits in the queue behind the gated job, and join(true) discards it, so only
		// "running" completes.
		pool.run(record(done, "dropped", null));
		Caller joiner = new Caller() {
			void call() throws Exception {
				pool.join(true);
			}
		};
		joiner.start();
		awaitWaiting(joiner);
		try {
			// run is refused while a join is pending.
			pool.run(record(done, "late", null));
			fail("ran a job while join waited");
		}
		catch (IllegalStateException expected) {
		}
		gate.countDown();
		joiner.join(PATIENCE);
		assertNull(joiner.myFailure);
		assertEquals(Collections.singletonList("running"), done);

		try {
			// A limit of 0 threads and a limit of -2 waiting jobs are both refused.
			pool.setMaxTotalThreads(0);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		try {
			pool.setMaxWaitingJobs(-2);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
	}

	@Test(timeout = 4 * PATIENCE)
	public void anErrorInAJobStrandsNoJobAndWakesWaiters() throws Exception {
		List done = Collections.synchronizedList(new ArrayList());
		final ThreadPool pool = ThreadPool.newInstance(true, null);
		pool.setMaxTotalThreads(1);
		// The idle timeout is longer than any wait here, so the pool does not end the idle worker
		// and change the idle count that the loop below waits for.
		pool.setMaxIdleTimeMillis(2 * PATIENCE);
		CountDownLatch gate = new CountDownLatch(1);
		pool.run(failAfter(gate));
		// This job is queued behind the failing job on the only worker and must still run after
		// the Error.
		pool.run(record(done, "queued", null));
		gate.countDown();
		pool.waitOnJobs();
		assertEquals(Collections.singletonList("queued"), done);

		pool.setMaxTotalThreads(2);
		gate = new CountDownLatch(1);
		pool.run(failAfter(gate));
		pool.run(record(done, "beside", null));
		// With two workers, "beside" finishes and its worker goes idle, so the only busy job is
		// the one that will throw.
		while (pool.getStatistics().getNumIdleThreads() != 1)
			Thread.yield();
		Caller waiter = new Caller() {
			void call() throws Exception {
				// This waitOnJobs blocks on the failing job and must return once the job throws.
				pool.waitOnJobs();
			}
		};
		waiter.start();
		awaitWaiting(waiter);
		gate.countDown();
		waiter.join(PATIENCE);
		assertFalse(waiter.isAlive());
		assertEquals(2, done.size());
	}

	@Test
	public void perThreadDataStaysOnItsThread() throws Exception {
		ThreadLocalMap.put("user", "ann");
		Locales.setRequesterLocale(Locale.FRANCE);
		final List seen = new ArrayList();
		Caller other = new Caller() {
			void call() {
				seen.add(ThreadLocalMap.get("user"));
				seen.add(Locales.getRequesterLocale());
			}
		};
		other.start();
		other.join(PATIENCE);
		// The new thread sees no map entry and the default locale, not the values set on the test
		// thread.
		assertEquals(Arrays.asList(new Object[] { null, Locale.getDefault() }), seen);
		assertEquals("ann", ThreadLocalMap.remove("user"));
		assertFalse(ThreadLocalMap.containsKey("user"));
		assertEquals(Locale.FRANCE, Locales.getRequesterLocale());
		Locales.clearRequesterLocale();
		assertEquals(Locale.getDefault(), Locales.getRequesterLocale());
		// The log locale is Locale.US even while a requester locale is set or cleared.
		assertEquals(Locale.US, Locales.getLogLocale());
	}
}
