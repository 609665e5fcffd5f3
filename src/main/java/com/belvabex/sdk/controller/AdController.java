/*
 * Exposes methods that the ad's JavaScript calls on its AdView. Bridge calls arrive off the main
 * thread, so each method that touches views posts its work to a main-looper Handler and returns at
 * once. getState and isViewable instead read the AdView's fields directly and hand the values back
 * to the page. playVideo packs the player flags and the URL into a Bundle and starts
 * EbzFullscreenActivity with a video type chosen from the URL.
 */
package com.belvabex.sdk.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.JavascriptInterface;

import com.belvabex.sdk.activities.EbzFullscreenActivity;
import com.belvabex.sdk.view.AdView;

/** The bridge that the ad's page calls as "ebz"; each call runs on the main thread. */
public class AdController {

    private final AdView mAdView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdController(AdView adView) {
        mAdView = adView;
    }

    @JavascriptInterface
    public void expand() {
        mHandler.post(() -> mAdView.showFullscreen());
    }

    @JavascriptInterface
    public void close() {
        mHandler.post(() -> mAdView.notifyClose());
    }

    @JavascriptInterface
    public void useCustomClose(final boolean value) {
        mHandler.post(() -> mAdView.setUseCustomClose(value));
    }

    @JavascriptInterface
    public String getState() {
        return mAdView.getState();
    }

    @JavascriptInterface
    public boolean isViewable() {
        return mAdView.isViewable();
    }

    @JavascriptInterface
    public void playVideo(String url, boolean autoPlay, boolean showControl, boolean doLoop, boolean audioMuted) {
        final Bundle data = new Bundle();
        // The flags go in as a Parcelable and the URL as a string, both inside the one Bundle sent
        // under EBZ_VIDEO_DATA.
        data.putParcelable("player_properties", new PlayerProperties(autoPlay, showControl, doLoop, audioMuted));
        data.putString("expand_url", url);
        final Intent intent = new Intent(mAdView.getContext(), EbzFullscreenActivity.class)
                .putExtra(EbzFullscreenActivity.EBZ_VIDEO_DATA, data)
                .putExtra(EbzFullscreenActivity.EBZ_FULLSCREEN_TYPE, url.contains("youtube.com") || url.contains("youtu.be")
                        ? EbzFullscreenActivity.VIDEO_YOUTUBE_FULLSCREEN_TYPE
                        : EbzFullscreenActivity.VIDEO_CLASSIC_FULLSCREEN_TYPE);
        mHandler.post(() -> mAdView.getContext().startActivity(intent));
    }

    /**
     * The four playback flags for the video player, made Parcelable so they can travel inside the
     * Intent's Bundle.
     */
    public static class PlayerProperties implements Parcelable {
        public final boolean autoPlay;
        public final boolean showControl;
        public final boolean doLoop;
        public final boolean audioMuted;

        public PlayerProperties(boolean autoPlay, boolean showControl, boolean doLoop, boolean audioMuted) {
            this.autoPlay = autoPlay;
            this.showControl = showControl;
            this.doLoop = doLoop;
            this.audioMuted = audioMuted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Written as one four-element array in constructor order; createFromParcel reads
            // indexes 0 to 3 back in that same order, so the two must change together.
            out.writeBooleanArray(new boolean[] {autoPlay, showControl, doLoop, audioMuted});
        }

        public static final Creator<PlayerProperties> CREATOR = new Creator<PlayerProperties>() {
            @Override
            public PlayerProperties createFromParcel(Parcel in) {
                boolean[] values = in.createBooleanArray();
                return new PlayerProperties(values[0], values[1], values[2], values[3]);
            }

            @Override
            public PlayerProperties[] newArray(int size) {
                return new PlayerProperties[size];
            }
        };
    }
}
