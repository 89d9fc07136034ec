/*
 * The outer class declares no fields; the data sits in the nested item type, which holds one city
 * name.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 市列表
 */
public class CityListBean implements Serializable {

    public static class CityListItemBean implements Serializable {
        private String city_name;

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }
    }
}
