/*
 * Holds one attachment's metadata and converts it to and from org.json objects. toString and
 * toJSONString build the same seven-key map, and parseJsonObject reads those same keys back, so
 * its own output parses again. The bitmap field is transient and is not in the JSON, so neither
 * Java serialization nor the JSON form carries the decoded image.
 */
package com.lorvetec.common.formview.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Describe 附件JavaBean
 */
public class AdjunctFormBean implements Serializable {
private int loadType;
private int fileType;
private String sourcePath;
private long playTime;
private String mediaFrame;
/**
 * Kept out of Java serialization, so after deserialization this is null until setBitmap is called
 * again.
 */
private transient Bitmap bitmap;
private String originalPath;
private int updateStatus;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public String getMediaFrame() {
        return mediaFrame;
    }

    public void setMediaFrame(String mediaFrame) {
        this.mediaFrame = mediaFrame;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    @Override
    public String toString() {
        // Null strings are written as "" so that every key stays present and parseJsonObject's
        // strict getString calls find it; the result is the JSON text itself, not a debug
        // description.
        Map<String, Object> map = new HashMap<>();
        map.put("loadType", loadType);
        map.put("fileType", fileType);
        map.put("sourcePath", sourcePath == null ? "" : sourcePath);
        map.put("playTime", playTime);
        map.put("mediaFrame", mediaFrame == null ? "" : mediaFrame);
        map.put("originalPath", originalPath == null ? "" : originalPath);
        map.put("updateStatus", updateStatus);
        JSONObject jsonObject =new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * Despite its name this returns a JSONObject, not a String; its content matches what toString
     * serializes.
     */
    public JSONObject toJSONString() {
        Map<String, Object> map = new HashMap<>();
        map.put("loadType", loadType);
        map.put("fileType", fileType);
        map.put("sourcePath", sourcePath == null ? "" : sourcePath);
        map.put("playTime", playTime);
        map.put("mediaFrame", mediaFrame == null ? "" : mediaFrame);
        map.put("originalPath", originalPath == null ? "" : originalPath);
        map.put("updateStatus", updateStatus);
        return new JSONObject(map);
    }

    /**
     * Every key is required: getInt, getLong and getString throw JSONException when a key is
     * missing or cannot be coerced, and the throws clause hands that to the caller. A path written
     * as "" by toString comes back as "", not null, and a numeric string such as "3" is accepted
     * by getInt.
     */
    public static AdjunctFormBean parseJsonObject(JSONObject jsonObject) throws Exception {
        AdjunctFormBean adjunctFormBean = new AdjunctFormBean();

        int loadType = jsonObject.getInt("loadType");
        adjunctFormBean.setLoadType(loadType);
        int fileType = jsonObject.getInt("fileType");
        adjunctFormBean.setFileType(fileType);
        String sourcePath = jsonObject.getString("sourcePath");
        adjunctFormBean.setSourcePath(sourcePath);
        long playTime = jsonObject.getLong("playTime");
        adjunctFormBean.setPlayTime(playTime);
        String mediaFrame = jsonObject.getString("mediaFrame");
        adjunctFormBean.setMediaFrame(mediaFrame);
        String originalPath = jsonObject.getString("originalPath");
        adjunctFormBean.setOriginalPath(originalPath);
        int updateStatus = jsonObject.getInt("updateStatus");
        adjunctFormBean.setUpdateStatus(updateStatus);
        return adjunctFormBean;
    }
}
