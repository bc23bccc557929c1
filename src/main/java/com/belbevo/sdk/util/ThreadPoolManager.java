/*
 * A shared fixed pool of three threads; tasks beyond three wait in the pool's queue until a thread
 * is free.
 */
package com.belbevo.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	private static ThreadPoolManager instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
