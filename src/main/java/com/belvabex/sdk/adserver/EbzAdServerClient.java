/*
 * Builds and posts the ad request for one placement. Callers create an instance with a tag and ad
 * type, optionally set reward and keyword data, then call getAd, which checks connectivity, fills
 * the request parameters and posts them asynchronously to the base URL plus the getAd path. Device
 * and app values come from static getters that cache each result in static fields on first use, so
 * every instance shares them for the life of the process, along with the base URL and the HTTP
 * client. Instance fields hold only placement, reward, keyword and network data.
 */
package com.belvabex.sdk.adserver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belvabex.sdk.util.Utils;
import com.belvabex.sdk.util.VersionCode;
import com.belvabex.sdk.view.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class EbzAdServerClient {


    private static String LOG_TAG = EbzAdServerClient.class.getSimpleName();

    /**
     * Server hosts to choose from. Production is the default until setBaseUrl replaces it for
     * every client.
     */
    public static final String EBZ_BASE_URL_PROD = "http://as.ebz.io";
    public static final String EBZ_BASE_URL_STAGING = "http://as.ebzstaging.io";
    public static final String EBZ_BASE_URL_TESTING = "http://as.ebztesting.io";
    private static final String EBZ_URL_PATH = "/mobile/api/getAd.htm";


    private Context mContext;
    private static String mCurrentBaseUrl = EBZ_BASE_URL_PROD;
    /**
     * One asynchronous client shared by all instances.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Reused across getAd calls: fillParams puts the same keys again each time, replacing the
     * earlier values.
     */
    private RequestParams mParams;

    private AdView.PlacementAdType mPlacementAdType;
    private String mPlacementAdTag;
    private boolean mRewarded = false;
    private EbzRewardInfo mEbzRewardInfo = null;

    //client params
    private static String mAppId;
    private static DisplayMetrics mDisplayMetrics;
    private static String mSDKVersion;
    private static String mAppVersion;
    private static String mDeviceLocale;
    private static String mDeviceModel;
    private static String mDeviceType = "Android";
    private static String mAppDeviceFamily = "mobile";
    private static String mPlatformVersion;
    private static String mHashedUdid;
    private String mNetwork;
    private static String mSupportedOrientations;
    private static String mCountry;
    private static String mCarrier;
    private String[] mKeywords;

    private static String mLocation;
    private static String[] mInstalledApps;

    public EbzAdServerClient(Context context, String placementAdTag, AdView.PlacementAdType placementAdType) {
        mParams = new RequestParams();
        mContext = context;
        mPlacementAdType = placementAdType;
        mPlacementAdTag = placementAdTag;
    }

    public void setPlacementTag(String placementTag) {
        mPlacementAdTag = placementTag;
    }

    public static void setBaseUrl(String baseUrl) {
        mCurrentBaseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return mCurrentBaseUrl;
    }

    /**
     * Overrides the package name that getAppId would otherwise report. Because getAppId only fills
     * a null value, this takes effect whenever it is called.
     */
    public static void forceAppId(String  appId) {
        mAppId = appId;
    }

    public void setRewarded(boolean value) {
        mRewarded = value;
    }

    /**
     * Reward info is sent only when setRewarded(true) has also been called. The debug flag
     * defaults to false here.
     */
    public void setRewardInfo(String userId) {
        setRewardInfo(userId, false);
    }
    public void setRewardInfo(String userId, boolean debug) {
        mEbzRewardInfo = new EbzRewardInfo(userId, debug);
    }

    public void setKeywords(String[] keywords) {
        mKeywords = keywords;
    }

    private String getServerUrl() {
        return mCurrentBaseUrl + EBZ_URL_PATH;
    }

    private void fillParams() {
        mParams.put("tagType", mPlacementAdType.toString());
        mParams.put("tag", mPlacementAdTag);

        if (mRewarded) {
            mParams.put("incentivized", "true");

            if (mEbzRewardInfo != null) {
                // Sent as the JSON text of an object with uid and debug keys.
                mParams.put("rewardInfo", mEbzRewardInfo.toJson().toString());
            }
        } else {
            mParams.put("incentivized", "false");
        }

        mParams.put("appId", getAppId(mContext));
        mParams.put("userId", getUDID(mContext));
        // Three values read from the same cached DisplayMetrics. screenScale carries densityDpi,
        // for example 320, not the density factor.
        mParams.put("screenHeight", String.valueOf(getDisplayMetrics(mContext).heightPixels));
        mParams.put("screenWidth", String.valueOf(getDisplayMetrics(mContext).widthPixels));
        mParams.put("screenScale", String.valueOf(getDisplayMetrics(mContext).densityDpi));
        mParams.put("sdkVersion", getSDKVersion());
        mParams.put("appVersion", getAppVersion(mContext));
        mParams.put("locale", getDeviceLocale(mContext));
        mParams.put("deviceModel", getDeviceModel());
        mParams.put("applicationDeviceFamily", mAppDeviceFamily);
        mParams.put("deviceType", mDeviceType);
        mParams.put("osVersion", getPlatformVersion());
        mParams.put("network", getNetwork(mContext));
        mParams.put("supportedOrientations", getSupportedOrientations(mContext));
        mParams.put("country", getCountry(mContext));
        mParams.put("carrier", getCarrier(mContext));
        mParams.put("location", getLocation(mContext));
        mParams.put("keywords", getKeywords(mContext, mKeywords));


        Log.d(LOG_TAG, mParams.toString());
    }

    /**
     * Returns false without sending anything when there is no active, connected network. True
     * means only that the request was queued; the outcome arrives later on responseHandler.
     */
    public boolean getAd(AsyncHttpResponseHandler responseHandler) {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            fillParams();
            httpClient.post(getServerUrl(), mParams, responseHandler);
            return true;
        } else {
            Log.e(LOG_TAG, "No network connection");
            return false;
        }
    }

    public static String getAppId(Context context) {
        if (mAppId == null) {
            mAppId = context.getPackageName();
        }
        return mAppId;
    }

    /**
     * Prefers the telephony device id, which throws SecurityException without the phone-state
     * permission. That exception, or a null result, falls back to ANDROID_ID. Only the value
     * returned by Utils.sha1 is cached and sent, and when neither id is available the empty string
     * is hashed instead.
     */
    private static String getUDID(Context context) {
        if (mHashedUdid == null) {
            String udid;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            try {
                udid = telephonyManager.getDeviceId();
            } catch (SecurityException se) {
                udid = null;
            }
            if (udid == null) {
                udid =
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            mHashedUdid = Utils.sha1(udid != null ? udid : "");
        }
        return mHashedUdid;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        if (mDisplayMetrics == null) {
            // Caches the DisplayMetrics object from the first context passed in, so later calls
            // report that context's metrics.
            mDisplayMetrics = context.getResources().getDisplayMetrics();
        }

        return mDisplayMetrics;
    }

    private static String getSDKVersion() {
        if (mSDKVersion == null) {
            mSDKVersion = EbzConstants.BELVABEX_SDK_VERSION;
        }
        return mSDKVersion;
    }
    private static String getAppVersion(Context context) {
        if (mAppVersion == null) {
            // A missing package is logged and cached as an empty string, so the lookup is not
            // retried.
            try {
                mAppVersion =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException pnf) {
                mAppVersion = "";
                Log.e(LOG_TAG, pnf.toString());
            }
        }
        return mAppVersion;
    }

    public boolean isRewarded() {
        return mRewarded;
    }


    public EbzRewardInfo getRewardInfo() {
        return mEbzRewardInfo;
    }


    private static String getDeviceLocale(Context context) {
        if (mDeviceLocale == null) {
            mDeviceLocale = context.getResources().getConfiguration().locale.toString();
        }
        return mDeviceLocale;
    }

    private static String getDeviceModel() {
        if (mDeviceModel == null) {
            // Manufacturer and model joined by one space.
            mDeviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        }

        return mDeviceModel;
    }

    private static String getPlatformVersion() {
        if (mPlatformVersion == null) {
            // The string concatenation turns the API level int into text, for example 21 becomes
            // "21".
            mPlatformVersion = "" + VersionCode.currentApiLevel().getApiLevel();
        }

        return mPlatformVersion;
    }

    /**
     * Recomputed on every request, unlike the static getters. Mobile is tested before wifi, so a
     * device with both connected or connecting reports mobile. Any exception yields unknown, and
     * without ACCESS_NETWORK_STATE the field keeps its previous value, which is null before any
     * successful check.
     */
    private String getNetwork(Context context) {
        if (PackageManager.PERMISSION_GRANTED ==
                context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName())) {
            try {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connMgr.getActiveNetworkInfo();
                // devices without a radio of a given type return null for it
                NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                    mNetwork = "mobile";
                } else if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                    mNetwork = "wifi";
                } else {
                    mNetwork = "unknown";
                }
            } catch (Exception e) {
                e.printStackTrace();
                mNetwork = "unknown";
            }
        } else {
            Log.d(LOG_TAG, "checkPermission ACCESS_NETWORK_STATE : Permission denied");
        }

        return mNetwork;
    }

    private static String getSupportedOrientations(Context context) {
        if (mSupportedOrientations == null) {
            // The fixed string 30 is used whatever context is passed.
            mSupportedOrientations = "30";
        }

        return  mSupportedOrientations;
    }

    private static String getCountry(Context context) {
        if (mCountry == null) {
            // The locale's country code, which is an empty string when the locale has none.
            mCountry = context.getResources().getConfiguration().locale.getCountry();
        }
        return mCountry;
    }

    private static String getCarrier(Context context) {
        if (mCarrier == null) {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            // Operator name as reported by the telephony service. It is cached after the first
            // call, even if it is empty at that time.
            mCarrier = telephonyManager.getNetworkOperatorName();
        }
        return mCarrier;
    }


    /**
     * Sends no coordinates, only whether the app holds ACCESS_FINE_LOCATION, as true or false. The
     * answer is fixed after the first check.
     */
    private static String getLocation(Context context) {
        if (mLocation == null) {
            if (PackageManager.PERMISSION_GRANTED ==
                    context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName())) {
                mLocation = "true";
            } else {
                mLocation = "false";
            }

        }

        return mLocation;
    }

    private static String[] getInstalledApps(Context context) {
        if (mInstalledApps == null) {
            mInstalledApps = new String[] {""};
        }

        return mInstalledApps;
    }

    /**
     * Joins the keywords with commas and no spaces: {"news","sport"} gives news,sport. A null or
     * empty array gives an empty string, and a null element is appended as the text null.
     */
    private static String getKeywords(Context context, String[] keywords) {
        if (keywords == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String keyword : keywords) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(keyword);
        }
        return sb.toString();
    }
}
