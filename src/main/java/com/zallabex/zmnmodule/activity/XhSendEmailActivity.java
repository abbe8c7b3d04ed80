/*
 * Collects a feedback message of at most 200 characters with slashes stripped, checks that there
 * is text or a log to send and that the network is up, then starts a background task and closes
 * the screen. The task joins the text with user identity, device and Wi-Fi details into a
 * timestamped text file in the log folder, then calls createZipAndUpload and shows a toast with
 * its result. The task keeps the activity as its context, so that toast still appears after the
 * screen has finished.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.EmailUtils;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.AuthorizationManager;
import com.welleren.DeviceUidFactory;
import com.welleren.bean.DeviceInfo;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.EmailUtilsAPP;

import java.io.File;
import java.io.FileOutputStream;

public class XhSendEmailActivity extends MzTitleBarActivity {

    private EditText xh_feed_back_content;
    private CheckBox xh_feed_back_upload_log_check;
    private Button xh_feed_back_upload_btn;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.xh_feed_back);
        this.setTitle("问题反馈");
        this.setActionInfo("问题反馈界面");
        initView();
        // The watcher is attached only after initView, because it writes back into the bound
        // field.
        xh_feed_back_content.addTextChangedListener(textWatcher);
    }

    private void initView() {
        xh_feed_back_content = findViewById(R.id.xh_feed_back_content);
        xh_feed_back_upload_log_check = findViewById(R.id.xh_feed_back_upload_log_check);
        xh_feed_back_upload_btn = findViewById(R.id.xh_feed_back_upload_btn);
        xh_feed_back_upload_btn.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                String path = "日志";
                // This path is used only for the empty-log check below; the task writes its text
                // file under MapzoneConfig's root path.
                String fpath = Environment.getExternalStorageDirectory().getPath() + "/" + Constances.app_name + "/" + path
                        + "/";

                File f = new File(fpath);
                // Sending is refused only when there is no text and no log goes along (the box is
                // unticked, or the log folder is missing or empty).
                if ((!xh_feed_back_upload_log_check.isChecked() || !f.exists() || (f.exists() && f.listFiles().length == 0))
                        && TextUtils.isEmpty(xh_feed_back_content.getText().toString())) {
                    Toast.makeText(XhSendEmailActivity.this.context, "没有可反馈的文字以及日志", Toast.LENGTH_LONG).show();
                    return;
                }
                // Disabling the button blocks a second tap while sending starts; it is re-enabled
                // only on the no-network path, since on success the activity finishes.
                xh_feed_back_upload_btn.setEnabled(false);

                if (isNetNotOk()) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showAlertDialog(XhSendEmailActivity.this, "当前网络不可用,请您稍后再试！");
                    xh_feed_back_upload_btn.setEnabled(true);
                    return;
                }
                // The task is started before finish(), so the upload runs on after this screen
                // closes.
                sendZmnLogToEmail();
                XhSendEmailActivity.this.finish();
            }
        });
    }

    private void sendZmnLogToEmail() {
        boolean uploadLog = xh_feed_back_upload_log_check.isChecked();
        // The text is read at tap time; the constructor then appends who the user is.
        SendEmailTask sendEmailTask = new SendEmailTask(this, uploadLog, xh_feed_back_content.getText().toString());
        sendEmailTask.execute(100);
    }

    /**
     * The integer passed to execute is not read by doInBackground; the Boolean result selects the
     * toast in onPostExecute.
     */
    class SendEmailTask extends AsyncTask<Integer, Integer, Boolean> {
        private Context context;
        private boolean isUploadLog;
        private String feeBackContent;

        public SendEmailTask(Context context, boolean uploadLog, String feeBackContent) {
            this.context = context;
            isUploadLog = uploadLog;
            // User info is chosen in order: an XhUser gets the full labelled report; otherwise
            // LoginSet's user, then the stored login name, is appended; otherwise the text is kept
            // as is. For example, text "abc" with stored login name "u1" becomes "abc 用户u1".
            if (UserManager.getInstance().getXhUser() != null) {
                this.feeBackContent = creatFeedBackContent(feeBackContent);
            } else if (LoginSet.userLogin != null && LoginSet.userLogin.getLoginInfo() != null) {
                this.feeBackContent = feeBackContent + " 用户" + LoginSet.userLogin.getLoginInfo().getUser();
            } else {
                String bindText = MapzoneConfig.getInstance().getLoginName();
                if (!TextUtils.isEmpty(bindText)) {
                    this.feeBackContent = feeBackContent + " 用户" + bindText;
                } else {
                    this.feeBackContent = feeBackContent;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            EmailUtilsAPP emailUtilsAPP = new EmailUtilsAPP();

            // If the authorization manager holds no factory, one is built from this activity so
            // device info can still be read.
            DeviceUidFactory deviceUidFactory = AuthorizationManager.getInstance().getUidFactory();
            if (deviceUidFactory == null) {
                deviceUidFactory = new DeviceUidFactory(XhSendEmailActivity.this);
            }
            DeviceInfo thisDiviceInfo = deviceUidFactory.getThisDiviceInfo();
            DeviceInfo pathDiviceInfo = deviceUidFactory.getPathDiviceInfo();
            // Both the current device's details and the saved device details are added as JSON,
            // each on its own labelled line.
            String diviceInfoJson = "本机信息:" + thisDiviceInfo.createDiviceJson().toString();
            diviceInfoJson = diviceInfoJson + "\n保存信息:" + pathDiviceInfo.createDiviceJson().toString();
            WifiManager mainWifi = (WifiManager) context.getSystemService(WIFI_SERVICE);
            WifiInfo connectionInfo = mainWifi.getConnectionInfo();
            diviceInfoJson = diviceInfoJson + "\nwifi状况:" + connectionInfo.toString();
            // The last login phone defaults to an empty string, so only a trailing newline is
            // added when none is stored.
            String lastLoginPhone = XhSendEmailActivity.this.getSharedPreferences("user_info", MODE_PRIVATE)
                    .getString("last_login_phone", "");
            feeBackContent = feeBackContent + "\n" + diviceInfoJson + "\n" + lastLoginPhone;
            try {
                // The millisecond timestamp prefix gives each report its own file name in the log
                // folder.
                String txtName = System.currentTimeMillis() + "反馈内容.txt";
                String zipPath = MapzoneConfig.getInstance().getMZRootPath() + "/日志/" + txtName;
                File file = new File(zipPath);
                // Any existing file is removed first, because createNewFile returns false when the
                // file exists and the content would then not be written.
                if (file.exists()) {
                    file.delete();
                }

                if (!TextUtils.isEmpty(zipPath)) {
                    File txtFile = new File(zipPath);
                    if (txtFile.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(txtFile);
                        try {
                            // getBytes() uses the platform default charset to encode the Chinese
                            // labels.
                            byte[] bytes = feeBackContent.getBytes();
                            fos.write(bytes, 0, bytes.length);
                        } finally {
                            fos.close();
                        }
                    }
                }

            } catch (Exception e) {
                // A failure while writing the text file is only printed; the upload below still
                // runs, just without that file.
                e.printStackTrace();
            }
            return emailUtilsAPP.createZipAndUpload(context);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(context, "您的意见已提交，感谢您的支持！", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "您的意见提交失败，请您稍后再试！", Toast.LENGTH_LONG).show();
            }

        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // setText calls this watcher again; the new text has no slash, so the second pass does
            // nothing. For example, "a/b" becomes "ab".
            if (charSequence.toString().contains("/")) {
                String str = charSequence.toString().replace("/", "");
                xh_feed_back_content.setText(str);
                Toast.makeText(XhSendEmailActivity.this, "暂时不支持特殊字符！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Pasting 205 characters keeps the first 200; the setText call re-enters with length
            // 200, which passes this check, so it does not loop.
            if (editable.length() > 200) {
                xh_feed_back_content.setText(editable.toString().substring(0, 200));
                Toast.makeText(XhSendEmailActivity.this, "最多可输入200个文字", Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Builds a labelled, line-by-line report: app version, account phone, name, organisation,
     * department, OS version, model, brand, SDK level, then the feedback. If anything in it
     * throws, only the feedback and the exception message are returned.
     */
    private String creatFeedBackContent(String feedBack) {
        String appV = "";
        String androidVersion = "";
        String mobileModel = "";
        String mobileBrand = "";
        String androidSdk = "";
        try {

            String loginUserName = "";
            String name = "";
            String departMent = "";
            String mobileFactory = "";
            appV = getResources().getString(com.zallabex.zmnmodule.R.string.app_version);
            androidVersion = Build.VERSION.RELEASE; // 获得系统版本号
            mobileModel = Build.MODEL; // 手机型号
            mobileBrand = Build.BRAND;//手机厂商
            int sdkVersion = android.os.Build.VERSION.SDK_INT;//Android版本SDK
            androidSdk = sdkVersion + "";
            XhUser xhUser = UserManager.getInstance().getXhUser();
            // Without a user, the account, name and organisation lines stay empty rather than
            // failing.
            if (xhUser != null) {
                loginUserName = xhUser.getUser_phone_num();
                name = xhUser.getUserName();
                departMent = xhUser.getOrg_name();
                // The user's department fills the 单位名称 line, while the organisation name fills
                // 组织机构.
                mobileFactory = xhUser.getUser_department();
            }


            return "app版本:" + appV + "; \n" + "APP 账号:" + loginUserName + "; \n" + "姓名:" +
                    name + "; \n" + "组织机构:" + departMent + "; \n" + "单位名称:" +
                    mobileFactory + "; \n" + "手机系统版本号:" +
                    androidVersion + "; \n" + "手机型号:" +
                    mobileModel + "; \n" + "手机厂商:" +
                    mobileBrand + "; \n" + "Android sdk版本:" +
                    androidSdk + "; \n" + "反馈意见:" +
                    feedBack + "; \n";


        } catch (Exception e) {
            return feedBack + ";\n" + e.getMessage();

        }

    }

    /**
     * Only a network type of 0 counts as no network; any other value lets the send go ahead.
     */
    private boolean isNetNotOk() {
        int i = EmailUtils.getNetType(XhSendEmailActivity.this);
        if (i == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean keycodeBack() {
        // Returns false to the base class's back-key hook; this screen adds no back-key handling
        // of its own.
        return false;
    }

}
