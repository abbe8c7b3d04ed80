/*
 * Record abstraction: a table id, string values read and written by key, an adjunct model that
 * callers must check for null, and save; the constants number the image, video and audio adjunct
 * types.
 */
package com.lorvetec.common.formview.bean;

import com.lorvetec.common.formview.model.IAdjunctModel;

public interface IDataBean {

    public static final int ADJUNCT_TYPE_IMAGE = 0;
    public static final int ADJUNCT_TYPE_VIDEO = 1;
    public static final int ADJUNCT_TYPE_AUDIO = 2;

    String getTableId();
    String getValue(String key);
    boolean setValue(String key, String value);
    IAdjunctModel getAdjunctModel();

    boolean save();
}
