/*
 * Runs a patrol card firmware upgrade screen in three stages: it downloads the firmware file,
 * hands it to PatrolCardsModel for transfer, then waits while the card restarts. The progress
 * circle is split by stage: download fills 0–20%, transfer 20–80%, and the restart wait 80–100%. A
 * 10-second timeout in overtimeHandler, with the pending task kept in runnable, turns a stalled
 * transfer into a transfer error. isGainVersion is set by the Bluetooth callback and read by the
 * waiting thread to pick the final result. uploadPage redraws the three step markers and the
 * result text for each state code.
 */
package com.zallabex.zmnmodule.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.ToastUtil;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.network.wget.DownloadListener;
import com.zallabex.zmnmodule.network.wget.DownloadUtil;
import com.zallabex.zmnmodule.patrolcards.BlueToothStateManage;
import com.zallabex.zmnmodule.patrolcards.BytesUtils;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsCallback;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;
import com.zallabex.zmnmodule.patrolcards.bean.PatrolCardsBean;
import com.zallabex.zmnmodule.view.CircleProgressView;

/**
 * @desc 巡护卡固件升级进度
 */
public class OtaProcessActivity extends MzTitleBarActivity {


    private TextView downloadIng,downloadIngText;
    private TextView uploadIng,uploadIngText ;
    private TextView upgradeIng,upgradeIngText;
    private CircleProgressView circleProgress;
    private TextView progressText;
    private TextView upgradeState;
    private TextView upgradeHint;
    private Button accomplish;


    /**
     * State codes passed to uploadPage; its switch uses the same literals 0x01–0x08, so a changed
     * value here must also change there.
     */
    private int downLoad = 0x01;
    private int upload = 0x02;
    private int upgrade = 0x03;
    private int downLoadErr = 0x04;
    private int upgradeErr = 0x05;
    private int upgradeFinish = 0x06;
    private int upgradeFinishErr = 0x07;
    private int upgradeFailure = 0x08;
    /**
     * Holds the most recently posted timeout task, so removeCallbacks can cancel exactly that one
     * before a new one is armed.
     */
    private Runnable runnable;
    /**
     * Built while the activity is constructed on the UI thread, so it uses the main looper and
     * timeout tasks may touch views directly.
     */
    private Handler overtimeHandler = new Handler();
    private boolean isGainVersion = false;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_ota_process);
        setTitle("巡护卡固件升级");
        setActionInfo("巡护卡固件升级进度界面");
        goneBarBack();
        // Must run before any uploadPage call, because uploadPage writes to the views that
        // initView looks up.
        initView();
        // Registered before startDownLoad, so the callback is in place before onFinish starts the
        // transfer with patrilCardsFota.
        PatrolCardsModel.getInstance().setBlueToothOtaCallBack(new PatrolCardsCallback() {
            @Override
            public void fotaProgress(String fotaProgress) {
                runOnUiThread(()->{
                    // Every report cancels the pending timeout, so the 10-second window restarts
                    // on each one; "完成" and "失败" leave no timeout armed.
                    overtimeHandler.removeCallbacks(runnable);
                    if(fotaProgress.equals("完成")) {
                        uploadPage(upgrade);
                        awaitUpgradeFinish();
                    }else if(fotaProgress.equals("失败")) {
                        uploadPage(upgradeErr);
                    }else {
                        // Re-arms the watchdog: if no further report arrives within 10 s, the
                        // transfer step is marked failed.
                        overtimeHandler.postDelayed(runnable = ()->{
                            uploadPage(upgradeErr);
                        },10000);
                        // Any report other than "完成" or "失败" must parse as an integer, expected
                        // 0–100, which maps to 20–80% in steps of 3. For example, 37 gives 37/5 =
                        // 7 and 20 + 21 = 41%, and 100 gives 80%.
                        circleProgress.setProgress(20 + (Integer.valueOf(fotaProgress)/5)*3);
                        progressText.setText((20 + (Integer.valueOf(fotaProgress)/5)*3) + "%");
                    }
                });
            }

            @Override
            public void gainFirmwareVersion(PatrolCardsBean patrolCardsBean) {
                // Records that the card reported a version; awaitUpgradeFinish reads this both to
                // pace itself and to choose the final state.
                isGainVersion = true;
                BlueToothStateManage.getInstance().setPatrolCardsBean(patrolCardsBean);
            }
        });
        startDownLoad();
    }

    /**
     * 设备重启等待升级完成
     */
    private void awaitUpgradeFinish() {
        // The wait runs on a background thread so its sleeps don't block the UI. Each progress
        // step is posted back with runOnUiThread.
        new Thread(()->{
            // Counts 80 to 100 inclusive, which is 21 steps. At 1500 ms per step that is about
            // 31.5 s; once a version is reported the pace drops to 300 ms, about 6.3 s.
            int i = 80;
            while (i<=100) {
                try {
                    // Copies the loop counter into a per-iteration local, because the lambda can
                    // only capture an effectively final value.
                    int progress = i;
                    runOnUiThread(()->{
                        circleProgress.setProgress(progress);
                        progressText.setText(progress + "%");
                        // The outcome is decided only at 100%, using isGainVersion as it stands at
                        // that moment. A version that arrives earlier shortens the wait.
                        if(progress==100) {
                            if(isGainVersion) {
                                // Success requires that the version the card reports after restart
                                // equals the expected new version held by BlueToothStateManage.
                                if (BlueToothStateManage.getInstance().getPatrolCardsBean().getVER().equals(BlueToothStateManage.getInstance().getNewVersion())) {
                                    uploadPage(upgradeFinish);
                                } else {
                                    uploadPage(upgradeFailure);
                                }
                            }else{
                                uploadPage(upgradeFinishErr);
                            }
                        }
                    });
                    // Re-checked on every iteration, so the wait speeds up as soon as
                    // gainFirmwareVersion fires.
                    if(isGainVersion) {
                        Thread.sleep(300);
                    }else{
                        Thread.sleep(1500);
                    }
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the only way off this screen is the accomplish button,
        // which uploadPage shows only in a final state.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //按返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取下载的固件文件
     */
    private void startDownLoad() {
        uploadPage(downLoad);
        // The remote path and the local path under the app root folder share the same file name,
        // taken from BlueToothStateManage.
        DownloadUtil.download("/lht/dradavo/patrolcard/" +
                BlueToothStateManage.getInstance().getOtaFileName(),
                MapzoneConfig.getInstance().getMZRootPath() + "/巡护卡固件/" +
                        BlueToothStateManage.getInstance().getOtaFileName(), new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {
                Log.i("download","onProgress: " + progress);
                runOnUiThread(()->{
                    // Download progress, expected 0–100, fills only the first fifth of the circle;
                    // for example, 50 shows 10%.
                    circleProgress.setProgress(progress/5);
                    progressText.setText((progress/5) + "%");
                });
            }

            @Override
            public void onFinish(String path) {
                runOnUiThread(()->{
                    Log.i("download","onProgress: " + path);

                    // The bytes from BytesUtils.hashV2 and the local path are both passed to
                    // patrilCardsFota, which starts the Bluetooth transfer.
                    byte[] fileBytes =  BytesUtils.hashV2(path);
                    PatrolCardsModel.getInstance().patrilCardsFota(fileBytes,path);
                    uploadPage(upload);
                    // Arms the first transfer timeout: if fotaProgress never reports within 10 s,
                    // the transfer step shows as failed.
                    overtimeHandler.postDelayed(runnable = ()->{
                        uploadPage(upgradeErr);
                    },10000);
                });
            }

            @Override
            public void onFail(String errorInfo) {
                Log.i("download","onProgress: " + errorInfo);
                runOnUiThread(()->{
                    // Shows the download error text as a toast before the download step is marked
                    // failed.
                    ToastUtil.showToastTop(context,errorInfo);
                    uploadPage(downLoadErr);
                });
            }
        });
    }

    /**
     * @param progress 当前的升级状态
     */
    private void uploadPage(int progress) {
        // Every case resets all three markers, so no icon or bold text carries over from an
        // earlier state. A code outside 0x01–0x08 changes nothing.
        switch (progress) {
            case 0x01://下载固件
                downloadIng.setBackgroundResource(R.drawable.img_zhengzaijinxing);
                downloadIng.setText("");

                uploadIng.setBackgroundResource(0);
                uploadIng.setText("2");

                upgradeIng.setBackgroundResource(0);
                upgradeIng.setText("3");

                downloadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
                uploadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                upgradeIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                break;
            case 0x02://传输固件
                downloadIng.setBackgroundResource(0);
                downloadIng.setText("1");

                uploadIng.setBackgroundResource(R.drawable.img_zhengzaijinxing);
                uploadIng.setText("");

                upgradeIng.setBackgroundResource(0);
                upgradeIng.setText("3");

                downloadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                uploadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
                upgradeIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                break;
            case 0x03://升级固件
                downloadIng.setBackgroundResource(0);
                downloadIng.setText("1");

                uploadIng.setBackgroundResource(0);
                uploadIng.setText("2");

                upgradeIng.setBackgroundResource(R.drawable.img_zhengzaijinxing);
                upgradeIng.setText("");

                downloadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                uploadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                upgradeIngText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
                break;
            case 0x04://下载失败
                downloadIng.setBackgroundResource(R.drawable.img_shibai);
                downloadIng.setText("");

                uploadIng.setBackgroundResource(0);
                uploadIng.setText("2");

                upgradeIng.setBackgroundResource(0);
                upgradeIng.setText("3");

                downloadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
                uploadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                upgradeIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常

                // The three failure states (0x04, 0x05, 0x08) recolor the circle and its text and
                // label the button "退出". The success states keep the default colors.
                upgradeState.setText("升级失败，下载固件过程出现异常!");
                accomplish.setText("退出");
                accomplish.setVisibility(View.VISIBLE);

                circleProgress.setProgColor(R.color.info_text_color);
                progressText.setTextColor(this.getResources().getColor(R.color.info_text_color));
                progressText.setText("升级失败");
                break;
            case 0x05://传输失败
                downloadIng.setBackgroundResource(0);
                downloadIng.setText("1");

                uploadIng.setBackgroundResource(R.drawable.img_shibai);
                uploadIng.setText("");

                upgradeIng.setBackgroundResource(0);
                upgradeIng.setText("3");

                downloadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                uploadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
                upgradeIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常

                upgradeState.setText("升级失败，传输固件过程出现异常!");
                accomplish.setText("退出");
                accomplish.setVisibility(View.VISIBLE);

                circleProgress.setProgColor(R.color.info_text_color);
                progressText.setTextColor(this.getResources().getColor(R.color.info_text_color));
                progressText.setText("升级失败");
                break;
            case 0x06://升级完成，校验版本成功
                downloadIng.setBackgroundResource(0);
                downloadIng.setText("1");

                uploadIng.setBackgroundResource(0);
                uploadIng.setText("2");

                upgradeIng.setBackgroundResource(0);
                upgradeIng.setText("3");

                downloadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                uploadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                upgradeIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常

                // Both completion states relabel the button "完成", but its click action stays
                // finish(), the same as for "退出".
                upgradeState.setText( "升级成功!" );
                accomplish.setText("完成");
                accomplish.setVisibility(View.VISIBLE);
                progressText.setText("升级成功");
                break;
            case 0x07://升级完成，未获取到固件升级版本
                downloadIng.setBackgroundResource(0);
                downloadIng.setText("1");

                uploadIng.setBackgroundResource(0);
                uploadIng.setText("2");

                upgradeIng.setBackgroundResource(0);
                upgradeIng.setText("3");

                downloadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                uploadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                upgradeIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常

                // Reached when the card never reported a version before the wait ended, so the
                // result is shown as not yet verified rather than as a failure.
                upgradeState.setText("升级完成,升级结果待验证" );
                accomplish.setText("完成");
                accomplish.setVisibility(View.VISIBLE);
                progressText.setText("升级完成");
                break;
            case 0x08://升级完成，校验版本失败
                downloadIng.setBackgroundResource(0);
                downloadIng.setText("1");

                uploadIng.setBackgroundResource(0);
                uploadIng.setText("2");

                upgradeIng.setBackgroundResource(0);
                upgradeIng.setText("3");

                downloadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                uploadIngText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//正常
                // Unlike the other completion states, the version mismatch keeps the upgrade step
                // label bold, marking that step as the one that failed.
                upgradeIngText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗

                upgradeState.setText("升级失败,升级过程出现异常!");
                accomplish.setText("退出");
                accomplish.setVisibility(View.VISIBLE);

                circleProgress.setProgColor(R.color.info_text_color);
                progressText.setTextColor(this.getResources().getColor(R.color.info_text_color));
                progressText.setText("升级失败");
                break;
        }
    }

    private void initView() {
        downloadIng = findViewById(R.id.download_ing);
        downloadIngText = findViewById(R.id.download_ing_text);
        uploadIng = findViewById(R.id.upload_ing);
        uploadIngText = findViewById(R.id.upload_ing_text);
        upgradeIng = findViewById(R.id.upgrade_ing);
        upgradeIngText = findViewById(R.id.upgrade_ing_text);
        circleProgress = findViewById(R.id.circle_progress);
        progressText = findViewById(R.id.progress_text);
        upgradeState = findViewById(R.id.upgrade_state);
        // upgradeHint is looked up here but never written in this class.
        upgradeHint = findViewById(R.id.upgrade_hint);
        accomplish = findViewById(R.id.accomplish);
        // This button becomes visible only in a final state and is the only exit, since the back
        // key is blocked.
        accomplish.setOnClickListener(v->{
            finish();
        });
    }
}
