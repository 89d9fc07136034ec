/*
 * Registration-status response with the flag nested under data, which is null until set.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 手机号是否已注册
 */
public class IsRegisterBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * 0 未注册，1 已注册
         */
        private int status;

        /**
         * An int field defaults to 0, so a status that was never set reads the same as
         * unregistered.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
