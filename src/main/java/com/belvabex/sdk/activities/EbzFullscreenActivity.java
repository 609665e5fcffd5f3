/*
 * Shows one fullscreen ad or video, chosen by an int type in the launching intent. Banner and
 * interstitial types fetch an existing AdView by id from EbzBanner or EbzInterstitial, while the
 * two video types build a classic or YouTube player from a bundle. onCreate builds a FrameLayout
 * root, applies the orientation lock and attaches whichever view was set up. onPostCreate then
 * tells the ad view that it was expanded or displayed. Closing runs through the handleClose
 * listener callback, back presses, or video completion and errors, each ending in finish, and
 * onDestroy detaches the ad view.
 */
package com.belvabex.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvabex.sdk.controller.AdController;
import com.belvabex.sdk.controller.util.EbzClassicPlayer;
import com.belvabex.sdk.controller.util.EbzUtils;
import com.belvabex.sdk.controller.util.EbzVideoListener;
import com.belvabex.sdk.controller.util.EbzYoutubePlayer;
import com.belvabex.sdk.interfaces.EbzBanner;
import com.belvabex.sdk.interfaces.EbzInterstitial;
import com.belvabex.sdk.view.AdView;

public class EbzFullscreenActivity extends Activity implements AdView.AdViewActivityListener {

    public static String LOG_TAG = "EbzFullscreenActivity";
    /**
     * Intent extra keys that callers must use: EBZ_FULLSCREEN_TYPE takes one of the
     * *_FULLSCREEN_TYPE values and EBZ_ORIENTATION_LOCK takes one of the SCREEN_ORIENTATION_*
     * values.
     */
    public static String EBZ_FULLSCREEN_TYPE = "ebz_fullscreen_type";
    public static String EBZ_ORIENTATION_LOCK = "ebz_orientation_lock";
    public static String EBZ_VIDEO_DATA = "ebz_video_data";
    public static String EBZ_AD_VIEW_ID = "ebz_ad_view_id";

    /**
     * Values for EBZ_FULLSCREEN_TYPE. TAB_FULLSCREEN_TYPE is accepted but sets up no content, so
     * the activity then shows only its empty root.
     */
    public static final int BANNER_FULLSCREEN_TYPE = 0;
    public static final int INTERSTITIAL_FULLSCREEN_TYPE = 1;
    public static final int TAB_FULLSCREEN_TYPE = 2;
    public static final int VIDEO_CLASSIC_FULLSCREEN_TYPE = 3;
    public static final int VIDEO_YOUTUBE_FULLSCREEN_TYPE = 4;


    /**
     * Values for EBZ_ORIENTATION_LOCK. Anything other than PORTRAIT or LANDSCAPE, including a
     * missing extra, lets the sensor choose any orientation.
     */
    public static final int SCREEN_ORIENTATION_ALL = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

    /**
     * Read once in onCreate and checked again by onPostCreate, onBackPressed, onResume and onPause
     * to decide which of the view fields is in use.
     */
    private int mEbzFullscreenType;
    /**
     * Set only for the banner and interstitial types, and each video field only for its own type,
     * so at most one of these three fields is non-null.
     */
    private AdView mAdView;

    private FrameLayout mAdContentView;
    private EbzClassicPlayer mClassicVideo;
    private EbzYoutubePlayer mYoutubeVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because a window feature can no longer be requested
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdContentView = new FrameLayout(this);
        mAdContentView.setBackgroundColor(Color.TRANSPARENT);

        ViewGroup.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mAdContentView.setLayoutParams(layoutParam);
        setContentView(mAdContentView);


        Intent intent = getIntent();
        // A missing type extra defaults to banner, and a missing id defaults to 0, so the ad view
        // is then looked up under id 0.
        mEbzFullscreenType = intent.getIntExtra(EBZ_FULLSCREEN_TYPE, EbzFullscreenActivity.BANNER_FULLSCREEN_TYPE);
        int adId = intent.getIntExtra(EBZ_AD_VIEW_ID, 0);

        switch (mEbzFullscreenType) {
            case BANNER_FULLSCREEN_TYPE:
                mAdView = EbzBanner.getBannerAdView(adId);
                break;
            case INTERSTITIAL_FULLSCREEN_TYPE:
                mAdView = EbzInterstitial.getInterstitialAdView(adId);
                break;
            case TAB_FULLSCREEN_TYPE:
                break;
            case VIDEO_CLASSIC_FULLSCREEN_TYPE:
                Bundle bundle = intent.getBundleExtra(EBZ_VIDEO_DATA);
                initClassicPlayer(bundle);
                // Black behind the player, while the ad types keep the transparent background set
                // above.
                mAdContentView.setBackgroundColor(Color.BLACK);
                break;
            case VIDEO_YOUTUBE_FULLSCREEN_TYPE:
                Bundle videoData = intent.getBundleExtra(EBZ_VIDEO_DATA);
                initYoutubePlayer(videoData);
                mAdContentView.setBackgroundColor(Color.BLACK);
                break;
            default:
                Log.e(LOG_TAG ,"Wrong fullscreen type passed to ebzFullscreenActivity");
                // An unknown type aborts creation with an error instead of showing an empty
                // screen.
                throw new ExceptionInInitializerError("Wrong fullscreen type passed to ebzFullscreenActivity");
        }

        int orientationLock = intent.getIntExtra(EBZ_ORIENTATION_LOCK, SCREEN_ORIENTATION_ALL);
        switch (orientationLock) {
            case SCREEN_ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case SCREEN_ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }

        // This else-if chain mirrors the type switch: ad types attach the AdView, and video types
        // attach their player and start playback at once.
        if (mAdView != null) {
            mAdView.setAdViewActivityListener(this);
            mAdContentView.addView(mAdView);

            // A close button is overlaid only when the ad does not draw its own. Clicks go through
            // notifyClose rather than finish, so closing passes through the AdView.
            if (!mAdView.shouldUseCustomClose()) {
                ImageView closeButton = mAdView.buildCloseButton();
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdView.notifyClose();
                    }
                });

                // Converts 50 dp to pixels and rounds: density 2.0 gives 100.5, cast to 100, and
                // density 1.5 gives 75.5, cast to 75. Gravity.RIGHT with no vertical gravity
                // places the button top right in the FrameLayout.
                int size = (int) (50 * mAdView.getDensity() + 0.5f);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size,
                        Gravity.RIGHT);

                mAdContentView.addView(closeButton, lp);
            }
        } else if (mClassicVideo != null) {
            mAdContentView.addView(mClassicVideo);
            mClassicVideo.playVideo();
        } else if (mYoutubeVideo != null) {
            mAdContentView.addView(mYoutubeVideo);
            mYoutubeVideo.playVideo();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate has attached the views, so the ad view is already in the layout when
        // it is told that it was expanded or displayed. The video types started playback in
        // onCreate and need nothing here.
        switch (mEbzFullscreenType) {
            case BANNER_FULLSCREEN_TYPE:
                mAdView.onExpandBanner();
                break;
            case INTERSTITIAL_FULLSCREEN_TYPE:
                mAdView.onDisplayInterstitial();
                break;
            case TAB_FULLSCREEN_TYPE:
                break;
            case VIDEO_CLASSIC_FULLSCREEN_TYPE:
                break;
            case VIDEO_YOUTUBE_FULLSCREEN_TYPE:
                break;
        }

        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initClassicPlayer(Bundle bundle) {
        // The bundle must carry a parcelable under player_properties and an expand_url entry read
        // through EbzUtils.getData. A null bundle throws on this line.
        AdController.PlayerProperties playerProperties = bundle.getParcelable("player_properties");

        mClassicVideo = new EbzClassicPlayer(this);
        mClassicVideo.setPlayData(playerProperties, EbzUtils.getData("expand_url", bundle));

        FrameLayout.LayoutParams vpParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vpParams.gravity = Gravity.CENTER;
        mClassicVideo.setLayoutParams(vpParams);
        // Places the player's surface above the window so the video is drawn over the black root.
        mClassicVideo.setZOrderOnTop(true);
        // Completion and errors both finish the activity, while prepared and progress events are
        // only logged.
        mClassicVideo.setListener(new EbzVideoListener() {
            @Override
            public void onComplete() {
                Log.v(LOG_TAG, "video complete");
                finish();
            }

            @Override
            public void onPrepared() {
                Log.v(LOG_TAG, "video prepared");
            }

            @Override
            public void onError() {
                Log.e(LOG_TAG, "video error");
                finish();
            }

            @Override
            public void onProgress(int pos) {
                Log.v(LOG_TAG, "video progress: " + pos);
            }
        });

    }

    /**
     * Unlike the classic player, this one needs only expand_url from the bundle. Its listener
     * matches the classic one and finishes on completion or error.
     */
    private void initYoutubePlayer(Bundle bundle) {
        mYoutubeVideo = new EbzYoutubePlayer(this);

        mYoutubeVideo.setYoutubeUrl(EbzUtils.getData("expand_url", bundle));
        mYoutubeVideo.setListener(new EbzVideoListener() {
            @Override
            public void onComplete() {
                Log.v(LOG_TAG, "video complete");
                finish();
            }

            @Override
            public void onPrepared() {
                Log.v(LOG_TAG, "video prepared");
            }

            @Override
            public void onError() {
                Log.e(LOG_TAG, "video error");
                finish();
            }

            @Override
            public void onProgress(int pos) {
                Log.v(LOG_TAG, "video progress: " + pos);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Ad types route the back key through notifyClose instead of super, so the activity stays
        // open until the ad view closes it. Video types release their player before the default
        // back handling finishes the activity.
        if (mEbzFullscreenType == INTERSTITIAL_FULLSCREEN_TYPE || mEbzFullscreenType == BANNER_FULLSCREEN_TYPE) {
            mAdView.notifyClose();
        } else if (mEbzFullscreenType == VIDEO_CLASSIC_FULLSCREEN_TYPE) {
            mClassicVideo.releasePlayer();
            super.onBackPressed();
        } else if (mEbzFullscreenType == VIDEO_YOUTUBE_FULLSCREEN_TYPE) {
            mYoutubeVideo.releasePlayer();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs for the banner and interstitial types alike. The listener is removed so that the ad
        // view no longer calls back into a destroyed activity.
        if (mAdView != null) {
            mAdContentView.removeView(mAdView);
            mAdView.removeActivityListener();
            mAdView.onCloseInterstitial();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the interstitial reports its visibility to the ad view. Together with onPause, this
        // marks it not viewable whenever the activity leaves the foreground.
        if (mEbzFullscreenType == INTERSTITIAL_FULLSCREEN_TYPE) {
            mAdView.setViewable(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEbzFullscreenType == INTERSTITIAL_FULLSCREEN_TYPE) {
            mAdView.setViewable(false);
        }
    }

    @Override
    public boolean handleClose() {
        mAdContentView.removeView(mAdView);
        finish();
        return true;
    }
}
