/*
 * Shows a help page in a WebView whose query string carries the device model, brand, OS version
 * and HarmonyOS details from SystemUtil. If loading the main page fails, the WebView is hidden and
 * an error layout is shown instead. When the activity is destroyed, the WebView is detached from
 * its parent and destroyed.
 */
package com.zallabex.zmnmodule.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.utils.SystemUtil;

public class XhKeepBackgroundActivity extends BaseZHActivity {

    LinearLayout menuBar;
    WebView webView;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The layout must be set before the findViewById calls below, since every view they look
        // up lives in it.
        setContentView(R.layout.keep_background);
        // 1、去掉标题栏
        setIsShowTitleBar(false);
        // 2、显示帮助页面返回
        menuBar = findViewById(R.id.menu_bar);
        // The menu bar acts as the back control and closes the activity.
        menuBar.setOnClickListener(view -> finish());
        webView = findViewById(R.id.xh_about_version_describe);
        View error_layout = findViewById(R.id.error_layout);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        // File access and file-URL access are turned off, while content-provider access stays on.
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        // LOAD_NO_CACHE makes every load go to the network, so with no connection the main page
        // fails and the error layout below takes over.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Mixed-content compatibility mode is set only when SDK_INT is 22 or higher; on 21 and
        // below the WebView keeps its default.
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page currently shown switches to the error layout; failed
                // sub-resources such as images or scripts leave the WebView visible.
                if (request.getUrl().toString().equals(webView.getUrl())) {
                    error_layout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        });
        webSettings.setBlockNetworkImage(false);
        // The HarmonyOS flag is sent as 1 or 0, next to the HarmonyOS version string.
        String url = "https://help.example/patrol/help/help.htm?model=" + SystemUtil.getSystemModel()
                + "&brand=" + SystemUtil.getDeviceBrand()
                + "&version=" + SystemUtil.getSystemVersion()
                + "&is_harmonyos=" + (SystemUtil.isHarmonyOs() ? "1" : "0")
                + "&harmony_version=" + SystemUtil.getHarmonyVersion();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
        if (webView != null) {
            // The WebView is removed from its parent before destroy(), and nulling the field makes
            // any later run of this method skip the block.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
