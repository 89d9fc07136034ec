package com.obdalin.mall.model;

/**
 * 首页数据，结构与账单数据相同
 */
public class HomeData extends BillData {
}
