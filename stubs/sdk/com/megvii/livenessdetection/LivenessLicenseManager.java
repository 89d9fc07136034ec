/*
 * Stand-in for com.megvii.livenessdetection.LivenessLicenseManager from the Megvii (Face++) liveness
 * SDK jar (a local jar that no package registry serves). The licence server stand-in
 * (com.megvii.licensemanager.Manager) never grants a licence, so none is ever cached: 0.
 */
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    private final Context mContext;

    public LivenessLicenseManager(Context context) {
        this.mContext = context;
    }

    /**
     * 0: no liveness licence is cached on this device.
     */
    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
