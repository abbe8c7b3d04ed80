package com.zallabex.zmnmodule.network.wget;

/**
 * Told how a file download goes: started, percent done, the local path when finished, or why it
 * failed.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish(String path);

    void onFail(String errorInfo);
}
