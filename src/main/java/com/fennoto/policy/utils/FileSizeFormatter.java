/*
 * Turns a byte count into a short string. Below 1024 it stays in bytes; otherwise it divides by
 * 1024 until the value drops under 1024 or GB is reached.
 */
package com.fennoto.policy.utils;

import java.util.Locale;

/**
 * 文件大小格式化：B / KB / MB / GB
 */
public class FileSizeFormatter {

    public static String format(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // For example, 1536 gives 1.50KB. Values past 1024 GB keep growing in GB, because GB is
        // the last unit.
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }
}
