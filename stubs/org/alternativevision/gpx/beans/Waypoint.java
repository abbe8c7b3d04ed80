/* Stand-in for the org.alternativevision.gpx library (not served by any registry): the GPX beans and a
   writer of GPX 1.1 documents, with the members this program calls. */
package org.alternativevision.gpx.beans;

import java.util.Date;

public class Waypoint {
    private Double latitude;
    private Double longitude;
    private Date time;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
