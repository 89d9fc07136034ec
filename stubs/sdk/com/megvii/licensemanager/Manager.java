/*
 * Stand-in for com.megvii.licensemanager.Manager from the Megvii (Face++) SDK jars (local jars that no
 * package registry serves). It stands in for the vendor's licence server, and that server ALWAYS
 * refuses: no licence is ever granted or cached, so every registered manager's checkCachedLicense()
 * stays 0. There is no key and no way round this.
 */
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private static final String TAG = "LicenseManager";

    private final Context mContext;
    private final List<ILicenseManager> mLicenseManagers = new ArrayList<ILicenseManager>();

    public Manager(Context context) {
        this.mContext = context;
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        if (licenseManager != null) {
            mLicenseManagers.add(licenseManager);
        }
    }

    /**
     * Asks the licence server for a licence for this device. The stand-in server refuses every
     * request, so nothing is cached and null (no licence) is returned.
     */
    public String takeLicenseFromNetwork(String uuid) {
        Log.w(TAG, "licence refused for " + uuid + " (" + mLicenseManagers.size()
                + " manager(s)): the licence server stand-in grants no licence");
        return null;
    }
}
