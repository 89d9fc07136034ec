package com.obdalin.mall.net.api;

import android.content.Context;

import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.CheckNoUpdateBean;
import com.obdalin.mall.model.CheckUpgradeBean;
import com.obdalin.mall.net.base.CallBack;
import com.obdalin.mall.net.base.CheckUpdateCallBack;
import com.obdalin.mall.net.base.NetBase;
import com.obdalin.mall.utils.GsonUtil;
import com.obdalin.mall.utils.SignUtils;

import org.json.JSONObject;

/**
 * 检查更新
 */

public class CheckUpgrade extends NetBase {

    private Context mContext;

    private JSONObject mJSONObject;

    private String mUrl;


    public CheckUpgrade(Context context) {
        super(context);
        this.mContext = context;
        this.mUrl = NetConstantValue.getCheckUpgradeUrl();
        // The server's msg reaches the user only through the caller's onFailure.
        this.toastServerMsg = false;
    }

    /**
     * 检查更新。No view is passed and no waiting layer is shown. Code 0 (an update) calls onSuccess;
     * any failure calls onFailure with a CheckNoUpdateBean holding the server's msg ("" when there
     * is none).
     */
    public void checkUpgrade(JSONObject jsonObject,
                             final CheckUpdateCallBack<CheckUpgradeBean> mCheckUpdateCallBack) {

        try {
            mJSONObject = SignUtils.signJsonNotContainList(jsonObject);

            if (mJSONObject != null) {
                getDataFromServerByPost(mUrl, mJSONObject, null,
                        false, new CallBack() {
                            @Override
                            public void onSuccess(String result, String url) {
                                successHandle(result,
                                        mCheckUpdateCallBack);
                            }

                            @Override
                            public void onFailure(String result, int errorType,
                                                  int errorCode) {
                                failureHandle(result, errorType, errorCode,
                                        mCheckUpdateCallBack);
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses into CheckUpgradeBean. A parse error or a throw from the caller's onSuccess is printed
     * and does not trigger onFailure.
     */
    private void successHandle(String result,
                               CheckUpdateCallBack<CheckUpgradeBean> mCheckUpdateCallBack) {

        try {

            CheckUpgradeBean mCheckUpgradeBean = GsonUtil.json2bean(result,
                    CheckUpgradeBean.class);
            mCheckUpdateCallBack.onSuccess(mCheckUpgradeBean);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The result is passed on as the url argument (never null). The CheckNoUpdateBean carries only
     * the server's msg, "" when the answer has none (a network error included), because the
     * Kotlin callbacks read it as a non-null String. A throw from the caller's onFailure is
     * caught and printed.
     */
    private void failureHandle(String result, int errorType, int errorCode,
                               CheckUpdateCallBack<CheckUpgradeBean> mCheckUpdateCallBack) {

        try {

            String msg = "";
            try {
                JSONObject json = new JSONObject(result);
                if (!json.isNull("msg")) {
                    msg = json.getString("msg");
                }
            } catch (Exception e) {
                // Not JSON (a network error): no msg.
            }
            CheckNoUpdateBean mCheckNoUpdateBean = new CheckNoUpdateBean();
            mCheckNoUpdateBean.setMsg(msg);
            mCheckUpdateCallBack.onFailure(result == null ? "" : result, errorType, errorCode,
                    mCheckNoUpdateBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
