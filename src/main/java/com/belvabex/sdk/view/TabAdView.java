/*
 * Configures an AdView as a tab placement; it has no AttributeSet constructor, so it must be built
 * in code, not inflated from XML.
 */
package com.belvabex.sdk.view;

import android.content.Context;

public class TabAdView extends AdView {
    public TabAdView(Context context) {
        super(context);
        setCurrentPlacementAdType(PlacementAdType.PlacementAdTypeTab);
    }

    public TabAdView(Context context, AdViewListener adViewListener) {
        super(context, adViewListener);
        setCurrentPlacementAdType(PlacementAdType.PlacementAdTypeTab);
    }
}
