/*
 * Writes a JSON object's compact text to a file as UTF-8 and creates any missing parent
 * directories first. A null object, a directory that cannot be created, or an IOException all give
 * false instead of an exception.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 把 JSON 对象写成文件（UTF-8）
 */
public class JSONToFile {

    /**
     * @return 写成为 true；对象为 null 或写入失败为 false
     */
    public static boolean saveJSONToFile(JSONObject jsonObject, String path) {
        if (jsonObject == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent, so it skips directory creation. If mkdirs fails, the
        // method stops before any file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(jsonObject.toString());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Close runs on both the success and failure paths. An exception from close is
            // swallowed, so the result reflects only whether the file opened and the write call
            // succeeded.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
