// Stand-in for GDAL's native part (not to be had for Android): the state behind the GDAL objects that
// the program makes (FireLocation's DEM lookup, ImportShapeAcvity's .prj reading). Rasters are read
// from ESRI ASCII grids (.asc, with an optional .prj beside them); other raster formats do not open.
// WKT is read into a proj4 definition for geographic, Transverse Mercator and Mercator systems.
package com.lorvetec.api.shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Gdal {
    /** The state of each GDAL Java object made under the stand-in. */
    static final Map<Object, Object> state = Collections.synchronizedMap(new IdentityHashMap<>());
    static final Map<String, String> config = Collections.synchronizedMap(new java.util.HashMap<>());

    private Gdal() {
    }

    /** An ESRI ASCII grid. */
    public static final class Grid {
        int cols, rows;
        double[] geoTransform;
        float[] cells;
        String wkt = "";

        /** The grid at path, or null when it is not an ASCII grid. */
        static Grid read(String path) {
            try {
                String[] tok = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII).trim().split("\\s+");
                Map<String, Double> h = new java.util.HashMap<>();
                int i = 0;
                while (i + 1 < tok.length && Character.isLetter(tok[i].charAt(0))) {
                    h.put(tok[i].toLowerCase(Locale.ROOT), Double.parseDouble(tok[i + 1]));
                    i += 2;
                }
                Grid g = new Grid();
                g.cols = h.get("ncols").intValue();
                g.rows = h.get("nrows").intValue();
                double cell = h.get("cellsize");
                double x0 = h.containsKey("xllcorner") ? h.get("xllcorner") : h.get("xllcenter") - cell / 2;
                double y0 = h.containsKey("yllcorner") ? h.get("yllcorner") : h.get("yllcenter") - cell / 2;
                g.geoTransform = new double[]{x0, cell, 0, y0 + g.rows * cell, 0, -cell};
                g.cells = new float[g.cols * g.rows];
                for (int k = 0; k < g.cells.length; k++) g.cells[k] = Float.parseFloat(tok[i + k]);
                File prj = new File(path.replaceAll("\\.[^./]*$", "") + ".prj");
                g.wkt = prj.isFile() ? new String(Files.readAllBytes(prj.toPath()), StandardCharsets.UTF_8).trim() : Srs.wkt(4326);
                return g;
            } catch (Exception e) {
                return null;
            }
        }

        /** Reads a window into buf, row by row; 0 (CE_None) or 3 (CE_Failure) outside the grid. */
        int read(int x, int y, int w, int hgt, float[] buf) {
            if (x < 0 || y < 0 || x + w > cols || y + hgt > rows || buf == null || buf.length < w * hgt) return 3;
            for (int r = 0; r < hgt; r++) System.arraycopy(cells, (y + r) * cols + x, buf, r * w, w);
            return 0;
        }
    }

    private static final Pattern NUM = Pattern.compile("-?[0-9.]+(?:[eE][-+]?[0-9]+)?");

    private static String param(String wkt, String name) {
        Matcher m = Pattern.compile("PARAMETER\\[\"" + name + "\"\\s*,\\s*(" + NUM.pattern() + ")", Pattern.CASE_INSENSITIVE).matcher(wkt);
        return m.find() ? m.group(1) : "0";
    }

    /** The proj4 definition that a WKT text describes, or "" when it cannot be read. */
    public static String proj4OfWkt(String wkt) {
        if (wkt == null || wkt.trim().isEmpty()) return "";
        wkt = wkt.trim();
        // The last AUTHORITY of the text belongs to the whole system.
        Matcher a = Pattern.compile("AUTHORITY\\[\"EPSG\"\\s*,\\s*\"?(\\d+)\"?\\]\\s*\\]\\s*$").matcher(wkt);
        if (a.find()) {
            String p = Srs.proj4(Integer.parseInt(a.group(1)));
            if (p != null) return p;
        }
        Matcher s = Pattern.compile("SPHEROID\\[\"[^\"]*\"\\s*,\\s*(" + NUM.pattern() + ")\\s*,\\s*(" + NUM.pattern() + ")").matcher(wkt);
        if (!s.find()) return "";
        double ax = Double.parseDouble(s.group(1)), rf = Double.parseDouble(s.group(2));
        String ellps;
        if (ax == 6378137 && Math.abs(rf - 298.257222101) < 1e-8) ellps = "+ellps=GRS80";
        else if (ax == 6378137 && Math.abs(rf - 298.257223563) < 1e-8) ellps = "+datum=WGS84";
        else if (ax == 6378245 && Math.abs(rf - 298.3) < 1e-8) ellps = "+ellps=krass";
        else if (ax == 6378140 && Math.abs(rf - 298.257) < 1e-8) ellps = "+ellps=IAU76";
        else ellps = "+a=" + ax + " +rf=" + rf;
        String upper = wkt.toUpperCase(Locale.ROOT);
        if (upper.startsWith("GEOGCS")) return "+proj=longlat " + ellps + " +no_defs";
        if (!upper.startsWith("PROJCS")) return "";
        Matcher pr = Pattern.compile("PROJECTION\\[\"([^\"]+)\"").matcher(wkt);
        String proj = pr.find() ? pr.group(1).toLowerCase(Locale.ROOT) : "";
        String common = " +x_0=" + param(wkt, "false_easting") + " +y_0=" + param(wkt, "false_northing") + " " + ellps + " +units=m +no_defs";
        if (proj.contains("transverse_mercator") || proj.contains("gauss")) {
            String k = param(wkt, "scale_factor");
            return "+proj=tmerc +lat_0=" + param(wkt, "latitude_of_origin") + " +lon_0=" + param(wkt, "central_meridian")
                    + " +k=" + ("0".equals(k) ? "1" : k) + common;
        }
        if (proj.contains("mercator")) {
            return "+proj=merc +lon_0=" + param(wkt, "central_meridian") + " +k=1" + common;
        }
        return "";
    }
}
