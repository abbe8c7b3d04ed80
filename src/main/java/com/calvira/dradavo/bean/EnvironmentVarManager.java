/*
 * Holds the named variables read from environment_variables.json in the configuration directory,
 * in one shared instance. A FutureTask on AsyncTask's thread pool reads the file when the instance
 * is created and again on each init call. Every public method first waits for that task in
 * awaitLoad. The list keeps file order and is what save writes, while the map indexes the same
 * objects by name, so changes must touch both.
 */
package com.calvira.dradavo.bean;

import android.os.AsyncTask;

import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentVarManager {
    private static EnvironmentVarManager instance = new EnvironmentVarManager();

    public static EnvironmentVarManager getInstance() {
        return instance;
    }

    private ArrayList<EnvironmentVariables> environmentVariables;
    private HashMap<String, EnvironmentVariables> map;
    /**
     * Volatile so that a task replaced by init on one thread is seen by awaitLoad callers on other
     * threads.
     */
    private volatile FutureTask<Void> loadTask;

    private EnvironmentVarManager() {
        init();
    }

    public void init() {
        FutureTask<Void> task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                environmentVariables = getVarList();
                map = createMap(environmentVariables);
            }
        }, null);
        loadTask = task;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    private void awaitLoad() {
        try {
            // FutureTask.get also makes the fields written by the load task visible to this
            // thread.
            loadTask.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting any further.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, EnvironmentVariables> createMap(List<EnvironmentVariables> list) {
        HashMap<String, EnvironmentVariables> map = new HashMap<>();
        // When two entries share a name, the later one replaces the earlier in the map, while the
        // list keeps both.
        for (EnvironmentVariables var : list) {
            map.put(var.getName(), var);
        }
        return map;
    }

    private ArrayList<EnvironmentVariables> getVarList() {
        ArrayList<EnvironmentVariables> list = new ArrayList<>();
        File file = new File(MapzoneConfig.getInstance().getConfigPath(), "environment_variables.json");
        // A missing file yields an empty list, not an error.
        if (!file.exists()) {
            return list;
        }
        JSONArray jsonArray = FileUtils.getJsonArrayByFile(file);
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // An entry lacking a name, type or value, or with a non-numeric type, is logged
                // and skipped, and the other entries still load.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    int type = jsonObject.getInt("type");
                    String value = jsonObject.getString("value");
                    list.add(new EnvironmentVariables(type, name, value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public ArrayList<EnvironmentVariables> getEnvironmentVariables() {
        awaitLoad();
        return environmentVariables;
    }

    public String getValue(String key) {
        awaitLoad();
        if (map.containsKey(key)) {
            return map.get(key).getValue();
        }
        return "";
    }

    public boolean containsKey(String key) {
        awaitLoad();
        return map.containsKey(key);
    }

    public boolean setValue(String key, String value) {
        awaitLoad();
        // Only existing variables can change, and an unknown key returns false without writing. A
        // known variable is updated in place, so the list and the map both see the change, and
        // then the whole list is saved.
        if (map.containsKey(key)) {
            EnvironmentVariables var = map.get(key);
            var.setValue(value);
            return save();
        }
        return false;
    }

    public boolean save() {
        awaitLoad();
        JSONArray jsonArray = new JSONArray();
        for (EnvironmentVariables var : environmentVariables) {
            jsonArray.put(var.toJSON());
        }
        return FileUtils.saveFile2FromString(jsonArray.toString(), new File(MapzoneConfig.getInstance().getConfigPath()), "environment_variables.json");
    }

    /**
     * 添加环境变量
     */
    public void addEnvironmentVar(EnvironmentVariables var) {
        awaitLoad();
        // Changes memory only; call save to persist it. If the name is already present, the map
        // entry is replaced, but the list gains a second entry.
        environmentVariables.add(var);
        map.put(var.getName(), var);
    }

    public void removeEnvironmentVar(String key) {
        awaitLoad();
        // Removes the variable from memory only; nothing is saved here.
        if (map.containsKey(key)) {
            EnvironmentVariables var = map.remove(key);
            environmentVariables.remove(var);
        }
    }
}
