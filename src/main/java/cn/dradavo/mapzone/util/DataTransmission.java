/*
 * Runs a project's data download or upload through a DataTransmissionCASToDistrict and receives
 * its callbacks as the UploadAndDownMessage listener. Each downloadData or uploadData call stores
 * the context and builds a fresh transmitter. It then either starts auto-login or hands the work
 * to the transmitter. The transmitter's subclass forwards table checks and request building to the
 * two abstract methods, and through getZdbPath it records the local zdb and mzmap files. onSuccess
 * reads those files after a successful download, so getZdbPath must have run for the same
 * transmitter before DOWNSUCCESS arrives.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;

import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.DataTransmissionCASToDistrict;
import com.tornelor.ExTableRequest;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.utils.ExDataServiceDefine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class DataTransmission implements UploadAndDownMessage {
	/**
	 * Replaced on every download or upload call by initDataTransmission, so it always carries the
	 * context of the latest call.
	 */
	private DataTransmissionCASToDistrict dataTransmission;
	public abstract boolean isAllowDown(String condition);

	public abstract List<ExTableRequest> BuildTableRequest(String condition, String tableName);

	private Context context;
	/**
	 * Set only inside getZdbPath; onSuccess builds the project folder from them.
	 */
	private File zdbFile;
	private File xmlFile;
	/**
	 * Passed to the transmitter's downloadData; true unless a caller changes it.
	 */
	private boolean isDeleteOldFile = true;

	public void setDeleteOldFile(boolean deleteOldFile) {
		isDeleteOldFile = deleteOldFile;
	}

	private String projectId;

	public DataTransmission(String projectId2) {
		projectId = projectId2;
	}

	// 选传表
	private String uploadTables = null;
	// 选择上传表时,是否上传附件
	private boolean isUploadAttachment = false;

	public String getUploadTables() {
		return uploadTables;
	}

	public void setUploadTables(String uploadTables) {
		this.uploadTables = uploadTables;
	}

	public boolean isUploadAttachment() {
		return isUploadAttachment;
	}

	public void setUploadAttachment(boolean isUploadAttachment) {
		this.isUploadAttachment = isUploadAttachment;
	}

	public void downloadData(Context context2) {
		context = context2;
		initDataTransmission();
		// When no user is logged in, only auto-login is started and no download happens in this
		// call.
		if (LoginSet.userLogin.isLogin() == false) {
			AutoLoginBiz.login(context);
		} else {
			 MapzoneConfig.getInstance().getLastMzmapPath();
			dataTransmission.downloadData(isDeleteOldFile);
		}
	}

	// uploadTable上传表
	public void uploadData(String downloadTable, Context context2) {
		context = context2;
		initDataTransmission();
		if (LoginSet.userLogin.isLogin() == false) {
			AutoLoginBiz.login(context);
		} else {
			// The selected tables and the attachment flag come from the setters above;
			// uploadTables stays null unless setUploadTables was called.
			dataTransmission.uploadData(downloadTable, uploadTables, isUploadAttachment);
		}
	}

	public void initDataTransmission() {
		dataTransmission = new DataTransmissionCASToDistrict(this, context, projectId, Constances.DATA_URL(),
				Constances.SERVICE_URL()) {
			@Override
			public boolean isAllowDown(String tableName) {
				return DataTransmission.this.isAllowDown(tableName);
			}

			@Override
			public List<ExTableRequest> BuildHNGYLRequest(String projectId, String id) {
				return DataTransmission.this.BuildTableRequest(projectId, id);
			}

			@Override
			public String getZdbPath(String projectName) {// 得到本地zdb路径
				long time = System.currentTimeMillis();
				// The folder and the file share one name, the project name plus a 14-digit
				// timestamp, so each download gets its own folder under the data path, as in
				// MZDataPath/name/name.zdb with name.mzmap beside it.
				String name = projectName
						+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));

				String mzmapPath = MapzoneConfig.getInstance().getLastMzmapPath();
				
				mzmapPath = mzmapPath.replace(".mzmap", ".zdb");
				
				zdbFile = new File(MapzoneConfig.getInstance().getMZDataPath()
						+ "/" + name + "/" + name + ".zdb");
				// 得到读取的mzmap
				xmlFile = new File(zdbFile.getAbsolutePath()
						.replace(".zdb", ".mzmap"));

				return zdbFile.getAbsolutePath();
			}

		};
	}

	@Override
	public void onReceiveMessage(int type, String msg, Object object) {
	}

	@Override
	public void onSuccess(String action, Object object) {
		// Only a finished download is acted on; other actions are ignored.
		if (ExDataServiceDefine.DOWNSUCCESS.equals(action)) {

			TransmissionFileUtils
					.copyXmlToSdCard(context, "downDataToXml.mzmap", xmlFile.getParent(), xmlFile.getName());
			TransmissionFileUtils.upDatamzmap(xmlFile.getAbsolutePath(), zdbFile.getName());
			// The settings file is named after the project folder, which matches the base name of
			// the zdb.
			TransmissionFileUtils.copyXmlToSdCard(context, "advanced_settings.cus", xmlFile.getParent(),
					xmlFile.getParentFile().getName() + ".cus");
			
			String projectDir = xmlFile.getParent();
			MZLog.MZStabilityLog("DataTransmission 打开工程 projectDir = " + projectDir);
			OpenProjectHelper.asyncOpenProject(context, projectDir);
		}
	}

	@Override
	public void onFail(String action, Object object) {
	}

}
