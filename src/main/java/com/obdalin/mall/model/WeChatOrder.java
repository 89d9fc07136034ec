/*
 * Holds a WeChat Pay order result as six Strings in a nested Data: partner id, prepay id, package
 * value, nonce string, timestamp and signature, each with a plain getter and setter.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 微信支付下单结果
 */
public class WeChatOrder implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String partnerid;
        private String prepayid;
        /**
         * Named packagevalue because package is a Java keyword and cannot be used as a field name.
         */
        private String packagevalue;
        private String noncestr;
        /**
         * Stays a String, so it is passed on exactly as received, with no parsing or rounding.
         */
        private String timestamp;
        /**
         * Held as given; nothing in this class checks it against the other fields.
         */
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getPackagevalue() {
            return packagevalue;
        }

        public void setPackagevalue(String packagevalue) {
            this.packagevalue = packagevalue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
