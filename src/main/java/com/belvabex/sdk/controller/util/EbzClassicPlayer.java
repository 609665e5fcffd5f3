/*
 * Wraps VideoView to play one URL. setPlayData and setListener must both be called before
 * playVideo, which dereferences both. playVideo wires the optional controls, looping and muting
 * into the prepared callback. A self-reposting runnable reports the position once a second while
 * the video plays, until completion, error or releasePlayer removes it.
 */
package com.belvabex.sdk.controller.util;

import android.content.Context;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belvabex.sdk.controller.AdController;

/** Plays a video URL as its PlayerProperties ask, and reports to its EbzVideoListener. */
public class EbzClassicPlayer extends VideoView {

    private static final int PROGRESS_INTERVAL_MS = 1000;

    private AdController.PlayerProperties mProperties;
    private String mUrl;
    private EbzVideoListener mListener;

    /**
     * Reposts itself every PROGRESS_INTERVAL_MS whether or not the video is playing, so with
     * autoPlay off it keeps polling but reports nothing until playback starts.
     */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                mListener.onProgress(getCurrentPosition());
            }
            postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public EbzClassicPlayer(Context context) {
        super(context);
    }

    public void setPlayData(AdController.PlayerProperties properties, String url) {
        mProperties = properties;
        mUrl = url;
    }

    public void setListener(EbzVideoListener listener) {
        mListener = listener;
    }

    public void playVideo() {
        if (mProperties.showControl) {
            MediaController controller = new MediaController(getContext());
            controller.setAnchorView(this);
            setMediaController(controller);
        }
        setOnPreparedListener(mp -> {
            mp.setLooping(mProperties.doLoop);
            if (mProperties.audioMuted) {
                // Zero on both channels mutes this player without changing the device volume.
                mp.setVolume(0f, 0f);
            }
            mListener.onPrepared();
        });
        setOnCompletionListener(mp -> {
            removeCallbacks(mProgress);
            mListener.onComplete();
        });
        setOnErrorListener((mp, what, extra) -> {
            removeCallbacks(mProgress);
            mListener.onError();
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });
        setVideoURI(Uri.parse(mUrl));
        if (mProperties.autoPlay) {
            start();
        }
        post(mProgress);
    }

    public void releasePlayer() {
        removeCallbacks(mProgress);
        stopPlayback();
    }
}
