/*
 * A single-field bean holding the mall_prefix string, which is null until set.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 首页产品配置，mall_prefix 为商城网页前缀
 */
public class HomeProductConfigData implements Serializable {
    private String mall_prefix;

    public String getMall_prefix() {
        return mall_prefix;
    }

    public void setMall_prefix(String mall_prefix) {
        this.mall_prefix = mall_prefix;
    }
}
