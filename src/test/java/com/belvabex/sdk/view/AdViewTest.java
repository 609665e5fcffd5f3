/*
 * Tests AdView subclasses against the local server. The test class itself is the AdViewListener
 * and logs each callback as a string in mEvents, in arrival order. Views sit in a LinearLayout set
 * as the host's content, so banners have a parent to leave and return to. controller() fetches the
 * AdController registered as ebz, letting tests call what the page would; its posted calls need
 * the main looper idled, which openFullscreen also does before building the activity.
 */
package com.belvabex.sdk.view;

import static com.belvabex.sdk.TestSupport.adContent;
import static com.belvabex.sdk.TestSupport.idleUntil;
import static com.belvabex.sdk.TestSupport.openFullscreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvabex.sdk.TestSupport;
import com.belvabex.sdk.activities.EbzFullscreenActivity;
import com.belvabex.sdk.controller.AdController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest implements AdView.AdViewListener {

    private HttpServer mServer;
    private Activity mHost;
    private LinearLayout mLayout;
    private final List<String> mEvents = new ArrayList<>();

    @Override
    public void onAdLoaded(AdView adView) {
        mEvents.add("loaded " + adView.getClass().getSimpleName());
    }

    @Override
    public void onAdFailed(AdView adView) {
        mEvents.add("failed " + adView.getClass().getSimpleName());
    }

    @Override
    public void onAdClosed(AdView adView) {
        mEvents.add("closed " + adView.getClass().getSimpleName());
    }

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mHost = Robolectric.setupActivity(Activity.class);
        mLayout = new LinearLayout(mHost);
        mHost.setContentView(mLayout);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static String page(AdView adView) {
        return shadowOf(adView).getLastLoadDataWithBaseURL().data;
    }

    private static AdController controller(AdView adView) {
        return (AdController) shadowOf(adView).getJavascriptInterface("ebz");
    }

    @Test
    public void loadAdShowsThePageOfItsTagAndTypeAndFailsOnAnEmptyTag() throws Exception {
        BannerAdView banner = new BannerAdView(mHost, this);
        TabAdView tab = new TabAdView(mHost, this);
        mLayout.addView(banner);
        mLayout.addView(tab);

        banner.loadAd("home");
        tab.loadAd("tab-1");
        // The two responses can arrive in either order, so the test checks contains rather than
        // indexes.
        idleUntil(() -> mEvents.size() == 2);
        assertTrue(mEvents.contains("loaded BannerAdView") && mEvents.contains("loaded TabAdView"));
        assertTrue(page(banner).contains("Ad for home</h1><p>PlacementAdTypeBanner"));
        assertTrue(page(tab).contains("Ad for tab-1</h1><p>PlacementAdTypeTab"));

        // An empty tag ends in a failure callback, which is the third event.
        banner.loadAd("");
        idleUntil(() -> mEvents.size() == 3);
        assertEquals("failed BannerAdView", mEvents.get(2));
    }

    @Test
    public void interstitialShowsFullscreenAndClosesByButtonOrBack() throws Exception {
        InterstitialAdView interstitial = new InterstitialAdView(mHost, this);
        interstitial.loadAd("level-end");
        // showFullscreen is called only after the load has reported.
        idleUntil(() -> !mEvents.isEmpty());
        interstitial.showFullscreen();

        ActivityController<EbzFullscreenActivity> fullscreen = openFullscreen(mHost);
        FrameLayout content = adContent(fullscreen.get());
        // The activity puts the ad view at child 0 and the close button at child 1.
        assertSame(interstitial, content.getChildAt(0));
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertEquals("expanded", controller(interstitial).getState());
        assertTrue(controller(interstitial).isViewable());
        // Pausing makes the ad not viewable; resuming makes it viewable again before the close is
        // tested.
        fullscreen.pause();
        assertFalse(controller(interstitial).isViewable());
        fullscreen.resume();

        content.getChildAt(1).performClick();
        assertTrue(fullscreen.get().isFinishing());
        // After destroy, the state is hidden and the closed event comes right after the loaded
        // event.
        fullscreen.pause().stop().destroy();
        assertEquals("hidden", controller(interstitial).getState());
        assertEquals("closed InterstitialAdView", mEvents.get(1));

        // Showing the same view again registers it under the same id, and back also finishes the
        // activity.
        interstitial.showFullscreen();
        fullscreen = openFullscreen(mHost);
        fullscreen.get().onBackPressed();
        assertTrue(fullscreen.get().isFinishing());
    }

    @Test
    public void expandedBannerReturnsToItsPlaceInTheLayout() {
        BannerAdView banner = new BannerAdView(mHost, this);
        mLayout.addView(new TextView(mHost));
        mLayout.addView(banner);
        mLayout.addView(new TextView(mHost));

        // expand posts showFullscreen; openFullscreen idles the looper, which detaches the banner
        // and starts the activity.
        controller(banner).expand();
        ActivityController<EbzFullscreenActivity> fullscreen = openFullscreen(mHost);
        assertSame(banner, adContent(fullscreen.get()).getChildAt(0));
        assertEquals("expanded", controller(banner).getState());

        adContent(fullscreen.get()).getChildAt(1).performClick();
        fullscreen.pause().stop().destroy();
        // The banner is back at index 1 between the TextViews, with no duplicate after the close.
        assertSame(banner, mLayout.getChildAt(1));
        assertEquals(3, mLayout.getChildCount());
        assertEquals("default", controller(banner).getState());
    }

    @Test
    public void customCloseHidesTheButtonAndThePageCloses() {
        InterstitialAdView interstitial = new InterstitialAdView(mHost, this);
        // useCustomClose is posted, so the looper is idled to apply it before the view is shown.
        controller(interstitial).useCustomClose(true);
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showFullscreen();

        ActivityController<EbzFullscreenActivity> fullscreen = openFullscreen(mHost);
        // With custom close there is no close button, only the ad view.
        assertEquals(1, adContent(fullscreen.get()).getChildCount());
        // The page's close goes through notifyClose to the activity listener, which finishes the
        // activity and, as asserted below, detaches the interstitial.
        controller(interstitial).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fullscreen.get().isFinishing());
        assertNull(interstitial.getParent());
    }
}
