/*
 * Formats a byte count in the largest unit from B to GB that keeps the value at least 1, with up
 * to two decimals; 1536 gives 1.5KB.
 */
package com.yc.basis.utils;

import java.text.DecimalFormat;

public class SizeUtils {

    public static String getSizeGB(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double s = size;
        int i = 0;
        while (s >= 1024 && i < units.length - 1) {
            s /= 1024;
            i++;
        }
        return new DecimalFormat("0.##").format(s) + units[i];
    }
}
