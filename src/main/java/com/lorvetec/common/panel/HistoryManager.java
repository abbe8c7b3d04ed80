/*
 * Keeps per-key input history in files named key plus ".history", one entry per line with the most
 * recent first, under a directory set by init on the shared singleton. Files are read as UTF-8.
 * Until init succeeds the path is unset, so reads return empty lists while adds and clears return
 * false.
 */
package com.lorvetec.common.panel;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 用于保存历史输入的管理类
 */
public class HistoryManager {
    //历史数据目录
    private String historyPath;

    //历史数据最多条数
    private int HISTORY_MAX_LEN = 50;
    private String splitChar = ",";
    private static HistoryManager instance = new HistoryManager();

    public static HistoryManager getInstance() {
        return instance;
    }

    public void init(String historyPath) {
        try {
            File file = new File(historyPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A separator is appended so getPath can concatenate the key directly; on any
            // exception historyPath keeps its earlier value.
            if (!historyPath.endsWith("/") && !historyPath.endsWith("\\")) {
                historyPath += File.separator;
            }
            this.historyPath = historyPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHistoryMaxLen(int len) {
        this.HISTORY_MAX_LEN = len;
    }

    public List<String> getHistorys(String key) {
        List<String> data = new ArrayList<>();
        String path = getPath(key);
        if (TextUtils.isEmpty(path)) {
            return data;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                data = FileUtils.readLines(file, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Entries are trimmed, so a stored line with surrounding spaces compares by its trimmed
        // text in addHistory.
        for (int i = 0; i < data.size(); i++) {
            data.set(i, data.get(i).trim());
        }
        return data;
    }

    private String getPath(String key) {
        if (TextUtils.isEmpty(historyPath)) { return ""; }

        return historyPath + key + ".history";
    }

    public boolean addHistory(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        List<String> history = getHistorys(key);
        // An existing equal entry is moved to the front rather than duplicated; for example, [b,
        // a] plus a gives [a, b].
        if (history.contains(value)) {
            history.remove(value);
        }
        history.add(0, value);
        // The oldest entries fall off the end. With the default of 50, a 51st entry removes the
        // last one, and a limit of 0 or less leaves the list empty.
        while (history.size() > HISTORY_MAX_LEN) {
            history.remove(history.size() - 1);
        }

        String path = getPath(key);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        try {
            // Overwrites the whole file with the new list.
            FileUtils.writeLines(file, history, false);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean clearHistory(String key) {
        String path = getPath(key);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (file.exists()) {
            // Returns true only when a file existed and was deleted; a missing file returns false.
            return file.delete();
        }

        return false;
    }

    public String getSplitChar() {
        return splitChar;
    }
}
