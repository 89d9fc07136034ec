/*
 * Holds a login result as one nested Data object of six String fields, with a getter and setter
 * per field and no other logic. Both classes implement Serializable, so the whole result can go
 * through Java serialization, for example inside an Android Bundle.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 登录结果
 */
public class LoginBean implements Serializable {
    /**
     * Null until setData is called, so a reader checks it before reaching into token or the other
     * fields.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String token;
        private String customer_id;
        private String user_name;
        private String id_card_num;
        private String user_mobile;
        /**
         * Kept as a String like the rest, so any numeric comparison needs the reader to parse it
         * first.
         */
        private String face_pass_score;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getId_card_num() {
            return id_card_num;
        }

        public void setId_card_num(String id_card_num) {
            this.id_card_num = id_card_num;
        }

        public String getUser_mobile() {
            return user_mobile;
        }

        public void setUser_mobile(String user_mobile) {
            this.user_mobile = user_mobile;
        }

        public String getFace_pass_score() {
            return face_pass_score;
        }

        public void setFace_pass_score(String face_pass_score) {
            this.face_pass_score = face_pass_score;
        }
    }
}
