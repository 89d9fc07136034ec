/*
 * First step of resetting a password by phone: the user enters a mobile number, asks for a
 * verification code, types it and moves on to ConfirmPwdActivity. That activity receives the
 * number and code in a Bundle. A code request is sent only for a number that passes RegexUtil, and
 * only a successful send starts a TimeCount on the send-code view. This page stays behind the next
 * step and closes itself when an EventBus event with "close_verify_page_in_change_password"
 * arrives, which ConfirmPwdActivity posts after a successful reset.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.VerifyCodeBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetVerifyCode;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.RegexUtil;
import com.obdalin.mall.utils.TimeCount;
import com.obdalin.mall.utils.ToastUtil;
import com.zhichunlu.zheshanggou.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ChangePwdActivity";
	/**
	 * 获取验证码时的提示
	 */
	private TimeCount mTimer;
	private EditText et_mobile;
	private EditText et_get_verification;
	private TextView tv_get_vertical;
	private TextView btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
	protected int setContentView() {
		return R.layout.activity_forget_password_bak;
	}

	@Override
	protected void findViews() {
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_get_verification = (EditText) findViewById(R.id.et_get_verification);
		tv_get_vertical = (TextView) findViewById(R.id.tv_get_vertical);
		btn_next = (TextView) findViewById(R.id.btn_next);
	}

	@Override
	protected void setListensers() {
		tv_get_vertical.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			gotoConfirmActivity();
			break;
		case R.id.tv_get_vertical:
			// The number is checked here and again inside getVerityCode, so an invalid number only
			// shows a toast and no request is sent.
			String mobile = et_mobile.getText().toString().trim();
			if (!RegexUtil.IsTelephone(mobile)) {
				ToastUtil.showToast(mContext, "请输入正确的手机号码");
				return;
			}
			getVerityCode(mobile);
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and only the first failing one shows its toast: empty number,
	 * malformed number, empty code, then code length.
	 */
	private void gotoConfirmActivity() {
		String mobile = et_mobile.getText().toString().trim();
		String verityCode = et_get_verification.getText().toString().trim();
		if ("".equals(mobile)) {
			ToastUtil.showToast(mContext, "请输入手机号", Toast.LENGTH_SHORT);
		} else if (!RegexUtil.IsTelephone(mobile)) {
			ToastUtil.showToast(this, "请输入正确的手机号");
		} else if ("".equals(verityCode)) {
			ToastUtil.showToast(mContext, "请输入验证码", Toast.LENGTH_SHORT);
		} else {
			// Only the length of the code is checked here, from 4 to 6 characters: "123" and
			// "1234567" are rejected, while "1234" and "123456" go through. The code itself is
			// only carried on to the reset request.
			if ((verityCode.length() < 4) || (verityCode.length() > 6)) {
				ToastUtil.showToast(mContext, "请输入正确的验证码");
				return;
			}
			// These key names must match the ones ConfirmPwdActivity reads from its extras.
			Bundle bundle = new Bundle();
			bundle.putString("mobile", mobile);
			bundle.putString("verityCode", verityCode);
			gotoActivity(mContext, ConfirmPwdActivity.class, bundle);
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 */
	private void getVerityCode(String mobile) {

		if (!RegexUtil.IsTelephone(mobile)) {
			ToastUtil.showToast(this, "请输入正确的手机号");
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("mobile", mobile);
				json.put("type", "5");
				GetVerifyCode mGetVerifyCodeAction = new GetVerifyCode(this);
				mGetVerifyCodeAction.getVerifyCode(json, tv_get_vertical, true,
						new BaseNetCallBack<VerifyCodeBean>() {

							@Override
							public void onSuccess(VerifyCodeBean t) {
								ToastUtil.showToast(mContext, "验证码发送成功");
								// A new TimeCount is built after each successful send, on
								// tv_get_vertical, with 60000 and 1000 and the text 重新获取.
								// onFailure is empty, so a failed send starts no timer.
								mTimer = new TimeCount(tv_get_vertical, 60000,
										1000, "重新获取");
								mTimer.start();
							}

							@Override
							public void onFailure(String url, int errorType,
									int errorCode) {
							}

						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


    /**
     * Only the close message ends this page. This lets the whole reset flow close once
     * ConfirmPwdActivity has succeeded.
     */
    @Subscribe
    public void onEventMainThread(BaseEventBusBean event) {
        List<String> actions = event.getMsgs();
        for (String item : actions) {
            switch (item) {
                case "close_verify_page_in_change_password":
                    backActivity();
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
