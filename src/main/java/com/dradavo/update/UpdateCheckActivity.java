/*
 * Screen that checks for a newer app version and shows what it finds. On creation it fills in the
 * app name and installed version, then immediately starts a grayscale update check. The button
 * repeats that check. The status callback moves onto the main thread, re-enables the button, hides
 * progress and, when a status bean arrives, shows its version and HTML update notes. Lifecycle and
 * activity-result events are forwarded to UpdateHelper, whose callbacks are cleared when the
 * screen is destroyed.
 */
package com.dradavo.update;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradavo.update.bean.UpdateHelper;
import com.dradavo.update.bean.UpdateInfo;
import com.dradavo.update.bean.UpdateLog;
import com.dradavo.update.grauscaleupdate.GrayscaleUpdateHelper;
import com.dradavo.update.grauscaleupdate.bean.UpdateStatusBean;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.AppUtil;

import java.util.List;

public class UpdateCheckActivity extends MzTitleBarActivity {

    private TextView tvAppName;
    protected ProgressBar progressBar;
    protected ImageView progressBg;
    protected TextView tvCheckText,tvNowVersion;
    protected TextView tvNewVersion;
    protected TextView tvUpContent;
    protected TextView tvCheckUpdate;
    private String[] dotText = new String[]{" . ", " . . ", " . . ."};
    private ValueAnimator valueAnimator;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The layout must be set before init(), because findView() looks up its views in it.
        setContentView(R.layout.activity_update_check);
        init();
    }

    protected void findView(){
        tvAppName = findViewById(R.id.tv_app_infor_update_activity);
        progressBar = findViewById(R.id.ac_title_progress);
        progressBg = findViewById(R.id.ac_title_progress_bg);
        tvCheckText = findViewById(R.id.ac_app_check_text);
        tvNowVersion =findViewById(R.id.ac_app_now_version);
        tvNewVersion = findViewById(R.id.ac_app_new_version);
        tvUpContent = findViewById(R.id.ac_app_update_content);
        tvCheckUpdate = findViewById(R.id.ac_app_update_button);
    }

    protected  void init(){
        setTitle("软件更新");

        findView();


        String nowVersion = getResources().getString(R.string.app_name);
        // The installed version fills both labels until a result replaces the new version. A
        // version name of 1.2.0, for example, shows as "v1.2.0".
        String versionName = "v"+ AppUtil.getAppVersionName(context);
        tvAppName.setText(nowVersion);
        tvNowVersion.setText(versionName);
        tvNewVersion.setText(versionName);

        GrayscaleUpdateHelper.getInstance().update(statusUniCallBack);
        // Lets long update notes scroll inside the TextView instead of being cut off.
        tvUpContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        tvCheckUpdate.setOnClickListener(viewListen);
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            checkUpdate();
        }
    };

    protected void checkUpdate(){
        // The button stays disabled until the status callback re-enables it, which prevents
        // overlapping checks. Old notes are cleared so they are not mistaken for the new result.
        tvCheckUpdate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        tvUpContent.setText("");
        tvCheckText.setText("正在检查更新...");
        GrayscaleUpdateHelper.getInstance().update(statusUniCallBack);

    }

    /**
     * Posting this reruns the check. onDestroy_try removes it from tvAppName's queue, so a pending
     * run cannot reach the views after the screen is gone.
     */
    private Runnable runAction = new Runnable() {
        @Override
        public void run() {
            checkUpdate();

        }
    };

    /**
     * 回调中的第三个参数可能为空，需判断
     */
    private UniCallBack<UpdateStatusBean> statusUniCallBack = new UniCallBack<UpdateStatusBean>() {
        @Override
        protected void onResult_try(int requestCode, String errorMsg, UpdateStatusBean updateStatusBean) throws Exception {
            // View changes must run on the main thread, so the work is posted through
            // runOnUiThread whatever thread delivers the result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null bean means no update package was found. The new-version label then
                    // keeps the installed version.
                    if (updateStatusBean != null) {
                        // updateStatusBean可以获取到相关的数据
                        tvCheckUpdate.setEnabled(true);
                        progressBar.setVisibility(View.INVISIBLE);
                        tvNewVersion.setText("v" + updateStatusBean.getVersion());
                        tvCheckText.setText("检查完毕");
                        // The update info is treated as HTML markup and rendered as styled text.
                        tvUpContent.setText(Html.fromHtml(updateStatusBean.getUpdate_info()));
                    } else {
                        //如果未检测到更新包
                        tvCheckUpdate.setEnabled(true);
                        progressBar.setVisibility(View.INVISIBLE);
                        tvCheckText.setText("检查完毕");
                    }
                }
            });
        }
    };
    private UniCallBack<UpdateInfo> checkCallBack = new UniCallBack<UpdateInfo>(){
        @Override
        protected void onResult_try(int requestCode, String errorMsg, UpdateInfo result) throws Exception {
            // Null results are ignored, so the button and progress are left as they were.
            if (result!=null) {
                checkFinished(result);
            }
        }
    };
    private UniCallBack<List<UpdateLog>> logsCallBack = new UniCallBack<List<UpdateLog>>(){
        @Override
        protected void onResult_try(int requestCode, String errorMsg, List<UpdateLog> result) throws Exception {
            // Only the first log entry is shown. A null or empty list leaves the notes unchanged.
            if (result!=null&&result.size()!=0) {
                UpdateLog logs = result.get(0);

                tvUpContent.setText(Html.fromHtml(logs.getContent()));
            }
        }
    };
    /**
     * Produces the same finished state as the status callback, but reads the version from
     * UpdateInfo.getStrVersion().
     */
    protected void checkFinished(UpdateInfo result){
        tvCheckUpdate.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        tvNewVersion.setText("v" + result.getStrVersion());
        tvCheckText.setText("检查完毕");
    }


    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
        tvAppName.removeCallbacks(runAction);
        // Detaches UpdateHelper's callbacks so they do not reach this destroyed activity.
        UpdateHelper.getInstance().clearUniCallBack();
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // UpdateHelper receives this activity on resume and on pause, so it can follow which
        // screen is in front.
        UpdateHelper.getInstance().onResume(this);
    }

    @Override
    protected void onPause_try() throws Exception {
        super.onPause_try();
        UpdateHelper.getInstance().onPause(this);
    }

    @Override
    protected void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
        super.onActivityResult_try(requestCode, resultCode, data);
        // Only requestCode is passed on, so UpdateHelper does not see resultCode or data.
        UpdateHelper.getInstance().onActivityResult(this,requestCode);
    }

}
