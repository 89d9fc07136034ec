/*
 * Carries the answer to a repayment confirmation: an order id and an Alipay URL, both Strings in a
 * nested Data with plain accessors.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 确认还款的结果
 */
public class PayConfirmBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String order_id;
        /**
         * Null unless set, so a caller checks it before using it as a link.
         */
        private String alipay_url;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getAlipay_url() {
            return alipay_url;
        }

        public void setAlipay_url(String alipay_url) {
            this.alipay_url = alipay_url;
        }
    }
}
