/*
 * One entry of the update history, with every field kept as a string. It is built either directly
 * or from an MzJson object, where the "version" key fills version_str. UpdateManager sorts a list
 * of these by version_code and shows the first entry's content as HTML.
 */
package com.dradavo.update.bean;

import com.calvira.dradavo.bean.MzJson;

import java.io.Serializable;

public class UpdateLog implements Serializable {
    private String update_time;
    private String version_code;
    private String version_str;
    private String content;

    public UpdateLog(String update_time, String version_code, String version_str, String content) {
        this.update_time = update_time;
        this.version_code = version_code;
        this.version_str = version_str;
        this.content = content;
    }

    public UpdateLog(MzJson json){
        // A null json leaves every field null.
        if(json!=null){
            update_time = json.getString("update_time");
            version_code = json.getString("version_code");
            // Read from "version", not "version_str", unlike the field name.
            version_str = json.getString("version");
            content = json.getString("content");
        }
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * 获取版本编码
     *
     * @return
     */
    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_str() {
        return version_str;
    }

    public void setVersion_str(String version_str) {
        this.version_str = version_str;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
