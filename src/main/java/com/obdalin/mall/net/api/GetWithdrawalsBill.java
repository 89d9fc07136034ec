/*
 * Requests the withdrawal records with a signed POST and returns them to the caller as a
 * WithdrawalsBillBigBean. getWithdrawalsBill signs the caller's JSON and posts it through NetBase.
 * It logs the raw reply, then hands it to successHandle for parsing, while errors go to
 * failureHandle. Both methods end at the caller's BaseNetCallBack. The signed request is stored in
 * a field and overwritten on each call.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.WithdrawalsBillBigBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 获取提现记录
 */
public class GetWithdrawalsBill extends NetBase {

    private String TAG = "GetWithdrawalsBill";
    /**
     * Holds the signed form of the most recent request. Each getWithdrawalsBill call replaces it.
     */
    private JSONObject mJSONObject;
    private Context mContext;
    private String mUrl;

    public GetWithdrawalsBill(Context context) {
        super(context);
        this.mContext = context;
        // The endpoint is looked up once at construction and reused for every request.
        this.mUrl = NetConstantValue.getGetWithdrawalsBillURL();
    }

    /**
     * 获取提现记录
     */
    public void getWithdrawalsBill(JSONObject jsonObject, final View view,
                                   final boolean waitingLayerIsShow,
                                   final BaseNetCallBack<WithdrawalsBillBigBean> mWithdrawalsBillListCallBack) {

        try {
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);

            // A null result from signing means no request is made and neither callback is invoked.
            if (mJSONObject != null) {
                getDataFromServerByPost(mUrl, mJSONObject, view,
                        waitingLayerIsShow, new CallBack() {
                            @Override
                            public void onSuccess(String result, String url) {
                                // The whole raw reply is written to the debug log before parsing,
                                // on every successful response.
                                Log.d(TAG, "result = " + result);
                                successHandle(result, mWithdrawalsBillListCallBack);
                            }

                            @Override
                            public void onFailure(String result, int errorType,
                                                  int errorCode) {
                                failureHandle(result, errorType, errorCode,
                                        mWithdrawalsBillListCallBack);
                            }
                        });
            }

        } catch (Exception e) {
            // Exceptions raised while signing or posting are only printed, and the caller is not
            // notified.
            e.printStackTrace();
        }

    }

    /**
     * Parses into WithdrawalsBillBigBean. A parse error reaches onFailure as ERROR_TYPE_DATA; if
     * the caller's onSuccess throws, the trace is printed only.
     */
    private void successHandle(String result,
                               BaseNetCallBack<WithdrawalsBillBigBean> mWithdrawalsBillListCallBack) {

        // Becomes true only after parsing succeeds. A throw from the caller's onSuccess then
        // cannot cause a second call to onFailure.
        boolean parsed = false;
        try {

            WithdrawalsBillBigBean mWithdrawalsBillListBean = GsonUtil
                    .json2bean(result, WithdrawalsBillBigBean.class);
            parsed = true;
            mWithdrawalsBillListCallBack
                    .onSuccess(mWithdrawalsBillListBean);

        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mWithdrawalsBillListCallBack);
            }
        }

    }

    private void failureHandle(String result, int errorType, int errorCode,
                               BaseNetCallBack<WithdrawalsBillBigBean> mWithdrawalsBillListCallBack) {

        try {

            // Guarded so that an exception thrown by the caller's onFailure is printed rather than
            // passed back into NetBase.
            mWithdrawalsBillListCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
