/*
 * Drives the software activation screen: it reads the current license module from
 * AuthorizationManager, shows its status, the device model and an ID taken from a .uid file in the
 * root path, and wires the buttons. Activation takes an activation code and a mobile number,
 * validates them, and hands them with the .uid file path to AuthorizationManager for online
 * verification. The code can also be filled by scanning a QR code, whose result arrives in
 * onActivityResult_try. The fields authorizationType and authorizationTestCount hold the trial and
 * test-mode state shared by the click handlers and the scan result, and exit with handler
 * implements press-back-twice-to-quit.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.ActivityCompat;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.EmailUtils;
import cn.dradavo.mapzone.util.ToolBoxHelper;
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

import yangxixi.zxinglib.CaptureActivity;

/**
 * 软件激活
 *
 */
public class AuthorizationActivity extends MzTitleBarActivity {

	/**
	 * Shows a message for the license status; it is left empty when the license is valid and
	 * matches this product's module ID.
	 */
	private TextView authorization_result;
	/**
	 * Activation code input; in trial mode it is filled with a fixed code and made non-focusable
	 * so it cannot be edited.
	 */
	private EditText zuthorization_code;
	private EditText telepone_code;
	/**
	 * Shows the device ID, which initView takes from the .uid file name rather than from the
	 * system.
	 */
	private TextView deviceid;
	/**
	 * License module from AuthorizationManager; null means no license file and leads to the
	 * "无授权文件" message.
	 */
	private ModuleBean bean;
	private TextView authorization_text;
	/**
	 * Underlined link that toggles between formal and trial activation; it is hidden unless the
	 * trial configuration flag is set.
	 */
	private TextView authorization_change;

	/**
	 * 二维码扫描请求码
	 */
	private final static int REQUEST_CODE_SCAN = 0;

	/**
	 * Set by the trial toggle and reset to 0 when a valid QR code is scanned.
	 */
	private int authorizationType = 0;// 0 正式版 1 试用版

	/**
	 * Counts taps on authorization_text; from 7 taps on, activation requests are marked as test
	 * requests.
	 */
	private int authorizationTestCount = 0;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		// Pull the license module before initView, because initView reads bean to choose the
		// status message, and set the layout first so findViewById can find the views.
		super.onCreate_try(savedInstanceState);
		setActionInfo("软件激活界面初始化");
		setContentView(R.layout.mapzoneauthorization);

		goneBarBack();
		setTitle(getResources().getString(R.string.app_name) + "软件激活");
		bean = AuthorizationManager.getInstance().getLoginModule();
		initView();
		addMenu();
	}

	@Override
	protected void onStart_try() throws Exception {
		super.onStart_try();

	}

	/**
	 * 添加更多菜单
	 */
	private void addMenu() {
		addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {
			@Override
			public void onClick_try(View paramView) throws Exception {
				setActionInfo("加载更多");
				showMorePop(paramView);
			}
		});

	}

	/**
	 * Builds a two-item menu whose positions match the switch below: 0 runs offline verification
	 * against the root path, and 1 emails device information after the user describes the problem.
	 */
	private void showMorePop(View paramView) {
		ArrayList<String> morePopText = new ArrayList<>();
		morePopText.add("验证授权");
		morePopText.add("发送授权信息");

		ArrayList<Integer> imageIds = new ArrayList<>();
		imageIds.add(R.drawable.ic_verify_authorization_normal);
		imageIds.add(R.drawable.ic_data_upload_normal);

		MListPopupWindow listPopupWindow = new MListPopupWindow(this, paramView, imageIds, morePopText, false, new MzOnItemClickListener() {


			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {

					case 0:
						setActionInfo("验证授权");
						AuthorizationManager.getInstance().showVerifyAuthorization(AuthorizationActivity.this, MapzoneConfig.getInstance().getMZRootPath());
						break;

					case 1: {
						setActionInfo("发送授权信息");
						// A network type of 0 is treated as no connection, so no dialog is shown
						// and no email is attempted.
						if (EmailUtils.getNetType(AuthorizationActivity.this) == 0) {
							AlertDialogs.getInstance();
							AlertDialogs.showCustomViewDialog(AuthorizationActivity.this, "当前网络不可用,请您稍后再试！");
						} else {
							LayoutInflater factory = LayoutInflater.from(context);
							View customView = factory.inflate(R.layout.dialog_authorization_layout, null);
							final EditText editText = (EditText) customView.findViewById(R.id.editText);
							// Prefills the description with app name, version and, if someone is
							// logged in, the user name, ending with "问题说明:" and the cursor placed
							// after it; everything in the box, prefill included, goes into the
							// email.
							String soName = "软件名:" + getResources().getString(R.string.app_name);
							soName += "\n软件版本:" + getResources().getString(R.string.app_version);

							if (LoginSet.userLogin.getLoginInfo() != null) {
								soName += "\n用户名:" + LoginSet.userLogin.getLoginInfo().getUserName();
							}
							soName += "\n问题说明:";
							editText.setText(soName);
							editText.setSelection(editText.getText().length());
							// The button labelled "确定" sends the email; the one labelled "取消" has
							// no listener, so it only closes the dialog.
							AlertDialog deleteDialog = new AlertDialog.Builder(AuthorizationActivity.this).setTitle("问题说明").setView(customView)
									.setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											new MzCommonTask(context, "请稍后", false, new CommonTaskListener() {
												@Override
												public Object doingOperate() {
													setActionInfo("获取设备信息");
													//设备信息
													DeviceInfo thisDiviceInfo = AuthorizationManager.getInstance().getUidFactory().getThisDiviceInfo();
													DeviceInfo pathDiviceInfo = AuthorizationManager.getInstance().getUidFactory().getPathDiviceInfo();
													EmailUtils utils = new EmailUtils();
													String sosContent = "本机信息:" + AuthorizationDESUtil.get3DesString(thisDiviceInfo.createDiviceJson().toString());
													sosContent += "\n保存信息:" + AuthorizationDESUtil.get3DesString(pathDiviceInfo.createDiviceJson().toString());
													WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
													WifiInfo wifiInfo = wifiManager.getConnectionInfo();
													Object info = wifiInfo;
													sosContent += "\nwifi状况:" + info.toString();
													sosContent += "\n问题说明:" + editText.getText().toString();
													// Returns the result of sendEmail; resultOperate
													// casts it to Boolean to pick the success or failure
													// toast.
													return utils.sendEmail(false, sosContent);
												}

												@Override
												public boolean resultOperate(Context context, Object obj) {
													if ((Boolean) obj) {
														Toast.makeText(context, "授权验证信息发送成功", Toast.LENGTH_LONG).show();
													} else {
														Toast.makeText(context, "授权验证信息发送失败", Toast.LENGTH_LONG).show();
													}
													return false;
												}

												@Override
												public void resultCancel(Context context) {

												}
											}).execute();
										}
									}).setCancelable(true).create();
							deleteDialog.show();

						}
					}
					break;

					default:
						break;
				}

			}
		});

	}

	/**
	 * Validates the input in a fixed order (empty code, empty phone, phone format), shows the
	 * first failing message, and starts online verification only when all three pass.
	 */
	private MzOnClickListener authorizationListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {

			if (TextUtils.isEmpty(zuthorization_code.getText().toString())) {
				AlertDialogs.getInstance();
				AlertDialogs.showCustomViewDialog(context, "激活码未填写");
			} else {

				if (TextUtils.isEmpty(telepone_code.getText().toString())) {
					AlertDialogs.getInstance();
					AlertDialogs.showCustomViewDialog(context, "手机号未填写");
				} else {
					if (!isMobile(telepone_code.getText().toString())) {
						AlertDialogs.getInstance();
						AlertDialogs.showCustomViewDialog(context, "手机号填写不正确");
					} else {
						setActionInfo("验证激活码");
						//查找固定目录下的UID文件
						File[] listFiles = new File(MapzoneConfig.getInstance().getMZRootPath()).listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								String endName = name.substring(name.lastIndexOf(".") + 1);
								if (endName.equals("uid")) {
									return true;
								} else {
									return false;
								}
							}
						});
						AuthorizationBeanOL authorizationBeanOL = new AuthorizationBeanOL(AuthorizationActivity.this.context, listFiles[0].getAbsolutePath(), telepone_code.getText().toString(), "1001", context.getResources().getString(R.string.mapzone_id), zuthorization_code.getText().toString(), context.getResources().getString(R.string.app_name));
						// Test mode starts once authorization_text has been tapped 7 or more
						// times, and it lasts until the activity is recreated because the counter
						// is never reset.
						if (authorizationTestCount >= 7){
							authorizationBeanOL.setTest(true);
						}
						AuthorizationManager.getInstance().showVerifyOnlineAuthorization(context, authorizationBeanOL);
					}
				}

			}

		}
	};

	/**
	 * Message code that handler uses to clear the pending exit state.
	 */
	public static final int AUTHORIZATION_EXIT = 2;
	/**
	 * 0 means the next back press only warns; 1 means a back press within the window exits the
	 * app.
	 */
	private int exit = 0;

	/**
	 * Resets exit to 0 when the delayed message arrives, which ends the window for a second back
	 * press.
	 */
	MzHandler handler = new MzHandler(AuthorizationActivity.this) {
		@Override
		public void handleMessage_try(Message msg) throws Exception {
			//两秒后重置退出状态
			if (msg.what == AUTHORIZATION_EXIT) {
				exit = 0;
			}
		}
	};

	@Override
	protected boolean keycodeBack() {
		// First press warns and arms exit; a helper thread posts AUTHORIZATION_EXIT with a 2100 ms
		// delay. A second press before it arrives calls exitApp. Returning true consumes the key
		// either way.
		if (exit == 0) {
			Toast.makeText(context, "再按一次退出" + Constances.app_name, Toast.LENGTH_SHORT).show();
			exit = 1;
			// 开启计时
			(new Thread() {
				public void run() {
					Message message = Message.obtain();
					message.what = AUTHORIZATION_EXIT;
					handler.sendMessageDelayed(message, 2100);
				}
			}).start();
		} else if (exit == 1) {
			MapzoneApplication.getInstance().exitApp((AuthorizationActivity.this));
		}

		return true;
	}

	/**
	 * Binds the views, writes the license status, the device model and ID, and attaches every
	 * click listener; it relies on setContentView having already run and on bean having been
	 * loaded.
	 */
	private void initView() {
		authorization_result = (TextView) findViewById(R.id.authorization_result);
		deviceid = (TextView) findViewById(R.id.deviceid);
		zuthorization_code = (EditText) findViewById(R.id.zuthorization_code);
		telepone_code = (EditText) findViewById(R.id.telepone_code);
		authorization_change = (TextView) findViewById(R.id.authorization_change);
		authorization_change.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		authorization_text = (TextView) findViewById(R.id.authorization_text);

		Button dialog = (Button) findViewById(R.id.activate_dialog);
		ImageButton qr_code = (ImageButton) findViewById(R.id.qr_code);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects out-of-range dates such as a thirteenth month instead of rolling
		// them over.
		sdf.setLenient(false);
		if (bean == null) {
			authorization_result.setText("无授权文件");
		} else if (bean.getnLicenseStatus() <= 0 || !context.getResources().getString(R.string.mapzone_id).equals(bean.getnModuleID() + "")) {
			if (bean.getnLicenseStatus() == 0) {
				authorization_result.setText("授权文件不匹配");
			} else if (bean.getnLicenseStatus() == -1) {


				sdf.format(new Date());
				try {
					// Status -1 parses the start and stop dates as yyyyMMdd and shows them as
					// yyyy年MM月dd日, so 20240101 is shown as 2024年01月01日; if either date fails to
					// parse, only the stack trace is printed and the text is not changed.
					Date start = sdf.parse(bean.getStrStartTime());
					Date end = sdf.parse(bean.getStrStopTime());
					sdf = new SimpleDateFormat("yyyy年MM月dd日");
					authorization_result.setText("授权文件已过期  \n有效期:" + sdf.format(start) + "到" + sdf.format(end));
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

		TextView devicename = (TextView) findViewById(R.id.devicename);
		devicename.setText(android.os.Build.MODEL);

		//查找固定目录下的UID文件
		File[] listFiles = new File(MapzoneConfig.getInstance().getMZRootPath()).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String endName = name.substring(name.lastIndexOf(".") + 1);
				if (endName.equals("uid")) {
					return true;
				} else {
					return false;
				}
			}
		});

		// Takes the ID from the first .uid file name by removing "UUID_" and ".uid", so
		// "UUID_abc123.uid" is shown as "abc123".
		String imei = listFiles[0].getName().replace("UUID_", "").replace(".uid", "");
		deviceid.setText(imei);
		TextView linkSupport = (TextView) findViewById(R.id.activation_code_help);
		dialog.setOnClickListener(authorizationListener);
		qr_code.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {

				// Without camera permission it only requests it with code 112, so the user must
				// tap again after granting to open the scanner.
				if (Utils.selfCameraPermissionGranted(AuthorizationActivity.this)){
					Intent intent = new Intent(AuthorizationActivity.this,
							CaptureActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SCAN);
				}else {
						ActivityCompat.requestPermissions(AuthorizationActivity.this, ToolBoxHelper.cameraMainifest,
								112);
				}


			}
		});

		linkSupport.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {

				contactTtechnicalSupport();
			}
		});

		authorization_text.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				//当点击次数达到7次时切换成内网版
				authorizationTestCount++;
				if (authorizationTestCount == 7){
					Toast.makeText(AuthorizationActivity.this, "授权进入内网模式", Toast.LENGTH_LONG).show();
				}

			}
		});

		authorization_change.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				// Trial mode puts a fixed code in the field, locks it against focus and adds a red
				// note about a 7-day trial; switching back clears the field and makes it focusable
				// and editable again.
				if (authorizationType == 0) {
					authorizationType = 1;
					authorization_change.setText("切换到激活正式版");
					String s = "S000000000";
					zuthorization_code.setText(s);
					zuthorization_code.setFocusable(false);
					zuthorization_code.setFocusableInTouchMode(false);
					authorization_text.setText(Html.fromHtml("请输入激活信息进行软件激活。激活后可以正常使用软件所有功能。<font color='#FF0000'>试用版 试用时间为7天</font>"));
				} else {
					authorizationType = 0;
					authorization_change.setText("切换到激活试用版");
					authorization_text.setText(Html.fromHtml("请输入激活信息进行软件激活。激活后可以正常使用软件所有功能。"));
					zuthorization_code.setText("");
					zuthorization_code.setFocusableInTouchMode(true);
					zuthorization_code.setFocusable(true);
					zuthorization_code.requestFocus();
				}
			}
		});

		// The toggle link is shown only when the configuration allows trial activation, otherwise
		// authorizationType stays 0.
		if (APPConfiguration.Authorization.isAllowUsedTryOutAuthorization) {
			authorization_change.setVisibility(View.VISIBLE);
		} else {
			authorization_change.setVisibility(View.GONE);
		}
	}

	/**
	 * 联系技术支持
	 */
	public void contactTtechnicalSupport() {
		// Inflates the contact layout, attaches its phone and link behaviour through
		// handleContactWay, then shows it in a dialog titled with the app name.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_diolog_activation_code, null);
		handleContactWay(view);
		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(context, Constances.app_name, view);
	}


	/**
	 * 响应电话与打电话响应事件
	 */
	private MzOnClickListener TelListener = new MzOnClickListener() {
		@Override
		public void onClick_try(View v) throws Exception {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Utils.selfPermissionGranted(Manifest.permission.CALL_PHONE, context)) {
					// 有该权限，可以拨打电话
				} else {
					ActivityCompat.requestPermissions(AuthorizationActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 112);
					return;
				}
			}
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(context, Constances.app_name, "是否确定拨打客服热线", false, new AlertDialogs.DialogOnClickListener() {
				@Override
				public void onClickListener_try(View view, Dialog dialog) throws Exception {
					dialog.dismiss();
					if (view.getId() == R.id.dialog_cancel) {
						return;
					}
					Intent intent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" + context.getResources().getString(R.string.authorization_tel));
					intent.setData(data);
					startActivity(intent);
				}
			});
		}
	};

	/**
	 * 对联系方式进行事件处理
	 */
	public void handleContactWay(View view) {
		TextView tv_tel_auth = (TextView) view.findViewById(R.id.tv_tel_auth);
		TextView tv_web_address_auth = (TextView) view.findViewById(R.id.tv_web_address_auth);

		tv_tel_auth.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_tel_auth.setOnClickListener(TelListener);

		//利用Linkify自动识别链接
		tv_web_address_auth.setAutoLinkMask(Linkify.ALL);
		tv_web_address_auth.setLinkTextColor(context.getResources().getColor(R.color.gps_blue));
		tv_web_address_auth.setHighlightColor(Color.parseColor("#330F88EB"));
		tv_web_address_auth.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 验证手机号
	 */
	public boolean isMobile(String tel) {
		// Accepts an optional leading 0, then 13, 14, 15, 17 or 18, then exactly nine digits, and
		// matches() requires the whole string. Example: "13812345678" passes; "16012345678" and
		// "1381234567" fail.
		String reg = "0?(13|14|15|18|17)[0-9]{9}"; //匹配11位数字
		Pattern tBag = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		Matcher matcher = tBag.matcher(tel);//拿到一个匹配器
		return matcher.matches();//完成手机号匹配
	}

	//刷新视图
	public void refreshView() {
		authorization_result = (TextView) findViewById(R.id.authorization_result);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setLenient(false);
		//重新加载授权信息
		bean = AuthorizationManager.getInstance().getLoginModule();
		if (bean == null) {
			authorization_result.setText("无授权文件");
		} else if (bean.getnLicenseStatus() <= 0 || !context.getResources().getString(R.string.mapzone_id).equals(bean.getnModuleID() + "")) {
			if (bean.getnLicenseStatus() == 0) {
				authorization_result.setText("授权文件不匹配");
			} else if (bean.getnLicenseStatus() == -1) {


				sdf.format(new Date());
				try {
					Date start = sdf.parse(bean.getStrStartTime());
					Date end = sdf.parse(bean.getStrStopTime());
					sdf = new SimpleDateFormat("yyyy年MM月dd日");
					authorization_result.setText("授权文件已过期  \n有效期:" + sdf.format(start) + "到" + sdf.format(end));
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

	@Override
	protected void onActivityResult_try(int requestCode, int resultCode,
                                        Intent data) throws Exception {
		super.onActivityResult_try(requestCode, resultCode, data);
		// Handles only the scan request, and only when a result intent came back with RESULT_OK.
		if (requestCode == REQUEST_CODE_SCAN) {
			if (resultCode == RESULT_OK && data != null) {
				//用扫描结果填写激活码
				String content = "";
				try {
					content = data.getStringExtra("codedContent");
					// Expects at least five dash-separated parts: head, serial parameter,
					// activation code, product number, platform type. Fewer parts or null content
					// throw inside the try, and the catch shows "二维码解析失败".
					String[] split = content.split("-");
					//需要根据扫描二维码后的格式去编辑下面的各属性 注  固定格式（serialparams）+ - + （序列号参数）+ - + （激活码）+ - + （产品编号）+ - + （平台类型）
					String split_head = split[0];
					String md5_serialParam = split[1];
					String activationCode = split[2];
					String productType = split[3];
					String platformType = split[4];
					// Only the head "serialparams" is accepted. For example,
					// "serialparams-x-ABC-<mapzone_id>-1" puts ABC into the code field, a
					// different product number shows "产品编号不匹配", and a platform other than "1"
					// shows the non-mobile message.
					switch (split_head) {
						case "serialparams":
							//根据具体的二维码格式写对应的逻辑
							if (!productType.equals(getResources().getString(R.string.mapzone_id))) {
								AlertDialogs.getInstance();
								AlertDialogs.showCustomViewDialog(AuthorizationActivity.this, "产品编号不匹配");
							} else if (!platformType.equals("1")) {
								AlertDialogs.getInstance();
								AlertDialogs.showCustomViewDialog(AuthorizationActivity.this, "该激活码不是移动端激活码");
							} else if (productType.equals(getResources().getString(R.string.mapzone_id)) && platformType.equals("1")) {
								// A scanned formal code switches trial mode back to formal mode
								// and unlocks the field first, because in trial mode it holds the
								// fixed trial code and cannot be focused.
								if (authorizationType == 1){
									authorizationType = 0;
									authorization_change.setText("切换到激活试用版");
									authorization_text.setText(Html.fromHtml("请输入激活信息进行软件激活。激活后可以正常使用软件所有功能。"));
									zuthorization_code.setFocusableInTouchMode(true);
									zuthorization_code.setFocusable(true);
									zuthorization_code.requestFocus();
								}
								zuthorization_code.setText(activationCode);
							}

							break;

						default:
							AlertDialogs.getInstance();
							AlertDialogs.showCustomViewDialog(AuthorizationActivity.this, "二维码解析失败");
							break;
					}
				} catch (Exception e) {
					AlertDialogs.getInstance();
					AlertDialogs.showCustomViewDialog(AuthorizationActivity.this, "二维码解析失败");
				}
			}
		}

	}

}
