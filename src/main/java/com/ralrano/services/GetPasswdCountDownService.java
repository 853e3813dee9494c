/*
 * Runs a sixty-second countdown with one-second ticks that callers control by starting this
 * service with a command code, and reports progress to a single registered observer.
 * onHandleIntent resets, cancels or starts the shared timer. The timer's callbacks then push
 * either the remaining milliseconds as a string or the end code through the observable. Someone
 * must call addObserver to hear the ticks, and registering replaces any earlier observer.
 */
package com.ralrano.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * Commands arrive in the intent flags. The timer, isCountDowning and the observable are static, so
 * a command reaches the countdown an earlier instance started.
 */
public class GetPasswdCountDownService extends IntentService {

	/**
	 * These values are matched against intent.getFlags() in onHandleIntent, where only 0, 1 and 5
	 * have a branch; 4 is the data observers receive when the countdown ends.
	 */
	public static final int RESET_COUNTERS = 0;
	public static final int CANCEL_COUNT = 1;
	public static final int PAUSE_COUNT = 2;
	public static final int RESUME_COUNT = 3;
	public static final int COUNTDOWN_END = 4;
	public static final int COUNTDOWN_START = 5;
	
	private static final String TAG = GetPasswdCountDownService.class.getSimpleName();
	/**
	 * Sixty thousand milliseconds; with the 1000 ms interval observers get about sixty ticks, e.g.
	 * 59000 ms remaining arrives as the string "59000".
	 */
	private int COUNTDOWN_TIME = 1000 * 60;
	
	private static CountDownObservable mObservable = new CountDownObservable();
    
    public static boolean isCountDowning = false;
	
	public GetPasswdCountDownService() {
		super(TAG);
		init();
	}
	
	public GetPasswdCountDownService(String name) {
		super(name);
		init();
	}
	
	/**
	 * Runs for each instance, but the null check means only the first instance builds the shared
	 * timer and later ones reuse it, so a running countdown carries over to a new service
	 * instance.
	 */
	private void init() {
		if (myCountDownTimer == null) {
			myCountDownTimer = new MyCountDownTimer(COUNTDOWN_TIME, 1000);
		}
	}
	
	

	@Override
	protected void onHandleIntent(Intent intent) {
    	// Flag values other than 0, 1 and 5 reach default and change nothing.
    	switch (intent.getFlags()) {
    	case RESET_COUNTERS:
    		if (myCountDownTimer != null) {
				myCountDownTimer.cancel();
				isCountDowning = false;
			}
    		
    		// A new timer restarts the full sixty seconds. It is made on the main looper, as this
    		// worker's looper quits when the service stops after the command.
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
    			@Override
    			public void run() {
    				myCountDownTimer = new MyCountDownTimer(COUNTDOWN_TIME, 1000);
    				myCountDownTimer.start();
    			}
    		});
    		break;
    	// Stops ticking without notifying observers, so they get neither further ticks nor the end
    	// code.
    	case CANCEL_COUNT:
    		if (myCountDownTimer != null) {
    			myCountDownTimer.cancel();
    			isCountDowning = false;
			}
    		break;
    	case COUNTDOWN_START:
    		// The flag stops a running countdown from being restarted from the top; after a cancel
    		// or finish it is false again, so the same timer starts over from sixty seconds.
    		if (myCountDownTimer != null && !isCountDowning) {
    			myCountDownTimer.start();
			}
    		break;

    	default:
    		break;
		}
	}

	/**
	 * Shared by all instances and replaced on every reset; null until the first constructor runs.
	 */
	private static MyCountDownTimer myCountDownTimer = null;

	private static class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing the flag lets a later COUNTDOWN_START begin again; observers then get the
			// Integer 4 rather than a string, so they must check the type of the data.
			isCountDowning = false;
			if (mObservable != null) {
				mObservable.notifyObservers(COUNTDOWN_END);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The flag becomes true on a tick, not on start(), and is set again on every tick.
			isCountDowning = true;
			if (mObservable != null) {
				mObservable.notifyObservers(String.valueOf(millisUntilFinished));
			}
		}
		
	}
	
	/**
	 * deleteObservers before addObserver keeps one observer at a time, so registering a second
	 * screen drops the first; a null argument makes Observable.addObserver throw after the old
	 * observers are already removed.
	 */
	public static void addObserver(Observer observer){
        if (mObservable != null) {
            WeakReference<Observer> weakReference = new WeakReference<>(observer);
            observer = weakReference.get();
        	if (mObservable != null) {
        		mObservable.deleteObservers();
        		mObservable.addObserver(observer);
			}
        }
    }

	/**
	 * Removes only the given observer; one that is not registered leaves the list unchanged.
	 */
	public static void deleteObserver(Observer observer){
        if (mObservable != null) {
            WeakReference<Observer> weakReference = new WeakReference<>(observer);
            observer = weakReference.get();
        	if (mObservable != null) {
        		mObservable.deleteObserver(observer);
			}
        }
    }
	
	public static class CountDownObservable extends Observable {
		
		@Override
		public void notifyObservers(Object data) {
			// java.util.Observable delivers only when its changed flag is set and clears it after
			// each delivery, so setting it here makes every call reach the observers.
			setChanged();
			super.notifyObservers(data);
		};
		
		@Override
		protected void setChanged() {
			super.setChanged();
		}
	}
	
}
