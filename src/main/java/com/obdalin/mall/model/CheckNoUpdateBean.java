package com.obdalin.mall.model;

/**
 * 检查更新失败或没有新版本时交给回调的结果，只读 msg
 */
public class CheckNoUpdateBean extends BaseBean {
}
