/*
 * Checks whether this device holds a valid license for one module by giving a padded device ID and
 * a license folder to the mzDradavoAuth API, reading every licensed module entry, picking one
 * login-submodule entry and reporting success or failure to registered listeners. The verify
 * methods reset shared state (loginModule, moduleBeans, time), register a GPS listener and a
 * connectivity receiver, then run authorization() inside an MzCommonTask whose onError
 * reinitialises the API with a placeholder ID and reports failure. The current date comes from a
 * GPS fix, an HTTP Date header or the system clock checked against a stored date file, and that
 * source is recorded on each module as its time type. When the result rests on the system clock, a
 * later GPS fix or network change reruns the check through realTimeAuthorization. Online
 * activation goes through AuthorizationOL, and server errors are shown in a dialog through a
 * Handler.
 */
package com.welleren;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorvetec.api.superauthority.mzDradavoAuth;
import com.lorvetec.api.superauthority.mzModuleInfo;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.welleren.utils.AuthorizationUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 授权管理类
 *
 */
public class AuthorizationManager {

	/**
	 * Time-source codes stored on each ModuleBean: 1 means the system clock was used, 2 an HTTP
	 * Date header, 3 a GPS fix; only code 1 keeps the GPS and network listeners registered for a
	 * later recheck.
	 */
	private static int GPSTIMETYPE = 3;// gps时间
	private static int ANDROIDTIMETYPE = 1;// android时间
	private static int URLTIMETYPE = 2;// 网络获取时间
	/**
	 * Submodule ID that makes a module entry a candidate for loginModule in authorizationModule.
	 */
	private static int LOGIN = 181;// 登录子模块的ID
	// 需要判断的模块ID
	private String moduleID;
	/**
	 * Time in milliseconds for the license check; -1 means none obtained yet. The GPS listener and
	 * network receiver act only while it is -1, and the check paths set it back to -1 when done so
	 * the next check fetches a fresh time.
	 */
	private long time = -1;
	/**
	 * Entries read by authorizationModule; the entry points clear it first so entries from earlier
	 * runs don't pile up.
	 */
	private List<ModuleBean> moduleBeans = new ArrayList<ModuleBean>();
	/**
	 * Tried in order by getTimeByURL; the first response carrying a non-zero Date header supplies
	 * the time.
	 */
	private static String[] urls = { "https://www.baidu.com",
			"https://www.taobao.com", "https://www.360.cn" };
	private static AuthorizationManager instance = null;
	/**
	 * The chosen login-submodule entry whose status decides success; null until
	 * authorizationModule meets an entry with submodule ID LOGIN.
	 */
	private ModuleBean loginModule;
	private Context context;
	private String filePath;
	/**
	 * Created only in verifyAuthorization; showVerifyAuthorization and
	 * showVerifyOnlineAuthorization call init() on it, so verifyAuthorization has to run before
	 * them.
	 */
	private DeviceUidFactory uidFactory;

	// 授权结果监听
	private Map<AuthorizationResultListener, AuthorizationResultListener> authorizationResultListenerMap = new HashMap<AuthorizationResultListener, AuthorizationResultListener>();
	// 网络变化广播接收类
	private NetWorkStateReceiver netWorkStateReceiver;
	// 是否授权成功过
	private boolean isSuccess = false;
	
	/**
	 * When the uuid comes from the stored device-info file, authorization() accepts the licenses
	 * only if the chosen login entry carries this device code.
	 */
	private String SUPER_DEVICE_CODE = "BZM4R26PB8YBFEXMEBCA";

	/**
	 * Private so that instances come only from getInstance.
	 */
	private AuthorizationManager() {

	}

	/**
	 * Creates the instance on the first call; the second null check inside the lock keeps two
	 * threads racing on that first call from building two instances.
	 */
	public static AuthorizationManager getInstance() {
		if (instance == null) {
			synchronized (AuthorizationManager.class) {
				if (instance == null) {
					instance = new AuthorizationManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 检测是否需要重置授权文件
	 * 
	 * @return
	 */
	public boolean isResetDiviceFile() {
		// A reset is needed when either device-info record (the one read from the stored path or
		// the one built for this device) is missing, or when AuthorizationUtils.matchingDiviceInfo
		// finds they differ.
		if (uidFactory.getPathDiviceInfo() == null || uidFactory.getThisDiviceInfo() == null) {
			return true;
		}else if (!AuthorizationUtils.matchingDiviceInfo(uidFactory.getPathDiviceInfo(), uidFactory.getThisDiviceInfo())){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 重置授权文件
	 * @param context
	 * @param filePath 授权所读的文件夹路径
	 * @param moduleID 需要判断模块的ID
	 */
	public void resetDiviceFile(Context context,String filePath,String moduleID) {
		// Deleting the stored device file first makes the following verification rebuild device
		// info from scratch.
		AuthorizationUtils.deleteDiviceFile();
		verifyAuthorization(context, filePath, moduleID);
	}
	
	
	/**
	 * 授权
	 * 
	 * @param filePath
	 *            授权所读的文件夹路径
	 * @param moduleID
	 *            需要判断模块的ID
	 * @param context
	 */
	public void verifyAuthorization(Context context, final String filePath,
			String moduleID) {
		// Kept in fields because authorization(), the onError handler, the Handler, the listeners
		// and the time lookup all read them later.
		this.moduleID = moduleID;
		this.context = context;
		this.filePath = filePath;
		final LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// 删除 uid 文件
		AuthorizationUtils.deleteUidFile();
		// A fresh factory per call; the other entry points reuse this one.
		uidFactory = new DeviceUidFactory(context);
		loginModule = null;
		moduleBeans.clear();
		// A new receiver per call; showVerifyAuthorization registers this same instance again.
		netWorkStateReceiver = new NetWorkStateReceiver();

		try {
			// Zero interval and distance, so the first fix can supply the time. A failed
			// registration is only logged, and the check goes on with network or system time.
			locMan.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} catch (Exception loceE) {
			MZLog.MZStabilityLog("授权GPS监听注册失败");
		}
		// Connectivity broadcasts let a check that relied on the system clock be redone once a
		// network appears.
		context.registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (uidFactory==null) {
			authorizationError(true);
			return;
		}
		// The check runs in doingOperate; its outcome reaches callers through the listeners, so
		// resultOperate and resultCancel do nothing.
		MzCommonTask mzCommonTask = new MzCommonTask(context, "正在验证授权,请稍后", false, new CommonTaskListener() {
			@Override
			public Object doingOperate() {
				authorization();
				//非系统时间授权时不再需要GPS和网络监听
				if (loginModule==null || loginModule.getAuthorizationTimeType()==ANDROIDTIMETYPE) {
					return null;
				}else {
					try {
						// unregisterReceiver throws when the receiver is not registered, so
						// exceptions are swallowed here rather than ending in onError.
						locMan.removeUpdates(locationListener);
						context.unregisterReceiver(netWorkStateReceiver);
					} catch (Exception removeUpdatesE) {}
				}
				return null;
			}

			@Override
			public boolean resultOperate(Context context, Object result) {
				return false;
			}

			@Override
			public void resultCancel(Context context) {
				
			}
		}) {

			@Override
			public boolean onError(Exception ex) throws Exception {
				// On any exception: log the stack, delete the uid file, reinitialise the API with
				// a placeholder device ID on the license folder, then report failure to every
				// listener in the map.
				MZLog.MZStabilityLog("授权崩溃:" + Log.getStackTraceString(ex));
				AuthorizationUtils.deleteUidFile();
				mzDradavoAuth.FSSetDeviceID("xxxxxxxxxx");
				mzDradavoAuth.FSInit(filePath);
				authorizationError(true);
				return true;
			}
		};
		mzCommonTask.execute();
	}

	/**
	 * 显示授权验证
	 * @param context
	 * @param filePath 授权所读的文件夹路径
	 */
	public void showVerifyAuthorization(Context context, final String filePath) {
		// Unlike verifyAuthorization, this keeps the earlier filePath and moduleID and re-reads
		// device info through uidFactory.init() instead of building a new factory.
		this.context = context;
		loginModule = null;
		moduleBeans.clear();
		// 删除 uid 文件
		AuthorizationUtils.deleteUidFile();
		uidFactory.init();
		final LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			locMan.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0,locationListener);
		} catch (Exception locE) {
			MZLog.MZStabilityLog("授权注册gps监听失败" + locE.toString());
		}
		// Registers the receiver built by verifyAuthorization again, since an earlier check may
		// have unregistered it.
		context.registerReceiver(netWorkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		MzCommonTask mzCommonTask = new MzCommonTask(context, "请稍后", false,
				new CommonTaskListener() {

					@Override
					public Object doingOperate() {
						authorization();
						// 非系统时间授权时不再需要GPS和网络监听
						if (loginModule == null
								|| loginModule.getAuthorizationTimeType() == ANDROIDTIMETYPE) {
							return null;
						} else {
							try {
								locMan.removeUpdates(locationListener);
								context.unregisterReceiver(netWorkStateReceiver);
							} catch (Exception removeUpdatesE) {
							}
						}
						return null;
					}

					@Override
					public boolean resultOperate(Context context, Object result) {
						return false;
					}

					@Override
					public void resultCancel(Context context) {

					}
				}) {

			@Override
			public boolean onError(Exception ex) throws Exception {
				MZLog.MZStabilityLog("授权崩溃:" + Log.getStackTraceString(ex));
				AuthorizationUtils.deleteUidFile();
				mzDradavoAuth.FSSetDeviceID("xxxxxxxxxx");
				mzDradavoAuth.FSInit(filePath);
				
				authorizationError(true);
				return true;
			}
		};
		mzCommonTask.execute();
	}

	/**
	 * 实时授权
	 * @param context
	 */
	private void realTimeAuthorization(final Context context) {
		// Recheck started by the GPS listener or the network receiver; it clears the previous
		// result but neither re-registers listeners nor rebuilds device info.
		loginModule = null;
		moduleBeans.clear();
		final LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		MzCommonTask mzCommonTask = new MzCommonTask(context, "正在验证授权,请稍后", false,new CommonTaskListener() {
			@Override
			public Object doingOperate() {
				authorization();
				//非系统时间授权时不再需要GPS和网络监听
				if (loginModule==null || loginModule.getAuthorizationTimeType()==ANDROIDTIMETYPE) {
					return null;
				}else {
					try {
						locMan.removeUpdates(locationListener);
						context.unregisterReceiver(netWorkStateReceiver);
					} catch (Exception removeUpdatesE) {
					}
				}
				return null;
			}

			@Override
			public boolean resultOperate(Context context, Object result) {
				return false;
			}

			@Override
			public void resultCancel(Context context) {
			}
		}) {

			@Override
			public boolean onError(Exception ex) throws Exception {
				MZLog.MZStabilityLog("授权崩溃:" + Log.getStackTraceString(ex));
				AuthorizationUtils.deleteUidFile();
				mzDradavoAuth.FSSetDeviceID("xxxxxxxxxx");
				mzDradavoAuth.FSInit(filePath);
				authorizationError(true);
				return true;
			}
		};
		// No progress dialog, because this runs when a fix or network arrives rather than at a
		// user's request.
		mzCommonTask.setShowProgressDialog(false);
		mzCommonTask.execute();
	}
	
	/**
	 * Shows online-activation errors on the Handler's thread; error() posts here with what 1 and
	 * the text under "message".
	 */
	private Handler authorizationOLHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what==1) {
				AlertDialog.Builder builder = null;
				Bundle data = msg.getData();
				String message = data.getString("message");
				// The timeout text is shown as it is; any other text gets the server-error prefix.
				if (!"链接超时".equals(message)) {
					message = "服务器返回错误:"+message;
				}
				builder = new AlertDialog.Builder(context);
				builder.setCancelable(true)
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				// setCancelable(false) on the dialog overrides setCancelable(true) on the builder,
				// so only the button closes it.
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 在线授权
	 * @param context
	 * @param authorizationBeanOL
	 */
	public void showVerifyOnlineAuthorization(final Context context,final AuthorizationBeanOL authorizationBeanOL) {
		this.context = context;
		uidFactory.init();
		// Before contacting the server: recreate the uid file, init the API with this device's
		// padded ID in the folder of the uid path, refresh the bean's paths and attach this
		// device's info as JSON in the remark.
		new TryRunMethod(context) {
			
			@Override
			public void run_try(Context context) {
				setActionInfo("生成uid文件");
				AuthorizationUtils.deleteUidFile();
				String uuid = null;
				// The factory's own uuid is preferred; when it is empty, the uuid from the stored
				// device-info file is used.
				if (TextUtils.isEmpty(uidFactory.getUuid())) {
					uuid = supplementUid(uidFactory.getPathDiviceInfo().getUuid());
				} else {
					uuid = supplementUid(uidFactory.getUuid());
				}
				mzDradavoAuth.FSSetDeviceID(uuid);
				mzDradavoAuth.FSInit(new File(authorizationBeanOL.getUidPath()).getParent());
				authorizationBeanOL.refPath();
				authorizationBeanOL.setRemark(uidFactory.getThisDiviceInfo().createDiviceJson());
			}
		};
		// On success, licenses are reloaded from the folder of the uid path and judged like the
		// offline path, always notifying the listener map, then the outcome and module go to
		// AuthorizationOLResult.
		new AuthorizationOL(context, authorizationBeanOL) {
			@Override
			public void success(AuthorizationBeanOL authorizationBeanOL) {
				loginModule = null;
				moduleBeans.clear();
				String uuid = null;
				if (TextUtils.isEmpty(uidFactory.getUuid())) {
					uuid = supplementUid(uidFactory.getPathDiviceInfo().getUuid());
				} else {
					uuid = supplementUid(uidFactory.getUuid());
				}
				mzDradavoAuth.FSSetDeviceID(uuid);
				mzDradavoAuth.FSInit(new File(authorizationBeanOL.getUidPath()).getParent());
				int count = mzDradavoAuth.FSGetModuleCount();
				authorizationModule(count);
				// Success needs a login entry with positive status whose module ID as text equals
				// moduleID, e.g. module ID 12 matches moduleID "12".
				if (loginModule != null && loginModule.getnLicenseStatus() > 0
						&& moduleID.equals(loginModule.getnModuleID() + "")) {
					// 授权模块模块验证成功
					authorizationSuccess(true);
					AuthorizationOLResult(true, loginModule);
				} else {
					// 授权模块验证失败
					authorizationError(true);
					AuthorizationOLResult(false, loginModule);
				}
				time = -1;
				getDialog().dismiss();
			}

			@Override
			public void error(String error) {
				getDialog().dismiss();
				// The error text travels in a Message so the dialog is built in handleMessage on
				// the Handler's thread.
				android.os.Message msg = new android.os.Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", error);
				msg.setData(bundle);
				msg.what = 1;
				authorizationOLHandler.sendMessage(msg);
			}
		}.startAuthorization();
	}

	/**
	 * 授权
	 */
	private void authorization() {
		// 判断 uid 文件内容是否为空
		if (TextUtils.isEmpty(uidFactory.getUuid()) && uidFactory.getPathDiviceInfo() != null) {
			// First path: the factory has no uuid but a device-info file was read from the stored
			// path, so that file's uuid, padded to 20 characters, becomes the device ID.
			mzDradavoAuth.FSSetDeviceID(supplementUid(uidFactory.getPathDiviceInfo().getUuid()));
			mzDradavoAuth.FSInit(filePath);
			int moduleCount = mzDradavoAuth.FSGetModuleCount();
			//超级授权处理
			if (moduleCount == 0) {
				// No licensed modules: a placeholder entry with status -4 is reported as failure
				// to the listener map.
				loginModule = new ModuleBean();
				loginModule.setnLicenseStatus(-4);
				authorizationError(true);
			} else {
				authorizationModule(moduleCount);
				// Otherwise moduleBeans is cleared and a status -4 entry is reported as failure.
				if (SUPER_DEVICE_CODE.equals(loginModule.getStrDeviceCode())) {
					// System-clock results go to the listener map; GPS or network results go only
					// to the GPS listener.
					if (loginModule == null || loginModule.getAuthorizationTimeType() == ANDROIDTIMETYPE) {
						if (loginModule != null && loginModule.getnLicenseStatus() > 0
								&& moduleID.equals(loginModule.getnModuleID() + "")) {
							// 授权模块模块验证成功
							authorizationSuccess(true);
						} else {
							// 授权模块验证失败
							authorizationError(true);
						}
					}else {
						if (loginModule != null && loginModule.getnLicenseStatus() > 0
								&& moduleID.equals(loginModule.getnModuleID() + "")) {
							// 授权模块模块验证成功
							authorizationSuccess(false);
						} else {
							// 授权模块验证失败
							authorizationError(false);
						}
					}
					time = -1;
				}else {
					moduleBeans.clear();
					loginModule = new ModuleBean();
					loginModule.setnLicenseStatus(-4);
					authorizationError(true);
				}
			}
			// Returns so that the remaining paths don't run a second check.
			return;
		}
		// Second path: no uuid and no stored device info, but this device yields a uuid of its
		// own; licenses bound to that uuid are tried first.
		if (TextUtils.isEmpty(uidFactory.getUuid())
				&& uidFactory.getPathDiviceInfo() == null 
				&& !TextUtils.isEmpty(uidFactory.getThisDiviceInfo().getUuid())) {
			// OLD UID 授权
			if (isOldAuthorizationSuc()) {
				// A license entry for moduleID was found under that uuid, so its device info is
				// saved and the check ends; isOldAuthorizationSuc has already reported the result.
				uidFactory.createOldUuidDiviceInfo();
				return;
			}
			// Otherwise a new device-info file is written and re-read so getUuid below returns the
			// new uuid.
			AuthorizationUtils.deleteUidFile();
			uidFactory.createDiviceInfoFile();
			uidFactory.init();
		}
		// Main path: the factory's uuid, padded to 20 characters, is the device ID.
		mzDradavoAuth.FSSetDeviceID(supplementUid(uidFactory.getUuid()));
		mzDradavoAuth.FSInit(filePath);
		int moduleCount = mzDradavoAuth.FSGetModuleCount();
		// An empty license folder is reported as failure to the listener map.
		if (moduleCount == 0) {
			authorizationError(true);
		} else {
			authorizationModule(moduleCount);
			// System-clock results go to the listener map; GPS or network results go only to the
			// GPS listener.
			if (loginModule == null || loginModule.getAuthorizationTimeType() == ANDROIDTIMETYPE) {
				if (loginModule != null && loginModule.getnLicenseStatus() > 0
						&& moduleID.equals(loginModule.getnModuleID() + "")) {
					// 授权模块模块验证成功
					authorizationSuccess(true);
				} else {
					// 授权模块验证失败
					authorizationError(true);
				}
			}else {
				if (loginModule != null && loginModule.getnLicenseStatus() > 0
						&& moduleID.equals(loginModule.getnModuleID() + "")) {
					// 授权模块模块验证成功
					authorizationSuccess(false);
				} else {
					// 授权模块验证失败
					authorizationError(false);
				}
			}
			time = -1;
		}
	}

	/**
	 * OLD UID 是否授权成功 成功:true 失败:false
	 * 
	 * @return
	 */
	private boolean isOldAuthorizationSuc() {
		// Loads licenses under the uuid built for this device; true means a login entry for
		// moduleID had a non-zero status and its result was reported.
		mzDradavoAuth.FSSetDeviceID(supplementUid(uidFactory.getThisDiviceInfo().getUuid()));
		mzDradavoAuth.FSInit(filePath);
		int moduleCount = mzDradavoAuth.FSGetModuleCount();
		authorizationModule(moduleCount);
		time = -1;
		if (loginModule != null && moduleID.equals(loginModule.getnModuleID()
				+ "")) {
			// 授权模块模块验证成功
			if (loginModule.getnLicenseStatus() == 0) {
				// Status 0 counts as no license here: loginModule is dropped and the caller goes
				// on to create a new device-info file.
				loginModule = null;
				return false;
			}
			// Same reporting split as authorization(): system-clock time notifies the listener
			// map, other time sources only the GPS listener.
			if (loginModule == null || loginModule.getAuthorizationTimeType() == ANDROIDTIMETYPE) {
				if (loginModule.getnLicenseStatus() > 0) {
					// 授权模块模块验证成功
					authorizationSuccess(true);
				} else {
					// 授权模块验证失败
					authorizationError(true);
				}
			}else {
				if (loginModule.getnLicenseStatus() > 0) {
					// 授权模块模块验证成功
					authorizationSuccess(false);
				} else {
					// 授权模块验证失败
					authorizationError(false);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 授权成功回调
	 */
	private void authorizationSuccess(boolean isCallBack) {
		// True notifies every listener in the map and records success; false notifies only the GPS
		// listener and only while no success is recorded, so rechecks fire it again only after
		// setSuccess(false).
		if (isCallBack) {
			Set<AuthorizationResultListener> authorizationResultListeners = authorizationResultListenerMap
					.keySet();
			for (AuthorizationResultListener authorizationResultListener : authorizationResultListeners) {
				authorizationResultListener.authorizationSuccess(loginModule);
			}
			isSuccess = true;
			return;
		}
		if (!isSuccess && authorizationGPSResultListener != null) {
			authorizationGPSResultListener.authorizationSuccess(loginModule);
		}
		isSuccess = true;
	}

	/**
	 * 授权失败回调
	 */
	private void authorizationError(boolean isCallBack) {
		// Failures carry code 0; the GPS listener hears every failure and isSuccess is left as it
		// was.
		if (isCallBack) {
			Set<AuthorizationResultListener> authorizationResultListeners = authorizationResultListenerMap
					.keySet();
			for (AuthorizationResultListener authorizationResultListener : authorizationResultListeners) {
				authorizationResultListener.authorizationError(loginModule, 0);
			}
			return;
		}
		if (authorizationGPSResultListener != null) {
			authorizationGPSResultListener.authorizationError(loginModule, 0);
		}
	}

	/**
	 * 获取登录模块
	 * 
	 * @return
	 */
	public ModuleBean getLoginModule() {
		return loginModule;
	}

	/**
	 * 授权的回调的监听
	 */
	private AuthorizationGPSResultListener authorizationGPSResultListener;

	/**
	 * One GPS listener is kept; setting another replaces it.
	 */
	public void setAuthorizationGPSResultListener(
			AuthorizationGPSResultListener authorizationGPSResultListener) {
		this.authorizationGPSResultListener = authorizationGPSResultListener;
	}

	/**
	 * 添加授权结果回调
	 * 
	 * @param authorizationResultListener
	 */
	public void addAuthorizationResultListener(
			AuthorizationResultListener authorizationResultListener) {
		// The listener is both key and value, so adding it twice keeps one entry and it is
		// notified once.
		authorizationResultListenerMap.put(authorizationResultListener,
				authorizationResultListener);
	}

	/**
	 * 去除授权结果回调
	 * 
	 * @param authorizationResultListener
	 */
	public void removeAuthorizationResultListener(
			AuthorizationResultListener authorizationResultListener) {
		if (authorizationResultListenerMap
				.containsKey(authorizationResultListener)) {
			authorizationResultListenerMap.remove(authorizationResultListener);
		}
	}

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// Acts only when the last check used the system clock and no time has been taken yet.
			if (loginModule == null
					|| loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
				return;
			}
			if (time != -1) {
				return;
			}
			// Setting time before the recheck makes later fixes return early and makes
			// authorizationModule treat this as GPS time.
			time = location.getTime();
			realTimeAuthorization(context);
		}
	};

	/**
	 * 授权获取模块信息,登陆模块的选择规则,判断时间
	 * 
	 * @param count
	 */
	private void authorizationModule(int count) {
		SimpleDateFormat sdf;
		String nowTime;
		String nStatus = null;
		// Picks the time source and any status override first, then copies each module entry from
		// the API and selects loginModule.
		int authorizationTimeType = ANDROIDTIMETYPE;
		// 当天时间验证
		if (time == -1) {
			// No time yet: ask the network; if that fails too, use the system clock and compare it
			// with the stored date file.
			getTimeByURL(context);
			if (time == -1) {
				time = System.currentTimeMillis();
				String readTimeFile = AuthorizationUtils.readTimeFile();
				if (readTimeFile == null) {
					// No stored date: the system clock is used without overriding any status.
					authorizationTimeType = ANDROIDTIMETYPE;
				} else if (readTimeFile.equals("0")) {
					// A stored value of "0" gives every entry status -3.
					authorizationTimeType = ANDROIDTIMETYPE;
					nStatus = "-3";
				} else {
					// The clock's yyyyMMdd date is compared with the stored date as numbers; a
					// clock date lower than the stored one gives every entry status -2.
					sdf = new SimpleDateFormat("yyyyMMdd");
					sdf.setLenient(false);
					nowTime = sdf.format(new Date(time));
					try {
						if (Long.parseLong(nowTime) < Long.parseLong(readTimeFile)) {
							nStatus = "-2";
							authorizationTimeType = ANDROIDTIMETYPE;
						}
					} catch (Exception parseE) {
						// An unparsable stored date also gives every entry status -3.
						authorizationTimeType = ANDROIDTIMETYPE;
						nStatus = "-3";
					}
				}
			} else {
				// Network time is used as is and stored as the new reference date.
				authorizationTimeType = URLTIMETYPE;
				AuthorizationUtils.writeTimeFile(time);
			}
		} else {
			// A time already present here came from the GPS listener; it is stored and tagged as
			// GPS time.
			AuthorizationUtils.writeTimeFile(time);
			authorizationTimeType = GPSTIMETYPE;
		}

		for (int i = 0; i < count; i++) {
			ModuleBean moduleBean = new ModuleBean();
			mzModuleInfo moduleInfo = mzDradavoAuth.FSGetModuleByIndex(i);
			moduleBean.setModuleName(moduleInfo.GetModuleName());
			moduleBean.setSubmoduleName(moduleInfo.GetSubModuleName());
			moduleBean.setnModuleID(moduleInfo.GetModuleID());
			moduleBean.setnSubModuleID(moduleInfo.GetSubModuleID());
			moduleBean.setStrDeviceCode(moduleInfo.GetDeviceCode());
			moduleBean.setnLicenseType(moduleInfo.GetLicenseType());
			moduleBean.setStrStartTime(moduleInfo.GetStartTime());
			moduleBean.setStrStopTime(moduleInfo.GetStopTime());
			moduleBean.setnUseTimes(moduleInfo.GetUseTimes());
			moduleBean.setnReserved(moduleInfo.GetReserved());

			// A status override from the date check replaces the API's validity check for every
			// entry.
			if (nStatus != null) {
				moduleBean.setnLicenseStatus(Integer.parseInt(nStatus));
			} else {
				moduleBean = GTestFSCheckModuleValid(moduleBean);
			}
			moduleBean.setAuthorizationTimeType(authorizationTimeType);
			moduleBeans.add(moduleBean);

			// 登录模块选择，逻辑
			if (moduleBean.getnSubModuleID() == LOGIN && loginModule == null) {
				loginModule = moduleBean;
			} else {
				// A type 1 entry replacing a non-type-1 one ends the scan at once, so later
				// entries are neither added to moduleBeans nor compared.
				if (moduleBean.getnSubModuleID() == LOGIN
						&& loginModule.getnLicenseType() != 1
						&& moduleBean.getnLicenseType() == 1) {
					loginModule = moduleBean;
					return;
				}
				// A positive-status entry replaces a current one whose status is zero or below.
				if (moduleBean.getnSubModuleID() == LOGIN
						&& loginModule.getnLicenseStatus() <= 0
						&& moduleBean.getnLicenseStatus() > 0) {
					loginModule = moduleBean;
				} else if (moduleBean.getnSubModuleID() == LOGIN
						&& (loginModule.getnLicenseStatus() <= 0
								&& moduleBean.getnLicenseStatus() <= 0 || loginModule
								.getnLicenseStatus() > 0
								&& moduleBean.getnLicenseStatus() > 0)) {
					// When both are valid or both invalid, the larger numeric stop time wins, e.g.
					// 30 beats 20; stop times that don't parse leave loginModule unchanged.
					double loginStopTime;
					double beanStopTime;
					try {
						loginStopTime = Double
								.parseDouble(loginModule.getStrStopTime());
						beanStopTime = Double.parseDouble(moduleBean
								.getStrStopTime());
						if (loginStopTime < beanStopTime) {
							loginModule = moduleBean;
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 按当前时间校验模块授权状态
	 * 
	 * @param moduleBean
	 * @return
	 */
	private ModuleBean GTestFSCheckModuleValid(ModuleBean moduleBean) {
		// Asks the API for the entry's status on the current date as yyyyMMdd and records the time
		// used.
		Date date = new Date(time);
		moduleBean.setAuthorizationTime(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateString = sdf.format(date);
		Log.i("Authorization",dateString);
		int status = mzDradavoAuth.FSCheckModuleValid(
				moduleBean.getnModuleID(), moduleBean.getnSubModuleID(),
				dateString);
		moduleBean.setnLicenseStatus(status);
		// For license types other than 1, a stop time below today's date forces status -1 whatever
		// the API said; a stop time that isn't an integer throws NumberFormatException.
		if (moduleBean.getnLicenseType()!=1) {
			if (Integer.parseInt(moduleBean.getStrStopTime())<Integer.parseInt(dateString)) {
				moduleBean.setnLicenseStatus(-1);
			}
		}
		return moduleBean;
	}

	/**
	 * 获取网络时间
	 * 
	 * @param ctx
	 */
	private void getTimeByURL(Context ctx) {
		// Without a network, as judged by AuthorizationUtils.isNetworkAvailable, time stays -1.
		if (AuthorizationUtils.isNetworkAvailable(ctx)) {
			boolean flag = false;
			for (String uri : urls) {
				if (time != -1) {
					return;
				}
				try {
					URL url = new URL(uri);
					URLConnection uc = url.openConnection();
					// Only the connect timeout is set, 1000 ms per site.
					int timeout = 1000;
					uc.setConnectTimeout(timeout);
					uc.connect();
					long l = uc.getDate();
					// URLConnection.getDate returns 0 when there is no Date header, so that site
					// is skipped and the next one tried.
					if (l != 0) {
						time = uc.getDate();
						flag = true;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (flag) {
					return;
				}
			}
		}
	}
	
	/**
	 * UID不足20位时用x补齐
	 * @return
	 */
	private String supplementUid(String uuid) {
		// Appends x until the length reaches 20, e.g. a 16-character uuid gets xxxx; 20 or more
		// characters are returned unchanged.
		while (true) {
			if(uuid.length()>=20){
				return uuid;
			}else{
				uuid+="x";
			}
		}
	}
	
	public DeviceUidFactory getUidFactory() {
		return uidFactory;
	}
	
	/**
	 * 是否授权成功 参数: 授权成功:true 授权失败:false
	 * 
	 * @param isSuccess
	 */
	public void setSuccess(boolean isSuccess) {
		// Clearing this lets the GPS listener hear of success again after a later recheck.
		this.isSuccess = isSuccess;
	}


	public class NetWorkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same gate as the GPS listener; without time set, the recheck fetches network time
			// itself.
			if (loginModule == null
					|| loginModule.getAuthorizationTimeType() != ANDROIDTIMETYPE) {
				return;
			}
			if (time != -1) {
				return;
			}
			// 当前版本api 小于 LOLLIPOP
			if (android.os.Build.VERSION.SDK_INT < 21) {
				// Below API 21, a Wi-Fi or mobile connection must be up.
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 获取WIFI连接的信息
				NetworkInfo dataNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 获取移动数据连接的信息
				if (wifiNetInfo.isConnected() || dataNetInfo.isConnected()) {
					realTimeAuthorization(context);
				}
			} else {
				// From API 21, any network returned by getAllNetworks triggers a recheck,
				// connected or not.
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				Network[] networks = manager.getAllNetworks();
				// 有网络时重新授权
				if (networks != null && networks.length > 0) {
					realTimeAuthorization(context);
				}
			}
		}
	}

}
