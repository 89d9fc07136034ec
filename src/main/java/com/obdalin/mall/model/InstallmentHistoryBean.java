/*
 * One installment inside a ConsumeDataBean's installment_history list; its id, amounts and dates
 * are all strings.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 还款请求里的一期
 */
public class InstallmentHistoryBean implements Serializable {
    /**
     * This id belongs to the installment itself; the enclosing ConsumeDataBean carries its own
     * consume_id.
     */
    private String id;
    private String amount;
    private String repay_date;
    private String overdue_amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRepay_date() {
        return repay_date;
    }

    public void setRepay_date(String repay_date) {
        this.repay_date = repay_date;
    }

    public String getOverdue_amount() {
        return overdue_amount;
    }

    public void setOverdue_amount(String overdue_amount) {
        this.overdue_amount = overdue_amount;
    }
}
