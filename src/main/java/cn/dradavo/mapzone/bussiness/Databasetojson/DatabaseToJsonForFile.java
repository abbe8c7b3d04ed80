/*
 * Writes each DatabaseToJsonBean in a list to its own JSON file in the configured config
 * directory, named after the bean's form_id plus ".json". The writing runs on a newly started
 * background thread, so saveJson2File returns before any file is written. enableSaveFile lets a
 * caller check first whether a file name is still free in that directory.
 */
package cn.dradavo.mapzone.bussiness.Databasetojson;

import android.util.Log;

import cn.dradavo.mapzone.util.FileUtils;

import com.google.gson.Gson;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.List;

public class DatabaseToJsonForFile {
    /**
     * This path is read once when the class loads, and every file path in this class is built
     * against it.
     */
    private static final String configPath = MapzoneConfig.getInstance().getConfigPath();

    public static final boolean enableSaveFile(String fileName){
        File file = new File(configPath, fileName);
        return !file.exists();
    }

    public static final void saveJson2File(List<DatabaseToJsonBean> databaseListBean){
        if (databaseListBean == null || databaseListBean.isEmpty()){
            return;
        } // 空输入检查
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (databaseListBean != null){
                    for (DatabaseToJsonBean databaseToJsonBean : databaseListBean){
                        Gson gson = new Gson();
                        String json = gson.toJson(databaseToJsonBean);
                        // 获取form_id, 作为文件名
                        String form_id = databaseToJsonBean.getForm_id() + ".json";
                        Log.d("存储路径:", "完整路径:" + configPath + form_id);
                        // The result is only logged, so a failed write does not stop the beans
                        // that come after it.
                        boolean isSaved = FileUtils.saveFile2FromString(json, new File(configPath), form_id);
                        Log.d("存储路径:", "保存结果:" + (isSaved ? "成功" : "失败"));
                    }
                }
            }
        }).start();

    }
}
