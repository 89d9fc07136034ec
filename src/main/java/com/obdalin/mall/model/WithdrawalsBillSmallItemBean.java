/*
 * One bill installment: id, principal, late fee and repayment date as Strings, plus a boolean
 * checked flag.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 账单的一期
 */
public class WithdrawalsBillSmallItemBean implements Serializable {
    private String id;
    private String principal;
    /**
     * No total is kept; anyone adding principal and late_fee parses both strings first.
     */
    private String late_fee;
    private String repay_date;
    /**
     * 是否选中还款（客户端自己的标记）
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getLate_fee() {
        return late_fee;
    }

    public void setLate_fee(String late_fee) {
        this.late_fee = late_fee;
    }

    public String getRepay_date() {
        return repay_date;
    }

    public void setRepay_date(String repay_date) {
        this.repay_date = repay_date;
    }

    /**
     * Starts false by Java's default, so a new item stays unselected until setChecked(true).
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
