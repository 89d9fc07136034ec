/*
 * Handles process-wide setup and keeps a registry of open pages. onCreate stores the application
 * context for static access, sets the server root, initialises the image loader and analytics,
 * then fires the product-config request. BaseActivity adds each page on creation and removes it on
 * destruction, so mActivities lists live pages oldest first; getTopActivity and both clear methods
 * read that list.
 */
package com.obdalin.mall.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.net.api.GetHomeGetProductConfig;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.tendcloud.tenddata.TCAgent;
import com.zhichunlu.zheshanggou.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用入口
 * <p>
 * 启动时读取服务器地址，初始化图片加载和统计，并取一次商城产品配置（商城前缀）。
 * 同时记录所有打开着的页面（由 BaseActivity 登记），用来关闭临时页面和查询最上层页面。
 */
public class MyApplication extends Application {

    private static Context mAppContext;

    /**
     * 打开着的页面，按打开的先后排列，最后一个在最上层
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    /**
     * 应用的 Context，onCreate 之后可用
     */
    public static Context getContext() {
        return mAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        // 服务器地址来自设置 server_url，JVM 属性 mall.server 可以覆盖
        NetConstantValue.COMMONURI = System.getProperty("mall.server", getString(R.string.server_url));
        initImageLoader();
        TCAgent.init(this);
        getProductConfig();
    }

    private void initImageLoader() {
        // Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4, so
        // a 1000×1000 image decodes to about 2 MB rather than 4 MB, at the cost of transparency.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image URI in the
        // memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 取商城产品配置，GetHomeGetProductConfig 自己把 mall_prefix 写入 GlobalParams.MALL_PREFIX
     */
    private void getProductConfig() {
        GetHomeGetProductConfig getHomeGetProductConfig = new GetHomeGetProductConfig(this);
        // Both callbacks are empty, so nothing in this class reacts to success or failure.
        getHomeGetProductConfig.getHomeProductConfigData(new JSONObject(), null, new BaseNetCallBack<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String url, int errorType, int errorCode) {
            }
        });
    }

    /**
     * 登记打开的页面（BaseActivity.onCreate）
     */
    public void addActivity(Activity activity) {
        // The contains check keeps each page in the list once, even if it is registered twice.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    /**
     * 移除销毁的页面（BaseActivity.onDestroy）
     */
    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * @return 最上层的、未在关闭中的页面；没有时返回 null
     */
    public Activity getTopActivity() {
        // Walks from newest to oldest and skips pages that are already finishing; with [A, B, C]
        // where C is finishing, B is returned.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 关闭回退栈中的临时页面：除最底下的页面（回退栈的根）以外全部关闭
     */
    public void clearTempActivityInBackStack() {
        // Iterates a copy, so pages removed from mActivities as they are destroyed cannot shift
        // the loop. Starting at 1 keeps the first registered page: for [A, B, C] it finishes B and
        // C, and with zero or one page it finishes nothing.
        List<Activity> activities = new ArrayList<Activity>(mActivities);
        for (int i = 1; i < activities.size(); i++) {
            activities.get(i).finish();
        }
    }

    /**
     * 关闭回退栈中的临时页面：除 keep 这一类页面以外全部关闭
     *
     * @param keep 保留的页面类
     */
    public void clearTempActivityInBackStack(Class<?> keep) {
        List<Activity> activities = new ArrayList<Activity>(mActivities);
        for (Activity activity : activities) {
            // Matching uses exact class equality, so subclasses of keep are finished while every
            // instance of keep stays; a null keep finishes all pages.
            if (keep == null || !keep.equals(activity.getClass())) {
                activity.finish();
            }
        }
    }
}
