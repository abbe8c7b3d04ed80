/*
 * Mutable holder of update settings: three file names and a list of ignore entries, read and
 * written through plain accessors, with toString listing every field.
 */
package com.velreria.data_update;

import java.util.ArrayList;
import java.util.List;

public class UpdateConfigBean {
    String dbUpdateFile;
    String updateFile;
    String documentFile;
    /**
     * Stays null until setIgnoreFiles or the first addIgnoreFiles call, so code reading
     * getIgnoreFiles must allow null.
     */
    List<String> ignoreFiles;

    @Override
    public String toString() {
        return "UpdateConfigBean{" +
                "ignoreFiles=" + ignoreFiles +
                ", dbUpdateFile='" + dbUpdateFile + '\'' +
                ", updateFile='" + updateFile + '\'' +
                ", documentFile='" + documentFile + '\'' +
                '}';
    }

    public String getDocumentFile() {
        return documentFile;
    }

    public void setDocumentFile(String documentFile) {
        this.documentFile = documentFile;
    }

    public String getUpdateFile() {
        return updateFile;
    }

    public void setUpdateFile(String updateFile) {
        this.updateFile = updateFile;
    }

    public List<String> getIgnoreFiles() {
        return ignoreFiles;
    }

    public void setIgnoreFiles(List<String> ignoreFiles) {
        this.ignoreFiles = ignoreFiles;
    }

    /**
     * Creates the list on first use and appends without checking for duplicates.
     */
    public void addIgnoreFiles(String ignoreFile) {
        if (ignoreFiles == null) {
            ignoreFiles = new ArrayList<>();
        }
        ignoreFiles.add(ignoreFile);
    }

    public String getDbUpdateFile() {
        return dbUpdateFile;
    }

    public void setDbUpdateFile(String dbUpdateFile) {
        this.dbUpdateFile = dbUpdateFile;
    }
}
