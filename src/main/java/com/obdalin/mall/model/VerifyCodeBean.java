package com.obdalin.mall.model;

/**
 * 获取验证码的返回结果
 */
public class VerifyCodeBean extends BaseBean {
}
