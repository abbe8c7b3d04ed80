/*
 * Singleton that shows a non-cancelable download dialog with accumulated log text and a progress
 * bar, and moves progress to a notification when the user sends the download to the background.
 * start() stores the activity and result callback, shows the dialog and registers a receiver for
 * action "aaaaa". setProgress appends text and calls refProgress, which updates the dialog on the
 * UI thread, or updates the notification or broadcasts the end while hidden. The finish button
 * reports success at 100 or failure at 0 to the callback, then destroy clears the state,
 * unregisters the receiver and drops the instance.
 */
package com.tordedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornelor.R;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.utils.NotificationBroadcastReceiver;
import com.tornelor.utils.Notify;

/**
 * 下载提醒dialog和更新下载进度度的dialog
 *
 */
public class DownLoadAlertDialog {
    /**
     * Reset to null in destroy, so the next getInstance creates a fresh object.
     */
    private static DownLoadAlertDialog downLoadAlertDialog;
    private UploadAndDownMessage message;
    private AlertDialog alertDialog;
    private TextView downMessageTextView;
    private ScrollView downMessageScroll;
    private Activity showActivity;
    /**
     * Grows with every setProgress call and is cleared only in destroy.
     */
    private String downMessage = "";
    private ProgressBar dataProgress;
    private Button dialog_exit;
    private Button dialog_finish;
    /**
     * Set through setProgress; 100 is treated as success and 0 as failure, and both show the
     * finish button.
     */
    private int progress;
    /**
     * Filled by the path-carrying message in setProgress and passed on when the download succeeds.
     */
    private String downLoadFilePath = "";
    //通知的通知管理器
    private Notify downloadNotify;
    /**
     * Registered in start and unregistered in destroy.
     */
    private NotificationBroadcastReceiver recevier;
    private IntentFilter intentFilter;

    //创建一个单例
    private DownLoadAlertDialog() {
    }


    /**
     * Double-checked creation under the class lock.
     */
    public static DownLoadAlertDialog getInstance() {
        if (downLoadAlertDialog == null) {
            synchronized (DownLoadAlertDialog.class) {
                if (downLoadAlertDialog == null) {
                    downLoadAlertDialog = new DownLoadAlertDialog();
                }
            }
        }
        return downLoadAlertDialog;
    }

    /**
     * 创建对话框显示
     */
    public void show() {
        //显示对话框时,取消后台下载通知
        if (downloadNotify != null) {
            // Showing the dialog again closes any background notification.
            downloadNotify.close();
        }
        //获取xml中填充的view布局
        LayoutInflater inflater = LayoutInflater.from(showActivity);
        // Inflated without a parent; the view becomes the dialog content below.
        View view = inflater.inflate(R.layout.dialog_down_data, null);
        //获取控件,设置控件事件
        dialog_exit = view.findViewById(R.id.dialog_exit);
        dialog_finish = view.findViewById(R.id.dialog_finish);
        //下载进度条
        dataProgress = view.findViewById(R.id.down_data_progress);
        //显示信息的记载层
        downMessageScroll = view.findViewById(R.id.dowm_message_scrollView);
        downMessageTextView = view.findViewById(R.id.down_message);
        //设置按钮的监听事件(监听方法中实现结束逻辑)
        dialog_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the dialog and creates the notification only once (id 1023). Tapping it
                // sends a broadcast to NotificationBroadcastReceiver through a PendingIntent with
                // request code 0.
                alertDialog.dismiss();
                //再创建一个通知有关的事物
                if (downloadNotify == null) {
                    downloadNotify = new Notify(showActivity, "\u8fdb\u5165\u540e\u53f0\u4e0b\u8f7d", "\u4e0b\u8f7d\u6570\u636e", "\u4e0b\u8f7d\u6570\u636e", null);
                    downloadNotify.setNoClear(true);
                    downloadNotify.setAutoCancel(false);
                    downloadNotify.closeShake();
                    //创建一个广播
                    Intent notificationIntent = new Intent(showActivity, NotificationBroadcastReceiver.class);
                    notificationIntent.putExtra("try", "");
                    //FLAG_UPDATE_CURRENT指：如果描述的PendingIntent已经存在，则保留它并仅替换它的额外数据。
                    PendingIntent pendingNotificationIntent = PendingIntent.getBroadcast(showActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    downloadNotify.builder.setContentIntent(pendingNotificationIntent);
                    downloadNotify.show(1023);
                }
                //进度配置好了直接显示给他
                downloadNotify.setProgress(100, 0);
                //一上来就需要执行这个方法,不然不显示进度
                if (progress != 0) {
                    // The dialog is no longer showing, so refProgress goes to the notification or
                    // end-broadcast branch.
                    refProgress();
                }
            }
        });

        dialog_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Success passes a fixed prefix, "%%" and the stored file path to onSuccess.
                if (progress == 100) {
                    message.onSuccess("\u4e0b\u8f7d\u6210\u529f%%" + downLoadFilePath, null);
                }
                if (progress == 0) {
                    // When the log contains a particular error text, that same text is passed as
                    // the second argument so the receiver can tell this failure apart.
                    if (downMessage.contains("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef")) {
                        message.onFail(downMessage, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef");
                    } else {
                        message.onFail(downMessage, null);
                    }
                }
                // Runs after any result, so the singleton is released once the user finishes.
                destroy();
            }
        });
        //构建dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(showActivity);
        // Not cancelable, so only the exit or finish button can close it.
        builder.setView(view).setCancelable(false).setTitle("\u6570\u636e\u4e0b\u8f7d");
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Window attributes are changed after show(). The width is 90% of the screen, for example
        // 972 px on a 1080 px wide screen.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = getScreenWidth(showActivity) * 9 / 10;
        params.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
    }


    /**
     * 获取屏幕的宽度
     *
     * @return 宽度
     */
    public static int getScreenWidth(Context context) {
        // Reads the default display's metrics, so the value is the full width in pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 设置进度和返回消息
     *
     * @param progress 当前进度
     * @param message  显示结果数据
     */
    public void setProgress(int progress, String message) {
        //处理结果当中为路径
        if (message.contains("\u5de5\u7a0b\u8def\u5f84")) {
            // A message containing the path marker only stores the text after the first "%%". For
            // example, "marker%%/data/a" stores "/data/a", and progress and log stay unchanged.
            downLoadFilePath = message.split("%%")[1];
            return;
        }
        // The message is appended, not replaced, so the dialog shows the whole log.
        this.progress = progress;
        this.downMessage += message;
        refProgress();
    }
    /**
     * Must only run between start() and destroy(), because alertDialog is dereferenced. While
     * hidden, 100 and 0 broadcast the end and other values update the notification bar.
     */
    public void refProgress() {
        //更新进度
        if (alertDialog.isShowing()) {
            //1.在UI线程执行刷新操作
            showActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //2.修改文字
                    downMessageTextView.setText(downMessage);
                    //3.滑到最下面
                    new Handler().post(new Runnable() {
                        // Posting defers the scroll until the new text is laid out, so it reaches
                        // the real bottom.
                        @Override
                        public void run() {
                            downMessageScroll.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    //4.修改进度条
                    dataProgress.setProgress(progress);
                    //5.交换操作按钮
                    if (progress == 100 || progress == 0) {
                        // Swapping the buttons at an end state lets the user report the result.
                        dialog_exit.setVisibility(View.GONE);
                        dialog_finish.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (progress == 100) {
            //发送广播,结束下载
            Intent intent = new Intent(showActivity, NotificationBroadcastReceiver.class);
            //定要加上广播,不加上就无法发送广播
            intent.setAction("aaaaa");
            // Same action string as the filter registered in start().
            intent.putExtra("try", "");
            showActivity.sendBroadcast(intent);
        } else if (progress == 0) {
            //发送广播,结束下载
            Intent intent = new Intent(showActivity, NotificationBroadcastReceiver.class);
            //定要加上广播,不加上就无法发送广播
            intent.setAction("aaaaa");
            // Failure sends the same end broadcast as success.
            intent.putExtra("try", "");
            showActivity.sendBroadcast(intent);
        } else {
            //正常下载更新进度自
            downloadNotify.setProgress(100, progress);
        }
    }

    /**
     * True from show() until destroy() clears alertDialog.
     */
    public boolean isStart() {
        return alertDialog != null;
    }

    /**
     * The fields are set before show(), which inflates with showActivity; the receiver is
     * registered afterwards on the application context.
     */
    public void start(Activity showActivity, UploadAndDownMessage message) {
        this.message = message;
        this.showActivity = showActivity;
        show();
        //在开始show()的时候动态注册一套通知(注册应接收到广播)
        recevier = new NotificationBroadcastReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("aaaaa");
        LocalBroadcastManager.getInstance(this.showActivity.getApplicationContext()).registerReceiver(recevier, intentFilter);
    }

    /**
     * Also nulls the static instance, so callers holding this object must call getInstance again
     * for the next download.
     */
    public void destroy() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        downLoadAlertDialog = null;
        progress = 0;
        downMessage = "";
        downLoadFilePath = "";
        //通知管理,如果有就进行注销
        if (intentFilter != null || recevier != null) {
            // Uses the same LocalBroadcastManager as the registration in start().
            LocalBroadcastManager.getInstance(showActivity.getApplicationContext()).unregisterReceiver(recevier);
            recevier = null;
            intentFilter = null;
        }
    }

    /**
     * Replaces the activity used by show() and the broadcasts.
     */
    public void setActivity(Activity showActivity) {
        this.showActivity = showActivity;
    }

    public Activity getShowActivity() {
        return showActivity;
    }

}
