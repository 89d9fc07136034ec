/*
 * Compound input: a horizontal, vertically centred LinearLayout that inflates view_my_edit_text
 * into itself. The inner EditText is reached only through setText and a trimmed getter.
 */
package com.obdalin.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zhichunlu.zheshanggou.R;

/**
 * 输入框
 */
public class MyEditText extends LinearLayout {

    private EditText et_input;

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot set to true, the layout's views are added straight into this
        // LinearLayout, so the findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.view_my_edit_text, this, true);
        et_input = (EditText) findViewById(R.id.my_edit_text_input);
        // 一个页面里有几个 MyEditText，里面的输入框 id 相同，不各自保存状态
        et_input.setSaveEnabled(false);
    }

    /**
     * @return 输入的内容，去掉首尾空白
     */
    public String getEditTextString() {
        // Leading and trailing whitespace is dropped; for example, " 138 " gives "138" and an
        // entry of only spaces gives "".
        return et_input.getText().toString().trim();
    }

    /**
     * 设置输入框的内容
     */
    public void setText(String text) {
        et_input.setText(text);
    }
}
