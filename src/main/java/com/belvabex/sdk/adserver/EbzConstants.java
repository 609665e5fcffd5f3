/*
 * Holds the SDK version string that EbzAdServerClient sends as sdkVersion.
 */
package com.belvabex.sdk.adserver;

public final class EbzConstants {

    public static final String BELVABEX_SDK_VERSION = "1.0";

}
