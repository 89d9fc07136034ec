/*
 * Describes which repayment channels are open, once for partial repayment (seg) and once for full
 * repayment (all). Each is a RepayType with one String switch per channel plus the name of the
 * default channel. Nothing here validates the values, so a reader compares the strings itself.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 还款方式开关
 */
public class PayChannelSwitchBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * 部分还款
         */
        private RepayType seg;
        /**
         * 全部还款
         */
        private RepayType all;

        public RepayType getSeg() {
            return seg;
        }

        public void setSeg(RepayType seg) {
            this.seg = seg;
        }

        public RepayType getAll() {
            return all;
        }

        public void setAll(RepayType all) {
            this.all = all;
        }

        /**
         * One shape serves both repayment modes, so the same checks apply to seg and to all.
         */
        public static class RepayType implements Serializable {
            /**
             * "off" 表示关闭
             */
            private String bank;
            /**
             * Read as a plain String like bank; a null value means the field was never set.
             */
            private String weixin;
            private String alipay;
            /**
             * 默认方式：bank、weixin 或 alipay
             */
            private String payDefault;

            /**
             * Returns the raw switch value; the caller tests it against "off" itself.
             */
            public String getBank() {
                return bank;
            }

            public void setBank(String bank) {
                this.bank = bank;
            }

            public String getWeixin() {
                return weixin;
            }

            public void setWeixin(String weixin) {
                this.weixin = weixin;
            }

            public String getAlipay() {
                return alipay;
            }

            public void setAlipay(String alipay) {
                this.alipay = alipay;
            }

            public String getPayDefault() {
                return payDefault;
            }

            public void setPayDefault(String payDefault) {
                this.payDefault = payDefault;
            }
        }
    }
}
