/*
 * A lazily created singleton offering three places to run work: a fixed pool of three threads, one
 * HandlerThread that runs posted tasks in order, and the main thread. The constructor also locates
 * the main MessageQueue, which postWhenIdle needs. On the main thread it reads the queue directly;
 * elsewhere it reads Looper's mQueue field through FieldAccessor. If that fails, it posts a task
 * that fills the field later on the main thread. shutdown stops all three executors, and
 * removeTask cancels a pending runnable in each of them.
 */
package com.obnelor.graffitiview.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import com.obnelor.graffitiview.graffitiViewDraw.FieldAccessor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadManager {

    /**
     * Created on the first getInstance call and never reset, so after shutdown, later calls return
     * the stopped manager.
     */
    private static ThreadManager instance;
    private ThreadPoolExecutor   pool;
    //工作线程，统一一搞
    private HandlerThread        workerThread;
    private Handler              workerHandler;
    //main handler
    private Handler              mainHandler;
    /**
     * Stays null until the deferred main-thread task runs, when the reflective read failed;
     * postWhenIdle handles that case.
     */
    MessageQueue                 mainQueue;
    private static final String  THREAD_NAME = "single-async-thread";

    private ThreadManager() {
        pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
        workerThread = new HandlerThread(THREAD_NAME);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        // get message queue of main looper
        MessageQueue mainQueue;
        if (Looper.getMainLooper() == Looper.myLooper()){
            mainQueue = Looper.myQueue();
        }else {
            Object mQueue = null;
            try {
                mQueue =FieldAccessor.getFieldValue(Looper.getMainLooper(),"mQueue");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // This covers both a thrown read and a non-MessageQueue result. The early return skips
            // the final assignment, so the posted task is what fills the field.
            if (!(mQueue instanceof  MessageQueue)){
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        ThreadManager.this.mainQueue = Looper.myQueue();
                    }
                });
                return;
            }
            mainQueue = (MessageQueue) mQueue;
        }
        this.mainQueue = mainQueue;
    }

    public static ThreadManager getInstance(){
        if (null == instance){
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable task){
        // The fixed pool uses an unbounded queue, so tasks beyond three wait rather than being
        // rejected.
        pool.execute(task);
    }

    public void postWorkerDelayed(Runnable task, long delay){
        workerHandler.postDelayed(task,delay);
    }

    /**
     * shutdownNow interrupts running pool tasks and drops queued ones. After quit, posts to
     * workerHandler no longer run.
     */
    public void shutdown(){
        pool.shutdownNow();
        workerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }

    /**
     * Only affects tasks not yet started: pool.remove drops a task still queued, and the handlers
     * drop pending posts of the same instance.
     */
    public void removeTask(Runnable command){
        pool.remove(command);
        workerHandler.removeCallbacks(command);
        mainHandler.removeCallbacks(command);
    }

    public void postMainDelayed(Runnable task, long delay){
        mainHandler.postDelayed(task,delay);
    }

    public void postWorker(Runnable task){
        workerHandler.post(task);
    }

    public void postMain(Runnable task){
        mainHandler.post(task);
    }

    public void postWhenIdle(final Runnable task){
        final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                task.run();
                // Returning false removes the idle handler after this single run.
                return false;
            }
        };
        MessageQueue queue = mainQueue;
        // With no stored queue, the handler is added from inside a main-thread task, where
        // Looper.myQueue is the main queue.
        if (queue == null){
            postMain(new Runnable() {
                @Override
                public void run() {
                    Looper.myQueue().addIdleHandler(idleHandler);
                }
            });
            return;
        }
        queue.addIdleHandler(idleHandler);
    }
}
