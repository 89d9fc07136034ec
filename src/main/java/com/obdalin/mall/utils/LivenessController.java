/*
 * Runs the liveness check in two steps around a shared singleton. startLiveness fetches a liveness
 * licence on a worker thread and, back on the main thread, asks the Callback to open the check
 * page when licensed. The page's result comes back through onResult, which asks the Callback to
 * close the starting page. setCallback must be called before startLiveness for the Callback steps
 * to happen.
 */
package com.obdalin.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.obdalin.mall.idcardlibrary.util.Util;

/**
 * 活体检测流程：先联网取活体检测授权，授权后进入检测页，检测页的结果交回这里
 */
public class LivenessController {

    /**
     * 活体检测页的请求码（WebActivity 以它启动 LivenessActivity）
     */
    public static final int REQUEST_CODE_LIVENESS = 51;

    /**
     * One instance per process; its context and callback are whatever the most recent caller set.
     */
    private static LivenessController instance;

    private Context mContext;
    private Callback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LivenessController() {
    }

    /**
     * @param context 当前页面，每次调用都会更新
     */
    public static synchronized LivenessController getInstance(Context context) {
        if (instance == null) {
            instance = new LivenessController();
        }
        // Replaced on every call, so startLiveness uses the most recently passed context.
        instance.mContext = context;
        return instance;
    }

    public LivenessController setCallback(Callback callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * 开始活体检测：显示加载框，在子线程联网授权，回到主线程关闭加载框；
     * 授权成功进入检测页，失败提示“联网授权失败”。
     */
    public void startLiveness() {
        // Copied into locals so a later getInstance or setCallback does not change a run already
        // in progress.
        final Context context = mContext;
        final Callback callback = mCallback;
        if (callback != null) {
            callback.onLoading("正在联网授权");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These calls run on the worker thread because taking the licence goes over the
                // network.
                Manager manager = new Manager(context);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(context);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(Util.getUUIDString(context));
                // 授权缓存大于 0 才算已授权
                final boolean licensed = licenseManager.checkCachedLicense() > 0;
                // Posted to the main looper, so the loading UI, the page switch and the toast all
                // happen on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.cancelLoading();
                        }
                        // Without a callback the licence is still taken but nothing opens; the
                        // failure toast needs no callback.
                        if (licensed) {
                            if (callback != null) {
                                callback.goToLiveness();
                            }
                        } else {
                            ToastUtil.showToast(context, "联网授权失败");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 检测页的返回：检测完成（RESULT_OK）时关闭发起检测的页面；其他请求码或取消不处理
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other pages and are ignored.
        if (requestCode != REQUEST_CODE_LIVENESS) {
            return;
        }
        // Needs RESULT_OK, a non-null Intent and a registered callback; otherwise nothing happens.
        if (resultCode == Activity.RESULT_OK && data != null && mCallback != null) {
            mCallback.backActivity();
        }
    }

    /**
     * 活体检测流程的回调
     */
    public interface Callback {
        /**
         * 已授权，进入检测页
         */
        void goToLiveness();

        /**
         * 检测完成，关闭发起检测的页面
         */
        void backActivity();

        /**
         * Called before the licence request starts, with the text to show.
         */
        void onLoading(String message);

        /**
         * Called on the main thread once the licence request ends, whatever its outcome.
         */
        void cancelLoading();
    }
}
