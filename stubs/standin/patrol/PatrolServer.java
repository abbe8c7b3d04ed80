/* Stand-in for the patrol server (the real one can't be had): a small HTTP server on 127.0.0.1
   that answers the patrol module's requests - login, user info and settings, password change,
   event templates, event upload / list / handling, attachments, tracks (upload and list), live
   positions (kept, and answered as the teammates near a point or an organisation's in an extent),
   notices (heart beat), tasks, contacts, feedback and app info uploads, and plain files -
   from the data it holds (users, templates, tasks, notices, files put in by its owner) and what it
   is sent. Answers use the forms the module reads: Base64 of "<code><json>" on the web service
   paths, plain JSON elsewhere. Loopback only; stop() ends it. */
package standin.patrol;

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
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PatrolServer {
    /** The suffix the client adds to a password before it hashes it (MD5, hex). */
    private static final String PASSWORD_SALT = "{fs_dlwy}";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwordHashes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> templates = new LinkedHashMap<>();
    private final Map<String, Integer> templateVersions = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> attachments = new ArrayList<>();
    private final List<JSONObject> tracks = new ArrayList<>();
    private final List<JSONObject> positions = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final Map<String, Integer> noticesSent = new HashMap<>();
    private final List<JSONObject> tasks = new ArrayList<>();
    private final List<JSONObject> uploads = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long taskUpdateTime = System.currentTimeMillis();
    private volatile String dataServerAddress;
    private int nextEventId = 1;

    public PatrolServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "patrol-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The address the client is to use ("http://127.0.0.1:port"). */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what the owner puts in ----------------------------------------------------------------

    /**
     * The data server's address that a login answers (server_address: where the client asks for its
     * project data, /dataSyncService/...); this server's own address when none is set.
     */
    public void setDataServerAddress(String address) {
        dataServerAddress = address;
    }

    /** A user (phone number as account) with the fields of the user record (user_id, real_name ...). */
    public synchronized void addUser(String phone, String password, JSONObject record) {
        try {
            JSONObject user = new JSONObject(record.toString());
            user.put("user_phone_num", phone);
            users.put(phone, user);
            passwordHashes.put(phone, md5(password + PASSWORD_SALT));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An event template (key, name, icon, color, historyview, editview ...) at a version. */
    public synchronized void addTemplate(String key, int version, JSONObject template) {
        templates.put(key, template);
        templateVersions.put(key, version);
    }

    /** A task for a user (the fields of a task: taskId, batchName, allotedUserId ...). */
    public synchronized void addTask(JSONObject task) {
        tasks.add(task);
        taskUpdateTime = System.currentTimeMillis();
    }

    /** A notice sent to every user once: content, time, sender, urgency. */
    public synchronized void addNotice(JSONObject notice) {
        notices.add(notice);
    }

    /** A live position of the user (as its sendUserPosition.do sends it: [{x, y, ts}]), now. */
    public synchronized void putPosition(String phone, double lon, double lat) throws JSONException {
        long now = System.currentTimeMillis();
        positions.add(new JSONObject().put("userId", users.get(phone).optString("user_id")).put("time", "")
                .put("position", new JSONArray().put(new JSONObject().put("x", lon).put("y", lat).put("ts", now)).toString()));
    }

    /** A file served under the path (e.g. "/lht/.../version.txt"). */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    // ---- what it holds --------------------------------------------------------------------------

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<JSONObject> tracks() {
        return new ArrayList<>(tracks);
    }

    public synchronized List<JSONObject> attachments() {
        return new ArrayList<>(attachments);
    }

    public synchronized List<JSONObject> tasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized List<JSONObject> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<JSONObject> positions() {
        return new ArrayList<>(positions);
    }

    /** How many of the notices the user's heart beats have been given. */
    public synchronized int noticesDelivered(String phone) {
        return noticesSent.getOrDefault(phone, 0);
    }

    public synchronized JSONObject user(String phone) {
        return users.get(phone);
    }

    // ---- requests -------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[][] file = new byte[1][];
        String[] fileName = new String[1];
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType, params, file, fileName);
        } else if (contentType != null && contentType.contains("json")) {
            params.put("__json", new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = answer(path, params, file[0], fileName[0]);
            }
        } catch (JSONException e) {
            answer = plain("1", "bad request: " + e.getMessage());
        }
        if (answer == null) {
            byte[] content;
            synchronized (this) {
                content = files.get(path);
            }
            if (content == null) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, content);
            }
            return;
        }
        send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String path, Map<String, String> p, byte[] file, String fileName) throws JSONException {
        if (path.endsWith("/sthly-v1/userLogin")) {
            return login(p.get("userName"), p.get("password"));
        }
        if (path.endsWith("/oneTask/hasUpdateRecord")) {
            JSONObject json = new JSONObject(p.getOrDefault("__json", "{}"));
            long since = parseTime(json.optString("updateTime", "0"));
            JSONObject datas = new JSONObject().put("status", taskUpdateTime > since ? "1" : "0");
            return new JSONObject().put("code", "1000").put("datas", datas).toString();
        }
        if (path.endsWith("/oneTask/getTaskListByUserId")) {
            JSONObject json = new JSONObject(p.getOrDefault("__json", "{}"));
            String userId = json.optString("userId");
            int size = Math.max(1, json.optInt("pageSize", 10));
            int page = Math.max(1, json.optInt("pageIndex", 1));
            JSONArray list = new JSONArray();
            int n = 0;
            for (JSONObject task : tasks) {
                if (userId.equals(task.optString("allotedUserId"))) {
                    if (n >= (page - 1) * size && n < page * size) {
                        list.put(task);
                    }
                    n++;
                }
            }
            return new JSONObject().put("code", "1000").put("datas", new JSONObject().put("tasks", list)).toString();
        }
        if (path.endsWith("/oneTask/uploadTask")) {
            JSONObject json = new JSONObject(p.getOrDefault("__json", "{}"));
            for (JSONObject task : tasks) {
                if (task.optString("taskId").equals(json.optString("taskId"))
                        && task.optString("allotedUserId").equals(json.optString("allotedUserId"))) {
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        task.put(k, json.get(k));
                    }
                    task.put("allotedSTATUS", "2");
                    taskUpdateTime = System.currentTimeMillis();
                    return new JSONObject().put("code", "1000").put("msg", "ok").toString();
                }
            }
            return new JSONObject().put("code", "1001").put("msg", "no such task").toString();
        }
        if (path.startsWith("/fileserver/")) {
            if (file == null) {
                return new JSONObject().put("status", false).toString();
            }
            uploads.add(new JSONObject().put("path", path).put("name", fileName).put("size", file.length)
                    .put("mzguid", p.getOrDefault("mzguid", "")).put("tableName", p.getOrDefault("tableName", "")));
            return new JSONObject().put("status", true).toString();
        }
        if (path.endsWith("/app/uploadAppLog") || path.endsWith("/app/uploadAppInfo")) {
            JSONObject upload = new JSONObject().put("path", path);
            for (Map.Entry<String, String> e : p.entrySet()) {
                upload.put(e.getKey(), e.getValue());
            }
            if (file != null) {
                upload.put("name", fileName).put("size", file.length)
                        .put("content", new String(file, StandardCharsets.UTF_8));
            }
            uploads.add(upload);
            return new JSONObject().put("success", true).toString();
        }
        if (path.endsWith("/track/page")) {
            JSONObject user = userOf(p.get("token"));
            if (user == null) {
                return new JSONObject().put("status", "9").put("msg", "token invalid").toString();
            }
            int rows = Math.max(1, parseInt(p.get("rowsnum"), 1000));
            int page = Math.max(1, parseInt(p.get("pagenum"), 1));
            JSONArray list = new JSONArray();
            int n = 0;
            for (JSONObject track : tracks) {
                if (track.optString("userId").equals(user.optString("user_id"))) {
                    if (n >= (page - 1) * rows && n < page * rows) {
                        list.put(new JSONObject().put("trackUUID", track.optString("trackId"))
                                .put("startTime", track.optString("startTime")).put("endTime", track.optString("endTime"))
                                .put("trackDistance", track.optString("distance")).put("trackTime", track.optString("time")));
                    }
                    n++;
                }
            }
            return new JSONObject().put("status", "0").put("msg", "ok").put("data", list).toString();
        }
        if (path.contains("/businessIco/")) {
            return null;
        }
        if (path.endsWith("/v2/getBusinessJson.do")) {
            JSONObject template = templates.get(p.get("key"));
            return template == null ? "" : template.toString();
        }
        if (!path.endsWith(".do") && !path.contains("/webService/")) {
            return null;
        }
        if (path.endsWith("/dataTableOpt.do")) {
            // the event rows and the login token come in the one "data" field
            String data = p.get("data");
            if (data == null) {
                return coded("1", new JSONObject().put("msg", "no data"));
            }
            if (data.startsWith("%")) {
                data = decode(data);
            }
            JSONObject json = new JSONObject(data);
            JSONObject owner = userOf(json.optString("token", null));
            if (owner == null) {
                return coded("9", new JSONObject().put("msg", "token invalid"));
            }
            applyTables(json.getJSONArray("tables"), owner);
            return coded("0", new JSONObject().put("msg", "ok"));
        }
        // the web service paths below need a login
        JSONObject user = userOf(p.get("token"));
        if (user == null && !path.endsWith("uploadAttach.do")) {
            return coded("9", new JSONObject().put("msg", "token invalid"));
        }
        if (path.endsWith("/getLoginUserInfo.do")) {
            return coded("0", new JSONArray().put(user));
        }
        if (path.endsWith("/updatePassword.do")) {
            String phone = user.optString("user_phone_num");
            if (!passwordHashes.get(phone).equals(p.get("oldPassword"))) {
                return coded("2", new JSONObject().put("msg", "原密码错误"));
            }
            passwordHashes.put(phone, p.get("newPassword"));
            return coded("0", new JSONObject().put("msg", "ok"));
        }
        if (path.endsWith("/updateLoginUserInfo.do")) {
            String[][] fields = {{"name", "real_name"}, {"sex", "sex"}, {"education", "education"}, {"nation", "nation"},
                    {"maritalStatus", "maritalStatus"}, {"position", "position"}, {"SMS", "sos_sms_phone"},
                    {"emergencyContactPhone", "sos_call_phone"}};
            for (String[] f : fields) {
                if (p.containsKey(f[0])) {
                    user.put(f[1], p.get(f[0]));
                }
            }
            return coded("0", new JSONObject().put("msg", "ok"));
        }
        if (path.endsWith("/uploadAttach.do")) {
            if (file == null || userOf(p.get("token")) == null) {
                return base64("1");
            }
            attachments.add(new JSONObject().put("eventCode", p.getOrDefault("eventCode", ""))
                    .put("attachType", p.getOrDefault("attachType", "")).put("name", fileName).put("size", file.length));
            return base64("0");
        }
        if (path.endsWith("/getEventList.do")) {
            return coded("0", new JSONObject().put("data", new JSONObject().put("events",
                    eventPage(p.get("event_type"), p.get("handle_type"), parseInt(p.get("pagenum"), 1), parseInt(p.get("rowsnum"), 10)))));
        }
        if (path.endsWith("/eventHandle.do")) {
            for (JSONObject event : events) {
                if (event.optString("guid").equals(p.get("event_uuid"))) {
                    event.put("handle_type", p.getOrDefault("handle_type", ""));
                    event.put("handle_describe", p.getOrDefault("handle_describe", ""));
                    event.put("handle_time", p.getOrDefault("handle_time", ""));
                    event.put("handle_user", p.getOrDefault("handle_user", ""));
                    return coded("0", new JSONObject().put("msg", "ok"));
                }
            }
            return coded("1", new JSONObject().put("msg", "no such event"));
        }
        if (path.endsWith("/uploadTrack.do")) {
            JSONObject track = new JSONObject().put("userId", user.optString("user_id"))
                    .put("trackId", p.getOrDefault("trackId", UUID.randomUUID().toString()))
                    .put("distance", p.getOrDefault("distance", "0")).put("time", p.getOrDefault("time", "0"))
                    .put("startTime", p.getOrDefault("startTime", "")).put("endTime", p.getOrDefault("endTime", ""))
                    .put("placeName", p.getOrDefault("placeName", ""))
                    .put("points", new JSONArray(p.getOrDefault("points", "[]")));
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).optString("trackId").equals(track.optString("trackId"))) {
                    tracks.set(i, track);
                    return coded("0", new JSONObject().put("msg", "ok"));
                }
            }
            tracks.add(track);
            return coded("0", new JSONObject().put("msg", "ok"));
        }
        if (path.endsWith("/sendUserPosition.do")) {
            positions.add(new JSONObject().put("userId", user.optString("user_id"))
                    .put("position", p.getOrDefault("position", "")).put("time", p.getOrDefault("time", "")));
            return coded("0", new JSONObject().put("msg", "ok"));
        }
        if (path.endsWith("/heartBeat.do")) {
            String phone = user.optString("user_phone_num");
            int sent = noticesSent.getOrDefault(phone, 0);
            JSONArray list = new JSONArray();
            for (int i = sent; i < notices.size(); i++) {
                list.put(notices.get(i));
            }
            noticesSent.put(phone, notices.size());
            return new JSONObject().put("status", "0").put("msg", "ok")
                    .put("data", new JSONObject().put("massage", list)).toString();
        }
        if (path.endsWith("/getAddressList.do")) {
            JSONArray list = new JSONArray();
            String org = p.getOrDefault("c_orgbh", "");
            for (JSONObject u : users.values()) {
                if (org.isEmpty() || u.optString("org_bh").startsWith(org)) {
                    list.put(new JSONObject().put("user_id", u.optString("user_id")).put("user_name", u.optString("real_name"))
                            .put("user_tel", u.optString("user_phone_num")).put("department_bh", u.optString("org_bh"))
                            .put("department_name", u.optString("org_name")).put("user_role", u.optString("user_role")));
                }
            }
            int rows = Math.max(1, parseInt(p.get("rowsnum"), 20));
            int page = Math.max(1, parseInt(p.get("pagenum"), 1));
            JSONArray pageList = new JSONArray();
            for (int i = (page - 1) * rows; i < Math.min(list.length(), page * rows); i++) {
                pageList.put(list.get(i));
            }
            return coded("0", new JSONObject().put("data", pageList));
        }
        if (path.endsWith("/queryHlyOnlineInfoByCircle.do")) {
            // the other users whose last position lies within radius metres of x, y
            double x = Double.parseDouble(p.getOrDefault("x", "0")), y = Double.parseDouble(p.getOrDefault("y", "0"));
            double radius = Double.parseDouble(p.getOrDefault("radius", "10000"));
            JSONArray list = new JSONArray();
            for (JSONObject u : users.values()) {
                double[] at = lastPosition(u.optString("user_id"));
                if (at != null && !u.optString("user_id").equals(p.get("hlyId")) && metres(x, y, at[0], at[1]) <= radius) {
                    list.put(new JSONObject().put("user_id", u.optString("user_id")).put("real_name", u.optString("real_name"))
                            .put("user_lon", at[0]).put("user_lat", at[1]).put("user_tel", u.optString("user_phone_num")));
                }
            }
            return coded("0", list);
        }
        if (path.endsWith("/getHlyPosition.do")) {
            // the users of the organisation (and those under it) whose last position lies in the extent
            String[] e = p.getOrDefault("extent", "-180,-90,180,90").split(",");
            JSONArray persons = new JSONArray();
            for (JSONObject u : users.values()) {
                double[] at = lastPosition(u.optString("user_id"));
                if (at != null && u.optString("org_bh").startsWith(p.getOrDefault("org_bh", ""))
                        && at[0] >= Double.parseDouble(e[0]) && at[1] >= Double.parseDouble(e[1])
                        && at[0] <= Double.parseDouble(e[2]) && at[1] <= Double.parseDouble(e[3])) {
                    persons.put(new JSONObject().put("position", new JSONArray().put(at[0]).put(at[1]))
                            .put("id", u.optString("user_id")).put("name", u.optString("real_name")).put("status", "1"));
                }
            }
            return coded("0", new JSONObject().put("data", new JSONObject().put("aggregation", new JSONArray()).put("person", persons)));
        }
        return coded("1", new JSONObject().put("msg", "unknown service " + path));
    }

    /** The user's last position sent ({lon, lat}), or null. */
    private double[] lastPosition(String userId) {
        double[] last = null;
        for (JSONObject sent : positions) {
            JSONArray points = sent.optString("userId").equals(userId) ? parseArray(sent.optString("position")) : null;
            JSONObject point = points == null ? null : points.optJSONObject(points.length() - 1);
            if (point != null) {
                last = new double[]{point.optDouble("x"), point.optDouble("y")};
            }
        }
        return last;
    }

    private static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dx = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return 6371000 * Math.hypot(dx, Math.toRadians(lat2 - lat1));
    }

    private String login(String userName, String passwordHash) throws JSONException {
        JSONObject user = userName == null ? null : users.get(userName);
        if (user == null) {
            return coded("1", new JSONObject().put("msg", "用户不存在"));
        }
        // a wrong password: a code that the client reads as a failed login (none of its named ones)
        if (passwordHash == null || !passwordHash.equals(passwordHashes.get(userName))) {
            return coded("4", new JSONObject().put("msg", "密码错误"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userName);
        StringBuilder versions = new StringBuilder();
        for (Map.Entry<String, Integer> e : templateVersions.entrySet()) {
            if (versions.length() > 0) {
                versions.append(',');
            }
            versions.append(e.getKey()).append(':').append(e.getValue());
        }
        JSONObject answer = new JSONObject(user.toString());
        answer.put("token", token).put("server_address", dataServerAddress == null ? address() : dataServerAddress).put("submit_rules", "")
                .put("business_version", versions.toString());
        return coded("0", new JSONArray().put(answer));
    }

    private JSONObject userOf(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    private void applyTables(JSONArray tables, JSONObject user) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.getJSONObject(i);
            Iterator<String> names = table.keys();
            while (names.hasNext()) {
                String key = names.next();
                JSONObject ops = table.getJSONObject(key);
                JSONArray adds = ops.optJSONArray("add");
                for (int j = 0; adds != null && j < adds.length(); j++) {
                    JSONObject row = lowerKeys(adds.getJSONObject(j));
                    row.put("id", nextEventId++).put("event_type", key).put("guid", row.optString("guid"))
                            .put("lon", row.optDouble("longitude", 0)).put("lat", row.optDouble("latitude", 0))
                            .put("upload_date", now).put("collection_time", row.optString("collection_time"))
                            .put("report_user", user == null ? "" : user.optString("real_name")).put("handle_type", "0");
                    events.add(row);
                }
                JSONArray updates = ops.optJSONArray("update");
                for (int j = 0; updates != null && j < updates.length(); j++) {
                    JSONObject row = lowerKeys(updates.getJSONObject(j));
                    for (JSONObject event : events) {
                        if (event.optString("guid").equals(row.optString("guid"))) {
                            Iterator<String> ks = row.keys();
                            while (ks.hasNext()) {
                                String k = ks.next();
                                event.put(k, row.get(k));
                            }
                        }
                    }
                }
                JSONArray deletes = ops.optJSONArray("delete");
                for (int j = 0; deletes != null && j < deletes.length(); j++) {
                    String guid = lowerKeys(deletes.getJSONObject(j)).optString("guid");
                    if (key.equals("xh_shijian_fj_tb")) {
                        continue;
                    }
                    events.removeIf(event -> event.optString("guid").equals(guid));
                }
            }
        }
    }

    private JSONArray eventPage(String eventType, String handleType, int page, int rows) throws JSONException {
        JSONArray list = new JSONArray();
        int n = 0;
        for (JSONObject event : events) {
            boolean typeOk = eventType == null || eventType.isEmpty() || eventType.equals(event.optString("event_type"));
            boolean handleOk = handleType == null || handleType.equals("10") || handleType.equals(event.optString("handle_type"));
            if (typeOk && handleOk) {
                if (n >= (Math.max(1, page) - 1) * rows && n < Math.max(1, page) * rows) {
                    list.put(event);
                }
                n++;
            }
        }
        return list;
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static JSONObject lowerKeys(JSONObject row) throws JSONException {
        JSONObject out = new JSONObject();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            out.put(k.toLowerCase(), row.get(k));
        }
        return out;
    }

    private static String coded(String code, Object json) {
        return base64(code + json);
    }

    private static String plain(String status, String msg) {
        try {
            return new JSONObject().put("status", status).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       byte[][] file, String[] fileName) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename != null) {
                file[0] = data;
                fileName[0] = filename;
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int s = i + marker.length();
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
