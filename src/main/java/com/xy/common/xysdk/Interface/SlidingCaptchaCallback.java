/*
 * Single-method callback that passes the three slider measurements back to the code that started
 * the captcha.
 */
package com.xy.common.xysdk.Interface;

/**
 * Result of the slider captcha: drag time in ms, the slider offset and the move time.
 */
public interface SlidingCaptchaCallback {
    void onSlidingResult(int sliding_time, String sliding_value, String m_value);
}
