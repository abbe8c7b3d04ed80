/*
 * Loads configuration text from the APK's assets or from files under the directory MapzoneConfig
 * reports, and reads a numeric version out of JSON text. The asset and local-file JSON readers
 * both pass their stream to inputStreamToString, which drops blank and '//' lines and joins the
 * rest, and getJsonVersion parses text of that kind. Read and parse errors are caught and printed,
 * leaving an empty string, an empty list or -1. The context field must be assigned before any
 * asset, copy or dialog call.
 */
package cn.dradavo.mapzone.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class APPConfigUtils {

    /**
     * When false, showDialog does nothing, so the process is not ended.
     */
    public boolean isShowErrorMessage = true;
    public Context context;

    public static final String APP_CONFIG_VERSION_KEY = "version";

    /**
     * Returns -1 for null or empty text, invalid JSON or a missing "version" key, since a missing
     * key makes getString throw. For {"version":"3"}, the string "3" goes to FileUtils.parseInt
     * with -1 as its fallback.
     */
    public int getJsonVersion(String json) {
        int version = -1;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject configJson = new JSONObject(json);
                String versionString = configJson.getString(APP_CONFIG_VERSION_KEY);
                version = FileUtils.parseInt(versionString, -1);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * The existence check in the assets root runs first, so a missing asset yields "" without an
     * open attempt.
     */
    public String getAssetsJson(String fileName) {
        String json = "";
        if (isFileExists(fileName)) {
            InputStream is = null;
            try {
                is = context.getAssets().open(fileName);
                json = inputStreamToString(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return json;
    }

    /**
     * Unlike getAssetsJson, lines are not trimmed or '//'-filtered, and only zero-length lines are
     * skipped, so a line of spaces stays. A missing asset makes open throw, which is caught and
     * gives an empty list.
     */
    public List<String> getAssetsContent(String fileName) {
        List<String> content = new ArrayList<>();
        InputStream is = null;
        BufferedReader bufferedReader = null;

        try {
            is = context.getAssets().open(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    content.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }


    /**
     * A "/" is inserted between the two parts: "app.json" under directory D reads D/app.json.
     */
    public String getAPPConfigJson(String filePath) {
        return getLocalFileJson(getConfigPath() + "/" + filePath);
    }

    /**
     * A path that does not exist gives ""; read errors after the open are absorbed inside
     * inputStreamToString.
     */
    public String getLocalFileJson(String filePath) {
        String json = "";
        if (new File(filePath).exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(filePath);
                json = inputStreamToString(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return json;
    }

    /**
     * 读取流内容，去掉空行和以"//"开头的注释行
     */
    private String inputStreamToString(InputStream is) {
        // Lines are trimmed and joined with no separator: "{", "  // note", "\"version\":\"3\"",
        // "}" become {"version":"3"}. A '//' that follows other text on a line is kept.
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    if (!line.startsWith("//")) {
                        sb.append(line);
                    }

                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    public String getConfigPath() {
        return MapzoneConfig.getInstance().getConfigPath();
    }

    /**
     * The old copy is deleted first so the asset replaces it. The name is appended to the config
     * path directly, with no separator added.
     */
    public boolean copyAPPConfig(String name) {
        String sdPath = getConfigPath() + name;

        FileUtils.deleteFile(sdPath);
        return FileUtils.copyAssetsFileToSdCard(context, name, sdPath);
    }


    /**
     * The dialog is non-cancelable and its single button ends the process, so it suits only errors
     * the app cannot continue from. Button styling is applied after show(), once the dialog's
     * buttons exist.
     */
    public void showDialog(String message) {
        if (isShowErrorMessage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SplashErrorDialogTheme);
            builder.setTitle(Constances.app_name);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // killProcess after System.exit is a second way to end the process.
                    System.exit(1);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.dialog_btn_bg);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        }
    }

    /**
     * Only the root of the assets folder is listed, and names must match the trimmed argument
     * exactly, so "cfg/app.json" is never found. An IOException counts as not found.
     */
    public boolean isFileExists(String fileName) {
        AssetManager assetManager = context.getAssets();

        try {
            String[] list = assetManager.list("");
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(fileName.trim())) {

                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
