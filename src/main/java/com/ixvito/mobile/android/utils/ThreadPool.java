/*
 * Shares one ThreadPoolExecutor through INSTANCE: 10 core threads, up to 15 threads, a 10-slot
 * queue, and threads above the core count end after 10 idle seconds. execute reports with false
 * instead of throwing when a task is refused.
 */
package com.ixvito.mobile.android.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	private static final int POOL_SIZE=10;
	private static final int MAX_POOL_SIZE=15;
	private static final long KEEP_ALIVE_TIME=10;  
	public static final ThreadPool INSTANCE = new ThreadPool();
	private final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(POOL_SIZE);
	private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, queue);

	private ThreadPool() {
	}

	public boolean execute(Runnable task) {
		// New tasks are refused once 14 or more threads are busy, one below the maximum.
		if (threadPool.getActiveCount() >= MAX_POOL_SIZE-1) {
			return false;
		}
		try {
			threadPool.execute(task);
		} catch (RejectedExecutionException e) {
			return false;
		}
		return true;
	}
	/**
	 * INSTANCE cannot be restarted, so every later execute call returns false.
	 */
	public void shutDown(){
		threadPool.shutdown();
	}

}
