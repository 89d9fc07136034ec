/*
 * One bound bank card, with its number and bank name kept as strings; the number is stored exactly
 * as given, with no masking or checks here.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 一张银行卡
 */
public class GetBankListItemBean implements Serializable {
    private String card_num;
    private String bank_name;

    public String getCard_num() {
        return card_num;
    }

    public void setCard_num(String card_num) {
        this.card_num = card_num;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }
}
