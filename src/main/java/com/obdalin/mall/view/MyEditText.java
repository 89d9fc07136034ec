package com.obdalin.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhichunlu.zheshanggou.R;

/**
 * 输入框：左边可选的名称（android:text），右边输入框（android:hint、android:inputType）
 */
public class MyEditText extends LinearLayout {

    private TextView tv_label;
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
        LayoutInflater.from(context).inflate(R.layout.view_my_edit_text, this, true);
        tv_label = (TextView) findViewById(R.id.my_edit_text_label);
        et_input = (EditText) findViewById(R.id.my_edit_text_input);
        // 一个页面里有几个 MyEditText，里面的输入框 id 相同，不各自保存状态
        et_input.setSaveEnabled(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
        CharSequence label = a.getText(R.styleable.MyEditText_android_text);
        CharSequence hint = a.getText(R.styleable.MyEditText_android_hint);
        int inputType = a.getInt(R.styleable.MyEditText_android_inputType, InputType.TYPE_NULL);
        a.recycle();

        if (label != null) {
            tv_label.setText(label);
            tv_label.setVisibility(View.VISIBLE);
        }
        if (hint != null) {
            et_input.setHint(hint);
        }
        if (inputType != InputType.TYPE_NULL) {
            et_input.setInputType(inputType);
        }
    }

    /**
     * @return 输入的内容，去掉首尾空白
     */
    public String getEditTextString() {
        return et_input.getText().toString().trim();
    }

    /**
     * 设置输入框的内容
     */
    public void setText(String text) {
        et_input.setText(text);
    }
}
