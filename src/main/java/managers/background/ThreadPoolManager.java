/*
 * Holds process-wide executors: a growing thread pool for immediate background work, a scheduled
 * pool for delayed work, and two executors that post to the main thread through a Handler on the
 * main looper. All pools live in static fields, which the singleton's constructor creates once
 * during class initialization. Callers reach the pools through getThreadPoolManager or
 * getThreadPool.
 */
package managers.background;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static final int CORES = Runtime.getRuntime().availableProcessors();

    /**
     * For example, on 4 cores the pool keeps 16 threads and grows to 32, and threads above 16 end
     * after 10 idle seconds.
     */
    private static final int CORE_POOL_SIZE = 4 * CORES;
    private static final int MAX_POOL_SIZE = 8 * CORES;
    private static final long KEEP_ALIVE_TIME = 10;

    /**
     * The queue has no capacity, so execute hands each task straight to a thread. Once
     * MAX_POOL_SIZE threads are busy, the pool's default policy rejects further tasks with
     * RejectedExecutionException.
     */
    private static SynchronousQueue<Runnable> workQueue;
    private static ThreadPoolExecutor threadPool;
    private static ScheduledThreadPoolExecutor scheduledThreadPool;
    /**
     * Static fields initialize in textual order, so the three fields above are still null when
     * this constructor runs and it creates them.
     */
    private static ThreadPoolManager threadPoolManager = new ThreadPoolManager();
    private static MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
    private static MainThreadDelayedExecutor mainThreadDelayedExecutor = new MainThreadDelayedExecutor();



    private ThreadPoolManager() {

        if (workQueue == null) {
            workQueue = new SynchronousQueue<Runnable>();
        }

        if (threadPool == null) {
            threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue);
        }

        if(scheduledThreadPool == null) {
            scheduledThreadPool = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);
        }
    }

    public static ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public static ThreadPoolManager getThreadPoolManager() {
        return threadPoolManager;
    }

    /**
     * A single instance is shared, so setting the delay here changes it for every holder. execute
     * reads the delay at the time it is called, so a later call with another delay also affects
     * earlier holders.
     */
    public MainThreadDelayedExecutor getMainThreadDelayedExecutor(long delay) {
        mainThreadDelayedExecutor.setDelay(delay);
        return mainThreadDelayedExecutor;
    }

    public MainThreadExecutor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public void runDelayedTask(Runnable runnable, long delay)
    {
        // The delay is in milliseconds, and the task runs once on the scheduled pool.
        scheduledThreadPool.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public void runTask(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public static class MainThreadExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }

        public void removeCallbacks(Runnable command) {
            handler.removeCallbacks(command);
        }
    }

    public static class MainThreadDelayedExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());
        private long delay = 0;

        private void setDelay(long delay){
            this.delay = delay;
        }

        @Override
        public void execute(Runnable command) {
            handler.postDelayed(command, delay);
        }

        public void removeCallbacks(Runnable command) {
            handler.removeCallbacks(command);
        }
    }

}
