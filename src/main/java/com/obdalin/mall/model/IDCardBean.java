/*
 * ID-card recognition result with public fields for direct access. Front-side fields and the
 * back-side issuer and validity share one bean, so any field can be null.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 身份证识别结果；字段直接读写
 */
public class IDCardBean implements Serializable {
    /**
     * 姓名
     */
    public String name;
    /**
     * 性别
     */
    public String gender;
    /**
     * 民族
     */
    public String race;
    /**
     * 出生日期
     */
    public Birthday birthday;
    /**
     * 住址
     */
    public String address;
    /**
     * 身份证号
     */
    public String id_card_number;
    /**
     * 签发机关（背面）
     */
    public String issued_by;
    /**
     * 有效期限（背面）
     */
    public String valid_date;

    /**
     * The birthday is split into separate year, month and day strings rather than stored as a
     * single date value.
     */
    public static class Birthday implements Serializable {
        public String year;
        public String month;
        public String day;
    }
}
