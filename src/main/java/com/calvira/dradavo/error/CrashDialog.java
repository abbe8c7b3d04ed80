/*
 * An activity that shows an error report, started through gotoCrashDialog with the end type, log
 * file name, hint and log folder as extras. onCreate reads those extras and initView wires the
 * buttons, starting with the error panel hidden. Opening the panel reads the log file once on the
 * calling thread and caches its text in errorMsg. The submit button writes the user's description
 * plus the shown error text to a timestamped file, then restarts the app or closes the dialog
 * depending on the end type. The exit button, the back handling and restart all end in exit, which
 * either finishes this activity or ends the process.
 */
package com.calvira.dradavo.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.calvira.R;
import com.calvira.dradavo.Interface.IAppInterface;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.AppUtil;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class CrashDialog extends Activity {
    /**
     * 结束类型
     */
    public static final String END_TYPE_EXIT = "ENDTYPEEXIT";
    public static final String END_TYPE_FINISH = "ENDTYPEFINISH";


    /**
     * Intent extra key for the end type; a missing or unknown value is handled like END_TYPE_EXIT
     * by both exit and upLog.
     */
    public static final String END_TYPE_NAME = "ENDTYPENAME";

    /**
     * Replaced in onCreate by the extra, which may be null, so this default only lasts until the
     * intent is read.
     */
    private String finishType = END_TYPE_EXIT;
    private String logFileName;
    private TextView crashExit;
    private EditText edtInputrecord;//录入内容
    private TextView txtContent;//文字内容（提示信息）
    private TextView txtOpenLog;//打开日志
    private NestedScrollView scrollErrorContent; //错误内容滚动框
    private TextView txtErrorContent;//滚动区域的内容
    private String logPath;
    /**
     * An empty value means the log has not been read yet; openErrorMsg checks it so the file is
     * read at most once after a successful load.
     */
    private String errorMsg = ""; //错误内容
    /**
     * Shared by log reading and log sending, and dismissed by whichever of them finishes.
     */
    private AlertDialog loadingDialog;
    private boolean isShowError;
    private String hintMsg;

    private static final String TAG = "CrashDialog";


    /**
     * Intent extra keys filled by gotoCrashDialog and read back in onCreate.
     */
    public static final String LOG_PATH = "LOG_PATH";
    public static final String HINT_MSG = "HINT_MSG";

    public static final String LOG_FILE_NAME = "LOG_FILE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while building the screen is only printed, which can leave the activity with
        // some views unset.
        try {
            setContentView(R.layout.activity_crash_upload_dialog);
            setFinishOnTouchOutside(false);// 不失焦

            Intent intent = getIntent();
            // Can be null when the extra is absent, so initView maps null to an empty string
            // before switching on it, because a switch on a null String throws.
            finishType = intent.getStringExtra(END_TYPE_NAME);
            logPath = intent.getStringExtra(LOG_PATH);
            hintMsg = intent.getStringExtra(HINT_MSG);

            logFileName = intent.getStringExtra(LOG_FILE_NAME);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        crashExit = findViewById(R.id.cash_exit);
        crashExit.setOnClickListener(mOnClick);

        switch (finishType == null ? "" : finishType) {
            case END_TYPE_EXIT:
                crashExit.setText("退出应用");
                break;
            case END_TYPE_FINISH:
                crashExit.setText("关闭弹窗");
                break;
            // Unknown types leave the exit button with its layout text.
            default:
                break;
        }


        findViewById(R.id.cash_restart).setOnClickListener(mOnClick);
        findViewById(R.id.txtOpenLog).setOnClickListener(mOnClick);

        edtInputrecord = findViewById(R.id.edt_input_record);
        txtContent = findViewById(R.id.txtContent);
        txtOpenLog = findViewById(R.id.txtOpenLog);
        scrollErrorContent = findViewById(R.id.scrollErrorContent);
        txtErrorContent = findViewById(R.id.txtErrorContent);

        // Set to true so that the toggle inside openErrorMsg flips it to false, opening the screen
        // with the error panel hidden and no log read.
        isShowError = true;
        openErrorMsg();

        TextView txtTitle = findViewById(R.id.txtTitle);

        txtTitle.setText(AppUtil.getAppName(this));


        // With no hint supplied, the layout text of txtContent stays.
        if (!TextUtils.isEmpty(hintMsg)) {
            txtContent.setText(hintMsg);
        }

    }

    private void openErrorMsg() {
        isShowError = !isShowError;

        if (isShowError == true) {
            scrollErrorContent.setVisibility(View.VISIBLE);
            txtOpenLog.setText("隐藏错误信息");
            // A log that is already loaded is shown again without reading the file.
            if (!TextUtils.isEmpty(errorMsg)) {
                return;
            }

            // The loading dialog is shown first and dismissed inside showErrorMsgWindow once
            // reading finishes.
            loadingDialog = AlertDialogs.showCustomViewDialog(CrashDialog.this, AppUtil.getAppName(CrashDialog.this),
                    "正在读取日志", true, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View v, Dialog dialog) throws Exception {
                            dialog.dismiss();
                        }
                    });

            showErrorMsgWindow();

        } else {
            scrollErrorContent.setVisibility(View.GONE);
            txtOpenLog.setText("显示错误信息");
        }

    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                if (id == R.id.cash_exit) {
                    exit();
                    // 提交反馈
                } else if (id == R.id.cash_restart) {
                    // This dialog is dismissed by upLog once the report file has been written or saving fails.
                    loadingDialog = AlertDialogs.showCustomViewDialog(
                            CrashDialog.this,
                            AppUtil.getAppName(CrashDialog.this),
                            "正在发送日志", true,
                            new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener_try(View v,
                                                                Dialog dialog) throws Exception {
                                    dialog.dismiss();
                                }
                            });

                    // Hands the upload work to MzCommonTask; upLog posts dialog dismissal through
                    // runOnUiThread, so it does not depend on which thread runs it.
                    MzCommonTask.execute(upLog);

                } else if (id == R.id.txtOpenLog) {
                    openErrorMsg();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    Runnable upLog = new Runnable() {
        @Override
        public void run() {
            try {
                // txtErrorContent is filled only by showErrorMsgWindow, so if the user never
                // opened the error panel the saved report holds only the typed description.
                String content = edtInputrecord.getText().toString().trim()
                        + "\n" + txtErrorContent.getText().toString();

                // The millisecond prefix keeps names distinct between submissions.
                String fileName = System.currentTimeMillis() + "崩溃内容.txt";

                String filePath = MapzoneConfig.getInstance().getMZRootPath() + "/日志/" + fileName;
                //保存文件
                File appDir = new File(filePath);

                // A file already at that path is removed so createNewFile below can succeed and
                // the content is written fresh.
                if (appDir.exists()) {//文件存在，先删除
                    appDir.delete();
                }
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    // If the log folder does not exist, createNewFile throws, the catch branch
                    // only dismisses the dialog, and the app is neither restarted nor closed.
                    if (file.createNewFile()) {
                        FileOutputStream fout = new FileOutputStream(file);
                        try {
                            // Encodes with the platform default charset.
                            byte[] bytes = content.getBytes();
                            fout.write(bytes, 0, bytes.length);
                        } finally {
                            fout.close();
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });

                // The same end-type rules as exit: only END_TYPE_FINISH closes just this dialog,
                // and every other value restarts the app.
                if (END_TYPE_EXIT.equals(finishType)) {
                    //闪退，重启进程
                    restart();
                } else if (END_TYPE_FINISH.equals(finishType)) {
                    finish();
                } else {
                    restart();
                }

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

        }
    };


    /**
     * 退出
     */
    private void exit() {
        // Only END_TYPE_FINISH keeps the process alive; exit and any other or missing type end the
        // whole app.
        if (END_TYPE_EXIT.equals(finishType))//闪退，退出进程
        {
            exitApp();

        } else if (END_TYPE_FINISH.equals(finishType)) {
            finish();

        } else {
            exitApp();
        }


    }

    /**
     * Lets the application object run its own exit steps when it implements IAppInterface,
     * finishes this task's activities, then terminates the process.
     */
    private void exitApp() {
        Context context = getApplicationContext();
        if (context instanceof Application && context instanceof IAppInterface) {
            ((IAppInterface) context).exitApp(this);
        }

        // finishAffinity exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
        System.exit(1);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 重启应用
     */
    private void restart() {
        // restart is only reached when finishType is not END_TYPE_FINISH, so the exit call below
        // always goes to exitApp and ends the current process after the new launch has been
        // requested.
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        exit();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity first, then exit applies the end-type rule,
        // which may end the process.
        super.onBackPressed();
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key-down as handled, so the activity's default back-key
        // handling is not started from this event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reads the log file into the error panel; FutureTask.run executes the Callable on the calling
     * thread, so reading blocks it and future.get returns at once.
     */
    private void showErrorMsgWindow() {
        Callable callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    String filePath = logFileName;
                    // Joins the folder only when the name does not already contain it: with
                    // logPath "/logs/" and name "crash-a.mzlog" the file read is
                    // "/logs/crash-a.mzlog".
                    if (!logFileName.contains(logPath)) {
                        filePath = logPath + logFileName;
                    }
                    File appDir = new File(filePath);
                    return FileUtils.getStringByFile(appDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any failure, including a null file name or path, yields an empty string, so
                // errorMsg stays empty and the next opening of the panel tries to read again.
                return "";
            }


        };

        FutureTask<String> future = new FutureTask<String>(callable);


        future.run();

        try {


            String erroMsg = future.get();

            // Called from the UI thread, so the dismissal runs immediately rather than being
            // queued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });

            errorMsg = erroMsg;

            txtErrorContent.setText(erroMsg);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-activity context such as the
     * application; the log folder is taken from MapzoneConfig at launch time.
     */
    public final static void gotoCrashDialog(Context context, String logFileName, String endType, String hintMsg) {
        Intent it = new Intent(context, CrashDialog.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(CrashDialog.END_TYPE_NAME, endType);
        it.putExtra(CrashDialog.LOG_FILE_NAME, logFileName);
        it.putExtra(CrashDialog.HINT_MSG, hintMsg);
        it.putExtra(CrashDialog.LOG_PATH, MapzoneConfig.getInstance().getMZLogPath());
        context.startActivity(it);
    }


}
