/*
 * Callbacks through which both players report playback events and position.
 */
package com.belvabex.sdk.controller.util;

public interface EbzVideoListener {
    void onComplete();

    void onPrepared();

    void onError();

    void onProgress(int pos);
}
