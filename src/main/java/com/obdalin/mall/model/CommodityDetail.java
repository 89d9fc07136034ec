/*
 * Wraps the detail payload under data: an image-address list, a description and a price, each null
 * until set.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情
 */
public class CommodityDetail implements Serializable {
    private CommodityDetailData data;

    public CommodityDetailData getData() {
        return data;
    }

    public void setData(CommodityDetailData data) {
        this.data = data;
    }

    /**
     * img_datas may be null rather than an empty list, so callers should check it before
     * iterating.
     */
    public static class CommodityDetailData implements Serializable {
        /**
         * 图片地址列表
         */
        private List<String> img_datas;
        private String commodity_desc;
        /**
         * price is a String here, as it is in Commodity.
         */
        private String price;

        public List<String> getImg_datas() {
            return img_datas;
        }

        public void setImg_datas(List<String> img_datas) {
            this.img_datas = img_datas;
        }

        public String getCommodity_desc() {
            return commodity_desc;
        }

        public void setCommodity_desc(String commodity_desc) {
            this.commodity_desc = commodity_desc;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
