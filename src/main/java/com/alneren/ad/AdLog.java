/*
 * Offers tagged log calls at debug, error, info and warning levels; every method body is empty, so
 * calls produce no output.
 */
package com.alneren.ad;

public class AdLog {
    private static final boolean DEBUG = false;
    private static final String TAG_PREFIX = "Ad";

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable e) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }
}
