package com.obdalin.mall.model;

/**
 * 用户信息，只读 data.user_address
 */
public class UserInfo extends UserAddressBean {
}
