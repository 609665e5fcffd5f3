/*
 * Configures an AdView as a banner placement: each constructor calls the matching AdView
 * constructor, then sets the placement type to banner.
 */
package com.belvabex.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

public class BannerAdView extends AdView {
    public BannerAdView(Context context) {
        super(context);
        setCurrentPlacementAdType(PlacementAdType.PlacementAdTypeBanner);
    }

    /**
     * Android's layout inflater uses this constructor when the view is declared in XML.
     */
    public BannerAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setCurrentPlacementAdType(PlacementAdType.PlacementAdTypeBanner);
    }

    public BannerAdView(Context context, AdViewListener adViewListener) {
        super(context, adViewListener);
        setCurrentPlacementAdType(PlacementAdType.PlacementAdTypeBanner);
    }
}
