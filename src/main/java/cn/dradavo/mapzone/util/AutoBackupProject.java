/*
 * Backs up a project in two steps: an optional data backup through AutoBackupUtils, chosen by the
 * open/close config flags, then a backup of the .mzmap file that sits beside the project's .zdb.
 * One lazily created instance serves all callers.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.config.APPConfiguration;

import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

public class AutoBackupProject {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static AutoBackupProject instance = null;

    private AutoBackupProject() {
    }

    public static AutoBackupProject getInstance() {
        if (instance == null) {
            synchronized (AutoBackupProject.class) {
                if (instance == null) {
                    instance = new AutoBackupProject();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false as soon as an enabled data backup returns nonzero, so the mzmap backup is then
     * skipped. A disabled flag skips only the data backup.
     */
    public boolean autoBackupProject(Context context, String projectPath, List<ProjectCheckErrorBean> list, boolean isCloseProject) {
        MZLog.MZStabilityLog("自动备份工程");
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        // On close the flag defaults to true; on open it defaults to the configured project
        // setting.
        if (isCloseProject && mapzoneConfig.getBoolean("autobackup_is_close_data", true)) {
            if (0 != AutoBackupUtils.getInstance().autoBackup(projectPath, list, isCloseProject)) {
                return false;
            }
        } else if (!isCloseProject && mapzoneConfig.getBoolean("autobackup_is_open_data", APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb)) {
            if (0 != AutoBackupUtils.getInstance().autoBackup(projectPath, list, isCloseProject)) {
                return false;
            }
        }

        // For a .zdb path this becomes the sibling .mzmap path, or empty if none exists.
        String mzmapPath = getMzmapPath(projectPath);
        if (TextUtils.isEmpty(mzmapPath)) {
            return false;
        }
        return XmlMapManager.getInstance(context).backupMzmap(mzmapPath);
    }

    /**
     * Paths not ending in .zdb are returned unchanged. If an exception occurs, the original path
     * is returned.
     */
    private String getMzmapPath(String path) {
        if (path.toLowerCase().endsWith(".zdb")) {
            try {
                File file = new File(path);
                String name = file.getName();
                // project name including the trailing dot
                final String namePrefix = name.toLowerCase().substring(0, name.length() - 3);
                String[] list = file.getParentFile().list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String fileName) {
                        return fileName.toLowerCase().endsWith(".mzmap") && fileName.toLowerCase().startsWith(namePrefix);
                    }
                });
                if (list == null || list.length <= 0) {
                    path = "";
                } else {
                    // Takes the first match in the order File.list returns them.
                    path = new File(path).getParent() + File.separator + list[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * The context must be an Activity, because the dialog is posted to its UI thread.
     */
    private void showToast(Context context, String message) {
        ((Activity) context).runOnUiThread(new MzRunnable(context) {
            public void run_try(Context context) throws Exception {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(context, message);
            }
        });
    }
}
