// Stand-in for the administrative division server (which can't be had): a small HTTP server on
// 127.0.0.1 that answers the division queries of the offline map download (ZQHelper) from the
// divisions put into it: /web-ws/ws/rest/zq/queryChild/{id or code}/{mode}/{type} lists the
// children of a division ({"child":[{id, pid, code, name, level, center}]}), and
// /web-ws/ws/rest/zq/queryByCode/{code}/{type} gives a division with its shape as WKT
// ({"code", "name", "level", "shape"}). Unknown divisions get 404. It keeps the paths asked for,
// and stops by itself after its lifetime (or on stop()). Callers put address() ("127.0.0.1:port")
// where the code takes the server's host (ZQHelper.HOST_QUERY).
// It also stands in for the map service's reverse geocoder (api.tianditu.gov.cn, sent here as to a
// proxy: geocoderAddress()): GET .../geocoder?postStr={'lon':X,'lat':Y,'ver':1}&type=geocode answers
// {"status":"0","result":{"formatted_address"}}, the names of the division whose outline holds the
// point and of its parents (浙江省杭州市余杭区良渚街道), "" where no outline holds it. (Its own socket:
// HttpServer refuses the braces that the callers leave in the query.)
package standin.division;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DivisionServerStandIn {
    private static final String ROOT = "/web-ws/ws/rest/zq/";

    private static class Division {
        long id;
        long pid;
        String code;
        String name;
        int level;
        String shape;
    }

    private final Map<String, Division> byCode = new LinkedHashMap<>();
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ServerSocket geocoder;

    public DivisionServerStandIn(long lifetimeMillis) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
        geocoder = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread geocoding = new Thread(this::geocode, "geocoder-stand-in");
        geocoding.setDaemon(true);
        geocoding.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(lifetimeMillis);
            } catch (InterruptedException e) {
                return;
            }
            stop();
        }, "division-server-lifetime");
        stopper.setDaemon(true);
        stopper.start();
    }

    /** host:port, what the code puts after "http://". */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a division under its parent (pid), with its outline as WKT in WGS84 (may be null). */
    public synchronized void put(long id, long pid, String code, String name, int level, String wkt) {
        Division d = new Division();
        d.id = id;
        d.pid = pid;
        d.code = code;
        d.name = name;
        d.level = level;
        d.shape = wkt;
        byCode.put(code, d);
    }

    /** The paths asked for, in order. */
    public List<String> asked() {
        return new ArrayList<>(asked);
    }

    /** host:port of the geocoder, where the geocoder's host is sent. */
    public String geocoderAddress() {
        return "127.0.0.1:" + geocoder.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        try {
            geocoder.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private void geocode() {
        Pattern lonLat = Pattern.compile("/geocoder\\?.*'lon':([-.0-9]+),'lat':([-.0-9]+)");
        while (!geocoder.isClosed()) {
            try (Socket client = geocoder.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String request = URLDecoder.decode(in.readLine(), StandardCharsets.UTF_8);
                while (!in.readLine().isEmpty()) {
                    // past the headers, which are not read
                }
                Matcher at = lonLat.matcher(request);
                byte[] body = at.find() ? new JSONObject().put("status", "0").put("result", new JSONObject().put(
                        "formatted_address", placeName(Double.parseDouble(at.group(1)), Double.parseDouble(at.group(2)))))
                        .toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
                OutputStream out = client.getOutputStream();
                out.write(((body.length > 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: application/json;"
                        + " charset=utf-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(body);
            } catch (IOException | JSONException | ParseException | RuntimeException e) {
                // a closed socket ends the loop; a bad request gets no answer
            }
        }
    }

    /** The names of the deepest division whose outline holds the point and of its parents; "" if none. */
    private synchronized String placeName(double lon, double lat) throws ParseException {
        Division at = null;
        for (Division d : byCode.values()) {
            if (d.shape != null && (at == null || d.level > at.level) && new WKTReader().read(d.shape)
                    .covers(new GeometryFactory().createPoint(new Coordinate(lon, lat)))) {
                at = d;
            }
        }
        StringBuilder name = new StringBuilder();
        for (Division d = at; d != null; d = byId(d.pid)) {
            name.insert(0, d.name);
        }
        return name.toString();
    }

    private Division byId(long id) {
        for (Division d : byCode.values()) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            String[] parts = path.substring(ROOT.length()).split("/");
            JSONObject answer = null;
            if (parts.length == 4 && parts[0].equals("queryChild")) {
                answer = children(parts[1], parts[2]);
            } else if (parts.length == 3 && parts[0].equals("queryByCode")) {
                answer = division(parts[1]);
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (JSONException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** mode 0: the parent's id, otherwise its code. */
    private synchronized JSONObject children(String key, String mode) throws JSONException {
        Division parent = null;
        for (Division d : byCode.values()) {
            if ("0".equals(mode) ? Long.toString(d.id).equals(key) : d.code.equals(key)) {
                parent = d;
            }
        }
        long parentId = parent != null ? parent.id : parseLong(key);
        JSONArray list = new JSONArray();
        for (Division d : byCode.values()) {
            if (d.pid == parentId) {
                list.put(new JSONObject().put("id", d.id).put("pid", d.pid).put("code", d.code)
                        .put("name", d.name).put("level", d.level).put("center", centre(d.shape)));
            }
        }
        return new JSONObject().put("child", list);
    }

    private synchronized JSONObject division(String code) throws JSONException {
        Division d = byCode.get(code);
        if (d == null) {
            return null;
        }
        return new JSONObject().put("code", d.code).put("name", d.name).put("level", d.level)
                .put("shape", d.shape == null ? JSONObject.NULL : d.shape);
    }

    /** The first vertex of the outline, as a POINT. */
    private static String centre(String wkt) {
        if (wkt == null) {
            return "null";
        }
        String digits = wkt.replaceAll("^[^0-9-]*", "");
        String[] xy = digits.split("[,)]")[0].trim().split("\\s+");
        return "POINT (" + xy[0] + " " + xy[1] + ")";
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }
}
