/*
 * Checks whether a string has the shape of a mainland mobile number.
 */
package com.obdalin.mall.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexUtil {

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern TELEPHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean IsTelephone(String mobile) {
        if (mobile == null) {
            return false;
        }
        // matches() must cover the whole string: "13800000000" passes, while "12345678901",
        // "+8613800000000" and a number with a space do not.
        return TELEPHONE.matcher(mobile).matches();
    }
}
