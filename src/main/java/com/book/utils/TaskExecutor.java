/*
 * Shares one fixed pool of two worker threads among all callers. The instance is created on the
 * first getInstance call and does not keep the Context, and extra tasks wait in the pool's queue.
 */
package com.book.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

	private static TaskExecutor instance = null;
	private static final int POOL_SIZE = 2;

	private ExecutorService executor;

	private TaskExecutor(Context context) {
		executor = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static TaskExecutor getInstance(Context context) {
		if (instance == null) {
			instance = new TaskExecutor(context);
		}
		return instance;
	}

	public void execute(Runnable command) {
		executor.execute(command);
	}

}
