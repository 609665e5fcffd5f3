package com.belvabex.sdk.interfaces;

import android.util.SparseArray;

import com.belvabex.sdk.view.AdView;

/** Keeps the banners that went fullscreen, by id, for EbzFullscreenActivity. */
public final class EbzBanner {

    private static final SparseArray<AdView> sAdViews = new SparseArray<>();

    /**
     * The key is the view's hashCode. Registering the same view again replaces its entry, and this
     * class never removes an entry.
     */
    public static int addBannerAdView(AdView adView) {
        sAdViews.put(adView.hashCode(), adView);
        return adView.hashCode();
    }

    public static AdView getBannerAdView(int id) {
        return sAdViews.get(id);
    }
}
