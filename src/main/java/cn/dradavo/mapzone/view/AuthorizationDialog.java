/*
 * Collects an activation code, phone number and two applicant fields, checks them, and submits an
 * online verification through AuthorizationManager using the first .uid file found in the root
 * path. The dialog registers itself as an AuthorizationResultListener when it is built. Each
 * result callback stores the current login module and posts a message code to the handler. On its
 * thread the handler then writes the failure reason (calling show() if the dialog is hidden) or
 * warns about the remaining license days. The exit field drives a press-back-twice-to-quit rule. A
 * link toggles the code field between a typed formal code and a fixed trial code.
 */
package cn.dradavo.mapzone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;

import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.AuthorizationBeanOL;
import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.ModuleBean;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthorizationDialog extends Dialog
  implements AuthorizationResultListener
{
  private Context context;
  private View contentView1;
  private EditText telepone_code;
  private EditText zuthorization_code;
  private EditText proposer_duty;
  private EditText proposer_name;
  private TextView authorization_change;
  private TextView error_text;
  /**
   * Back-press state: 0 means no pending press, 1 means one back press was seen and the next one
   * quits the app. It returns to 0 when the delayed AUTHORIZATION_EXIT message arrives or when any
   * of the four fields is edited.
   */
  private int exit = 0;
  /**
   * Message codes handled by the handler below. AuthorizationView also reuses
   * AUTHORIZATION_ERROR_SHOW and AUTHORIZATION_EXIT as its own result codes.
   */
  public final static int AUTHORIZATION_EXIT = 2;
  public final static int AUTHORIZATION_ERROR_SHOW = 1;
  public final static int AUTHORIZATION_ERROR_NOTSHOW = 4;
  public final static int AUTHORIZATION_SCU = 3;
  /**
   * 0 means formal activation with a typed code, 1 means trial with the fixed code. The
   * authorization_change click flips it.
   */
  private int authorizationType = 0;

  private TextWatcher watcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Typing cancels a pending first back press, so the user must press back twice again to
      // quit.
      if (exit == 1) {
        exit = 0;
      }
    }
  };

  public AuthorizationDialog(Context context2) {
    super(context2, R.style.MyDialog2);
    this.context = context2;
    // Registers before any result can arrive. The listener is removed only in
    // authorizationSuccess, so after a failure the dialog keeps getting results.
    AuthorizationManager.getInstance().addAuthorizationResultListener(this);

    initView();
    error_text.setText("");
    setContentView(contentView1);

    // 设置window属性
    setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
    setCancelable(false);

    this.setOnKeyListener(new OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,
                           KeyEvent event) {
        // Only ACTION_DOWN is counted, so one physical press is not handled twice as down plus up.
        // Returning true consumes the key either way, so back never closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && isShowing()) {
          if (exit == 0) {
            Toast.makeText(context, "再按一次退出" + Constances.app_name,
                    Toast.LENGTH_SHORT).show();
            exit = 1;
            // The worker thread only queues a message. The reset to exit = 0 happens on the
            // handler's thread 2100 ms later.
            new Thread() {
              public void run() {
                Message message = Message.obtain();
                message.what = AUTHORIZATION_EXIT;
                handler.sendMessageDelayed(message, 2100);
              }
            }.start();
          } else if (exit == 1) {
            MapzoneApplication.getInstance().exitApp(context);
          }

          return true;
        }
        return false;
      }
    });
  }

  private void initView() {
    contentView1 = View.inflate(context, R.layout.authorizationt, null);
    ((TextView) contentView1.findViewById(R.id.authorication_title)).setText(context.getResources().getString(R.string.app_name) + "软件激活");
    zuthorization_code = contentView1.findViewById(R.id.zuthorization_code);
    error_text = contentView1.findViewById(R.id.error_text);
    telepone_code = contentView1.findViewById(R.id.telepone_code);

    proposer_duty = contentView1.findViewById(R.id.proposer_duty);
    proposer_name = contentView1.findViewById(R.id.proposer_name);

    authorization_change = contentView1.findViewById(R.id.authorization_change);// 授权切换（正式/测试）

    Button activate_dialog = contentView1.findViewById(R.id.activate_dialog);// 激活按钮


    final TextView activation_code_help = contentView1.findViewById(R.id.activation_code_help);

    activation_code_help.setOnClickListener(onClickListener); // 激活码帮助
    authorization_change.setOnClickListener(onClickListener); // 点击切换激活版本
    activate_dialog.setOnClickListener(onClickListener);//点击激活
    zuthorization_code.addTextChangedListener(watcher);//软件激活码设置文字改变监听器
    telepone_code.addTextChangedListener(watcher);//手机号设置文字改变监听器
    proposer_duty.addTextChangedListener(watcher);
    proposer_name.addTextChangedListener(watcher);
  }

  /**
   * 点击激活码帮助
   */
  public void contactTtechnicalSupport() {
    // A fresh help layout is inflated on each call, and the contact views inside it are wired
    // before the dialog shows it.
    View view = LayoutInflater.from(context).inflate(R.layout.layout_diolog_activation_code, null);
    handleContactWay(view);
    AlertDialogs.getInstance();
    AlertDialogs.showCustomViewDialog(context, Constances.app_name, view);
  }


  /**
   * 控制显示技术支持联系方式
   */

  public void handleContactWay(View view) {
    TextView tel_tv = view.findViewById(R.id.tv_tel_auth);
    TextView weblink_tv = view.findViewById(R.id.tv_web_address_auth);
    tel_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    tel_tv.setOnClickListener(TelListener);
    // Auto-linking turns URLs, phone numbers and emails in the layout text into links.
    // LinkMovementMethod is needed for those links to react to taps.
    weblink_tv.setAutoLinkMask(Linkify.ALL);
    weblink_tv.setLinkTextColor(context.getResources().getColor(R.color.gps_blue));
    weblink_tv.setHighlightColor(Color.parseColor("#330F88EB"));
    weblink_tv.setMovementMethod(LinkMovementMethod.getInstance());
  }


  /**
   * 拨打技术支持电话监听器
   */
  private MzOnClickListener TelListener = new MzOnClickListener() {
    @Override
    public void onClick_try(View view) throws Exception {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(context, Constances.app_name, "是否确定拨打客服热线", false, new AlertDialogs.DialogOnClickListener() {
          @Override
          public void onClickListener_try(View v, Dialog dialog) {
            // The confirm dialog is dismissed first, whichever button was pressed, and then only a
            // non-cancel button goes on to place the call.
            dialog.dismiss();
            //取消按钮视图Id
            int cancelID = R.id.dialog_cancel;

            //若点的是取消按钮什么都不做
            if (v.getId() == cancelID) return;

            // ACTION_CALL places the call directly instead of opening the dialer, using the number
            // in the authorization_tel resource.
            Intent dialogIntent = new Intent(Intent.ACTION_CALL);
            dialogIntent.setData(Uri.parse("tel:" + context.getResources().getString(R.string.authorization_tel)));
            context.startActivity(dialogIntent);
          }
        });

    }
  };

  /**
   * 点击切换按钮事件，根据切换显示内容
   */
  private MzOnClickListener onClickListener = new MzOnClickListener() {

    @Override
    public void onClick_try(View view) throws Exception {


      // One listener serves the help link, the mode toggle and the activate button, so the branch
      // is chosen by view id.
      final int viewId = view.getId();
      if (viewId == R.id.activation_code_help) {
        contactTtechnicalSupport();

      } else if (viewId == R.id.authorization_change) {

        // Trial mode fills the fixed code and makes the field non-focusable so it can't be edited.
        // Switching back clears it, makes it focusable and focuses it for typing.
        if (authorizationType == 0) {     //若当前为正式版，切换到试用版
          authorizationType = 1;
          authorization_change.setText("点击切换到激活正式版");
          zuthorization_code.setText("S000000000");
          zuthorization_code.setFocusable(false);
          zuthorization_code.setFocusableInTouchMode(false);
        } else {
          authorizationType = 0;
          authorization_change.setText("点击切换到激活试用版");
          zuthorization_code.setText("");
          zuthorization_code.setFocusableInTouchMode(true);
          zuthorization_code.setFocusable(true);
          zuthorization_code.requestFocus();

        }
      } else if (viewId == R.id.activate_dialog) {

        // Checks run in order: code empty, phone empty, phone format. The first failure shows an
        // alert and nothing is submitted.
        if (TextUtils.isEmpty(zuthorization_code.getText().toString())) {
          AlertDialogs.getInstance();
          AlertDialogs.showCustomViewDialog(context, "激活码未填写");

        } else if (TextUtils.isEmpty(telepone_code.getText().toString())) {
          AlertDialogs.getInstance();
          AlertDialogs.showCustomViewDialog(context, "手机号未填写");

        } else if (!isMobile(telepone_code.getText().toString())) {
          AlertDialogs.getInstance();
          AlertDialogs.showCustomViewDialog(context, "手机号填写不正确");


        } else {
          File[] files = new File(MapzoneConfig.getInstance().getMZRootPath()).listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
              // The extension is everything after the last dot. A name with no dot gives
              // lastIndexOf -1, so +1 takes the whole name: a file named just "uid" is also
              // accepted, while "a.uid.bak" yields "bak" and is rejected.
              String extenString = filename.substring(filename.lastIndexOf(".") + 1);
              if (extenString.equals("uid")) {
                return true;
              } else {
                return false;
              }
            }
          });

          // Uses the first match; listFiles gives no ordering. The result is not returned here but
          // comes back through authorizationError or authorizationSuccess.
          AuthorizationBeanOL authorizationBeanOL = new AuthorizationBeanOL(context, files[0].getAbsolutePath(),
                  telepone_code.getText().toString(), "1001", context.getResources().getString(R.string.mapzone_id),
                  zuthorization_code.getText().toString(), context.getResources().getString(R.string.app_name));
          AuthorizationManager.getInstance().showVerifyOnlineAuthorization(context, authorizationBeanOL);
        }
      }


    }
  };

  MzHandler handler = new MzHandler(getContext()) {

    @Override
    public void handleMessage_try(Message msg) throws Exception {
      if (msg.what == AUTHORIZATION_EXIT) {
        exit = 0;
      } else if (msg.what == AUTHORIZATION_ERROR_SHOW) {
        // The failure came in while the dialog was hidden, so the reason is written first and then
        // the dialog is shown with it.
        onError();
        show();
      } else if (msg.what == AUTHORIZATION_SCU) {
        onSuccess();
      } else if (msg.what == AUTHORIZATION_ERROR_NOTSHOW) {
        onError();
      }
    }
  };

  /**
   * 授权失败页面
   */
  public void onError() {
    // The reason is chosen from loginModuleBean. Null means no license file. A status of 0 or
    // less, or a module id that differs from mapzone_id, gives: 0 → mismatch, -1 → expired with
    // the start and stop dates, anything else → invalid. A positive status with a matching id
    // leaves thisString null, so the old text stays.
    String thisString = null;
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
    // Non-lenient parsing makes an impossible date such as month 13 throw instead of rolling over.
    // The reason then stays null and error_text is not changed.
    sDateFormat.setLenient(false);
    if (loginModuleBean == null) {
      thisString = "授权失败原因:无授权文件";
    } else if (loginModuleBean.getnLicenseStatus() <= 0
            || !context.getResources().getString(R.string.mapzone_id).equals(loginModuleBean.getnModuleID() + "")) {
      if (loginModuleBean.getnLicenseStatus() == 0) {
        thisString = "授权失败原因:授权文件不匹配";
      } else if (loginModuleBean.getnLicenseStatus() == -1) {
        sDateFormat.format(new Date());
        try {
          Date sdateDate = sDateFormat.parse(loginModuleBean.getStrStartTime());
          Date edateDate = sDateFormat.parse(loginModuleBean.getStrStopTime());
          SimpleDateFormat dFormat = new SimpleDateFormat("yyyy年MM月dd日");
          thisString = "授权失败原因:授权文件已过期  \n有效期:" + dFormat.format(sdateDate) + "到" + dFormat.format(edateDate);
        } catch (ParseException e) {
          e.printStackTrace();
        }

      } else {
        thisString = "授权失败原因:授权文件无效";
      }
    }
    if (thisString != null) {
      error_text.setText(thisString);
    }
  }

  /**
   * 授权成功页面
   */
  public void onSuccess() {
    // Only license type 2 gets a remaining-days warning. Other types, or a null bean, show
    // nothing.
    if (loginModuleBean != null && loginModuleBean.getnLicenseType() == 2) {
      SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
      try {
        Date edateDate = sDateFormat.parse(loginModuleBean.getStrStopTime());
        long authorizationTime = loginModuleBean.getAuthorizationTime();
        // Whole days from the authorization time to the stop date's midnight, plus 1 so the stop
        // day counts. For example, 36 hours left gives 36/24 = 1 in integer division, plus 1 = 2,
        // and 2 ≤ 5 so the alert shows. With 9.5 days left the value is 10 and the alert also
        // shows; 6 to 9 and 11 or more show nothing.
        long days = (edateDate.getTime() - authorizationTime) / (1000 * 60 * 60 * 24) + 1;
        if (days == 10 || days <= 5) {
          AlertDialogs.getInstance();
          AlertDialogs.showCustomViewDialog(context, "授权剩余时间" + days + "天");
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * 当前登陆模块
   */
  private ModuleBean loginModuleBean;

  /**
   * 授权失败
   */
  @Override
  public void authorizationError(ModuleBean currentType,
                                 long timeOfDifference) {

    // Reads the module from the manager rather than from the parameters. The UI work is left to
    // the handler.
    loginModuleBean = AuthorizationManager.getInstance().getLoginModule();

    // Whether the dialog is showing decides if the handler must also call show() after writing the
    // reason.
    if (isShowing()) {
      handler.sendEmptyMessage(AuthorizationDialog.AUTHORIZATION_ERROR_NOTSHOW);
    } else {
      handler.sendEmptyMessage(AuthorizationDialog.AUTHORIZATION_ERROR_SHOW);
    }
  }

  /**
   * 授权成功
   */
  @Override
  public void authorizationSuccess(ModuleBean currentModlue) {
    loginModuleBean = AuthorizationManager.getInstance().getLoginModule();

    // onSuccess runs later on the handler and reads the loginModuleBean set just above. The dialog
    // is closed and unregistered right away so no later result reaches it.
    handler.sendEmptyMessage(AuthorizationDialog.AUTHORIZATION_SCU);
    this.dismiss();
    AuthorizationManager.getInstance().removeAuthorizationResultListener(this);
  }

  /**
   * Nothing to do here; the trial countdown prompt is handled by AuthorizationView.
   */
  @Override
  public void countDownEnd() {
  }

  /**
   * 验证手机号是否合法
   *
   * @param phoneNum 输入的手机号码
   */
  public boolean isMobile(final String phoneNum) {
    Pattern p = null;
    Matcher m = null;
    boolean b = false;
    // matches() needs the whole string to fit: an optional leading 0, then 13, 14, 15, 17 or 18,
    // then nine digits. "13812345678" (11 digits) passes; "16812345678" and "1381234567" fail.
    String regex = "0?(13|14|15|18|17)[0-9]{9}"; // 验证手机号
    p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    m = p.matcher(phoneNum);
    b = m.matches();
    return b;
  }

  /**
   * Lets a caller supply the module before onError or onSuccess runs. Each result callback
   * replaces it with the manager's login module.
   */
  public void setLoginModuleBean(ModuleBean loginModuleBean) {
    this.loginModuleBean = loginModuleBean;
  }

}
