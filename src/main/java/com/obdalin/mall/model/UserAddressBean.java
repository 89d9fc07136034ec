/*
 * Holds a recipient's name, mobile number and address as three Strings in a nested Data with plain
 * accessors. UserInfo extends this class unchanged, so both share this shape.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 收货人信息
 */
public class UserAddressBean implements Serializable {
    /**
     * Null until setData is called; a reader checks it before calling getUser_address.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String user_name;
        private String user_mobile;
        private String user_address;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_mobile() {
            return user_mobile;
        }

        public void setUser_mobile(String user_mobile) {
            this.user_mobile = user_mobile;
        }

        public String getUser_address() {
            return user_address;
        }

        public void setUser_address(String user_address) {
            this.user_address = user_address;
        }
    }
}
