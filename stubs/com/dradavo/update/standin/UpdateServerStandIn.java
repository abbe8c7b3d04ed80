// Stand-in for the app update server (which can't be had): a small HTTP server on 127.0.0.1
// that keeps the releases published to it and answers the update module's requests from them:
// the grey-scale check (verifyAppUpdate), the device report (uploadAppInfo), the package
// download (downloadApp), the plain checks of UpdateManager (appinfo, updatelogs, apk), and
// the files of the update space (configuration/data update packages, files/<name>).
// Point GrayScaleUpdateStrings.baseUpdatePath and UpdateManager's addresses at baseUrl().
package com.dradavo.update.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateServerStandIn {

    /** One published release of an app. */
    public static class Release {
        final int versionCode;
        final String versionName;
        final String info;
        final boolean force;
        final byte[] apk;
        final String time;

        Release(int versionCode, String versionName, String info, boolean force, byte[] apk, String time) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.info = info;
            this.force = force;
            this.apk = apk;
            this.time = time;
        }
    }

    private final Map<String, List<Release>> releases = new HashMap<>();
    private final List<JSONObject> deviceReports = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public UpdateServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobile-app/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** e.g. http://127.0.0.1:41234/mobile-app */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile-app";
    }

    public synchronized void publish(String appId, int versionCode, String versionName, String info, boolean force,
                                     byte[] apk, String time) {
        releases.computeIfAbsent(appId, k -> new ArrayList<>())
                .add(new Release(versionCode, versionName, info, force, apk, time));
    }

    /** Puts a file into the update space (served at filesUrl() + name). */
    public synchronized void publishFile(String name, byte[] content) {
        files.put(name, content);
    }

    /** e.g. http://127.0.0.1:41234/mobile-app/files/ */
    public String filesUrl() {
        return baseUrl() + "/files/";
    }

    public synchronized List<JSONObject> deviceReports() {
        return new ArrayList<>(deviceReports);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private synchronized Release latest(String appId) {
        List<Release> list = releases.get(appId);
        Release best = null;
        if (list != null) {
            for (Release r : list) {
                if (best == null || r.versionCode > best.versionCode) {
                    best = r;
                }
            }
        }
        return best;
    }

    private synchronized Release find(String appId, String versionName) {
        List<Release> list = releases.get(appId);
        if (list != null) {
            for (Release r : list) {
                if (r.versionName.equals(versionName) || String.valueOf(r.versionCode).equals(versionName)) {
                    return r;
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/mobile-app".length());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/app/update/v1/verifyAppUpdate")) {
                JSONObject req = new JSONObject(readBody(ex));
                String appId = req.optString("app_id");
                int current = parseInt(req.optString("app_version"));
                Release r = latest(appId);
                JSONObject resp = new JSONObject();
                resp.put("success", true);
                if (r == null) {
                    resp.put("code", "1020").put("msg", "no release for " + appId);
                } else if (r.versionCode <= current) {
                    resp.put("code", "1010").put("msg", "latest");
                } else {
                    JSONObject datas = new JSONObject();
                    datas.put("need_update", true);
                    datas.put("version", r.versionName);
                    datas.put("update_info", r.info);
                    datas.put("force_update", r.force);
                    datas.put("download_address", baseUrl() + "/app/update/v1/downloadApp?app_id=" + appId
                            + "&version=" + r.versionCode);
                    resp.put("code", "1000").put("msg", "").put("datas", datas);
                }
                sendJson(ex, resp);
            } else if (path.equals("/app/update/v1/uploadAppInfo")) {
                JSONObject req = new JSONObject(readBody(ex));
                synchronized (this) {
                    deviceReports.add(req);
                }
                sendJson(ex, new JSONObject().put("code", "1000").put("success", true).put("msg", ""));
            } else if (path.equals("/app/update/v1/downloadApp")) {
                Release r = find(query.get("app_id"), query.get("version"));
                sendBytes(ex, r == null ? null : r.apk);
            } else if (path.startsWith("/app/appinfo/v1/")) {
                String[] ids = path.substring("/app/appinfo/v1/".length()).split("/");
                Release r = ids.length == 2 ? latest(ids[1]) : null;
                JSONObject resp = new JSONObject();
                if (r == null) {
                    resp.put("success", false).put("msg", "指定目录不存在");
                } else {
                    Release force = null;
                    for (Release each : releases.get(ids[1])) {
                        if (each.force && (force == null || each.versionCode > force.versionCode)) {
                            force = each;
                        }
                    }
                    JSONObject datas = new JSONObject();
                    datas.put("latest_version", r.versionName);
                    datas.put("latest_force_version", force == null ? "" : force.versionName);
                    datas.put("download_url", baseUrl() + "/app/apk/v1/" + ids[0] + "/" + ids[1]);
                    datas.put("app_package", "");
                    datas.put("authcode", ids[0]);
                    datas.put("deputy_id", ids[1]);
                    datas.put("app_name", ids[1]);
                    resp.put("success", true).put("msg", "").put("datas", datas);
                }
                sendJson(ex, resp);
            } else if (path.startsWith("/app/updatelogs/v1/")) {
                String[] ids = path.substring("/app/updatelogs/v1/".length()).split("/");
                JSONArray datas = new JSONArray();
                synchronized (this) {
                    List<Release> list = ids.length == 2 ? releases.get(ids[1]) : null;
                    if (list != null) {
                        for (Release r : list) {
                            datas.put(new JSONObject().put("update_time", r.time)
                                    .put("version_code", String.valueOf(r.versionCode))
                                    .put("version", r.versionName).put("content", r.info));
                        }
                    }
                }
                sendJson(ex, new JSONObject().put("success", true).put("msg", "").put("datas", datas));
            } else if (path.startsWith("/files/")) {
                byte[] content;
                synchronized (this) {
                    content = files.get(path.substring("/files/".length()));
                }
                sendBytes(ex, content);
            } else if (path.startsWith("/app/apk/v1/")) {
                String[] ids = path.substring("/app/apk/v1/".length()).split("/");
                Release r = ids.length == 2 ? latest(ids[1]) : null;
                sendBytes(ex, r == null ? null : r.apk);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (JSONException e) {
            byte[] b = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(400, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static void sendBytes(HttpExchange ex, byte[] bytes) throws IOException {
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
