/*
 * Holds interstitial AdViews in a static map keyed by their hashCode, so an Intent can carry the
 * int id and EbzFullscreenActivity can look the view up; adding the same view again replaces its
 * entry.
 */
package com.belvabex.sdk.interfaces;

import android.util.SparseArray;

import com.belvabex.sdk.view.AdView;

/** Keeps the interstitials that went fullscreen, by id, for EbzFullscreenActivity. */
public final class EbzInterstitial {

    private static final SparseArray<AdView> sAdViews = new SparseArray<>();

    public static int addInterstitialAdView(AdView adView) {
        sAdViews.put(adView.hashCode(), adView);
        return adView.hashCode();
    }

    public static AdView getInterstitialAdView(int id) {
        return sAdViews.get(id);
    }
}
