/*
 * Mutable bean that holds watermark style settings as strings, together with a visibility flag and
 * a Location. The string fields start as "", so their getters return an empty string rather than
 * null until a setter runs; setters accept null and store it as given.
 */
package main.java.com.mz_map_adjunct.bean;

import android.location.Location;

public class WaterMark {
    // watermark
    private String waterMTLocation = "";

    private String waterMTSize = "";

    private String waterMTColor = "";

    private String waterMTAlpha = "";

    private String waterMBcolor = "";

    private String waterMBalpha = "";

    private String waterMShowC = "";

    /**
     * Defaults to false until setWaterMIsShow(true) is called.
     */
    private boolean waterMIsShow;

    private Location location;

    public String getWaterMTLocation() {
        return waterMTLocation;
    }

    /**
     * Stores the value as given with no parsing or validation; the same holds for the other string
     * setters.
     */
    public void setWaterMTLocation(String waterMTLocation) {
        this.waterMTLocation = waterMTLocation;
    }

    public String getWaterMTSize() {
        return waterMTSize;
    }

    public void setWaterMTSize(String waterMTSize) {
        this.waterMTSize = waterMTSize;
    }

    public String getWaterMTColor() {
        return waterMTColor;
    }

    public void setWaterMTColor(String waterMTColor) {
        this.waterMTColor = waterMTColor;
    }

    public String getWaterMTAlpha() {
        return waterMTAlpha;
    }

    public void setWaterMTAlpha(String waterMTAlpha) {
        this.waterMTAlpha = waterMTAlpha;
    }

    public String getWaterMBcolor() {
        return waterMBcolor;
    }

    public void setWaterMBcolor(String waterMBcolor) {
        this.waterMBcolor = waterMBcolor;
    }

    public String getWaterMBalpha() {
        return waterMBalpha;
    }

    public void setWaterMBalpha(String waterMBalpha) {
        this.waterMBalpha = waterMBalpha;
    }

    public String getWaterMShowC() {
        return waterMShowC;
    }

    public void setWaterMShowC(String waterMShowC) {
        this.waterMShowC = waterMShowC;
    }

    public boolean isWaterMIsShow() {
        return waterMIsShow;
    }

    public void setWaterMIsShow(boolean waterMIsShow) {
        this.waterMIsShow = waterMIsShow;
    }
}
