/*
 * Shows the about screen: the version label, a bundled HTML version description, and the review
 * number and data source stored in the current user's database record. Seven taps on the logo
 * within 2000 ms toggle between the "official" and "test" modes. Each toggle writes SWITCHMODEL to
 * MapzoneConfig, sets the application's model and updates the label. The sharedModel field holds
 * the current mode, so that the next toggle goes the other way.
 */
package com.zallabex.zmnmodule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.db.DBManager;

public class XhAboutActivity extends BaseZHActivity {

    private String sharedModel;
    WebView webView;
    /**
     * Tap times of the last seven logo taps, oldest first; slots not yet filled hold 0.
     */
    private long[] mHits;
    private TextView about_version;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.about);
        setTitle("关于");
        about_version = (TextView) findViewById(R.id.about_version);
        // initData later overwrites this text with the version and a mode suffix.
        about_version.setText("v" + getResources().getString(R.string.app_version));
        webView = (WebView) findViewById(R.id.xh_about_version_describe);
        webView.loadUrl("file:////android_asset/about/versiondescribe.html");
        View logo = findViewById(R.id.logo);
        mHits = new long[7];
        // Must be read before initData, which picks the label suffix from it; when no value is
        // stored, the mode is "official".
        sharedModel = MapzoneConfig.getInstance().getString("SWITCHMODEL", "official");
        initData();
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MzOnClickListener" , "onClick_try: ");
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于2000毫秒，即连续7次点击
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Slots that are still 0 fail this test once uptime is past 2000 ms, so fewer than
                // seven taps do nothing.
                if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
                    // sharedModel is updated on each toggle, so further toggles during the
                    // same visit switch back. An empty value counts as official.
                    if (sharedModel.equals("official") || TextUtils.isEmpty(sharedModel)) {//正式版
                        setActionInfo("进入测试模式");
                        getMapzoneApplication().setModel("test");
                        MapzoneConfig.getInstance().putString("SWITCHMODEL", "test");
                        sharedModel = "test";
                        about_version.setText("v" + getResources().getText(cn.dradavo.mapzone.R.string.app_version) + getResources().getString(cn.dradavo.mapzone.R.string.test));
                        showUpdateDialog();
                    } else if (sharedModel.equals("test")) {                //测试模式下
                        setActionInfo("进入正式模式");
                        getMapzoneApplication().setModel("official");
                        MapzoneConfig.getInstance().putString("SWITCHMODEL", "official");
                        sharedModel = "official";
                        about_version.setText("v" + getResources().getText(cn.dradavo.mapzone.R.string.app_version));
                        AlertDialogs.showCustomViewDialog(XhAboutActivity.this, "测试模式已关闭。");
                    }
                    // Clears the history so that the next toggle needs seven new taps.
                    mHits = new long[7];
                }
            }
        });
    }

    private void initData() {
        // The record is looked up by the logged-in user's phone number.
        String drawingReviewNo = DBManager.getInstance().getUserOperations()
                .selectByUserPhone(UserManager.getInstance().getXhUser().getUser_phone_num()).getDrawingReviewNo();
        if (!TextUtils.isEmpty(drawingReviewNo)) {
            // Text before "数据来源" is the review number and text after it is the data source. A
            // missing part is shown as empty.
            String[] parts = drawingReviewNo.split("数据来源");
            // For "ABC数据来源XYZ" this gives "审图号：ABC" and "数据来源XYZ".
            String xuhao = "审图号：" + (parts.length > 0 ? parts[0] : "");
            String shujulaiyuan = "数据来源" + (parts.length > 1 ? parts[1] : "");

            TextView shentuhao = (TextView) findViewById(R.id.shentuhao);
            TextView data_source = (TextView) findViewById(R.id.shujulaiyuan);
            shentuhao.setVisibility(View.VISIBLE);
            data_source.setVisibility(View.VISIBLE);
            shentuhao.setText(xuhao);
            data_source.setText(shujulaiyuan);
        }
        // Any mode other than "test" gets the official suffix.
        if (sharedModel.equals("test")) {
            about_version.setText(getResources().getString(cn.dradavo.mapzone.R.string.app_version) + getResources().getString(cn.dradavo.mapzone.R.string.test));
        } else {
            about_version.setText(getResources().getString(cn.dradavo.mapzone.R.string.app_version) + getResources().getString(cn.dradavo.mapzone.R.string.official));
        }
    }

    public MapzoneApplication getMapzoneApplication() {
        return (MapzoneApplication) getApplication();
    }


    /**
     * The dialog cannot be cancelled, so only the confirm button closes it.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(this).setTitle(cn.dradavo.mapzone.R.string.app_name)
                .setMessage("已切换到测试模式，会自动到测试服务器获取最新测试版本，此功能需要重启程序后才可生效。")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }


}
