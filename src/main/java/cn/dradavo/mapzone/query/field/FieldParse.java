/*
 * Reads the whole config file as text, parses it as a JSON array of objects and builds a map keyed
 * by each object's tableName.
 */
package cn.dradavo.mapzone.query.field;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据列表查询字段和搜索字段解析
 */
public class FieldParse {
    public static ArrayMap<String, FiledBean> parse(String filePath) {
        ArrayMap<String, FiledBean> filedBeans = new ArrayMap<>();
        String jsonStr = readFile(filePath);
        // A missing file, a directory or an empty file gives an empty map rather than null.
        if (TextUtils.isEmpty(jsonStr)) {
            return filedBeans;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                FiledBean filedBean = new FiledBean(jsonObject);
                // Duplicate table names keep the last object in the array.
                filedBeans.put(filedBean.getTableName(), filedBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filedBeans;
    }


    static private String readFile(String filename) {
        if (!isFileExists(filename)) {
            return "";
        }
        StringBuilder retStr = new StringBuilder();

        InputStreamReader inX = null;
        try {
            int len;
            char[] chars = new char[8192];
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            inX = new InputStreamReader(new FileInputStream(filename));

            // len counts only the chars filled in this read, so a short final chunk adds no stale
            // chars from the previous pass.
            while ((len = inX.read(chars)) != -1) {
                retStr.append(new String(chars, 0, len));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inX != null) {
                try {
                    inX.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retStr.toString();
    }

    /**
     * 是否存在
     */
    private static boolean isFileExists(String name) {
        File file = new File(name);
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            return false;
        }
        return file.exists();
    }
}
