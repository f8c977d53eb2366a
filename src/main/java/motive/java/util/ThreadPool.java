package motive.java.util;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Runs Runnables on a bounded set of worker threads that start on demand and exit after an idle
 * timeout. All state is guarded by _lock; run may not overlap join or waitOnJobs.
 */
public final class ThreadPool
{
	/*CONSTANTS*/
	public static final int INF = -1;
	public static final int DEFAULT_MAX_TOTAL_THREADS = 5;
	public static final long DEFAULT_MAX_IDLE_TIME_MILLIS = 5 * 1000;

	public static final int DEFAULT_MAX_WAITING_JOBS = INF;
	
	/*INSTANCE FIELDS*/
	private final boolean _isDaemon;
	private final ThreadGroup _threadGroup;
	/**
	 * Single monitor for every counter and the queue; workers, run, join and the setters all wait
	 * and notify on it.
	 */
	private Object _lock = new Object();
	/**
	 * Jobs are added at the head and taken from the tail, so they run in submission order.
	 */
	private LinkedList _threadPoolJobQueue = new LinkedList();
	private int _numIdleThreads = 0;
	private int _numTotalThreads = 0;
	private int _maxTotalThreads = DEFAULT_MAX_TOTAL_THREADS;
	private long _maxIdleTimeMillis = DEFAULT_MAX_IDLE_TIME_MILLIS;
	private int _maxWaitingJobs = DEFAULT_MAX_WAITING_JOBS;
	private int _numInJoinMethod = 0;
	private int _numInWaitOnJobsMethod = 0;
	private int _numInRunMethod = 0;
	private Logger _logger = Logger.getLogger(getClass());
	
	/*CONSTRUCTORS*/
	private ThreadPool(boolean isDaemon, ThreadGroup threadGroup)
	{
		_isDaemon = isDaemon;
		_threadGroup = threadGroup;
	}
	
    /*INNER CLASSES*/
	private static int _nextNameNum = 1;
	private static String nextName()
	{
		int curValue;
		synchronized(ThreadPool.class)
		{
			curValue = _nextNameNum++;
		}
		return("ThreadPoolWorker-" + curValue);
	}
	
	private class WorkerThread extends Thread 
	{
		public WorkerThread()
		{
			super(_threadGroup, nextName());
		}

		/**
		 * For every WorkerThread, this method must never be called more than concurrently once during the thread's life cycle
		 */
		public void run()
		{		
			while(true)
			{
				Runnable nextJob = null;
				synchronized(_lock)
				{
					/*Wait until we don't need to die and there's a job to do*/
					long idleStart = System.currentTimeMillis();
					long timeLeft = -1;
					// Stays idle only while no join is pending, the idle time has not run out, the
					// queue is empty and the pool is not over its thread limit; any one of these
					// failing ends the wait.
					while(_numInJoinMethod == 0 && (timeLeft = _maxIdleTimeMillis - (System.currentTimeMillis() - idleStart)) > 0 && _threadPoolJobQueue.size() == 0 && _numTotalThreads <= _maxTotalThreads)
					{
						try
						{
							// The wait is bounded by the remaining idle time, so a spurious or
							// unrelated wakeup recomputes timeLeft rather than restarting the full
							// idle period.
							_lock.wait(timeLeft);
						}
						catch (InterruptedException e)
						{
							_logger.error(e);
							/*Don't think we should interrupt this thread.  Either the thread pool is shutting down, in which case this worker thread will pick up the interrupt as well, or the worker thread should not be interrupted; in any case, we shouldn't interrupt it*/
							break;
						}						
					}
					
					/*If we should reduce the number of worker threads...*/
					if(_numTotalThreads > _maxTotalThreads)
					{
						/*Indicate we're dying*/
						_numIdleThreads--;
						_numTotalThreads--;
	
						/*If we've exterminated all threads...*/
						if(_numTotalThreads == 0)
						{
							/*Tell folks we're done*/
							_lock.notifyAll();
						}
	
						break;
					}
	
					// Reached on idle timeout, interrupt or join with an empty queue; the thread
					// exits rather than looping back to wait.
					if(_threadPoolJobQueue.size() <= 0)
					{
						/*Indicate we're dying*/
						_numIdleThreads--;
						_numTotalThreads--;
	
						/*If we've exterminated all threads...*/
						if(_numTotalThreads == 0)
						{
							/*Tell folks we're done*/
							_lock.notifyAll();
						}
	
						break;
					}
						
					/*If we're not supposed to die...*/
					
					/*Pick up a job to do and mark ourselves as in use*/
					nextJob = (Runnable)_threadPoolJobQueue.removeLast();
					// Idle count drops while the job runs and is restored after it, so idle equals
					// total only when every thread is free.
					_numIdleThreads--;
				}
					
				/* Do the job */					
				try
				{
					nextJob.run();
				}
				/*If we're about to die...*/
				catch(Throwable t)
				{
					_logger.error(t); //there should be no exceptions thrown, and if any are, we're in big trouble
					if(t instanceof Error)
					{
						/*Indicate we're dying*/
						synchronized(_lock)
						{
							// Room is compared before and after the count changes so run is woken
							// only when this change unblocks it, not on every death.
							boolean isRoomForMoreJobsBefore = isRoomForMoreJobs();
							_numTotalThreads--;							
							// A replacement is started if queued jobs are left without a worker.
							addThreadsAsNeeded();
							boolean isRoomForMoreJobsAfter = isRoomForMoreJobs();

							/*If we've exterminated all threads, or no more jobs are to be done...*/
							if(_numTotalThreads == 0 || (_threadPoolJobQueue.size() == 0 && _numIdleThreads == _numTotalThreads))
							{
								/*Tell folks we're done*/
								_lock.notifyAll();
							}
							else if(isRoomForMoreJobsAfter && !isRoomForMoreJobsBefore)
							{
								/* if there's now room for more jobs, notify the run method*/
								_lock.notifyAll();
							}
						
							// Error is rethrown, ending this thread; other Throwables are logged
							// and the thread keeps serving jobs.
							throw (Error)t;
						}
					}
				}
				
				/*Indicate we're done with the job*/
				synchronized(_lock)
				{
					boolean isRoomForMoreJobsBefore = isRoomForMoreJobs();
					_numIdleThreads++;
					boolean isRoomForMoreJobsAfter = isRoomForMoreJobs();
					
					/* if there's no more jobs to be done*/
					if (_threadPoolJobQueue.size() == 0 && _numIdleThreads == _numTotalThreads)
					{
						/*Tell folks we're done*/
						_lock.notifyAll();
					}
					else if(isRoomForMoreJobsAfter && !isRoomForMoreJobsBefore)
					{
						/* if there's now room for more jobs, notify the run method*/
						_lock.notifyAll();
					}
				}
			}
		}
	}
	
	private boolean isRoomForMoreJobs()
	{
		if(_maxWaitingJobs == INF)
		{
			return(true);
		}
		
		// Counts queued jobs that no idle thread or unstarted thread slot can absorb. Example: 7
		// queued, 2 idle, max 5 with 3 running gives 7-2-2=3 waiting, so with a limit of 3 run
		// blocks.
		return(_threadPoolJobQueue.size() - _numIdleThreads - (_maxTotalThreads - _numTotalThreads) < _maxWaitingJobs);
	}
	
	/**
	 * This method should only be called when while synchronized on _lock
	 */
	private void addThread()
	{
		// Counted as idle before start so addThreadsAsNeeded sees the new capacity at once and
		// does not overshoot.
		_numIdleThreads++;
		_numTotalThreads++;
		WorkerThread thread = new WorkerThread();
		thread.setDaemon(_isDaemon);
		thread.start();
	}
	
	/**
	 * This method should only be called when while synchronized on _lock
	 */
	private void addThreadsAsNeeded()
	{
		// Starts only enough threads to give every queued job an idle worker, never above the
		// maximum.
		while(_numIdleThreads < _threadPoolJobQueue.size() && _numTotalThreads < _maxTotalThreads)
		{
			addThread();
		}
	}
	
	public static ThreadPool newInstance()
	{
		return(newInstance(false, null));
	}
		

	public static ThreadPool newInstance(boolean isDaemon, ThreadGroup threadGroup)
	{
		if(threadGroup == null)
		{
			threadGroup = Thread.currentThread().getThreadGroup();
		}
		return(new ThreadPool(isDaemon, threadGroup));
	}
	
	/**
	 * Blocks while the waiting-job limit is reached; throws IllegalStateException if join or
	 * waitOnJobs is in progress.
	 */
	public void run(Runnable job) throws InterruptedException
	{
		synchronized(_lock)
		{
			if(_numInJoinMethod > 0 || _numInWaitOnJobsMethod > 0)
			{
				throw new IllegalStateException("May not call run while another thread is waiting on jobs to complete or another thread is waiting on the join method to return");
			}
			try
			{
				_numInRunMethod++;
				while(!isRoomForMoreJobs())
				{
					_lock.wait();
				}
				_threadPoolJobQueue.addFirst(job);
				addThreadsAsNeeded();
				_lock.notifyAll();
			}
			finally
			{
				_numInRunMethod--;
			}
		}
	}
	
	public void waitOnJobs() throws InterruptedException
	{
		synchronized(_lock)
		{
			if(_numInRunMethod > 0)
			{
				throw new IllegalStateException("May not call waitOnJobs while another thread is blocked in the run method");
			}
			try
			{
				_numInWaitOnJobsMethod++;
				while(_threadPoolJobQueue.size() > 0 || _numIdleThreads != _numTotalThreads)
				{
					_lock.wait();
				}
			}
			finally
			{
				_numInWaitOnJobsMethod--;
			}
		}
	}
	
	/**
	 * Wakes all workers so idle ones exit at once; with skipPendingJobs the queue is cleared
	 * first, otherwise queued jobs still run before threads die.
	 */
	public void join(boolean skipPendingJobs) throws InterruptedException
	{
		synchronized(_lock)
		{
			if(_numInRunMethod > 0)
			{
				throw new IllegalStateException("May not call join while another thread is blocked in the run method");
			}
			try
			{
				_numInJoinMethod++;
				
				if(skipPendingJobs)
				{
					_threadPoolJobQueue.clear();
				}
				_lock.notifyAll();
				// Returns only when every worker thread has exited.
				while(_numTotalThreads > 0)
				{
					/*Worker threads notify all waiters whenever they die, so keep waiting until none are left*/
					_lock.wait();
				}
			}
			finally
			{
				_numInJoinMethod--;
			}
		}
	}

	public void setMaxTotalThreads(int maxTotalThreads)
	{
		synchronized(_lock)
		{
			if(maxTotalThreads < 1)
			{
				throw new IllegalArgumentException("maxThreads may not be less than 1");
			}
			if(_maxTotalThreads != maxTotalThreads)
			{
				_maxTotalThreads = maxTotalThreads;
				// Raising the limit may start threads for queued jobs; lowering it makes surplus
				// threads exit once they wake.
				addThreadsAsNeeded();
				_lock.notifyAll();
			}
		}
	}

	public int getMaxTotalThreads()
	{
		synchronized(_lock)
		{
			return(_maxTotalThreads);
		}
	}

	public void setMaxIdleTimeMillis(long maxIdleTimeMillis)
	{
		synchronized(_lock)
		{
			/*If we're not changing anything...*/
			if(_maxIdleTimeMillis == maxIdleTimeMillis)
			{
				/*Don't notify on the lock*/
			}
			else
			{
				_maxIdleTimeMillis = maxIdleTimeMillis;
				
				/* Notify on the lock so threads re-evaluate their death time*/
				_lock.notifyAll();
			}
		}
	}

	public long getMaxIdleTimeMillis()
	{
		synchronized(_lock)
		{
			return(_maxIdleTimeMillis);
		}
	}

	public void setMaxWaitingJobs(int maxWaitingJobs)
	{
		synchronized(_lock)
		{
			// INF means no limit; any other negative value is rejected, and 0 means run blocks
			// whenever no thread can take the job.
			if(maxWaitingJobs < 0 && maxWaitingJobs != INF)
			{
				throw new IllegalArgumentException("maxWaitingJobs may not be negative");
			}
			/*If we're not changing anything...*/
			if(_maxWaitingJobs == maxWaitingJobs)
			{
				/*Don't notify on the lock*/
			}
			else
			{
				_maxWaitingJobs = maxWaitingJobs;
				
				/* Notify on the lock so the run method may unblock*/
				_lock.notifyAll();
			}
		}
	}

	public int getMaxWaitingJobs()
	{
		synchronized(_lock)
		{
			return(_maxWaitingJobs);
		}
	}
	
	public ThreadPoolStatistics getStatistics()
	{
		synchronized(_lock)
		{
			// The internal idle count still includes threads about to take queued jobs, so queued
			// jobs are subtracted; e.g. 3 idle and 5 queued reports 0 idle and 2 waiting.
			final int numIdleThreads = _threadPoolJobQueue.size() > _numIdleThreads ? 0 : _numIdleThreads - _threadPoolJobQueue.size();
			final int numWaitingJobs = _threadPoolJobQueue.size() > _numIdleThreads ? _threadPoolJobQueue.size() - _numIdleThreads : 0;
			final int numTotalThreads = _numTotalThreads;
			return new ThreadPoolStatistics()
			{
				public int getNumIdleThreads(){return numIdleThreads;}
				public int getNumTotalThreads(){return numTotalThreads;}
				public int getNumWaitingJobs(){return numWaitingJobs;}
			};
		}
	}
}
