/*
 * Opens and closes map projects. Opening first runs a security check, then an MzCommonTask that
 * falls through numbered steps: a pre-open listener, closing the loaded project, and a validity
 * check of the new one. Each step's number is stored in OpenProjectExecuteStep, so a warning
 * dialog can resume at the following step. Closing saves the map XML, closes the map and database,
 * backs up the data, and clears navigation and fragments on the UI thread. Errors travel as
 * ProjectCheckErrorBean lists: an empty list broadcasts the .mzmap path to the main screen,
 * otherwise listeners or dialogs handle the errors by code.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.listen.ProjectOperationListen;

import com.draderio.mapzone.business.SecurityCheck;
import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzCallBack;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class OpenProjectHelper {

	/**
	 * Milliseconds to pause between saving the map XML and closing the map; zero or less skips the
	 * pause. It is public, static and mutable, so any change applies to every later close.
	 */
	public static int WAIT_TIME = 0;

	/**
	 * 关闭工程
	 *
	 * @param context 上下文
	 * @param map     地图控件
	 */
	public static List<ProjectCheckErrorBean> closeProject(Context context, MapControl map) {
		MZLog.MZStabilityLog("");
		List<ProjectCheckErrorBean> errorMessage = new ArrayList<>();
		// With nothing loaded there is nothing to save or close, and the empty list reads as a
		// clean close.
		if (!DataManager.getInstance().isLoadData()) {
			return errorMessage;
		}
		// The XML is saved while the map is still open; save problems are collected into
		// errorMessage, which this method returns.
		XmlMapManager.getInstance(context).saveXml(map, false, errorMessage);
		if (WAIT_TIME > 0) {
			try {
				Thread.sleep(WAIT_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (map != null) {
			map.getGeoMap().close();
		}
		// The path is read before closeProjectDB empties the object pool, and the same path is
		// handed to the backup.
		String currentDataAddress = MapzoneConfig.getInstance().getDataZdbPath();
		closeProjectDB(currentDataAddress);
		AutoBackupProject.getInstance().autoBackupProject(context, currentDataAddress, errorMessage, true);

		((Activity) context).runOnUiThread(new MzRunnable(context) {
			@Override
			public void run_try(Context contexts) throws Exception {
				MainPageStateBiz.getInstance().closeNavigation("切换工程后，会关闭正在进行的导航！");
				MapzoneApplication.getInstance().clearFragment();
			}
		});
		return errorMessage;
	}

	/**
	 * Closes the workspace held in the shared object pool under zdbPath, then closes DataManager
	 * and empties the pool whether or not a workspace was found.
	 */
	public static void closeProjectDB(String zdbPath) {
		Object lockObject = BaseObjectPool.getDefault().lockObject(zdbPath);
		if (lockObject != null && lockObject instanceof ZDBWorkspace) {
			((ZDBWorkspace) lockObject).close();
		} else {
			MZLog.MZStabilityLog("关闭工程数据库连接出错，未获取到WorkSpace对象");
		}
		DataManager.getInstance().close();
		BaseObjectPool.getDefault().clear();
	}

	/**
	 * 开始安全监测
	 *
	 * @param context     上下文
	 * @param projectPath 工程路径
	 */
	public static void asyncOpenProject(final Context context, final String projectPath) {
		// The open task starts only after the security check succeeds, and then at step 0; a
		// failure shows the message instead. context must be an Activity.
		SecurityCheck.checkData(context, projectPath, new MzCallBack<String>() {
			@Override
			protected void onResult_try(final boolean isSuccessful, final String message) throws Exception {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isSuccessful) {
							asyncOpenProject(context, projectPath, 0);
						} else {
							AlertDialogs.showCustomViewDialog(context, message);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns the first entry in directory maFilePath whose name ends in .mzmap in any letter
	 * case, or an empty string when none matches or listFiles returns null for a path that is not
	 * a readable directory.
	 */
	private static String getMzmap(String maFilePath) {
		File file = new File(maFilePath);
		File[] files = file.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String fileName) {
				fileName = fileName.toUpperCase();
				if (fileName.endsWith(".MZMAP")) {
					return true;
				}
				return false;
			}
		});
		if (files != null && files.length > 0) {
			return files[0].getAbsolutePath();
		}
		return "";
	}

	/**
	 * Sets the step counter to startStep and clears isCloseProject before the task starts;
	 * doingOperate then advances the counter as each step begins, so showErrorMessage can resume
	 * after the step that failed.
	 */
	public static void asyncOpenProject(final Context context, final String projectPath, final int startStep) {
		OpenProjectExecuteStep.getInstance().setExecuteStep(startStep);
		OpenProjectExecuteStep.getInstance().setCloseProject(false);
		MZLog.MZStabilityLog("asyncOpenProject projectPath = " + projectPath);
		String message = DataManager.getInstance().isLoadData() ? "切换工程" : "打开工程";
		new MzCommonTask(context, message + "中……") {

			@Override
			public Object doingOperate() {
				MZLog.MZStabilityLog("startStep->" + startStep);
				List<ProjectCheckErrorBean> errorMessage = new ArrayList<ProjectCheckErrorBean>();
				try {
					// Cases fall through: 0 or 1 runs every step, 2 skips the listener, and 3 only
					// checks the new project. A step that returns early leaves the counter on
					// itself; for example, a listener error leaves 1, so a resume starts at 2.
					switch (startStep) {
						case 0:
						case 1:
							MZLog.MZStabilityLog("case 1");
							OpenProjectExecuteStep.getInstance().setExecuteStep(1);
							ProjectOperationListen listen = MapzoneApplication.getInstance().getProjectOperationListen();
							if (listen != null) {
								// A listener veto stops the open before anything is closed.
								List<ProjectCheckErrorBean> errorMessage1 = listen.beforeProjectOpenOperation(projectPath, context);
								if (errorMessage1 != null && errorMessage1.size() > 0) {
									errorMessage.addAll(errorMessage1);
									return errorMessage;
								}
							}
							OpenProjectExecuteStep.getInstance().setExecuteStep(2);
						case 2: {
							if (DataManager.getInstance().isLoadData()) {
								MZLog.MZStabilityLog("关闭上次打开的工程");
								setMessage("关闭上次打开的工程");
								String dbPath = MapzoneConfig.getInstance().getDataName();
								List<ProjectCheckErrorBean> errorMessage1 = closeProject(context,
										MapzoneApplication.getInstance().getMainMapControl());
								// Close warnings end the task and set isCloseProject, so the
								// continue prompt speaks of switching.
								if (errorMessage1 != null && errorMessage1.size() > 0) {
									errorMessage.addAll(errorMessage1);
									OpenProjectExecuteStep.getInstance().setCloseProject(true);
									return errorMessage;
								} else {
									// After a clean close, the closed project's data name is
									// stored as true in CHECKDATA for step 3 to read.
									if (!TextUtils.isEmpty(dbPath)) {
										SharedPreferences sharedPreferences = context.getSharedPreferences("CHECKDATA",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor edit = sharedPreferences.edit();
										edit.putBoolean(dbPath, true);
										edit.commit();
									}
								}

							}
							OpenProjectExecuteStep.getInstance().setExecuteStep(3);
						}
						case 3: {
							MZLog.MZStabilityLog("检查新打开的工程");
							// Reset here so warnings from the validity check are offered as a
							// plain open.
							OpenProjectExecuteStep.getInstance().setCloseProject(false);
							// The key is the last path segment, so /data/Forest gives Forest.
							String[] split = projectPath.split("/");
							SharedPreferences sharedPreferences = context.getSharedPreferences("CHECKDATA", Context.MODE_PRIVATE);
							boolean checkData = sharedPreferences.getBoolean(split[split.length - 1], false);
							// 判断已检查工程，不再检查
							if (TextUtils.isEmpty(ProjectValidityCheck.getMzmapPathByProject(projectPath)) || !checkData) {
								errorMessage.addAll(ProjectValidityCheck.getInstance().projectCheck(projectPath, this));
							} else {
								SharedPreferences.Editor edit = sharedPreferences.edit();
								edit.putBoolean(split[split.length - 1], false);
								edit.commit();
							}

						}
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					String stackTrace = HomeScreenHelper.getExceptionMessage(e);
					errorMessage.add(new ProjectCheckErrorBean("", "打开工程失败：" + e.toString() + "\n" + stackTrace,
							500));
				}
				return errorMessage;
			}

			/**
			 * 显示打开进度信息
			 */
			public void showOpenMessage(Activity activity, final ProgressDialog progressDialog,
										final String message) {
				// The progress text is changed on the UI thread, as Android views require.
				activity.runOnUiThread(new MzRunnable(activity) {
					@Override
					public void run_try(Context context) throws Exception {
						progressDialog.setMessage(message);
					}
				});
			}

			@Override
			public boolean resultOperate(Context context, Object obj) {
				List<ProjectCheckErrorBean> errorMessage = (List<ProjectCheckErrorBean>) obj;
				if (errorMessage == null || errorMessage.size() == 0) {
					OpenProjectExecuteStep.getInstance().setExecuteStep(0);
				}
				if (errorMessage != null && errorMessage.size() > 0) {
					// 错误信息弹出处理
					// 不影响下次打开的提示，检查错误码，若小于200，直接继续打开-->确定继续打开就是正常打开流程
					// 影响下次打开的提示，弹出提示窗口，不做处理（关闭应用）-
					if (errorMessage.size() > 0) {
						// 出现错误，并且子线程无弹窗提示，则进行错误类提示
						boolean isChiledExcute = false;
						// Every listener gets the first error's message, since the loop never
						// breaks; if any listener reports it handled the error, the default dialog
						// is skipped.
						for (HomeScreenHelper.IDataOpenListener iDataOpenListener : HomeScreenHelper.getInstance()
								.getDataOpenListeners()) {
							if (iDataOpenListener.openDataFailed(errorMessage.get(0).getCheckErrorMesage())) {
								isChiledExcute = true;
							}
						}

						if (!isChiledExcute) {
							MZLog.MZStabilityLog("asyncOpenProject isChiledExcute");
							showErrorMessage(context, errorMessage, projectPath);
						}
					}
				} else {
					// With no errors, the .mzmap path is looked up again and passed to
					// openProject.
					String mzmapPath = ProjectValidityCheck.getMzmapPathByProject(projectPath);
					openProject(context, mzmapPath);
				}
				return false;
			}

		}.execute();
	}

	/**
	 * Only a lone error is sorted by code, using its absolute value so -500 counts as 500. Code
	 * 500 closes the database if one is loaded, 400 closes the app, and anything under 200 asks
	 * whether to continue. Other codes, or several errors, go to ProjectValidityCheck.
	 */
	private static void showErrorMessage(final Context context, final List<ProjectCheckErrorBean> errorMessage,
			final String projectPath) {
		MZLog.MZStabilityLog("showErrorMessage:" + projectPath);
		if (errorMessage.size() == 1) {
			final String appName = MapzoneConfig.getInstance().getAppName();
			ProjectCheckErrorBean projectCheckErrorBean = errorMessage.get(0);
			String message = projectCheckErrorBean.getCheckErrorMesage();
			int errorCode = Math.abs(projectCheckErrorBean.getCheckErrorCode());
			if (errorCode == 500) {
				AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View v, Dialog dialog) {
						dialog.dismiss();
						if (DataManager.getInstance().isLoadData()) {
							closeProjectDB(MapzoneConfig.getInstance().getDataZdbPath());
						}
						return;
					}
				};
				AlertDialogs.getInstance().showCustomViewDialog(context, appName, message, true,
						dialogOnClickListener);

			} else if (errorCode == 400) {
				AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View v, Dialog dialog) {
						dialog.dismiss();
						MapzoneApplication.getInstance().closeApp();
						return;
					}
				};
				AlertDialogs.getInstance().showCustomViewDialog(context, appName, message, true,
						dialogOnClickListener);
			} else if (errorCode < 200) {
				// 不影响下次打开的错误
				String state = "打开";
				if (OpenProjectExecuteStep.getInstance().isCloseProject) {
					state = "切换";
				}
				message += "\n错误提醒不影响工程的正常" + state + "，是否要继续" + state + "工程？";
				AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View v, Dialog dialog) {
						dialog.dismiss();
						int id = v.getId();
						if (id == R.id.dialog_cancel) {
							return;
						} else {
							// Resumes after the step that warned; for example, counter 2 (close
							// warnings) restarts at 3 without closing again.
							int executeStep = OpenProjectExecuteStep.getInstance().getExecuteStep() + 1;
							asyncOpenProject(context, projectPath, executeStep);
						}
					}
				};
				AlertDialogs.getInstance().showDialog(context, appName, message, "继续" + state, false,
						dialogOnClickListener);
			} else {
				ProjectValidityCheck.showErrorMessage(context, errorMessage);
			}
		} else {
			ProjectValidityCheck.showErrorMessage(context, errorMessage);
		}
	}

	/**
	 * 直接打开地图工程
	 *
	 * @param context
	 * @param mzmapPath
	 */
	public static void openProject(Context context, String mzmapPath) {
		openProject(context, mzmapPath, false);
	}

	/**
	 * 直接打开地图工程
	 *
	 * @param context
	 * @param mzmapPath
	 */
	public static void openProject(Context context, String mzmapPath, boolean isCreateProject) {
		MZLog.MZStabilityLog("mzmapPath = " + mzmapPath + ", isCreateProject = " + isCreateProject);
		// With an empty path nothing is broadcast and the step counter is left unchanged.
		if (TextUtils.isEmpty(mzmapPath)) {
			return;
		}
		// A direct open starts at the first step; the main screen resumes from the stored step,
		// which an earlier open left at its last one.
		OpenProjectExecuteStep.getInstance().setExecuteStep(0);
		Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
		Bundle bundle = new Bundle();
		bundle.putString("xmlPath", mzmapPath);
		bundle.putBoolean("isCreateProject", isCreateProject);
		intent.putExtras(bundle);
		intent.putExtra("intentFlag", 101);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.sendBroadcast(intent);

		// A newly created project stays where it is; every other open returns to the home page.
		if (!isCreateProject) {
			MapzoneApplication.getInstance().returnHomePage();
		}
	}
}
