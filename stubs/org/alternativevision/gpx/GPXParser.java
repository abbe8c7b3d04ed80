/* Stand-in for the org.alternativevision.gpx library (not served by any registry): the GPX beans and a
   writer of GPX 1.1 documents, with the members this program calls. */
package org.alternativevision.gpx;

import org.alternativevision.gpx.beans.GPX;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class GPXParser {

    /**
     * Writes the GPX as a GPX 1.1 document: each track one trk with one trkseg of its points.
     */
    public void writeGPX(GPX gpx, OutputStream out) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        w.write("<gpx version=\"1.1\" creator=\"GPXParser\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
        for (Track track : gpx.getTracks()) {
            w.write("  <trk>\n    <trkseg>\n");
            if (track.getTrackPoints() != null) {
                for (Waypoint wp : track.getTrackPoints()) {
                    w.write("      <trkpt lat=\"" + wp.getLatitude() + "\" lon=\"" + wp.getLongitude() + "\">");
                    if (wp.getTime() != null) {
                        w.write("<time>" + format.format(wp.getTime()) + "</time>");
                    }
                    w.write("</trkpt>\n");
                }
            }
            w.write("    </trkseg>\n  </trk>\n");
        }
        w.write("</gpx>\n");
        w.flush();
    }
}
