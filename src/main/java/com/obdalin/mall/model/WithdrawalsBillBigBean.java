/*
 * Pairs a type flag with a WithdralwalsSmallDataBean that holds a consume id.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 待还账单
 */
public class WithdrawalsBillBigBean implements Serializable {
    /**
     * "2" 表示有待还账单
     */
    private String type;
    private WithdralwalsSmallDataBean data_small;

    /**
     * Compare with "2".equals(getType()) so a null type does not throw.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public WithdralwalsSmallDataBean getData_small() {
        return data_small;
    }

    public void setData_small(WithdralwalsSmallDataBean data_small) {
        this.data_small = data_small;
    }
}
