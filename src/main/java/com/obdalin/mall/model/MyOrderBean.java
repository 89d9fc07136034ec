/*
 * Holds a list of orders, each a Data of four Strings (time, price, image URL and status), with
 * plain getters and setters and no checks.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单列表
 */
public class MyOrderBean implements Serializable {
    /**
     * Null until set; a null list and an empty list are separate states that a reader of getData
     * has to handle.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String time;
        private String price;
        private String img_url;
        /**
         * A free String: this class sets no allowed values for it.
         */
        private String status;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
