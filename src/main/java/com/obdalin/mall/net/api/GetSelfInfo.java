/*
 * Requests the user's own profile with a signed POST and returns it to the caller as a
 * SelfInfoBean. The three-argument getSelfInfo passes a null view to the four-argument version,
 * which signs the JSON and posts it through NetBase. The reply is routed to successHandle, which
 * parses it, or to failureHandle, which forwards the error to the caller's BaseNetCallBack. The
 * signed request is kept in a field that each call replaces.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.SelfInfoBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 获取个人信息
 */

public class GetSelfInfo extends NetBase {

    private Context mContext;

    /**
     * Signed version of the latest request. Every call to the four-argument getSelfInfo reassigns
     * it.
     */
    private JSONObject mJSONObject;

    private String mUrl;


    public GetSelfInfo(Context context) {
        super(context);
        this.mContext = context;
        // The URL is read once, so every request from this instance goes to the same endpoint.
        this.mUrl = NetConstantValue.SelfInfoUrl();
    }

    /**
     * 获取个人信息
     */
    public void getSelfInfo(JSONObject jsonObject, final boolean waitingLayerIsShow,
                            final BaseNetCallBack<SelfInfoBean> mResponseCallBack) {

        // Delegates with a null view; waitingLayerIsShow is passed through unchanged.
        getSelfInfo(jsonObject, null, waitingLayerIsShow, mResponseCallBack);
    }

    public void getSelfInfo(JSONObject jsonObject, final View view,
                            final boolean waitingLayerIsShow,
                            final BaseNetCallBack<SelfInfoBean> mResponseCallBack) {

        try {
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);

            // If signing yields null, the request is skipped and the callback is never called.
            if (mJSONObject != null) {
                getDataFromServerByPost(mUrl, mJSONObject, view,
                        waitingLayerIsShow, new CallBack() {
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
            // A failure while signing or posting is only printed, so the caller receives no
            // callback.
            e.printStackTrace();
        }

    }

    /**
     * Parses into SelfInfoBean. A parse error reaches onFailure as ERROR_TYPE_DATA; a throw from
     * the caller's onSuccess is printed only.
     */
    private void successHandle(String result,
                               BaseNetCallBack<SelfInfoBean> mResponseCallBack) {

        // Set only once the bean is built. A throw from the caller's onSuccess is therefore kept
        // from also producing onFailure.
        boolean parsed = false;
        try {

            SelfInfoBean mSelfInfoBean = GsonUtil.json2bean(result,
                    SelfInfoBean.class);
            parsed = true;
            mResponseCallBack.onSuccess(mSelfInfoBean);

        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }

    private void failureHandle(String result, int errorType, int errorCode,
                               BaseNetCallBack<SelfInfoBean> mResponseCallBack) {

        try {

            // Wrapped so that an exception thrown by the caller's onFailure is printed and does
            // not reach NetBase.
            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
