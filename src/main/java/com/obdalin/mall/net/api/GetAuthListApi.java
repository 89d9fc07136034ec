/*
 * Sends a signed POST request for the authority list and hands the reply to the caller as an
 * AuthListBean. getAuthList signs the caller's JSON with SignUtils and posts it through NetBase.
 * The raw reply then goes to successHandle or failureHandle, which parse it and call the caller's
 * BaseNetCallBack. The signed request is kept in an instance field, so each call replaces the
 * previous one.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.AuthListBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 查询权限列表
 */

public class GetAuthListApi extends NetBase {

    private static final String TAG = GetAuthListApi.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the signed form of the latest request. Every getAuthList call reassigns it.
     */
    private JSONObject mJsonObject;
    private String url;

    public GetAuthListApi(Context context) {
        super(context);
        mContext = context;
        // The endpoint is read once at construction, so every request from this instance goes to
        // the same URL.
        this.url = NetConstantValue.getAuthList();
    }

    public void getAuthList(JSONObject jsonObject, final View view, final boolean waitingLayerIsShow, final BaseNetCallBack<AuthListBean> callBack) {

        // Any exception thrown while signing or posting is swallowed with no log, and the caller
        // then gets neither callback.
        try {
            mJsonObject = SignUtils.signJsonNotContainList(jsonObject);

            // If signing returns null, no request is sent and the callback is never invoked.
            if (mJsonObject != null) {

                getDataFromServerByPost(url, mJsonObject, view, waitingLayerIsShow, new CallBack() {
                    @Override
                    public void onSuccess(String result, String url) {
                        successHandle(result, callBack);

                    }

                    @Override
                    public void onFailure(String result, int errorType, int errorCode) {

                        failureHandle(result, errorType, errorCode, callBack);
                    }
                });
            }

        } catch (Exception e) {
        }

    }

    /**
     * A parse error reaches onFailure as ERROR_TYPE_DATA; a throw from the caller's onSuccess is
     * printed only.
     */
    private void successHandle(String result, BaseNetCallBack<AuthListBean> mResponseCallBack) {

        // The flag tells a parse failure apart from a throw inside the caller's onSuccess, so
        // onFailure never follows an onSuccess that has already run.
        boolean parsed = false;
        try {
            AuthListBean bean = GsonUtil.json2bean(result, AuthListBean.class);
            parsed = true;
            mResponseCallBack.onSuccess(bean);
        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }


    private void failureHandle(String result, int errorType, int errorCode, BaseNetCallBack<AuthListBean> mResponseCallBack) {
        try {
            // Wrapped so that an exception thrown by the caller's onFailure is printed and does
            // not spread back into NetBase's reply handling.
            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
