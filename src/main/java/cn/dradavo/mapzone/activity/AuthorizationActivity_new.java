/*
 * Shows and drives the software licence screen: it renders the current licence state, the device
 * code and the storage path, and lets the user request online activation with an activation code
 * and a mobile number. onCreate_try reads the licence result held by AuthorizationManager and the
 * optional code passed in the Intent, registers the activity as a result listener, then builds the
 * views, the help link and the overflow menu in that order. Activation and verification are handed
 * to AuthorizationManager, and problem reports go to a background MzCommonTask. When a result
 * arrives through authorizationSuccess or authorizationError, the new ModuleBean replaces the
 * shared bean field and the handler redraws the status text with a mapping like the one in
 * initView.
 */
package cn.dradavo.mapzone.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.ActivityCompat;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.EmailUtils;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.AuthorizationBeanOL;
import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.ModuleBean;
import com.welleren.bean.DeviceInfo;
import com.welleren.utils.AuthorizationDESUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthorizationActivity_new extends MzTitleBarActivity implements AuthorizationResultListener {

    /**
     * Activation code handed in through the Intent extra; when it is non-empty, initView pre-fills
     * the code field with it.
     */
    private String authorizationCode;
    /**
     * Latest licence result, set once in onCreate_try and replaced by each authorization callback,
     * then read by every status renderer; null shows "无授权文件".
     */
    private ModuleBean bean;  // 授权结果对象
    private TextView authorization_result; // 授权结果状态

    private EditText activationCode;
    private EditText telepone_code;
    /**
     * Shows the device code that initView takes from the name of the .uid file in the root path.
     */
    private TextView deviceid;

    @Override
    public void countDownEnd() {
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.mapzoneauthorization_new);
        setActionInfo("软件授权界面初始化");
        setTitle("软件授权");
        // Both values must be read before initView, which uses them to fill the status text and
        // the code field.
        bean = AuthorizationManager.getInstance().getLoginModule();
        authorizationCode = getIntent().getStringExtra(Utils.ACTIVATIONCODE);
        // The listener is registered before the views exist, so a later result is rendered through
        // the handler rather than directly.
        AuthorizationManager.getInstance().addAuthorizationResultListener(this);
        initView();
        // initHelp uses activation_code_help, which initView assigns, so it has to run after
        // initView.
        initHelp();
        addMenu();
    }

    private void addMenu() {
        // 更多按钮
        final ArrayList<Integer> image = new ArrayList<>();
        // image and data are parallel lists: the icon at index i belongs to the label at index i,
        // and the popup position selects both.
        final ArrayList<String> data = new ArrayList<>();
        initDefaultMenus(image, data);
        if (data.isEmpty()) {
            return;
        }
        addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                showMorePop(v, image, data);
            }
        });
    }

    /**
     * 默认菜单
     *
     * @param image
     * @param data
     */
    private void initDefaultMenus(ArrayList<Integer> image, ArrayList<String> data) {
        // The verification entry is added only when this configuration flag is on; the send entry
        // is always added after it.
        if(APPConfiguration.MoreSettings.isShowMoreVerifyAuthorization) {
            // 软件授权验证
            image.add(R.drawable.ic_verify_authorization_normal);
            data.add("验证授权");
        }
        // 授权信息发送
        image.add(R.drawable.ic_data_upload_normal);
        data.add("发送授权信息");
    }

    /**
     * 显示列表的window
     *
     * @param v
     * @param image
     * @param data
     */
    private void showMorePop(View v, final ArrayList<Integer> image, final ArrayList<String> data) {
        new MListPopupWindow(this, v,
                image, data, false, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the manager's verification dialog for the root storage path;
                // position 1 collects a problem report and emails it.
                switch (position) {
                    case 0:
                        AuthorizationManager.getInstance().showVerifyAuthorization(AuthorizationActivity_new.this,
                                MapzoneConfig.getInstance().getMZRootPath());
                        break;
                    case 1:
                        // 发送授权信息
                        if (EmailUtils.getNetType(AuthorizationActivity_new.this) == 0) {//没网
                            AlertDialogs.getInstance();
                            AlertDialogs.showCustomViewDialog(AuthorizationActivity_new.this,"当前网络不可用,请您稍后再试！");
                        } else {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            final View v = inflater.inflate(R.layout.dialog_authorization_layout, null);
                            EditText editText = (EditText) v.findViewById(R.id.editText);
                            // Pre-fills the report with app name, version and, when a login
                            // exists, the user name, ending with a "问题说明:" prompt; the cursor is
                            // moved to the end so typing continues after it.
                            String content = "";
                            content += "软件名:" + getResources().getString(R.string.app_name);
                            content += "\n软件版本:" + getResources().getString(R.string.app_version);
                            if (LoginSet.userLogin.getLoginInfo() != null)
                                content += "\n用户名:" + LoginSet.userLogin.getLoginInfo().getUserName();
                            content += "\n问题说明:";
                            editText.setText(content);
                            editText.setSelection(editText.getText().length());
                            // The button labelled 确定 starts the send task, while the one labelled
                            // 取消 only closes the dialog; because the dialog is cancelable, back
                            // also closes it without sending.
                            AlertDialog dialog = new AlertDialog.Builder(AuthorizationActivity_new.this).setTitle("问题说明").setView(v).setPositiveButton("取消", null)
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            MzCommonTask task = new MzCommonTask(context, "请稍后", false, new CommonTaskListener() {

                                                @Override
                                                public Object doingOperate() {

                                                    // The mail body holds two device-info records, this
                                                    // device's and the one saved on the storage path,
                                                    // each turned into JSON and passed through
                                                    // get3DesString.
                                                    DeviceInfo thisDiviceInfo = AuthorizationManager.getInstance().getUidFactory().getThisDiviceInfo();
                                                    DeviceInfo pathDiviceInfo = AuthorizationManager.getInstance().getUidFactory().getPathDiviceInfo();
                                                    EmailUtils emailUtils = new EmailUtils();
                                                    String msgString = "";
                                                    msgString += "本机信息:" + AuthorizationDESUtil.get3DesString(thisDiviceInfo.createDiviceJson().toString());
                                                    msgString += "\n保存信息:" + AuthorizationDESUtil.get3DesString(pathDiviceInfo.createDiviceJson().toString());
                                                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                                    msgString += "\nwifi状况:" + wifiManager.getConnectionInfo().toString();
                                                    // editText is read when the task runs, so the body
                                                    // carries whatever the user typed before pressing
                                                    // 确定.
                                                    msgString += "\n问题说明:" + editText.getText().toString();
                                                    return emailUtils.sendEmail(false, msgString);
                                                }

                                                @Override
                                                public boolean resultOperate(Context context, Object obj) {
                                                    // obj is read as the boolean that sendEmail returned
                                                    // in doingOperate; true shows the success toast,
                                                    // false the failure toast.
                                                    if ((boolean) obj) {
                                                        Toast.makeText(context, "授权验证信息发送成功", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(context, "授权验证信息发送失败", Toast.LENGTH_LONG).show();
                                                    }

                                                    return false;
                                                }

                                                @Override
                                                public void resultCancel(Context context) {
                                                }

                                            });

                                            task.execute();

                                        }
                                    }).setCancelable(true).create();
                            dialog.show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Fills every field on the screen and wires the activate button; the .uid listing made here is
     * reused when the user activates.
     */
    private void initView() {
        //授权结果
        authorization_result = (TextView) findViewById(R.id.authorization_result);

        //手机号与激活码
        telepone_code = (EditText) findViewById(R.id.telepone_code);
        activationCode = (EditText) findViewById(R.id.zuthorization_code);
        if (!TextUtils.isEmpty(authorizationCode)) {
            activationCode.setText(authorizationCode);
        }
        //设备名称
        final EditText devicename = (EditText) findViewById(R.id.devicename);

        //设备编码
        deviceid = (TextView) findViewById(R.id.deviceid);

        // Lenient parsing is off, so a malformed start or stop date such as month 13 throws
        // ParseException instead of rolling over into a later date.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        sf.setLenient(false);
        if (bean == null) {
            authorization_result.setText("无授权文件");
        } else {
            // A licence counts as valid only when the status is positive and its numeric module
            // id, turned into a decimal string by the concatenation, equals the module id string
            // resource. A positive status with another module id falls into the else branch,
            // matches none of the listed codes and shows "授权文件无效".
            if (bean.getnLicenseStatus() > 0 && getResources().getString(R.string.mapzone_id).equals("" + bean.getnModuleID())) {
                // Licence type 1 shows the permanent text, 2 shows the time-limited range, and any
                // other type shows the formal-version text.
                if (bean.getnLicenseType() == 1) {
                    authorization_result.setText("永久许可");
                } else if (bean.getnLicenseType() == 2) {
                    try {
                        // 限时授权
                        Date startTime = sf.parse(bean.getStrStartTime());
                        Date stopTime = sf.parse(bean.getStrStopTime());
                        SimpleDateFormat sf1 = new SimpleDateFormat("yyyy年MM月dd日");
                        // Start and stop are stored as yyyyMMdd text and shown as yyyy年MM月dd日; if
                        // either fails to parse, the catch shows the generic time-limited text
                        // instead.
                        authorization_result.setText("限时授权有效期:\n" + sf1.format(startTime) + "到" + sf1.format(stopTime));

                    } catch (ParseException e) {
                        authorization_result.setText("限时许可");
                        e.printStackTrace();
                    }
                } else {
                    authorization_result.setText("正式版");
                }
            } else {
                // Each non-positive status maps to its own message: 0 a mismatched file, -1
                // expired with its validity range, -2 and -3 a changed local time or time file, -4
                // a UID mismatch; any other value shows the invalid-file message.
                if (bean.getnLicenseStatus() == 0) {
                    authorization_result.setText("授权文件不匹配");
                } else if (bean.getnLicenseStatus() == -1) {
                    sf.format(new Date());
                    try {
                        Date startTime = sf.parse(bean.getStrStartTime());
                        Date stopTime = sf.parse(bean.getStrStopTime());
                        SimpleDateFormat sf1 = new SimpleDateFormat("yyyy年MM月dd日");
                        authorization_result.setText("授权文件已过期  \n有效期:" + sf1.format(startTime) + "到"
                                + sf1.format(stopTime));

                    } catch (ParseException e) {
                        // If the expired dates cannot be parsed, the status text is left as it
                        // was.
                        e.printStackTrace();
                    }
                } else if (bean.getnLicenseStatus() == -2) {
                    authorization_result.setText("本地时间被篡改");
                } else if (bean.getnLicenseStatus() == -3) {
                    authorization_result.setText("本地时间文件被篡改");
                } else if (bean.getnLicenseStatus() == -4) {
                    authorization_result.setText("UID文件不匹配");
                } else {
                    authorization_result.setText("授权文件无效");
                }

            }
        }


        //授权码保存路径
        TextView storagepath = (TextView) findViewById(R.id.storagepath);
        storagepath.setText(MapzoneConfig.getInstance().getMZRootPath());

        //设备名称
        devicename.setText(Build.MODEL);

        //设备编码
        final File[] uidFile = new File(MapzoneConfig.getInstance().getMZRootPath()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.substring(name.lastIndexOf(".") + 1).equals("uid")) {
                    return true;
                }
                return false;
            }
        });

        // The device code is the first matched file's name with the "UUID_" prefix and ".uid"
        // suffix removed, so a file named UUID_ab12.uid shows ab12.
        String licid = uidFile[0].getName();
        licid = licid.replace("UUID_", "").replace(".uid", "");
        deviceid.setText(licid);

        activation_code_help = (TextView) findViewById(R.id.activation_code_help);

        TextView activate = (TextView) findViewById(R.id.activate);
        activate.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // uidFile is captured here so activation uses the same .uid file whose name is
                // displayed.
                authorizationOL(uidFile);
            }
        });

    }

    /**
     * Checks inputs in order and stops at the first problem: an empty activation code gives a
     * toast, then an empty or badly formed mobile number gives a dialog. Only when all pass does
     * it look for .lic files and ask for confirmation.
     */
    private void authorizationOL(final File[] uidFile) {
        // The code is read when the button is tapped, while the mobile number is read again when
        // the confirmation is accepted.
        final String code = activationCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入激活码", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(telepone_code.getText().toString())) {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(context,"手机号未填写");
        } else if (!isMobile(telepone_code.getText().toString())) {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(context,"手机号填写不正确");
        } else {
            final File[] licfiles = new File(MapzoneConfig.getInstance().getMZRootPath()).listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    if (name.substring(name.lastIndexOf(".") + 1).equals("lic")) {
                        return true;
                    }
                    return false;
                }

            });

            // An existing .lic file only changes the question asked; both branches build the same
            // request once the user confirms.
            if (licfiles.length > 0) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(AuthorizationActivity_new.this,Constances.app_name,"当前已存在授权文件，是否继续激活？",false
                ,new AlertDialogs.DialogOnClickListener(){
                    @Override
                    public void onClickListener_try(View v, Dialog alertDialog) {
                        alertDialog.dismiss();
                        // A tap on the cancel button ends here after the dialog closes; any other
                        // button in the dialog goes on to activation.
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        // The online request carries the .uid file's absolute path, the mobile
                        // number, the fixed value "1001", the module id, the activation code and
                        // the app name; its outcome comes back through authorizationSuccess or
                        // authorizationError.
                        AuthorizationBeanOL authorizationBeanOL = new AuthorizationBeanOL(
                                AuthorizationActivity_new.this,
                                uidFile[0].getAbsolutePath(),
                                telepone_code.getText().toString(), "1001", getResources().getString(R.string.mapzone_id), code,
                                getResources().getString(R.string.app_name));
                        AuthorizationManager.getInstance().showVerifyOnlineAuthorization(AuthorizationActivity_new.this, authorizationBeanOL);
                    }
                });
            } else {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(AuthorizationActivity_new.this,Constances.app_name,"是否确认激活？",false
                ,new AlertDialogs.DialogOnClickListener(){
                    @Override
                    public void onClickListener_try(View v, Dialog alertDialog) {
                        alertDialog.dismiss();
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        AuthorizationBeanOL authorizationBeanOL = new AuthorizationBeanOL(
                                AuthorizationActivity_new.this,
                                uidFile[0].getAbsolutePath(),
                                telepone_code.getText().toString(), "1001", getResources().getString(R.string.mapzone_id), code,
                                getResources().getString(R.string.app_name));
                        AuthorizationManager.getInstance().showVerifyOnlineAuthorization(AuthorizationActivity_new.this, authorizationBeanOL);
                    }
                });


            }


        }
    }

    /**
     * Matches the whole string against an optional leading 0, then 13, 14, 15, 17 or 18, then
     * exactly nine digits, so 11 digits, or 12 with the leading 0, are accepted. For example "13"
     * followed by nine digits passes, while a number starting "12" or one with only ten digits
     * fails.
     */
    public boolean isMobile(String str) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        p = Pattern.compile("0?(13|14|15|18|17)[0-9]{9}", Pattern.CASE_INSENSITIVE); // 验证手机号
        m = p.matcher(str);
        b = m.matches();
        return b;

    }

    /**
     * Inflates the activation layout, fills it through initDialogView and shows it in a dialog
     * whose button only closes it.
     */
    private void showDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.layout_activation, null);
        initDialogView(v);
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(this,v, Constances.app_name,new AlertDialogs.DialogOnClickListener(){

            @Override
            public void onClickListener_try(View v, Dialog alertDialog) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Writes the product name into the dialog view and picks a licence status text using the same
     * valid-licence test as initView.
     */
    private void initDialogView(View v) {
        TextView licensed_product = (TextView) v.findViewById(R.id.licensed_product);
        licensed_product.setText(Constances.app_name);
        TextView authorization_type = (TextView) v.findViewById(R.id.authorization_type_new);
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        sf.setLenient(false);
        if (bean == null) {
            authorization_result.setText("无授权文件");
        } else {
            if (bean.getnLicenseStatus() > 0 && getResources().getString(R.string.mapzone_id).equals("" + bean.getnModuleID())) {
                if (bean.getnLicenseType() == 1) {
                    authorization_result.setText("永久许可");
                } else if (bean.getnLicenseType() == 2) {
                    try {
                        // 限时授权
                        Date startTime = sf.parse(bean.getStrStartTime());
                        Date stopTime = sf.parse(bean.getStrStopTime());
                        SimpleDateFormat sf1 = new SimpleDateFormat("yyyy年MM月dd日");
                        authorization_result.setText("限时授权有效期:\n" + sf1.format(startTime) + "到" + sf1.format(stopTime));
                    } catch (ParseException e) {
                        authorization_result.setText("限时许可");
                        e.printStackTrace();
                    }
                } else {
                    authorization_result.setText("正式版");
                }
            } else {
                // For a licence that is not valid, today and the stop date are compared as
                // yyyyMMdd integers; since those digits run year, month, day, the larger number is
                // the later day, so a passed stop date gives "授权文件失效" and any other case "授权文件无效".
                if (Integer.parseInt(sf.format(new Date())) > Integer.parseInt(bean.getStrStopTime())) {
                    authorization_result.setText("授权文件失效");
                } else {
                    authorization_result.setText("授权文件无效");
                }
            }
        }
    }


    /**
     * Created with the activity and returned by getCodeHelpListener; a tap opens the
     * technical-support contact dialog.
     */
    MzOnClickListener codeHelpListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View arg0) throws Exception {
            contactTtechnicalSupport();
        }
    };

    /**
     * Assigned in initView, then underlined and wired in initHelp.
     */
    public TextView activation_code_help;

    public void initHelp() {
        // 给textview添加下划线
        activation_code_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        activation_code_help.setOnClickListener(getCodeHelpListener());
    }

    private android.view.View.OnClickListener getCodeHelpListener() {
        return codeHelpListener;
    }

    /**
     * Inflates the contact layout, wires its phone and web-address views through handleContactWay,
     * then shows it in a dialog titled with the app name.
     */
    public void contactTtechnicalSupport() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.layout_diolog_activation_code, null);
        handleContactWay(v);
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(this,Constances.app_name,v);
    }

    public void handleContactWay(final View v) {

        TextView tv_tel_auth = (TextView) v.findViewById(R.id.tv_tel_auth);
        TextView tv_web_address_auth = (TextView) v.findViewById(R.id.tv_web_address_auth);

        // 给textview添加下划线
        tv_tel_auth.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Tapping the phone text goes through TelListener, which checks the call permission and
        // asks before dialing.
        tv_tel_auth.setOnClickListener(TelListener);

        tv_web_address_auth.setAutoLinkMask(Linkify.ALL); // 设置超链接识别
        tv_web_address_auth.setLinkTextColor(getResources().getColor(R.color.gps_blue)); // 设置超链接文字的颜色
        tv_web_address_auth.setHighlightColor(Color.parseColor("#330F88EB")); // 设置超链接文字点击时的颜色，透明度为20%
        // LinkMovementMethod lets the links found by the auto-link mask respond to taps.
        tv_web_address_auth.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private MzOnClickListener TelListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View arg0) {
            // From API 23 CALL_PHONE is a runtime permission; when it is not granted the request
            // is made with code 112 and this tap ends, so the user taps again after granting.
            if (Build.VERSION.SDK_INT >= 23) {
                boolean isPermissionRight = Utils.selfPermissionGranted(Manifest.permission.CALL_PHONE, AuthorizationActivity_new.this);
                if (!isPermissionRight) {
                    ActivityCompat.requestPermissions(
                            AuthorizationActivity_new.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            112);
                    return;
                }
            }
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(AuthorizationActivity_new.this, Constances.app_name, "是否确定拨打客服热线", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View v, Dialog alertDialog) {
                    alertDialog.dismiss();
                    if (v.getId() == R.id.dialog_cancel) {
                        return;
                    }
                    // ACTION_CALL dials the hotline from the authorization_tel string resource at
                    // once, which is why the permission check above comes first.
                    Intent intent = new Intent(Intent.ACTION_CALL);//直接拨打电话
                    Uri data = Uri.parse("tel:" + getResources().getString(R.string.authorization_tel));//对应的电话
                    intent.setData(data);
                    startActivity(intent);
                }
            });
        }
    };

    /**
     * Redraws the status text for message what 1, which both authorization callbacks send; other
     * message codes are ignored. It repeats the mapping used in initView and adds a setActionInfo
     * call for time-limited licences.
     */
    public MzHandler handler = new MzHandler(this) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            if (msg.what == 1) {
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                sf.setLenient(false);
                if (bean == null) {
                    authorization_result.setText("无授权文件");
                } else {
                    if (bean.getnLicenseStatus() > 0 && getResources().getString(R.string.mapzone_id).equals("" + bean.getnModuleID())) {
                        if (bean.getnLicenseType() == 1) {
                            authorization_result.setText("永久许可");
                        } else if (bean.getnLicenseType() == 2) {
                            setActionInfo("限时授权有效期");
                            try {
                                // 限时授权
                                Date startTime = sf.parse(bean.getStrStartTime());
                                Date stopTime = sf.parse(bean.getStrStopTime());
                                SimpleDateFormat sf1 = new SimpleDateFormat("yyyy年MM月dd日");
                                authorization_result.setText("限时授权有效期:\n" + sf1.format(startTime) + "到"
                                        + sf1.format(stopTime));

                            } catch (ParseException e) {
                                authorization_result.setText("限时许可");
                                e.printStackTrace();
                            }
                        } else {
                            authorization_result.setText("正式版");
                        }
                    } else {
                        if (bean.getnLicenseStatus() == 0) {
                            authorization_result.setText("授权文件不匹配");
                        } else if (bean.getnLicenseStatus() == -1) {
                            sf.format(new Date());
                            try {
                                Date startTime = sf.parse(bean.getStrStartTime());
                                Date stopTime = sf.parse(bean.getStrStopTime());
                                SimpleDateFormat sf1 = new SimpleDateFormat("yyyy年MM月dd日");
                                authorization_result.setText("授权文件已过期  \n有效期:" + sf1.format(startTime) + "到"
                                        + sf1.format(stopTime));

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else if (bean.getnLicenseStatus() == -2) {
                            authorization_result.setText("本地时间被篡改");
                        } else if (bean.getnLicenseStatus() == -3) {
                            authorization_result.setText("本地时间文件被篡改");
                        } else if (bean.getnLicenseStatus() == -4) {
                            authorization_result.setText("UID文件不匹配");
                        } else {
                            authorization_result.setText("授权文件无效");
                        }
                    }
                }


            }
        }
    };

    /**
     * Stores the returned module even on error, so the handler renders whatever status it carries,
     * such as -2 or -4.
     */
    @Override
    public void authorizationError(ModuleBean module, long errorCode) {
        bean = module;

        // The status text is updated by posting to the handler instead of being set inside the
        // callback.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

    }

    /**
     * Replaces bean with the successful result and posts the same message as the error callback,
     * so both outcomes share one rendering path.
     */
    @Override
    public void authorizationSuccess(ModuleBean rtnData) {
        bean = rtnData;
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

    }

    @Override
    protected void onStop_try() throws Exception {
        super.onStop_try();

    }
}
