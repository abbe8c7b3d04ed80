/*
 * Builds, in code, a translucent banner that shows the trial status, a tappable service hotline
 * and a website line, and hides itself once the license check succeeds. It registers as an
 * AuthorizationResultListener when constructed. If no login module exists yet, it polls every 200
 * ms through a static handler (what -1) until one appears, then hides if the module is licensed.
 * Result callbacks set endTime and resultCode and post 1 (hide) or 2 (show and rewrite the text
 * with the remaining trial time). countDownEnd offers to quit the app.
 */
package cn.dradavo.mapzone.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.app.ActivityCompat;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.Utils;

import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;
import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.ModuleBean;

import java.lang.ref.WeakReference;

public class AuthorizationView extends LinearLayout implements AuthorizationResultListener {

  /**
   * endTime sentinels: -2 before any failure callback, -1 after success. Otherwise it holds the
   * remaining trial milliseconds.
   */
  private static final long BEFOREINVALIDATE = -2;

  private static final long SUCCESS = -1;
  private static final String str_communication = "服务热线：";

  private long endTime = BEFOREINVALIDATE;
  /**
   * Static and holding the view through a WeakReference, so delayed messages in the queue don't
   * keep the view strongly reachable.
   */
  private static class CheckAuthorizationHandler extends MzHandler {

    WeakReference<AuthorizationView> authorizaView;

    CheckAuthorizationHandler(Context context, AuthorizationView view) {
      super(context);
      authorizaView = new WeakReference<>(view);
    }

    @Override
    public void handleMessage_try(Message msg) throws Exception {
      switch (msg.what) {
        // Re-posts itself every 200 ms until the manager has a login module. It then hides the
        // view only if the module is licensed; otherwise the view stays visible as the constructor
        // left it.
        case -1:   //标识初次检测授权状态

          if (!authorizaView.get().isAuthorizationFinish()) {  //若授权检测还没有结束
            sendEmptyMessageDelayed(-1, 200);
          } else {
            final boolean authorizationSuccess = authorizaView.get().isAuthorizationSuccess();

            if (authorizationSuccess) {     //若授权成功

              authorizaView.get().setVisibility(GONE);
            }
          }

          break;

        case 1:
          authorizaView.get().setVisibility(GONE);
          break;

        case 2:
          authorizaView.get().setVisibility(VISIBLE);
          // Passes true so the text is rebuilt with the endTime stored by authorizationError.
          authorizaView.get().initAuthorization(true);
          break;
      }
    }

  }

  private TextView tryMessage_tv, tv_websiteAddress, tv_tel;          //试用消息、技术支持地址、技术支持电话
  /**
   * Uses the dialog's codes: AUTHORIZATION_ERROR_SHOW after success, AUTHORIZATION_EXIT after
   * failure, -1 while the check is still pending.
   */
  private int resultCode = -1;
  private LinearLayout ll_tel;


  private CheckAuthorizationHandler handler;

  public AuthorizationView(Context context) {
    this(context, null);
  }

  public AuthorizationView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AuthorizationView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    AuthorizationManager.getInstance().addAuthorizationResultListener(this);

    initView();
    handler = new CheckAuthorizationHandler(context, this);

    // Three cases: already licensed → hidden; module present but not licensed → visible with
    // resultCode EXIT; no module yet → visible, resultCode -1 and polling started.
    if (isAuthorizationSuccess()) {   //若授权成功
      setVisibility(GONE);
      resultCode = AuthorizationDialog.AUTHORIZATION_ERROR_SHOW;
    } else {
      resultCode = AuthorizationDialog.AUTHORIZATION_EXIT;

      if (!isAuthorizationFinish()) {
        handler.sendEmptyMessageDelayed(-1, 200);
        resultCode = -1;
      }

      setVisibility(VISIBLE);
      // At this point endTime is still -2, so the trial line shows -2/1000/60 = 0 minutes and
      // -2/1000%60 = 0 seconds until a failure callback gives a real value.
      initAuthorization(true);
    }
  }

  /**
   * 检测当前授权信息是否授权成功
   */
  private boolean isAuthorizationSuccess() {
    final ModuleBean loginModule = AuthorizationManager.getInstance().getLoginModule();
    // A non-null module with status 0 or below counts as not licensed, the same rule the dialog's
    // onError uses.
    return loginModule != null && (loginModule.getnLicenseStatus() > 0);
  }

  /**
   * 检测授权是否完成
   *
   * @return true: 授权已完成，false: 授权未完成
   */
  private boolean isAuthorizationFinish() {
    return AuthorizationManager.getInstance().getLoginModule() != null;
  }

  /**
   * 添加授权提示View
   */
  private void initView() {
    setOrientation(VERTICAL);

    setBackgroundColor(Color.parseColor("#33000000"));


    // 5 dp converted to pixels; for example, a density of 3.0 gives 15 px on every side.
    final int padding = (int) (5 * (getContext().getResources().getDisplayMetrics().density));

    setPadding(padding, padding, padding, padding);
    tryMessage_tv = new TextView(getContext());
    tryMessage_tv.setTextColor(Color.BLACK);
    tryMessage_tv.setTextSize(14.0f);

    ll_tel = new LinearLayout(getContext());
    ll_tel.setOrientation(HORIZONTAL);

    tv_tel = new TextView(getContext());
    tv_tel.setTextColor(getResources().getColor(R.color.gps_blue));
    tv_tel.setBackgroundResource(R.drawable.authorization_selector_technical_contact_way);
    tv_tel.setTextSize(14.0f);
    tv_tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    tv_tel.setOnClickListener(TelListener);
    ll_tel.addView(tv_tel);

    tv_websiteAddress = new TextView(getContext());
    tv_websiteAddress.setTextSize(14.0f);
    tv_websiteAddress.setTextColor(Color.BLACK);

    tv_websiteAddress.setLinkTextColor(getResources().getColor(R.color.gps_blue));
    tv_websiteAddress.setAutoLinkMask(Linkify.ALL);
    tv_websiteAddress.setHighlightColor(Color.parseColor("#330F88EB"));
    tv_websiteAddress.setMovementMethod(LinkMovementMethod.getInstance());

    addView(tryMessage_tv);
    addView(ll_tel);
    addView(tv_websiteAddress);
  }

  /**
   * 控制显示授权信息
   *
   * @param showTimeMsg true 显示试用剩余时间
   *                    false 不显示试用剩余时间
   */
  private void initAuthorization(final boolean showTimeMsg) {

    String str_websiteAddress = "";
    String str_tel = "";
    String str_tryMessage = "";

    // When showTimeMsg is false or endTime is SUCCESS, all three strings stay empty, but the phone
    // line still shows its label. For endTime 125000 the line reads 2 minutes 5 seconds
    // (125000/1000/60 = 2, 125000/1000%60 = 5).
    if (showTimeMsg && (endTime != SUCCESS)) {
      str_tryMessage = "软件未注册，可试用20分钟"
          + "\n" + "剩余时间" + endTime / 1000 / 60 + "分钟" + endTime / 1000 % 60 + "秒" + "\n";

      str_tel = getResources().getString(R.string.authorization_tel);
      str_websiteAddress = "官网地址：" + "\nhttp://www.vendor.example/software/softdetail/3.fs";
    }

    tv_tel.setText(str_communication + str_tel);
    tryMessage_tv.setText(str_tryMessage);
    tv_websiteAddress.setText(str_websiteAddress);

  }

  /**
   * 拨打技术支持电话监听器
   */
  private MzOnClickListener TelListener = new MzOnClickListener() {
    @Override
    public void onClick_try(View view) throws Exception {

      // Runtime permission checks exist only from API 23; below that, CALL_PHONE is granted at
      // install, so the request is skipped.
      boolean openPermissions = ((Build.VERSION.SDK_INT >= 23) ? (!Utils.selfPermissionGranted(Manifest.permission.CALL_PHONE, getContext())) : false);

      if (openPermissions) {//版本号不低于23且未授予拨号权限时，申请权限
        // Needs the context to be an Activity. This tap only asks for permission; after it is
        // granted the user taps again to get the call prompt.
        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CALL_PHONE}, 112);

      } else {

          AlertDialogs.getInstance();
          AlertDialogs.showCustomViewDialog(getContext(), Constances.app_name, "是否确定拨打服务热线", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {
              dialog.dismiss();
              //取消按钮视图Id
              int cancelID = R.id.dialog_cancel;

              //若点的是取消按钮什么都不做
              if (v.getId() == cancelID) return;
              Intent dialogIntent = new Intent(Intent.ACTION_CALL);
              dialogIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.authorization_tel)));
              getContext().startActivity(dialogIntent);
            }
          });
      }

    }
  };




  /**
   * 授权失败
   *
   * @param currentModlue    当前授权模块信息
   * @param timeOfDifference 倒计时剩余毫秒数
   */
  @Override
  public void authorizationError(ModuleBean currentModlue,
                                 long timeOfDifference) {

    // Stored as remaining milliseconds for initAuthorization. The visible change waits for message
    // 2 on the handler.
    endTime = timeOfDifference;
    resultCode = AuthorizationDialog.AUTHORIZATION_EXIT;


    handler.sendEmptyMessage(2);
  }

  /**
   * 授权成功
   */
  @Override
  public void authorizationSuccess(ModuleBean currentModlue) {

    endTime = SUCCESS;
    resultCode = AuthorizationDialog.AUTHORIZATION_ERROR_SHOW;

    // Message 1 hides the banner on the handler's thread; endTime SUCCESS keeps any later redraw
    // free of trial text.
    handler.sendEmptyMessage(1);

  }

  /**
   * 倒计时完成
   */
  @Override
  public void countDownEnd() {

    AlertDialogs.getInstance();
    // On the confirm button the app quits. Cancel only closes the prompt and leaves the app
    // running.
    AlertDialogs.showCustomViewDialog(getContext(), Constances.app_name, "软件试用时间已到，请注册软件。如需继续试用请重新启动软件。", true, new AlertDialogs.DialogOnClickListener() {
      @Override
      public void onClickListener_try(View v, Dialog dialog) {
        dialog.dismiss();
        //取消按钮视图Id
        int cancelID = R.id.dialog_cancel;

        //若点的是取消按钮什么都不做
        if (v.getId() == cancelID) return;

        MapzoneApplication.getInstance().exitApp(getContext());
      }
    });

  }

}
