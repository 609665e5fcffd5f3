package com.belvabex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.belvabex.sdk.activities.EbzFullscreenActivity;
import com.belvabex.sdk.adserver.EbzAdServerClient;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;

/** Starts the ad server's stand-in on a free loopback port, waits on the main looper, opens what the SDK started. */
public final class TestSupport {

    public static HttpServer startServer() throws IOException {
        // Port 0 lets the system choose a free port, and the real port is read back from the bound
        // address.
        HttpServer server = AdServerStub.start(0);
        EbzAdServerClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits at most 250 × 20 ms = 5 s and then returns even if done is still false, leaving
        // that to the caller's asserts. The sleep gives the HTTP thread time to answer, and idle
        // runs what it posted to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sets up the EbzFullscreenActivity that the host activity was last asked to start. */
    public static ActivityController<EbzFullscreenActivity> openFullscreen(Activity host) {
        // Runs posted work first, so a startActivity posted by AdController has reached the host
        // before its intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the host's queue, so each started activity
        // is opened only once.
        return Robolectric.buildActivity(EbzFullscreenActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** The activity's FrameLayout that holds the ad view or the player. */
    public static FrameLayout adContent(Activity activity) {
        // The first child of the content frame is the layout the activity set.
        return (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
