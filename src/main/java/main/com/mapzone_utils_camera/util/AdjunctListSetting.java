package main.com.mapzone_utils_camera.util;

import android.widget.PopupWindow;

import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * Settings of the adjunct (photo) lists: the number of grid columns and whether names are shown
 * under the pictures. Kept in the app's settings.
 */
public class AdjunctListSetting {
    private static final String KEY_COLUMNS = "adjunct_list_columns";
    private static final String KEY_SHOW_NAME = "adjunct_list_show_name";

    /**
     * @return the grid's columns, -1 when not set yet
     */
    public static int getAdjucntListColumns() {
        return MapzoneConfig.getInstance().getIntValue(KEY_COLUMNS, -1);
    }

    public static void setAdjucntListColumns(int columns) {
        MapzoneConfig.getInstance().putInt(KEY_COLUMNS, columns);
    }

    public static boolean isAdjunctListShowName() {
        return MapzoneConfig.getInstance().getBoolean(KEY_SHOW_NAME, true);
    }

    public static void setAdjunctListShowName(boolean showName) {
        MapzoneConfig.getInstance().putBoolean(KEY_SHOW_NAME, showName);
    }

    public static void setShowPopupSize(PopupWindow popupWindow, int width, int height) {
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
    }
}
