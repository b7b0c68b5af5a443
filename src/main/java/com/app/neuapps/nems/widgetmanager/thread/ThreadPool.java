/*
 * Runs IThreadHandler tasks on a ThreadPoolExecutor, either through a lazily created shared pool
 * of 1 to 12 threads or through separate pools from newInstance. Tasks pass straight to a thread
 * through a SynchronousQueue, so the pool grows to its maximum before any task waits. When all
 * threads are busy, CallerRunsPolicy runs the task on the submitting thread, and execute then
 * blocks until the task ends. Threads above the core count exit after 60 idle seconds.
 */
package com.app.neuapps.nems.widgetmanager.thread;

import com.book.utils.Logger;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private final static String TAG             = "ThreadPool";
    private static final int MAX_POOL_SIZE      = 12;
    private static final int MIN_POOL_SIZE      = 1;

    private static ThreadPool mInstance         = null;
    private ThreadPoolExecutor mPool            = null;

    private ThreadPool(int minSize, int maxSize) {
        try {
            // Invalid sizes (a negative minimum, or a maximum of zero or below the minimum) make
            // the executor constructor throw IllegalArgumentException, which is caught here and
            // leaves mPool null.
            mPool = new ThreadPoolExecutor(minSize, maxSize, 60L, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>());
            mPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get ThreadPool instance.
     */
    public static ThreadPool getInstance() {
        // The first call builds the default 1-to-12 pool; later calls return it until shutdown
        // clears it.
        if (mInstance == null) {
            mInstance = new ThreadPool();
        }
        return mInstance;
    }

    /**
     * create a new ThreadPool instance.
     *
     * @param minSize pool minimum size
     * @param maxSize pool maximun size
     */
    public static ThreadPool newInstance(int minSize, int maxSize) {
        return new ThreadPool(minSize, maxSize);
    }

    private ThreadPool() {
        this(MIN_POOL_SIZE, MAX_POOL_SIZE);
    }

    /**
     * shutdown ThreadPool.
     */
    public void shutdown() {
        try {
            mPool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the shared reference only when this is the shared pool lets the next
        // getInstance build a fresh one, while shutting down a newInstance pool leaves the shared
        // one alone.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * remove cancelled tasks from the pool's queue.
     *
     * @param task be canceled task
     */
    public void removeTask(IThreadHandler task) {
        try {
            // Works on the whole work queue through purge, which drops any cancelled Future tasks.
            mPool.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return max pool size the size.
     *
     * @return the size
     */
    public int getMaxPoolSize() {
        return mPool.getMaximumPoolSize();
    }

    /**
     * Set max pool size.
     *
     * @param size the size
     */
    public void setMaxPoolSize(int size) {
        try {
            // The executor rejects a maximum of zero or less, or one below the core size, with
            // IllegalArgumentException, which is caught and printed here.
            mPool.setMaximumPoolSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set min pool size.
     *
     * @param size the size
     */
    public void setMinPoolSize(int size) {
        try {
            mPool.setCorePoolSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set thread factory.
     *
     * @param threadFactory the factory
     */
    public void setThreadFactory(ThreadFactory threadFactory) {
        try {
            mPool.setThreadFactory(threadFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add task.
     *
     * @param handler be add task
     * @return add result
     */
    public boolean execute(final IThreadHandler handler) {
        Logger.debug(TAG, "execute Enter|size=:" + mPool.getPoolSize() + ", ActiveCount="
                + mPool.getActiveCount() + ", TaskCount=" + mPool.getTaskCount());
        boolean bRet = false;
        // The wrapper catches every Throwable from action and logs it, so a failing task neither
        // escapes into the worker thread nor reaches the caller when CallerRunsPolicy runs it.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.action();
                } catch (Throwable e) {
                    Logger.error("ThreadPool.execute:", "in thread pool: " + e + "\n"
                                + e.getMessage());
                }
                try {
                    mPool.remove(this);
                } catch (Exception e) {
                }
            }
        };
        try {
            mPool.execute(r);
            // True whenever the executor accepts the task without throwing, including when
            // CallerRunsPolicy ran it on this thread before returning.
            bRet = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        Logger.debug(TAG, "execute Leave|bRet=" + bRet);
        return bRet;
    }
}
