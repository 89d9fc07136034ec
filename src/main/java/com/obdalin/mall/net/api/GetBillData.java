/*
 * Requests the bill data with a signed POST and returns it to the caller as a BillData object.
 * getBillData signs the caller's JSON, posts it through NetBase, and sends the raw reply to
 * successHandle or failureHandle. Those two methods parse the reply or pass the error on to the
 * caller's BaseNetCallBack. The last signed request is kept in a field that each call overwrites.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.BillData;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 获取账单数据
 */
public class GetBillData extends NetBase {
    private String TAG = "GetBillData";

    private Context mContext;

    /**
     * Signed copy of the most recent request. It is reassigned on every getBillData call.
     */
    private JSONObject mJsonObject;

    private String url;

    public GetBillData(Context context) {
        super(context);
        this.mContext = context;
        // The URL is fixed for the life of this instance because it is read only here.
        this.url = NetConstantValue.getBillData();

    }

    public void getBillData(JSONObject jsonObject, final View view, final boolean waitingLayerIsShow, final BaseNetCallBack<BillData> callBack) {
        try {
            mJsonObject = SignUtils.signJsonNotContainList(jsonObject);
            // A null result from signing skips the request entirely, and neither callback fires.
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
            // A failure while signing or posting is only logged, so the caller is never told
            // through the callback.
            Log.e("maibeimall", e.toString());
        }

    }

    /**
     * A parse error reaches onFailure as ERROR_TYPE_DATA; a throw from the caller's onSuccess is
     * printed only.
     */
    private void successHandle(String result, BaseNetCallBack<BillData> mResponseCallBack) {

        // Set only after parsing succeeds. An exception from the caller's onSuccess therefore does
        // not also trigger onFailure.
        boolean parsed = false;
        try {
            BillData bean = GsonUtil.json2bean(result, BillData.class);
            parsed = true;
            mResponseCallBack.onSuccess(bean);
        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }

    private void failureHandle(String result, int errorType, int errorCode, BaseNetCallBack<BillData> mResponseCallBack) {
        try {
            // Guarded so that an exception thrown by the caller's onFailure is printed and stops
            // here.
            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
