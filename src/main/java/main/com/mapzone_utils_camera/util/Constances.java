/*
 * Holds shared string keys, file extensions, result codes and byte offsets used by the camera and
 * media screens, plus a few helpers that format dates and cache the screen width. It also holds
 * mutable static state, such as the last location and photo-choice flags, which any caller can
 * read or overwrite for the whole process.
 */
package main.com.mapzone_utils_camera.util;

import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constances {

	public static final String BLANK = "";
	public static final String SLASH = "/";
	public static final String POINT = ".";
	public static final String MEDIA_SELECT_DELIMITER = ",,";
	public static final String EXTENSION_PNG = ".png";
	public static final String EXTENSION_JPG = ".jpg";
	public static final String EXTENSION_MP4 = ".mp4";
	public static final String EXTENSION_VIDEO_MP4 = ".mp4";
	public static final String EXTENSION_WEBP = ".webp";
	/**
	 * Evaluates to "mapzone.", which is eight bytes in ASCII.
	 */
	public static final String IMGMAPZONE = "mapzone" + POINT;
	public static final String EXTENSION_AUDIO_WAV = ".wav";
	public static final String EXTENSION_AUDIO_PCM = ".pcm";

	// 相机在界面图片的名称
	public static final String CAMERA_PICTURE_NAME = "camera_picture_name";
	// 相机在界面图片的前缀名
	public static final String CAMERA_PICTURE_PRENAME = "camera_picture_prename";
	public static final String CAMERA_PICTURE_NAME_UNIQUE = "camera_picture_name_unique";
	// 相机在界面的附件版本号
	public static final String CAMERA_PICTURE_ADJUNCT_VERSION = BLANK;
	// 相机在界面录音的名称
	public static final String CAMERA_AUDIO_NAME = "camera_audio_name";
	// 相机在界面视频的名称
	public static final String CAMERA_VIDEO_NAME = "camera_video_name";
	// 相机在界面的按钮状态
	public static final String VIDEO_BUTTON_STATE = "video_button_state";
	// 相机在界面默认的选中的图片
	public static final String MEDIA_SELECT_DEFAULT_LIST = "media_select_default_list";

	public static final String CONFIG_KEY_SCREENROTATE_IS_OPEN = "screen_rotate_is_open";

	// 相机在界面最大选择图片的数量
	public static final String MEDIA_SELECT_MAX_NUM = "media_select_max_num";
	// 相机在界面默认选择图片的数量
	public static final String MEDIA_SELECT_DEFAULT_NUM = "media_select_default_num";
	// (photo_select)主体的id(guid)
	public static final String CAMERA_PICTURE_MAINBODYGUID = "camera_picture_guid";
	// (photo_select)主体的Table
	public static final String CAMERA_PICTURE_MAINBODYTABLE = "camera_picture_tableid";
	// (photo_select)存放路径
	public static final String CAMERA_PICTURE_DIR = "camera_picture_dir";
	// 录音存放的路径和名称
	public static final String CAMERA_AUDIO_DIR = "camera_audio_dir";
	// 视频存放路径
	public static final String CAMERA_VIDEO_DIR = "camera_video_dir";
	// (相机设置)判断是由什么控件打开界面
	public static final String CAMERA_PICTURE_TAKEMODE = "takemode";
	/**
	 * Shared mutable state, null until some caller assigns it.
	 */
	public static Location location;

	public static String SHOW_PHOTO_PARENTPATH = "parentpath";
	public static String SHOW_PHOTO_POSITION = "position";
	// 本地采集的图片上级目录
	public static String SHOW_LOCAL_PHOTO_PARENTPATH = "localphotopaht";
	//高清拍照回传参数
	public static final String FEATURE_PHOTO_LIST = "feature_photo_list";
	//需要删除的高清拍照文件列表
	public static final String FEATURE_DELETE_ADJUNCT_LIST = "delete_adjunct_list";
	//移除的adjunctId
	public static String REMOVE_ADJUNCT_ID = "remove_adjunct_id";
	//移除的adjunctName
	public static String REMOVE_ADJUNCT_NAME = "remove_adjunct_name";
	//返回码
	public static int PHOTO_SHOW_BACK = 1 << 8 | 25;
	/**
	 * Evaluates to 256 | 32 = 288, so the two codes stay distinct.
	 */
	public static int VIDEO_SHOW_BACK = 1 << 8 | 32;

	public static boolean isUserChoosePhoto = true;
	public static String photoDeleteControl = "";

	public static final int FEATURE_CAMERA_OPEN_REQUIRE_CODE = 5;

	/**
	 * A value of -1 means the width has not been measured yet.
	 */
	private static int screenWidth = -1;

	/**
	 * Measures the display only on the first call and caches the result in a static field. Later
	 * calls return that first value without using the given context, so a rotation afterwards is
	 * not reflected.
	 */
	public static int getScreenWidth(Context context) {
		if (screenWidth == -1) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(displayMetrics);
			screenWidth = displayMetrics.widthPixels;
		}
		return screenWidth;
	}

	public static String ACTION_CODE = "action_code";
	public static String SELECTEDTABLENAME = "SELECTEDTABLENAME";
	public static String SELECTEDDATAID = "SELECTEDDATAID";
	public static String APPENDIXCUSTOMNAME = "APPENDIXCUSTOMNAME";
	/**
	 * 图片加密头部加密信息的块号
	 */
	public static final int IMG_LAT_START = 1 * 8;
	/**
	 * Each START/END pair is a byte range in multiples of 8: latitude 8–16, longitude 16–24, date
	 * 24–32, and MD5 32–48 (16 bytes).
	 */
	public static final int IMG_LAT_END = 2 * 8;

	public static final int IMG_LON_START = 2 * 8;
	public static final int IMG_LON_END = 3 * 8;

	public static final int IMG_DATE_START = 3 * 8;
	public static final int IMG_DATE_END = 4 * 8;

	public static final int IMG_MD5_START = 4 * 8;
	public static final int IMG_MD5_END = 6 * 8;

	/**
	 * Uses the file's last-modified time. A missing path returns the fixed string "1970-01-01"
	 * instead of throwing.
	 */
	public static String formatPhotoDate(String path) {
		File file = new File(path);
		if (file.exists()) {
			return formatPhotoDate(file.lastModified());
		} else {
			return "1970-01-01";
		}

	}

	public static String formatPhotoDate(long time) {
		String newDate = timeFormat(time, "yyyy-MM-dd");
		return newDate;
	}

	/**
	 * Creates a new SimpleDateFormat on each call with Locale.CHINA and the default time zone. For
	 * example, time 0 with "yyyy-MM-dd" gives "1970-01-01" when the zone is UTC.
	 */
	public static String timeFormat(long time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date date = new Date(time);

		return sdf.format(date);

	}
}
