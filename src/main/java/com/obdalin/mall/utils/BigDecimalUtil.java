/*
 * Turns amounts stored in cents into yuan strings.
 */
package com.obdalin.mall.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额换算
 */
public class BigDecimalUtil {

    /**
     * 以分为单位的金额换成元，保留 scale 位小数，例如 ("1999", 2) 得 "19.99"。
     * 空值得 ""，不是数字时原样返回。
     */
    public static String transferAmountToBigDecimal(String amount, int scale) {
        // Also catches null.
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        try {
            // Dividing by 100 always gives an exact decimal; rounding is half-up, so ("1999", 1)
            // gives 19.99 and then "20.0", and ("5", 2) gives "0.05".
            return new BigDecimal(amount.trim())
                    .divide(new BigDecimal(100))
                    .setScale(scale, RoundingMode.HALF_UP)
                    .toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
