/*
 * Captures the device's API level from Build.VERSION.SDK_INT when currentApiLevel is called, and
 * returns it unchanged.
 */
package com.belvabex.sdk.util;

import android.os.Build;

public final class VersionCode {

    private final int mApiLevel;

    private VersionCode(int apiLevel) {
        mApiLevel = apiLevel;
    }

    public static VersionCode currentApiLevel() {
        return new VersionCode(Build.VERSION.SDK_INT);
    }

    public int getApiLevel() {
        return mApiLevel;
    }
}
