/*
 * Shows one of two remote help pages in a WebView, picked by the "type" intent extra, with
 * JavaScript and zoom enabled and caching off.
 */
package com.zallabex.zmnmodule.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zallabex.zmnmodule.R;

public class CardExplainActivity extends BaseZHActivity {

    private WebView webView;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_card_explain);
        String type = getIntent().getStringExtra("type");

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // LOAD_NO_CACHE makes every opening fetch the page from the network instead of a stored
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//获取最新的
        webView.setWebChromeClient(new WebChromeClient());

        // "explain" loads the usage manual and "location_notice" loads the positioning page; any
        // other value sets neither a title nor a page.
        if (type.equals("explain")) {
            setTitle("巡护卡使用说明");
            webView.loadUrl("http://www.patrol-service.example/lht/upload_log/patrolCardManuals.html");
        } else if (type.equals("location_notice")) {
            setTitle("巡护卡定位");
            webView.loadUrl("http://www.patrol-service.example/lht/upload_log/patrolCardProblem.html");
        }
    }
}
