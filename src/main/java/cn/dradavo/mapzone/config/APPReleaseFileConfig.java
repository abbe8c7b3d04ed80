/*
 * Copies bundled asset files into the app's working directories at startup. A JSON list in assets
 * drives the work: each entry gives a file's name, version, target subfolder and copy type, and
 * under format 1002 an optional post step. releaseConfig reads that list and picks a parser by the
 * list's version. Each entry's version is compared with the one in the local copy of the list
 * saved by the previous run, and only newer entries are copied. Newer zip entries under 1002 are
 * then unpacked or handed to the registered listener, and the asset list replaces the local copy
 * only once all entries have succeeded.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.velreria.data_update.UpdateDateUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPReleaseFileConfig extends APPConfigUtils {

	private static final String APP_FILE_LIST = "app_filelist.conf";

	private static final String KEY_VERSION = "version";
	private static final String KEY_FILE_LIST = "filelist";
	private static final String KEY_FILE_NAME = "filename";
	private static final String KEY_FILE_PATH = "filepath";
	private static final String KEY_FILE_TYPE = "filetype";
	private static final String KEY_POST_EXECUTE_TYPE = "postexecutetype";

	/**
	 * Prefix for every dialog text this class shows; each call appends its own reason after it.
	 */
	private String errorMessage = "程序启动时功能文件释放失败，错误原因：\n";

	/**
	 * Used only by executePostEvent, for post types other than the two built-in ones, and only
	 * when it is non-null.
	 */
	public APPReleaseFilePostListener appReleaseFilePostListener;

	public APPReleaseFileConfig(Context context) {
		this.context = context;
	}

	/**
	 * Returns false when the release failed. Null or empty asset list text means there is nothing
	 * to release, so startup goes on with true.
	 */
	public boolean releaseConfig() {
		MZLog.MZStabilityLog("APPReleaseFileConfig，执行释放文件的功能");
		String assetsFileListJson = getAssetsJson(APP_FILE_LIST);
		if (TextUtils.isEmpty(assetsFileListJson)) {
			return true;
		}

		int assetsVersion = getJsonVersion(assetsFileListJson);

		// A list version of -1 is taken to mean it could not be read, so no entry is processed.
		if (assetsVersion == -1) {
			showDialog(errorMessage + "从assets中读取" + APP_FILE_LIST + "版本号失败");
			return false;
		}

		String appFileListPath = getFileListPath();
		String localFileListJson = getLocalFileJson(appFileListPath);
		// Returning before copyFileLitToSDCard leaves the old local list in place, so entries that
		// failed still look outdated and are tried again on the next start.
		if (!releaseFile(assetsVersion, assetsFileListJson, localFileListJson)) {
			return false;
		}

		copyFileLitToSDCard();

		return true;
	}

	/**
	 * Only formats 1001 and 1002 have parsers. Any other version shows a dialog and returns false,
	 * which also keeps the local list unchanged.
	 */
	private boolean releaseFile(int version, String assetsFileListJson,
			String localFileListJson) {
		boolean result = false;
		switch (version) {
		case 1001:
			result = analysis1001(assetsFileListJson, localFileListJson);
			break;
		case 1002:
			result = analysis1002(assetsFileListJson, localFileListJson);
			break;
		default:
			showDialog(errorMessage + "解析" + APP_FILE_LIST + "文件出错，" + "没有对应"
					+ version + "版本号的解析！");
			break;
		}
		return result;
	}

	/**
	 * A filelist value that is a String, or anything other than an array, falls through to false
	 * without a dialog. A failed copy does not stop the loop, so later entries are still released.
	 * The method returns true only if no copy failed.
	 */
	private boolean analysis1001(String assetsFileListJson,
			String localFileListJson) {
		try {
			JSONObject appCfgJSON = new JSONObject(assetsFileListJson);
			Object obj = appCfgJSON.get(KEY_FILE_LIST);
			if (obj instanceof String) {

			} else {
				if (obj instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) obj;
					if (jsonArray == null) {
						return false;
					} else {
						int errorCount = 0;
						for (int i = 0; i < jsonArray.length(); i++) {
							Object relateTermObj = jsonArray.get(i);
							JSONObject appFileConfigObj = (JSONObject) relateTermObj;
							String fileName = (String) appFileConfigObj
									.get(KEY_FILE_NAME);
							String assetsVersion = (String) appFileConfigObj
									.get(KEY_VERSION);
							String localVersion = getLocalVersionByName(
									fileName, localFileListJson);

							int mAssetsVersion = FileUtils
									.parseStringToInt(assetsVersion);
							int mLocalVersion = FileUtils
									.parseStringToInt(localVersion);

							// Example: a local version "3" against an asset version "4" copies the
							// file. A file missing from the local list gets "-1", so an asset
							// version of "1" is copied.
							if (mLocalVersion < mAssetsVersion) {
								String FilePath = (String) appFileConfigObj
										.get(KEY_FILE_PATH);
								int fileType = (int) appFileConfigObj
										.get(KEY_FILE_TYPE);

								boolean copyResult = copyFile(fileName,
										FilePath, fileType);
								if (!copyResult) {
									showDialog(errorMessage + APP_FILE_LIST
											+ "中的" + fileName + "文件释放失败");
									errorCount = errorCount + 1;
								}

							}

						}

						if (errorCount == 0) {
							return true;
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showDialog(errorMessage + APP_FILE_LIST + "文件解析失败");
		}
		return false;
	}

	/**
	 * Works like analysis1001, except that a newer entry whose name ends in "zip" also runs
	 * executePostEvent after a successful copy. A failed post step counts as an error just like a
	 * failed copy.
	 */
	private boolean analysis1002(String assetsFileListJson,
			String localFileListJson) {
		try {
			JSONObject appCfgJSON = new JSONObject(assetsFileListJson);
			Object obj = appCfgJSON.get(KEY_FILE_LIST);
			if (obj instanceof String) {

			} else {
				JSONArray jsonArray = null;
				if (obj instanceof JSONArray) {
					jsonArray = (JSONArray) obj;
				}

				if (jsonArray == null) {
					return false;
				} else {
					int errorCount = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						Object relateTermObj = jsonArray.get(i);
						JSONObject appFileConfigObj = (JSONObject) relateTermObj;
						String fileName = (String) appFileConfigObj
								.get(KEY_FILE_NAME);
						String assetsVersion = (String) appFileConfigObj
								.get(KEY_VERSION);
						String localVersion = getLocalVersionByName(fileName,
								localFileListJson);

						int mAssetsVersion = FileUtils
								.parseStringToInt(assetsVersion);
						int mLocalVersion = FileUtils
								.parseStringToInt(localVersion);

						// The first branch is taken for any entry that is not newer or is not a
						// zip. Example: "a.db" at asset 5 and local 4 is only copied, while
						// "data.zip" at asset 5 and local 4 goes to the else branch.
						if (!(mLocalVersion < mAssetsVersion && fileName
								.endsWith("zip"))) {
							if (mLocalVersion < mAssetsVersion) {
								String FilePath = (String) appFileConfigObj
										.get(KEY_FILE_PATH);
								int fileType = (int) appFileConfigObj
										.get(KEY_FILE_TYPE);
								boolean copyResult = copyFile(fileName,
										FilePath, fileType);
								if (!copyResult) {
									showDialog(errorMessage + APP_FILE_LIST
											+ "中的" + fileName + "文件释放失败");
									errorCount = errorCount + 1;
								}
							} else {
								// 文件版本号不高于本地版本号，不做处理
							}
						} else {
							String FilePath = (String) appFileConfigObj
									.get(KEY_FILE_PATH);

							// JSONObject.get throws JSONException for a missing key, which aborts
							// the whole list with the parse-failure dialog. Every newer zip entry
							// therefore needs this key, and an empty value skips the post step.
							String postExecuteType = (String) appFileConfigObj
									.get(KEY_POST_EXECUTE_TYPE);
							int fileType = (int) appFileConfigObj
									.get(KEY_FILE_TYPE);
							boolean copyResult = copyFile(fileName, FilePath,
									fileType);
							if (!copyResult) {
								showDialog(errorMessage + APP_FILE_LIST + "中的"
										+ fileName + "文件释放失败");
								errorCount = errorCount + 1;
							} else {
								boolean executeResult = executePostEvent(
										fileName, FilePath, assetsVersion,
										fileType, postExecuteType);
								if (!executeResult) {
									errorCount = errorCount + 1;
								}
							}
						}

					}

					if (errorCount == 0) {
						return true;
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			showDialog(errorMessage + APP_FILE_LIST + "文件解析失败");
		}
		return false;

	}

	// 从程序安装路径下的app_filelist.conf文件中取得fileName文件对应的版本号
	private String getLocalVersionByName(String fileName,
			String localFileListJson) {
		// With no local list, as on a first install, every entry is compared against "-1".
		if (TextUtils.isEmpty(localFileListJson)) {
			return "-1";
		}
		try {
			JSONObject appCfgJSON = new JSONObject(localFileListJson);
			JSONArray jsonArray = appCfgJSON.getJSONArray(KEY_FILE_LIST);
			for (int i = 0; i < jsonArray.length(); i++) {
				Object obj = jsonArray.get(i);
				JSONObject appFileConfigObj = (JSONObject) obj;
				// The first entry with a matching name wins. If the local list cannot be parsed, a
				// dialog is shown and "-1" is returned, so the entry is copied again.
				String name = (String) appFileConfigObj.get(KEY_FILE_NAME);
				if (name.equals(fileName)) {
					String version = (String) appFileConfigObj
							.get(KEY_VERSION);
					return version;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showDialog(errorMessage + "程序安装目录的" + APP_FILE_LIST + "文件解析失败");
		}

		return "-1";
	}

	/**
	 * Deletes the previous local list, makes sure its parent folder exists, then copies the asset
	 * list there to serve as the baseline for the next comparison.
	 */
	private void copyFileLitToSDCard() {
		String fileListPath = getFileListPath();
		FileUtils.deleteFile(fileListPath);
		File file = new File(fileListPath);
		File pFile = file.getParentFile();
		if (!pFile.exists()) {
			pFile.mkdirs();
		}
		FileUtils.copyAssetsFileToSdCard(context, APP_FILE_LIST,
				fileListPath);
	}

	/**
	 * Example: root "R", FilePath "a/b" and fileName "x.db" give "R/a/b/x.db". An empty FilePath
	 * puts the file straight under the root. Type 0 copies one asset file and type 1 copies an
	 * asset folder tree. Any other type yields false, which the caller counts as an error.
	 */
	private boolean copyFile(String fileName, String FilePath, int fileType) {
		String rootDirPath = MapzoneConfig.getInstance().getMZRootPath();
		String copyFilePath = rootDirPath;
		if (!TextUtils.isEmpty(FilePath)) {
			copyFilePath = copyFilePath + File.separator + FilePath;
			new File(copyFilePath).mkdirs();//不存在的创建
		}

		copyFilePath = copyFilePath + File.separator + fileName;

		boolean copyResult = false;
		switch (fileType) {
		case 0:
			copyResult = FileUtils.copyAssetsFileToSdCard(context, fileName,
					copyFilePath);
			break;
		case 1:
			copyResult = copyAssetsFilesToSdCard(fileName, copyFilePath);
			break;
		default:
			break;
		}

		return copyResult;
	}

	public String getFileListPath() {
		return getConfigPath() + "/" + APP_FILE_LIST;
	}

	/**
	 * Walks the asset folder recursively, creating matching folders on the way. The result is
	 * always true: per-file copy results are not checked, and a listing IOException is only shown
	 * in a dialog.
	 */
	public boolean copyAssetsFilesToSdCard(String assetPath,
			String dirSdCardPath) {
		if (!new File(dirSdCardPath).exists()) {
			new File(dirSdCardPath).mkdirs(); // 如果不存在，就建立对应目录
		}
		try {
			String[] names = context.getAssets().list(assetPath);
			for (String str : names) {
				String endName = assetPath + Constances.SLASH + str;
				String sdCardName = dirSdCardPath + Constances.SLASH + str;
				if (isFileByName(str)) {
					FileUtils.copyAssetsFileToSdCard(context, endName,
							sdCardName);
				} else {
					copyAssetsFilesToSdCard(endName, sdCardName);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			showDialog(errorMessage + "app_filelist.conf释放文件时，从assets中读取"
					+ assetPath + " 失败");
		}
		return true;
	}

	/**
	 * Any name with a dot counts as a file. Example: "a.shp" is copied directly, while "maps" is
	 * recursed into as a folder.
	 */
	private boolean isFileByName(String str) {

		if (str.contains(".")) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true when there is no post type, when the unZipFile step succeeds, or when a type is
	 * neither built-in nor handled by a set listener. Otherwise the listener's answer decides the
	 * result.
	 */
	public boolean executePostEvent(String fileName, String filePath,
			String fileVersion, int fileType, String postExecuteType) {
		if (TextUtils.isEmpty(postExecuteType)) {
			return true;
		}
		// The archive is unzipped into root/数据更新 with GB18030 entry names, and then deleted. Only
		// code 0 from unzipUpdatePackeg counts as success. An IOException here counts as a
		// failure.
		if (postExecuteType.equalsIgnoreCase("updateDataConfig")) {
			String rootDirPath = MapzoneConfig.getInstance().getMZRootPath();
			String copyFilePath = rootDirPath + File.separator + filePath
					+ File.separator + fileName;
			File file = new File(copyFilePath);
			if (!file.isFile()) {
				showDialog(errorMessage
						+ "app_filelist.conf释放文件时，数据配置升级文件解压失败," + fileName
						+ "不是zip压缩包文件！");
				return false;
			}
			String upDatePath = rootDirPath + "/数据更新";
			try {
				com.velreria.data_update.FileUtils.upZipFileFromWindows(
						file, upDatePath, "GB18030");
				file.delete();
				// Only the top level of the update folder is scanned. If several .zip files are
				// there, the last one returned by listFiles wins, and that order is not specified.
				File updateFile = null;
				File parentDirectory = new File(upDatePath);
				if (parentDirectory.isDirectory()) {
					File[] files = parentDirectory.listFiles();
					for (int i = 0; i < files.length; i++) {
						File unzippedFile = files[i];
						if (unzippedFile.getName().endsWith(".zip")) {
							updateFile = unzippedFile;
						}
					}
				}

				if (updateFile == null) {
					showDialog(errorMessage
							+ "app_filelist.conf释放文件时，数据配置升级文件解压失败," + fileName);
					return false;
				}
				String packagePath = updateFile.getPath();
				// Nonzero codes are turned into text by getErrorMessageByUpdateDataConfig for the
				// dialog.
				int code = UpdateDateUtils.unzipUpdatePackeg(upDatePath,
						packagePath, true);
				if (code != 0) {
					showDialog(errorMessage
							+ "app_filelist.conf释放文件时，数据配置升级文件解压失败,"
							+ fileName + getErrorMessageByUpdateDataConfig(code));
					return false;
				} else {
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				showDialog(errorMessage
						+ "app_filelist.conf释放文件时，数据配置升级文件解压失败," + fileName);
				return false;
			}
		} else if (postExecuteType.equalsIgnoreCase("unZipFile")) {
			// The archive is extracted beside itself, into root/filePath, then deleted. Success
			// falls through to the final return true.
			String rootDirPath = MapzoneConfig.getInstance().getMZRootPath()
					+ File.separator + filePath;
			String copyFilePath = rootDirPath + File.separator + fileName;
			File file = new File(copyFilePath);
			if (!file.isFile()) {
				showDialog(errorMessage + "app_filelist.conf释放文件时，" + fileName
						+ "文件不存在！");
				return false;
			}

			try {
				com.velreria.data_update.FileUtils.upZipFileFromWindows(
						file, rootDirPath);
				file.delete();
			} catch (IOException e) {
				e.printStackTrace();
				showDialog(errorMessage + "app_filelist.conf释放文件时，" + fileName
						+ "解压失败");
				return false;
			}

		} else {
			// Without a listener, unknown post types are treated as success.
			if (appReleaseFilePostListener != null) {
				return appReleaseFilePostListener.postExecuteType(fileName,
						filePath, fileVersion, fileType, postExecuteType);
			}
		}

		return true;
	}

	public APPReleaseFilePostListener getAppReleaseFilePostListener() {
		return appReleaseFilePostListener;
	}

	public void setAppReleaseFilePostListener(
			APPReleaseFilePostListener appReleaseFilePostListener) {
		this.appReleaseFilePostListener = appReleaseFilePostListener;
	}

	/**
	 * Codes -5 and -8 keep the initial message. Code 0 and any code not listed return null.
	 */
	public static String getErrorMessageByUpdateDataConfig(int code) {
		String msg = "拷贝或恢复本地文件失败";
		switch (code) {
		case -1:
			msg = "更新失败";
			break;
		case -2:
			msg = "解析配置文件失败";
			break;
		case -3:
			msg = "升级包格式不正确，找不到配置文件";
			break;
		case -4:
			msg = "数据库升级包格式不正确，找不到配置文件";
			break;
		case -5:
			break;
		case -6:
			msg = "数据库类型错误";
			break;
		case -7:
			msg = "没有找到配置文件中的升级文件";
			break;
		case -8:
			break;
		case -9:
			msg = "拷贝升级文件时失败";
			break;
		case -10:
			msg = "数据库升级失败";
			break;
		case -11:
			msg = "没有更新配置文件";
			break;
		case -12:
			msg = "数据库解压失败";
			break;
		case -13:
			msg = "解压升级包失败";
			break;
		case 1:
			msg = "没有更新配置文件";
			break;
		case 2:
			msg = "没有比数据版本高的更新包";
			break;
		default:
			msg = null;
			break;
		}
		return msg;
	}

	/**
	 * Handles post types other than the built-in ones. Returning false counts as a failed entry
	 * and keeps the local list from being updated on that run.
	 */
	public interface APPReleaseFilePostListener {
		public boolean postExecuteType(String fileName, String filePath,
				String fileVersion, int fileType, String postExecuteType);
	}
}
