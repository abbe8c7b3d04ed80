/*
 * Decides at startup whether to open the main screen directly, restore a saved login offline, or
 * sign in again with the stored name and password through the login module. When that sign-in
 * fails, it opens the login screens instead. autoLogin picks the path from AppSettingsConfig flags
 * and the credentials kept in MapzoneConfig. The online path shows a blocking progress dialog,
 * configures LoginSet.userLogin and hands it a LoginListen. LoginListen moves the result onto the
 * UI thread, closes the dialog and opens either the main activity or, when login is mandatory, the
 * auto-login screen. Both of those routes finish the starting activity one second later.
 */
package cn.dradavo.mapzone.bussiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.activity.AutoLoginActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.DataTransmissionNineteen;
import com.lorvetec.common.view.MzProgressDialog;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MzRoute;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginBiz {
	/**
	 * Created eagerly; after close() sets it to null, getInstance returns null.
	 */
	private static AutoLoginBiz instance = new AutoLoginBiz();
	/**
	 * Set by showDialog and reset by closeDialog, so it only refers to a dialog while an online
	 * auto login is running.
	 */
	private MzProgressDialog progressDialog;
	public boolean isAutoLogin = false; //true表示自动登录成功

	private AutoLoginBiz() {
		super();
	}

	public static AutoLoginBiz getInstance() {
		return instance;
	}

	public static void close() {
		instance = null;
	}

	/**
	 * With auto login enabled, the activity's MapzoneApplication must have a main activity class
	 * registered, or this throws. An empty stored name or password goes to the LoginListen failure
	 * path with code 0. A false isAutoLoginExpired() also goes there, after the saved login info
	 * is cleared.
	 */
	public void autoLogin(Activity activity) {
		if (AppSettingsConfig.getInstance().isAutoLogin()) {
			if (getMainActivity(activity) == null) {
				throw new NullPointerException("请在 Application.onCreate()方法中调用setMainActivityClass(项目MainActivity.class)");
			}
			LoginListen listen = new LoginListen(activity);
			String name = MapzoneConfig.getInstance().getString("LOGIN_NAME_KEY");
			String pwd = MapzoneConfig.getInstance().getString("LOGIN_PASSWORD_KEY");
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
				listen.onResult(0, "自动登录失败！");
			} else {
				if (AppSettingsConfig.getInstance().isAutoLoginExpired()) {
					// Offline mode skips the network: saved login info is restored and the main
					// activity opens at once, even when the saved JSON could not be parsed.
					if (AppSettingsConfig.getInstance().isOfflineLgoin()) {
						offlineLogin(activity);
						goMainActivity(activity);
						return;
					}
					// The non-cancelable dialog blocks the screen until LoginListen closes it.
					// init runs before autoLogin so that LoginSet.userLogin has the URL and
					// project ID when it signs in.
					showDialog(activity);
					initLoginCas(activity);
					LoginSet.userLogin.autoLogin(name, pwd, listen);
				} else {
					MapzoneConfig.getInstance().clearLoginInfo();
					listen.onResult(0, "自动登录失败！");
				}
			}
		} else {
			goMainActivity(activity);
		}
	}

	/**
	 * Configures the shared LoginSet.userLogin with the login service URL, fixed version values
	 * and the project ID for this context. The same values go into the bundles built by
	 * goAutoLoginActivity and login.
	 */
	public void initLoginCas(Context context) {
		String url = Constances.LOGIN_URL();
		int version = 1001;
		String versionCode = "1001";
		int actionVersion = 1001;
		String projectID = DataTransmissionNineteen.getProjectId(context);
		LoginSet.userLogin.init(url, versionCode, version, actionVersion, projectID);
	}

	private Class<?> getMainActivity(Activity activity) {
		MapzoneApplication app = (MapzoneApplication) activity.getApplication();
		return app.getMainActivityClass();
	}

	private void showDialog(Activity activity) {
		progressDialog = new MzProgressDialog(activity, "自动登录中……");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Only dismisses a dialog that is still showing, then always drops the reference, so a later
	 * showDialog starts fresh.
	 */
	private void closeDialog(Activity activity) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private void goAutoLoginActivity(Context context) {
		String projectID = DataTransmissionNineteen.getProjectId(context);
		//跳转到自动登陆界面
		Intent intent = new Intent(context, AutoLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
		bundle.putString(LoginCAS.VERSION, "1001");
		bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
		bundle.putString(LoginCAS.PROJECTID, projectID);
		bundle.putString(LoginCAS.SERVICE, Constances.LOGIN_URL());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Returns false while the login module object does not exist yet, instead of dereferencing it.
	 */
	public static boolean isLogin() {
		return LoginSet.userLogin != null && LoginSet.userLogin.isLogin();
	}

	public static void login(Context context) {
		login(context, true);
	}

	/**
	 * Opens the login screen through MzRoute for a result, starting from the activity the
	 * application reports as currently shown. isClose is passed through to that screen;
	 * login(context) passes true.
	 */
	public static void login(Context context, boolean isClose) {
		String projectID = DataTransmissionNineteen.getProjectId(context);
		//跳转到登录界面
		Bundle bundle = new Bundle();
		bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
		bundle.putString(LoginCAS.VERSION, "1001");
		bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
		bundle.putString(LoginCAS.PROJECTID, projectID);
		bundle.putBoolean(LoginCAS.ISCLOSE, isClose);
		bundle.putString(LoginCAS.SERVICE, Constances.LOGIN_URL());
		MzRoute.getInstance().startActivityForResult(MapzoneApplication.getInstance().getShowActivity(),
				LoginCAS.LOGIN_ACTIVITY, bundle, 291);
	}

	/*
	 * 离线登录：从本地保存的登录信息恢复登录状态
	 */
	private void offlineLogin(Activity activity) {
		// A missing key or malformed JSON throws JSONException, which is only printed. In that
		// case initLoginCas and setLoginInfo are never reached.
		String loginInfor = MapzoneConfig.getInstance().getString("loginInfor");

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(loginInfor);
			LoginInfo loginInfo = new LoginInfo();

			loginInfo.setUser(jsonObject.getString("user"));
			loginInfo.setPwd(jsonObject.getString("pwd"));
			loginInfo.setZqcode(jsonObject.getString("zqCode"));
			loginInfo.setZqInfo(jsonObject.getString("zqName"));
			loginInfo.setUserName(jsonObject.getString("userName"));
			loginInfo.setUserID(jsonObject.getString("userId"));
			initLoginCas(activity);
			LoginSet.userLogin.setLoginInfo(loginInfo);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The main activity is started on the UI thread and the current one is finished a second
	 * later, so the new screen is launched before the old one closes.
	 */
	private void goMainActivity(Activity activity) {
		activity.runOnUiThread(new MzRunnable(activity) {
			@Override
			public void run_try(Context context) throws Exception {
				Class<?> activityClass = getMainActivity(activity);
				Intent intent = new Intent(activity, activityClass);
				activity.startActivity(intent);
			}
		});
		delayClose(activity);
	}

	private void delayClose(Activity activity) {
		// Posting on the decor view runs the finish on the UI thread after 1000 ms.
		activity.getWindow().getDecorView().postDelayed(new MzRunnable(activity) {
			@Override
			public void run_try(Context context) throws Exception {
				activity.finish();
			}
		}, 1000);
	}

	/**
	 * Non-static inner class, so it can set the outer isAutoLogin and call closeDialog and
	 * goMainActivity.
	 */
	private class LoginListen implements LoginCAS.AutoLoginListen {
		private Activity activity;

		public LoginListen(Activity activity) {
			super();
			this.activity = activity;
		}

		private void toast(String toast) {
			// Builds the toast from a plain TextView on the system toast frame instead of using
			// Toast.makeText.
			Toast t = new Toast(activity);
			TextView tv = new TextView(activity);
			tv.setText(toast);
			tv.setBackgroundResource(android.R.drawable.toast_frame);
			t.setView(tv);
			t.show();
		}

		@Override
		public void onResult(final int code, final String msg) {
			//UI Thread
			activity.runOnUiThread(new MzRunnable(activity) {
				@Override
				public void run_try(Context context) throws Exception {
					onLoginResult(code, msg);
				}
			});
		}

		private void onLoginResult(int code, String msg) {
			closeDialog(activity);
			// Code 1 is success; any other code, including the 0 that autoLogin uses, is a failure
			// whose message is shown.
			if (1 == code) {
				toast("自动登录成功。");
				isAutoLogin = true;
				goMainActivity(activity);
			} else {
				toast(msg);
				// When login is mandatory, the user is sent to the auto-login screen and the
				// starting activity is finished. Otherwise the app continues to the main activity
				// without a login.
				if (AppSettingsConfig.getInstance().isMustLogin()) {
					goAutoLoginActivity(activity);
					delayClose(activity);
				} else {
					goMainActivity(activity);
				}
			}
		}
	}
}
