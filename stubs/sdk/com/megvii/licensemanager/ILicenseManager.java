/*
 * Stand-in for com.megvii.licensemanager.ILicenseManager from the Megvii (Face++) SDK jars (local jars
 * that no package registry serves). A licence-holding component that Manager serves.
 */
package com.megvii.licensemanager;

public interface ILicenseManager {

    /**
     * The licence cached on this device: 0 when there is none, above 0 when licensed.
     */
    long checkCachedLicense();
}
