package com.draderio.mapzone.widget.query.field;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads a JSON array from the file at the given path and builds one FiledBean per element, checked
 * against the table's real fields, keyed by table name. A missing file or empty text gives an
 * empty map. A parse error keeps the elements read before it. The result is never null.
 */
public class FieldParse {

    public static ArrayMap<String, FiledBean> parse(String path) {
        ArrayMap<String, FiledBean> tableBeans = new ArrayMap<>();
        String json = readFile(path);
        if (TextUtils.isEmpty(json)) {
            return tableBeans;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                FiledBean filedBean = new FiledBean(jsonArray.getJSONObject(i), false);
                // A later element with the same table name overwrites an earlier one.
                tableBeans.put(filedBean.getTableName(), filedBean);
            }
        } catch (JSONException e) {
            // Beans added before the bad element stay in the returned map.
            e.printStackTrace();
        }
        return tableBeans;
    }


    private static String readFile(String path) {
        if (!isFileExists(path)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        try {
            int len = 0;
            char[] buf = new char[8 * 1024];
            // Decodes with the platform's default charset.
            inputStreamReader = new InputStreamReader(new FileInputStream(path));
            while (-1 != (len = inputStreamReader.read(buf))) {
                sb.append(new String(buf, 0, len));
            }
        } catch (Exception e) {
            // The error is printed and whatever text was read so far is returned.
            e.printStackTrace();
        } finally {
            //关闭文件
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    private static boolean isFileExists(String path) {
        File file = new File(path);
        // Directories and missing paths both count as not existing.
        if (!file.isFile()) {
            return false;
        }
        return file.exists();
    }

}
