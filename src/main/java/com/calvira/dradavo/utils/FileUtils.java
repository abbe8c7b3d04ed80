/*
 * Static helpers that read and write files as UTF-8 text. Reads go through readString or a line
 * reader and give an empty list, "" or null instead of throwing. Writes create missing parent
 * folders, overwrite the target and report success as a boolean. The String overloads wrap the
 * path in a File and delegate, getJsonArrayByFile parses what getStringByFile returns, and both
 * saveFile variants end in the (content, path) overload. I/O failures are printed and swallowed,
 * so callers see only the fallback value.
 */
package com.calvira.dradavo.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写工具类（UTF-8）
 */
public class FileUtils {

    /**
     * 路径中的文件名（含扩展名）
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // Takes the later of the last '/' and the last '\\', so either separator style works. With
        // no separator the index is -1 and substring(0) returns the whole path. For example,
        // "a/b\\c.txt" gives index 3 and the result "c.txt".
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(index + 1);
    }

    /**
     * 按行读取文件，文件不存在时返回空列表
     */
    public static List<String> getFileLineList(File file) {
        List<String> lines = new ArrayList<>();
        // A null File, a missing path or a directory gives the empty list rather than an
        // exception.
        if (file == null || !file.isFile()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            // readLine strips line terminators, so a file holding "a\nb\n" gives ["a", "b"]. On an
            // I/O error partway through, the lines read so far are still returned.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * A null path makes the File constructor throw NullPointerException, unlike the null File that
     * getFileLineList accepts.
     */
    public static List<String> getLines(String path) {
        return getFileLineList(new File(path));
    }

    /**
     * 读取文件全部内容，文件不存在时返回""
     */
    public static String getStringByFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // readString leaves the stream open; this try-with-resources is what closes it.
            return readString(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getStringByFile(String path) {
        return getStringByFile(new File(path));
    }

    /**
     * 读取assets中的文件内容，读取失败时返回""
     */
    public static String getStringByAssets(Context context, String fileName) {
        // context must not be null. A missing asset makes open throw IOException, so the method
        // falls through to "".
        try (InputStream in = context.getAssets().open(fileName)) {
            return readString(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Decodes the whole stream as UTF-8 in 8192-char chunks. Each pass appends only len chars, so
     * a short final read adds no stale buffer content. The caller owns the stream and must close
     * it.
     */
    private static String readString(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buffer = new char[8192];
        int len;
        while ((len = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, len);
        }
        return sb.toString();
    }

    /**
     * 文件内容转为JSONArray，文件不存在、为空或不是JSON数组时返回null
     */
    public static JSONArray getJsonArrayByFile(File file) {
        String content = getStringByFile(file);
        // Whitespace-only files, and files that could not be read, give null without a parse
        // attempt, because getStringByFile returns "" on any failure.
        if (content.trim().isEmpty()) {
            return null;
        }
        try {
            // Valid JSON that is not an array, such as an object, makes this constructor throw
            // JSONException, and the method returns null.
            return new JSONArray(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将内容写入文件（覆盖）
     *
     * @param content 文件内容
     * @param path    文件路径
     */
    public static boolean saveFile(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If the folder still does not exist,
        // FileOutputStream throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // append=false truncates an existing file, so the write replaces all of its contents.
        try (OutputStream out = new FileOutputStream(file, false)) {
            // content must not be null.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将各行写入文件（覆盖）
     *
     * @param path  文件路径
     * @param lines 行
     */
    public static boolean saveFile(String path, List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            // Every line, the last included, gets a trailing '\n'. So ["a", "b"] becomes "a\nb\n",
            // and an empty list writes an empty file.
            sb.append(line).append('\n');
        }
        return saveFile(sb.toString(), path);
    }

    public static boolean saveFile2FromString(String fileContent, File fileDir, String fileName) {
        // A null folder returns false before any path is built. Otherwise fileName is resolved
        // inside fileDir.
        if (fileDir == null) {
            return false;
        }
        return saveFile(fileContent, new File(fileDir, fileName).getAbsolutePath());
    }

    /**
     * 复制文件，目标文件存在时覆盖
     */
    public static boolean copyFile(String sourceFilePath, String targetFilePath) {
        File source = new File(sourceFilePath);
        // A missing source or a directory returns false without touching the target.
        if (!source.isFile()) {
            return false;
        }
        File target = new File(targetFilePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target, false)) {
            // Bytes are copied unchanged in 16 KB chunks, writing only len bytes each pass. If a
            // failure happens midway, the target can be left partly written and the result is
            // false.
            byte[] buffer = new byte[16384];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除文件或文件夹（含其中全部内容）
     */
    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    /**
     * Deletes children depth-first before the entry itself, because File.delete fails on a
     * non-empty folder. listFiles returns null for a plain file or a missing path, so those go
     * straight to delete. The results of delete are ignored.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
