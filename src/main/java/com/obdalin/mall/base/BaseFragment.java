/*
 * Base for fragments with a fixed view setup. onCreateView inflates the subclass layout without
 * attaching it, then calls findViews with the root, setListensers and initVariable in that order
 * before returning the root, so initVariable can rely on views already found.
 */
package com.obdalin.mall.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类
 * <p>
 * onCreateView 依次加载 setContentView() 的布局，调用 findViews(root)、setListensers()、
 * initVariable()，然后返回布局。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 所在的 Activity，在 findViews 之前赋值
     */
    protected Activity mContext;

    /**
     * 上次点击的时间，子类用来防止重复点击
     */
    protected long mLastClickTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here and again in onCreateView, so mContext holds the host activity by the time the
        // view is built.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(setContentView(), container, false);
        findViews(root);
        setListensers();
        initVariable();
        return root;
    }

    /**
     * @return 布局 id
     */
    protected abstract int setContentView();

    /**
     * 查找控件
     *
     * @param root 加载出的布局
     */
    protected abstract void findViews(View root);

    /**
     * 设置监听
     */
    protected abstract void setListensers();

    /**
     * 初始化数据，控件已经找到
     */
    protected abstract void initVariable();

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
        // Same rule as BaseActivity.gotoActivity: a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
