/*
 * Opens the training site's page in an embedded web view with JavaScript and zoom enabled.
 */
package com.zallabex.zmnmodule.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

/**
 * The training assistant: the training site's page (PXZS_ROOT_IP_PORT + PXZS_SERVICE) in a web
 * view.
 */
public class PXZSActivity extends BaseZHActivity {

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_card_explain);
        setTitle("陪训助手");
        WebView webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Without a WebViewClient, links would be handed to an outside browser. With one,
        // navigation stays in this view.
        webView.setWebViewClient(new WebViewClient());
        // The two parts are joined with no separator, so the constants must provide the slash
        // themselves.
        webView.loadUrl(HttpConstatnt.PXZS_ROOT_IP_PORT + HttpConstatnt.PXZS_SERVICE);
    }
}
