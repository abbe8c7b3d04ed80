/*
 * Fetches administrative-region data from a remote data service over HTTP and turns the JSON
 * replies into tree beans, node beans and WGS84 geometries. The region requests build their URL
 * from getBaseUrl plus a template filled with the configured service id and a region code, send it
 * synchronously through getRequestOkHttp, and record IO and JSON failures as text in a
 * caller-supplied errorInfo list. getGeometry and getNodeChildren wrap these blocking fetches in
 * MzCommonTask and report through listener callbacks. getDownloadInfo uses an AsyncTask to load
 * the logged-in user's region and the downloadable levels into the shared singleton, which
 * getUserZQ and isAllowDownload later read.
 */
package cn.dradavo.mapzone.zq;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.tordedor.IGetChildListListen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据服务 数据接口
 */
public class ZQDataProvider
{

    /**
     * Returns the one shared instance, so the cached user region, download levels and HTTP client
     * are shared by every caller.
     */
    public static ZQDataProvider getInstance()
    {
        return instance;
    }

    /**
     * Created when the class is loaded, so getInstance never returns null.
     */
    private static ZQDataProvider instance = new ZQDataProvider();
    /**
     * Region of the logged-in user, filled by getUserInfo and cleared when the login's zone code
     * no longer matches it; null until a fetch succeeds.
     */
    private TreeAdapterBean user;

    /**
     * 获取政区图形的回调
     */
    public interface IGetGeometryListen
    {
        /**
         * getGeometry always passes -1 as responseCode, with a message naming the region code.
         */
        void onFailure(int responseCode, String errorInfo);

        void onSuccessful(IGeometry iGeometry);
    }

    /**
     * 获取当前项目指定政区的子级列表
     */
    public static String URL_GET_CHILDREN = "/zq/queryChild/%s/%s/0";

    /**
     * 获取当前项目指定政区的图形
     */
    public static String URL_GET_SHAPE = "/zq/queryByCode/%s/%s/2";

    /**
     * 获取当前项目指定政区的节点信息
     */
    public static String URL_GET_NODE = "/zq/queryByCode/%s/%s/0";

    /**
     * 用户政区信息
     */
    public static String URL_GET_USER = "/zq/queryByCode/%s/%s/0";

    /**
     * 开始展示级别
     */
    public static int START_SHOW_LEVEL = 0;
    /**
     * 允许下载到的级别
     */
    public static int ALLOWED_DOWNLOAD_LEVEL = 0;

    /**
     * Created lazily by getOkHttpClient and reused by the region requests and by
     * getDownloadLevels.
     */
    private OkHttpClient okHttpClient;

    public OkHttpClient getOkHttpClient()
    {
        // The first call creates the client and later calls return the same one, so its connection
        // pool is shared across requests.
        if (null == okHttpClient) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }


    /**
     * 获取指定政区的图形
     */
    public void getGeometry(Context context, String code, final String name, final IGetGeometryListen getGeometryListen)
    {
        new MzCommonTask(context, "获取政区图形中……", new CommonTaskListener() {
            // Shared between doingOperate, which creates and fills it, and resultOperate, which
            // reads its first entry.
            private List<String> errorInfo;

            @Override
            public Object doingOperate()
            {
                errorInfo = new ArrayList<>();
                // getShape blocks on the network and returns null whenever it has recorded an
                // error.
                return getShape(code, name, errorInfo);
            }

            @Override
            public boolean resultOperate(Context context, Object result)
            {
                // With no listener the fetched result is simply dropped.
                if (getGeometryListen == null) {
                    return false;
                }

                if (result == null || !(result instanceof IGeometry)) {
                    // Only the first recorded error is reported, or an empty string when none was
                    // recorded.
                    String msg = errorInfo.size() > 0 ? errorInfo.get(0) : "";
                    getGeometryListen.onFailure(-1, "政区(" + code + ")获取图形失败:" + msg);
                } else {
                    getGeometryListen.onSuccessful((IGeometry) result);
                }
                return false;
            }

            @Override
            public void resultCancel(Context context)
            {

            }
        }).execute();
    }


    /**
     * 获取指定政区的节点
     */
    public ADBean getNode(String code, String name, List<String> errorInfo)
    {
        // Default bean with ids -1 and level 0; it is returned when the request fails or the reply
        // cannot be parsed, so the result is never null and callers must check errorInfo to detect
        // failure.
        ADBean adBean = new ADBean(-1L, -1L, code, name, 0);
        // Formats after concatenation: service id "s1" and code "110000" give base +
        // "/zq/queryByCode/s1/110000/0". getBaseUrl throws here, before any request, when no
        // service id is configured.
        String url = String.format(getBaseUrl() + URL_GET_NODE,
                AppSettingsConfig.getInstance().getService_id(),
                code);
        // Blocking call; getNode is public and must be called off the main thread.
        String response = getRequestOkHttp(url, errorInfo);
        if (TextUtils.isEmpty(response)) {
            return adBean;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the level comes from the reply; code and name are the arguments as given.
            int level = jsonObject.getInt("level");
            adBean = new ADBean(-1L, -1L, code, name, level);
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo.add(name + "(" + code + ")获取图形失败: 服务器返回的数据存在错误 ：" + e.toString());
        }

        return adBean;
    }

    /**
     * 获取指定政区的图形
     */
    private IGeometry getShape(String code, String name, List<String> errorInfo)
    {
        // Same as the node template except for the last path segment.
        String url = String.format(getBaseUrl() + URL_GET_SHAPE,
                AppSettingsConfig.getInstance().getService_id(),
                code);
        String response = getRequestOkHttp(url, errorInfo);
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        IGeometry geometry = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String shape = jsonObject.getString("shape");
            // org.json returns the text "null" for a JSON null value, so this catches an empty
            // shape as well; a missing "shape" key throws JSONException instead.
            if (shape == null || shape.trim().equalsIgnoreCase("null")) {
                errorInfo.add(name + "(" + code + ")获取图形失败 : WKT 内容为空");
                return null;
            }

            // wkt转geom：规范括号之间的分隔，并去掉值为 0 的 Z 坐标
            String geom = shape
                    .replaceAll("\\)\\s*,\\s*\\(", "),(")
                    .replaceAll("\\s+0,", ",")
                    .replaceAll("\\s+0\\)", ")");
            // Worked example of the cleanup above: "POLYGON ((1 2 0, 3 4 0))" becomes "POLYGON ((1
            // 2, 3 4))" before WKT2mzGeom parses it.
            mzGeometry geometry1 = mzConverter.WKT2mzGeom(geom);
            if (geometry1 == null) {
                errorInfo.add(name + "(" + code + ")获取图形失败 : WKT 转 geometry 失败");
                return null;
            }
            // 设置坐标系
            CoordinateSystem coordinateSystem = CoordinateSystem.createWGS84();
            // The SRID is set on the parsed geometry before conversion and the full coordinate
            // system is attached to the converted one, so the result carries WGS84 in both forms.
            geometry1.setSrid(coordinateSystem.getSrid());
            geometry = GeometryUtils.mzGeometry2IGeometry(geometry1);
            geometry.setCoordinateSystem(coordinateSystem);
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo.add(name + "(" + code + ")获取图形失败: 服务器返回的数据存在错误 ：" + e.toString());
        }

        // Still null when JSON parsing failed, with the message already added.
        return geometry;
    }

    /**
     * 获取子级列表
     */
    public void getNodeChildren(Context context, String code, final String name, final IGetChildListListen listener)
    {
        new MzCommonTask(context, "获取子级列表中……", new CommonTaskListener() {
            private List<String> errorInfo;

            @Override
            public Object doingOperate()
            {
                errorInfo = new ArrayList<>();
                // Null signals failure; an empty list means the region has no children, and
                // resultOperate treats only null as an error.
                return getChildData(code, errorInfo);
            }

            @Override
            public boolean resultOperate(Context context, Object result)
            {
                if (listener == null) {
                    return false;
                }

                if (result == null) {
                    String msg = errorInfo.size() > 0 ? errorInfo.get(0) : "";
                    listener.onFailure(name + "(" + code + ")获取子级列表失败:" + msg);
                } else {
                    // The unchecked cast holds because getChildData returns only a
                    // List<TreeAdapterBean> or null.
                    listener.onGetChildList((List<TreeAdapterBean>) result);
                }
                return false;
            }

            @Override
            public void resultCancel(Context context)
            {

            }
        }).execute();
    }

    /**
     * 获取子级列表，解析失败时返回 null
     */
    private List<TreeAdapterBean> getChildData(String code, List<String> errorInfo)
    {
        // Built outside the try, so a missing service id throws out of this method instead of
        // being recorded.
        String url = String.format(getBaseUrl() + URL_GET_CHILDREN,
                AppSettingsConfig.getInstance().getService_id(),
                code);
        String response = getRequestOkHttp(url, errorInfo);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        List<TreeAdapterBean> beans = null;
        try {
            List<TreeAdapterBean> children = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            // A reply without "child" is a successful empty result, not a failure.
            if (!jsonObject.has("child")) {
                return children;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("child");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject js = jsonArray.getJSONObject(i);
                // The name is optional and defaults to "", but "code" is required: a child without
                // it throws and the whole list is discarded.
                String name = "";
                if (js.has("name")) {
                    name = js.getString("name");
                }
                String childCode = js.getString("code");
                // Absent level, id or pid become 0 through the lenient helpers below.
                int level = getInt(js, "level");
                long id = getLong(js, "id");
                long pid = getLong(js, "pid");
                TreeAdapterBean adBean = new TreeAdapterBean(id, pid, childCode, name, level);
                children.add(adBean);
            }
            // Assigned only after every child parsed, so a failure at any element yields null
            // rather than a partial list.
            beans = children;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.add("json 解析出错：" + Log.getStackTraceString(e));
        }
        return beans;
    }

    private static String getBaseUrl()
    {
        // Throws NullPointerException; getNode, getShape and getChildData let it propagate, while
        // getUserInfo's catch (Exception) records it.
        if (TextUtils.isEmpty(AppSettingsConfig.getInstance().getService_id())) {
            throw new NullPointerException("项目中使用了数据服务2.0，请在项目中配置 serviceId");
        }
        String servicePath = AppSettingsConfig.getInstance().getService_path();
        if (servicePath == null) {
            servicePath = "";
        }

        return "http://" + Constances.getSERVICE_IP() + servicePath;
    }

    /**
     * Blocks until the response arrives; returns the body as UTF-8 text on status 200, otherwise
     * "" with one message added, which callers detect with TextUtils.isEmpty.
     */
    private String getRequestOkHttp(String url, List<String> errorInfo)
    {
        OkHttpClient okHttpClient = ZQDataProvider.getInstance().getOkHttpClient();
        // Every region request carries this fixed browser User-Agent header.
        Request request = new Request.Builder().url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.70 Safari/537.36")
                .build();
        Call call = okHttpClient.newCall(request);
        Response okHttpResponse = null;
        String result = "";
        int code;
        try {
            okHttpResponse = call.execute();
            code = okHttpResponse.code();
            // Only 200 counts as success; any other status, including other 2xx codes, is reported
            // as a failure.
            if (code == 200) {
                InputStream in = okHttpResponse.body().byteStream();
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                // The whole body is read into memory through a 10 KB buffer before decoding, so
                // multi-byte characters are never split.
                byte[] buff = new byte[1024 * 10];
                int rc = 0;
                while ((rc = in.read(buff)) != -1) {
                    swapStream.write(buff, 0, rc);
                    swapStream.flush();
                }
                result = swapStream.toString("utf-8");
            } else {
                String message1 = okHttpResponse.message();
                // Example: status 404 with message "Not Found" gives "连接服务器失败：code=404,Not Found";
                // with an empty message the text ends "code=404。".
                if (TextUtils.isEmpty(message1)) {
                    message1 = "。";
                } else {
                    message1 = "," + message1;
                }
                errorInfo.add("连接服务器失败：code=" + okHttpResponse.code() + message1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorInfo.add("发送网络请求失败：" + e.toString());
        } finally {
            if (okHttpResponse != null) {
                // Closing in finally returns the connection to the client even when reading the
                // body failed.
                okHttpResponse.close();
            }
        }
        return result;
    }

    public TreeAdapterBean getUserZQ()
    {
        return this.user;
    }

    /**
     * 获取用户政区信息
     */
    private void getUserInfo(List<String> errorInfo)
    {
        // 当前登录信息
        String zqCode = LoginSet.userLogin.getLoginInfo().getZqcode();
        // The cached user is kept only while its name equals the login zone code, ignoring case;
        // otherwise it is cleared, so a failed refetch leaves it null.
        if (this.user != null) {
            if (zqCode.equalsIgnoreCase(this.user.getName())) {
                return;
            } else {
                this.user = null;
            }
        }

        // The login check comes after the zone code has been read from the login info.
        if (!LoginSet.userLogin.isLogin()) {
            errorInfo.add("请登录后在进行当前操作。");
            return;
        }

        try {
            // Inside the try, so a missing service id ends up as a message instead of an
            // exception.
            String url = String.format(getBaseUrl() + URL_GET_USER,
                    AppSettingsConfig.getInstance().getService_id(),
                    zqCode);
            String response = getRequestOkHttp(url, errorInfo);
            if (TextUtils.isEmpty(response)) {
                errorInfo.add("获取用户政区信息失败：服务器返回为空。");
                return;
            }

            JSONObject jsonObject = new JSONObject(response);
            String name = "";
            if (jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            // "code" is required here too; without it the cached user stays null and the error is
            // recorded.
            String childCode = jsonObject.getString("code");
            int level = getInt(jsonObject, "level");
            long id = getLong(jsonObject, "id");
            long pid = getLong(jsonObject, "pid");
            // The field is set only after every value parsed.
            this.user = new TreeAdapterBean(id, pid, childCode, name, level);
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.add("获取用户政区信息失败：" + e.toString());
        }
    }

    /**
     * Reads the value as text, so 3 and "3" both give 3; a missing key or empty text gives 0.
     * Non-numeric text throws NumberFormatException, which the catch (Exception) in getChildData
     * and getUserInfo records.
     */
    private int getInt(JSONObject js, String key)
    {
        try {
            if (js.has(key)) {
                String value = js.getString(key);
                return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same rules as getInt, parsed as a long.
     */
    private long getLong(JSONObject js, String key)
    {
        try {
            if (js.has(key)) {
                String value = js.getString(key);
                return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void setDownloadLevels(int[] downloadLevels)
    {
        this.downloadLevels = downloadLevels;
    }

    /**
     * Volatile because getDownloadLevels assigns it on a background thread while isAllowDownload
     * reads it elsewhere; arrays are only replaced whole, never changed in place.
     */
    private volatile int[] downloadLevels;

    public boolean isAllowDownload(int level)
    {
        // Before any levels are loaded, no level is downloadable.
        if (downloadLevels == null || downloadLevels.length == 0) {
            return false;
        }

        // Linear scan; with levels {2, 3}, level 3 gives true and level 4 gives false.
        for (int i = 0, length = downloadLevels.length; i < length; i++) {
            if (downloadLevels[i] == level) {
                return true;
            }
        }

        return false;
    }

    /**
     * 异步初始化
     */
    public void initData()
    {
        // Drops the cached user when the login zone changed, so getDownloadInfo fetches it again;
        // with no login info the cache is kept.
        if (this.user != null) {
            LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
            if (loginInfo != null) {
                if (!this.user.getName().equalsIgnoreCase(loginInfo.getZqcode())) {
                    this.user = null;
                }
            }
        }

        // No listener, so collected errors are discarded.
        getDownloadInfo(null);
    }

    public interface InitListen
    {
        /**
         * Receives every message from both steps, or an empty list when nothing failed or nothing
         * had to be fetched.
         */
        void onResult(List<String> errorInfo);
    }

    public void getDownloadInfo(final InitListen initListen)
    {
        // The fetch is skipped only when both the user and the levels are already cached.
        if (this.user == null || downloadLevels == null) {
            // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main
            // thread, so the blocking requests stay off the UI.
            new AsyncTask<Object, Object, String>() {
                List<String> error;

                @Override
                protected String doInBackground(Object... params)
                {
                    // One list collects errors from both steps; a failed user fetch does not stop
                    // the level query.
                    error = new ArrayList<>();

                    // 初始化用户政区信息
                    getUserInfo(error);
                    // 查询可下载级别
                    getDownloadLevels(error);
                    return "";
                }

                @Override
                protected void onPostExecute(String zqCode)
                {
                    super.onPostExecute(zqCode);
                    if (initListen != null) {
                        // Called on the main thread after both steps finish.
                        initListen.onResult(error);
                    }
                }
            }.execute();
        } else {
            if (initListen != null) {
                // Answered at once on the caller's thread, with no network access.
                initListen.onResult(new ArrayList<String>());
            }
        }
    }

    private void getDownloadLevels(List<String> errorInfo)
    {
        OkHttpClient okHttpClient = ZQDataProvider.getInstance().getOkHttpClient();
        // POST with an empty form body; the URL uses the data project and bypasses getBaseUrl, so
        // this request needs no configured service id.
        FormBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url("http://" + Constances.getSERVICE_IP() + "/dataSyncService/projectdata/getDownloadLevelDatas/" + Constances.getDataProject())
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        Response okHttpResponse = null;

        int code;
        try {
            okHttpResponse = call.execute();
            code = okHttpResponse.code();
            // Levels are replaced only when the status is 200 and retCode is 100. Any other
            // status, and IO or JSON errors, leave downloadLevels as it was and add a message.
            if (code == 200) {
                InputStream in = okHttpResponse.body().byteStream();
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                byte[] buff = new byte[1024 * 10];
                int rc = 0;
                while ((rc = in.read(buff)) != -1) {
                    swapStream.write(buff, 0, rc);
                    swapStream.flush();
                }
                String result = swapStream.toString("utf-8");
                JSONObject jsonObject = new JSONObject(result);
                code = jsonObject.getInt("retCode");
                if (code == 100) {
                    // The value is read as text and parsed a second time, so it works whether the
                    // server sends the array itself or its string form; elements are parsed from
                    // text, so ["2","3"] and [2,3] both give {2, 3}.
                    String downloadLevelDatas = jsonObject.getString("downloadLevelDatas");
                    JSONArray jsonArray = new JSONArray(downloadLevelDatas);
                    int[] levels = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int value = Integer.parseInt(jsonArray.getString(i));
                        levels[i] = value;
                    }
                    // The new array is filled completely before it is published, so readers never
                    // see a partial set of levels.
                    downloadLevels = levels;
                } else {
                    errorInfo.add("获取可下载级别失败：" + jsonObject.getString("message"));
                }
            } else {
                // Here code still holds the HTTP status, since retCode is read only after a 200
                // reply.
                errorInfo.add("获取可下载级别失败：code=" + code);
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorInfo.add("获取可下载级别失败：" + e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo.add("获取可下载级别失败：" + e.toString());
        } finally {
            if (okHttpResponse != null) {
                okHttpResponse.close();
            }
        }
    }
}
