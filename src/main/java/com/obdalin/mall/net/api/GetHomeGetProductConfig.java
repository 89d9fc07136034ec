/*
 * Fetches the configuration for one fixed product id and passes the matching part of the reply to
 * the caller as a JSON string. It then copies that product's mall_prefix into the shared
 * GlobalParams.MALL_PREFIX. getHomeProductConfigData adds the id, signs the request and posts it
 * without a waiting layer. successHandle extracts the product's object, calls the caller, and only
 * then parses the same string into HomeProductConfigData to read the prefix. Code running inside
 * onSuccess therefore still sees the previous prefix.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.HomeProductConfigData;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 获取商城首页的产品信息
 */
public class GetHomeGetProductConfig extends NetBase {

    private Context mContext;

    private JSONObject mJsonObject;

    private String url;

    public GetHomeGetProductConfig(Context context) {
        super(context);
        this.mContext = context;
        this.url = NetConstantValue.getMallHomeGetProductConfig();

    }

    public void getHomeProductConfigData(JSONObject jsonObject, final View view, final BaseNetCallBack<String> callBack) {

        try {
            // put writes into the caller's own JSONObject, which still carries product_id "14"
            // after the call. A null argument throws here; the exception is caught below and no
            // request is sent.
            jsonObject.put("product_id", "14");
            mJsonObject = SignUtils.signJsonNotContainList(jsonObject);

            if (mJsonObject != null) {

                // The waiting layer is always off for this request. The method has no parameter to
                // turn it on.
                getDataFromServerByPost(url, mJsonObject, view, false, new CallBack() {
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
            e.printStackTrace();
        }
    }

    private void successHandle(String result, BaseNetCallBack<String> mResponseCallBack) {

        boolean parsed = false;
        try {
            // Expects {"data":{"14":{...}}}, keyed by the product_id sent above. The callback gets
            // the inner object as a string. If either key is missing, getJSONObject throws and
            // onFailure gets ERROR_TYPE_DATA.
            String json = new JSONObject(result).getJSONObject("data").getJSONObject("14").toString();
            parsed = true;
            // onSuccess runs before the prefix update. If it throws, control jumps to the catch
            // and MALL_PREFIX is left unchanged.
            mResponseCallBack.onSuccess(json);

            /* 读取首页产品接口JSON，修改商城首页前缀 -- 直接修改到GlobalParams中去 */
            HomeProductConfigData mProductConfigData = GsonUtil.json2bean(json, HomeProductConfigData.class);
            // A null bean or an empty prefix keeps the current MALL_PREFIX value.
            if (mProductConfigData != null && !TextUtils.isEmpty(mProductConfigData.getMall_prefix())) {
                GlobalParams.MALL_PREFIX = mProductConfigData.getMall_prefix();
            }

        } catch (Exception e) {
            // Once parsed is true, a failure while parsing HomeProductConfigData is only printed,
            // because the caller has already received onSuccess.
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }

    private void failureHandle(String result, int errorType, int errorCode, BaseNetCallBack<String> mResponseCallBack) {
        try {
            // Guarded so that an exception thrown by the caller's onFailure is printed and goes no
            // further.
            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
