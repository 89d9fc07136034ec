/*
 * Stand-in for com.megvii.idcardquality.IDCardQualityLicenseManager from the Megvii (Face++) ID-card
 * quality SDK jar (a local jar that no package registry serves). The licence server stand-in
 * (com.megvii.licensemanager.Manager) never grants a licence, so none is ever cached: 0.
 */
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    private final Context mContext;

    public IDCardQualityLicenseManager(Context context) {
        this.mContext = context;
    }

    /**
     * 0: no ID-card quality licence is cached on this device.
     */
    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
