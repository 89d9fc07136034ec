package com.obdalin.mall.model;

/**
 * 只需要 code 和 msg 的返回结果
 */
public class ResponseBean extends BaseBean {
}
