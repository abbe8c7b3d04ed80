/* Stand-in for the org.alternativevision.gpx library (not served by any registry): the GPX beans and a
   writer of GPX 1.1 documents, with the members this program calls. */
package org.alternativevision.gpx.beans;

import java.util.ArrayList;

public class Track {
    private ArrayList<Waypoint> trackPoints;

    public ArrayList<Waypoint> getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(ArrayList<Waypoint> trackPoints) {
        this.trackPoints = trackPoints;
    }
}
