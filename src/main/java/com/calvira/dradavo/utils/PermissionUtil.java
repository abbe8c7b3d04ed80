/*
 * Checks a set of runtime permissions and, if any is missing, shows a non-cancelable explanation
 * dialog whose confirm button starts the system permission request. The outcome of that request
 * arrives in the calling Activity's onRequestPermissionsResult with the given request code, not as
 * the return value.
 */
package com.calvira.dradavo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvira.R;

public class PermissionUtil {

    /**
     * 检查权限，未全部授予时弹框申请
     *
     * @param rquestcode
     */
    public static boolean verifyStorage(Activity activity, String[] permissions, int rquestcode) {
        // The method returns true only if every permission is granted, and an empty array returns
        // true with no dialog.
        boolean hasPermission = true;
        for (String permission : permissions) {
            int permissionWrite = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        // A false result means the request is still pending, so callers must wait for the result
        // callback before going on.
        if (!hasPermission) {
            showPermissionsDialog(activity, permissions, rquestcode);
        }
        return hasPermission;
    }


    private static void showPermissionsDialog(Activity activity, String[] permissions, int rquestcode) {
        String appName = activity.getResources().getString(R.string.app_name);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.SplashErrorDialogTheme);
        dialog.setTitle(appName);
        // Because the dialog cannot be cancelled, the confirm button is its only exit, and it
        // always leads to the system request.
        dialog.setCancelable(false);
        StringBuilder sb = new StringBuilder();
        sb.append("为保证" + appName + "的激活与功能的正常使用，请允许以下权限");
        sb.append("\n");
        sb.append("访问设备文件权限：用于数据打开,数据编辑等");
        sb.append("\n");
        sb.append("获取设备位置信息权限：用于定位，导航");
        sb.append("\n");
        sb.append("获取设备信息权限：用于授权");
        dialog.setMessage(sb.toString());
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, permissions, rquestcode);
            }
        });
        dialog.create().show();
    }
}
