/*
 * Drives data upload and download for an Android screen by running DataService calls on
 * MzCommonTask background tasks and mapping their progress callbacks to UI. Downloads report to
 * the shared DownLoadAlertDialog through downDialogMessage. Uploads build their own non-cancelable
 * dialog, whose views and progress counters are instance fields that upLoadDialogMessage updates
 * on the UI thread. Upload failures go through upHandler to an alert whose button forwards to the
 * caller's listener. Each upload method resets the counters and rebuilds the views before starting
 * its task, so the callbacks always find the current dialog.
 */
package com.tordedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.AttachmentBean;
import com.tornelor.R;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.utils.ExDataServiceDefine;
import com.tordedor.bean.DownLoadMissionsBean;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UploadAndDown {
	private UploadAndDownMessage message;
	private DataService dataService;
	private Context context;

	private AlertDialog upLoaddialog;
	private TextView upMessage;
	private TextView adjunctTitle;
	private ProgressBar dataProgress;
	private ProgressBar adjunctProgress;
	private ScrollView upMessageScroll;
	private TextView adjunctText;
	private Button upLoadExit;

	/**
	 * Progress values, taken as 0–100, for the incremental-data bar and the attachment bar of the
	 * upload dialog, reset to 0 at the start of each upload.
	 */
	private int dataCurrentProgress;
	private int adjunctCurrentProgress;

	private Lock lock = new ReentrantLock();// 锁对象
	/**
	 * 回调
	 */
	private UploadAndDownMessage upLoadDialogMessage = new UploadAndDownMessage() {

		// Left empty; upload success is reported from onReceiveMessage and from the exit button.
		@Override
		public void onSuccess(String corrid, Object obj) {
		}

		// 更新进度
		@Override
		public void onReceiveMessage(int progress, final String text, Object obj) {
			// 网络请求是子线程，所以要回到主线程跟新UI
			final Activity activity = (Activity) context;
			// 更新进度条
			if (progress != -1) {
				// Routes progress by phase: the data bar takes values until it reaches 100, and
				// later values go to the attachment bar. For example, 40 then 100 then 30 gives
				// data 100 and attachments 30; a progress of -1 only updates text.
				if (dataCurrentProgress != 100) {
					dataCurrentProgress = progress;
				} else {
					adjunctCurrentProgress = progress;
				}
			}
			// Callbacks come from the background task, so the view updates are posted to the
			// Activity's UI thread; context must be an Activity.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null obj means a log line added to the message text; otherwise the text
					// goes into the attachment title.
					if (obj == null) {
						upMessage.setText(upMessage.getText().toString() + text + "\n");
					} else {
						adjunctTitle.setText("附件上传进度" + text);
					}
					// The scroll is posted so it runs after the new text has been laid out;
					// scrolling at once could stop short of the last line.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							upMessageScroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					dataProgress.setProgress(dataCurrentProgress);
					adjunctProgress.setProgress(adjunctCurrentProgress);
					// Shows the exit button and the attachment label once the text reports that
					// the attachment package upload has started.
					if (text.contains("正在上传附件包")) {
						upLoadExit.setVisibility(View.VISIBLE);
						adjunctText.setVisibility(View.VISIBLE);
					}

					// Tells the caller the data part succeeded as soon as the data bar is full and
					// the text says so, even while attachments are still uploading.
					if (dataCurrentProgress == 100 && text.contains("增量数据上传成功")) {
						message.onSuccess("增量数据上传成功", null);
					}
					// Only when both bars reach 100 does the button text change to the exit label.
					if (dataCurrentProgress == 100 && adjunctCurrentProgress == 100) {
						upLoadExit.setText("退 出");
					}
				}
			});

		}

		@Override
		public void onFail(String message, Object errorStep) {
			// Closes the progress dialog and hands the text to upHandler as what 2, which shows
			// the failure alert.
			upLoaddialog.dismiss();
			Message message1 = new Message();
			Bundle data = new Bundle();
			data.putString("message", message);
			message1.setData(data);
			message1.what = 2;
			upHandler.sendMessage(message1);
		}
	};

	private UploadAndDownMessage downDialogMessage = new UploadAndDownMessage() {

		@Override
		public void onReceiveMessage(int progress, String text, Object errorStep) {
			// Ends each line with a newline unless it is empty or is the project-path message,
			// which is passed to the dialog unchanged.
			if (!TextUtils.isEmpty(text) && !text.contains("工程路径"))
				text += "\n";
			DownLoadAlertDialog.getInstance().setProgress(progress, text);
		}

		@Override
		public void onFail(String message, Object errorStep) {
			if (!TextUtils.isEmpty(message))
				message += "\n";
			DownLoadAlertDialog.getInstance().setProgress(0, message);
			// Clears the stored delete-project path so a failed download leaves no path recorded
			// for deletion.
			MapzoneConfig.getInstance().putString(ExDataServiceDefine.DELETE_PROJECT_PATH, "");
		}

		@Override
		public void onSuccess(String message, Object obj) {

		}
	};

	/**
	 * Created with the no-argument Handler, so it runs on the looper of the thread that built this
	 * object; case 2 shows a failure alert.
	 */
	public Handler upHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			switch (msg.what) {
			case 2:
				builder = new AlertDialog.Builder(context);
				final String failMessage = msg.getData().getString("message");
				builder.setCancelable(true).setMessage(failMessage)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Without login info, the failure is forwarded with a login-error
								// step so the caller can tell bad credentials apart from other
								// failures.
								if (LoginSet.userLogin.getLoginInfo()==null) {
									message.onFail(failMessage, "用户名或密码错误");
								}else {
									message.onFail(failMessage, "");
								}
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	public Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public int getRequestDataVersion() {
		return dataService.getRequestDataVersion();
	}

	public void setRequestDataVersion(int requestDataVersion) {
		dataService.setRequestDataVersion(requestDataVersion);
	}

	/**
	 * One DataService per instance is shared by all of its requests; context stays unset until an
	 * upload method stores it.
	 */
	@SuppressWarnings("static-access")
	public UploadAndDown(UploadAndDownMessage message, String appCode) {
		this.message = message;
		dataService = new DataService(appCode);
	}

	/**
	 * 下载数据
	 */
	@SuppressWarnings("static-access")
	public void RequestBlockActivity(String zdbName, String ip, String project,
			Map<String, Object> param, Context context) {
		// Uses the context argument, not the field; context must be an Activity because the
		// download dialog is started with a cast to Activity.
		MzCommonTask task = new MzCommonTask(context, "", false, new CommonTaskListener() {
			@Override
			public Object doingOperate() throws Exception {
				dataService.setMessage(downDialogMessage);
				// A fresh random UUID is passed as corrid for each download request.
				String corrid = UUID.randomUUID().toString();
				dataService.requestData(zdbName, ip, project, corrid, param);
				return null;

			}

			@Override
			public boolean resultOperate(Context arg0, Object arg1) throws Exception {
				return false;
			}

			@Override
			public void resultCancel(Context context) throws Exception {
			}
		}) {
			@Override
			public boolean onError(Exception e) throws Exception {
				// Unexpected exceptions go to the same failure path as reported download errors,
				// so the dialog shows them and the delete path is cleared.
				downDialogMessage.onFail("下载数据时遇到未知错误，导致下载失败:" + e.toString(), null);
				return true;
			}

		};
		// The download dialog is started before the task runs so that progress callbacks have a
		// dialog to write to.
		DownLoadAlertDialog.getInstance().start((Activity) context, message);
		task.setShowProgressDialog(false);
		task.execute();
	}

	/**
	 * 上传数据
	 * 
	 * @param zdbPath
	 *            数据库路径
	 * @param ip
	 *            服务地址
	 * @param project
	 *            工程
	 * @param context
	 *            上下文
	 * @param table
	 *            表
	 * @param attachmentBean
	 *            附件信息
	 */
	@SuppressWarnings("InflateParams")
	public void upLoadBlockActivity(final String zdbPath, final String ip, final String project,
			Context context, final String table, final AttachmentBean attachmentBean) {
		// The upload callbacks read these fields, so they are replaced and reset before the task
		// starts; starting a second upload redirects the first one's callbacks to the new dialog.
		this.context = context;
		this.dataCurrentProgress = 0;
		this.adjunctCurrentProgress = 0;
		MzCommonTask task = new MzCommonTask(context, "", false, new CommonTaskListener() {
			@Override
			public Object doingOperate() throws Exception {
				dataService.setMessage(upLoadDialogMessage);
				String corrid = UUID.randomUUID().toString();
				// A null project id marks the plain upload; upLoadByMissionBlockActivity passes
				// its projectId in this slot.
				dataService.createDiff(zdbPath, ip, project, corrid, table, attachmentBean, null);
				return null;

			}

			@Override
			public boolean resultOperate(Context arg0, Object arg1) throws Exception {
				return false;
			}

			@Override
			public void resultCancel(Context context) throws Exception {
			}
		}) {
			@Override
			public boolean onError(Exception e) throws Exception {
				upLoadDialogMessage.onFail("数据上传时遇到未知错误，导致上传失败:" + e.toString(), null);
				return true;
			}

		};
		// The views are looked up before execute so that callbacks from the background task never
		// see them unset.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.dialog_up_data, null);
		upMessage = (TextView) view.findViewById(R.id.up_message);
		adjunctTitle = (TextView) view.findViewById(R.id.dialog_adjunct_title);
		dataProgress = (ProgressBar) view.findViewById(R.id.dialog_data_progress);
		adjunctProgress = (ProgressBar) view.findViewById(R.id.dialog_adjunct_progress);
		upMessageScroll = (ScrollView) view.findViewById(R.id.up_message_scrollView);
		adjunctText = (TextView) view.findViewById(R.id.adjunct_text);
		upLoadExit = (Button) view.findViewById(R.id.dialog_exit);
		upLoadExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the DataService to stop uploading and closes the dialog; success is
				// reported only if both phases had reached 100.
				dataService.setUpLoadExit(true);
				upLoaddialog.dismiss();
				if (dataCurrentProgress == 100 && adjunctCurrentProgress == 100) {
					String content = upMessage.getText().toString();
					// Success is skipped only when the log contains both the no-data-increment
					// text and the zero-attachments text; if only one appears, success is still
					// reported.
					if (!content.contains("没有需要上传的数据增量") || !content.contains("共上传附件0个")) {
						message.onSuccess("上传成功", null);
					}
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog cannot be canceled by back or an outside touch, so it closes only through the
		// exit button or a failure.
		builder.setView(view).setCancelable(false).setTitle("数据上传");

		upLoaddialog = builder.create();
		upLoaddialog.setCanceledOnTouchOutside(false);
		upLoaddialog.show();

		// The task's own progress dialog is turned off because the custom upload dialog shows
		// progress instead.
		task.setShowProgressDialog(false);
		task.execute();
	}

	@SuppressWarnings("static-access")
	public void downloadDataByMission(final String zdbName, final String ip, final String code,
			Context context, final DownLoadMissionsBean downLoadMissionsBean) {
		// Download by mission: it shares downDialogMessage and the download dialog flow with
		// RequestBlockActivity, but no corrid is made here.
		MzCommonTask task = new MzCommonTask(context, "", false, new CommonTaskListener() {
			@Override
			public Object doingOperate() throws Exception {
				dataService.setMessage(downDialogMessage);
				dataService.requestDataByMission(zdbName, ip, downLoadMissionsBean);
				return null;
			}

			@Override
			public boolean resultOperate(Context arg0, Object arg1) throws Exception {
				return false;
			}

			@Override
			public void resultCancel(Context context) throws Exception {
			}
		}) {
			@Override
			public boolean onError(Exception e) throws Exception {
				downDialogMessage.onFail("下载数据时遇到未知错误，导致下载失败:" + e.toString(), null);
				return true;
			}

		};
		DownLoadAlertDialog.getInstance().start((Activity) context, message);
		task.setShowProgressDialog(false);
		task.execute();
	}

	/**
	 * 下载数据
	 * 
	 * @param scheme_id
	 * @param scheme_name
	 */
	@SuppressWarnings("static-access")
	public void downloadDataByScheme(final String ip, Context context, final String scopeMessage,
			final String scheme_id, final String scheme_name, final String scopeJson, final String project_name) {
		// Download by scheme: project_name goes as the first argument of requestDataByScheme, and
		// the scope and scheme values are passed through as given.
		MzCommonTask task = new MzCommonTask(context, "", false, new CommonTaskListener() {
			@Override
			public Object doingOperate() throws Exception {
				dataService.setMessage(downDialogMessage);
				dataService.requestDataByScheme(project_name, ip, scopeMessage, scheme_id, scheme_name, scopeJson);
				return null;
			}

			@Override
			public boolean resultOperate(Context arg0, Object arg1) throws Exception {
				return false;
			}

			@Override
			public void resultCancel(Context context) throws Exception {
			}
		}) {
			@Override
			public boolean onError(Exception e) throws Exception {
				downDialogMessage.onFail("下载数据时遇到未知错误，导致下载失败:" + e.toString(), null);
				return true;
			}

		};
		DownLoadAlertDialog.getInstance().start((Activity) context, message);
		task.setShowProgressDialog(false);
		task.execute();
	}

	/**
	 * 按任务上传
	 * 
	 * @param zdbPath
	 *            数据库路径
	 * @param ip
	 *            服务地址
	 * @param project
	 *            工程
	 * @param context
	 *            上下文
	 * @param table
	 *            表
	 * @param attachmentBean
	 *            附件信息
	 * @param projectId
	 *            工程id
	 */
	@SuppressWarnings("InflateParams")
	public void upLoadByMissionBlockActivity(final String zdbPath, final String ip, final String project,
			Context context, final String table, final AttachmentBean attachmentBean, final String projectId) {
		// Same flow as upLoadBlockActivity, sharing its dialog fields and counters; only projectId
		// is passed on to createDiff.
		this.context = context;
		this.dataCurrentProgress = 0;
		this.adjunctCurrentProgress = 0;
        MzCommonTask task = new MzCommonTask(context, "", false, new CommonTaskListener() {
            @Override
			public Object doingOperate() throws Exception {
				dataService.setMessage(upLoadDialogMessage);
				String corrid = UUID.randomUUID().toString();
				dataService.createDiff(zdbPath, ip, project, corrid, table, attachmentBean, projectId);
				return null;

			}

			@Override
			public boolean resultOperate(Context arg0, Object arg1) throws Exception {
				return false;
			}

			@Override
			public void resultCancel(Context context) throws Exception {
			}
		}) {
			@Override
			public boolean onError(Exception e) throws Exception {
				upLoadDialogMessage.onFail("数据上传时遇到未知错误，导致上传失败:" + e.toString(), null);
				return true;
			}

		};
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.dialog_up_data, null);
		upMessage = (TextView) view.findViewById(R.id.up_message);
		adjunctTitle = (TextView) view.findViewById(R.id.dialog_adjunct_title);
		dataProgress = (ProgressBar) view.findViewById(R.id.dialog_data_progress);
		adjunctProgress = (ProgressBar) view.findViewById(R.id.dialog_adjunct_progress);
		upMessageScroll = (ScrollView) view.findViewById(R.id.up_message_scrollView);
		adjunctText = (TextView) view.findViewById(R.id.adjunct_text);
		upLoadExit = (Button) view.findViewById(R.id.dialog_exit);
		// Same exit rule as the plain upload: it sets the stop flag, dismisses the dialog, and
		// reports success unless both empty-result texts appear.
		upLoadExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataService.setUpLoadExit(true);
				upLoaddialog.dismiss();
				if (dataCurrentProgress == 100 && adjunctCurrentProgress == 100) {
					String content = upMessage.getText().toString();
					if (!content.contains("没有需要上传的数据增量") || !content.contains("共上传附件0个")) {
						message.onSuccess("上传成功", null);
					}
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view).setCancelable(false).setTitle("数据上传");

		upLoaddialog = builder.create();
		upLoaddialog.setCanceledOnTouchOutside(false);
		upLoaddialog.show();

		task.setShowProgressDialog(false);
		task.execute();
	}
}
