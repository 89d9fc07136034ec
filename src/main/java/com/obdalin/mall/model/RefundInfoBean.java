/*
 * Carries refund details as ten Strings inside a nested Data: amounts, fee, arrival, bank card
 * number and name, principal, interest, repayment amount and repayment id. Nothing here converts
 * or checks the numbers, so the reader parses each amount string itself.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 退款信息，金额都是以分为单位的整数字符串
 */
public class RefundInfoBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Amounts are whole cents, so "1050" stands for 10.50 yuan; dividing the parsed value by 100
     * gives the main unit.
     */
    public static class Data implements Serializable {
        /**
         * Parsed with Integer.parseInt or Long.parseLong, a null or empty value throws
         * NumberFormatException, so callers guard it first.
         */
        private String amount;
        private String time;
        private String service_fee;
        private String arrival;
        /**
         * Stored exactly as given; this class applies no masking.
         */
        private String bank_num;
        private String bank_name;
        private String principal;
        private String interest;
        /**
         * No relation between repay_amount, principal and interest is enforced here; any sum is
         * left to the code that uses them.
         */
        private String repay_amount;
        private String repay_id;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getService_fee() {
            return service_fee;
        }

        public void setService_fee(String service_fee) {
            this.service_fee = service_fee;
        }

        public String getArrival() {
            return arrival;
        }

        public void setArrival(String arrival) {
            this.arrival = arrival;
        }

        public String getBank_num() {
            return bank_num;
        }

        public void setBank_num(String bank_num) {
            this.bank_num = bank_num;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
        }

        public String getPrincipal() {
            return principal;
        }

        public void setPrincipal(String principal) {
            this.principal = principal;
        }

        public String getInterest() {
            return interest;
        }

        public void setInterest(String interest) {
            this.interest = interest;
        }

        public String getRepay_amount() {
            return repay_amount;
        }

        public void setRepay_amount(String repay_amount) {
            this.repay_amount = repay_amount;
        }

        public String getRepay_id() {
            return repay_id;
        }

        public void setRepay_id(String repay_id) {
            this.repay_id = repay_id;
        }
    }
}
