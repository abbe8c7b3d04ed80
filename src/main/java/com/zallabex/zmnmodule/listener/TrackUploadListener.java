/*
 * Callback with one method, signalling that a track upload has succeeded.
 */
package com.zallabex.zmnmodule.listener;

public interface TrackUploadListener {
    void uploadSeccess();
}
