/*
 * Collects a feedback text of up to 200 characters and an optional request to attach log files,
 * and sends them by email in a background task. initView finds the text box, checkbox and send
 * button and wires the send action; onCreate_try then adds a watcher that strips '/' and cuts the
 * text to 200 characters. On send, the click handler checks that there is text or, with the box
 * ticked, at least one file in the log folder. EmailUtils.sendEmail then runs inside an
 * MzCommonTask, and its boolean result picks a success or failure toast.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.AuthorizationManager;
import com.welleren.bean.DeviceInfo;
import com.welleren.utils.AuthorizationDESUtil;

import java.io.File;

/**
 * 反馈界面
 *
 */
public class XhFeedBackActivity extends MzTitleBarActivity {
    private EditText xh_feed_back_content;
    private CheckBox xh_feed_back_upload_log_check;
    private Button xh_feed_back_upload_btn;

    /**
     * Keeps the feedback text free of '/' and at most 200 characters long. Each setText here fires
     * the watcher again, but the new text no longer breaks the rule, so the second pass changes
     * nothing.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every '/' is removed, not only the one just typed: pasting "a/b/c" leaves "abc" and
            // shows one toast.
            if (s.toString().contains("/")) {
                String newStr = s.toString().replace("/", "");
                xh_feed_back_content.setText(newStr);
                Toast.makeText(XhFeedBackActivity.this, "暂时不支持特殊字符！", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: pasting 250 characters keeps characters 0 to 199 and shows the limit toast.
            if (s.length() > 200) {
                xh_feed_back_content.setText(s.toString().substring(0, 200));
                Toast.makeText(XhFeedBackActivity.this, "最多可输入200个文字", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected boolean keycodeBack() {
        // This screen has no inner level for the back key to step back to, so this returns false
        // in every case.
        return false;
    }

    /**
     * 重写onCreate方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.xh_feed_back);
        setTitle("问题反馈");
        setActionInfo("问题反馈界面");
        initView();
        // The watcher is added after initView, which assigns xh_feed_back_content; adding it
        // earlier would call addTextChangedListener on a null field.
        xh_feed_back_content.addTextChangedListener(textWatcher);
    }

    private void initView() {
        xh_feed_back_content = (EditText) findViewById(R.id.xh_feed_back_content);
        xh_feed_back_upload_log_check = (CheckBox) findViewById(R.id.xh_feed_back_upload_log_check);
        xh_feed_back_upload_btn = (Button) findViewById(R.id.xh_feed_back_upload_btn);

        xh_feed_back_upload_btn.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                // The path is <external storage>/<Constances.app_name>/日志/; only its file count is
                // checked here, and the upload itself is left to EmailUtils.
                String forlder = Environment.getExternalStorageDirectory().getPath() + "/" + Constances.app_name + "/日志/";
                File file = new File(forlder);
                // The send is refused only when there are no log files to upload (or the box is
                // unticked) and the text is also empty; either one alone is enough to proceed.
                File[] fileArray = file.listFiles();
                // 日志目录不存在时按没有日志处理
                if ((!xh_feed_back_upload_log_check.isChecked() || fileArray == null || fileArray.length == 0) && TextUtils.isEmpty(xh_feed_back_content.getText().toString())) {
                    // Example: a ticked box, three log files and empty text still sends; an
                    // unticked box with empty text stops here.
                    Toast.makeText(context, "没有可反馈的文字以及日志", Toast.LENGTH_LONG).show();
                    return;
                }

                // The checkbox state and the text are read inside doingOperate, so they are the
                // values at the moment it is called, not at the moment of the click.
                new MzCommonTask(context, "请稍后", false, new CommonTaskListener() {
                    @Override
                    public Object doingOperate() {
                        return new EmailUtils().sendEmail(xh_feed_back_upload_log_check.isChecked(), xh_feed_back_content.getText().toString());
                    }

                    @Override
                    public boolean resultOperate(Context context, Object obj) {
                        // obj is the Boolean from sendEmail; true shows the thank-you toast, false
                        // shows the retry-later toast.
                        if ((boolean) obj) {
                            Toast.makeText(context, "您的意见已提交，感谢您的支持！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "您的意见提交失败，请您稍后再试！", Toast.LENGTH_LONG).show();
                        }
                        return false;
                    }

                    @Override
                    public void resultCancel(Context context) {

                    }
                }).execute();
            }
        });
    }

    private void sendZmnLogToEmail() {
        if (isNetNotOk()) {
            finish();
        } else {
            new SendEmailTask(this, xh_feed_back_upload_log_check.isChecked(), xh_feed_back_content.getText().toString()).execute(100);
        }
    }


    /**
     * 判断网络是否正常
     *
     * @return
     */
    private boolean isNetNotOk() {

        if (EmailUtils.getNetType(this) == 0) {
            AlertDialogs.getInstance().showCustomViewDialog(this, "当前网络不可用,请您稍后再试！");
            return true;
        } else {
            return false;
        }
    }

    class SendEmailTask extends AsyncTask<Integer, Integer, Boolean> {
        private boolean isUploadLog;
        private Context context;
        private String feeBackContent;

        public SendEmailTask(Context context, boolean isUploadLog, String feeBackContent) {
            this.context = context;
            this.isUploadLog = isUploadLog;
            if (LoginSet.userLogin != null && LoginSet.userLogin.getLoginInfo() != null) {
                this.feeBackContent = feeBackContent + " 用户" + LoginSet.userLogin.getLoginInfo().getUser();
            } else {
                String loginName = MapzoneConfig.getInstance().getLoginName();
                if (!TextUtils.isEmpty(loginName)) {
                    this.feeBackContent = feeBackContent + " 用户" + loginName;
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
        protected Boolean doInBackground(Integer... params) {
            EmailUtils sendEmail = new EmailUtils();
            DeviceInfo device = AuthorizationManager.getInstance().getUidFactory().getThisDiviceInfo();
            DeviceInfo device1 = AuthorizationManager.getInstance().getUidFactory().getPathDiviceInfo();
            String fanKuiInfo = "本机信息:"
                    + AuthorizationDESUtil.get3DesString(device.createDiviceJson().toString()) + "\n" + "保存信息:"
                    + AuthorizationDESUtil.get3DesString(device1.createDiviceJson().toString()) + "\n"
                    + "wifi状况:" ;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            fanKuiInfo += wifiInfo.toString();
            return sendEmail.sendEmail(isUploadLog, feeBackContent
                    + "\n" + fanKuiInfo);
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


}
