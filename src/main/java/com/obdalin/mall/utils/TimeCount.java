/*
 * Drives a TextView through a CountDownTimer. Each tick disables the view and shows the whole
 * seconds left; onFinish shows the finish text and enables it again. The caller still has to call
 * start().
 */
package com.obdalin.mall.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时：计时中控件显示剩余秒数（如 "59s"）且不可点，结束后显示 finishText 并恢复可点
 */
public class TimeCount extends CountDownTimer {

    private TextView mView;
    private String mFinishText;

    /**
     * @param view              显示倒计时的控件
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 间隔（毫秒）
     * @param finishText        结束后显示的文字
     */
    public TimeCount(TextView view, long millisInFuture, long countDownInterval, String finishText) {
        super(millisInFuture, countDownInterval);
        this.mView = view;
        this.mFinishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setEnabled(false);
        mView.setClickable(false);
        // Integer division truncates, so 59,400 ms left shows "59s".
        mView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mView.setText(mFinishText);
        mView.setEnabled(true);
        mView.setClickable(true);
    }
}
