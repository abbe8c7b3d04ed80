/*
 * Central store of string keys, file extensions and numeric values shared across the adjunct and
 * camera code, plus a lazily measured screen width. Many fields are public static but not final.
 * This applies to the watermark keys, location and TAKEPHOTOTYPE, so any code can reassign them
 * and every reader sees the change process-wide. getScreenWidth measures once through the given
 * Context and then serves the cached value.
 */
package main.java.com.mz_map_adjunct;

import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Constances {

    public static final String FEATURE_PHOTO_LIST = "feature_photo_list";
    public static final String FEATURE_DELETE_ADJUNCT_LIST = "delete_adjunct_list";
    public static final String BLANK = "";
    public static final String SLASH = "/";
    public static final String POINT = ".";
    // 专题照片的前缀
    public static final String IMGMAPZONE = "mapzone.";
    // 图片取值范围
    public static final int IMG_DATE_END = 32;
    /**
     * The START/END pairs mark 8-wide windows: lat 8–16, lon 16–24 and date 24–32. The MD5 window
     * 32–48 is 16 wide and begins where the date window ends.
     */
    public static final int IMG_DATE_START = 24;
    public static final int IMG_LON_END = 24;
    public static final int IMG_LON_START = 16;
    public static final int IMG_LAT_END = 16;
    public static final int IMG_LAT_START = 8;
    public static final int IMG_MD5_START = 32;
    public static final int IMG_MD5_END = 48;
    public static final String VIDEO_BUTTON_STATE = "video_button_state";
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_JPG = ".jpg";
    public static final String EXTENSION_MP4 = ".mp4";
    /**
     * Same value as EXTENSION_MP4, so either constant yields ".mp4".
     */
    public static final String EXTENSION_VIDEO_MP4 = ".mp4";
    public static final String EXTENSION_WEBP = ".webp";

    public static final String CAMERA_VIDEO_DIR = "camera_video_dir";
    public static final String CAMERA_VIDEO_NAME = "camera_video_name";
    public static final String CAMERA_PICTURE_TAKEMODE = "takemode";
    public static final String CAMERA_PICTURE_NAME = "camera_picture_name";
    public static final String CAMERA_PICTURE_NAME_UNIQUE = "camera_picture_name_unique";
    public static final String CAMERA_PICTURE_DIR = "camera_picture_dir";
    public static final String CAMERA_PICTURE_PRENAME = "camera_picture_prename"; // 预览时设置名称中的文字
    public static final String CAMERA_PICTURE_MAINBODYTABLE = "camera_picture_tableid";
    public static final String CAMERA_PICTURE_MAINBODYGUID = "camera_picture_guid";

    public static final String CONFIG_KEY_SCREENROTATE_IS_OPEN = "screen_rotate_is_open";
    // code
    public static String ACTION_CODE = "action_code";
    // watermark
    public static String waterMTLocation = "waterMTLocation";
    /**
     * These watermark keys are non-final, so reassigning one at runtime changes the key every
     * later reader uses.
     */
    public static String waterMTSize = "waterMTSize";
    public static String waterMTColor = "waterMTColor";
    public static String waterMTAlpha = "waterMTAlpha";
    public static String waterMTLineSpace = "waterMTLineSpace";
    public static String waterBgColor = "waterBgColor";
    public static String waterMTContent = "waterMTContent";
    public static String waterMTMarginl = "waterMTMarginl";
    public static String waterMTMarginR = "waterMTMarginR";
    public static String waterMTMarginT = "waterMTMarginT";
    // 栅格照片地理数据图标点击时的判断参数
    public static String PHOTOWMSHOW = "wm_show";
    public static String PHOTOWMCONTENTXY = "PHOTOWMCONTENTXY";
    public static String PHOTOWMTEXTSTYLE = "PHOTOWMTEXTSTYLE";
    public static String PHOTOWMTEXTCOLOR = "PHOTOWMTEXTCOLOR";
    public static String PHOTOWMTEXTSIZE = "PHOTOWMTEXTSIZE";
    public static String PHOTOWMTEXTLOCATION = "PHOTOWMTEXTLOCATION";
    public static String PHOTOWMTEXTALPHA = "PHOTOWMTEXTALPHA";
    public static String PHOTOWMCONTENTTIME = "PHOTOWMCONTENTTIME";// 时间格式化
    /**
     * Shift binds tighter than OR, so this is 256 | 25 = 281, and VIDEO_SHOW_BACK below is 256 |
     * 32 = 288; the two stay distinct.
     */
    public static int PHOTO_SHOW_BACK = 1 << 8 | 25;
    public static int VIDEO_SHOW_BACK = 1 << 8 | 32;
    // 附件删除
    public static String REMOVE_ADJUNCT_ID = "remove_adjunct_id";
    // 照片浏览传递的参数
    public static String SHOW_PHOTO_POSITION = "position";
    public static String SHOW_PHOTO_PARENTPATH = "parentpath";
    // 渐变色的拾取的参数
    public static String SELECTEDDATAID = "SELECTEDDATAID";
    public static String SELECTEDTABLENAME = "SELECTEDTABLENAME";

    /**
     * Mutable and initially empty; whatever value was last assigned is seen by every reader in the
     * process.
     */
    public static String TAKEPHOTOTYPE = ""; // 照片的类型cs/bm
    // camera 的第一次加载的标识
    public static String TAKEPHOTOONCREATE = "TAKEPHOTOONCREATE";
    /**
     * Shared mutable fix that stays null until something assigns it, so readers must handle null.
     */
    public static Location location = null;
    /**
     * Produces a 14-digit timestamp string, year through second, with no separators.
     */
    public static final String TAKE_PHOTO_DATE_FORMAT = "yyyyMMddHHmmss";
    public static final int FEATURE_CAMERA_OPEN_REQUIRE_CODE = 5;
    /**
     * -1 is the sentinel for "not yet measured"; widthPixels from a real display is never
     * negative.
     */
    private static int screenWidth = -1;

    /**
     * Only the first call measures the default display through the window manager; later calls
     * return the cached pixel width and ignore their context, so a later rotation or display
     * change is not reflected.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        return screenWidth;
    }
}
