/*
 * Configures an AdView as an interstitial placement: every constructor first runs the matching
 * AdView constructor and only afterwards sets the interstitial placement type.
 */
package com.belvabex.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

public class InterstitialAdView extends AdView {
    public InterstitialAdView(Context context) {
        super(context);
        setCurrentPlacementAdType(PlacementAdType.PlacementAdTypeInterstitial);
    }

    public InterstitialAdView(Context context, AttributeSet attributeSet) {
        // Building the view from an XML layout goes through this constructor.
        super(context, attributeSet);
        setCurrentPlacementAdType(PlacementAdType.PlacementAdTypeInterstitial);
    }

    public InterstitialAdView(Context context, AdViewListener adViewListener) {
        super(context, adViewListener);
        setCurrentPlacementAdType(PlacementAdType.PlacementAdTypeInterstitial);
    }
}
