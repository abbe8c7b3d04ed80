/*
 * Shows the remote firmware update log page in a WebView with caching turned off, so each opening
 * fetches the page from the server.
 */
package com.zallabex.zmnmodule.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zallabex.zmnmodule.R;

public class OtaLogActivity extends BaseZHActivity {

    private WebView webView;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_ota_log);
        setTitle("固件更新日志");
        webView = findViewById(R.id.xh_about_version_describe);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//获取最新的
        // JavaScript stays at the WebView default of disabled, so the page renders without
        // scripts.
        webView.loadUrl("http://www.patrol-service.example/lht/upload_log/versiondescribe.html");
    }
}
