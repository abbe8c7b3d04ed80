/*
 * Backs up a project's ZDB SQLite database into a per-project folder under the app root's 备份/自动备份
 * directory, skipping the copy when the file's MD5 matches the hash saved after the last backup.
 * autoBackup drives the whole path: it resolves the .zdb file, checks integrity, free space and
 * the saved hash, copies through the native backup handle into a timestamped .back file, then
 * records the new hash and trims the folder to the newest 50 backups. Every failure adds a
 * ProjectCheckErrorBean to the caller's list and returns a negative code. The timestamp inside
 * each backup name is what ordering and cleanup rely on.
 */
package cn.dradavo.mapzone.util;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draderio.mapzone.data.provider.NativeDBBackUp;
import com.draderio.mapzone.data.provider.UniNativeDB;
import com.draderio.mapzone.utils.DBUtil;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;

public class AutoBackupUtils {

	/**
	 * Used both to stamp new backup names and to parse that stamp back in transStringtoLong, so
	 * changing it changes how existing .back files are ordered; it contains no underscore, which
	 * lets the stamp be found after the last '_'.
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd-HH-mm-ss";
	/**
	 * SQLite result codes; backupDB treats OK (0) or DONE (101) from the copy step as success.
	 */
	public static final int SQLITE_OK = 0;
	private static String checkErrorTitle = "autoBackup";
	public static final int SQLITE_DONE = 101;
	private static AutoBackupUtils instance;
	public static final int SQLITE_BUSY = 5;
	public static final int SQLITE_LOCKED = 6;
	/**
	 * Upper bound on .back files kept in each project's backup folder; deleteEarlyBackupFile
	 * removes the oldest ones beyond it.
	 */
	private static int autoBackMaxCount = 50;

	/**
	 * Selectors for getBackupFileByTiming: 1 picks the smallest name timestamp, 2 the largest.
	 */
	private static final int AUTOBACKUP_FILE_TIME_EARLIEST = 1;
	private static final int AUTOBACKUP_FILE_TIME_LATEST = 2;

	private AutoBackupUtils() {

	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static AutoBackupUtils getInstance() {
		if (instance == null) {
			instance = new AutoBackupUtils();
		}
		return instance;
	}

	/**
	 * 执行自动备份方法
	 * 
	 * @param zdbPath 当前工程的路径
	 * @param eventList 错误信息的集合
	 * @param isCloseProject 是否为关闭工程时备份
	 * @return 错误码
	 */
	public int autoBackup(String zdbPath, List<ProjectCheckErrorBean> eventList, boolean isCloseProject) {
		// Return codes: -10 no zdb found, negative codes from checkBackupEnvironment (-200
		// damaged, -21 low space), 0 for unchanged or backed up, -40 when the new hash can't be
		// saved, -41 when old backups can't be trimmed, -30 when the copy fails.
		MZLog.MZStabilityLog("自动备份path = " + zdbPath);
		// 根据当前zdbPath 得到确切的zdb数据库路径
		zdbPath = getZDBPath(zdbPath);
		MZLog.MZStabilityLog("getZDBPath :" + zdbPath);
		if (TextUtils.isEmpty(zdbPath)) {
			String tmEx = (isCloseProject ? "关闭工程时" : "打开工程时") + "ZDB文件自动备份失败：没有找到zdb文件，无法进行自动备份操作！";
			ProjectCheckErrorBean proErrBean = new ProjectCheckErrorBean(checkErrorTitle, tmEx, -10);
			eventList.add(proErrBean);
			MZLog.MZStabilityLog("getZDBPath出错 = " + tmEx);
			return -10;
		}

		// 检查备份环境
		int checkInt = checkBackupEnvironment(zdbPath, eventList, isCloseProject);

		if (checkInt == 0)// 不需要备份
		{
			return 0;
		}
		if (checkInt < 0)// 发生错误
		{
			MZLog.MZStabilityLog("备份前检查出错，错误码: " + checkInt);
			return checkInt;
		}

		// The hash is saved only after a successful copy, so the next run compares against the
		// state actually backed up; after a failed copy the old hash stays and the next run tries
		// again.
		if (backupZDB(zdbPath, eventList, isCloseProject))// 备份成功
		{
			if (!updateHashAndSaveZDBHashToFile(zdbPath)) {
				String tmEx = (isCloseProject ? "关闭工程时" : "打开工程时") + "ZDB文件自动备份错误：当前ZDB文件生成Hash值后保存失败！";
				ProjectCheckErrorBean proErrBean = new ProjectCheckErrorBean(checkErrorTitle, tmEx, -40);
				eventList.add(proErrBean);
				return -40;

			}
			if (!deleteEarlyBackupFile(getAutoBackPath(zdbPath))) {
				String tmEx = (isCloseProject ? "关闭工程时" : "打开工程时") + "ZDB文件自动备份错误：清除历史备份文件失败！";
				ProjectCheckErrorBean proErrBean = new ProjectCheckErrorBean(checkErrorTitle, tmEx, -41);
				eventList.add(proErrBean);
				return -41;
			}
			return 0; // 自动备份成功
		} else {// 备份失败，清除最新的备份文件
			// The failed file is removed but no event is added here, because backupDB has already
			// recorded its own -400 event.
			clearBackupFailFile(zdbPath);
		}
		return -30;
	}

	/**
	 * 在自动备份文件夹下寻找最新的备份文件，并将其清除。
	 * 
	 * @param autoBackupRootPath 当前ZDB路径
	 */
	private void clearBackupFailFile(String autoBackupRootPath) {
		String autoPath = getAutoBackPath(autoBackupRootPath);
		File[] files = getBackupFiles(autoPath);

		if (files == null || files.length == 0) {
			return;
		}

		// Picks the newest by the timestamp in the name, which is normally the file just
		// attempted, since getBackupName stamps it with the current time.
		File latesetFile = getBackupFileByTiming(files, AUTOBACKUP_FILE_TIME_LATEST);

		if (null != latesetFile && latesetFile.exists()) {
			latesetFile.delete();
		}

	}

	/**
	 * 备份工程前的检查
	 * 
	 * @param zdbPath 指定的ZDB路径
	 * @param errorBeans 异常信息集合
	 * @param isCloseProject 关闭工程
	 * @return 需要备份返回1，不需要备份返回0，检查不通过则返回负数的错误码
	 */
	private int checkBackupEnvironment(String zdbPath, List<ProjectCheckErrorBean> errorBeans,
			boolean isCloseProject) {
		// Checks run in this order: integrity, then free space, then whether the content changed;
		// a damaged file stops before the space check.
		if (getDataIntegrityCheck(zdbPath)) {
			String tmpEx = isCloseProject ? "关闭工程时" : "打开工程时";
			tmpEx += "ZDB文件自动备份失败：数据库文件（zdb）已损坏，请检查并确认数据库文件是否正常后再重新打开工程！";
			ProjectCheckErrorBean proErrBean = new ProjectCheckErrorBean(checkErrorTitle, tmpEx, -200);
			errorBeans.add(proErrBean);
			MZLog.MZStabilityLog("检查备份环境出错，原因 " + tmpEx);
			return -200;
		}
		if (!FileUtils.hasEnoughMemory(zdbPath)) {
			String pathType = isCloseProject ? "关闭" : "打开";
			String tmpEx = pathType + "工程时，ZDB文件自动备份失败:\n设备剩余存储空间不足导致自动备份失败，继续" + pathType
					+ "工程将不会自动备份，请先清理出足够空间后再自动备份！\n建议：请先退出程序手动清理出足够空间后，再进行自动备份操作！";
			ProjectCheckErrorBean proErrBean = new ProjectCheckErrorBean(checkErrorTitle, tmpEx, -21);
			errorBeans.add(proErrBean);
			MZLog.MZStabilityLog("判断备份空间是否充足，原因 " + tmpEx);
			return -21;
		}
		if (!isNeedBackup(zdbPath)) {
			return 0;
		}

		return 1;
	}

	/**
	 * 数据完整性检查
	 * 
	 * @param path 文件路径
	 * @return 是否有数据损坏情况
	 */
	private boolean getDataIntegrityCheck(String path) {
		MZLog.MZStabilityLog("getDataIntegrityCheck->" + path);
		// Starts true, meaning damaged, so if opening or checking throws (for example when the
		// file is missing, which is only logged) the file is reported as damaged; the checker's
		// result is negated so that true from this method means damage.
		boolean isCheck = true;
		SQLiteDatabase db = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				MZLog.MZStabilityLog("getDataIntegrityCheck->!file.exists()");
			}
			// Opened read-only and closed in finally; the error list passed to the checker is
			// discarded.
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			DatabaseValidityCheck databaseValidityCheck = DatabaseValidityCheck.getInstance();
			ArrayList<ProjectCheckErrorBean> errorBeans = new ArrayList<ProjectCheckErrorBean>();
			isCheck = databaseValidityCheck.dataIntegrityCheck(db, errorBeans);
			isCheck = !isCheck;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return isCheck;
	}

	public String getZDBPath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		} else if (filePath.trim().toUpperCase().endsWith(".ZDB")) {
			return filePath;
		} else {
			// 如果filePath 后缀不是zdb 说明是路径 直接查找filePath内部的zdb文件
			String rootPath = new File(filePath).getParent();
			filePath = DBUtil.getZdbPath(rootPath);
			return filePath;
		}
	}

	private boolean isNeedBackup(String filePath) {
		// 通过对比md5的方式 判断自上次备份后文件是否有变化
		boolean sameFile = compareHashCodeValue(filePath);
		MZLog.MZStabilityLog("判断当前ZDB数据库文件Hash值与上一次ZDB文件备份的Hash值是否相等" + sameFile);
		return !sameFile;
	}

	/**
	 * 适用于取数据库的MD5值！！除数据库外严禁调用
	 * 
	 * @param filePath 数据库的zdb路径
	 * @return 是否更新完成
	 */
	private boolean updateHashAndSaveZDBHashToFile(String filePath) {
		// If hashing fails, the empty string is still written; on the next run
		// compareHashCodeValue treats that empty value as absent and forces a backup.
		String hashValuePz = getFileMD5(new File(filePath));
		// 将Hash值保存到最近一次ZDB文件备份的Hash值文件中
		String zdbFileSavedHashValueFilePath = getZDBFileSavedHashValueFilePath(filePath);
		return FileUtils.saveFileFromString(hashValuePz, new File(zdbFileSavedHashValueFilePath), false);
	}

	private boolean compareHashCodeValue(String filePath) {
		String oldHashCodeValue = getLashZDBFileHashValue(filePath);
		if (TextUtils.isEmpty(oldHashCodeValue)) {
			return false;
		}
		// If the current file can't be hashed, the empty result never equals the non-empty saved
		// value, so a backup is requested.
		String hash = getFileMD5(new File(filePath));
		return hash.equalsIgnoreCase(oldHashCodeValue);
	}

	private String getLashZDBFileHashValue(String filePath) {
		String zdbFileSavedHashValueFilePath = getZDBFileSavedHashValueFilePath(filePath);
		if (TextUtils.isEmpty(zdbFileSavedHashValueFilePath)
				|| !new File(zdbFileSavedHashValueFilePath).exists()) {
			return "";
		}
		List<String> oldHashCodeValueList = FileUtils
				.getFileLineList(new File(zdbFileSavedHashValueFilePath));
		// The hash file must hold exactly one line; anything else counts as no saved hash.
		if (oldHashCodeValueList.isEmpty() || oldHashCodeValueList.size() != 1) {
			return "";
		}
		String oldHashCodeValue = oldHashCodeValueList.get(0);
		return oldHashCodeValue;
	}

	private String getZDBFileSavedHashValueFilePath(String filePath) {
		String autoBackPath = getAutoBackPath(filePath);
		// The hash file sits beside the backups but lacks the .back suffix, so getBackupFiles
		// never lists it and cleanup never deletes it.
		String hashFileName = new File(filePath).getName() + "_backup_hash";
		return autoBackPath + File.separator + hashFileName;
	}

	/**
	 * 通过自动备份文件夹，取出最近一个备份文件，再将最新的指定文件的md5与备份文件的md5比较，若一致，则返回true
	 * 
	 * @param zdbPath 指定ZDB路径 我们需要在自动备份路径下找到对应工程的文件夹
	 * @return 最新ZDB路径的文件与备份文件md5相等，返回true
	 */
	private boolean isEqualHashCodeByBackupFileAndNewFile(String zdbPath) {
		// Hashes the newest .back file itself instead of reading the saved hash file; two empty
		// hashes give false, and one empty hash also gives false through equals.
		MZLog.MZStabilityLog("");
		String filePath = getAutoBackPath(zdbPath);
		File[] files = getBackupFiles(filePath);
		if (files == null || files.length == 0) {
			return false;
		}
		File file = getBackupFileByTiming(files, AUTOBACKUP_FILE_TIME_LATEST);
		// 获取前后文件的MD5
		String newHashCodeValue = getFileMD5(new File(zdbPath));
		String oldHashCodeValue = getFileMD5(file);
		if (TextUtils.isEmpty(newHashCodeValue) && TextUtils.isEmpty(oldHashCodeValue)) {
			return false;
		}
		return newHashCodeValue.equals(oldHashCodeValue) ? true : false;
	}

	/**
	 * 获取文件的MD5
	 * 
	 * @param file 文件
	 * @return 文件的MD5值，失败时为空字符串
	 */
	private static String getFileMD5(File file) {

		if (file != null && file.exists() && file.isFile()) {
			MessageDigest digest = null;
			FileInputStream in = null;
			// Reads in 30 KB chunks; returns an empty string when the file is missing, is a
			// directory, or reading fails.
			byte[] buffer = new byte[1024 * 30];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024 * 30)) != -1) {
					digest.update(buffer, 0, len);
				}
				return hash2md5(digest.digest());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return "";

	}

	private static String hash2md5(byte[] digestBytes) {
		StringBuilder builder = new StringBuilder(digestBytes.length * 2);
		for (byte digestByte : digestBytes) {
			// Masking turns negative bytes into 128..255, and the zero pad keeps two digits per
			// byte: 0x0A gives "0a" and -1 gives "ff", so a 16-byte MD5 becomes 32 hex characters.
			int digestByteInt = digestByte & 0xff;
			if (digestByteInt < 0x10) {
				builder.append("0");
			}
			builder.append(Integer.toHexString(digestByteInt));
		}
		return builder.toString();
	}

	/**
	 * 备份ZDB文件
	 * 
	 * @param sourceZDBPath 原始数据源路径
	 * @param eventList 事件集合
	 * @param isCloseProject 是否为关闭工程时备份
	 * @return 备份是否成功
	 */
	private boolean backupZDB(String sourceZDBPath, List<ProjectCheckErrorBean> eventList, boolean isCloseProject) {
		String backupPath = getBackupPath(sourceZDBPath);
		MZLog.MZStabilityLog("getBackupPath = " + backupPath);
		return backupDB(sourceZDBPath, backupPath, eventList, isCloseProject, true);
	}

	/**
	 * 备份数据库文件
	 * 
	 * @param sourceZDBPath 当前数据库路径
	 * @param targetZDBPath 目标数据库路径
	 * @return 是否备份成功
	 */
	public static boolean backupDB(String sourceZDBPath, String targetZDBPath, List<ProjectCheckErrorBean> eventList,
			boolean isCloseProject, boolean isAutoBackup) {
		String pathType = isCloseProject ? "关闭工程时" : "打开工程时";
		MZLog.MZStabilityLog(pathType + "备份");
		boolean result = false;
		long startTime = System.currentTimeMillis();
		MZLog.MZStabilityLog("sourcePath = " + sourceZDBPath + ", destPath " + targetZDBPath);
		// originDB only creates, steps and finishes the backup handle; the data moves between the
		// two path-bound instances created below.
		UniNativeDB originDB = new UniNativeDB();
		File targetFile = new File(targetZDBPath);
		// The target file is created empty first; if creation throws, a -30 event is added and
		// nothing is copied.
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				MZLog.MZStabilityLog("创建备份目标数据库文件失败");
				String errExitString0 = isAutoBackup
						? (pathType + "自动备份失败：创建自动备份目标数据库文件失败！")
						: "数据备份失败：创建备份目标数据库ZDB文件失败！";

				ProjectCheckErrorBean proCheckErr = new ProjectCheckErrorBean(checkErrorTitle, errExitString0, -30);
				eventList.add(proCheckErr);
				return false;
			}
		}
		UniNativeDB targetDB = new UniNativeDB(targetZDBPath);
		UniNativeDB souceDB = new UniNativeDB(sourceZDBPath);
		NativeDBBackUp initBackupHandle = originDB.initBackupHandle(souceDB, "main", targetDB, "main");
		// The step result decides success; backupFinish's return value is only logged and does not
		// affect the outcome.
		int msg = originDB.backupStep(initBackupHandle, -1);
		MZLog.MZStabilityLog("db.backupStep(backUp, -1) = " + msg);
		MZLog.MZStabilityLog(" db.backupFinish(backUp) = " + originDB.backupFinish(initBackupHandle));

		// Both databases are closed before the result is judged, on success and on failure alike.
		targetDB.close();
		MZLog.MZStabilityLog(" destDb.close()");
		souceDB.close();
		MZLog.MZStabilityLog("sourceDb.close()");
		if (msg == SQLITE_OK || msg == SQLITE_DONE) {
			// 备份成功
			result = true;
		}
		long endTime = System.currentTimeMillis();
		MZLog.MZStabilityLog(result ? "备份zdb成功" : "备份zdb失败(" + result + ")，" + " 耗时 " + (endTime - startTime) + "ms");
		if (!result) {
			String errExitString0 = isAutoBackup
					? (pathType + "自动备份失败，原因：复制ZDB数据库文件出错，错误CODE（" + msg + "），若继续操作工程时可能会产生数据错误，"
							+ "程序将自动退出，请重新运行程序！")
					: "数据备份失败，原因：复制ZDB数据库文件出错，错误CODE（" + msg + "），若继续操作工程时可能会产生数据错误，"
							+ "程序将自动退出，请重新运行程序！";

			// Failure adds a -400 event whose text says the program will exit; this method itself
			// only returns false.
			ProjectCheckErrorBean proCheckErr = new ProjectCheckErrorBean(checkErrorTitle, errExitString0, -400);
			eventList.add(proCheckErr);
		}
		return result;
	}

	/**
	 * 获取备份ZDB的全路径
	 * 
	 * @param zdbPath 当前ZDB文件的全路径
	 * @return 备份ZDB文件的全路径
	 */
	private String getBackupPath(String zdbPath) {
		// 生成备份文件全路径
		String backupPath = getAutoBackPath(zdbPath) + getBackupName(zdbPath);
		return backupPath;
	}

	/**
	 * 获取备份的命名 zdb名称+当前时间戳
	 * 
	 * @param zdbPath 当前工程路径
	 * @return 备份的命名
	 */
	private String getBackupName(String zdbPath) {
		MZLog.MZStabilityLog("");
		String fileName = new File(zdbPath).getName();
		if (fileName.contains(".")) {// 去除后缀
			// Only the last extension is removed: "a.b.zdb" becomes "a.b", then "_", the current
			// time in TIME_FORMAT and ".back" are added.
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		fileName = fileName + "_" + new SimpleDateFormat(TIME_FORMAT).format(new Date(System.currentTimeMillis()))
				+ ".back";
		return fileName;
	}

	/**
	 * 得到自动备份文件夹路径
	 * 
	 * @param zdbPath 当前ZDB路径
	 * @return 自动备份文件夹路径 路径后以文件分隔符结尾
	 */
	private String getAutoBackPath(String zdbPath) {
		// Backups are grouped by the name of the folder holding the zdb, so projects in folders
		// with the same name share one backup folder; the folder is created on demand by every
		// caller, including the read-only helpers.
		String name = new File(zdbPath).getParentFile().getName();
		String path = MapzoneConfig.getInstance().getMZRootPath() + File.separator + "备份" + File.separator + "自动备份"
				+ File.separator + name + File.separator;
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
		return path;
	}

	/**
	 * 清理后仅存放最新的autoBackMaxCount个备份文件
	 * 
	 * @param backPath 备份文件夹路径
	 * @return 是否清理成功
	 */
	private boolean deleteEarlyBackupFile(String backPath) {
		// 找到文件夹下所有的文件
		File[] files = getBackupFiles(backPath);

		// A missing folder, or one with at most 50 backups, needs no cleanup.
		if (files == null || files.length <= autoBackMaxCount) {
			return true;
		}
		// 找到指定数量的文件，将它们删除
		int clearCount = files.length - autoBackMaxCount;
		// 删除最早的几个文件
		int failCount = 0;
		for (int i = 0; i < clearCount; i++) {
			// 每次重新读取文件列表，避免重复选中已删除的文件
			files = getBackupFiles(backPath);
			File file = getBackupFileByTiming(files, AUTOBACKUP_FILE_TIME_EARLIEST);
			if (null != file && file.exists()) {
				// A file that fails to delete stays in the list and is counted; any failure makes
				// the method return false, though the loop still runs clearCount times.
				if (!file.delete()) {
					failCount++;
				}
			}
		}
		if (failCount == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 得到自动备份文件夹下的所有备份文件
	 * 
	 * @param backPath 备份文件夹路径
	 * @return 备份文件数组
	 */
	private File[] getBackupFiles(String backPath) {
		File file = new File(backPath);
		// 文件过滤器，非.back后缀均被过滤掉
		FilenameFilter filenameFilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				return filename.toLowerCase().endsWith(".back");
			}
		};
		// listFiles returns null if the path is not a readable directory, which is why every
		// caller checks for null.
		return file.listFiles(filenameFilter);
	}

	/**
	 * 根据时间来获取备份文件
	 * 
	 * @param files 备份文件集合
	 * @param timeType 类型 1 为最早的文件 2 为最新的文件
	 * @return 符合条件的备份文件
	 */
	private File getBackupFileByTiming(File[] files, int timeType) {
		MZLog.MZStabilityLog("");
		if (files == null || files.length == 0) {
			return null;
		}
		File destFile = null;
		long tempTime = 0;
		for (File file : files) {
			// 取出文件自带的时间 在文件名中 zdb_yyyy-MM-dd-HH-mm-ss.back
			String fileName = file.getName();
			// Every listed name ends in .back, so lastIndexOf finds a dot; names without an
			// underscore carry no stamp and are skipped.
			String fileNameNoPffix = fileName.substring(0, fileName.lastIndexOf("."));
			if (fileNameNoPffix.contains("_")) {
				String time = fileNameNoPffix.substring(fileNameNoPffix.lastIndexOf("_") + 1,
						fileNameNoPffix.length());
				// A candidate whose stamp parsed to 0 is replaced by the next stamped file,
				// because the comparison below only runs once tempTime is non-zero.
				long keyTime = transStringtoLong(time);
				// 已有候选文件时，根据时间戳决定是否替换
				if (destFile != null && tempTime != 0) {
					// 根据时间戳的大小作比较
					boolean isChange = false;
					// Example with stamps 100 and 200: EARLIEST keeps 100 because 200 is not
					// smaller, while LATEST moves to 200. Equal stamps keep the file listed first.
					if (timeType == AUTOBACKUP_FILE_TIME_EARLIEST && tempTime > keyTime) {
						isChange = true;
					} else if (timeType == AUTOBACKUP_FILE_TIME_LATEST && tempTime < keyTime) {
						isChange = true;
					}
					// 如果符合规则更换时间戳
					if (isChange) {
						tempTime = keyTime;
						destFile = file;
					}
				} else {
					destFile = file;
					tempTime = keyTime;
				}
			}

		}
		return destFile;
	}

	/**
	 * 根据时间格式获取对应的时间戳
	 * 
	 * @param timeString 时间字符串，格式为 yyyy-MM-dd-HH-mm-ss
	 * @return 修改为时间戳
	 */
	private long transStringtoLong(String timeString) {
		MZLog.MZStabilityLog("");

		// An empty or "0" stamp maps to the current time, which makes that file look newest; a
		// stamp that fails to parse maps to 0, which getBackupFileByTiming then displaces.
		if (TextUtils.isEmpty(timeString) || timeString.equals("0")) {
			return System.currentTimeMillis();
		}
		DateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
		long value = 0;
		try {
			value = dateFormat.parse(timeString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return value;

	}
}
