/*
 * Plain holder for three Strings (amount, repay type and merchant) with no nested Data and no
 * checks.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 微信支付请求附带的数据（extData）
 */
public class WXPayDataBean implements Serializable {
    /**
     * Kept as a String; this class fixes neither a unit nor a format for it.
     */
    private String amount;
    private String repay_type;
    private String merchant;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRepay_type() {
        return repay_type;
    }

    public void setRepay_type(String repay_type) {
        this.repay_type = repay_type;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }
}
