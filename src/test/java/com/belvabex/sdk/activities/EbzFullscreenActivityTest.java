/*
 * Tests EbzFullscreenActivity's video modes and orientation lock under Robolectric. Each video
 * test plays the page's part by calling playVideo on the AdController that a BannerAdView
 * registered as ebz. It then builds the activity from the Intent the host was asked to start, and
 * checks that the activity closes both when playback ends and on back. The last test builds the
 * activity directly from Intents made by hand.
 */
package com.belvabex.sdk.activities;

import static com.belvabex.sdk.TestSupport.adContent;
import static com.belvabex.sdk.TestSupport.openFullscreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;

import com.belvabex.sdk.controller.AdController;
import com.belvabex.sdk.controller.util.EbzClassicPlayer;
import com.belvabex.sdk.controller.util.EbzYoutubePlayer;
import com.belvabex.sdk.view.BannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class EbzFullscreenActivityTest {

    private Activity mHost;
    private AdController mPage;

    @Before
    public void setUp() {
        mHost = Robolectric.setupActivity(Activity.class);
        // The banner is never attached, since playVideo only needs its Context to start the
        // activity.
        mPage = (AdController) shadowOf(new BannerAdView(mHost)).getJavascriptInterface("ebz");
    }

    private Activity playVideo(String url) {
        // Turns on autoPlay, controls and muting and leaves looping off, which the assertions
        // below check.
        mPage.playVideo(url, true, true, false, true);
        return openFullscreen(mHost).get();
    }

    @Test
    public void classicPlayerPlaysTheUrlAndClosesOnCompletionOrBack() {
        String url = "http://127.0.0.1:8080/ad.mp4";
        Activity activity = playVideo(url);
        // The player sits on a black background.
        assertEquals(Color.BLACK, ((ColorDrawable) adContent(activity).getBackground()).getColor());
        ShadowVideoView video = shadowOf((EbzClassicPlayer) adContent(activity).getChildAt(0));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Driving the prepared callback with a real MediaPlayer lets the test read back the
        // looping and volume that the player set.
        MediaPlayer mediaPlayer = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(mediaPlayer);
        assertFalse(mediaPlayer.isLooping());
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        video.getOnCompletionListener().onCompletion(mediaPlayer);
        assertTrue(activity.isFinishing());

        activity = playVideo(url);
        video = shadowOf((EbzClassicPlayer) adContent(activity).getChildAt(0));
        // Back must stop the VideoView as well as finish the activity.
        activity.onBackPressed();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void youtubePlayerLoadsTheVideoAndClosesOnItsEndOrBack() {
        Activity activity = playVideo("https://www.youtube.com/watch?v=VIDEOID");
        EbzYoutubePlayer player = (EbzYoutubePlayer) adContent(activity).getChildAt(0);
        // This run uses the watch?v= form; the second run uses the youtu.be form for the same id.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("videoId:'VIDEOID'"));
        ((EbzYoutubePlayer) shadowOf(player).getJavascriptInterface("ebzPlayer")).onEnded();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = playVideo("https://youtu.be/VIDEOID");
        player = (EbzYoutubePlayer) adContent(activity).getChildAt(0);
        activity.onBackPressed();
        assertEquals("about:blank", shadowOf(player).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    private static Intent intent(int type, int orientationLock) {
        return new Intent().putExtra(EbzFullscreenActivity.EBZ_FULLSCREEN_TYPE, type)
                .putExtra(EbzFullscreenActivity.EBZ_ORIENTATION_LOCK, orientationLock);
    }

    @Test
    public void orientationLockIsHonouredAndAnUnknownTypeThrows() {
        // Each row pairs an EBZ_ORIENTATION_LOCK value with the orientation the activity is
        // expected to request.
        int[][] expected = {
            {EbzFullscreenActivity.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT},
            {EbzFullscreenActivity.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
            {EbzFullscreenActivity.SCREEN_ORIENTATION_ALL, ActivityInfo.SCREEN_ORIENTATION_SENSOR},
        };
        for (int[] lock : expected) {
            Activity activity = Robolectric.buildActivity(EbzFullscreenActivity.class,
                    intent(EbzFullscreenActivity.TAB_FULLSCREEN_TYPE, lock[0])).setup().get();
            assertEquals(lock[1], activity.getRequestedOrientation());
        }
        // Type 99 matches no known fullscreen type; the test expects create to fail with
        // ExceptionInInitializerError.
        assertThrows(ExceptionInInitializerError.class, () -> Robolectric.buildActivity(EbzFullscreenActivity.class,
                intent(99, EbzFullscreenActivity.SCREEN_ORIENTATION_ALL)).create());
    }
}
