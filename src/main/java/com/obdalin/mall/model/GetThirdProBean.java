/*
 * Response for the third-party product list. Each entry pairs a display name with a url, and
 * ProsAdapter shows only the name.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.List;

/**
 * 第三方产品列表
 */
public class GetThirdProBean implements Serializable {
    private List<GetThirdProDataBean> datas;

    public List<GetThirdProDataBean> getDatas() {
        return datas;
    }

    public void setDatas(List<GetThirdProDataBean> datas) {
        this.datas = datas;
    }

    /**
     * Both fields may be null; ProsAdapter passes name straight to setText.
     */
    public static class GetThirdProDataBean implements Serializable {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
