/*
 * Carries a user id and debug flag for rewarded ad requests and turns them into the JSON that
 * EbzAdServerClient sends as rewardInfo.
 */
package com.belvabex.sdk.adserver;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EbzRewardInfo {

    private static String LOG_TAG = EbzRewardInfo.class.getSimpleName();

    private String mUserId;
    private boolean mDebug;

    public EbzRewardInfo(String userId, boolean debug) {
        mUserId = userId;
        mDebug = debug;
    }

    /**
     * A JSONException is logged, not thrown. A null user id leaves out the uid key.
     */
    public JSONObject toJson() {
        JSONObject jRewardObj = new JSONObject();
        try {
            jRewardObj.put("uid", mUserId);
            jRewardObj.put("debug", mDebug);
        } catch (JSONException jsonex) {
            Log.e(LOG_TAG, jsonex.toString());
        }
        return jRewardObj;
    }
}
