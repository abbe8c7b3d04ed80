/* Stand-in for the org.alternativevision.gpx library (not served by any registry): the GPX beans and a
   writer of GPX 1.1 documents, with the members this program calls. */
package org.alternativevision.gpx.beans;

import java.util.HashSet;

public class GPX {
    private final HashSet<Track> tracks = new HashSet<>();

    public void addTrack(Track track) {
        tracks.add(track);
    }

    public HashSet<Track> getTracks() {
        return tracks;
    }
}
