/*
 * Holds one consume_id String, used as data_small inside WithdrawalsBillBigBean, with a plain
 * getter and setter.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 账单列表的汇总数据
 */
public class WithdralwalsSmallDataBean implements Serializable {
    private String consume_id;

    public String getConsume_id() {
        return consume_id;
    }

    public void setConsume_id(String consume_id) {
        this.consume_id = consume_id;
    }
}
