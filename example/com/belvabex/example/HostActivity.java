/*
 * Hosts two inline ad views and one interstitial. onCreate adds the banner and the tab to a
 * vertical layout and starts four ad loads. Each listener callback logs its outcome under TAG, and
 * the interstitial is shown fullscreen as soon as it loads. ExampleLauncher counts these log lines
 * to know when all the loads are done.
 */
package com.belvabex.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.belvabex.sdk.view.AdView;
import com.belvabex.sdk.view.BannerAdView;
import com.belvabex.sdk.view.InterstitialAdView;
import com.belvabex.sdk.view.TabAdView;

/** The host app's activity: a banner and a tab in its layout, and an interstitial shown once loaded. */
public class HostActivity extends Activity implements AdView.AdViewListener {

    static final String TAG = "HostActivity";

    BannerAdView mBanner;
    TabAdView mTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mBanner = new BannerAdView(this, this);
        mTab = new TabAdView(this, this);
        layout.addView(mBanner);
        layout.addView(mTab);
        setContentView(layout);

        mBanner.loadAd("home");
        mTab.loadAd("tab-1");
        // A second load on the same tab, this time with an empty tag; AdViewTest shows an empty
        // tag ending in onAdFailed.
        mTab.loadAd("");
        // Not added to the layout, because an interstitial's showFullscreen needs no parent.
        new InterstitialAdView(this, this).loadAd("level-end");
    }

    @Override
    public void onAdLoaded(AdView adView) {
        Log.i(TAG, "onAdLoaded " + adView.getClass().getSimpleName());
        if (adView instanceof InterstitialAdView) {
            adView.showFullscreen();
        }
    }

    @Override
    public void onAdFailed(AdView adView) {
        Log.i(TAG, "onAdFailed " + adView.getClass().getSimpleName());
    }

    @Override
    public void onAdClosed(AdView adView) {
        Log.i(TAG, "onAdClosed " + adView.getClass().getSimpleName());
    }
}
