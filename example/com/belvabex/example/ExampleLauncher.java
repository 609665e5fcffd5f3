/*
 * Runs HostActivity end to end under Robolectric. It starts a local HTTP server that the SDK's ad
 * client is pointed at, creates the activity and waits on the main looper until all four ad
 * requests have reported. It then prints the pages loaded into the banner and the tab. Last, it
 * opens the fullscreen activity that the interstitial started, clicks its close button and drives
 * that activity to destroy.
 */
package com.belvabex.example;

import static com.belvabex.sdk.TestSupport.adContent;
import static org.robolectric.Shadows.shadowOf;

import com.belvabex.sdk.TestSupport;
import com.belvabex.sdk.activities.EbzFullscreenActivity;
import com.belvabex.sdk.adserver.EbzAdServerClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays Android's and the user's part for HostActivity: mvn test -Dtest=ExampleLauncher */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        HttpServer server = TestSupport.startServer();
        System.out.println("stand-in ad server: " + EbzAdServerClient.getBaseUrl());
        ShadowLog.stream = System.out;
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        // Four log lines mean one callback for each loadAd call in onCreate; idleUntil gives up
        // after 250 rounds of 20 ms, about 5 seconds.
        TestSupport.idleUntil(() -> ShadowLog.getLogsForTag(HostActivity.TAG).size() == 4);
        System.out.println("banner page: " + shadowOf(host.mBanner).getLastLoadDataWithBaseURL().data);
        System.out.println("tab page: " + shadowOf(host.mTab).getLastLoadDataWithBaseURL().data);

        ActivityController<EbzFullscreenActivity> fullscreen = TestSupport.openFullscreen(host);
        System.out.println("fullscreen type opened: "
                + fullscreen.getIntent().getIntExtra(EbzFullscreenActivity.EBZ_FULLSCREEN_TYPE, -1)
                + " (INTERSTITIAL_FULLSCREEN_TYPE = " + EbzFullscreenActivity.INTERSTITIAL_FULLSCREEN_TYPE + ")");
        System.out.println("tapping the close button");
        // Child 1 of the ad content is the close button; child 0 is the ad view itself.
        adContent(fullscreen.get()).getChildAt(1).performClick();
        fullscreen.pause().stop().destroy();
        System.out.println("fullscreen closed: " + fullscreen.get().isDestroyed());
        server.stop(0);
    }
}
