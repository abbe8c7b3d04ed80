/*
 * Asks for runtime permissions and closes the screen when one is refused. requesetPermission
 * requests only the ungranted permissions, under REQUEST_CODE. The activity must pass its own
 * onRequestPermissionsResult arguments to the static method of that name, which checks for the
 * same code.
 */
package com.calvira.dradavo.treeheight.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 测树高所需权限（相机）的申请
 */
public class SGPermissionUtil {

    public static final int REQUEST_CODE = 8196;

    /**
     * 申请尚未授予的权限
     */
    public static void requesetPermission(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When every permission is already granted, no request is made, so no result callback
        // follows.
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * 权限被拒绝时提示并关闭页面
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are left to their own handlers.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // One denial is enough to show the message and finish the activity. An empty grantResults,
        // as on a cancelled request, leaves the activity open.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "未获得相机权限，无法测量", Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
        }
    }
}
