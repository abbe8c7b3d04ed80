/*
 * Shows a help page about making phone calls, loaded in a WebView from the configured server root.
 * Every link the page navigates to is loaded by the activity's own client, which attaches the
 * current user's token as an Authorization header only when the link's scheme, host and port match
 * the server root; other links load without it. If the main page fails to load, the WebView is
 * hidden and an error layout is shown instead.
 */
package com.zallabex.zmnmodule;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

import java.util.HashMap;
import java.util.Map;

public class CallPhoneExplainActivity extends MzTitleBarActivity {

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setTitle("拨打电话说明");
        setContentView(R.layout.call_phone_activity);
        final WebView webview = findViewById(R.id.webview);
        final View error_layout = findViewById(R.id.error_layout);
        webview.setWebViewClient(new WebViewClient());

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning true tells the WebView the navigation is handled here, since the URL
                // is loaded explicitly with or without the header.
                if (isServerUrl(url)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Authorization", UserManager.getInstance().getUserToken());
                    view.loadUrl(url, map);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called for any failing resource, not only the main page, so only
                // a main-frame failure swaps in the error layout.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    error_layout.setVisibility(View.VISIBLE);
                    webview.setVisibility(View.GONE);
                }
            }
        });
        // Starts the first load; navigations from this page then go through the client installed
        // above.
        webview.loadUrl(HttpConstatnt.ROOT_IP_PORT + "/patrol/mobile/webService/help/call.html");
    }

    private static boolean isServerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri root = Uri.parse(HttpConstatnt.ROOT_IP_PORT);
        String host = target.getHost();
        String scheme = target.getScheme();
        return host != null && host.equalsIgnoreCase(root.getHost())
                && scheme != null && scheme.equalsIgnoreCase(root.getScheme())
                && target.getPort() == root.getPort();
    }
}
