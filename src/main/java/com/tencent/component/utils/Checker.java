package com.tencent.component.utils;

/**
 * Small value checks.
 */
public class Checker {
    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
