/*
 * Describes one map project for project management: its name, its download state, its folder and
 * paths, a table from map name to path, and an optional survey method configuration. Because the
 * class is Serializable, every stored field type must also be serializable for the object to be
 * written out. A project counts as empty when neither path is set, whatever its name or map table
 * holds.
 */
package cn.dradavo.mapzone.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 地图工程类(项目管理使用)
 */
public class MapProjectBean implements Serializable {

    // 外业自定义地图工程名
    private String projectName;
    // 是否已下载
    private boolean isDownload = false;
    // 地图工程父路径
    private String parentPath;

    // 项目地图模板工程路径；
    private String projectZdbPath;
    // 项目地图工程路径
    private String projectMzmapPath;
    // 地图名到其路径的映射，key是map名，value是其路径
    private Map<String, String> mzmapMap = new HashMap<>();

    // 调查方法配置表(当前工程，没有为null)
    private ProgrammeFileBean programmeFileBean;

    // 列表行下拉框情况
    public boolean isOpen = false;

    /**
     * 是否已下载
     */
    public boolean isDownload() {
        return isDownload;
    }

    /**
     * 设置 下载标识
     */
    public void setDownload(boolean download) {
        isDownload = download;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * 项目地图模板工程路径
     */
    public String getProjectZdbPath() {
        return projectZdbPath;
    }

    /**
     * 项目地图模板工程路径
     */
    public void setProjectZdbPath(String projectZdbPath) {
        this.projectZdbPath = projectZdbPath;
    }

    /**
     * 地图工程路径
     */
    public String getProjectMzmapPath() {
        return projectMzmapPath;
    }

    /**
     * 地图工程路径
     */
    public void setProjectMzmapPath(String projectMzmapPath) {
        this.projectMzmapPath = projectMzmapPath;
    }

    public void addMzmap(String key, String value) {
        // HashMap.put replaces an existing entry, so adding the same map name twice keeps only the
        // last path.
        mzmapMap.put(key, value);
    }

    public Map<String, String> getMzmapMap() {
        // Returns the map held by this bean itself, so changes made by callers show up here.
        return mzmapMap;
    }

    /**
     * 工程自带的调查方法，就是调查方法的配置表；当前工程，没有为null
     */
    public ProgrammeFileBean getProgrammeFileBean() {
        return programmeFileBean;
    }

    public void setProgrammeFileBean(ProgrammeFileBean programmeFileBean) {
        this.programmeFileBean = programmeFileBean;
    }

    //判断是否是空：地图工程路径和模板路径都为空时为空
    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and an empty string the same way, so a bean with only a
        // project name set still counts as empty.
        return TextUtils.isEmpty(projectMzmapPath) && TextUtils.isEmpty(projectZdbPath);
    }
}
