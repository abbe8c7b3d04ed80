/*
 * Copies bundled Excel form files from the assets folder "excxls/" into a form directory on
 * storage, then initialises DataManager. Callers go through getInstance and then initExcels, which
 * creates the directory and hands over to writeExcxls. writeExcxls compares the number in the
 * local excxlsNo.dav with the one bundled in assets. It copies only when the local number is
 * lower, and calls DataManager init afterwards whether or not a copy happened. The version file is
 * written last, so it only advances once every form has been copied.
 */
package cn.dradavo.mapzone.form;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 表单初始化工具类
 *
 */
public class FormDataInit {

    /**
     * Kept from the first getInstance call; the Context passed to later calls is ignored because
     * the instance already exists.
     */
    private Context context;
    private static FormDataInit instance;

    /**
     * Lazily creates the single instance; synchronized so that two threads making the first call
     * cannot build two instances.
     */
    public synchronized static FormDataInit getInstance(Context context) {
        if (instance == null) {
            instance = new FormDataInit(context);
        }
        return instance;
    }

    private FormDataInit(Context context) {
        this.context = context;
    }

    /**
     * 自动复制Excel文件到业务数据目录，同时初始化数据内存
     *
     * @param sFormPath
     * @param excxlsNames
     */
    public void initExcels(String sFormPath, String[] excxlsNames) {
        // An empty path or no names skips both directory creation and DataManager init.
        if (TextUtils.isEmpty(sFormPath) || excxlsNames == null
                || excxlsNames.length == 0) {
            return;
        }
        createFormPath(sFormPath);
        writeExcxls(sFormPath, excxlsNames);
    }

    /**
     * 创建业务表单目录
     *
     * @param sFormPath
     */
    private void createFormPath(String sFormPath) {
        File formPathFolder = new File(sFormPath);
        if (!formPathFolder.exists()) {
            formPathFolder.mkdirs();
        }
    }

    /**
     * 复制业务表单Excel文件到业务数据目录
     *
     * @param sformPath
     * @param excxlsNames
     */
    public void writeExcxls(String sformPath, String[] excxlsNames) {
        // A missing or unreadable local version file reads as -1, so a fresh install copies
        // whenever the bundled version is 0 or above. For example, local 3 against bundled 4
        // copies, and 4 against 4 does not. If both read -1, nothing is copied.
        if (readNowNo(sformPath, "excxlsNo.dav") < readNewNo("excxls/", "excxlsNo.dav")) {
            copyAssetsFromsToSDCard("excxls/", sformPath, "excxlsNo.dav", excxlsNames);
        }
        // Runs after the copy check on every call, so the data layer loads whatever files are in
        // the directory at that moment.
        DataManager.getInstance().init(context);
    }

    /**
     * Reads the bundled version from assetsName + name. The loop has no break, so the last
     * non-empty line wins; returns -1 if the asset cannot be opened.
     */
    private int readNewNo(String assetsName, String name) {
        int version = -1;
        InputStream inputStream = null;
        BufferedReader br = null;
        try {
            inputStream = context.getAssets().open(assetsName + name);
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    version = Integer.parseInt(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Reads the installed version from the form directory, parsing only the first non-empty line.
     */
    private int readNowNo(String sformPath, String name) {
        File file = new File(sformPath + Constances.SLASH + name);
        if (!file.exists()) {
            return -1;
        }
        int version = -1;
        FileInputStream inputStream = null;
        BufferedReader br = null;
        try {
            inputStream = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            // 只读取第一行非空内容
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    version = Integer.parseInt(line);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return version;

    }

    /**
     * 复制assets文件夹下的文件到sd卡
     *
     * @param assetsName 当前运行环境assets里的文件夹名字
     * @param sformPath
     * @param excxlsNames
     */
    private void copyAssetsFromsToSDCard(String assetsName, String sformPath, String name, String[] excxlsNames) {
        MZLog.MZStabilityLog("FormBussinessInit，执行复制assets路径表单到工程目录");
        // Tracks whether every form copied; one failure does not stop the loop, so the remaining
        // files are still attempted.
        boolean allCopied = true;
        for (int i = 0; i < excxlsNames.length; i++) {
            String filePath = sformPath + File.separator + excxlsNames[i];
            File file = new File(filePath);
            // The old copy is removed first so that the target path ends up holding only the
            // freshly copied asset.
            if (file.exists()) {
                file.delete();
            }
            if (!FileUtils.copyAssetsFileToSdCard(context, assetsName + excxlsNames[i], filePath)) {
                MZLog.MZStabilityLog("FormBussinessInit，从assets目录复制" + excxlsNames[i] + "表单失败");
                Toast.makeText(context, "Excel复制失败", Toast.LENGTH_LONG).show();
                allCopied = false;
            }
        }
        // On any failure the old version file stays in place, so the local number stays lower than
        // the bundled one and the next call retries the whole copy.
        if (!allCopied) {
            return;
        }
        String excxlsNoPath = sformPath + File.separator + name; // excxlsNo的文件
        File excxlsNofile = new File(excxlsNoPath);
        if (excxlsNofile.exists()) {
            excxlsNofile.delete();
        }
        // Written only after all forms succeed; this is what marks the directory as up to date for
        // readNowNo.
        FileUtils.copyAssetsFileToSdCard(context, assetsName + name, excxlsNoPath);
    }
}
