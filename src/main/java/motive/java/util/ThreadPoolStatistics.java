/*
 * Exposes counts of idle threads, total threads and waiting jobs.
 */
package motive.java.util;

public interface ThreadPoolStatistics
{
	public int getNumIdleThreads();
	public int getNumTotalThreads();
	public int getNumWaitingJobs();
}
