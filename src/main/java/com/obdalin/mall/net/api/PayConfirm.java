/*
 * Sends a signed repayment-confirmation POST and hands the parsed PayConfirmBean, or the failure
 * details, to the caller's BaseNetCallBack. repayment signs the body through SignUtils, posts it
 * with NetBase.getDataFromServerByPost, and the anonymous CallBack routes the answer to
 * successHandle or failureHandle. mJSONObject is overwritten on each call, so it holds only the
 * latest signing result.
 */
package com.obdalin.mall.net.api;

import android.content.Context;
import android.view.View;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.PayConfirmBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 确认还款
 */

public class PayConfirm extends NetBase {

    private Context mContext;

    private JSONObject mJSONObject;

    private String mUrl;


    public PayConfirm(Context context) {
        super(context);
        this.mContext = context;
        this.mUrl = NetConstantValue.getPayConfirmUrl();
    }

    /**
     * 确认还款
     * <p>
     * type is the repayment kind the caller is in (5: the consume_data items it builds carry
     * type "5"). The signed body already holds everything the server reads, so type is not sent.
     */
    public void repayment(JSONObject jsonObject, final View view,
                          final boolean waitingLayerIsShow,
                          final int type,
                          final BaseNetCallBack<PayConfirmBean> mResponseCallBack) {

        try {
            // Signing adds token (when logged in), timestamp and sign to the caller's own
            // jsonObject and returns that same object, or null if signing threw.
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);

            // With a null body no request is made, so the caller gets neither onSuccess nor
            // onFailure.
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
            // An exception from starting the request is only printed; no callback follows.
            e.printStackTrace();
        }

    }

    /**
     * Parses into PayConfirmBean. A parse error reaches onFailure as ERROR_TYPE_DATA; a throw from
     * the caller's onSuccess is printed only.
     */
    private void successHandle(String result,
                               BaseNetCallBack<PayConfirmBean> mResponseCallBack) {

        boolean parsed = false;
        try {

            // A null or empty result parses to null, so onSuccess can receive a null bean.
            PayConfirmBean mResponseBean = GsonUtil.json2bean(result,
                    PayConfirmBean.class);
            // Set before onSuccess so that an exception thrown by the caller's handler is not
            // reported a second time as a data failure.
            parsed = true;
            mResponseCallBack.onSuccess(mResponseBean);

        } catch (Exception e) {
            e.printStackTrace();
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }

    /**
     * Forwards the arguments unchanged; a throw from the caller's onFailure is only printed.
     */
    private void failureHandle(String result, int errorType, int errorCode,
                               BaseNetCallBack<PayConfirmBean> mResponseCallBack) {

        try {

            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
