/*
 * Checks registration status for login with a signed POST and returns the answer as an
 * IsRegisterBean. verify signs the caller's JSON and posts it through NetBase with no view and the
 * waiting layer always on. It logs the raw reply, then routes it to successHandle, which parses
 * it, or to failureHandle, which passes the error to the caller's BaseNetCallBack. The signed
 * request is kept in a field and replaced by each call.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.util.Log;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.IsRegisterBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 登陆注册校验
 */
@SuppressWarnings("ALL")
public class RegisterVerification extends NetBase {

    private String TAG = "RegisterVerification";
    /**
     * Latest signed request. Each verify call reassigns it.
     */
    private JSONObject mJSONObject;
    private Context mContext;
    private String mUrl;
    private boolean isRelease = true;


    public RegisterVerification(Context context) {
        super(context);
        this.mContext = context;
        // The URL is set once, so all verify calls on this instance target the same endpoint.
        this.mUrl = NetConstantValue.getIsRegisterUrl();
    }

    /**
     * 登陆注册校验
     */
    public void verify(JSONObject jsonObject, final BaseNetCallBack<IsRegisterBean> mResponseCallBack) {

        try {
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);

            if (mJSONObject != null) {
                // A null view is passed and the waiting layer is hard-coded to true, so callers
                // cannot suppress it.
                getDataFromServerByPost(mUrl, mJSONObject, null,
                        true, new CallBack() {
                            @Override
                            public void onSuccess(String result, String url) {
                                // Logs the full reply at debug level before it is parsed.
                                Log.d(TAG, "result = " + result);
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
            // Failures while signing or posting are only printed, and the callback is never called
            // for them.
            e.printStackTrace();
        }

    }

    /**
     * Parses into IsRegisterBean. A parse error reaches onFailure as ERROR_TYPE_DATA; a throw from
     * the caller's onSuccess is printed only.
     */
    private void successHandle(String result,
                               BaseNetCallBack<IsRegisterBean> mResponseCallBack) {

        // Marks successful parsing. An exception from the caller's onSuccess then does not also
        // reach onFailure.
        boolean parsed = false;
        try {

            IsRegisterBean mRegisterBean = GsonUtil.json2bean(result,
                    IsRegisterBean.class);
            parsed = true;
            mResponseCallBack.onSuccess(mRegisterBean);

        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }

    private void failureHandle(String result, int errorType, int errorCode,
                               BaseNetCallBack<IsRegisterBean> mResponseCallBack) {

        try {

            // Wrapped so that an exception thrown by the caller's onFailure is printed and does
            // not reach NetBase.
            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
