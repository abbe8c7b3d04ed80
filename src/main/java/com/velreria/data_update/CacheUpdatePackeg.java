package com.velreria.data_update;

import android.content.Context;
import android.util.Pair;

import com.velreria.IoUtils;
import com.velreria.TokenUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Fetches this app's latest configuration/data update package (<app id>.mzz) from the update
 * space in the background and caches it under <root>/数据更新, where UpdateData applies it
 * when a map is opened: the package is unpacked into mz_update_folder and its
 * mzupdateconfig_*.xml is put beside it (UpdateData compares its version with the map's).
 */
public class CacheUpdatePackeg extends Thread implements UpdateConstants {

    /** Address setting of the update space the packages are fetched from. */
    public static String UPDATE_SPACE = "http://official-bucket.example/";

    private final String mapzoneId;
    private final String rootPath;
    private final Context context;
    private int result = 1;

    public CacheUpdatePackeg(String mapzoneId, String rootPath, Context context) {
        this.mapzoneId = mapzoneId;
        this.rootPath = rootPath;
        this.context = context;
    }

    /** 0 cached, 1 not run or nothing to fetch, < 0 failed (UpdateDateUtils' codes). */
    public int getResult() {
        return result;
    }

    @Override
    public void run() {
        String updateFolderPath = rootPath + "/数据更新";
        String downloadFolder = updateFolderPath + "/download";
        String fileName = mapzoneId + ".mzz";
        try {
            String url = new TokenUtils().obtainTokenByUrl2(UPDATE_SPACE, fileName, "official");
            new IoUtils().writeOutByUriAndName(new URL(url), downloadFolder, fileName, context, 1);
        } catch (IOException e) {
            e.printStackTrace();
            result = 1;
            FileUtils.delFile(downloadFolder);
            return;
        }
        String zipPath = downloadFolder + "/" + fileName;
        int up = UpdateDateUtils.unzipUpdatePackeg(updateFolderPath, zipPath, false);
        FileUtils.delFile(downloadFolder);
        if (up != 0) {
            result = up;
            return;
        }
        Pair<String, Integer> fetched = UpdateDateUtils.getConfigFileName(updateFolderPath + "/mz_update_folder");
        if (fetched == null) {
            result = -3;
            return;
        }
        File[] oldConfigs = FileUtils.getFiles(updateFolderPath, ".xml", true);
        if (oldConfigs != null) {
            for (File old : oldConfigs) {
                if (old.getName().toLowerCase().startsWith("mzupdateconfig")) {
                    old.delete();
                }
            }
        }
        try {
            FileUtils.copyFile(fetched.first, updateFolderPath + "/" + new File(fetched.first).getName());
            result = 0;
        } catch (IOException e) {
            e.printStackTrace();
            result = -8;
        }
    }
}
