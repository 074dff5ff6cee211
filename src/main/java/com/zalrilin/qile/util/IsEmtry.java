/*
 * True for null, empty or whitespace-only text, e.g. " \t".
 */
package com.zalrilin.qile.util;

public class IsEmtry {
    public static boolean isEmtry(String s) {
        return s == null || s.trim().length() == 0;
    }
}
