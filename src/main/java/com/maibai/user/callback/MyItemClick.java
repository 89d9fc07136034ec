package com.maibai.user.callback;

import android.view.View;

/**
 * 列表项和 banner 的点击回调
 */
public interface MyItemClick {

    /**
     * @param v   被点击的控件
     * @param pos 适配器中的位置
     */
    void onItemClick(View v, int pos);

    /**
     * @param v   被点击的控件
     * @param pos banner 的序号
     */
    void onClickBanner(View v, int pos);
}
