/*
 * Loads the map subject list from the advanced configuration JSON file and caches it in a
 * process-wide instance. getSubjectBean reads the file named by FileUtils.getOpenStructPath and
 * walks the "工程配置" object down to its "地图专题" array, building one SubjectBean per array item. When
 * a level is missing, it shows an alert dialog to the user rather than throwing. The cache is just
 * the subjects list, so a load that finds nothing is repeated on every later call.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.bean.SubjectBean;

import com.calvira.dradavo.view.AlertDialogs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectAnalyzeHelper {

    private Context context;
    /**
     * Held statically, so the cached subjects live as long as the process.
     */
    public static SubjectAnalyzeHelper subjectAnalyzeHelper;
    public ArrayList<SubjectBean> subjects = new ArrayList<>();

    /**
     * The context is set only when the instance is first created. Later calls ignore their
     * argument, so dialogs keep using the first context.
     */
    public static SubjectAnalyzeHelper getInstanse(Context context) {
        if (subjectAnalyzeHelper == null) {
            subjectAnalyzeHelper = new SubjectAnalyzeHelper();
            subjectAnalyzeHelper.setContext(context);
        }
        return subjectAnalyzeHelper;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<SubjectBean> getSubjectBean() {
        // A non-empty list is returned as is, so changes to the file are not picked up after the
        // first successful load.
        if (!subjects.isEmpty()) {
            return subjects;
        }
        //获取到高级配置文件路径
        String filePath = FileUtils.getOpenStructPath();
        // An empty path shows the no-file dialog and returns the current list, which is empty at
        // that point.
        if (!TextUtils.isEmpty(filePath)) {
            //获取配置文件内容
            String fileFromPath = getFileFromPath(filePath);
            JSONObject json_struct = null;
            Iterator<String> iteratorStruct = null;
            try {
                if (!TextUtils.isEmpty(fileFromPath)) {
                    json_struct = new JSONObject(fileFromPath);
                    iteratorStruct = json_struct.keys();
                    boolean contains = false;
                    // Scans every top-level key only to learn whether "工程配置" is present. A missing
                    // key leads to the dialog below instead of a JSONException from get.
                    while (iteratorStruct.hasNext()) {
                        if (iteratorStruct.next().equals("工程配置")) {
                            contains = true;
                        }
                    }
                    if (contains) {
                        // The value is turned into a string and parsed again, so it must itself be
                        // a JSON object. Otherwise the parse throws and control jumps to the
                        // catch.
                        String str_settings = json_struct.get("工程配置").toString();
                        if (!TextUtils.isEmpty(str_settings)) {
                            JSONObject json_settings = new JSONObject(str_settings);
                            Iterator<String> iterator_settings = json_settings.keys();
                            boolean b1 = false;
                            while (iterator_settings.hasNext()) {
                                String s = iterator_settings.next();
                                if (s.equals("地图专题")) {
                                    String subjectsStr = json_settings.get("地图专题").toString();
                                    JSONArray jsonArray = new JSONArray(subjectsStr);
                                    int length = jsonArray.length();
                                    // An empty array skips ahead without setting b1, so an empty
                                    // "地图专题" still triggers the not-configured dialog.
                                    if (length == 0) {
                                        continue;
                                    }
                                    for (int i = 0; i < length; i++) {
                                        // Each item must carry all five keys. A missing key throws
                                        // JSONException, which stops parsing; items read before
                                        // the failure stay in subjects.
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String name = jsonObject.get("专题名称").toString();
                                        String renderFile = jsonObject.get("渲染文件").toString();
                                        String thumbnailPath = jsonObject.get("专题图标").toString();
                                        //专题对应的矢量切片文件名称
                                        String vectorName = jsonObject.get("矢量切片").toString();
                                        String legendName = jsonObject.get("图例").toString();
                                        SubjectBean subjectBean = new SubjectBean(name, renderFile, thumbnailPath, vectorName, legendName);
                                        // The duplicate check relies on SubjectBean's equals, so
                                        // repeated entries are added once.
                                        if (!subjects.contains(subjectBean)) {
                                            subjects.add(subjectBean);
                                        }
                                    }
                                    b1 = true;
                                }
                            }
                            if (!b1) {
                                AlertDialogs.getInstance().showCustomViewDialog(context, "高级配置中的工程配置中没有配置地图专题");
                            }
                        } else {
                            AlertDialogs.getInstance().showCustomViewDialog(context, "高级配置中的工程配置没有配置值");
                        }
                    } else {
                        AlertDialogs.getInstance().showCustomViewDialog(context, "高级配置中没有配置工程配置");
                    }
                } else {
                    AlertDialogs.getInstance().showCustomViewDialog(context, "高级配置内容为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(context, "没有获取到高级配置文件");
        }
        return subjects;
    }


    /**
     * Returns the file's text joined without line breaks, since readLine strips them. The bytes
     * are decoded with the platform default charset. On any error it returns what was read so far;
     * an empty result makes getSubjectBean show the empty-content dialog.
     */
    private String getFileFromPath(String filePath) {
        String result = "";
        try {
            FileInputStream fis = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String readline;
            while ((readline = reader.readLine()) != null) {// 读取一行
                result += readline;
            }
            fis.close();// 关闭输入流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
