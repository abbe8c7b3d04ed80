/*
 * Base data holder for a captured media item, with path, file name, size, MD5, coordinates,
 * capture time and custom key-value info; subclasses supply the type. Identity rests on the file
 * name alone: equals and hashCode both use it, so two items with the same name count as equal even
 * if their paths differ. Several getters fill in values: file name and path read as empty strings
 * when unset, the size is looked up from the path on first use, and the formatted capture time is
 * built once from the numeric time.
 */
package main.com.mapzone_utils_camera.bean;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import main.com.mapzone_utils_camera.util.FileUtils;

/**
 *
 * 资料基类
 *
 */

public abstract class AbstractAdjunct implements Serializable {

    /***
     * 如果是AbstractAdjunct对象，判断本地后台拉取资料是否一致
     * @param obj 判断对象
     */
    @Override
    public boolean equals(Object obj) {
        // Compares only file names, which matches hashCode, so equal items hash alike.
        AbstractAdjunct adjunct = (AbstractAdjunct) obj;
        return adjunct.getFileName().equals(this.fileName);
    }

    @Override
    public int hashCode() {
        return getFileName().hashCode();
    }

    private String adjunctPath;

    private LinkedHashMap<String, String> customInfo;

    private StandardInfo standardInfo;

    /***
     * 获取资料自定义信息
     */
    public HashMap<String, String> getCustomInfo() {
        // Returns the stored LinkedHashMap itself, so insertion order is kept and edits to it
        // change this object.
        return customInfo;
    }

    public void setCustomInfo(LinkedHashMap<String, String> customInfo) {
        this.customInfo = customInfo;
    }

    public AbstractAdjunct() {
    }

    /***
     * 资料类型
     * 1:图片 2：视频
     *
     */
    public abstract int getType();

    /***
     * 资料路径
     */
    protected String path;

    /**
     * 资料名，
     */
    protected String fileName;

    /***
     * 资料大小
     */
    protected long fileSize = 0;

    protected String adjunctAuth;

    private int id;

    protected String timeForShow;  //拍摄时间（仅用于显示）

    public String getFileName() {
        // Never returns null; an unset name reads as the empty string.
        return fileName == null ? "" : fileName;
    }

    public String getTimeForShow() {
        return timeForShow;
    }

    /***
     * 资料名
     * @param fileName 资料名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        if (this.fileName == null) {
            this.fileName = "";
        }
    }

    /**
     * 标签id
     * @return 资料id
     */
    public int getId() {
        return id;
    }

    /***
     * 标签id
     * @param id 资料id
     */
    public void setId(int id) {
        this.id = id;
    }

    protected String md5;

    /**
     * md5
     * @return md5
     */
    public String getMd5() {
        return md5;
    }

    /***
     * md5
     * @param md5 md5
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setStandardInfo(StandardInfo standardInfo) {
        this.standardInfo = standardInfo;
    }

    public StandardInfo getStandardInfo() {
        return standardInfo;
    }

    public void setTimeForShow(String timeForShow) {
        this.timeForShow = timeForShow;
    }

    /**
     * 资料路径
     * @return 资料路径
     */
    public String getPath() {
        return path == null ? "" : path;
    }

    /**
     * 资料路径
     * @param path
     */
    public void setPath(String path) {
        this.path = path;
    }

    //定位信息
    protected double xCoor;

    protected double yCoor;

    /***
     *x 坐标
     * @return x坐标
     */
    public double getxCoor() {
        return xCoor;
    }

    public void setxCoor(double xCoor) {
        // Longitudes outside the open range (-180, 180) are dropped without notice and the
        // previous value stays (0 by default); 180 itself is also rejected.
        if (xCoor < 180 && xCoor > -180) {
            this.xCoor = xCoor;
        }
    }

    public double getyCoor() {
        return yCoor;
    }

    public void setyCoor(double yCoor) {
        // Latitudes must lie strictly between -90 and 90; other values are dropped.
        if (yCoor < 90 && yCoor > -90) {
            this.yCoor = yCoor;
        }
    }

    /**
     * Static and shared by all instances, so it is not part of the serialized state.
     */
    private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);   //日期格式
    private long time = 0;   //拍摄时间（long）

    protected String dataTime; //拍摄时间

    /***
     * 资料时间
     * @return
     */
    private String getDataTime() {
        // Built once from time and then cached, so a later setTime does not change a string that
        // was already computed; setDataTime replaces it directly.
        if (dataTime == null) {
            dataTime = DATE_FORMAT.format(new Date(this.time));
        }
        return dataTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    /**
     * 当前图片属性
     * @return 资料属性
     */
    public String getAdjunctAuth() {
        return adjunctAuth;
    }

    /***
     * 当前图片属性
     * @param adjunctAuth 资料属性
     */
    public void setAdjunctAuth(String adjunctAuth) {
        this.adjunctAuth = adjunctAuth;
    }

    /**
     * 资料大小
     * @return 资料大小
     */
    public long getFileSize() {
        // Zero means not yet known, so the size is looked up from getPath and cached; a lookup
        // that returns 0 is repeated on the next call.
        if (fileSize == 0) {
            fileSize = FileUtils.getFileSize(getPath());
        }
        return fileSize;
    }

    /***
     * 获取原图路径 当前与多媒体资料总路径相同
     * @return 资料路径
     */
    public String getAdjunctPath() {
        return adjunctPath;
    }

    /**
     * 资料路径 当前与多媒体资料总路径相同
     * @param adjunctPath 资料路径
     */
    public void setAdjunctPath(String adjunctPath) {
        this.adjunctPath = adjunctPath;
    }

}
