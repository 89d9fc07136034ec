/*
 * saveAddress trims and checks the three fields in order, then sends them with the customer id
 * through SaveSelfInfo, handing it the save button, true and the callback. Only onSuccess acts: it
 * shows a toast, posts the event and closes. A failed request or a JSON error keeps the screen
 * open with the typed values.
 */
package com.obdalin.mall.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.SaveSelfInfo;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.RegexUtil;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改地址
 * <p>
 * Opened from AddressActivity. Saves the receiver's name, mobile and address (user_name,
 * user_mobile, user_address, which GetUserAddress reads back), then posts "refresh_address" so
 * AddressActivity reloads them, and closes.
 */
public class UpdateAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private EditText et_mobile;
    private EditText et_address;
    private TextView bt_save;

    @Override
    protected int setContentView() {
        return R.layout.activity_update_address;
    }

    @Override
    protected void findViews() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_address = (EditText) findViewById(R.id.et_address);
        bt_save = (TextView) findViewById(R.id.bt_save);
    }

    @Override
    protected void setListensers() {
        bt_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                saveAddress();
                break;
            default:
                break;
        }
    }

    private void saveAddress() {
        // Because of the trimming, input of only spaces counts as empty, and the saved values have
        // no leading or trailing spaces.
        String name = et_name.getText().toString().trim();
        String mobile = et_mobile.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        // Checks run in field order; the first one that fails is the only toast.
        if ("".equals(name)) {
            ToastUtil.showToast(mContext, "请输入收货人姓名");
        } else if ("".equals(mobile)) {
            ToastUtil.showToast(mContext, "请输入手机号", Toast.LENGTH_SHORT);
        } else if (!RegexUtil.IsTelephone(mobile)) {
            ToastUtil.showToast(mContext, "请输入正确的手机号");
        } else if ("".equals(address)) {
            ToastUtil.showToast(mContext, "请输入收货地址");
        } else {
            try {
                JSONObject jbObject = new JSONObject();
                // customer_id is read from UserUtil when Save is tapped, not when the screen
                // opens.
                jbObject.put("customer_id", UserUtil.getId(mContext));
                jbObject.put("user_name", name);
                jbObject.put("user_mobile", mobile);
                jbObject.put("user_address", address);
                SaveSelfInfo saveSelfInfo = new SaveSelfInfo(mContext);
                saveSelfInfo.saveSelfInfo(jbObject, bt_save, true, new BaseNetCallBack<ResponseBean>() {

                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        ToastUtil.showToast(mContext, "地址保存成功");
                        BaseEventBusBean baseEventBusBean = new BaseEventBusBean("refresh_address");
                        EventBus.getDefault().post(baseEventBusBean);
                        backActivity();
                    }

                    @Override
                    public void onFailure(String url, int errorType, int errorCode) {
                    }
                });
            } catch (JSONException e) {
                // A JSON error while building the request is only logged. No request goes out and
                // no message is shown.
                e.printStackTrace();
            }
        }
    }
}
