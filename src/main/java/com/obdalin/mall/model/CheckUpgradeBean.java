/*
 * Upgrade-check result. code and msg come from BaseBean, and the nested Data carries the package
 * link, release notes and upgrade type; data stays null until it is set.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 检查更新的结果，code 为 0 表示有新版本
 */
public class CheckUpgradeBean extends BaseBean implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * All three fields are strings, force_upgrade included, so any check on them compares text
     * rather than numbers.
     */
    public static class Data implements Serializable {
        /**
         * 安装包地址
         */
        private String download_url;
        /**
         * 更新说明
         */
        private String introduction;
        /**
         * 升级类型，原样交给 UpdateManager
         */
        private String force_upgrade;

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getForce_upgrade() {
            return force_upgrade;
        }

        public void setForce_upgrade(String force_upgrade) {
            this.force_upgrade = force_upgrade;
        }
    }
}
