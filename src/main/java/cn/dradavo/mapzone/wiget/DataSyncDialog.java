/*
 * Runs a data synchronisation with the server inside a modal dialog and shows each step's progress
 * and log lines. doAction builds an RxJava Observable whose subscribe body runs the steps in order
 * on an IO thread: a pre-action hook, upload permission check, optional diff upload, download
 * permission check, closing the open project while saving the map scale and centre, download, then
 * moving the replaced project aside. Each step reports by emitting Message objects, and the
 * main-thread Observer turns these into the action title, log console lines or the red error
 * state. A step that returns false ends the chain early. The static isBackup, mapScale and
 * centerPoint outlive the dialog so recovery can later restore the map view after a completed
 * sync.
 */
package cn.dradavo.mapzone.wiget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MapPropertyActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ProgrammeFileBean;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.DataTransmissionNineTeenListener;
import cn.dradavo.mapzone.util.DataTransmissionNineteen;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.bean.AndroidSchedulers;
import com.calvira.dradavo.bean.MzJson;
import com.calvira.dradavo.biz.UniActionListen;
import com.calvira.dradavo.biz.UniActionListenManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetUtil;
import com.tornelor.AttachmentBean;
import com.tornelor.utils.ExDataServiceDefine;
import com.tordedor.DataService;
import com.tornelor.UploadAndDownMessage;
import com.tordedor.bean.DownLoadMissionsBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 上传任务
 */
public class DataSyncDialog extends Dialog {
	/**
	 * 上传执行之前的初始化及前置业务 由前置业务决定是否 进入上传、下载、更新 业务
	 */
	private static final int STATE_BEFORE_UPLOAD = 1;
	/**
	 * 上传执行之前的初始化及前置业务 出错
	 */
	private static final int STATE_BEFORE_UPLOAD_ERROR = -1;
	/**
	 * 执行上传权限检测环节
	 */
	private static final int STATE_UPLOAD_PERMISSION_CHECKER = 2;
	/**
	 * 上传权限检测环节 出错
	 */
	private static final int STATE_UPLOAD_PERMISSION_CHECKER_ERROR = -2;
	/**
	 * 执行自动登录环节
	 */
	private static final int STATE_AUTO_LOGIN = 3;
	/**
	 * 自动登录环节 出错
	 */
	private static final int STATE_AUTO_LOGIN_ERROR = -3;
	/**
	 * 执行上传环节
	 */
	private static final int STATE_UPLOAD_DATA = 4;
	/**
	 * 上传环节 出错
	 */
	private static final int STATE_UPLOAD_DATA_ERROR = -4;
	/**
	 * 执行下载权限检测环节
	 */
	private static final int STATE_DOWNLOAD_PERMISSION_CHECKER = 5;
	/**
	 * 下载权限检测环节 出错
	 */
	private static final int STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR = -5;
	/**
	 * 下载数据环节
	 */
	private static final int STATE_DOWNLOAD_DATA = 6;
	/**
	 * 下载数据环节 出错
	 */
	private static final int STATE_DOWNLOAD_DATA_ERROR = -6;
	/**
	 * 备份地图环节
	 */
	private static final int STATE_BACKUP_MZMAP = 7;
	/**
	 * 备份地图环节 出错
	 */
	private static final int STATE_BACKUP_MZMAP_ERROR = -7;
	/**
	 * 更新数据环节
	 */
	private static final int STATE_UPDATE_DATA = 8;
	/**
	 * 更新数据环节 出错
	 */
	private static final int STATE_UPDATE_DATA_ERROR = -8;
	/**
	 * 数据同步完成
	 */
	private static final int STATE_DATA_SYNC_COMPLETE = 9;
	/**
	 * 还原地图文档
	 */
	private static final int STATE_RESTORE_MZMAP = 10;
	/**
	 * 未登陆
	 */
	private static final int STATE_TOKEN_FAILURE = -10;
	
	/**
	 * 记录日志
	 */
	private static final int STATE_UPLOAD_DATA_LOG = 101;
	/**
	 * 记录日志
	 */
	private static final int STATE_DOWNLOAD_DATA_LOG = 102;
	
	/**
	 * Data path captured when the pipeline starts; beforeClose reopens its parent directory if the
	 * dialog is closed after an error.
	 */
	private String zdbPath;
	/**
	 * 下载完之后 要切换的数据库文件路径
	 */
	private String filePath;
	private String mzBackUpPath;
	/**
	 * File name of zdbPath at pipeline start.
	 */
	private String lastZdbName;
	/**
	 * Static so recovery can read it after the dialog is gone; set to true only when a sync
	 * completes with a saved centre point, and cleared by the next recovery or the next sync.
	 */
	private static boolean isBackup;
	/**
	 * Map scale saved before the project is closed for download; static for the same reason as
	 * isBackup.
	 */
	private static double mapScale;
	/**
	 * Map centre saved with mapScale; it is set to null when closing the project fails, which
	 * leaves isBackup false at the end.
	 */
	private static GeoPoint centerPoint;
	/**
	 * Parsed from the programme file next to the data file when the content view is built; stays
	 * null if that file does not exist. The permission checks and the download read its mission,
	 * scheme and project fields.
	 */
	private ProgrammeFileBean programmeFileBean;
	/**
	 * Message text written by loginResultListener during a token re-login; the permission checks
	 * then show it in their error message.
	 */
	private String loginErrorLog;
	/**
	 * 数据上传成功 回调listener
	 */
	private DataTransmissionNineTeenListener dataTransmissionListener;
	
	private final Context context;
	private TextView tvRunAction;
	private TextView btnCloe;
	private TextView tvState;
	/**
	 * 执行action 的状态下面的日志显示
	 */
	private TextView tvLogConsole;
	private ScrollView svLogConsoleLayout;
	private ProgressBar progressBar;
	private String openProjectPath;
	
	/**
	 * 还原 地图 方法
	 *
	 * @param mainMapControl 地图控件
	 */
	public static boolean recovery(MapControl mainMapControl) {
		// Restores the view only once per completed sync: the flag is cleared, so a second call
		// returns false until another sync sets it again.
		if (isBackup) {
			mainMapControl.setMapScale(mapScale);
			mainMapControl.setMapCenter(centerPoint.getX(), centerPoint.getY());
			isBackup = false;
			return true;
		}
		return false;
		
	}
	
	/**
	 * Builds a dialog that always includes the upload step.
	 */
	public DataSyncDialog(final Context context) {
		super(context, R.style.custom_dialog);
		this.context = context;
		// Field initialisers run before the constructor body, so this assignment overrides the
		// initial true declared further down.
		ACTION_IS_UPLOAD_DATA = true;
		// The views are inflated here rather than in onCreate, so they exist when onStart posts
		// doAction.
		setContentView(createContentView(context));
		setCanceledOnTouchOutside(false);
		// Not cancellable by back or an outside touch; the only way out is the close button, which
		// appears only after an error or completion.
		setCancelable(false);
	}
	
	/**
	 * With isUpload false, doAction skips uploadData and goes straight from the upload permission
	 * check to the download steps.
	 */
	public DataSyncDialog(final Context context, boolean isUpload) {
		super(context, R.style.custom_dialog);
		this.context = context;
		ACTION_IS_UPLOAD_DATA = isUpload;
		setContentView(createContentView(context));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private View createContentView(Context context) {
		View contentView = View.inflate(context, R.layout.dialog_data_sync_layout, null);
		
		initContentView(contentView);
		
		// The programme file is looked up in the same directory as the configured data file, for
		// example data at /x/proj/a.zdb gives /x/proj/ plus the PROGRAMME_FILE name.
		File file = new File(new File(MapzoneConfig.getInstance().getDataZdbPath()).getParent() + "/" + ExDataServiceDefine.PROGRAMME_FILE);
		
		if (file.exists()) {
			programmeFileBean = FileUtils.readProgrammeFile(file);
		}

		return contentView;
	}
	
	protected void initContentView(View contentView) {
		tvRunAction = (TextView) contentView.findViewById(R.id.tv_run_action_data_sync_layout);
		btnCloe = (TextView) contentView.findViewById(R.id.btn_close_data_sync_dialog);
		tvState = (TextView) contentView.findViewById(R.id.tv_state_before_data_sync_dialog);
		tvLogConsole = (TextView) contentView.findViewById(R.id.tv_log_console_action_data_sync_layout);
		svLogConsoleLayout = (ScrollView) contentView.findViewById(R.id.sv_log_console_action_data_sync_layout);
		progressBar = (ProgressBar) contentView.findViewById(R.id.pb_state_data_sync_dialog);
		btnCloe.setVisibility(View.GONE);
		
		// Close handler for the error path; onComplete replaces this listener with one that opens
		// the downloaded project.
		btnCloe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beforeClose();
				dismiss();
			}
		});
		
	}
	
	private void beforeClose() {
		MZLog.MZStabilityLog("DataSyncDialog->beforeClose");
		// If data is still loaded nothing is reopened; otherwise the project that was closed
		// during the sync is reopened from the directory that held zdbPath.
		if (DataManager.getInstance().isLoadData()) {
		} else {
			File ZDBFile = new File(zdbPath).getParentFile();
			if (ZDBFile != null) {
				MZLog.MZStabilityLog("DataSyncDialog->beforeClose  parentFile != null");
				OpenProjectHelper.asyncOpenProject(MapzoneApplication.getInstance().getShowActivity(), ZDBFile.getAbsolutePath());
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		DataTransmissionNineteen dataTransmissionNineteen = MapzoneApplication.getInstance().getDataTransmissionNineteen();
		dataTransmissionListener = dataTransmissionNineteen.getDataTransmissionListener();
		// Posting to the view's queue defers doAction until after onStart returns.
		tvRunAction.post(new Runnable() {
			@Override
			public void run() {
				doAction(context);
			}
		});
		
	}
	
	private void doAction(final Context context) {
		
		// Without a login the sync does not start; only AutoLoginBiz.login is called and the
		// dialog stays open.
		if (!AutoLoginBiz.isLogin()) {
			AutoLoginBiz.login(context);
			return;
		}
		
		// Any exception thrown inside subscribe is delivered to the Observer's onError instead of
		// crashing the IO thread.
		Observable.create(new ObservableOnSubscribe<Message>() {
			@Override
			public void subscribe(ObservableEmitter<Message> observer) throws Exception {
				// Reset per run so values from an earlier sync do not leak into this one.
				openProjectPath = null;
				isBackup = false;
				zdbPath = DataManager.getInstance().getDataPath();
				lastZdbName = com.calvira.dradavo.utils.FileUtils.getFileName(zdbPath);
				Message message = Message.create(STATE_BEFORE_UPLOAD);
				observer.onNext(message);
				// An optional hook registered under this action name can veto the whole sync by
				// returning false from beforeAction.
				UniActionListen actionListen = UniActionListenManager.getInstance().getActionListen("数据上传");
				if (actionListen != null && !actionListen.beforeAction(context, "数据上传", null)) {
					observer.onNext(message.reset(STATE_BEFORE_UPLOAD_ERROR, "执行上传之前的业务出错。"));
					return;
				}
				// Each step reports its own error Message before returning false, so returning
				// here only ends the chain without onComplete.
				if (!uploadPermissionChecker(observer))
					return;
				if (ACTION_IS_UPLOAD_DATA) {
					if (!uploadData(observer))
						return;
				}
				// The download permission is checked while the project is still open, so a refusal
				// leaves the user's project untouched.
				if (!downloadPermissionChecker(observer))
					return;
				// Its result is not checked: a failure to close or back up is only logged and the
				// download still runs.
				closeProjectAndBackupMzmap(observer);
				if (!downloadData(observer))
					return;
				if (!updateData(observer))
					return;
				
				// A backup is available only if closeProjectAndBackupMzmap read a centre point; on
				// its failure centerPoint is null and recovery later does nothing.
				isBackup = centerPoint != null;
				observer.onNext(message.setState(STATE_DATA_SYNC_COMPLETE));
				openProjectPath = filePath;
				observer.onComplete();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Message>() {
			String lastLog = "";
			
			@Override
			public void onSubscribe(Disposable d) {
			}
			
			@Override
			public void onNext(Message message) {
				// States above 100 are log lines and negative states are errors, both shown as
				// their message text; other states show their action name as the title, for
				// example state 4 shows "上传数据到服务器".
				if (isLog(message)) {
					appendLog(message.message.trim());
				} else {
					Log.i("action", message.getActionName());
					tvRunAction.setText(message.getActionName());
					appendLog(message.getActionName());
				}
				// An error Message is appended as a log line first and then switches the dialog to
				// its error state; the stream itself keeps going until the step returns.
				if (message.state < 0) {
					showError();
				}
				
			}
			
			private void appendLog(String log) {
				// Consecutive identical lines are dropped, since steps often emit the same text
				// more than once.
				if (log.equals(lastLog)) {
					return;
				}
				tvLogConsole.append(log + "\n");
				tvLogConsole.post(new Runnable() {
					/**
					 * 这里的run方法只是为了更新UI ，调用的时候再tvLogConsole.post 加上一个runnable的时候
					 * 就可以保证滚动条 更新到最后
					 */
					@Override
					public void run() {
						svLogConsoleLayout.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				// 记录上一条日志
				lastLog = log;
			}
			
			@Override
			public void onError(Throwable e) {
				// Some exceptions carry no message, so toString is used to get at least the
				// exception class name.
				appendLog(e.getMessage() != null ? e.getMessage() : e.toString());
				showError();
				Log.e("TAG", Log.getStackTraceString(e));
			}
			
			@Override
			public void onComplete() {
				// Stores the finish time of the last successful sync under "sync_time" in the
				// "sync_sign" preferences; commit writes synchronously.
				SharedPreferences sharedPreferences = getContext().getSharedPreferences("sync_sign", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putLong("sync_time", System.currentTimeMillis());
				edit.commit();
				tvRunAction.setText("数据同步");
				progressBar.setVisibility(View.GONE);
				tvState.setVisibility(View.VISIBLE);
				btnCloe.setVisibility(View.VISIBLE);
				// Replaces the error-path close handler so that, after success, closing opens the
				// project at the path reported by the download.
				btnCloe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MZLog.MZStabilityLog("DataSuncDialog - >doAction  onClick");
						OpenProjectHelper.asyncOpenProject(MapzoneApplication.getInstance().getShowActivity(), filePath);
						dismiss();
					}
				});
			}
		});
	}
	
	/**
	 * Hides the progress bar and shows the close button with a red error label; it is called for
	 * negative states and for onError.
	 */
	private void showError() {
		btnCloe.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tvState.setVisibility(View.VISIBLE);
		int color = Color.RED;
		tvState.setTextColor(color);
		tvState.setText("出错");
	}
	
	private boolean isLog(Message message) {
		// Example: STATE_DOWNLOAD_DATA_LOG (102) and STATE_UPLOAD_DATA_ERROR (-4) are both logs,
		// while STATE_UPDATE_DATA (8) is an action title.
		return message.state > 100 || message.state < 0;
	}

	/**
	 * Decides whether doAction runs uploadData; each constructor overwrites this initial value.
	 */
	private boolean ACTION_IS_UPLOAD_DATA = true;
	
	/**
	 * Final step: takes the path stored by closeProjectAndBackupMzmap and moves that project's
	 * directory out of the way, then refreshes the project list. Any exception emits
	 * STATE_UPDATE_DATA_ERROR and returns false.
	 */
	private boolean updateData(ObservableEmitter<Message> observer) {
		observer.onNext(Message.create(STATE_UPDATE_DATA));
		try {
			String deletePath = MapzoneConfig.getInstance().getString(ExDataServiceDefine.DELETE_PROJECT_PATH, "");
			// The stored path is cleared before it is used, so it is acted on at most once even if
			// the steps below fail.
			MapzoneConfig.getInstance().putString(ExDataServiceDefine.DELETE_PROJECT_PATH, "");
			if (!TextUtils.isEmpty(deletePath)) {
				String dataZdbPath = MapzoneConfig.getInstance().getDataZdbPath();
				String fileName = new File(dataZdbPath).getName();
				File zdbFile = new File(deletePath);
				// Only file names are compared, so the configured project is closed whenever its
				// file name matches the stored one, for example both named data.zdb.
				if (zdbFile.getName().equals(fileName)) {
					OpenProjectHelper.closeProject(context, MapzoneApplication.getInstance().getMainMapControl());
				}
				
				File parentFile = new File(deletePath).getParentFile();
				
				try {
					// Example: a stored /sd/proj/data.zdb gives parent /sd/proj, handed to
					// shearDirectiory with target <root>/beforeUpdataFile/proj/ and then deleted.
					// An IOException here is only printed and the step still succeeds.
					FileUtils.shearDirectiory(parentFile.getAbsolutePath(), MapzoneConfig.getInstance().getMZRootPath() + "/beforeUpdataFile/" + parentFile.getName() + "/");
					FileUtils.deleteDir(parentFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Activity showActivity = MapzoneApplication.getInstance().getShowActivity();
				
				// The project list is refreshed in both branches, but only when the foreground
				// activity is a MapPropertyActivity.
				if (showActivity instanceof MapPropertyActivity) {
					( (MapPropertyActivity) showActivity).refProjectList();
				}
			} else {
				
				Activity showActivity = MapzoneApplication.getInstance().getShowActivity();
				
				if (showActivity instanceof MapPropertyActivity) {
					( (MapPropertyActivity) showActivity).refProjectList();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			observer.onNext(new Message(STATE_UPDATE_DATA_ERROR, "更新数据出错：" + e.getMessage()));
			return false;
		}
		return true;
	}

	private void reductionMzmap(ObservableEmitter<Message> observer) {
		observer.onNext(Message.create(STATE_RESTORE_MZMAP));
		try {
			File cacatheFile = new File(filePath);

			File[] listFiles = cacatheFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.toUpperCase().endsWith(".MZMAP");
				}
			});

			if (listFiles != null && listFiles.length > 0) {
				String[] list = cacatheFile.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.toUpperCase().endsWith(".ZDB");
					}
				});
				if (list != null && list.length > 0) {
					String tzdbName = list[0];

					File mzmapFile = listFiles[0];
					List<String> lines = com.calvira.dradavo.utils.FileUtils.getLines(mzBackUpPath);

					for (int i = 0; i < lines.size(); i++) {
						lines.set(i, lines.get(i).replace(lastZdbName, tzdbName));
					}
					com.calvira.dradavo.utils.FileUtils.saveFile(mzmapFile.getAbsolutePath(), lines);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			observer.onNext(new Message(STATE_UPLOAD_DATA_LOG, "还原地图失败：" + e.getMessage()));
			return;
		}
		
	}
	
	/**
	 * 下载数据
	 *
	 * @param observer
	 * @return 下载符合条件数据
	 */
	private boolean downloadData(final ObservableEmitter<Message> observer) {
		// Cleared first so that, if no "工程路径" message arrives, onComplete opens an empty path
		// rather than one from an earlier run.
		filePath = "";
		
		// A one-element array lets the anonymous callback write the flag; the return value is
		// whatever onFail or onSuccess last set by the time the request call returns, and true if
		// neither was called.
		final boolean[] result = {true};
		observer.onNext(Message.create(STATE_DOWNLOAD_DATA));
		
		final Message message = new Message(0);
		
		// The mission descriptor is copied field by field from the programme file; it is used only
		// by the mission branch below.
		DownLoadMissionsBean downLoadMissionBean = new DownLoadMissionsBean(programmeFileBean.getCreateTime(), programmeFileBean.getCreateUserID(), programmeFileBean.isEnableDownload(), programmeFileBean.isEnableUpload(), programmeFileBean.getMissionID(), programmeFileBean.getMissionName(), programmeFileBean.getProjectCount(), programmeFileBean.getSchemeID());
		
		DataService dataService = new DataService(MapzoneConfig.getInstance().getMZRootPath());
		
		dataService.setMessage(new UploadAndDownMessage() {
			@Override
			public void onReceiveMessage(int i, String s, Object o) {
				logi("receive_message" + i + " ; " + s + " ; " + o);
				observer.onNext(message.reset(STATE_DOWNLOAD_DATA_LOG, s));
				// The service reports the new project location inside a message; the text after
				// the first "%%" is taken, for example "工程路径%%/sd/new" gives /sd/new.
				if (s.contains("工程路径")) {
					filePath = s.split("%%")[1];
					logi("zdbPath = " + filePath);
				}
			}
			
			@Override
			public void onFail(String s, Object o) {
				result[0] = false;
				observer.onNext(message.reset(STATE_DOWNLOAD_DATA_ERROR, s));
				logi("onFail" + s + " ; " + o);
			}
			
			@Override
			public void onSuccess(String s, Object o) {
				result[0] = true;
				logi("onSuccess" + s + " ; " + o);
				observer.onNext(message.reset(STATE_DOWNLOAD_DATA_LOG, s));
			}
		});
		String urlString = Constances.getSERVICE_IP() + "/" + Constances.downloadDataSchemeProject;
		// The programme file's download type selects the request: by mission for "选择任务下载",
		// otherwise by scheme with the programme's scope data.
		if ("选择任务下载".equals(programmeFileBean.getDownLoadType())) {
			dataService.requestDataByMission(downLoadMissionBean.getMissionName(), urlString, downLoadMissionBean);
		} else {
			dataService.requestDataByScheme(programmeFileBean.getProjcetName(), urlString, programmeFileBean.getScopeMessage(), programmeFileBean.getSchemeID(), programmeFileBean.getSchemeName(), programmeFileBean.getScopeJson());
		}
		
		// false only if onFail was the last callback before the request call returned.
		return result[0];
		
	}
	
	/**
	 * 关闭当前项目，备份地图参数
	 * 
	 * @param observer
	 */
	private void closeProjectAndBackupMzmap(ObservableEmitter<Message> observer) {
		observer.onNext(Message.create(STATE_BACKUP_MZMAP));
		Message message = new Message(0);
		mzBackUpPath = "";
		try {
			// Remembers the current data file so that updateData can move its directory aside
			// after the download.
			MapzoneConfig.getInstance().putString(ExDataServiceDefine.DELETE_PROJECT_PATH, MapzoneConfig.getInstance().getDataZdbPath());
			observer.onNext(message.reset(STATE_UPLOAD_DATA_LOG, "关闭当前工程"));
			OpenProjectHelper.closeProject(context, MapzoneApplication.getInstance().getMainMapControl());
			
			observer.onNext(message.reset(STATE_UPLOAD_DATA_LOG, "备份地图参数"));
			
			GeoMap geoMap = MapzoneApplication.getInstance().getMainMapControl().getGeoMap();
			// Scale and centre are read from the main map control after closing the project and
			// become the values used by recovery.
			mapScale = geoMap.getMapScale();
			centerPoint = geoMap.getMapCenterPoint();
		} catch (Exception e) {
			e.printStackTrace();

			// Nulling the centre marks the backup as missing, so the final isBackup check comes
			// out false.
			centerPoint = null;
			observer.onNext(message.reset(STATE_UPLOAD_DATA_LOG, "关闭当前工程出错：" + e.getMessage()));
		}
	}
	
	/**
	 * 核对下载权限
	 * 
	 * @param observer
	 * @return
	 */
	private boolean downloadPermissionChecker(ObservableEmitter<Message> observer) {
		observer.onNext(Message.create(STATE_DOWNLOAD_PERMISSION_CHECKER));
		Message message = new Message(0);
		OkHttpClient client = NetUtil.getOkHttpClient();
		// Same endpoint as the upload check; both send token, user_id and mission_id and read
		// "code" and "data" from the JSON reply.
		String url = "http://" + Constances.getSERVICE_IP() + "/" + Constances.downloadDataSchemeProject + "/v1/mission_info.do";
		FormBody body = new FormBody.Builder().add("token", LoginSet.userLogin.getLoginInfo().getToken()).add("user_id", LoginSet.userLogin.getLoginInfo().getUserID()).add("mission_id", programmeFileBean.getMissionID()).build();
		Request request = new Request.Builder().url(url).post(body).build();
		try {
			Response response = client.newCall(request).execute();
			if (response == null || response.code() != 200) {
				observer.onNext(message.reset(STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR, "检查下载权限失败 code：" + response.code()));
				response.close();
				return false;
			} else {
				JSONObject jsonObject = new JSONObject(response.body().string());
				String code = jsonObject.getString("code");
				if (!"100".equals(code)) {
					// Server code "106" triggers a re-login and one retry with the new token; any
					// other code other than "100" fails the step with the server's message.
					if (code.equals("106")) {
						// 尝试登录一下再次查询
						LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
						// If the re-login fails, the text set by loginResultListener becomes the
						// error shown to the user.
						if (!LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener)) {
							observer.onNext(message.reset(STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR, loginErrorLog));
							return false;
						}
						// 再次请求一遍 (with the token of the new login)
						request = new Request.Builder().url(url).post(new FormBody.Builder().add("token", LoginSet.userLogin.getLoginInfo().getToken()).add("user_id", LoginSet.userLogin.getLoginInfo().getUserID()).add("mission_id", programmeFileBean.getMissionID()).build()).build();
						// One retry only: a second "106" or any other code other than "100" fails
						// the step.
						response = client.newCall(request).execute();
						if (response.code() == 200) {
							jsonObject = new JSONObject(response.body().string());
							code = jsonObject.getString("code");
							if ("100".equals(code)) {
								// 获取成功继续解析
							} else {
								observer.onNext(message.reset(STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR, "服务器：获取任务详情失败：code：" + code + " message：" + jsonObject.getString("message")));
								return false;
							}
						} else {
							observer.onNext(message.reset(STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR, "检查下载权限失败 code：" + response.code()));
							response.close();
							return false;
						}
					} else {
						observer.onNext(message.reset(STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR, "服务器：获取任务详情失败：code：" + code + " message：" + jsonObject.getString("message")));
						return false;
					}
				}
				JSONObject data = jsonObject.getJSONObject("data");
				// A missing enableDownload flag counts as allowed (1); only an explicit 0 blocks
				// the download.
				int enableDownload = data.has("enableDownload") ? data.getInt("enableDownload") : 1;
				if (enableDownload == 0) {
					observer.onNext(message.reset(STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR, "当前用户不允许更新数据"));
					return false;
				}
			}
			
		} catch (IOException e) {
			observer.onNext(message.reset(STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR, "检查下载权限失败 ：" + e.toString()));
			e.printStackTrace();
			return false;
		} catch (JSONException e) {
			observer.onNext(message.reset(STATE_DOWNLOAD_PERMISSION_CHECKER_ERROR, "解析任务详情json信息失败 ：" + e.toString()));
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 登录结果回调
	 */
	private LoginResultListener loginResultListener = new LoginResultListener() {
		
		@Override
		public void onLoginResult(int successCode, String onResult) {
			// Result code 0 only records the error text; the stored credentials are kept.
			if (successCode == 0)// 补充 判定登录的错误的逻辑
				loginErrorLog = "token失效，自动登录失败：" + onResult;
			
			// On -1 the stored encrypted login JSON is cleared and login info set to null, so a
			// later run of doAction finds no login and calls AutoLoginBiz.login.
			if (successCode == -1) {
				MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
				LoginSet.userLogin.setLoginInfo(null);
				loginErrorLog = "token失效，自动登录失败：" + onResult;
			}
			
		}
	};
	
	/**
	 * 核对上传权限
	 * 
	 * @param observer
	 * @return
	 */
	private boolean uploadPermissionChecker(ObservableEmitter<Message> observer) {
		observer.onNext(Message.create(STATE_UPLOAD_PERMISSION_CHECKER));
		Message message = new Message(0);
		
		OkHttpClient client = NetUtil.getOkHttpClient();
		// Response handling goes through MzJson; the finally block closes whichever response was
		// last assigned.
		String url = "http://" + Constances.getSERVICE_IP() + "/" + Constances.downloadDataSchemeProject + "/v1/mission_info.do";
		FormBody body = new FormBody.Builder().add("token", LoginSet.userLogin.getLoginInfo().getToken()).add("user_id", LoginSet.userLogin.getLoginInfo().getUserID()).add("mission_id", programmeFileBean.getMissionID()).build();
		Request request = new Request.Builder().url(url).post(body).build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
			if (response == null || response.code() != 200) {
				observer.onNext(message.reset(STATE_UPLOAD_PERMISSION_CHECKER_ERROR, "检查上传权限失败: code：" + response.code()));
				return false;
			}
			String readStr = response.body().string();
			MzJson mzJson = new MzJson(readStr);
			
			// An empty parse result is treated as a failure and the raw reply is shown for
			// diagnosis.
			if (mzJson.isEmpty()) {
				observer.onNext(message.reset(STATE_UPLOAD_PERMISSION_CHECKER_ERROR, "检查上传权限失败: json解析出错" + readStr));
				return false;
			}
			String code = mzJson.getString("code");
			if (!"100".equals(code)) {
				// A "106" code shows a token log line and the auto-login title, then re-logs in
				// and repeats the check once.
				if (code.equals("106")) {
					observer.onNext(message.reset(STATE_UPLOAD_DATA_LOG, "token 失效"));
					observer.onNext(message.setState(STATE_AUTO_LOGIN));
					LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
					if (!LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener)) {
						observer.onNext(message.reset(STATE_AUTO_LOGIN_ERROR, loginErrorLog));
						return false;
					} else {
						// 登录成功，再次进行业务执行
						observer.onNext(message.setState(STATE_UPLOAD_PERMISSION_CHECKER));
						response = client.newCall(request).execute();
						if (response == null || response.code() != 200) {
							observer.onNext(message.reset(STATE_UPLOAD_PERMISSION_CHECKER_ERROR, "检查上传权限失败: code:" + response.code()));
							return false;
						}
						readStr = response.body().string();
						mzJson = new MzJson(readStr);
						if (mzJson.isEmpty()) {
							observer.onNext(message.reset(STATE_UPLOAD_PERMISSION_CHECKER_ERROR, "检查上传权限失败: json解析出错" + readStr));
							return false;
						}
						code = mzJson.getString("code");
						if (!"100".equals(code)) {
							observer.onNext(message.reset(STATE_UPLOAD_PERMISSION_CHECKER_ERROR, "检查上传权限失败: message:" + mzJson.getString("message")));
							return false;
						}
					}
				} else {
					observer.onNext(message.reset(STATE_UPLOAD_PERMISSION_CHECKER_ERROR, "检查上传权限失败: message:" + mzJson.getString("message")));
					return false;
				}
			}
			
			MzJson data = mzJson.getJson("data");
			// enableUpload defaults to 1 when absent; only 0 refuses the upload.
			if (data.getInt("enableUpload", 1) == 0) {
				observer.onNext(message.reset(STATE_UPLOAD_PERMISSION_CHECKER_ERROR, "当前用户不允许上传数据"));
				return false;
			}
		} catch (Exception e) {
			observer.onNext(message.reset(STATE_UPLOAD_PERMISSION_CHECKER_ERROR, "检查上传权限失败 ：" + e.toString()));
			e.printStackTrace();
			return false;
		} finally {
			if (response != null)
				response.close();
		}
		return true;
	}

	/**
	 * 上传数据 生成diff文件上传
	 * 
	 * @param observer
	 * @return
	 */
	private boolean uploadData(final ObservableEmitter<Message> observer) {
		
		// Same callback-written flag as in downloadData: the value returned is whatever the last
		// onFail or onSuccess set by the time createDiff returns.
		final boolean[] result = {true};
		observer.onNext(Message.create(STATE_UPLOAD_DATA));
		final Message message = new Message(0);
		
		if (programmeFileBean == null) {
			observer.onNext(message.reset(STATE_UPLOAD_DATA_ERROR, "数据目录下没有" + ExDataServiceDefine.PROGRAMME_FILE + "文件无法上传"));
			return result[0];
		}
		
		DataTransmissionNineteen dataTransmissionNineteen = MapzoneApplication.getInstance().getDataTransmissionNineteen();
		String zdbPath = new File(DataManager.getInstance().getDataPath()).getAbsolutePath();
		String upDataTable = dataTransmissionNineteen.getUploadTables();
		String dataQualityCheckTable = DataManager.getInstance().getProperties().getUpDateTable();
		// A non-empty quality-check table is appended with a ";" separator, for example upload
		// tables "T1" and check table "Q1" give "T1;Q1"; otherwise only the upload tables are
		// sent.
		String tableNames = !TextUtils.isEmpty(dataQualityCheckTable) ? upDataTable + ";" + dataQualityCheckTable : upDataTable;
		String projectId = programmeFileBean.getProjectId();

		String userName = LoginSet.userLogin.getLoginInfo().getUser();
		String token = LoginSet.userLogin.getLoginInfo().getToken();
		String attachmentUrl = Constances.SERVICE_URL() + "uploadAdjunct.do";
		// Attachments are sent to SERVICE_URL() plus "uploadAdjunct.do" under the programme's
		// project id and the current user and token.
		AttachmentBean attachmentBean = new AttachmentBean(MapzoneConfig.getInstance().getMZAttachmentPath(), attachmentUrl, projectId, userName, token);
		attachmentBean.setToCAS(1);
		DataService dataService = new DataService(MapzoneConfig.getInstance().getMZRootPath());
		
		dataService.setMessage(new UploadAndDownMessage() {
			@Override
			public void onReceiveMessage(int i, String s, Object o) {
				logi("receive_message" + i + " ; " + s + " ; " + o);
				observer.onNext(message.reset(STATE_UPLOAD_DATA_LOG, s));
			}
			
			@Override
			public void onFail(String s, Object o) {
				logi("onFail" + s + " ; " + o);
				observer.onNext(message.reset(STATE_UPLOAD_DATA_ERROR, s));
				result[0] = false;
			}
			
			@Override
			public void onSuccess(String s, Object o) {
				logi("onSuccess" + s + " ; " + o);
				observer.onNext(message.reset(STATE_UPLOAD_DATA_LOG, s));
				// The success listener fires only on this exact success text; other success
				// messages are only logged.
				if (s.equals("增量数据上传成功")) {
					if (dataTransmissionListener != null) {
						dataTransmissionListener.onZDBUpDataSuccess(context);
					}
				}
				result[0] = true;
			}
		});

		// A fresh random id is generated for each upload.
		String id = UUID.randomUUID().toString();
		dataService.createDiff(zdbPath, Constances.getSERVICE_IP() + "/" + Constances.downloadDataSchemeProject, Constances.getDataProject(), id, tableNames, attachmentBean, projectId);

		return result[0];
	}
	
	private void logi(String s) {
	}
	
	/**
	 * Immutable-in-use carrier passed from the IO steps to the UI: a state code from the STATE_
	 * constants plus optional text. setState and reset return new objects, so a template such as
	 * new Message(0) is never changed once emitted.
	 */
	public static class Message {
		int state;
		String message;

		public Message(int state) {
			this(state, "");
		}
		
		public Message(int state, String message) {
			this.state = state;
			this.message = message;
		}
		
		public static Message create(int state) {
			return new Message(state);
		}

		/**
		 * Keeps the current text but changes the state, for example after a log line the next emit
		 * shows a new action title.
		 */
		public Message setState(int state) {
			return new Message(state, message);
		}
		
		public Message reset(int state, String message) {
			return new Message(state, message);
		}
		
		/**
		 * Maps positive step states to their display titles; states with no title fall through to
		 * their number as text.
		 */
		public String getActionName() {
			switch (state) {
				case STATE_BEFORE_UPLOAD:
					return "执行上传之前的业务";
				case STATE_UPLOAD_PERMISSION_CHECKER:
					return "检查上传权限";
				case STATE_AUTO_LOGIN:
					return "自动登录";
				case STATE_UPLOAD_DATA:
					return "上传数据到服务器";
				case STATE_DOWNLOAD_PERMISSION_CHECKER:
					return "检查下载权限";
				case STATE_BACKUP_MZMAP:
					return "备份地图文档";
				case STATE_DOWNLOAD_DATA:
					return "从服务器下载数据";
				case STATE_RESTORE_MZMAP:
					return "还原地图文档";
				case STATE_UPDATE_DATA:
					return "更新数据";
				case STATE_DATA_SYNC_COMPLETE:
					return "数据同步完成";
				// Example: state 0 yields "0", and a log state such as 101 would yield "101", but
				// those are shown by their message text instead.
				default:
					return Integer.toString(state);
			}
		}
		
		public String getLog() {
			return null;
		}
	}
	
}
