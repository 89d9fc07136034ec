package com.obdalin.mall.net.api;

import android.content.Context;
import android.util.Base64;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.IDCardBean;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SharedPreferencesUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 身份证识别
 */

public class IDCardAction extends NetBase {

    private Context mContext;

    private JSONObject mJSONObject;

    private String mUrl;


    public IDCardAction(Context context) {
        super(context);
        this.mContext = context;
        this.mUrl = NetConstantValue.getIdCardOcrUrl();
    }

    /**
     * Posts the scanned picture (Base64, key "image") with the face_key and face_secret that
     * MyFragment saved from the config (keys "face_key", "face_secret"). No view is passed and no
     * waiting layer is shown: the callers show their own loading dialog. A null signed body means
     * no request and no callback.
     */
    public void getIDCardInfo(byte[] image, final BaseNetCallBack<IDCardBean> mResponseCallBack) {

        try {
            SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("face_key", preferences.getString("face_key", ""));
            jsonObject.put("face_secret", preferences.getString("face_secret", ""));
            jsonObject.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);

            if (mJSONObject != null) {
                getDataFromServerByPost(mUrl, mJSONObject, null,
                        false, new CallBack() {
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
     * The recognised fields are the "data" object of the answer. A parse error reaches onFailure as
     * ERROR_TYPE_DATA; a throw from the caller's onSuccess is printed only.
     */
    private void successHandle(String result,
                               BaseNetCallBack<IDCardBean> mResponseCallBack) {

        boolean parsed = false;
        try {

            String data = new JSONObject(result).getJSONObject("data").toString();
            IDCardBean mIDCardBean = GsonUtil.json2bean(data, IDCardBean.class);
            parsed = true;
            mResponseCallBack.onSuccess(mIDCardBean);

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
                               BaseNetCallBack<IDCardBean> mResponseCallBack) {

        try {

            mResponseCallBack.onFailure(result, errorType, errorCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
