/*
 * Holds an authentication list: an outer bean with a list of AuthListData items and one
 * optional-description string, where each item gives one entry's title, icon, status, link, click
 * flag and a list of type strings. Both levels expose plain getters and setters, and each has a
 * clone that returns a copy, or null if cloning throws. AuthListData is a non-static inner class,
 * so each item must be created through an existing AuthListBean instance.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthListBean extends BaseBean implements Serializable, Cloneable {


    /**
     * 基础认证
     */
    private List<AuthListData> basics_datas = new ArrayList<>();
    /**
     * 可选认证描述
     */
    private String optional_datas;

    /**
     * The list is stored as given, not copied, so later changes made by the caller show through
     * getBasics_datas; passing null replaces the empty default list.
     */
    public void setBasics_datas(List<AuthListData> basics_datas) {
        this.basics_datas = basics_datas;
    }

    /**
     * 认证列表
     *
     */
    public List<AuthListData> getBasics_datas() {
        return basics_datas;
    }
    /**
     * 认证列表
     */
    public class AuthListData implements Serializable, Cloneable {


        /**
         * 认证类型列表
         */
        private List<String> examine_type = new ArrayList<>();
        /**
         * 描述
         */
        private String describe;
        /**
         * 标题
         */
        private String title;
        /**
         * 是否能跳转
         */
        private String can_click;
        private String click_url;

        /**
         * 显示的icon
         */
        private String icon_url;
        /**
         * 当前认证项目状态
         */
        private String status;

        private String veriry_id;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getClick_url() {
            return click_url;
        }

        public void setClick_url(String click_url) {
            this.click_url = click_url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVeriry_id() {
            return veriry_id;
        }

        public void setVeriry_id(String veriry_id) {
            this.veriry_id = veriry_id;
        }

        public String getCan_click() {
            return can_click;
        }

        public void setCan_click(String can_click) {
            this.can_click = can_click;
        }

        public List<String> getExamine_type() {
            return examine_type;
        }

        public void setExamine_type(List<String> examine_type) {
            this.examine_type = examine_type;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }




        @Override
        public Object clone() {
            AuthListData data = null;
            try {
                // Object.clone makes a shallow copy, so the copy shares the same examine_type list
                // with the original. Because the class implements Cloneable the catch is not
                // expected to run, but if it did the method would return null.
                data = (AuthListData) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }

    /**
     * 可选认证描述
     */

    public String getOptional_datas() {
        return optional_datas;
    }

    public void setOptional_datas(String optional_datas) {
        this.optional_datas = optional_datas;
    }


    @Override
    public Object clone() {
        AuthListBean data = null;
        try {
            // This override does not copy basics_datas itself, so the result holds whatever list
            // reference the superclass clone leaves in it. Any exception is printed and null is
            // returned, so callers must check the result.
            data = (AuthListBean) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
