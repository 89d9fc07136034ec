/*
 * The outer class declares no fields; the data sits in the nested item type, which holds one
 * county name.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 区县列表
 */
public class CountyListBean implements Serializable {

    public static class CountyListItemBean implements Serializable {
        private String county_name;

        public String getCounty_name() {
            return county_name;
        }

        public void setCounty_name(String county_name) {
            this.county_name = county_name;
        }
    }
}
