/*
 * Holds a user's profile: a contact number, home and company addresses, company name and phone, an
 * identity status, an alert message and the front image URL of the identity card. All ten fields
 * are Strings in a nested Data with plain accessors and no checks.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 个人信息
 */
public class SelfInfoBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * Kept as a String, so leading zeros and length stay exactly as sent.
         */
        private String qq_num;
        /**
         * 省-市-区
         */
        private String user_big_address;
        /**
         * The detail line that goes with the three-part user_big_address above; they are separate
         * fields, so a full address is built by joining them.
         */
        private String user_address;
        private String company_name;
        private String company_phone;
        /**
         * Paired with company_address the way user_big_address pairs with user_address; this class
         * sets no format for it.
         */
        private String company_big_address;
        private String company_address;
        /**
         * "0" 表示还没有身份证信息
         */
        private String id_status;
        /**
         * Free text with no fixed values here; null means none was set.
         */
        private String alert_msg;
        /**
         * 身份证正面图片地址
         */
        private String font_img_url;

        public String getQq_num() {
            return qq_num;
        }

        public void setQq_num(String qq_num) {
            this.qq_num = qq_num;
        }

        public String getUser_big_address() {
            return user_big_address;
        }

        public void setUser_big_address(String user_big_address) {
            this.user_big_address = user_big_address;
        }

        public String getUser_address() {
            return user_address;
        }

        public void setUser_address(String user_address) {
            this.user_address = user_address;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getCompany_phone() {
            return company_phone;
        }

        public void setCompany_phone(String company_phone) {
            this.company_phone = company_phone;
        }

        public String getCompany_big_address() {
            return company_big_address;
        }

        public void setCompany_big_address(String company_big_address) {
            this.company_big_address = company_big_address;
        }

        public String getCompany_address() {
            return company_address;
        }

        public void setCompany_address(String company_address) {
            this.company_address = company_address;
        }

        /**
         * Compare with "0".equals(getId_status()) so a null status does not throw.
         */
        public String getId_status() {
            return id_status;
        }

        public void setId_status(String id_status) {
            this.id_status = id_status;
        }

        public String getAlert_msg() {
            return alert_msg;
        }

        public void setAlert_msg(String alert_msg) {
            this.alert_msg = alert_msg;
        }

        /**
         * Returns the image address as is; a null or empty value has to be handled before loading
         * it.
         */
        public String getFont_img_url() {
            return font_img_url;
        }

        public void setFont_img_url(String font_img_url) {
            this.font_img_url = font_img_url;
        }
    }
}
