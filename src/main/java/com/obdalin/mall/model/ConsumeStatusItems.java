/*
 * One step in an order's status timeline, made of a title, content and time, all strings; the time
 * is not parsed or ordered here.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * 订单状态的一条进度：标题、内容、时间
 */
public class ConsumeStatusItems implements Serializable {
    private String title;
    private String item_content;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getItem_content() {
        return item_content;
    }

    public void setItem_content(String item_content) {
        this.item_content = item_content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
