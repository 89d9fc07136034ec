/*
 * Holds the result of saving identity card data: a qualified flag and, when it fails, a reason,
 * both Strings in a nested Data.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 保存身份证信息的结果
 */
public class SaveIdCardBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * "0" 表示不通过
         */
        private String qualified;
        /**
         * 不通过的原因
         */
        private String reason;

        /**
         * Compare with "0".equals(getQualified()) so a null value does not throw.
         */
        public String getQualified() {
            return qualified;
        }

        public void setQualified(String qualified) {
            this.qualified = qualified;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
