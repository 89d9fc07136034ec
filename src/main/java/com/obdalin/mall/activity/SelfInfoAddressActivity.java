/*
 * Shows and edits the user's home and company address details: saved values are loaded from the
 * server on creation, and all of them are sent back on confirm. Province-city-county strings come
 * from a picker activity launched for a result and are held in two fields. Detail text, company
 * name and phone live in edit fields. The confirm handler reads both kinds, rejects any empty
 * value and builds the JSON body for the save call. The activity stays registered on EventBus from
 * onCreate to onDestroy, so a "refresh_self_info" message reloads the form.
 */
package com.obdalin.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.global.GlobalProperty;
import com.obdalin.mall.model.CityListBean;
import com.obdalin.mall.model.CountyListBean;
import com.obdalin.mall.model.ProvinceBean;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.SelfInfoBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetSelfInfo;
import com.obdalin.mall.net.api.SaveSelfInfo;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.CookieUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.obdalin.mall.view.MyEditText;
import com.tendcloud.tenddata.TCAgent;
import com.zhichunlu.zheshanggou.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Fuction: 个人信息-地址
 */

public class SelfInfoAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which launch a result belongs to; 16 and 17 open the
     * same picker and differ only in which address receives the result.
     */
    private static final int GET_COMPANY_PHONE = 11;
    private static final int REQUEST_SELECT_SELF_ADDRESS = 16;
    private static final int REQUEST_SELECT_COMPANY_ADDRESS = 17;

    private RelativeLayout rl_self_address;
    private RelativeLayout rl_company_address;
    private TextView tv_self_big_address;
    private TextView tv_company_big_address;
    private MyEditText et_detail_address;
    private MyEditText et_company_name;
    private MyEditText et_company_phone;
    private MyEditText et_company_detail_address;
    private Button bt_confirm;

    /**
     * Province-city-county string for each address, kept apart from the label text; "" means not
     * chosen yet and makes the confirm check fail.
     */
    private String selfBigAddress = "";
    private String companyBigAddress = "";

    /**
     * Supplies the layout resource id through the base class hook.
     */
    @Override
    protected int setContentView() {
        return R.layout.activity_self_address_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; between the two, messages posted on the default
        // bus reach onEventMainThread.
        EventBus.getDefault().register(this);
        getSelfInfo();
    }

    @Override
    protected void findViews() {
        rl_self_address = (RelativeLayout) findViewById(R.id.rl_self_address);
        rl_company_address = (RelativeLayout) findViewById(R.id.rl_company_address);
        tv_self_big_address = (TextView) findViewById(R.id.tv_self_big_address);
        tv_company_big_address = (TextView) findViewById(R.id.tv_company_big_address);
        et_detail_address = (MyEditText) findViewById(R.id.et_detail_address);
        et_company_name = (MyEditText) findViewById(R.id.et_company_name);
        et_company_phone = (MyEditText) findViewById(R.id.et_company_phone);
        et_company_detail_address = (MyEditText) findViewById(R.id.et_company_detail_address);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
    }

    @Override
    protected void setListensers() {
        rl_self_address.setOnClickListener(this);
        rl_company_address.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Clicks within one second of the last accepted click are dropped: accepted at t=0, a
        // click at 600 ms is ignored, and one at 1200 ms is accepted. The timestamp moves only on
        // accepted clicks.
        if (System.currentTimeMillis() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_self_address:
                intent.setClass(mContext, SelectAddressActivity.class);
                // No extras are passed, so the helper only starts the picker and applies the
                // transition; the picker's answer arrives in onActivityResult under code 16.
                startActivityWithResult(REQUEST_SELECT_SELF_ADDRESS, intent, null);
                break;
            case R.id.rl_company_address:
                intent.setClass(mContext, SelectAddressActivity.class);
                startActivityWithResult(REQUEST_SELECT_COMPANY_ADDRESS, intent, null);
                break;

            case R.id.bt_confirm:
                // Records an analytics event on every confirm tap, before validation, so it counts
                // failed attempts too.
                TCAgent.onEvent(mContext, getString(R.string.auth_info_confirm));

                String companyName = et_company_name.getEditTextString();
                String companyPhone = et_company_phone.getEditTextString();

                String selfAddressDetail = et_detail_address.getEditTextString();
                String companyAddressDetail = et_company_detail_address.getEditTextString();

                // All six values must be non-empty: a chosen self address with a blank company
                // phone shows the toast and sends nothing. A value made only of spaces counts as
                // filled here.
                if ("".equals(selfBigAddress) || "".equals(companyBigAddress) || "".equals(selfAddressDetail) ||
                        "".equals(companyAddressDetail) || "".equals(companyName) || "".equals(companyPhone)) {
                    ToastUtil.showToast(mContext, "请填写完整");
                    break;
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "request");

                JSONObject jbObject = new JSONObject();
                try {
                    // These keys form the save request body; the two big addresses go out in the
                    // same "P-C-D" form that is stored and shown.
                    jbObject.put("customer_id", UserUtil.getId(mContext));
                    jbObject.put("user_big_address", selfBigAddress);
                    jbObject.put("user_address", selfAddressDetail);
                    jbObject.put("company_name", companyName);
                    jbObject.put("company_big_address", companyBigAddress);
                    jbObject.put("company_address", companyAddressDetail);
                    jbObject.put("company_phone", companyPhone);
                    // Reached only if every put succeeded; a JSONException skips the save and is
                    // only printed.
                    saveSelfInfo(jbObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 获取个人信息
     */
    private void getSelfInfo() {
        GetSelfInfo getSelfInfo = new GetSelfInfo(mContext);
        JSONObject jbObject = new JSONObject();
        try {
            jbObject.put("customer_id", UserUtil.getId(mContext));
            // onFailure is empty, so a failed load leaves the form exactly as the layout drew it,
            // with both big addresses still "".
            getSelfInfo.getSelfInfo(jbObject, true, new BaseNetCallBack<SelfInfoBean>() {

                @Override
                public void onFailure(String url, int errorType, int errorCode) {

                }

                @Override
                public void onSuccess(SelfInfoBean beanObject) {
                    refreshRealnameView(beanObject);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新实名控件
     */
    private void refreshRealnameView(SelfInfoBean selfInfoBean) {

        // Every value is read through getData(), so the response must carry a data object for the
        // form to fill.
        String qqNum = selfInfoBean.getData().getQq_num();
        // The server value replaces the stored big address that is used by the confirm check and
        // the save; a missing (null) one is stored as "", which counts as unfilled.
        selfBigAddress = selfInfoBean.getData().getUser_big_address() == null ? "" : selfInfoBean.getData().getUser_big_address();
        // Detail, company name and phone may be null; each one is written to its edit field only
        // when non-null, so a null keeps what the field already held.
        String selfAddressDetail = selfInfoBean.getData().getUser_address();
        String companyName = selfInfoBean.getData().getCompany_name();
        String companyPhone = selfInfoBean.getData().getCompany_phone();
        companyBigAddress = selfInfoBean.getData().getCompany_big_address() == null ? "" : selfInfoBean.getData().getCompany_big_address();
        String companyAddressDetail = selfInfoBean.getData().getCompany_address();

        // With an empty big address, the label keeps its layout text and colour; a value such as
        // "P-C-D" replaces it and turns the text black, which marks it as filled.
        if (selfBigAddress != null && !"".equals(selfBigAddress)) {
            tv_self_big_address.setText(selfBigAddress);
            tv_self_big_address.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
        if (selfAddressDetail != null) {
            et_detail_address.setText(selfAddressDetail);
        }

        if (companyName != null) {
            et_company_name.setText(companyName);
        }
        if (companyPhone != null) {
            et_company_phone.setText(companyPhone);
        }

        if (companyBigAddress != null && !"".equals(companyBigAddress)) {
            tv_company_big_address.setText(companyBigAddress);
            tv_company_big_address.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
        if (companyAddressDetail != null) {
            et_company_detail_address.setText(companyAddressDetail);
        }
    }

    /**
     * 保存个人信息
     */
    private void saveSelfInfo(JSONObject jbObject) {

        SaveSelfInfo saveSelfInfo = new SaveSelfInfo(mContext);
        saveSelfInfo.saveSelfInfo(jbObject, bt_confirm, true, new BaseNetCallBack<ResponseBean>() {

            @Override
            public void onSuccess(ResponseBean responseBean) {
                TCAgent.onEvent(mContext, getString(R.string.auth_info_confirm_ok));

                // The completion event fires only on a save that finds the counter already at 4;
                // any other count calls addAuthCounter instead, so a count of 3 leads to the
                // increment and no event.
                if (GlobalProperty.getAuthCounter() == 4) {
                    TCAgent.onEvent(mContext, getString(R.string.auth_ok));
                } else {
                    GlobalProperty.addAuthCounter();
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "success");

                ToastUtil.showToast(SelfInfoAddressActivity.this.mContext, "个人信息保存成功");
                // Posted before backActivity, so listeners refresh while this screen is still
                // registered. This handler also receives the message and ignores it through its
                // default branch.
                BaseEventBusBean baseEventBusBean = new BaseEventBusBean("refresh_verify_center");
                EventBus.getDefault().post(baseEventBusBean);
                backActivity();

                //刷新cookie信息
                CookieUtils.setCookies();
            }

            @Override
            public void onFailure(String url, int errorType, int errorCode) {

                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "fail");
            }
        });
    }

    /**
     * Extras are optional; with null, the intent is started unchanged under the given request
     * code.
     */
    private void startActivityWithResult(int requestCode, Intent intent, Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }

        startActivityForResult(intent, requestCode);
        // Enter and exit animations replace the default transition for the picker launch; the
        // enter animation comes from another package's resources.
        overridePendingTransition(com.sobot.chat.R.anim.push_right_in, R.anim.not_exit_push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_SELF_ADDRESS:
                try {
                    // The picker must answer with result code 1, not the platform's RESULT_OK; any
                    // other code, or no data, leaves the self address untouched.
                    if (data != null && resultCode == 1) {
                        Bundle bundle1 = data.getExtras();
                        if (bundle1 != null) {
                            ProvinceBean province = (ProvinceBean) bundle1.getSerializable("province_key");

                            // A province without a city is dropped; the county alone may be
                            // missing.
                            if (province != null && bundle1.getSerializable("city_key") != null) {
                                CityListBean.CityListItemBean city
                                        = (CityListBean.CityListItemBean) bundle1.getSerializable("city_key");
                                CountyListBean.CountyListItemBean county
                                        = (CountyListBean.CountyListItemBean) bundle1.getSerializable("contry_key");

                                String proName = province.getProvince_name();
                                String cityName = city.getCity_name();
                                String countyName = county == null ? "" : county.getCounty_name();

                                // The stored form joins the three names with hyphens: province
                                // "P", city "C" and county "D" give "P-C-D", and a missing county
                                // leaves the last segment empty ("P-C-"); a result without a city
                                // is ignored, as for the company. The same string is shown and
                                // later sent as user_big_address.
                                selfBigAddress = proName + "-" + cityName + "-" + countyName;
                                tv_self_big_address.setText(selfBigAddress);
                                tv_self_big_address.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, "读取通讯录失败，请手动输入");
                }
                break;

            case REQUEST_SELECT_COMPANY_ADDRESS:
                try {
                    if (data != null && resultCode == 1) {
                        Bundle bundle1 = data.getExtras();
                        if (bundle1 != null) {
                            ProvinceBean province = (ProvinceBean) bundle1.getSerializable("province_key");

                            // Applies the same rules as the self branch: a province and a city are
                            // required, and the county is optional. The empty defaults below only
                            // hold when a name is missing.
                            if (province != null) {
                                CityListBean.CityListItemBean city
                                        = (CityListBean.CityListItemBean) bundle1.getSerializable("city_key");

                                if (city != null) {
                                    CountyListBean.CountyListItemBean county
                                            = (CountyListBean.CountyListItemBean) bundle1.getSerializable("contry_key");

                                    String proName = "";
                                    String cityName = "";
                                    String countyName = "";
                                    if (province != null) {
                                        proName = province.getProvince_name();
                                    }
                                    if (city != null) {
                                        cityName = city.getCity_name();
                                    }
                                    if (county != null) {
                                        countyName = county.getCounty_name();
                                    }

                                    // Same hyphen-joined format as the self address; this string
                                    // is what the confirm handler sends as company_big_address.
                                    companyBigAddress = proName + "-" + cityName + "-" + countyName;
                                    tv_company_big_address.setText(companyBigAddress);
                                    tv_company_big_address.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, "读取通讯录失败，请手动输入");
                }

                break;

            case GET_COMPANY_PHONE:
                // A contact result must come back with code 111 and data; it fills the company
                // name and company phone fields together.
                if (data != null && 111 == resultCode) {
                    try {
                        setPhoneEditContent(et_company_name, et_company_phone, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mContext, "读取通讯录失败，请手动输入");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Copies a contact's name and phone into two edit fields, with the phone cleaned of its prefix
     * and separators.
     */
    private void setPhoneEditContent(MyEditText nameEt, MyEditText phoneEt, Intent data) {

        Bundle bundle = data.getExtras();

        String name = bundle.getString("name");
        String phone = bundle.getString("phone");

        // Missing extras become "", so both fields are cleared rather than left holding old text.
        if (name == null) {
            name = "";
        }
        if (phone == null) {
            phone = "";
        }

        // Each replace removes every occurrence: "+86 138-0000-0000" loses "+86", then the
        // hyphens, then the space, and becomes "13800000000".
        if (phone.contains("+86")) {
            phone = phone.replace("+86", "");
        }
        if (phone.contains("-")) {
            phone = phone.replace("-", "");
        }
        if (phone.contains(" ")) {
            phone = phone.replace(" ", "");
        }

        nameEt.setText(name);
        phoneEt.setText(phone);
    }

    @Subscribe
    public void onEventMainThread(BaseEventBusBean baseEventBusBean) {
        // One message can carry several keys; each key is handled in turn, and unknown ones are
        // skipped.
        List<String> whats = baseEventBusBean.getMsgs();

        for (String what : whats) {
            switch (what) {
                case "refresh_self_info":
                    // Reloads from the server; the callback rewrites both big addresses and any
                    // non-null field, discarding unsaved edits to them.
                    getSelfInfo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after the base teardown, so refresh messages stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
