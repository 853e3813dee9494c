/*
 * Keeps three independent 60-second verification-code countdowns in one process-wide singleton:
 * one for the quick-experience page, one for password recovery and one for registration. Because
 * the singleton holds them, a countdown and its phone number or code outlive any single page. Each
 * start method builds a CountDownTimer that ticks once per second and sets a started flag, and
 * that flag makes later starts no-ops until the timer finishes or its stop method runs. Each timer
 * looks up its page listener afresh for every event and forwards start, remaining seconds and
 * finish only when a listener is registered.
 */
package com.ralrano.model.login;

import android.os.CountDownTimer;

/**
 * @ClassName: VerifyCodeTimerHelper
 * @Description: 快速体验页面 研修密码找回页面 验证码操作Helper
 */
public class VerifyCodeTimerHelper {

	private static VerifyCodeTimerHelper instance;// 实例

	private VerifyCodeTimerHelper() {
	}

	/**
	 * Creates the single instance lazily with double-checked locking: the outer check skips the
	 * lock once the instance exists, and the inner check keeps two threads that both saw null from
	 * building two instances.
	 */
	public static VerifyCodeTimerHelper getInstance() {
		if (instance == null) {
			synchronized (VerifyCodeTimerHelper.class) {
				if (instance == null) {
					instance = new VerifyCodeTimerHelper();
				}
			}
		}

		return instance;
	}

	/*----------------------------------
	 * 快速体验页面相关变量
	 *---------------------------------*/
	private String mQuickPhoneNum;// 验证码获取的手机号
	/**
	 * Kept in the singleton beside the phone number, so it is still available when the page is
	 * recreated.
	 */
	private String mQuickMaskCode;// 获取到的验证的Code码

	private QuickExperienceVerifyCodeTimer mQuickExperienceTimer;// 获取验证码Timer
	/**
	 * True from start until onFinish or stopQuickExperienceTimer; it stops a second request from
	 * starting an overlapping countdown.
	 */
	private boolean mIsQuickExperienceTimerStart = false;

	/**
	 * @Description: 快速体验页面 Getter Setter
	 */
	public String getQuickPhoneNum() {
		return mQuickPhoneNum;
	}

	public void setQuickPhoneNum(String mQuickPhoneNum) {
		this.mQuickPhoneNum = mQuickPhoneNum;
	}

	public String getQuickMaskCode() {
		return mQuickMaskCode;
	}

	public void setQuickMaskCode(String mQuickMaskCode) {
		this.mQuickMaskCode = mQuickMaskCode;
	}

	/**
	 * @Description: 启动定时器
	 */
	public void startQuickExperienceTimer() {
		// A countdown that is already running is kept as it is; it is neither restarted nor reset.
		if (mIsQuickExperienceTimerStart) {
			return;
		}

		// 60000 ms in total with a 1000 ms step gives about one tick per second. The constructor
		// already fires onTimerStart, so the page hears of the start before start() runs.
		mQuickExperienceTimer = new QuickExperienceVerifyCodeTimer(60 * 1000,
				1 * 1000);
		mQuickExperienceTimer.start();

		mIsQuickExperienceTimerStart = true;
	}

	/**
	 * @Description: 停止定时器,Helper.cancel
	 */
	public void stopQuickExperienceTimer() {
		// The field is null before the first start or after a stop, so a repeated stop only resets
		// the flag.
		if (mQuickExperienceTimer != null) {
			// CountDownTimer.cancel does not invoke onFinish, so a stop sends no onTimerFinish to
			// the page.
			mQuickExperienceTimer.cancel();
		}

		mQuickExperienceTimer = null;
		mIsQuickExperienceTimerStart = false;
	}

	// 快速体验Timer
	class QuickExperienceVerifyCodeTimer extends CountDownTimer {

		/**
		 * Remaining hours, minutes and seconds from the latest tick. Only seconds is forwarded,
		 * and all three are public, so they can be read through getQuickExperienceVerifyCodeTimer.
		 */
		public long hours, minutes, seconds;

		public QuickExperienceVerifyCodeTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
			// 当前页面判空,启动Timer
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) QuickExperiencePager.
					listeners.getListener();
			// The listener is fetched from QuickExperiencePager.listeners on every event instead
			// of being cached, so whichever page is registered at that moment receives it; with
			// none registered, the event is dropped.
			if (callback != null) {
				callback.onTimerStart();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into whole hours, then minutes, then seconds, each
			// floored: 59800 ms left gives 0, 0 and 59. With a 60-second total, hours stays 0.
			hours = millisUntilFinished / (1 * 60 * 60 * 1000);
			minutes = (millisUntilFinished - hours * (1 * 60 * 60 * 1000))
					/ (1 * 60 * 1000);
			seconds = (millisUntilFinished - hours * (1 * 60 * 60 * 1000) - minutes
					* (1 * 60 * 1000)) / 1000;

			// 判空当前页面
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) QuickExperiencePager.
					listeners.getListener();
			if (callback != null) {
				callback.onTimerTick(seconds);
			}
		}

		@Override
		public void onFinish() {
			// The flag is cleared before the listener is notified, so a startQuickExperienceTimer
			// call made from onTimerFinish begins a new countdown instead of being ignored.
			mIsQuickExperienceTimerStart = false;

			// 判空当前页面
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) QuickExperiencePager.
					listeners.getListener();
			if (callback != null) {
				callback.onTimerFinish();
			}
		}

	}

	/**
	 * Returns null before the first start and after a stop, but after a natural finish it still
	 * returns the finished timer.
	 */
	public QuickExperienceVerifyCodeTimer getQuickExperienceVerifyCodeTimer() {
		return mQuickExperienceTimer;
	}

	public boolean isQuickExperienceTimerStart() {
		return mIsQuickExperienceTimerStart;
	}

	/*----------------------------------
	 * 取回密码页面相关变量
	 *---------------------------------*/
	private String mFindPasswordMaskCode;// 获取到的验证码

	/**
	 * Follows the same start, stop and finish rules as the quick-experience timer, but its events
	 * go to FindPasswordPager.listeners.
	 */
	private FindPasswordVerifyCodeTimer mFindPasswordTimer;
	private boolean mIsFindPasswordTimerStart = false;

	/**
	 * @Description: 找回密码页面 Getter Setter
	 */
	public String getFindPasswordMaskCode() {
		return mFindPasswordMaskCode;
	}

	public void setFindPasswordMaskCode(String mFindPasswordMaskCode) {
		this.mFindPasswordMaskCode = mFindPasswordMaskCode;
	}

	/**
	 * @Description: 启动定时器
	 */
	public void startFindPasswordTimer() {
		if (mIsFindPasswordTimerStart) {
			return;
		}

		// The constructor fires onTimerStart on the password page before start() runs.
		mFindPasswordTimer = new FindPasswordVerifyCodeTimer(60 * 1000,
				1 * 1000);
		mFindPasswordTimer.start();

		mIsFindPasswordTimerStart = true;
	}

	/**
	 * @Description: 停止定时器,Helper.cancel
	 */
	public void stopFindPasswordTimer() {
		// As with the quick-experience stop, cancelling sends no onTimerFinish.
		if (mFindPasswordTimer != null) {
			mFindPasswordTimer.cancel();
		}

		mFindPasswordTimer = null;
		mIsFindPasswordTimerStart = false;
	}

	// 找回密码Timer
	class FindPasswordVerifyCodeTimer extends CountDownTimer {

		public long hours, minutes, seconds;

		public FindPasswordVerifyCodeTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);

			// 当前页面判空,启动Timer
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) FindPasswordPager.
					listeners.getListener();
			// With no password page registered, the start event is dropped.
			if (callback != null) {
				callback.onTimerStart();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Same floored split as the quick-experience timer; only seconds reaches the page.
			hours = millisUntilFinished / (1 * 60 * 60 * 1000);
			minutes = (millisUntilFinished - hours * (1 * 60 * 60 * 1000))
					/ (1 * 60 * 1000);
			seconds = (millisUntilFinished - hours * (1 * 60 * 60 * 1000) - minutes
					* (1 * 60 * 1000)) / 1000;

			// 判空当前页面
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) FindPasswordPager.
					listeners.getListener();
			if (callback != null) {
				callback.onTimerTick(seconds);
			}
		}

		@Override
		public void onFinish() {
			// Cleared first, so a restart requested from onTimerFinish is not blocked.
			mIsFindPasswordTimerStart = false;

			// 判空当前页面
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) FindPasswordPager.
					listeners.getListener();
			if (callback != null) {
				callback.onTimerFinish();
			}
		}

	}

	/**
	 * @Description: 找回密码页面 Getter Setter
	 */
	public FindPasswordVerifyCodeTimer getFindPasswordVerifyCodeTimer() {
		// Still returns the finished timer after a natural finish; it is null only before the
		// first start or after a stop.
		return mFindPasswordTimer;
	}

	public boolean isFindPasswordTimerStart() {
		return mIsFindPasswordTimerStart;
	}

	/*----------------------------------
	 * 注册页面相关变量
	 *---------------------------------*/
	private GetCodeTimer mGetCodeTimer;
	/**
	 * Registration keeps no phone number or code here, only its timer and flag, and its events go
	 * to BaseLoginPager.listeners.
	 */
	private boolean mIsGetCodeTimerStart = false;

	/**
	 * @Description: 启动定时器
	 */
	public void startGetCodeTimer() {
		if (mIsGetCodeTimerStart) {
			return;
		}

		mGetCodeTimer = new GetCodeTimer(60 * 1000, 1 * 1000);
		mGetCodeTimer.start();

		mIsGetCodeTimerStart = true;
	}

	/**
	 * @Description: 停止定时器,Helper.cancel
	 */
	public void stopGetCodeTimer() {
		if (mGetCodeTimer != null) {
			mGetCodeTimer.cancel();
		}

		mGetCodeTimer = null;
		mIsGetCodeTimerStart = false;
	}

	// 注册页面Timer
	class GetCodeTimer extends CountDownTimer {

		public long hours, minutes, seconds;

		public GetCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

			// 当前页面判空,启动Timer
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) BaseLoginPager.
					listeners.getListener();
			if (callback != null) {
				callback.onTimerStart();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			hours = millisUntilFinished / (1 * 60 * 60 * 1000);
			minutes = (millisUntilFinished - hours * (1 * 60 * 60 * 1000))
					/ (1 * 60 * 1000);
			seconds = (millisUntilFinished - hours * (1 * 60 * 60 * 1000) - minutes
					* (1 * 60 * 1000)) / 1000;

			// 判空当前页面
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) BaseLoginPager.
					listeners.getListener();
			if (callback != null) {
				callback.onTimerTick(seconds);
			}
		}

		@Override
		public void onFinish() {
			mIsGetCodeTimerStart = false;

			// 判空当前页面
			VerifyCodeTimerCallback callback = (VerifyCodeTimerCallback) BaseLoginPager.
					listeners.getListener();
			if (callback != null) {
				callback.onTimerFinish();
			}
		}

	}

	/**
	 * @Description: 注册页面 Getter Setter
	 */
	public GetCodeTimer getGetCodeTimer() {
		return mGetCodeTimer;
	}

	public boolean isGetCodeTimerStart() {
		return mIsGetCodeTimerStart;
	}

}
