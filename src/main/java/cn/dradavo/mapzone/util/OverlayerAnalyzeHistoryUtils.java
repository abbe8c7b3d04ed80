/*
 * Keeps per-project analysis filter history as one preference string of '#'-separated records,
 * each in the form table*filter;fields;total;name, with ',' between items inside the filter and
 * field parts. saveAnalyzeFilter merges a new record into that string. readAnalyzeHistory and
 * getHistoryItem parse it into TemplateAnalyzeBean objects, which the singleton's public list
 * caches until getAnalyzeHistory reloads it.
 */
package cn.dradavo.mapzone.util;

import android.text.TextUtils;

import cn.dradavo.mapzone.bean.TemplateAnalyzeBean;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OverlayerAnalyzeHistoryUtils {

    private static OverlayerAnalyzeHistoryUtils instance;

    /**
     * Cached parse of the stored string; addAnalyzeHistoryItem edits it in memory only and writes
     * nothing to preferences.
     */
    public List<TemplateAnalyzeBean> analyzeHistoryBeanList;

    private OverlayerAnalyzeHistoryUtils() {
        analyzeHistoryBeanList = new ArrayList<TemplateAnalyzeBean>();
    }

    /**
     * 单例模式
     */
    public static OverlayerAnalyzeHistoryUtils getInstance() {
        // Created on first call, then reused.
        if (instance == null) {
            instance = new OverlayerAnalyzeHistoryUtils();
        }
        return instance;
    }

    private static final String splitSymbol = "#";

    /**
     * 获取历史记录的SharedPreferences的Key名
     * 工程名
     *
     * @return
     */
    public String getAnalyzHistoryName() {
        // The key follows the current data name, so Forest gives Forest_ANALYZE_HISTORY and each
        // project keeps its own history.
        return MapzoneConfig.getInstance().getDataName() + "_ANALYZE_HISTORY";
    }

    /**
     * 保存分析筛选条件，记录格式：分析对象*筛选条件;分析字段;是否汇总;名称，多条记录用#分割
     *
     * @param currentText
     */
    public void saveAnalyzeFilter(String currentText) {
        String historyName = getAnalyzHistoryName();
        String mstrhistory = MapzoneConfig.getInstance().getString(historyName, "");
        // The first record is stored as is, and the cache is not reloaded on this path.
        if (TextUtils.isEmpty(mstrhistory)) {
            MapzoneConfig.getInstance().putString(historyName, currentText);
        } else {
            // currentText needs '*' and then text in at least three ';' parts, because split
            // without a limit drops trailing empty fields and index 2 would be missing. Stored
            // records must meet the same rule.
            String[] currTexts = currentText.split("\\*");
            // 分析对象
            String currAnalyzeTable = currTexts[0];
            String[] analyzeFilterTexts = currTexts[1].split(";");
            // 筛选条件
            String currFilterText = analyzeFilterTexts[0];
            // 分析字段（多个）
            String currFieldText = analyzeFilterTexts[1];
            // 是否汇总
            String currisShowTotal = analyzeFilterTexts[2];

            String[] strArr = mstrhistory.split(splitSymbol);
            // -1 means no match, -2 an identical record (ignoring case), and 0 or more the index
            // of a record to overwrite.
            int sameIndex = -1;
            for (int i = 0; i < strArr.length; i++) {
                // 一样的记录
                if (strArr[i].equalsIgnoreCase(currentText)) {
                    sameIndex = -2;
                    break;
                }

                String[] texts = strArr[i].split("\\*");
                // 分析对象
                String analyzeTable = texts[0];
                String[] filterTexts = texts[1].split(";");
                // 筛选条件
                String filterText = filterTexts[0];
                // 分析字段
                String fieldText = filterTexts[1];
                // 是否汇总
                String isShowTotal = filterTexts[2];
                // A record is replaced only when table, filter and fields match but the total flag
                // differs; the name is not compared. For example, stored T*a;b;true;N and new
                // T*a;b;false;N leave the single record T*a;b;false;N.
                if (analyzeTable.equalsIgnoreCase(currAnalyzeTable) && filterText.equalsIgnoreCase(currFilterText)
                        && fieldText.equalsIgnoreCase(currFieldText)
                        && !isShowTotal.equalsIgnoreCase(currisShowTotal)) {
                    sameIndex = i;
                    break;
                } else {
                    continue;
                }

            }
            // 一样的记录
            if (sameIndex == -2) {
                return;
            } else if (sameIndex == -1) {
                MapzoneConfig.getInstance().putString(historyName, mstrhistory + splitSymbol + currentText);
                getAnalyzeHistory();
            } else {
                // Only the matched record is swapped, then the history is joined again.
                strArr[sameIndex] = currentText;
                mstrhistory = TextUtils.join(splitSymbol, strArr);
                MapzoneConfig.getInstance().putString(historyName, mstrhistory);
                getAnalyzeHistory();
            }

        }
    }

    /**
     * 读取选择记录
     */
    private List<TemplateAnalyzeBean> readAnalyzeHistory() {
        String historyName = getAnalyzHistoryName();
        List<TemplateAnalyzeBean> analyzeTempBeanList = new ArrayList<TemplateAnalyzeBean>();
        String mstrhistory = MapzoneConfig.getInstance().getString(historyName, "");
        if (TextUtils.isEmpty(mstrhistory)) {
            return analyzeTempBeanList;
        }
        String[] strArr = mstrhistory.split(splitSymbol);
        for (String str : strArr) {
            TemplateAnalyzeBean analyzeTemp = getHistoryItem(str);
            if (analyzeTemp != null) {
                analyzeTempBeanList.add(analyzeTemp);
            }
        }
        return analyzeTempBeanList;
    }

    /**
     * 获得一个历史记录的数据结构
     *
     * @param str
     * @return
     */
    public TemplateAnalyzeBean getHistoryItem(String str) {
        TemplateAnalyzeBean analyzeTemp;
        // Empty text or text without '*' parses to null, and readAnalyzeHistory skips it.
        if (TextUtils.isEmpty(str) || !str.contains("*")) {
            return null;
        }
        String[] texts = str.split("\\*");
        // 分析对象
        String analyzeTable = texts[0];
        // The -1 limit keeps empty fields, so T*;;; gives four empty parts and filter and field
        // lists each holding one empty string. Text like T* with nothing after the '*', or fewer
        // than three ';', throws ArrayIndexOutOfBoundsException.
        String[] filterTexts = texts[1].split(";", -1);
        // 筛选条件

        String[] filterSplitTexts = filterTexts[0].split(",");
        ArrayList<String> filter = new ArrayList<String>(Arrays.asList(filterSplitTexts));

        // 分析字段
        String[] analyzeFieldsSplitTexts = filterTexts[1].split(",");
        ArrayList<String> analyzeFields = new ArrayList<String>(Arrays.asList(analyzeFieldsSplitTexts));
        // 是否汇总
        String isShowTotal = filterTexts[2];

        String tableDesc = filterTexts[3];
        // 创建历史记录
        analyzeTemp = new TemplateAnalyzeBean();
        analyzeTemp.setAnalyzeName(tableDesc);
        analyzeTemp.setTargetTable(analyzeTable);
        analyzeTemp.setAnalyzeConditions(filter);

        analyzeTemp.setAnalyzeFields(analyzeFields);
        analyzeTemp.setIsShowTotal(isShowTotal);
        return analyzeTemp;

    }

    /**
     * 读取分析历史
     */
    public List<TemplateAnalyzeBean> getAnalyzeHistory() {
        // clear() empties the old list object before the new one replaces it, so a caller still
        // holding the old reference sees an empty list.
        analyzeHistoryBeanList.clear();
        analyzeHistoryBeanList = readAnalyzeHistory();
        return analyzeHistoryBeanList;
    }

    /**
     * 刷新记录信息
     *
     * @param analyzeTempBean
     */
    public void addAnalyzeHistoryItem(TemplateAnalyzeBean analyzeTempBean) {
        if (analyzeHistoryBeanList.size() == 0) {
            analyzeHistoryBeanList.add(analyzeTempBean);
        } else {
            boolean isFind = false;
            int i = 0;
            // i outlives the loop: after a break it points at the first entry with the same target
            // table (ignoring case), which is then replaced; without a match the bean is appended.
            for (i = 0; i < analyzeHistoryBeanList.size(); i++) {
                String vtargetTableName = analyzeHistoryBeanList.get(i).getTargetTable();
                // 存在就更新数据
                if (!TextUtils.isEmpty(vtargetTableName)
                        && vtargetTableName.equalsIgnoreCase(analyzeTempBean.getTargetTable())) {
                    isFind = true;
                    break;
                }
            }
            if (isFind) {
                analyzeHistoryBeanList.set(i, analyzeTempBean);
            } else {
                analyzeHistoryBeanList.add(analyzeTempBean);
            }
        }

    }

    /**
     * 根据表名读取之前输入的分析参数记录
     *
     * @param tableName
     * @return
     */
    public TemplateAnalyzeBean getAnalyzeHistoryByTableName(String tableName) {
        // Reloads from preferences first, so items added only through addAnalyzeHistoryItem are
        // gone before the search. tableName must not be null; the first match ignoring case is
        // returned through clone(), and null when nothing matches.
        getAnalyzeHistory();
        for (TemplateAnalyzeBean analyzeHisBean : analyzeHistoryBeanList) {
            String tableNames = analyzeHisBean.getTargetTable();
            if (TextUtils.isEmpty(tableNames)) {
                continue;
            }
            if (tableName.equalsIgnoreCase(tableNames)) {
                return (TemplateAnalyzeBean) analyzeHisBean.clone();
            }
        }
        return null;
    }

}
