// Stand-in for the online licence service (which can't be had): a small HTTP server on
// 127.0.0.1 that always refuses. get-license.do answers every request with a refusal in the
// service's form ("1001" followed by {"result":"fail","message":...}) and never hands out a
// licence; validate.do keeps the check reports it is sent. Point AuthorizationBeanOL.LIC_SERVER /
// LIC_TEST_SERVER at baseUrl().
package com.welleren.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LicenceServerStandIn {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<JSONObject> licenceRequests = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();

    public LicenceServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dlxkpt/license/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** e.g. http://127.0.0.1:41234/dlxkpt/license/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dlxkpt/license/";
    }

    public synchronized List<JSONObject> licenceRequests() {
        return new ArrayList<>(licenceRequests);
    }

    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject data = readData(ex.getRequestURI().getRawQuery());
            String body;
            if (path.endsWith("/get-license.do")) {
                synchronized (this) {
                    licenceRequests.add(data);
                }
                JSONObject answer = new JSONObject();
                answer.put("result", "fail");
                answer.put("message", "授权被拒绝：序列号 " + data.optString("serialNum") + " 无效");
                body = "1001" + answer;
            } else if (path.endsWith("/validate.do")) {
                synchronized (this) {
                    reports.add(data);
                }
                body = "1001" + new JSONObject().put("result", "success").put("message", "");
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        } catch (JSONException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    private static JSONObject readData(String rawQuery) throws IOException, JSONException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("data=")) {
                    return new JSONObject(URLDecoder.decode(pair.substring(5), "UTF-8"));
                }
            }
        }
        return new JSONObject();
    }
}
