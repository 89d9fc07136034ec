/*
 * Checks permissions for one Activity and turns its permission-request result into a single
 * success or failure call. Only one request at a time is tracked: requestPermissions stores the
 * callback, and the Activity must pass its onRequestPermissionsResult on here for the stored
 * callback to be called.
 */
package com.obdalin.mall.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 6.0 动态权限代理：检查、申请权限，并把 Activity 收到的申请结果交给回调
 */
public class PermissionDelegate {

    /**
     * Results carrying any other code are ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    private final Activity mActivity;
    /**
     * Only the most recent request's callback is kept; a second request before the first answers
     * replaces it.
     */
    private Callback mCallback;

    public PermissionDelegate(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @return 缺少其中任何一个权限时返回 true
     */
    public boolean lackPermissions(String[] permissions) {
        // An empty array returns false, meaning nothing is missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请权限，结果由 Activity 的 onRequestPermissionsResult 转给 {@link #onRequestPermissionsResult}
     */
    public void requestPermissions(String[] permissions, Callback callback) {
        this.mCallback = callback;
        ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS || mCallback == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied; every entry
        // must be granted for success.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // Cleared before calling so each request answers at most once, and a callback that starts
        // a new request keeps the new callback in place.
        Callback callback = mCallback;
        mCallback = null;
        if (granted) {
            callback.onPermissionsSuccess();
        } else {
            callback.onPermissionsFailed();
        }
    }

    /**
     * 权限申请结果
     */
    public interface Callback {
        void onPermissionsSuccess();

        void onPermissionsFailed();
    }
}
