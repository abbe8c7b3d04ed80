package com.zallabex.zmnmodule.network.wget;

/**
 * Told how much of a response body has been read.
 */
public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
