/*
 * Drives a permission flow for an Activity. checkPermissions either calls the callback at once or
 * shows an explanation dialog. The dialog's confirm button starts the runtime request or, on API
 * 30 without all-files access, opens the all-files settings screen. The Activity must forward its
 * onRequestPermissionsResult here: a denial leads to a dialog pointing to the app's settings, and
 * full success calls the callback. callBack and permissions are kept in fields between these
 * steps, so one helper serves one flow at a time.
 */
package com.calvira.dradavo.bean;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvira.R;

public class PermissionHelper {
    /**
     * Matched in onRequestPermissionsResult; results with any other code are ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;
    private RequestCallBack callBack;
    /**
     * Set when the explanation dialog is shown, and reused by the later retry steps.
     */
    private String[] permissions;

    public void checkPermissions(Activity context, String[] permissions, RequestCallBack callBack) {
        this.callBack = callBack;
        if (checkPermissionAllGranted(context, permissions)) {//返回true表示拥有了所有的权限
            // On API 30, runtime grants are not enough, because all-files access must also be on.
            // The SDK check runs first, so isExternalStorageManager, which exists from API 30, is
            // only called there.
            if (Build.VERSION.SDK_INT == 30 && !Environment.isExternalStorageManager()) {
                showPermissionsDialog(context, permissions);
            } else {
                callBack.onSuccessful();
            }
        } else {//false表示没有足够的权限，需要去申请
            showPermissionsDialog(context, permissions);
        }
    }

    private void showPermissionsDialog(Activity context, String[] permissions) {
        this.permissions = permissions;
        String appName = context.getResources().getString(R.string.app_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SplashErrorDialogTheme);
        builder.setTitle(appName);
        // Not cancelable, so the user can only leave the dialog through its button.
        builder.setCancelable(false);
        String result = "为保证" + appName + "的激活与功能的正常使用，请允许以下权限\n" +
                "访问设备文件权限：用于数据打开,数据编辑等\n" +
                "获取设备位置信息权限：用于定位，导航\n" +
                "获取设备信息权限：用于授权";
        // The message text depends on the SDK level. On API 30 it depends on whether all-files
        // access is granted, API 29 has its own text, and other levels keep the default above.
        if (Build.VERSION.SDK_INT == 30) {
            if (!Environment.isExternalStorageManager()) {
                result = "因Android11文件存储权限的改版，为保证" + appName + "数据打开,编辑等功能的正常使用，请允许程序访问全部文件的权限，请点击确认继续。";
            } else {
                result = "为保证" + appName + "的激活与功能的正常使用，请允许以下权限\n" +
                        "获取设备位置信息权限：用于定位，导航\n" +
                        "获取设备信息权限：用于授权，请点击确认继续。";
            }
        } else if (Build.VERSION.SDK_INT == 30 || Build.VERSION.SDK_INT == 29) {
            result = "为保证" + appName + "的激活与功能的正常使用，请允许以下权限\n" +
                    "访问设备文件权限：用于数据打开,数据编辑等\n" +
                    "获取设备位置信息权限：用于定位，导航\n" +
                    "获取设备信息权限：用于授权，请点击确认继续。";
        }
        builder.setMessage(result);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.R)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT == 30) {
                    if (!Environment.isExternalStorageManager()) {
                        // Sends the user to grant all-files access for this package. No runtime
                        // request is made on this path, and the callback is not called.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                        return;
                    }
                }
                // The answer arrives through the Activity's onRequestPermissionsResult, which must
                // forward it here with this request code.
                ActivityCompat.requestPermissions(context, permissions, PERMISSION_REQUEST_CODE);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 判断是否都有了权限
     */
    private boolean checkPermissionAllGranted(Activity context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则不需要再检测了
                return false;
            }
        }
        // An empty permissions array counts as all granted.
        return true;
    }

    public void onRequestPermissionsResult(Activity context, int code, @NonNull int[] grantResults) {
        switch (code) {
            case PERMISSION_REQUEST_CODE: {
                boolean hasPermissionDismiss = false;//有权限没有通过
                // An empty grantResults array finds no denial, so it takes the success branch.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasPermissionDismiss = true;
                        break;
                    }
                }
                if (hasPermissionDismiss) {//如果有权限没有被允许
                    openAppDetails(context);
                } else {
                    //全部权限通过，可以进行下一步操作。。。
                    if (Build.VERSION.SDK_INT == 30) {
                        // The runtime grants can succeed while all-files access is still off on
                        // API 30, so the explanation dialog is shown again.
                        if (!Environment.isExternalStorageManager()) {
                            showPermissionsDialog(context, permissions);
                            return;
                        }
                    }
                    callBack.onSuccessful();
                }
                break;
            }
            default:
                break;
        }
    }

    private void openAppDetails(Activity context) {
        String appName = context.getResources().getString(R.string.app_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SplashErrorDialogTheme);
        builder.setTitle(appName);
        builder.setCancelable(false);
        builder.setMessage("请到“应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // The settings screen opens in a new task and is kept out of history and the
                // recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel restarts the whole check with the stored permissions and callback.
                checkPermissions(context, permissions, callBack);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public interface RequestCallBack {
        void onSuccessful();
    }
}
