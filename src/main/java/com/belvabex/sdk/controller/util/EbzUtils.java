/*
 * Reads a string from a Bundle, giving null when the key is absent.
 */
package com.belvabex.sdk.controller.util;

import android.os.Bundle;

public final class EbzUtils {

    public static String getData(String key, Bundle data) {
        return data.getString(key);
    }
}
