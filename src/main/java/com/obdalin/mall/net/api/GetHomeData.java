/*
 * Fetches the home page data with a signed POST and delivers it to the caller as a HomeData
 * object. getHomeData signs the caller's JSON and posts it through NetBase. The reply is then
 * routed to successHandle, which parses it, or to failureHandle, which forwards the error to the
 * caller's BaseNetCallBack. The signed request is stored in a field and replaced on every call.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 获取首页数据的网络接口
 */
public class GetHomeData extends NetBase {
    private String TAG = "GetHomeData";

    private Context mContext;

    /**
     * Latest signed request. Each getHomeData call overwrites it.
     */
    private JSONObject mJsonObject;

    private String url;

    public GetHomeData(Context context) {
        super(context);
        this.mContext = context;
        // The endpoint is resolved once, so all requests from this instance share the same URL.
        this.url = NetConstantValue.getHomeData();

    }

    public void getHomeData(JSONObject jsonObject, final View view, final boolean waitingLayerIsShow, final BaseNetCallBack<HomeData> callBack) {
        try {
            mJsonObject = SignUtils.signJsonNotContainList(jsonObject);
            // When signing returns null, nothing is posted and the caller receives no callback at
            // all.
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
            // Errors raised while signing or posting are only logged, and no callback reports them
            // to the caller.
            Log.e("maibeimall", e.toString());
        }

    }

    /**
     * A parse error reaches onFailure as ERROR_TYPE_DATA; a throw from the caller's onSuccess is
     * printed only.
     */
    private void successHandle(String result, BaseNetCallBack<HomeData> mResponseCallBack) {

        // Marks that parsing finished. A throw from the caller's onSuccess is then kept from
        // turning into an extra onFailure call.
        boolean parsed = false;
        try {
            HomeData mHomeData = GsonUtil.json2bean(result, HomeData.class);
            parsed = true;
            mResponseCallBack.onSuccess(mHomeData);
        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }

    private void failureHandle(String result, int errorType, int errorCode, BaseNetCallBack<HomeData> mResponseCallBack) {
        try {
            // The try block keeps an exception from the caller's onFailure from propagating back
            // into NetBase.
            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
