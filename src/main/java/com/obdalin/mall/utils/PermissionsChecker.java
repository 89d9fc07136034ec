/*
 * Reports whether any of the given permissions is not yet granted.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Holds the application context, so keeping this object does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
    }

    /**
     * @return 缺少其中任何一个权限时返回 true
     */
    public boolean lacksPermissions(String... permissions) {
        // With no permissions passed, the loop does not run and the answer is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
