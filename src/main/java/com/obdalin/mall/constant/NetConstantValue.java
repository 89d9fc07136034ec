/*
 * Builds each endpoint URL by appending a fixed path to COMMONURI at call time, so results follow
 * whatever COMMONURI holds at that moment; before MyApplication sets it, the getters return only
 * the relative path. With COMMONURI set to "root/", getLoginUrl() returns "root/Home/User/login".
 * The paths have no leading slash, so the trailing slash matters: "root" would give
 * "rootHome/User/login".
 */
package com.obdalin.mall.constant;

/**
 * 服务器地址与接口路径
 */
public class NetConstantValue {

    /**
     * 服务器根地址（以 / 结尾）。MyApplication 启动时从设置 server_url 读取，
     * JVM 属性 mall.server 可以覆盖它。
     */
    public static String COMMONURI = "";

    /**
     * 是否正式服务器：这里的地址来自设置，不是正式服务器
     */
    public static boolean getService() {
        // Returns false unconditionally, whatever COMMONURI holds.
        return false;
    }

    public static String getAuthList() {
        return COMMONURI + "Home/UserCenter/getAuthList";
    }

    public static String getBillData() {
        return COMMONURI + "Home/Bill/getBillData";
    }

    public static String getHomeData() {
        return COMMONURI + "Home/Mall/getHomeData";
    }

    public static String SelfInfoUrl() {
        return COMMONURI + "Home/UserCenter/getSelfInfo";
    }

    public static String getIsRegisterUrl() {
        return COMMONURI + "Home/User/isRegister";
    }

    public static String getMallHomeGetProductConfig() {
        return COMMONURI + "Home/Mall/getProductConfig";
    }

    public static String getSaveIdCardInformationUrlV2() {
        return COMMONURI + "Home/UserCenter/saveIdCardInformationV2";
    }

    public static String getGetWithdrawalsBillURL() {
        return COMMONURI + "Home/Bill/getWithdrawalsBill";
    }

    public static String getAppInitUrl() {
        return COMMONURI + "Home/Index/appInit";
    }

    public static String getCheckUpgradeUrl() {
        return COMMONURI + "Home/Index/checkUpgrade";
    }

    public static String getConfigUrl() {
        return COMMONURI + "Home/Index/getConfig";
    }

    public static String getLoginUrl() {
        return COMMONURI + "Home/User/login";
    }

    public static String getVerifyCodeUrl() {
        return COMMONURI + "Home/User/getVerifyCode";
    }

    public static String getResetPasswordUrl() {
        return COMMONURI + "Home/User/resetPassword";
    }

    public static String getUserAddressUrl() {
        return COMMONURI + "Home/UserCenter/getUserAddress";
    }

    public static String getSaveSelfInfoUrl() {
        return COMMONURI + "Home/UserCenter/saveSelfInfo";
    }

    public static String getIdCardOcrUrl() {
        return COMMONURI + "Home/UserCenter/idCardOcr";
    }

    public static String getBindBankListUrl() {
        return COMMONURI + "Home/Bank/getBindBankList";
    }

    public static String getPayChannelSwitchUrl() {
        return COMMONURI + "Home/Pay/payChannelSwitch";
    }

    /**
     * The method name differs from its path: it returns the Home/Pay/repayment endpoint.
     */
    public static String getPayConfirmUrl() {
        return COMMONURI + "Home/Pay/repayment";
    }

    public static String getWeChatOrderUrl() {
        return COMMONURI + "Home/Pay/getWeChatOrder";
    }

    public static String getRefundInfoUrl() {
        return COMMONURI + "Home/Order/getRefundInfo";
    }

    public static String getThirdProUrl() {
        return COMMONURI + "Home/Order/getThirdPro";
    }

    public static String getRefundUrl() {
        return COMMONURI + "Home/Order/refund";
    }
}
