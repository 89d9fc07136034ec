/*
 * Base for pages that share one startup sequence. onCreate records the page in mContext, registers
 * it with MyApplication, inflates the layout id the subclass returns, then runs findViews and
 * setListensers in that order, so listeners can use the found views. Back presses close the page
 * through backActivity unless a subclass opts out. onDestroy unregisters the page, which keeps
 * MyApplication's page list matched to live pages.
 */
package com.obdalin.mall.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Activity 基类
 * <p>
 * onCreate 依次调用 setContentView(setContentView())、findViews()、setListensers()，之后子类的
 * onCreate 才继续执行。每个页面在创建时登记到 MyApplication，销毁时移除。
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * 当前页面本身，在子类代码运行前赋值
     */
    protected Activity mContext;

    /**
     * 上次点击的时间，子类用来防止重复点击
     */
    protected long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registration is skipped when the application is not a MyApplication; onDestroy checks
        // the same way, so adding and removing stay paired.
        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).addActivity(this);
        }
        setContentView(setContentView());
        findViews();
        setListensers();
    }

    /**
     * @return 页面的布局 id
     */
    protected abstract int setContentView();

    /**
     * 查找控件
     */
    protected abstract void findViews();

    /**
     * 设置监听
     */
    protected abstract void setListensers();

    /**
     * 跳转页面
     *
     * @param context 发起跳转的 Context
     * @param cls     目标页面
     * @param bundle  传给目标页面的参数，可以为 null
     */
    protected void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 关闭当前页面
     */
    protected void backActivity() {
        finish();
    }

    /**
     * 子类自己处理返回键时返回 true；默认 false，返回键由 backActivity() 处理
     */
    protected boolean isOnKeyDown() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the default handling does not also run. Other
        // keys, and back when isOnKeyDown() returns true, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isOnKeyDown()) {
            backActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).removeActivity(this);
        }
    }
}
