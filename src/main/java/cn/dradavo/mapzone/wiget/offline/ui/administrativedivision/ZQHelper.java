/*
 * Builds the root of the administrative-division tree and fetches child divisions and boundary
 * geometries over HTTP. A single shared instance caches the root after getRoot first builds it on
 * a background task, and clear drops that cache. Child and shape queries fill a URL template by
 * string replacement, then run a blocking OkHttp call in getRequestOkHttp. The response body goes
 * to a JSON parser, and each step reports failure through a Result carrying error text, often
 * prefixed with the node's path. The list adapter calls getChildData inside an MzCommonTask, so
 * that network call runs off the caller's thread.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.zq.ZQDataProvider;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.config.AppSettingsConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZQHelper {

    /** 查询地址 */
    public static String HOST_QUERY = "203.0.113.10:82";

    //http://127.0.0.1:82/web-ws/ws/rest/zq/queryByCode/{code}/{type} 查询几何对象
    public static final String URL_QUERY_SHAPE = "http://{host}/web-ws/ws/rest/zq/queryByCode/{code}/{type}";

    //http://127.0.0.1:82/web-ws/ws/rest/zq/queryChild/{id}/{mode}/{type} 查询子级行政区
    public static final String URL_QUERY_CHILD_INFO = "http://{host}/web-ws/ws/rest/zq/queryChild/{id}/{mode}/{type}";
    /**
     * Placeholders are replaced literally with String.replace, and each appears once in its
     * template.
     */
    public static final String FIELD_ID = "{id}";
    public static final String FIELD_TYPE = "{type}";
    public static final String FIELD_CODE = "{code}";
    public static final String FIELD_MODE = "{mode}";
    /** The query host, read when a request is made, so that a changed HOST_QUERY takes effect. */
    public static final String FIELD_HOST = "{host}";


    /** 查询模式 id */
    public static final String QUERY_MODE_ID = "0";
    /** 查询模式 code */
    public static final String QUERY_MODE_CODE = "1";
    /** 查询模式 WKT */
    public static final String QUERY_MODE_WKT = "2";

    /** 初始化完成监听*/
    public interface IGetRootListen {
        /**
         * Receives the root node, or null when it could not be built.
         */
        void onResult(ADBean root);
    }

    private static ZQHelper instance;

    private ZQHelper() {
    }

    /**
     * Creates the single instance on first use, taking the class lock only while it is still null.
     */
    public static ZQHelper getInstance() {
        if (instance == null) {
            synchronized (ZQHelper.class) {
                if (instance == null) {
                    instance = new ZQHelper();
                }
            }
        }
        return instance;
    }

    /** 行政区 根节点 */
    private ADBean root;
    private ADBean defaultRoot;

    /**
     * A cached root is returned at once on the calling thread. Otherwise the root is built in an
     * MzCommonTask and delivered in resultOperate. Only a non-null ADBean is cached, so a failed
     * build is tried again on the next call.
     */
    public void getRoot(Context context, IGetRootListen listen) {
        if (root != null) {
            listen.onResult(root);
            return;
        }
        new MzCommonTask(context, "获取数据中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() throws Exception {
                return createRootNode();
            }

            @Override
            public boolean resultOperate(Context context1, Object o) throws Exception {
                // A null result, for example when no login info exists, reaches the listener as
                // null.
                if (o != null && o instanceof ADBean) {
                    ADBean root = (ADBean) o;
                    ZQHelper.this.root = root;
                    listen.onResult(root);
                } else {
                    listen.onResult(null);
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) throws Exception {

            }
        }).execute();
    }

    /**
     * Builds the root straight from the logged-in user's division code and info, without the null
     * check on the login info that createRootNode makes.
     */
    private ADBean createRootNode2() {
        //行政区区划代码
        String zqcode = LoginSet.userLogin.getLoginInfo().getZqcode();
        //行政区信息
        String zqInfo = LoginSet.userLogin.getLoginInfo().getZqInfo();
        return ZQDataProvider.getInstance().getNode(zqcode, zqInfo, new ArrayList<>());
    }

    /**
     * Version 1 of the district-data setting yields a fixed root with five monitoring-region
     * children at level 2, each flagged as a parent. Any other version asks ZQDataProvider for the
     * node matching the login's division code, and returns null when there is no login info.
     */
    private ADBean createRootNode() {
        ADBean root = null;
        if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 1) {
            root = new ADBean(200000, 1, "200000", "全国", 1);
            ArrayList<Node> children = new ArrayList<>();
            children.add(createParentBean(200001, 200000, "200001", "华东监测区", 2));
            children.add(createParentBean(200002, 200000, "200002", "中南监测区", 2));
            children.add(createParentBean(200003, 200000, "200003", "西北监测区", 2));
            children.add(createParentBean(200004, 200000, "200004", "东北监测区", 2));
            children.add(createParentBean(200005, 200000, "200005", "西南监测区", 2));
            root.setChildren(children);
            // The root starts expanded so its five regions are listed immediately.
            root.setExpand(true);
        } else {
            LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
            if (loginInfo != null) {
                //行政区区划代码
                String zqcode = loginInfo.getZqcode();
                //行政区信息
                String zqInfo = loginInfo.getZqInfo();
                root = ZQDataProvider.getInstance().getNode(zqcode, zqInfo, new ArrayList<>());
            }
        }
        return root;
    }

    public void setDefaultRoot(ADBean defaultRoot) {
        this.defaultRoot = defaultRoot;
    }

    /**
     * Creates a node flagged as a parent, so it can receive children that are loaded later.
     */
    private ADBean createParentBean(long id, long pId, String code, String name, int level) {
        ADBean parent = new ADBean(id, pId, code, name, level);
        parent.setParent(true);
        return parent;
    }

    /** 查询子级数据的模式 */
    private String query_child_mode = "1";
    /** 查询子级数据的类型 */
    private String query_child_type = "0";

    /**
     * Value put into the {type} placeholder of the shape URL.
     */
    private String query_shape_type = "2";

    public ArrayList<Node> getZQListCache() {
        return ZQListCache;
    }

    public void setZQListCache(ArrayList<Node> ZQListCache) {
        this.ZQListCache = ZQListCache;
    }

    /**
     * Node list exposed through the getter and setter; clear empties it in place.
     */
    private ArrayList<Node> ZQListCache = new ArrayList<>();

    /** 获取子级政区数据 */
    public Result<ArrayList<ADBean>> getChildData(ADBean parent) {
        // In mode "0" the numeric id is sent; otherwise the code is parsed as a long, so a
        // non-numeric code throws NumberFormatException here. Example: with the default mode "1",
        // a parent coded "200001" requests queryChild/200001/1/0.
        Result<ArrayList<ADBean>> result = getChildData(query_child_mode == "0" ? parent.getId() : Long.valueOf(parent.getCode()), query_child_mode, query_child_type);

        // Only failed results that carry a message get the parent's path as their first line, so
        // the dialog shows which node failed.
        if (result.getCode() == -1 && !TextUtils.isEmpty(result.getErrorInfo())) {
            result.setErrorInfo(parent.getPath() + "\n" + result.getErrorInfo());
        }
        return result;
    }

    /** 获取子级政区数据 */
    public Result<ArrayList<ADBean>> getChildData(long id, String mode, String type) {
        String url = URL_QUERY_CHILD_INFO.replace(FIELD_HOST, HOST_QUERY).replace(FIELD_ID, Long.toString(id)).replace(FIELD_MODE, mode).replace(FIELD_TYPE, type);
        Result<String> data = getRequestOkHttp(url);
        // A transport failure passes its message on without any parsing.
        if (data.getCode() == -1) {
            Result<ArrayList<ADBean>> res = new Result<ArrayList<ADBean>>();
            res.setErrorInfo(data.getErrorInfo());
            return res;
        }
        return parsJsonData(data.getResult());
    }

    /** 请求结果几何对象 */
    public Result<IGeometry> getShape(ADBean parent) {
        // Uses the node's code and query_shape_type; the body is expected to be JSON whose "shape"
        // field holds WKT.
        String url = URL_QUERY_SHAPE.replace(FIELD_HOST, HOST_QUERY).replace(FIELD_CODE, parent.getCode()).replace(FIELD_TYPE, query_shape_type);
        Result<String> data = getRequestOkHttp(url);
        if (data.getCode() == -1) {
            Result<IGeometry> res = new Result<IGeometry>();
            res.setErrorInfo(data.getErrorInfo());
            return res;
        }
        return parseGeometry(parent, data.getResult());
    }

    /**
     * 请求数据
     */
    private Result<String> getRequestOkHttp(String url) {
        // Starts at code -1 and becomes 0 only after a 200 body has been read completely, so every
        // other path reports failure together with an error text.
        Result<String> result = new Result<>(-1);
        // Reuses the client held by ZQDataProvider.
        OkHttpClient client = ZQDataProvider.getInstance().getOkHttpClient();
        Request request = new Request.Builder().url(url).addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.70 Safari/537.36").build();
        Call call = client.newCall(request);
        Response response = null;
        InputStream is = null;
        String json = "";

        try {
            // execute blocks the calling thread until the response arrives.
            response = call.execute();
            if (response.code() == 200) {
                is = response.body().byteStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The body is copied into memory in 10240-byte chunks and then decoded as UTF-8.
                byte[] buff = new byte[1024 * 10];
                int len = -1;
                while (-1 != (len = is.read(buff))) {
                    bos.write(buff, 0, len);
                    bos.flush();
                }
                json = bos.toString("utf-8");
                result.setCode(0);
            } else {
                result.setErrorInfo("连接服务器失败：code = " + response.code() + " , message = " + response.message());
            }
        } catch (IOException e) {
            e.printStackTrace();
            result.setErrorInfo("流解析失败：" + e.toString());
        } finally {
            // Closing the response releases the connection on success, on a non-200 code and after
            // an IOException alike.
            if (response != null) {
                response.close();
            }
        }

        // A failed request still carries an empty string, so callers must check the code before
        // using the result.
        result.setResult(json);
        return result;
    }

    /** WKT to geometry */
    private Result<IGeometry> parseGeometry(ADBean parent, String json) {
        Result<IGeometry> result = new Result<>();
        try {
            JSONObject view = new JSONObject(json);
            String wkt = view.getString("shape");
            // A JSON null read through getString comes back as the text "null", so that text also
            // counts as an empty shape.
            if (wkt == null || wkt.trim().equalsIgnoreCase("null")) {
                result.setErrorInfo(parent.getPath() + " : WKT 内容为空");
            } else {
                // Removes whitespace around ") , (" separators, and drops a final 0 or 0.0…
                // coordinate before each comma or closing parenthesis. Example: "(1 2 0, 3 4 0.0)"
                // becomes "(1 2, 3 4)".
                wkt = wkt.replaceAll("\\)\\s*,\\s*\\(", ")," +
                        "(").replaceAll("\\s+0(\\.0+)?,", ",")
                        .replaceAll("\\s+0(\\.0+)?\\)", ")");

                mzGeometry mGeo = mzConverter.WKT2mzGeom(wkt);
                if (mGeo == null) {
                    result.setErrorInfo(parent.getPath() + " : WKT 转 geometry 失败");
                } else {
                    // WGS84 is set both as the SRID of the converted geometry and as the
                    // coordinate system of the resulting IGeometry.
                    CoordinateSystem cst = CoordinateSystem.createWGS84();
                    mGeo.setSrid(cst.getSrid());
                    IGeometry iGeo = GeometryUtils.mzGeometry2IGeometry(mGeo);
                    iGeo.setCoordinateSystem(cst);
                    result.setResult(iGeo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setErrorInfo(parent.getPath() + "\n服务器返回的数据存在错误 ：" + e.toString());
        }
        return result;
    }

    /**
     * 解析 JSON Str
     */
    private Result<ArrayList<ADBean>> parsJsonData(String json) {
        Result<ArrayList<ADBean>> result = new Result<>();
        ArrayList<ADBean> data = new ArrayList<>();

        try {
            JSONObject view = new JSONObject(json);
            // A missing "child" array, or any element with a missing or mistyped field, aborts the
            // whole list, and the result then holds only the error text.
            JSONArray array = view.getJSONArray("child");
            int len = array.length();
            for (int i = 0; i < len; i++) {
                ADBean adb = jsonToADBean(array.getJSONObject(i));
                if (adb != null) {
                    data.add(adb);
                }
            }
            result.setResult(data);
        } catch (JSONException e) {
            e.printStackTrace();
            result.setErrorInfo("服务器返回的数据存在错误 ：" + e.toString());
        }
        return result;
    }

    /**
     * Requires the keys name, code, level, id, pid and center; a missing key or a wrong type
     * throws JSONException. The center is stored as raw WKT text.
     */
    private ADBean jsonToADBean(JSONObject json) throws JSONException {
        String name = json.getString("name");
        String code = json.getString("code");
        int level = json.getInt("level");
        long id = json.getLong("id");
        long pid = json.getLong("pid");
        String wkt = json.getString("center");

        ADBean adb = new ADBean(id, pid, code, name, level);
        adb.setCenter(wkt);

        return adb;
    }

    /** 显示的初始位置 */
    private int firstPosition = 0;

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    /**
     * Delegates geometry loading to ZQDataProvider by the node's code and name; the answer comes
     * back through the listener rather than as a Result.
     */
    public void getShape2(Context context, ADBean parent, ZQDataProvider.IGetGeometryListen listen) {
        ZQDataProvider.getInstance().getGeometry(context, parent.getCode(), parent.getName(), listen);
    }

    /**
     * Drops the cached root so the next getRoot builds it again, and empties the node list;
     * defaultRoot and firstPosition keep their values.
     */
    public void clear() {
        ZQListCache.clear();
        root = null;
    }
}
