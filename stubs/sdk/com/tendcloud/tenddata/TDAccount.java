/*
 * Stand-in for the TalkingData analytics SDK class com.tendcloud.tenddata.TDAccount (a local jar that
 * no package registry serves). Only the account type the app names.
 */
package com.tendcloud.tenddata;

public class TDAccount {

    public enum AccountType {
        REGISTERED
    }
}
