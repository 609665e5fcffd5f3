/*
 * A WebView that fetches HTML for one placement from EbzAdServerClient and shows it, exposes
 * AdController to the page as ebz, and moves itself into EbzFullscreenActivity.
 * setCurrentPlacementAdType must run before loadAd, since only it creates the server client.
 * showFullscreen registers the view under an int id for the activity; a banner or tab is first
 * detached from its layout, and onCloseInterstitial later puts it back at the same index. The
 * state seen by the page goes from default to expanded, then on close to hidden for an
 * interstitial or back to default otherwise.
 */
package com.belvabex.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belvabex.sdk.R;
import com.belvabex.sdk.activities.EbzFullscreenActivity;
import com.belvabex.sdk.adserver.EbzAdServerClient;
import com.belvabex.sdk.controller.AdController;
import com.belvabex.sdk.interfaces.EbzBanner;
import com.belvabex.sdk.interfaces.EbzInterstitial;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.Charset;

import cz.msebera.android.httpclient.Header;

/** A WebView that shows the HTML ad of its placement; its constructors don't know the placement type yet. */
public class AdView extends WebView {

    public enum PlacementAdType {
        PlacementAdTypeBanner, PlacementAdTypeInterstitial, PlacementAdTypeTab
    }

    public interface AdViewListener {
        void onAdLoaded(AdView adView);

        void onAdFailed(AdView adView);

        void onAdClosed(AdView adView);
    }

    public interface AdViewActivityListener {
        boolean handleClose();
    }

    private AdViewListener mAdViewListener;
    private AdViewActivityListener mActivityListener;
    private PlacementAdType mPlacementAdType;
    private EbzAdServerClient mAdServerClient;
    private boolean mUseCustomClose = false;
    private boolean mViewable = false;
    /**
     * Reported to the page through getState as default, expanded or hidden.
     */
    private String mState = "default";

    /**
     * Where a detached banner came from; showFullscreen saves these and onCloseInterstitial uses
     * them to reinsert the view.
     */
    private ViewGroup mBannerParent;
    private int mBannerIndex;
    private ViewGroup.LayoutParams mBannerLayoutParams;

    public AdView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new AdController(this), "ebz");
    }

    public AdView(Context context, AdViewListener adViewListener) {
        this(context);
        mAdViewListener = adViewListener;
    }

    public void setCurrentPlacementAdType(PlacementAdType placementAdType) {
        mPlacementAdType = placementAdType;
        // Each call makes a new client, with a null tag until loadAd sets one.
        mAdServerClient = new EbzAdServerClient(getContext(), null, placementAdType);
    }

    public EbzAdServerClient getAdServerClient() {
        return mAdServerClient;
    }

    public void loadAd(String placementTag) {
        mAdServerClient.setPlacementTag(placementTag);
        boolean sent = mAdServerClient.getAd(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body as UTF-8 and loads it under the server's base URL, so relative
                // links in the ad resolve against that server; onAdLoaded fires right after the
                // load is requested.
                loadDataWithBaseURL(EbzAdServerClient.getBaseUrl(), new String(responseBody, Charset.forName("UTF-8")),
                        "text/html", "UTF-8", null);
                if (mAdViewListener != null) {
                    mAdViewListener.onAdLoaded(AdView.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onAdFailed();
            }
        });
        // getAd returns false when it sent nothing, for example with no active network; failure is
        // then reported synchronously rather than through the handler.
        if (!sent) {
            onAdFailed();
        }
    }

    private void onAdFailed() {
        if (mAdViewListener != null) {
            mAdViewListener.onAdFailed(this);
        }
    }

    public void showFullscreen() {
        Intent intent = new Intent(getContext(), EbzFullscreenActivity.class);
        // An interstitial is never in a layout, so it is only registered. Anything else must have
        // a ViewGroup parent, which is saved and then detached, since a view can have only one
        // parent and the fullscreen activity must become it.
        if (mPlacementAdType == PlacementAdType.PlacementAdTypeInterstitial) {
            intent.putExtra(EbzFullscreenActivity.EBZ_FULLSCREEN_TYPE, EbzFullscreenActivity.INTERSTITIAL_FULLSCREEN_TYPE);
            intent.putExtra(EbzFullscreenActivity.EBZ_AD_VIEW_ID, EbzInterstitial.addInterstitialAdView(this));
        } else {
            mBannerParent = (ViewGroup) getParent();
            mBannerIndex = mBannerParent.indexOfChild(this);
            mBannerLayoutParams = getLayoutParams();
            mBannerParent.removeView(this);
            intent.putExtra(EbzFullscreenActivity.EBZ_FULLSCREEN_TYPE, EbzFullscreenActivity.BANNER_FULLSCREEN_TYPE);
            intent.putExtra(EbzFullscreenActivity.EBZ_AD_VIEW_ID, EbzBanner.addBannerAdView(this));
        }
        getContext().startActivity(intent);
    }

    public void setAdViewActivityListener(AdViewActivityListener listener) {
        mActivityListener = listener;
    }

    public void removeActivityListener() {
        mActivityListener = null;
    }

    /**
     * Does nothing when no activity listener is attached; the boolean that handleClose returns is
     * ignored.
     */
    public void notifyClose() {
        if (mActivityListener != null) {
            mActivityListener.handleClose();
        }
    }

    public void setUseCustomClose(boolean useCustomClose) {
        mUseCustomClose = useCustomClose;
    }

    public boolean shouldUseCustomClose() {
        return mUseCustomClose;
    }

    public ImageView buildCloseButton() {
        ImageView closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.ebz_close);
        return closeButton;
    }

    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public String getState() {
        return mState;
    }

    public void onExpandBanner() {
        mState = "expanded";
    }

    public void onDisplayInterstitial() {
        mState = "expanded";
    }

    /**
     * For a banner or tab this needs an earlier showFullscreen, because it reinserts into the
     * saved parent: a banner at index 1 between two TextViews returns to index 1, leaving three
     * children. The listener hears onAdClosed in both cases.
     */
    public void onCloseInterstitial() {
        if (mPlacementAdType == PlacementAdType.PlacementAdTypeInterstitial) {
            mState = "hidden";
        } else {
            mState = "default";
            mBannerParent.addView(this, mBannerIndex, mBannerLayoutParams);
        }
        if (mAdViewListener != null) {
            mAdViewListener.onAdClosed(this);
        }
    }

    public void setViewable(boolean viewable) {
        mViewable = viewable;
    }

    public boolean isViewable() {
        return mViewable;
    }
}
