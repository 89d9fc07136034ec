/*
 * Two trimmed strings are checked for blanks, then sent with the customer id and the fixed type
 * "1". The qualified flag in the answer picks what happens next. A value of "0" shows the server's
 * reason and closes the screen. Any other value, null included, resets the cookies and moves on to
 * SelfInfoAddressActivity. A null answer, a failed request or a JSON error leaves the screen open,
 * so the button can be tapped again.
 */
package com.obdalin.mall.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.SaveIdCardBean;
import com.obdalin.mall.net.api.SaveIdCardInformation;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.CookieUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证认证（手动输入）
 * <p>
 * Opened by IdCardVerificationActivity when the scanner returns 202 (scan failed). The real name and
 * ID number typed here are saved with SaveIdCardInformation, and the answer is handled as
 * IdCardVerificationActivity handles it after a scan.
 */
public class InputIdCardInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_real_name;
    private EditText et_id_num;
    private TextView btn_next;

    @Override
    protected int setContentView() {
        return R.layout.activity_input_id_card_info;
    }

    @Override
    protected void findViews() {
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        et_id_num = (EditText) findViewById(R.id.et_id_num);
        btn_next = (TextView) findViewById(R.id.btn_next);
    }

    @Override
    protected void setListensers() {
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Both values are trimmed first, so input of only spaces counts as empty and is
                // rejected the same way as a blank field.
                String realName = et_real_name.getText().toString().trim();
                String idNum = et_id_num.getText().toString().trim();
                // The name is checked before the ID number, and only the first empty field gets a
                // toast. The ID number is not checked for format here, only for being non-empty.
                if ("".equals(realName)) {
                    ToastUtil.showToast(mContext, "请输入真实姓名");
                } else if ("".equals(idNum)) {
                    ToastUtil.showToast(mContext, "请输入身份证号");
                } else {
                    saveIdCardInformation(realName, idNum);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存身份证信息
     */
    private void saveIdCardInformation(String realName, String idNum) {
        JSONObject params = new JSONObject();
        try {
            params.put("customer_id", UserUtil.getId(mContext));
            params.put("real_name", realName);
            params.put("id_num", idNum);
            params.put("type", "1");

            SaveIdCardInformation mSaveIdCardInformationAction = new SaveIdCardInformation(mContext);
            mSaveIdCardInformationAction.saveIdCardInformation(params, new BaseNetCallBack<SaveIdCardBean>() {
                @Override
                public void onSuccess(SaveIdCardBean idCardBean) {
                    // A missing bean or missing data gives a general failure toast and keeps the
                    // screen open. This way the user can try again without typing the values
                    // again.
                    if (idCardBean == null || idCardBean.getData() == null) {
                        ToastUtil.showToast(mContext, "数据失败");
                    } else if ("0".equals(idCardBean.getData().getQualified())) {
                        // Rejected by the server: its reason is shown and the screen closes.
                        String message = idCardBean.getData().getReason();
                        // A null reason is replaced with an empty string, so the toast is never
                        // handed null.
                        if (message == null) {
                            message = "";
                        }
                        ToastUtil.showToast(mContext, message);
                        backActivity();
                    } else {
                        // Accepted: on to the address step, and this screen leaves the stack.
                        CookieUtils.setCookies();
                        gotoActivity(mContext, SelfInfoAddressActivity.class, null);
                        finish();
                    }
                }

                // Nothing happens here on failure. No toast is shown, the screen stays as it was,
                // and the next tap sends a new request.
                @Override
                public void onFailure(String result, int errorType, int errorCode) {
                }
            });
        } catch (JSONException e) {
            // A JSON error while building the params is only logged. No request is sent and the
            // user sees no message.
            e.printStackTrace();
        }
    }
}
