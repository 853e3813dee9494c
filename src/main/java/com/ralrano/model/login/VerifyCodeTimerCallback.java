/*
 * Receives the start, each tick with the seconds left, and the end of a verification-code
 * countdown.
 */
package com.ralrano.model.login;

/**
 * 验证码倒计时（VerifyCodeTimerHelper）的回调。
 */
public interface VerifyCodeTimerCallback {

    void onTimerStart();

    /** @param seconds 剩余秒数 */
    void onTimerTick(long seconds);

    void onTimerFinish();
}
