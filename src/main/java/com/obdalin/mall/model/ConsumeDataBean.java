/*
 * One consumption sent in a repayment request. Its amounts and dates are strings, and it carries a
 * list of the installments being repaid.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.List;

/**
 * 还款请求里的一笔消费
 */
public class ConsumeDataBean implements Serializable {
    /**
     * Each installment has its own amount, repay date and overdue amount, alongside the
     * consumption-level values below.
     */
    private List<InstallmentHistoryBean> installment_history;
    private String consume_id;
    private String repay_date;
    private String amount;
    private String overdue_amount;
    /**
     * type is free text; this class does not restrict its values.
     */
    private String type;

    public List<InstallmentHistoryBean> getInstallment_history() {
        return installment_history;
    }

    public void setInstallment_history(List<InstallmentHistoryBean> installment_history) {
        this.installment_history = installment_history;
    }

    public String getConsume_id() {
        return consume_id;
    }

    public void setConsume_id(String consume_id) {
        this.consume_id = consume_id;
    }

    public String getRepay_date() {
        return repay_date;
    }

    public void setRepay_date(String repay_date) {
        this.repay_date = repay_date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOverdue_amount() {
        return overdue_amount;
    }

    public void setOverdue_amount(String overdue_amount) {
        this.overdue_amount = overdue_amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
