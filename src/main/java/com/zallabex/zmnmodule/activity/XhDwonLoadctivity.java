/*
 * Sets the app-download layout and its title when the screen is created.
 */
package com.zallabex.zmnmodule.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.zallabex.zmnmodule.R;

public class XhDwonLoadctivity extends MzTitleBarActivity{

    WebView webView;
    private ImageView ivVack;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_xh_downloadapp);
        setTitle("APP下载");
    }

}
