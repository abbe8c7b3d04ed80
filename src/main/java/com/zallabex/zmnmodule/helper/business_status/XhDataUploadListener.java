/*
 * Callback interface whose single method receives a result as a string.
 */
package com.zallabex.zmnmodule.helper.business_status;

public interface XhDataUploadListener {
    void onDataHttpResult(String result);
}
