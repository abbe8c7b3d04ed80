/*
 * Builds file paths under Mapzone on external storage and holds the current and temp track paths.
 * initWritePath makes the trackFile folder and sets currentPath to a .track file in it, named by
 * the current time. setTempPath uses the fixed tempTrack.track name instead.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackFile {
	public static final String TRACKNAME = "trackFile";
	private static final String TEMPTRACK = "tempTrack";
	private static final String PROJECTNAME = "Mapzone";
	private static final String SUFFIX = ".track";
	public static final String COMMA_SUFFIX = ",";
	public static final String LINE_STRING = "\r\n";
	public static final String LINE = "/";
	private String tempPath;
	private String currentPath;
	private String parentPath;

	public void initWritePath() {
		String path = getParentPath(TRACKNAME);
		createFileDir(path);
		setCurrentPath(path);
	}

	public void createFileDir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// mkdir makes only the last folder level, so the parent Mapzone folder must already
			// exist.
			file.mkdir();
		}
	}

	private String getTrackFilePath(String name) {
		return android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PROJECTNAME + "/"
				+ name;
	}

	private String getFilePath(String path) {
		// The file is named by the current time to the second, so two calls within the same second
		// give the same path.
		return path + "/" + convertLongToDate(System.currentTimeMillis(), FormatType.type1) + SUFFIX;
	}

	private String getTempTrackPath(String path) {
		return path + "/" + TEMPTRACK + SUFFIX;
	}

	public String convertLongToDate(long time, FormatType formatType) {
		// Each FormatType value has its own case, so format is always set before it is used.
		SimpleDateFormat format = null;
		switch (formatType) {
			case type1:
				format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				break;
			case type2:
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				break;
		}
		Date date = new Date(time);
		return format.format(date);
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String parentPath) {
		this.tempPath = getTempTrackPath(parentPath);
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String parentPath) {
		this.currentPath = getFilePath(parentPath);
	}

	public String getParentPath(String path) {
		return getTrackFilePath(path);
	}

	public enum FormatType {
		type1, type2
	}

}
