// Stand-in for the data server (which can't be had): a small HTTP server on 127.0.0.1 that
// speaks the data service's project protocol (dataSyncService/projectdata create, getState,
// download, upload) from the data it holds. It keeps one project (a folder holding a .zdb) per
// data scheme; a download request packs that project into a zip; an uploaded increment package
// (a zip of a .zdb whose <table>_A / _U / _D tables hold the added, changed and deleted records)
// is kept and merged into the project's database by MZGUID, so the next download brings it back.
// It also answers the app service's division query (queryZqChildren.do) from the divisions put
// into it, for the division tree of a download, and the app service's login (getPublicKey.do,
// auth.do, getUserInfo.do) for the users put into it: the password comes RSA-encrypted with the
// key the server hands out, is decrypted and checked; a login gets a token, which getUserInfo
// takes for the user's name, id and division. A logged-in user's file upload (uploadFile.do, e.g. a
// zip of the project's tracks) is kept when its MD5 matches the fjHash sent with it. A mission's
// details (<scheme project>/v1/mission_info.do, a form with token, user_id, mission_id) answer
// {"code":"100","data":{"enableUpload":..}} for a logged-in user, code 106 for a token it doesn't know.
// Callers pass "127.0.0.1:<port>" (address()) where the code takes the server address.
package com.tornelor.standin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class DataServerStandIn {

    private static final String KEY = "MZGUID";

    /** State of one request (uuid): Y done, N failed, with the server's message. */
    private static class Task {
        String state;
        String message = "";
        String detailMessage = "";
        File zip;
    }

    private final File store;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, File> projects = new HashMap<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, List<File>> uploads = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final List<String[]> divisions = new ArrayList<>();
    /** name -> password, user id, user name, division code, division name */
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> missions = new HashMap<>();
    private final List<File> files = new ArrayList<>();
    private final KeyPair key;

    /** store: a folder the server keeps its projects, packages and uploads in. */
    public DataServerStandIn(File store) throws IOException {
        this.store = store;
        store.mkdirs();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dataSyncService/projectdata/", this::handle);
        server.createContext("/", this::handleService);
        server.setExecutor(executor);
        server.start();
    }

    /** host:port, what the code puts after "http://". */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Takes a copy of a project folder (holding its .zdb) as the data of a scheme. */
    public synchronized void putProject(String schemeId, File projectFolder) throws IOException {
        File dir = new File(store, "projects/" + schemeId + "/" + projectFolder.getName());
        deleteAll(dir.getParentFile());
        copyAll(projectFolder, dir);
        projects.put(schemeId, dir);
    }

    /** The project folder the server holds for a scheme. */
    public synchronized File project(String schemeId) {
        return projects.get(schemeId);
    }

    /** The increment packages uploaded for a scheme, oldest first. */
    public synchronized List<File> uploads(String schemeId) {
        List<File> list = uploads.get(schemeId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Adds a division (code, name) under its parent's code, for the division tree of a download. */
    public synchronized void putDivision(String parentCode, String code, String name) {
        divisions.add(new String[]{parentCode, code, name});
    }

    /** Adds a user of the app service: login name and password, user id and name, the user's division. */
    public synchronized void putUser(String name, String password, String userId, String userName,
                                     String zqCode, String zqName) {
        users.put(name, new String[]{password, userId, userName, zqCode, zqName});
    }

    /** Adds a mission (its id) and whether its data may be uploaded (1 yes, 0 no). */
    public synchronized void putMission(String missionId, int enableUpload) {
        missions.put(missionId, enableUpload);
    }

    /** Forgets the tokens handed out, as when the logins expire. */
    public synchronized void expireLogins() {
        tokens.clear();
    }

    /** The files uploaded through uploadFile.do, oldest first. */
    public synchronized List<File> files() {
        return new ArrayList<>(files);
    }

    /** The msg_body of each data request received. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The app service (<service>/<action>.do): a form with version and param (JSON whose actionParam
     * holds the action's values). The answer is "1001" and a JSON object: action, status ("1" done),
     * msg, and actionData with the action's result.
     */
    private void handleService(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String action = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
            byte[] body = readAll(ex.getRequestBody());
            String query = ex.getRequestURI().getRawQuery();
            String param = formValue(query == null ? "" : query, "param");
            if (param == null) {
                param = formValue(new String(body, StandardCharsets.UTF_8), "param");
            }
            JSONObject request = param == null ? new JSONObject() : new JSONObject(param);
            JSONObject values = request.optJSONObject("actionParam");
            JSONObject answer;
            if ("mission_info".equals(action)) {
                String form = new String(body, StandardCharsets.UTF_8);
                sendJson(ex, missionInfo(formValue(form, "token"), formValue(form, "mission_id")));
                return;
            }
            switch (action) {
                case "getPublicKey":
                    answer = publicKey();
                    action = "publicKey";
                    break;
                case "auth":
                    answer = auth(values.optString("name"), values.optString("password"));
                    break;
                case "getUserInfo":
                    answer = userInfo(values.optString("token"));
                    break;
                case "queryZqChildren":
                    answer = children(values.getString("zqCode"));
                    break;
                case "uploadFile":
                    answer = uploadFile(request.optString("token"), values, body);
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    return;
            }
            byte[] bytes = ("1001" + answer.put("action", action)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (JSONException | NullPointerException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    /** The key the password is encrypted with: modulus ("module") and exponent ("empoent") in hex. */
    private JSONObject publicKey() throws JSONException {
        RSAPublicKey pub = (RSAPublicKey) key.getPublic();
        JSONObject publicKey = new JSONObject().put("module", pub.getModulus().toString(16))
                .put("empoent", pub.getPublicExponent().toString(16));
        return done(new JSONObject().put("version", "1001").put("publicKey", publicKey));
    }

    /** A login: the password (hex of RSA blocks of its bytes in reverse order) checked against the user's. */
    private synchronized JSONObject auth(String name, String encrypted) throws JSONException {
        String[] user = users.get(name);
        if (user == null || !user[0].equals(decrypt(encrypted))) {
            return new JSONObject().put("status", "-1").put("msg", "用户名或者密码出错");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, name);
        return done(new JSONObject().put("version", "1001").put("token", token));
    }

    private synchronized JSONObject userInfo(String token) throws JSONException {
        String[] user = users.get(tokens.get(token));
        if (user == null) {
            return new JSONObject().put("status", "0").put("msg", "登录已失效，请重新登录");
        }
        return done(new JSONObject().put("version", "1001").put("userId", user[1]).put("userName", user[2])
                .put("zqCode", user[3]).put("zqName", user[4]));
    }

    /** A file sent by a logged-in user, kept when its MD5 (upper-case hex) is the fjHash sent with it. */
    private synchronized JSONObject uploadFile(String token, JSONObject values, byte[] body) throws JSONException, IOException {
        if (!tokens.containsKey(token)) {
            return new JSONObject().put("status", "0").put("msg", "登录已失效，请重新登录");
        }
        String hash;
        try {
            hash = String.format("%032X", new BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(body)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        if (!hash.equalsIgnoreCase(values.optString("fjHash"))) {
            return new JSONObject().put("status", "-1").put("actionData", new JSONObject().put("msg", "文件校验失败"));
        }
        File file = new File(store, "files/" + values.optString("userId") + "/" + hash + "." + values.optString("fjType"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        files.add(file);
        return done(new JSONObject().put("msg", "操作成功"));
    }

    /** A mission's details: code 106 for a token not handed out, 101 for a mission not put in. */
    private synchronized JSONObject missionInfo(String token, String missionId) throws JSONException {
        if (!tokens.containsKey(token)) {
            return new JSONObject().put("code", "106").put("message", "登录已失效，请重新登录");
        }
        Integer enableUpload = missions.get(missionId);
        if (enableUpload == null) {
            return new JSONObject().put("code", "101").put("message", "任务不存在");
        }
        return new JSONObject().put("code", "100").put("data", new JSONObject().put("enableUpload", enableUpload));
    }

    /** A division's children ({"children":[{code, name}]}). */
    private synchronized JSONObject children(String parent) throws JSONException {
        org.json.JSONArray children = new org.json.JSONArray();
        for (String[] d : divisions) {
            if (d[0].equals(parent)) {
                children.put(new JSONObject().put("code", d[1]).put("name", d[2]));
            }
        }
        return done(new JSONObject().put("children", children));
    }

    private static JSONObject done(JSONObject actionData) throws JSONException {
        return new JSONObject().put("status", "1").put("actionData", actionData.put("status", "1"));
    }

    /** The password from its hex RSA blocks (each one modulus long), its bytes put back in order; null if unreadable. */
    private String decrypt(String hex) {
        RSAPrivateKey priv = (RSAPrivateKey) key.getPrivate();
        int block = (priv.getModulus().bitLength() + 7) / 8 * 2;
        if (hex.isEmpty() || hex.length() % block != 0 || !hex.matches("[0-9a-fA-F]+")) {
            return null;
        }
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i += block) {
            byte[] b = new BigInteger(hex.substring(i, i + block), 16).modPow(priv.getPrivateExponent(), priv.getModulus())
                    .toByteArray();
            int skip = b[0] == 0 ? 1 : 0;
            plain.write(b, skip, b.length - skip);
        }
        byte[] bytes = plain.toByteArray();
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte t = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = t;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] parts = ex.getRequestURI().getPath().substring("/dataSyncService/projectdata/".length()).split("/");
            if (parts.length != 3) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String action = parts[0];
            String scheme = parts[1];
            String uuid = parts[2];
            byte[] body = readAll(ex.getRequestBody());
            switch (action) {
                case "create":
                    sendJson(ex, create(scheme, uuid, formValue(new String(body, StandardCharsets.UTF_8), "msg_body")));
                    break;
                case "getState":
                    sendJson(ex, state(uuid));
                    break;
                case "download":
                    download(ex, uuid);
                    break;
                case "upload":
                    sendJson(ex, upload(scheme, uuid, ex.getRequestHeaders().getFirst("Content-Type"), body));
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
            }
        } catch (JSONException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject create(String scheme, String uuid, String msgBody) throws JSONException, IOException {
        if (msgBody != null) {
            requests.add(new JSONObject(msgBody));
        }
        File project = projects.get(scheme);
        if (project == null) {
            return new JSONObject().put("retCode", "101").put("message", "方案不存在：" + scheme);
        }
        Task task = new Task();
        task.zip = new File(store, "packages/" + uuid + ".zip");
        task.zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(task.zip))) {
            zipInto(out, project, project.getName());
        }
        task.state = "Y";
        tasks.put(uuid, task);
        return new JSONObject().put("retCode", "100").put("message", "");
    }

    private synchronized JSONObject state(String uuid) throws JSONException {
        Task task = tasks.get(uuid);
        if (task == null) {
            return new JSONObject().put("state", "N").put("message", "任务不存在：" + uuid)
                    .put("detailMessage", new JSONObject().put("partialSubmission", false).toString());
        }
        return new JSONObject().put("state", task.state).put("message", task.message).put("detailMessage", task.detailMessage);
    }

    private void download(HttpExchange ex, String uuid) throws IOException {
        File zip;
        synchronized (this) {
            Task task = tasks.get(uuid);
            zip = task == null ? null : task.zip;
        }
        if (zip == null || !zip.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, zip.length());
        try (OutputStream out = ex.getResponseBody(); InputStream in = new FileInputStream(zip)) {
            copy(in, out);
        }
    }

    private synchronized JSONObject upload(String scheme, String uuid, String contentType, byte[] body)
            throws JSONException, IOException {
        byte[] file = multipartFile(contentType, body);
        if (file == null) {
            return new JSONObject().put("retCode", "102").put("message", "没有上传文件");
        }
        File kept = new File(store, "uploads/" + scheme + "/" + uuid + ".zip");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), file);
        uploads.computeIfAbsent(scheme, k -> new ArrayList<>()).add(kept);
        Task task = new Task();
        tasks.put(uuid, task);
        File project = projects.get(scheme);
        if (project == null) {
            task.state = "N";
            task.message = "方案不存在：" + scheme;
            task.detailMessage = new JSONObject().put("partialSubmission", false).toString();
            return new JSONObject().put("retCode", "100");
        }
        try {
            merge(kept, findZdb(project));
            task.state = "Y";
            task.detailMessage = new JSONObject().put("partialSubmission", false).toString();
        } catch (Exception e) {
            task.state = "N";
            task.message = "合并增量失败：" + e;
            task.detailMessage = new JSONObject().put("partialSubmission", false).toString();
        }
        return new JSONObject().put("retCode", "100");
    }

    /** Applies the <table>_A / _U / _D tables of the increment's database to the project's. */
    private void merge(File incrementZip, File projectZdb) throws IOException {
        File dir = new File(store, "merge/" + System.nanoTime());
        dir.mkdirs();
        try {
            unzip(incrementZip, dir);
            File increment = findZdb(dir);
            if (increment == null || projectZdb == null) {
                throw new IOException("no database in the package or the project");
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(projectZdb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            try {
                db.execSQL("ATTACH DATABASE ? AS inc", new Object[]{increment.getAbsolutePath()});
                List<String> incTables = new ArrayList<>();
                try (Cursor c = db.rawQuery("SELECT name FROM inc.sqlite_master WHERE type='table'", null)) {
                    while (c.moveToNext()) {
                        incTables.add(c.getString(0));
                    }
                }
                db.beginTransaction();
                try {
                    for (String name : incTables) {
                        if (name.length() < 3 || name.charAt(name.length() - 2) != '_') {
                            continue;
                        }
                        String table = name.substring(0, name.length() - 2);
                        char kind = Character.toUpperCase(name.charAt(name.length() - 1));
                        List<String> cols = commonColumns(db, table, name);
                        if (cols.isEmpty() || !cols.contains(KEY)) {
                            continue;
                        }
                        String q = "\"" + table + "\"";
                        String qi = "inc.\"" + name + "\"";
                        if (kind == 'D' || kind == 'U') {
                            db.execSQL("DELETE FROM " + q + " WHERE " + KEY + " IN (SELECT " + KEY + " FROM " + qi + ")");
                        }
                        if (kind == 'A' || kind == 'U') {
                            List<String> noPk = new ArrayList<>(cols);
                            noPk.remove("PK_UID");
                            String insertCols = quoteJoin(noPk);
                            db.execSQL("DELETE FROM " + q + " WHERE " + KEY + " IN (SELECT " + KEY + " FROM " + qi + ")");
                            db.execSQL("INSERT INTO " + q + " (" + insertCols + ") SELECT " + insertCols + " FROM " + qi);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                db.execSQL("DETACH DATABASE inc");
            } finally {
                db.close();
            }
        } finally {
            deleteAll(dir);
        }
    }

    private static List<String> commonColumns(SQLiteDatabase db, String table, String incTable) {
        List<String> target = columns(db, "main", table);
        List<String> inc = columns(db, "inc", incTable);
        List<String> common = new ArrayList<>();
        for (String col : target) {
            for (String other : inc) {
                if (other.equalsIgnoreCase(col)) {
                    common.add(col.equalsIgnoreCase(KEY) ? KEY : col.equalsIgnoreCase("PK_UID") ? "PK_UID" : col);
                    break;
                }
            }
        }
        return common;
    }

    private static List<String> columns(SQLiteDatabase db, String schema, String table) {
        List<String> cols = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA " + schema + ".table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) {
                cols.add(c.getString(c.getColumnIndex("name")));
            }
        }
        return cols;
    }

    private static String quoteJoin(List<String> cols) {
        StringBuilder sb = new StringBuilder();
        for (String c : cols) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('"').append(c).append('"');
        }
        return sb.toString();
    }

    private static File findZdb(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(".zdb")) {
                return f;
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = findZdb(f);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The content of the first part of a multipart/form-data body that carries a file. */
    static byte[] multipartFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                return null;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) {
                return null;
            }
            if (headers.contains("filename=")) {
                byte[] content = new byte[next - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                return content;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String formValue(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void zipInto(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipInto(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    private static void unzip(File zip, File dir) throws IOException {
        String canon = dir.getCanonicalPath();
        try (ZipFile zf = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                File target = new File(dir, e.getName());
                if (!target.getCanonicalPath().startsWith(canon)) {
                    throw new IOException("bad entry " + e.getName());
                }
                if (e.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zf.getInputStream(e); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    private static void copyAll(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyAll(child, new File(to, child.getName()));
                }
            }
        } else {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void deleteAll(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        f.delete();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
