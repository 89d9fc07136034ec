/*
 * Holds an event's message strings in insertion order in an ArrayList, with duplicates allowed.
 */
package com.obdalin.mall.model.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个事件带一串动作字符串，第一条来自构造方法，之后用 addMsg 追加；
 * 每个订阅者只处理自己认识的那几条。
 */
public class BaseEventBusBean {
    private List<String> msgs = new ArrayList<>();

    public BaseEventBusBean(String msg) {
        msgs.add(msg);
    }

    public void addMsg(String msg) {
        msgs.add(msg);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this event for every
     * later reader.
     */
    public List<String> getMsgs() {
        return msgs;
    }
}
