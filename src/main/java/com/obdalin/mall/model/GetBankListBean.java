/*
 * Response for the bound-card list: a reminder text plus the card entries, each a
 * GetBankListItemBean.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.List;

/**
 * 绑定的银行卡列表
 */
public class GetBankListBean implements Serializable {
    private String reminder;
    /**
     * Null until set, not an empty list.
     */
    private List<GetBankListItemBean> data;

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public List<GetBankListItemBean> getData() {
        return data;
    }

    public void setData(List<GetBankListItemBean> data) {
        this.data = data;
    }
}
