/*
 * Shows an update dialog whose content depends on the launching Intent's type. An error type logs
 * the message and closes. A download type shows the app name, the version and HTML update notes,
 * with a confirm button and, unless the update is forced, a cancel button. Confirming passes
 * mUniCallBack to the shared update manager; its messages with what 1 switch to an error panel,
 * and messages with what 2 drive a progress panel on the UI thread. At 100 percent the panel
 * hides, confirm is re-enabled and the APK at the reported path is installed, while forceUpdate
 * decides when the screen closes.
 */
package com.dradavo.update.grauscaleupdate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradavo.update.R;
import com.dradavo.update.bean.UpdateHelper;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.AppUtil;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

public class DialogActivity extends Activity implements View.OnClickListener {

    /**
     * Set in initData from the Intent and read again in initView to choose the error or download
     * panel.
     */
    private String intentType;
    private Location location;
    /**
     * When true, cancel is hidden, the prompt stays visible after confirming, and neither
     * onActivityResult nor onRestart closes the activity.
     */
    private boolean forceUpdate = false;
    /**
     * Set once an activity result arrives, so onRestart no longer treats the return to the
     * foreground as the user leaving without acting.
     */
    private boolean isOnActivityResult = false;
    private FrameLayout fl_dialogactivity;
    private TextView dialog_message_tv;
    private String downLoadVersion;
    private String updateInfo;
    private LinearLayout dialog_ll;
    private LinearLayout progess_content;
    private ProgressBar progessbar;
    private TextView download_num;
    private TextView downloadinfo;
    private Button dialog_sure;
    /**
     * Holds either the error text from the Intent or the download error text from the callback,
     * for whichever error path runs.
     */
    private String message;
    private LinearLayout progess_ll;
    /**
     * Filled from the first progress message that carries a path and used for the install at 100
     * percent.
     */
    private String saveLocalPath;
    /** 下载回调 */
    public UniCallBack<Message> mUniCallBack = new UniCallBack<Message>() {

        // Every view change here is posted with runOnUiThread, while message and saveLocalPath are
        // assigned directly on the calling thread.
        @Override
        protected void onResult_try(int taskCode, String taskName, Message progress) throws Exception {

            int code = progress.what;
            if (code == 1) {// 下载出错

                DialogActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.progess_ll).setVisibility(View.INVISIBLE);
                    }
                });
                // Stored before showDownloadErrorMessage is called so that its runnable displays
                // this text.
                message = (String) progress.obj;

                showDownloadErrorMessage();
            } else if (code == 2) {// 正在下载

                // arg1 carries the percentage; it is copied into a final local so the posted
                // runnable uses this message's value.
                final int process = progress.arg1;
                // Only the first non-empty path is kept, so later messages cannot replace it.
                if (TextUtils.isEmpty(saveLocalPath)) {

                    saveLocalPath = (String) progress.obj;
                }
                DialogActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setProcess(process);
                    }
                });
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Density is adapted before super.onCreate and inflation so the layout is built with the
        // adjusted density.
        LayoutAdaption.setCustomDensity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_dialog);
        // Must run before initView, which branches on the intentType read here.
        initData();
        initView();

    }

    /** 初始化传过来的数据 */
    private String initData() {

        Intent intent = getIntent();
        intentType = intent.getStringExtra(GrayScaleUpdateStrings.IntentType);
        if (intentType.equals(GrayScaleUpdateStrings.INTENTTYPE_DOWNLOAD)) {

            // A download Intent is expected to carry a list under "Location"; only its first
            // element is kept.
            ArrayList<Location> locationList = intent.getParcelableArrayListExtra("Location");
            location = locationList.get(0);
            downLoadVersion = intent.getStringExtra(GrayScaleUpdateStrings.NEWVERSION);
            updateInfo = intent.getStringExtra(GrayScaleUpdateStrings.UPDATEINFO);
            // Defaults to an optional update when the extra is absent.
            forceUpdate = intent.getBooleanExtra(GrayScaleUpdateStrings.FORCEUPDATE, false);
        } else if (intentType.equals(GrayScaleUpdateStrings.INTENTTYPE_ERROR)) {

            message = intent.getStringExtra(GrayScaleUpdateStrings.MESSAGE);
        }

        return message;
    }


    /**
     * Lets the window draw behind the status bar: the translucent status flag only on KitKat,
     * fitsSystemWindows on the content root's first child when activate is true, and on API 21 and
     * above a stable full-screen layout that draws the bar background itself.
     */
    public void setFitSystem(boolean activate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (activate) {
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mChildView.setFitsSystemWindows(true);
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Clears any translucent status flag so the bar background is drawn through
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS instead.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    private LinearLayout update_dialog_ll;

    private void initView() {

        dialog_ll = (LinearLayout) findViewById(R.id.dialog_ll);
        progess_ll = (LinearLayout) findViewById(R.id.progess_ll);
        progess_content = (LinearLayout) findViewById(R.id.progess_content);
        update_dialog_ll = (LinearLayout) findViewById(R.id.update_dialog_ll);
        dialog_sure = (Button) findViewById(R.id.dialog_sure);
        fl_dialogactivity = (FrameLayout) findViewById(R.id.fl_dialogactivity);
        // Only the error type takes the error path; every other type, including an unrecognised
        // one, gets the download dialog.
        if (intentType.equals(GrayScaleUpdateStrings.INTENTTYPE_ERROR)) {

            showErrorMessage();
        } else {

            showDownLoadMessage();
        }
    }


    private void showDownLoadMessage() {

        // Only the update prompt is shown; the progress panel is left INVISIBLE, which is the
        // state setProcess checks before building it.
        dialog_ll.setVisibility(View.GONE);
        progess_ll.setVisibility(View.INVISIBLE);
        update_dialog_ll.setVisibility(View.VISIBLE);

        DisplayMetrics dm = new DisplayMetrics();
        // 获得屏幕宽度 像素
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes the prompt panel to the full screen in pixels so it covers the whole window.
        FrameLayout.LayoutParams fl_layoutParams = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        update_dialog_ll.setLayoutParams(fl_layoutParams);

        TextView dialog_app_name = (TextView) findViewById(R.id.dialog_app_name);
        TextView dialog_app_version = (TextView) findViewById(R.id.dialog_app_version);
        TextView dialog_update_content = (TextView) findViewById(R.id.dialog_update_content);

        dialog_app_name.setText("应用：" + MapzoneConfig.getInstance().getAppName());
        dialog_app_version.setText("版本：" + downLoadVersion);
        // The notes are parsed as HTML, so tags in updateInfo format the text.
        dialog_update_content.setText(Html.fromHtml(updateInfo));
        // 是否强制更新
        if (forceUpdate) {

            findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            dialog_sure.setOnClickListener(this);
        } else {

            findViewById(R.id.dialog_cancel).setOnClickListener(this);
            dialog_sure.setOnClickListener(this);
        }

    }

    /**
     * Although called from onCreate, the work is posted to the UI thread; the message is only
     * logged and the activity finishes, so the text is never displayed.
     */
    private void showErrorMessage() {
        DialogActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                update_dialog_ll.setVisibility(View.GONE);
                progess_ll.setVisibility(View.INVISIBLE);
                MZLog.MZStabilityLog(message);
                finish();
            }
        });

    }

    /**
     * Switches to the error panel, with the app name as title, the stored message as body and a
     * button that closes the activity.
     */
    private void showDownloadErrorMessage() {

        DialogActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                update_dialog_ll.setVisibility(View.GONE);
                progess_ll.setVisibility(View.INVISIBLE);
                dialog_ll.setVisibility(View.VISIBLE);

                TextView dialog_title_tv = (TextView) findViewById(R.id.dialog_title_tv);
                TextView dialog_message_tv = (TextView) findViewById(R.id.dialog_message_tv);
                Button dialog_cancel2 = (Button) findViewById(R.id.dialog_cancel2);

                dialog_message_tv.setText(message);
                dialog_title_tv.setText(MapzoneConfig.getInstance().getAppName());
                dialog_cancel2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });
            }
        });
    }

    /**
     * 开始下载
     * @param uniCallBack 下载进度与出错的回调
     */
    public void downloadSoftware(UniCallBack<Message> uniCallBack) {

        // 下载文件
        GrayscaleUpdateHelper.getInstance().grayscaleUpdateManager.downloadSoftware(uniCallBack);
    }

    /**
     * Builds the progress panel on first use, full screen and centred. For example, at density 3
     * the threshold is 780 px, so on a 720 px wide screen the content is narrowed to 620 px.
     */
    private void initProgress() {

        final WindowManager windowManager = getWindowManager();
        final Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        FrameLayout.LayoutParams fl_layoutParams = new FrameLayout.LayoutParams(outMetrics.widthPixels, outMetrics.heightPixels);
        fl_layoutParams.gravity = Gravity.CENTER;

        progess_ll.setVisibility(View.VISIBLE);
        progess_ll.setLayoutParams(fl_layoutParams);

        // 260 is in dp; multiplying by density gives pixels to compare with the screen width.
        if (260 * outMetrics.density > outMetrics.widthPixels) {

            LinearLayout.LayoutParams ll_content_parmas = new LinearLayout.LayoutParams(outMetrics.widthPixels - 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_content_parmas.gravity = Gravity.CENTER;

            progess_content.setLayoutParams(ll_content_parmas);
        }

        progessbar = (ProgressBar) findViewById(R.id.progessbar);
        download_num = (TextView) findViewById(R.id.download_num);
        downloadinfo = (TextView) findViewById(R.id.downloadinfo);
        // Shows the expected file name; an app name App and version 1.2 give "App_1.2.apk".
        downloadinfo.setText("正在下载 " + MapzoneConfig.getInstance().getAppName() + "_" + downLoadVersion + ".apk");
    }

    /**
     * Runs on the UI thread for each progress message. Because the panel starts INVISIBLE, the
     * first call builds it. Values above 100 are clamped to 100, and any exception is logged and
     * swallowed so a failed update does not crash the dialog.
     */
    public void setProcess(int process) {
        try {

            // After completion hides the panel, any later progress message builds it again.
            if (progess_ll.getVisibility() == View.GONE || progess_ll.getVisibility() == View.INVISIBLE) {

                initProgress();
            }
            // 防止超出 100 %
            if (process > 100) {

                process = 100;
            }

            if (progessbar != null) {

                progessbar.setProgress(process);
                download_num.setText("完成后自动安装:" + process + "%");
            }
            // Because of the clamp, a value such as 120 also reaches this branch and starts the
            // install.
            if (process == 100) {

                download_num.setText("完成后自动安装:" + "100%");
                Log.e("uploadSoftwareInfo", "progress == 100" + " ");
                progess_ll.setVisibility(View.INVISIBLE);
                // Re-enables confirm so the user can start the download again after the install
                // screen is left.
                setSureClickable(true);
                // 安装 APK
                AppUtil.installApk(this, saveLocalPath, 653);
            }
        } catch (Exception e) {

            Log.e("setProcess", "setProcess: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Marks that a result arrived and passes the request code to UpdateHelper. Only an optional
     * update closes here; a forced one keeps the dialog open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        isOnActivityResult = true;
        UpdateHelper.getInstance().onActivityResult(this, requestCode);
        // 是否强制更新 非强制更新就关掉这个界面
        if (!forceUpdate) {

            finish();
        }
        Log.e("onActivityResult", "onActivityResult: ");
    }

    /**
     * Returning to the foreground without an activity result, for example after pressing Home,
     * closes an optional update; a forced one stays.
     */
    @Override
    protected void onRestart() {
        Log.e("onRestart", "onRestart: ");
        super.onRestart();
        // 回到前台 判断是否弹出对话框 然后是否更新或者关闭Activity
        if (!isOnActivityResult && !forceUpdate) {

            finish();
        }
    }

    /**
     * Returns true without calling super, so key presses delivered here, Back included, are
     * consumed and do not dismiss the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.KEYCODE_BACK) {
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Cancel is only wired for optional updates, so it simply closes the screen.
        if (id == R.id.dialog_cancel) {

            finish();
        } else if (id == R.id.dialog_sure) {

            // 下载
            if (!forceUpdate) {
                // An optional update hides the prompt during the download; a forced one keeps it
                // visible behind the progress panel.
                update_dialog_ll.setVisibility(View.INVISIBLE);
            }
            downloadSoftware(mUniCallBack);
            // Disabled at once so repeated taps do not start more downloads until progress reaches
            // 100.
            setSureClickable(false);
        }
    }

    /**
     * Passing true restores the blue, clickable and focusable confirm button; passing false greys
     * it out and blocks clicks and focus.
     */
    private void setSureClickable(boolean isSetColorCanClick) {

        if (isSetColorCanClick) {

            dialog_sure.setTextColor(Color.rgb(3, 169, 244));
            dialog_sure.setClickable(true);
            dialog_sure.setFocusable(true);
        } else {

            dialog_sure.setTextColor(Color.GRAY);
            dialog_sure.setClickable(false);
            dialog_sure.setFocusable(false);
        }
    }
}
