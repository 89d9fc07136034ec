/*
 * Submits identity card details with a signed POST and returns the reply as a SaveIdCardBean.
 * Along the way it notifies other screens through EventBus and, depending on the server's
 * qualified value, saves the ID number and real name locally. saveIdCardInformation signs the
 * request and posts it with the waiting layer on. It also passes the caller's own JSONObject to
 * successHandle, which reads the saved fields from it rather than from the reply. Inside
 * successHandle the order is: the refresh event, parsing, the optional local save with a second
 * event, then onSuccess.
 */
package com.obdalin.mall.net.api;

import android.content.Context;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.SaveIdCardBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;
import com.obdalin.mall.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 提交身份认证信息
 */

public class SaveIdCardInformation extends NetBase {

    private JSONObject mJSONObject;
    private Context mContext;
    private String mUrl;


    public SaveIdCardInformation(Context context) {
        super(context);
        this.mContext = context;
        this.mUrl = NetConstantValue.getSaveIdCardInformationUrlV2();
    }

    /**
     * jsonObject is final because the reply handler reads id_num and real_name from it after the
     * request completes.
     */
    public void saveIdCardInformation(final JSONObject jsonObject,
                                      final BaseNetCallBack<SaveIdCardBean> mResponseCallBack) {

        try {
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);

            // If signing returns null, nothing is sent, no events are posted and no callback is
            // invoked.
            if (mJSONObject != null) {
                getDataFromServerByPost(mUrl, mJSONObject,
                        null, true, new CallBack() {
                            @Override
                            public void onSuccess(String result, String url) {
                                successHandle(result,
                                        mResponseCallBack, jsonObject);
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
            // Exceptions while signing or posting are only printed, and the caller receives no
            // callback.
            e.printStackTrace();
        }

    }

    private void successHandle(String result,
                               BaseNetCallBack<SaveIdCardBean> mResponseCallBack, JSONObject jsonObject) {

        boolean parsed = false;
        try {

            // This event is posted before the reply is parsed. Subscribers therefore refresh even
            // when parsing later fails and the caller gets onFailure.
            BaseEventBusBean eventBusBean = new BaseEventBusBean("refresh_verify_center");
            eventBusBean.addMsg("refresh_my_page_action");
            eventBusBean.addMsg("refresh_self_info");
            EventBus.getDefault().post(eventBusBean);

            // If this yields null, the getData call below throws a NullPointerException before
            // parsed is set, so the caller receives onFailure with ERROR_TYPE_DATA.
            SaveIdCardBean mResponseBean = GsonUtil.json2bean(result, SaveIdCardBean.class);
            // Any qualified value other than "0", null included, stores the ID number and name
            // locally. Without a data object nothing is stored, and the callers handle that bean.
            if (mResponseBean.getData() != null
                    && !("0").equals(mResponseBean.getData().getQualified())) {
                // A missing key is stored as an empty string.
                UserUtil.setIdCardNum(mContext, jsonObject.optString("id_num"));
                UserUtil.setRealName(mContext, jsonObject.optString("real_name"));

                // This second event is posted only on the branch where the details were stored
                // locally.
                BaseEventBusBean baseEventBusBean = new BaseEventBusBean("refresh_my_page_action");
                EventBus.getDefault().post(baseEventBusBean);
            }
            // Called only after the local user data is stored and the events above are posted. A
            // parse error reaches onFailure as ERROR_TYPE_DATA; a throw from onSuccess is only
            // printed.
            parsed = true;
            mResponseCallBack.onSuccess(mResponseBean);

        } catch (Exception e) {
            e.printStackTrace();
            // A throw from UserUtil or from an EventBus post above also arrives here with parsed
            // still false, so it too reaches the caller as ERROR_TYPE_DATA.
            if (!parsed) {
                failureHandle(result, ERROR_TYPE_DATA, -1, mResponseCallBack);
            }
        }

    }

    private void failureHandle(String result, int errorType, int errorCode,
                               BaseNetCallBack<SaveIdCardBean> mResponseCallBack) {

        try {

            // Guarded so that an exception thrown by the caller's onFailure is printed and stops
            // here.
            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
