package com.obdalin.mall.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.LoginBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.CookieUtils;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;
import com.obdalin.mall.utils.UserUtil;

import org.json.JSONObject;

/**
 * 登录
 */

public class Login extends NetBase {

    private Context mContext;

    private JSONObject mJSONObject;

    private String mUrl;


    public Login(Context context) {
        super(context);
        this.mContext = context;
        this.mUrl = NetConstantValue.getLoginUrl();
    }

    /**
     * 登录。No view is passed, and the waiting layer is always shown. A null signed body means no
     * request and no callback.
     */
    public void Login(JSONObject jsonObject, final BaseNetCallBack<LoginBean> mResponseCallBack) {

        try {
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);

            if (mJSONObject != null) {
                getDataFromServerByPost(mUrl, mJSONObject, null,
                        true, new CallBack() {
                            @Override
                            public void onSuccess(String result, String url) {
                                successHandle(result,
                                        mResponseCallBack);
                            }

                            @Override
                            public void onFailure(String result, int errorType,
                                                  int errorCode) {
                                failureHandle(result, errorType, errorCode,
                                        mResponseCallBack);
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses into LoginBean. With a non-empty token the session (token, customer id, real name, ID
     * number, mobile, face score) and the web cookies are stored before the callback, as
     * WebActivity.loginHandle does for a web login. A parse error reaches onFailure as
     * ERROR_TYPE_DATA; a throw from the caller's onSuccess is printed only.
     */
    private void successHandle(String result,
                               BaseNetCallBack<LoginBean> mResponseCallBack) {

        boolean parsed = false;
        try {

            LoginBean mLoginBean = GsonUtil.json2bean(result,
                    LoginBean.class);
            if (mLoginBean != null && mLoginBean.getData() != null
                    && !TextUtils.isEmpty(mLoginBean.getData().getToken())) {
                UserUtil.setToken(mLoginBean.getData().getToken());
                UserUtil.setId(mContext, mLoginBean.getData().getCustomer_id());
                UserUtil.setRealName(mContext, mLoginBean.getData().getUser_name());
                UserUtil.setIdCardNum(mContext, mLoginBean.getData().getId_card_num());
                UserUtil.setMobile(mContext, mLoginBean.getData().getUser_mobile());
                UserUtil.setFacePassScore(mContext, mLoginBean.getData().getFace_pass_score());
                CookieUtils.setCookies();
            }
            parsed = true;
            mResponseCallBack.onSuccess(mLoginBean);

        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }

    /**
     * Passes the failure through unchanged. A throw from the caller's onFailure is caught and
     * printed.
     */
    private void failureHandle(String result, int errorType, int errorCode,
                               BaseNetCallBack<LoginBean> mResponseCallBack) {

        try {

            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
