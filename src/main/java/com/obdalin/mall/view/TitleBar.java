/*
 * Title bar that inflates view_title_bar into a RelativeLayout and sets a default background and
 * height when the layout sets none. It reads android:text and titleBarShowLeft and routes both
 * side buttons to its own onClick. Clicks go to an optional TitleBarListener set by setListener.
 * Without one, the left button just finishes the activity and the right button does nothing.
 */
package com.obdalin.mall.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhichunlu.zheshanggou.R;

/**
 * 标题栏：左边返回按钮，中间标题，右边按钮（默认不显示）
 * <p>
 * 布局里标题用 android:text 给出（或在代码里 setTitle），app:titleBarShowLeft="false" 隐藏返回按钮。
 * <p>
 * 点击返回按钮：没有监听时关闭所在的 Activity；有监听时先问 onBackKey()，返回 true 表示监听已经
 * 处理了返回，否则通知 onLeftClick 后关闭所在的 Activity。
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private TextView tv_left;
    private TextView tv_title;
    private TextView tv_right;
    private TitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        tv_left = (TextView) findViewById(R.id.title_bar_left);
        tv_title = (TextView) findViewById(R.id.title_bar_title);
        tv_right = (TextView) findViewById(R.id.title_bar_right);
        if (getBackground() == null) {
            setBackgroundResource(R.color.view_title_bar_bg);
        }
        // Each default applies only while unset, so a background or minHeight given in XML is
        // kept.
        if (getMinimumHeight() == 0) {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.view_title_bar_height));
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        CharSequence title = a.getText(R.styleable.TitleBar_android_text);
        // titleBarShowLeft defaults to true, so the back button shows unless the layout sets it to
        // false.
        boolean showLeft = a.getBoolean(R.styleable.TitleBar_titleBarShowLeft, true);
        a.recycle();

        if (title != null) {
            tv_title.setText(title);
        }
        tv_left.setVisibility(showLeft ? View.VISIBLE : View.GONE);

        // This view is the shared listener for both buttons; onClick tells them apart by comparing
        // the clicked view with the fields.
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * 设置监听
     */
    public void setListener(TitleBarListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == tv_left) {
            if (mListener != null) {
                // When onBackKey returns true, handling stops here: onLeftClick is not called and
                // the activity stays open.
                if (mListener.onBackKey()) {
                    return;
                }
                mListener.onLeftClick(v);
            }
            // The activity is finished only when the view's context is itself an Activity; a
            // wrapping context such as a ContextThemeWrapper skips the finish.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (v == tv_right) {
            if (mListener != null) {
                mListener.onRightClick(v);
            }
        }
    }

    /**
     * 标题栏的监听
     */
    public interface TitleBarListener {

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);

        /**
         * 点击了返回按钮（onBackKey 返回 false 之后）
         */
        void onLeftClick(View v);

        /**
         * 点击了右边按钮
         */
        void onRightClick(View v);

        /**
         * 点击返回按钮时先调用
         *
         * @return true 表示已经自己处理了返回，标题栏不再关闭页面
         */
        boolean onBackKey();
    }
}
