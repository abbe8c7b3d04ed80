/*
 * Shared constants for the input-history code: the history file name, the separator used to join
 * it to a project directory, and the default display and maximum record counts.
 */
package com.draderio.mapzone.uniform.panel.utils;

public class Uni_Constances {
    public static final String SLASH = "/";			// FileSystem Separator

    public static final String FILE_HIST_RCD_NAME = "input_history.cfg";	// 快速查询文件

    public static final int TEXT_RECORD_DISP_COUNT = 20;
    public static final int TEXT_RECORD_MAX_COUNT = 30;

    public static final String APP_REGIST_INFO = "app_regist_info";

    private Uni_Constances() {

    }


}
