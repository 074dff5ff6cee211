/*
 * Caches the app's versionCode from the package manager the first time any caller asks.
 */
package com.zalrilin.qile.bean;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageBean {
    private static PackageBean instance;
    private int versionCode;

    private PackageBean(Context context) {
        try {
            // If the package lookup fails, only the stack trace is printed and versionCode stays
            // 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static synchronized PackageBean getInstance(Context context) {
        // Once the instance exists, later contexts are ignored.
        if (instance == null) instance = new PackageBean(context);
        return instance;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
