package com.tencent.component.utils;

/**
 * String helpers.
 */
public class StringAddition {
    /**
     * @return the text without its line breaks ('\r' and '\n'); null stays null
     */
    public static String filterLineBreak(String str) {
        return str == null ? null : str.replaceAll("[\r\n]", "");
    }
}
