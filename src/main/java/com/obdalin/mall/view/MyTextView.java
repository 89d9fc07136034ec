/*
 * A label–value row that inflates view_my_text_view into a horizontal LinearLayout. Where the
 * layout gave none, it fills in a default background, height and side padding. It copies
 * android:text into the left label and lets code set the right text.
 */
package com.obdalin.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhichunlu.zheshanggou.R;

/**
 * 一行：左边是名称，右边是内容
 * <p>
 * 名称在布局里用 android:text 给出，右边的内容用 setTv_right 设置。
 */
public class MyTextView extends LinearLayout {

    private TextView tv_label;
    private TextView tv_right;

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_my_text_view, this, true);
        tv_label = (TextView) findViewById(R.id.my_text_view_label);
        tv_right = (TextView) findViewById(R.id.my_text_view_right);
        // Each default applies only while the attribute is still unset, so values given in the XML
        // win.
        if (getBackground() == null) {
            setBackgroundResource(R.color.view_row_bg);
        }
        if (getMinimumHeight() == 0) {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.view_row_height));
        }
        // The default applies only when both sides are 0. 16 dp is turned into pixels through
        // density; for example, density 2.0 gives 32 px. Top and bottom padding are kept.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }

        // android:text is read through this view's own styleable, and the TypedArray must be
        // recycled once read. A missing attribute gives null and leaves the label as inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
        CharSequence label = a.getText(R.styleable.MyTextView_android_text);
        a.recycle();
        if (label != null) {
            tv_label.setText(label);
        }
    }

    /**
     * 设置右边的内容
     */
    public void setTv_right(String text) {
        tv_right.setText(text);
    }
}
