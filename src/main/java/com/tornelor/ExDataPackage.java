/*
 * Stores and loads ExTable objects as JSON files in one directory given at construction. getFiles
 * lists the matching file names, GetTable reads one file back into a new ExTable, addTable writes
 * a table under its own file name, and ClearCache removes the directory. Every method resolves
 * paths against the same jsonsPath.
 */
package com.tornelor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExDataPackage {

    private String jsonsPath;

    public ExDataPackage(String _FilePath) {
        this.jsonsPath = _FilePath;
    }

    /**
     * Returns bare file names, not full paths, so they can be passed straight to GetTable. If the
     * directory is missing or unreadable, list returns null and the result is an empty list.
     */
    public List<String> getFiles(final String _FileName) {
        List<String> fileList = new ArrayList<String>();
        File dirFile = new File(this.jsonsPath);
        String[] fileStrArray = dirFile.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                name = name.toLowerCase();

                // Matching ignores case and is a substring test, not a prefix test. With _FileName
                // "road", "road_1.json" becomes "road_1.json_", which contains "road_", so it
                // matches, and "xroad_2.json" matches too. "roads.json" does not match. A bare
                // "road.json" matches only when _FileName is "road.json".
                return name.endsWith(".json") && (name + "_").contains(_FileName.toLowerCase() + "_");
            }
        });

        if (fileStrArray != null) {
            for (int i = 0; i < fileStrArray.length; i++) {
                fileList.add(fileStrArray[i]);
            }
        }
        return fileList;
    }

    public ExTable GetTable(String fileName) {
        // If the file cannot be read or parsed, GetJsonData returns null and that null is passed
        // on to LoadFromJson.
        JSONObject json = GetJsonData(this.jsonsPath + "/" + fileName);
        ExTable table = new ExTable();
        table.LoadFromJson(json);
        return table;
    }

    /**
     * Lines are joined without newlines and decoded with the platform default charset. Any read or
     * parse error is printed and turned into null.
     */
    private JSONObject GetJsonData(String path) {
        try (FileInputStream fis = new FileInputStream(path);
             BufferedReader bReader = new BufferedReader(new InputStreamReader(fis))) {
            String line="", result = "";
            while ((line = bReader.readLine()) != null) {
                result += line;
            }
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * File.delete does not recurse, so only files and empty subdirectories are removed. If a child
     * directory has content, it stays, and so does the folder itself.
     */
    public void ClearCache() {

        File file = new File(this.jsonsPath);
        if (file.exists()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    child.delete();
                }
            }
            file.delete();

        }
    }

    public void addTable(ExTable exTable) {
        if (exTable == null) {
            return;
        }
        // An existing file with the same name is overwritten. The directory is not created here,
        // so it must already exist, or a FileNotFoundException is printed and nothing is saved.
        String fileName = new File(this.jsonsPath, exTable.getFileName()).getPath();
        try {

            byte[] bytes = exTable.SaveToJson().toString().getBytes();

            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            try {
                fileOutputStream.write(bytes);
            } finally {
                fileOutputStream.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
