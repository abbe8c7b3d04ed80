/*
 * Turns a confirmed single tap on the map into a point query against a server. It picks the first
 * shown tile layer that carries a table ID, checks that a login is present, and makes sure a form
 * layout for that table is registered, fetching field metadata first if it is not. It then posts
 * the tapped map coordinate with an area filter and shows the returned outline and attributes.
 * Network calls go through OkHttp's asynchronous queue, so every UI step is posted back with
 * runOnUiThread. The popup and the outline overlay are kept between taps: a later result updates
 * the open popup, and dismissing it clears the outline.
 */
package cn.dradavo.mapzone.listen.identify;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CreateMapActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MapDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.pointquery.bean.ShowField;
import com.lorvetec.common.formview.pointquery.bean.UniPointQueryData;
import com.lorvetec.common.formview.pointquery.view.PointQueryPopupWindow;
import com.lorvetec.common.util.JsonHelper;
import com.lorvetec.common.view.MzProgressDialog;
import com.calvira.dradavo.listen.MzCallBack;
import com.calvira.dradavo.utils.ListUtils;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawablesCache;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.TileXiaoBanScopeOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the map gestures, only onSingleTapConfirmed and onSingleTapUp do anything; every other
 * callback returns false.
 */
public class IdentifyTool implements IMapEventListener {

    /**
     * Created on the first result that has a registered form, and reused while it is still
     * showing.
     */
    private PointQueryPopupWindow pointQueryPopupWindow;
    /**
     * Incremented by onSingleTapUp and reset to zero after each confirmed tap.
     */
    private int singleTapUp = 0;
    /**
     * Time of the last confirmed tap in milliseconds; it is updated even when that tap is ignored.
     */
    private long lastTouchTime = 0;
    /**
     * Written when a query starts and cleared by closeDialog, both inside runnables posted to the
     * UI thread.
     */
    private MzProgressDialog progressDialog;
    protected BaseMainActivity activity;
    /**
     * Built lazily by getOkHttpClient and shared by this instance's metadata and query requests.
     */
    private OkHttpClient okHttpClient;
    /**
     * Gates Logi; with this initial false value nothing is logged.
     */
    private static boolean isDebug = false;
    public IdentifyTool(BaseMainActivity act) {
        this.activity = act;

    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {
        // Any exception from handling the tap is printed and swallowed, so the counter is still
        // reset and true is still returned.
        try {
            // ignore taps that follow the previous tap within 700 milliseconds
            final long time = System.currentTimeMillis();
            // Because lastTouchTime moves on every tap, a burst keeps being ignored: taps at 0,
            // 500 and 1000 ms run only the first, since each later gap is 500 ms.
            if (time - lastTouchTime > 700) {
                singleTouch(e, mapControl);
            }
            lastTouchTime = time;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        singleTapUp = 0;
        // Returning true reports the confirmed tap as handled.
        return true;
    }


    private void singleTouch(MotionEvent e, MapControl mapControl) {
        // Raw pixel position of the tap in view coordinates.
        PointF screenPoint = new PointF(e.getX(), e.getY());

        // 1、获取当前显示的点查图层
        MzWebTileLayer tileLayer = getPointQueryLayer(mapControl);
        if (tileLayer == null) {
            AlertDialogs.showAlertDialog(activity, "没有获取到点查图层");
            return;
        }

        // 2、 判断是否登录
        if (!isLogin()) {
            toast("请先登录。");
            return;
        }

        // 3、 获取查询相关参数
        String tableName = tileLayer.getName();
        String tableId = tileLayer.getTileLayerParameter().getTableID();
        // The screen point is converted with the activity's map control, not the mapControl passed
        // in.
        GeoPoint clickP = activity.getMapControl().ScreenPoint2MapPoint(screenPoint);

        // 4、判断是否有表结构，没有的话要查询表结构
        if (hasStruct(tableId)) {
            // Takes the direct path, because a form for this table is already registered.
            queryByPoint(clickP, tableId);

        } else {
            // Fetches field metadata first and queries only if that succeeds; queryByPoint posts
            // all of its UI work, so it can run from the network callback.
            getDataDetails(tableId, tableName, getOkHttpClient(), new MzCallBack<String>() {
                @Override
                protected void onResult_try(boolean success, String msg) throws Exception {
                    if (success) {
                        queryByPoint(clickP, tableId);
                    } else {
                        AlertDialogs.showCustomViewDialog(activity, "没有获取到表结构，无法显示表单。");
                    }
                }
            });

        }

    }

    /**
     * 表单注册过吗
     * @param tableId
     * @return
     */
    private boolean hasStruct(String tableId) {
        // The same mapping is used by parseForm and showDialogByJson, so a form registered there
        // is found here.
        String formId = FormManager.tableId2FormId_BM(tableId);
        return FormManager.getInstance().getFormById(formId) != null;
    }

    /**
     * 是否运行点查操作
     * @return
     */
    private boolean isLogin() {
        // The flag chooses which login object must hold login info; getZqCode makes the same
        // choice, so this check guards its dereferences on the tap path.
        if (LoginSet.isTileLoginInvalid) {
            return !(LoginSet.userLogin == null || LoginSet.userLogin.getLoginInfo() == null);
        } else {
            return !(LoginSet.tileLogin == null || LoginSet.tileLogin.getLoginInfo() == null);
        }
    }

    /**
     * 获取点查图层
     * @param mapControl
     * @return
     */
    private MzWebTileLayer getPointQueryLayer(MapControl mapControl) {
        // The order of this list decides which layer wins when several can be point-queried.
        List<ILayer> tileLayers = mapControl.getTileLayerManager().getShowLayers();
        // 获取第一个点查的瓦片图层
        for (ILayer layer : tileLayers) {
            if (layer instanceof MzWebTileLayer) {
                MzWebTileLayer tileLayer = (MzWebTileLayer) layer;
                // Layers with a null or empty table ID are skipped; if none is left the caller
                // gets null and shows an alert.
                if (!TextUtils.isEmpty(tileLayer.getTileLayerParameter().getTableID())) {
                    return tileLayer;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onShowPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {
        singleTapUp++;
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e, MotionEvent e1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    /**
     * 根据点位查询数据
     *
     * @param point
     */
    private void queryByPoint(GeoPoint point, String tableId) {
        // The hook runs before validation and before the progress dialog, so a vetoed tap shows
        // nothing at all.
        if (beforeQuery(point))
            return;

        String interfaceId = APPConfiguration.ProjectConfig.interfaceForQueryPoint;
        if (TextUtils.isEmpty(tableId) || TextUtils.isEmpty(interfaceId)) {
            toast("点查参数错误。");
            return;
        }

        // Posted to the UI thread; every later closeDialog is also posted, so the close runs after
        // the dialog exists.
        showProgressDialog();

        try {

            // The table ID is Base64-encoded with NO_WRAP so the value has no line breaks; despite
            // its name, this variable holds the encoded ID.
            final String tableName = Base64.encodeToString(tableId.getBytes(), Base64.NO_WRAP);
            String url = getPointQueryUrl(interfaceId);
            OkHttpClient client = getOkHttpClient();
            String param = getParam(point, tableName);
            // The server receives one form field, param, whose value is the JSON text from
            // getParam.
            FormBody postBody = new FormBody.Builder().add("param", param).build();
            Request request = new Request.Builder().url(url).post(postBody).build();
            // enqueue returns at once and the callbacks run on an OkHttp worker thread, so each UI
            // step below is wrapped in runOnUiThread.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    closeDialog();
                    toast("点查失败：" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    try {
                        // Any non-200 answer closes the dialog and shows the raw response body to
                        // the user.
                        if (response.code() != 200) {
                            final String body = response.body().string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeDialog();
                                    AlertDialogs.showCustomViewDialog(activity, "返回信息：\n" + body);
                                }
                            });
                            return;
                        }

                        String json = response.body().string();
                        Logi(tableId + "点查请求的数据：" + json);
                        // parseGetDataResult catches its own errors and always returns an object,
                        // so showDialogByJson always runs and deals with empty results.
                        PointQueryData requestResult = parseGetDataResult(json);
                        showDialogByJson(tableId, requestResult);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeDialog();
                                Toast.makeText(activity, "点查失败：" + e1.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                }
            });
        } catch (Exception e) {
            // Reached for synchronous failures such as Request.Builder rejecting a malformed URL
            // with IllegalArgumentException.
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                    Toast.makeText(activity, "点查失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    private static void Logi(String msg) {
        if (isDebug) {
            Log.i("TAG", msg);
        }
    }

    /**
     * Never returns null. A non-success message, an empty data array or a parse error each leave
     * shape as an empty list and dataBean null, so isEmpty() is true.
     */
    private PointQueryData parseGetDataResult(String result) {
        PointQueryData requestResult = new PointQueryData();
        try {
            JSONObject json = new JSONObject(result);
            JsonHelper jsonHelper = new JsonHelper(json);
            String msg = jsonHelper.getString("message");
            // The comparison ignores case; the server's message is kept, but shape and dataBean
            // are left untouched.
            if (!msg.equalsIgnoreCase("success")) {
                requestResult.message = msg;
                return requestResult;
            }

            JSONArray jsonArray = jsonHelper.getJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                requestResult.message = "返回数据为空";
                return requestResult;
            }

            // Only the first record is used, even when the server returns several.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // shape is set before the values are parsed, so if parseValues throws, the outline
            // survives with a null dataBean.
            requestResult.shape = parseShape(jsonObject.getString("SHAPE"));
            requestResult.dataBean = parseValues(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestResult;
    }

    /**
     * Copies every key except SHAPE into a MapDataBean. A key ending in _DESC overwrites its base
     * field, and a plain key is only written while that field is still empty, so the description
     * wins in either order. For example, with TYPE=3 and TYPE_DESC=Forest, TYPE ends up as Forest.
     */
    private MapDataBean parseValues(JSONObject jsonObject) throws JSONException {
        MapDataBean mapDataBean = new MapDataBean();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jsonObject.getString(key);
            // This match is case-sensitive, while the _DESC suffix below is matched after
            // upper-casing.
            if (key.equals("SHAPE")) {
                continue;
            }

            if (key.toUpperCase().endsWith("_DESC")) {
                // Strips the five-character suffix from the key as it arrived, keeping its
                // original case for the base name.
                String filedName = key.substring(0, key.length() - 5);
                mapDataBean.setValue(filedName, value);
                continue;
            }

            if (TextUtils.isEmpty(mapDataBean.getValue(key))) {
                mapDataBean.setValue(key, value);
            }

        }
        return mapDataBean;
    }

    /**
     * Reads the array three levels under coordinates, that is, the first inner array of the first
     * one. Each entry supplies x from index 0 and y from index 1, and any further values are
     * ignored.
     */
    private ArrayList<GeoPoint> parseShape(String s) throws JSONException {
        ArrayList<GeoPoint> gps = new ArrayList<>();
        JSONObject json = new JSONObject(s);
        JSONArray jsonAy = json.getJSONArray("coordinates").getJSONArray(0).getJSONArray(0);
        for (int i = 0; i < jsonAy.length(); i++) {
            double x = jsonAy.getJSONArray(i).getDouble(0);
            double y = jsonAy.getJSONArray(i).getDouble(1);
            // Points take the coordinate system from CreateMapActivity's static field at the
            // moment of parsing.
            gps.add(new GeoPoint(CreateMapActivity.coordinateSystem, x, y));// 经纬度
        }
        return gps;
    }

    /**
     * 点查接口相关
     */

    private static String getPointQueryUrl(String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + url;
        }

        return url;
    }

    private OkHttpClient getOkHttpClient() {
        // Created on first use and reused afterwards by both kinds of request.
        if (okHttpClient == null) {
            okHttpClient = createOkHttpClient();
        }
        return okHttpClient;
    }

    private static OkHttpClient createOkHttpClient() {
        // Connecting, reading and writing each time out after 30 seconds.
        return new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
    }

    /**
     * The check and close run on the UI thread, after any dialog creation that was posted earlier.
     * This method is called from both the UI thread and OkHttp callback threads.
     */
    private void closeDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    // Clearing the field makes a second posted close a no-op, since several paths
                    // may call closeDialog for one query.
                    progressDialog.close();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Builds the query JSON: type fixed at 1, xy as x and y joined by a comma, the encoded table
     * ID, and, when the login's area code maps to one, a Base64-encoded filter.
     */
    private String getParam(GeoPoint mapPoint, String tableName) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", "1");
            // Doubles are joined by string concatenation, so they appear in Java's default text
            // form.
            param.put("xy", mapPoint.getX() + "," + mapPoint.getY());
            param.put("tableName", tableName);
            String zqcode = getZqCode();
            String filter = "";

            // An empty code or 200000 adds no filter. The fixed region codes are tested before the
            // length rules, so 200001, although six characters long, gets its province list and
            // not a XIAN filter.
            if (!TextUtils.isEmpty(zqcode) && !zqcode.equals("200000")) {
                if (zqcode.equals("200001")) {
                    // "华东区域:31 32 33 34 35 36 37 41
                    filter = "SHENG in ('31','32','33','34','35','36','37','41')";
                } else if (zqcode.equals("200002")) {
                    // "华中区域:42 43 45 46 52 54 44",
                    filter = "SHENG in ('42','43','45','46','52','54','44')";
                } else if (zqcode.equals("200003")) {
                    // "西北区域:14 50 61 62 63 64 65 95",
                    filter = "SHENG in ('14','50','61','62','63','64','65','95')";
                } else if (zqcode.equals("200004")) {
                    // "华北及东北:11 12 13 15 21 22 23 91 92 93 94",
                    filter = "SHENG in ('11','12','13','15','21','23','91','92','93','94','22')";
                } else if (zqcode.equals("200005")) {
                    // "西南区域:53 51",
                    filter = "SHENG in ('53','51')";
                } else if (zqcode.length() == 2) {
                    // The length of the code picks the column; for example 123456 has six
                    // characters and gives XIAN = '123456'.
                    filter = "SHENG = '" + zqcode + "'";
                } else if (zqcode.length() == 6) {
                    filter = "XIAN = '" + zqcode + "'";
                } else if (zqcode.length() == 9) {
                    filter = "XIANG = '" + zqcode + "'";
                } else if (zqcode.length() == 12) {
                    filter = "CUN = '" + zqcode + "'";
                }

            }

            // Codes of any other length leave filter empty, and then no filter key is sent.
            if (!TextUtils.isEmpty(filter)) {
                String encodeFilter = Base64.encodeToString(filter.getBytes(), Base64.NO_WRAP);
                param.put("filter", encodeFilter);
            }

        } catch (JSONException e) {
            // A JSONException drops the remaining keys and returns whatever was already put.
            e.printStackTrace();
        }
        return param.toString();
    }

    /**
     * Precondition: the login object selected by isTileLoginInvalid and its login info are
     * non-null; isLogin checks exactly this before any query.
     */
    public String getZqCode() {
        return LoginSet.isTileLoginInvalid
                ? LoginSet.userLogin.getLoginInfo().getZqcode()
                : LoginSet.tileLogin.getLoginInfo().getZqcode();
    }

    private void showProgressDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reassigned for every query, so closeDialog acts on the dialog from the most
                // recent call.
                progressDialog = new MzProgressDialog(activity, "查询小班中");
                progressDialog.show();
            }
        });
    }

    /**
     * Renders a query result on the UI thread: closes the progress dialog, draws the outline, then
     * fills the popup if a registered form and attribute data are both present.
     */
    private void showDialogByJson(String tableId, final PointQueryData requestResult) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from the UI thread, closeDialog still posts, so the dialog closes after
                // this runnable finishes.
                closeDialog();
                // True only when there are no outline points and no attribute data.
                if (requestResult.isEmpty()) {
                    toast("未获取到点查数据。");
                    return;
                }

                // 根据几何数据显示小班的轮廓
                showShape(requestResult);

                // 属性不空才显示
                if (requestResult.dataBean == null) {
                    return;
                }
                // The form may have been registered by getDataDetails just before the query; if it
                // is missing, only the outline is shown.
                String formId = FormManager.tableId2FormId_BM(tableId);
                DetailsForm form = FormManager.getInstance().getFormById(formId);
                if (form == null) {
                    return;
                }
                UniPointQueryData uniData = new UniPointQueryData(form, requestResult.dataBean);

                // A popup that is still open is reused and only gets new data; a new one is
                // created when there is none or the last was dismissed.
                if (pointQueryPopupWindow == null || !pointQueryPopupWindow.isShowing()) {
                    WindowParam windowParam = getWindowParam(activity);
                    pointQueryPopupWindow = new PointQueryPopupWindow(activity, windowParam.width, windowParam.height);
                    View anchor = activity.findViewById(R.id.coordinate_top_view_main_activity);
                    // If the anchor view cannot be found, the popup is created but not shown, and
                    // it still receives the data below.
                    if (anchor != null) {
                        pointQueryPopupWindow.show(anchor, windowParam.xoff, windowParam.yoff);
                        // Dismissing the popup removes the drawn outline and redraws the map from
                        // cache.
                        pointQueryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                MapControl mapControl = activity.getMapControl();
                                mapControl.getGeoMap().clearTileXiaoBanScopeOverlayLayer();
                                mapControl.getGeoMap().reRedrawUseCache();
                            }
                        });
                    }
                }

                pointQueryPopupWindow.update(uniData);
            }
        });
    }

    /**
     * Safe to call from any thread, because the toast is always posted to the UI thread.
     */
    private void toast(final String txt) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, txt, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Returns pixel sizes and offsets for the popup, derived from the measured main content view
     * and dp constants scaled by screen density.
     */
    private WindowParam getWindowParam(BaseMainActivity act) {
        WindowParam param = new WindowParam();

        param.yoff = 0;
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        // Missing configuration defaults to 2, the landscape layout.
        int screenOrientation = mapzoneConfig.getIntValue("AppScreenOrientation", 2);

        if (screenOrientation == 2) {
            // 横屏时：弹窗贴在右边
            float density = act.getResources().getDisplayMetrics().density;

            View rootView = act.findViewById(R.id.fl_main_content_main_activity);
            // Measured sizes are zero before the view has been laid out.
            int screenH = rootView.getMeasuredHeight();

            // 距底部高度
            int offBottom = 56;
            // This assignment replaces the base 56 instead of adding to it. With both buttons
            // shown the total is 112+36+30+36+16+48+8 = 286 dp; at density 2 and screenH 1600 the
            // height is 1600−572 = 1028 px.
            if (APPConfiguration.MainPager.isShowTrackButton) {
                offBottom = 56 * 2;// 右侧两个按钮加符号的高度
            }
            if (APPConfiguration.MainPager.isShowCreateButton) {
                offBottom += 36;// 创建按钮的高度
                offBottom += 30;// 两个按钮间的间隔
            }

            offBottom += 36;// 缩放按钮的高度

            int margin = 16;
            int navigationH = 48;
            int gap = 8;
            offBottom += margin + navigationH + gap;

            // offBottom is in dp, so it is scaled by density before being subtracted from the
            // pixel height.
            param.height = (int) (screenH - offBottom * density);
            param.width = (int) act.getResources().getDimension(R.dimen.pq_popu_window_width);
            param.xoff = (int) (12 * density);
        } else {
            // 竖屏时：弹窗贴在底边
            float density = act.getResources().getDisplayMetrics().density;
            // A 60 dp margin, used as the side inset on narrow screens and as the bottom offset on
            // wide ones.
            float min = density * 60;
            View rootView = act.findViewById(R.id.fl_main_content_main_activity);
            int screenH = rootView.getMeasuredHeight();
            int screenW = rootView.getMeasuredWidth();
            param.height = screenH / 2;
            // Narrow case, for example screenW 1080 at density 3: 1080 < 1500, so the width is
            // 1080−360 = 720 and xoff is 180, which centres the popup.
            if (screenW < 500 * density) {
                param.width = (int) (screenW - min * 2);
                param.xoff = (screenW - param.width) / 2;
            } else {
                param.width = (int) act.getResources().getDimension(R.dimen.pq_popu_window_width);
                param.xoff = (int) (12 * density);
                param.yoff = (int) min;
            }
        }

        return param;
    }

    /**
     * 根据点查数据中的图形数据，显示出来。
     */
    private void showShape(final PointQueryData requestResult) {
        // parseGetDataResult always leaves a list here, possibly empty, so this branch runs for
        // every result that reaches it.
        if (requestResult.shape != null) {
            // Uses the application's main map control rather than the activity's.
            MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
            // The previous outline is removed first, so only one queried outline is drawn at a
            // time.
            mapControl.getGeoMap().clearTileXiaoBanScopeOverlayLayer();
            TileXiaoBanScopeOverlayLayer tileLayer = new TileXiaoBanScopeOverlayLayer(mapControl);
            tileLayer.addHistoryTrackFile(requestResult.shape);// 把轮廓显示出来
            mapControl.getGeoMap().addTileXiaoBanScopeOverlayLayer(tileLayer, mapControl);
            mapControl.getGeoMap().reRedrawUseCache();
        }
    }


    /**
     * 点查之前的操作，默认返回false，可以继续点查。如果返回true，则不点查了。
     *
     * @param geoPoint
     * @return
     */
    public boolean beforeQuery(GeoPoint geoPoint) {
        // Subclasses can override this to veto a query; returning true stops it before any dialog
        // or request.
        return false;
    }

    /**
     * 关闭点查窗口
     */
    public void closePopWindow() {
        // Dismissing fires the listener set in showDialogByJson, which also clears the outline.
        if (pointQueryPopupWindow != null) {
            if (pointQueryPopupWindow.isShowing()) {
                pointQueryPopupWindow.dismiss();
            }
        }
    }

    public boolean popWindowIsShow() {
        return pointQueryPopupWindow != null && pointQueryPopupWindow.isShowing();
    }


    /**
     * 点查的数据
     */
    class PointQueryData {
        /**
         * Starts as an empty list, so parse failures leave an empty list and never null.
         */
        public ArrayList<GeoPoint> shape;
        public IDataBean dataBean;
        /**
         * Filled with the server's message or an empty-data notice when no record is parsed.
         */
        public String message;

        public PointQueryData() {
            shape = new ArrayList<>();
        }

        public boolean isEmpty() {
            // Empty means neither outline points nor attribute data were obtained.
            return ListUtils.isEmpty(shape) && dataBean == null;
        }
    }

    /**
     * Offsets and sizes are in pixels; yoff stays 0 except in the wide portrait layout.
     */
    class WindowParam {
        public int xoff;
        public int yoff;
        public int width;
        public int height;
    }


    /**
     * 通过表名获取表单的详情
     *
     * @param tableId
     * @param tableAliasName
     */
    public static void getDataDetails(final String tableId, final String tableAliasName, final MzCallBack<String> mzCallBack) {
        // Passes no client, so a new OkHttp client is built for this request.
        getDataDetails(tableId, tableAliasName, null, mzCallBack);
    }

    /**
     * Returns without calling mzCallBack when tableId is empty, when the form is already
     * registered, or when no metadata interface is configured. Otherwise it posts the encoded
     * table ID and registers the parsed form before reporting success.
     */
    public static void getDataDetails(final String tableId, final String tableAliasName, OkHttpClient okHttpClient, final MzCallBack<String> mzCallBack) {
        if (TextUtils.isEmpty(tableId)) {
            return;
        }

        String formId = FormManager.tableId2FormId_BM(tableId);
        // This check repeats hasStruct, so callers using the static entry point do not fetch
        // twice.
        if (FormManager.getInstance().getFormById(formId) != null) {
            return; // 表结构信息已经有了，就不查询了。
        }

        String interfaceId = APPConfiguration.ProjectConfig.interfaceForQueryGetDataDetails;
        if (TextUtils.isEmpty(interfaceId)) {
            return;
        }

        // Encoded the same way as in queryByPoint, Base64 with NO_WRAP.
        final String tableName = Base64.encodeToString(tableId.getBytes(), Base64.NO_WRAP);
        String url = getPointQueryUrl(interfaceId);

        JSONObject json = new JSONObject();
        try {
            json.put("tableName", tableName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client;
        if (okHttpClient != null) {
            client = okHttpClient;
        } else {
            client = createOkHttpClient();
        }
        FormBody postBody = new FormBody.Builder().add("param", json.toString()).build();
        Request request = new Request.Builder().url(url).post(postBody).build();
        // Both callbacks run on an OkHttp worker thread, and mzCallBack is invoked from there.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mzCallBack != null) {
                    String action = TextUtils.isEmpty(tableAliasName) ? tableId : tableAliasName;
                    mzCallBack.onResult(false, action + "获取元数据失败：" + e.toString());
                }

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The response is closed here because its body is never read on this path.
                if (response.code() != 200) {
                    // The failure message names the alias when one is given, or the table ID
                    // otherwise.
                    response.close();
                    if (mzCallBack != null) {
                        String action = TextUtils.isEmpty(tableAliasName) ? tableId : tableAliasName;
                        mzCallBack.onResult(false, action + "获取元数据失败 code=" + response.code());
                    }
                    return;
                }

                try {
                    String json = response.body().string();
                    Logi(tableId + "获取数据结构：" + json);
                    JSONObject jObj = new JSONObject(json);
                    // The form must be registered before the success callback, because the
                    // follow-up query looks it up by the same form ID.
                    DetailsForm form = parseForm(tableId, tableAliasName, jObj);
                    if (form != null) {
                        FormManager.getInstance().addForm(form);
                    }

                    if (mzCallBack != null) {
                        mzCallBack.onResult(true, null);
                    }
                } catch (JSONException e) {
                    // A JSON parse error is only printed, and mzCallBack is not invoked on this
                    // path.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds a one-page form: visible fields sorted by field ID become cells, and the form is
     * keyed by the mapped form ID and titled with the table alias.
     */
    private static DetailsForm parseForm(String tableId, String tableAliasName, JSONObject jsonObject) {

        JsonHelper jsonHelper = new JsonHelper(jsonObject);

        JSONArray dataArray = jsonHelper.getJSONArray("data");
        List<ShowField> fields = parseFields(dataArray);

        // 先根据字段ID排个序
        Collections.sort(fields, new Comparator<ShowField>() {
            @Override
            public int compare(ShowField o1, ShowField o2) {
                // Sorts in ascending field ID order, so the cells follow the server's field
                // numbering, not the order of the array.
                return o1.getFieldId() - o2.getFieldId();
            }
        });

        List<MzCell> cells = new ArrayList<>();
        for (ShowField field : fields) {
            // Each cell carries the field's toString text and field name, plus the field's decimal
            // digits.
            MzCell cell = new MzCell(0, field.toString(), field.getFieldName());
            cell.setDecimalDigits(field.getDecimalDigits());
            cells.add(cell);
        }
        String formId = FormManager.tableId2FormId_BM(tableId);
        DetailsForm form = new DetailsForm(formId, tableAliasName);
        form.addForm(new MzForm(cells));
        return form;
    }


    /**
     * Converts metadata rows to ShowField objects, keeping only rows whose S_CANSHOW value, after
     * trimming, equals 是. A JSONException ends the loop and returns the fields collected so far.
     */
    private static List<ShowField> parseFields(JSONArray jsonArray) {
        List<ShowField> showFieldList = new ArrayList<>();
        int length = jsonArray.length();

        try {
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JsonHelper jsonHelper = new JsonHelper(jsonObject);

                String isShow = jsonHelper.getString("S_CANSHOW");
                String fieldName = jsonHelper.getString("S_FIELDNAME");
                String alias = jsonHelper.getString("S_FIELDALIASNAME");
                int fieldId = jsonHelper.getInt("I_FIELDID");
                int decimalDigits = 0;
                // The type defaults to TEXT, and decimal digits are read only for DOUBLE fields,
                // matched ignoring case.
                String fieldType =jsonHelper.getString("S_DATATYPE", "TEXT");
                if ("DOUBLE".equalsIgnoreCase(fieldType)) {
                    // The digit count is read from a lower-case key with 0 as the fallback, while
                    // the other keys are upper case.
                    decimalDigits = jsonHelper.getInt("i_decimaldigits",0);
                }

                if (isShow.trim().equals("是")) {
                    showFieldList.add(new ShowField(fieldId, fieldName, alias,decimalDigits));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return showFieldList;
    }


    /**
     * 获取Envelope范围内的图形
     *
     * @param featureLayer
     * @param mbr
     * @return
     */
    private boolean getSelectObject(FeatureLayer featureLayer, Envelope mbr) {
        // 获取瓦片中的要素。
        GeometryDrawablesCache cache = featureLayer.getGeometryDrawablesCache();
        // Scans the layer's cached drawables in order and stops at the first one that intersects
        // mbr; an empty cache gives false.
        int count = cache.getSize();
        boolean hasFile = false;
        for (int i = 0; i < count; i++) {
            hasFile = cache.get(i).isIntersect(mbr);
            if (hasFile) {
                return true;
            }
        }
        return false;
    }

}
