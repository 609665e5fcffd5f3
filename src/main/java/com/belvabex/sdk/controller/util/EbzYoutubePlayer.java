/*
 * Plays a YouTube video in a WebView page built on the iframe API. setYoutubeUrl extracts the
 * video id, and playVideo formats that id into the page and registers this object as ebzPlayer.
 * The page then calls onReady, onEnded and onError back. Those calls arrive on a bridge thread and
 * are posted to the main looper before they reach the listener, which must be set first.
 */
package com.belvabex.sdk.controller.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/** Plays a YouTube video in YouTube's embedded player, and passes its events to its EbzVideoListener. */
public class EbzYoutubePlayer extends WebView {

    /**
     * A String.format pattern: %% yields a literal percent sign for the 100% sizes, and %s takes
     * the video id.
     */
    private static final String PLAYER_HTML = "<html><body style=\"margin:0;background:#000\"><div id=\"player\"></div>"
            + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
            + "function onYouTubeIframeAPIReady(){new YT.Player('player',{width:'100%%',height:'100%%',videoId:'%s',"
            + "playerVars:{autoplay:1,playsinline:1},events:{"
            + "onReady:function(e){e.target.playVideo();ebzPlayer.onReady();},"
            + "onStateChange:function(e){if(e.data==YT.PlayerState.ENDED)ebzPlayer.onEnded();},"
            + "onError:function(){ebzPlayer.onError();}}});}</script></body></html>";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mVideoId;
    private EbzVideoListener mListener;

    public EbzYoutubePlayer(Context context) {
        super(context);
    }

    public void setYoutubeUrl(String url) {
        Uri uri = Uri.parse(url);
        mVideoId = "youtu.be".equals(uri.getHost()) ? uri.getLastPathSegment() : uri.getQueryParameter("v");
    }

    public void setListener(EbzVideoListener listener) {
        mListener = listener;
    }

    public void playVideo() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(this, "ebzPlayer");
        loadDataWithBaseURL("https://www.youtube.com", String.format(PLAYER_HTML, mVideoId),
                "text/html", "UTF-8", null);
    }

    public void releasePlayer() {
        // Dropping the queued listener calls means nothing is reported after release, and loading
        // about:blank tears down the playing page.
        mHandler.removeCallbacksAndMessages(null);
        loadUrl("about:blank");
    }

    @JavascriptInterface
    public void onReady() {
        mHandler.post(() -> mListener.onPrepared());
    }

    @JavascriptInterface
    public void onEnded() {
        mHandler.post(() -> mListener.onComplete());
    }

    @JavascriptInterface
    public void onError() {
        mHandler.post(() -> mListener.onError());
    }
}
