/*
 * One product record. Every field, including price and id, is held as a String, so callers must
 * parse or format the values themselves.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 商品：价格（分）、商品 id、图片、名称
 */
public class Commodity implements Serializable {
    /**
     * Price is text, so any arithmetic needs parsing and must allow for null when the value was
     * never set.
     */
    private String price;
    private String commodity_id;
    private String img;
    private String commodity_name;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(String commodity_id) {
        this.commodity_id = commodity_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCommodity_name() {
        return commodity_name;
    }

    public void setCommodity_name(String commodity_name) {
        this.commodity_name = commodity_name;
    }
}
