/*
 * Picks from a set of file names the one carrying the highest number between its last '_' and its
 * ".xml" suffix; invoke must run before the getters return results.
 */
package com.velreria.data_update;

public class GetLastVersionConfig implements UpdateConstants {
    private String[] strs;
    private String fileName;
    private int updateVersion;

    public GetLastVersionConfig(String... strs) {
        this.strs = strs;
    }

    public String getFileName() {
        return fileName;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    /**
     * For "db_3.xml" and "db_12.xml" the result is db_12.xml, version 12. Names without an integer
     * there are skipped, ties keep the earlier name, and fileName stays empty unless some version
     * exceeds 0.
     */
    public GetLastVersionConfig invoke() {
        fileName = "";
        updateVersion = 0;
        for (String str : strs) {
            // 取最后一个'_'与.xml之间的版本号
            String version = str.substring(str.lastIndexOf('_') + 1,
                    str.toLowerCase().lastIndexOf(".xml"));
            int v = 0;
            try {
                v = Integer.parseInt(version);
            } catch (Exception e) {
                continue;
            }
            if (v > updateVersion) {
                fileName = str;
                updateVersion = v;
            }
        }
        return this;
    }
}
