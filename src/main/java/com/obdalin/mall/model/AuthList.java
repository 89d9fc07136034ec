package com.obdalin.mall.model;

/**
 * 认证列表；也作为 EventBus 事件（安装包已下载好），以 new AuthList() 发出
 */
public class AuthList extends AuthListBean {
}
