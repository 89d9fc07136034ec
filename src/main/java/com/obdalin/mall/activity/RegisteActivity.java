package com.obdalin.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.VerifyCodeBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetVerifyCode;
import com.obdalin.mall.net.api.Login;
import com.obdalin.mall.net.api.ResetPassword;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.TimeCount;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * <p>
 * Opened by LoginActivity with "mobile" when that number has no account yet. It sends a
 * verification code (type "1"), registers the number with the code and a password (ResetPassword
 * type "1"), then logs in with them. After the login it tells LoginActivity to close, posts the same
 * refresh events a login posts, and closes itself.
 */
public class RegisteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 获取验证码时的提示
     */
    private TimeCount mTimer;
    private TextView tv_phone;
    private EditText et_get_verification;
    private TextView tv_get_vertical;
    private EditText et_user_password;
    private TextView btn_register;

    /**
     * The mobile handed in by LoginActivity, which has already checked it.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mobile");
        tv_phone.setText(mobile);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_registe;
    }

    @Override
    protected void findViews() {
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_get_verification = (EditText) findViewById(R.id.et_get_verification);
        tv_get_vertical = (TextView) findViewById(R.id.tv_get_vertical);
        et_user_password = (EditText) findViewById(R.id.et_user_password);
        btn_register = (TextView) findViewById(R.id.btn_register);
    }

    @Override
    protected void setListensers() {
        tv_get_vertical.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_vertical:
                getVerityCode();
                break;
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerityCode() {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("type", "1");
            GetVerifyCode mGetVerifyCodeAction = new GetVerifyCode(this);
            mGetVerifyCodeAction.getVerifyCode(json, tv_get_vertical, true,
                    new BaseNetCallBack<VerifyCodeBean>() {

                        @Override
                        public void onSuccess(VerifyCodeBean t) {
                            ToastUtil.showToast(mContext, "验证码发送成功");
                            // 60 s in 1 s ticks on the view that was tapped; it starts only after
                            // a successful send.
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

    /**
     * 注册
     */
    private void register() {
        String verityCode = et_get_verification.getText().toString().trim();
        final String password = et_user_password.getText().toString().trim();
        // Checks run in order: empty code, code length, empty password, password length.
        if ("".equals(verityCode)) {
            ToastUtil.showToast(mContext, "请输入验证码", Toast.LENGTH_SHORT);
            return;
        }
        if ((verityCode.length() < 4) || (verityCode.length() > 6)) {
            ToastUtil.showToast(mContext, "请输入正确的验证码");
            return;
        }
        if ("".equals(password)) {
            ToastUtil.showToast(mContext, "请输入密码");
            return;
        }
        // Counted after trimming: "abc123" passes and "abc12" is rejected.
        if ((password.length() < 6) || (password.length() > 18)) {
            ToastUtil.showToast(mContext, "请输入6～18位密码");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("password", password);
            json.put("verify_code", verityCode);
            json.put("type", "1");
            json.put("mobile", mobile);
            ResetPassword resetPassword = new ResetPassword(mContext);
            resetPassword.resetPassword(json, btn_register, true,
                    new BaseNetCallBack<ResponseBean>() {

                        @Override
                        public void onSuccess(ResponseBean t) {
                            ToastUtil.showToast(mContext, "注册成功");
                            login(password);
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

    /**
     * Logs the new account in; the Login API stores the session before this callback runs.
     */
    private void login(String password) {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("password", password);
            json.put("push_id", TelephoneUtils.getPushId(mContext));
            Login login = new Login(mContext);
            login.Login(json, new BaseNetCallBack<LoginBean>() {

                @Override
                public void onSuccess(LoginBean response) {
                    // As in LoginActivity, only a non-empty token counts as a login.
                    if (response.getData() != null && !StringUtils.isEmpty(response.getData().getToken())) {
                        TCAgent.onEvent(mContext, getString(R.string.login_ok));
                        UserUtil.setSFZfront("");
                        // LoginActivity closes on the first action; the others are the refreshes
                        // LoginActivity posts after its own login.
                        BaseEventBusBean mEvent = new BaseEventBusBean("close_login_activity");
                        mEvent.addMsg("refresh_bill_action");
                        mEvent.addMsg("refresh_my_page_action");
                        mEvent.addMsg("refresh_confirm_order");
                        mEvent.addMsg("refresh_confirm_order_status");
                        mEvent.addMsg("refresh_web");
                        EventBus.getDefault().post(mEvent);
                        backActivity();
                    }
                }

                @Override
                public void onFailure(String url, int errorType, int errorCode) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
