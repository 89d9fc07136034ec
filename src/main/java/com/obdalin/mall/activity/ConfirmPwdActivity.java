/*
 * Second step of the password reset: the user types a new password twice. After local checks, the
 * password, plus the mobile number and verification code carried over in the extras from
 * ChangePwdActivity, are sent to ResetPassword. On success it posts
 * "close_verify_page_in_change_password" on the default EventBus so the earlier page closes as
 * well, then closes itself.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.ResetPassword;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.ToastUtil;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 重设密码
 */
public class ConfirmPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_password;
	private EditText et_confirm_password;
	private Button btn_finish;
	/**
	 * Extras of the starting intent, expected to hold "mobile" and "verityCode"; changePassword
	 * reads both.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_confirm_pwd_bak;
	}

	@Override
	protected void setListensers() {
		btn_finish.setOnClickListener(this);
	}

	@Override
	protected void findViews() {
		et_password = (EditText) findViewById(R.id.et_user_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		btn_finish = (Button) findViewById(R.id.btn_finish);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_finish:
			changePassword();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePassword() {
		try {

			String password = et_password.getText().toString().trim();

			String confirmPassword = et_confirm_password.getText().toString()
					.trim();
			// The checks run in order: both fields filled, both fields equal, then a trimmed
			// length of 6 to 18. So "abc12" is rejected and "abc123" passes.
			if ("".equals(password) || "".equals(confirmPassword)) {
				ToastUtil.showToast(mContext, "请输入密码");
				return;
			}
			if (!password.equals(confirmPassword)) {
				ToastUtil.showToast(mContext, "两次输入密码不一致");
				return;
			}

			if ((password.length() < 6) || (password.length() > 18)) {
				ToastUtil.showToast(mContext, "请输入6～18位密码");
				return;
			}

			JSONObject json = new JSONObject();
			json.put("password", password);
			// The key names read here must match the ones ChangePwdActivity puts into the Bundle.
			json.put("verify_code", bundle.getString("verityCode"));
			json.put("type", "2");
			json.put("mobile", bundle.getString("mobile"));
			ResetPassword resetPassword = new ResetPassword(mContext);
			resetPassword.resetPassword(json, btn_finish, true,
					new BaseNetCallBack<ResponseBean>() {

						@Override
						public void onSuccess(ResponseBean t) {
							ToastUtil.showToast(mContext, "密码设置成功", Toast.LENGTH_SHORT);
							// The event is posted before backActivity so that both reset pages
							// close, not just this one.
							BaseEventBusBean baseEventBusBean = new BaseEventBusBean("close_verify_page_in_change_password");
							EventBus.getDefault().post(baseEventBusBean);
							backActivity();
						}

						@Override
						public void onFailure(String url, int errorType,
								int errorCode) {
						}
					});
		} catch (Exception e) {
		}

	}
}
