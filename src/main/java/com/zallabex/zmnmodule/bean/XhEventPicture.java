/*
 * Describes one event picture by its event number, picture name and int type, and can give the
 * picture's bare file name.
 */
package com.zallabex.zmnmodule.bean;

import java.io.File;
import java.io.Serializable;

public class XhEventPicture implements Serializable {
    private String xh_event_num;
    private String xh_event_picture_name;
    private int xh_event_picture_type;

    public String getXh_event_num() {
        return xh_event_num;
    }

    public void setXh_event_num(String xh_event_num) {
        this.xh_event_num = xh_event_num;
    }

    public int getXh_event_picture_type() {
        return xh_event_picture_type;
    }

    public void setXh_event_picture_type(int xh_event_picture_type) {
        this.xh_event_picture_type = xh_event_picture_type;
    }

    public String getXh_event_picture_name() {
        return xh_event_picture_name;
    }

    public void setXh_event_picture_name(String xh_event_picture_name) {
        this.xh_event_picture_name = xh_event_picture_name;
    }

    /**
     * Returns the last path segment of the stored name: "a/b/c.jpg" gives "c.jpg", and a name with
     * no separator comes back unchanged. A null name makes the File constructor throw
     * NullPointerException.
     */
    public String getName(){
        return new File(getXh_event_picture_name()).getName();
    }
}
