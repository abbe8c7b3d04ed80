/*
 * Records audio through an AudioRecorder driven by one toggle button that starts, pauses and
 * resumes, with separate finish and reset buttons. A single-thread scheduler ticks every second
 * and, while isKeepTime is true, increments time and posts to audioHandler so the label updates on
 * the handler's thread. When the recorder delivers a file, audioCallback.saveAudio stores it with
 * the location, tableName and mzguid, then posts a message that notifies every registered
 * CameraOperationListener and closes the screen. Incoming calls and onPause both pause an active
 * recording, and onDestroy_try unregisters the phone listener, releases the recorder and stops the
 * scheduler.
 */
package main.com.mapzone_utils_camera.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorvetec.camera.util.CameraUtil;
import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import main.com.mapzone_utils_camera.listener.CameraOperationListener;
import main.com.mapzone_utils_camera.listener.CameraOperationManager;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;

/**
 * @ClassName AudioRecorderActivity
 * @Description 录音
 */
public class AudioRecorderActivity extends CameraBaseActivity implements View.OnClickListener, IPhoneState {

    /**
     * Request code passed to setPermissions, so onRequestPermissionsResult receives it back.
     */
    private static final int ACCESS_FINE_ERROR_CODE = 0x245;
    /**
     * Marks a timer tick in audioHandler; any other what value, such as the 1 sent by saveAudio,
     * is treated as a finished recording.
     */
    private static final int HANDLER_TIME_CODE = 0x249;
    /**
     * 定时器参数：初始化延迟
     */
    private static final int INITIAL_DELAY = 0;
    /**
     * 定时器参数：间隔时间
     */
    private static final int PERIOD = 1000;
    private TextView tvRecordTime;
    private LinearLayout llReset;
    private ImageView ic_audio_reset_img;
    private ImageView ivController;
    private LinearLayout llFinish;
    private ImageView ic_audio_finish_img;
    private ImageView audio_back;

    private AudioRecorder audioRecorder;
    /**
     * This field, not getLocation(), is what audioHandler passes to the listeners.
     */
    public Location location;
    /**
     * Reused buffer of permissions not yet granted, cleared at the start of each setPermissions
     * call.
     */
    private List<String> mPermissionList = new ArrayList<>();
    private ScheduledExecutorService scheduledThreadPool;
    /**
     * Volatile because the timer thread reads it while the UI thread sets it from clicks, pauses
     * and calls.
     */
    private volatile boolean isKeepTime;
    private CustomPhoneStateListener phoneStateListener;
    /**
     * Elapsed recording seconds: one increment per 1000 ms tick while isKeepTime is true, reset to
     * 0 by finishAndReset.
     */
    private volatile int time;

    /**
     * 音频回调
     */
    IAudioCallback audioCallback = new IAudioCallback() {

        @Override
        public String getAudioDir() {
            return AudioRecorderActivity.this.getAudioDir();
        }

        @Override
        public String getAudioFileName() {
            return AudioRecorderActivity.this.getAudioFileName();
        }

        /**
         * 保存音频
         */
        @Override
        public void saveAudio(String audioPath) {
            MZLog.MZStabilityLog("音频路径："+audioPath);
            // Saves the audio file together with the current location and the record identifiers
            // before listeners are told.
            CameraUtil.saveAudioFile(audioPath, getLocation(), tableName, mzguid);

            // Posting through audioHandler moves listener calls and finishing the activity onto
            // the handler's thread, whichever thread the recorder calls back on.
            Message message = new Message();
            message.what = 1;
            message.obj = audioPath;
            audioHandler.sendMessage(message);
        }
    };

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity.
     */
    Handler audioHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (HANDLER_TIME_CODE == msg.what) {
                tvRecordTime.setText(TimeUtil.formatLongToTimeStr(time));
            } else {
                String path = (String) msg.obj;
                for (Map.Entry<String, CameraOperationListener> entry : CameraOperationManager.getInstance().getOperationListenerMap().entrySet()) {
                    // Null entries are skipped so one missing listener does not stop the others.
                    if (entry == null) continue;
                    // The trailing 3 is the type code this screen reports with every result.
                    entry.getValue().onSelectComplete(path, location, tableName, mzguid, 3);
                }
                // Closes the recorder once every listener has the path.
                onBackPressed();
            }
            // Returning false also lets Handler.handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onBackPressed() {
        // Only finishes; the recorder and timer are released later in onDestroy_try.
        finish();
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        parseIntent();
        // initView must come before initData, because setClickable inside initData uses the views
        // found here.
        initView();
        initData();

        // 注册电话状态
        registerPhoneStateListener();
    }

    private void initView() {
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        llReset = (LinearLayout) findViewById(R.id.ll_reset);
        ic_audio_reset_img = findViewById(R.id.ic_audio_reset_img);
        ivController = (ImageView) findViewById(R.id.iv_controller);
        llFinish = (LinearLayout) findViewById(R.id.ll_finish);
        ic_audio_finish_img = findViewById(R.id.ic_audio_finish_img);
        audio_back = findViewById(R.id.audio_back);

        llReset.setOnClickListener(this);
        ivController.setOnClickListener(this);
        llFinish.setOnClickListener(this);
        audio_back.setOnClickListener(this);
    }

    private void initData() {
        // 执行一个计时器
        timer();
        // 设置重置和完成的可用
        setClickable(false);

        audioRecorder = new AudioRecorder();
        audioRecorder.setAudioCallback(audioCallback);

        // 基本权限
        setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_SETTINGS,Manifest.permission.RECORD_AUDIO}, ACCESS_FINE_ERROR_CODE);
    }

    /**
     * 执行一个计时器 计时 时：分：秒
     */
    private void timer() {
        // 指定一个固定值的线程池容量
        scheduledThreadPool = Executors.newScheduledThreadPool(1);
        /*
         * 方法参数说明：
         * 第一个参数（command）：
         * 要执行的任务，Runnable的实现类对象
         *
         * 第二个参数（initialDelay）：
         * 开始执行时间（任务实例被调度多久后开始执行）
         *
         * 第三个参数（period）：
         * 任务每次执行间隔时间
         *  从第一次执行开始计时，到第二次执行该任务的间隔时间
         *
         * 第四个参数（unit）：
         * 时间单位，对delay和period的时间单位进行说明（时、分、秒、毫秒）
         */
        scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor as finishAndReset, so a tick cannot land between time = 0
                // and isKeepTime = false and leave the counter at 1 after a reset.
                synchronized (AudioRecorderActivity.this) {
                    if (isKeepTime){
                        time++;
                        // The tick runs on the pool thread, so the label update is handed to the
                        // handler instead of touching the view here.
                        audioHandler.sendEmptyMessage(HANDLER_TIME_CODE);
                    }
                }
            }
        },INITIAL_DELAY,PERIOD, TimeUnit.MILLISECONDS);
    }

    public String getAudioFileName() {
        // Uses videoName when set, otherwise the name from getPictureName.
        if (!TextUtils.isEmpty(videoName)) {
            return videoName;
        }

        return getPictureName();
    }

    private String getAudioDir() {
        // Uses videoDir when set, otherwise the configured audio path for this mzguid and
        // tableName.
        if (!TextUtils.isEmpty(videoDir)) {
            return videoDir;
        }
        return MapzoneConfig.getInstance().getMZAudioPath(mzguid, tableName);
    }

    private void setClickable(boolean isClickable) {
        llReset.setClickable(isClickable);
        llFinish.setClickable(isClickable);

        // Both icons switch to their pressed image when enabled and to their normal image when
        // disabled.
        ic_audio_reset_img.setImageResource(isClickable ? R.drawable.ic_audio_exit_pressed : R.drawable.ic_audio_exit_normal);
        ic_audio_finish_img.setImageResource(isClickable ? R.drawable.ic_audio_finish_pressed : R.drawable.ic_audio_finish_normal);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_controller) {
            // 点击创建录音、重新开始录音 、暂停录音
            // 初始状态下 点击开始录音
            if (audioRecorder.getStatus() == AudioStatus.STATUS_NO_READY) {
                ivController.setImageResource(R.drawable.ic_audio_icon_start);
                isKeepTime = true;
                setClickable(true);

                // 创建文件
                audioRecorder.createDefaultAudio();
                // 开始录音
                audioRecorder.startRecord();
            } else if (audioRecorder.getStatus() == AudioStatus.STATUS_START) {
                // A second click while recording pauses.
                phoneToPause();
            } else {
                // Every other status, including paused, resumes with startRecord and no new file.
                isKeepTime = true;
                ivController.setImageResource(R.drawable.ic_audio_icon_start);
                // 开始录音
                audioRecorder.startRecord();
            }
        } else if (id == R.id.ll_finish) {
            finishAndReset();
        } else if (id == R.id.ll_reset) {
            // 重置不保存当前录音
            // 置重置标记
            audioRecorder.setReset();
            finishAndReset();
        } else if (id == R.id.audio_back) {
            finish();
        }
    }

    /**
     * 结束录音
     */
    private void finishAndReset() {
        synchronized (this) {
            time = 0;
            isKeepTime = false;
        }
        // Shows zero at once rather than waiting for the message below.
        tvRecordTime.setText("00:00:00");

        // 停止按键粉色
        setClickable(false);
        // 停止 开始 按钮的灰色
        ivController.setImageResource(R.drawable.ic_audio_icon_stop);
        // Queued after any tick still pending, so the last text the handler writes is formatted
        // from time 0 rather than a stale value.
        audioHandler.sendEmptyMessage(HANDLER_TIME_CODE);
        // 停止录音
        audioRecorder.stopRecord();
    }

    @Override
    protected void onPause_try() throws Exception {
        super.onPause_try();
        // Pauses only an active recording; a paused or unstarted recorder is left unchanged.
        if (audioRecorder != null && audioRecorder.getStatus() == AudioStatus.STATUS_START) {
            // 手机暂停
            phoneToPause();
        }
    }

    /**
     * 操作逻辑：
     * 停止计时；
     * 暂停 开始 按钮的灰色；
     * 暂停录音；
     */
    private void phoneToPause() {
        // Finish and reset stay enabled here, so a paused recording can still be saved or
        // discarded.
        isKeepTime = false;
        // 暂停 开始 按钮的灰色；
        ivController.setImageResource(R.drawable.ic_audio_icon_stop);
        // 暂停
        audioRecorder.pauseRecord();
    }

    @Override
    public void phone() {
        // Called through IPhoneState by the phone-state listener; it acts only while recording.
        if (audioRecorder.getStatus() == AudioStatus.STATUS_START) {
            phoneToPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Grant values are not read: a toast appears for each permission the system says needs a
        // rationale, meaning it was denied without "don't ask again".
        for (int i = 0; i < grantResults.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                // 表示用户拒绝了你的权限请求，但还没有拒绝"不再提示"。
                AlertDialogs.showLongToast(this, "权限未申请");
            }
        }
    }

    /**
     * 通常情况下 系统已经授权 ， 为还未授权的权限 申请权限
     */
    private void setPermissions(String[] permissions, int requestType) {
        mPermissionList.clear();//清空已经允许的没有通过的权限
        // Below API 23 nothing is checked or requested, because install-time grants apply.
        if (Build.VERSION.SDK_INT >= 23) {//6.0才用动态权限
            //逐个判断权限是否申请通过
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);//添加还未授予的权限
                }
            }

            //申请权限
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                // Shown when every listed permission is already granted, so no request is made.
                AlertDialogs.showLongToast(this, "已经授权");
            } else {//请求权限方法
                String[] str_permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                ActivityCompat.requestPermissions(this, str_permissions, requestType);
            }
        }
    }

    /**
     * 添加电话状态监听器，当来电时自动暂停录音
     */
    private void registerPhoneStateListener() {
        // The listener receives this activity as its IPhoneState and calls phone() when call state
        // changes.
        phoneStateListener = new CustomPhoneStateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null){
            telephonyManager.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // LISTEN_NONE unregisters the listener so no further call events reach a destroyed
                // activity.
                telephonyManager.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = null;
        }
        if (audioRecorder != null) {
            // 释放录音， 释放全部资源
            audioRecorder.release();
            // 释放播放器
            audioRecorder.releaseAudioTrack();
            // Shutting down the scheduler stops the one-second ticks; this happens only when a
            // recorder was created.
            scheduledThreadPool.shutdown();
        }
    }

}
