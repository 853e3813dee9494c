// Stand-in for org.emdev.ui.tasks.AsyncTaskExecutor (EBookDroid's task pool, not served by any registry):
// a small thread pool over java.util.concurrent with the constructor the app calls.
package org.emdev.ui.tasks;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskExecutor implements Executor {

    private final ThreadPoolExecutor mPool;

    /**
     * @param queueSize     how many tasks may wait
     * @param corePoolSize  threads kept alive
     * @param maxPoolSize   most threads at once
     * @param keepAliveTime seconds an idle extra thread lives
     * @param threadName    prefix of the pool's thread names
     */
    public AsyncTaskExecutor(int queueSize, int corePoolSize, int maxPoolSize, long keepAliveTime,
                             final String threadName) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, threadName + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        mPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(queueSize), factory);
    }

    @Override
    public void execute(Runnable command) {
        mPool.execute(command);
    }
}
