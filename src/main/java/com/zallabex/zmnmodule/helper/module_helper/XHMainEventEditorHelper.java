/*
 * Drives the map's event-editing panel for features kept in a BCHLayer overlay, and converts those
 * features to and from a JSON record. The activity opens the panel through
 * showEventEditorLayoutByType. The clear, center-point and finish actions then forward commands to
 * a SketchTool, which must first be supplied through setSketchTool. A numeric input box feeds
 * pointInputAreaValue through a text watcher, and the update methods copy that value onto the
 * newest or the checked feature. updateEventDataToJson serializes every feature on the layer as
 * WKT plus area or length and then empties the layer, while refreshGeometryByJsonData rebuilds
 * features from such a record.
 */
package com.zallabex.zmnmodule.helper.module_helper;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPoint;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bch.BCHLayer;
import com.zallabex.zmnmodule.bean.BCHFeatureBean;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.SelectTool;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

public class XHMainEventEditorHelper {

    private XHMainActivity xhMainActivity;
    private LinearLayout xh_main_map_event_edit_rl;
    private ImageView xh_main_map_event_edit_clear_img;
    private ImageView xh_main_map_event_edit_center_point_img;
    private ImageView xh_main_map_event_edit_finish_img;
    private RelativeLayout xh_main_map_event_edit_point_input_area_layout;
    private EditText event_edit_point_area_input_et;
    /**
     * Set only through setSketchTool, not the constructor; eventClear, eventScreenCenterPoint and
     * the drawing branch of eventFinish dereference it, so it must be set before any of them runs.
     */
    private SketchTool sketchTool;

    /**
     * Value typed into the area input box, applied to point features. It starts at 1, the same
     * value parseStringToDouble returns for empty or unparseable text, and
     * updatePointAreaByCreated puts it back to 1 after use.
     */
    public double pointInputAreaValue = 1;


    public XHMainEventEditorHelper(XHMainActivity xhMainActivity,
                                   LinearLayout xh_main_map_event_edit_rl,
                                   ImageView xh_main_map_event_edit_clear_img,
                                   ImageView xh_main_map_event_edit_center_point_img,
                                   ImageView xh_main_map_event_edit_finish_img,
                                   RelativeLayout xh_main_map_event_edit_point_input_area_layout,
                                   EditText event_edit_point_area_input_et
                                  ) {
        this.xhMainActivity = xhMainActivity;
        this.xh_main_map_event_edit_rl = xh_main_map_event_edit_rl;
        this.xh_main_map_event_edit_clear_img = xh_main_map_event_edit_clear_img;
        this.xh_main_map_event_edit_center_point_img = xh_main_map_event_edit_center_point_img;
        this.xh_main_map_event_edit_finish_img = xh_main_map_event_edit_finish_img;
        this.xh_main_map_event_edit_point_input_area_layout = xh_main_map_event_edit_point_input_area_layout;
        this.event_edit_point_area_input_et = event_edit_point_area_input_et;
    }


    //事件编辑布局
    public void showEventEditorLayoutByType(String type, String geoType) {
        // The panel is made visible for any type. If type matches neither branch, or geoType is
        // none of the three codes, the icons keep whatever visibility an earlier call left. The
        // center-point label contains a newline, so the caller's string must match it exactly.
        xh_main_map_event_edit_rl.setVisibility(View.VISIBLE);
        if ("手绘".equals(type) || "轨迹".equals(type)) {
            freeHandPointLayout(geoType);
        } else if ("中心\n落点".equals(type)) {
            screenCenterPointLayout(geoType);
        }
    }


    /**
     * 中心落点布局显示
     */
    private void screenCenterPointLayout(String geoType) {
        // In both branches the center-point and finish buttons are shown; only the clear button
        // differs, hidden for "DIAN".
        if (
            //面
                ("MIAN".equalsIgnoreCase(geoType))
                        //线
                        || ("XIAN".equalsIgnoreCase(geoType))) {
            xh_main_map_event_edit_clear_img.setVisibility(View.VISIBLE);
            xh_main_map_event_edit_center_point_img.setVisibility(View.VISIBLE);
            xh_main_map_event_edit_finish_img.setVisibility(View.VISIBLE);
        }
        //点是否显示
        else if (("DIAN".equalsIgnoreCase(geoType))) {
            xh_main_map_event_edit_clear_img.setVisibility(View.GONE);
            xh_main_map_event_edit_center_point_img.setVisibility(View.VISIBLE);
            xh_main_map_event_edit_finish_img.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 单图标手绘、轨迹布局显示
     */
    private void freeHandPointLayout(String geoType) {
        // Unlike the center-point layout, the center-point button is hidden in both branches, so
        // "DIAN" leaves only the finish button visible.
        if (
            //面图标手绘显示
                ("MIAN".equalsIgnoreCase(geoType))
                        //线图标手绘显示
                        || ("XIAN".equalsIgnoreCase(geoType))) {
            xh_main_map_event_edit_clear_img.setVisibility(View.VISIBLE);
            xh_main_map_event_edit_center_point_img.setVisibility(View.GONE);
            xh_main_map_event_edit_finish_img.setVisibility(View.VISIBLE);
        }
        //点是否显示
        else if (("DIAN".equalsIgnoreCase(geoType))) {
            xh_main_map_event_edit_clear_img.setVisibility(View.GONE);
            xh_main_map_event_edit_center_point_img.setVisibility(View.GONE);
            xh_main_map_event_edit_finish_img.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 事件编辑——清除
     */
    public void eventClear() {
        // The confirmation is offered only when the sketch has something to undo; with an empty
        // sketch the call does nothing. The dialog is dismissed before its button is checked, so
        // either button closes it, and only the non-cancel button sends the clear command.
        if (sketchTool.canUndo()) {
            AlertDialogs.getInstance().showCustomViewDialog(xhMainActivity, Constances.app_name, "是否放弃本次正在编辑的图形？", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) {
                    dialog.dismiss();
                    if (view.getId() == R.id.dialog_cancel) {
                        return;
                    } else {
                        sketchTool.doSubCommand("CommandClearPoints");
                    }
                }
            });
        }
    }


    /**
     * 事件编辑——中心落点
     */
    public void eventScreenCenterPoint() {
        // Delegates to the sketch tool; the panel shows this button only in center-point mode.
        sketchTool.doSubCommand("CommandScreenCenterPoint");
    }

    /**
     * 事件编辑——手绘完成
     */
    public void eventFinish() {
        // With the selection tool active there is no sketch to finish, so the typed value is
        // written onto the checked feature and the panel is closed instead.
        if (MapzoneApplication.getInstance().getMainMapControl().getCurrentTool() instanceof SelectTool) {
            updatePointAreaBySelected();
            eventSketchFinishedAfter();
            return;
        }

        // canUndo serves as the test for whether anything has been drawn; without a drawing the
        // user is prompted and the finish command is not sent.
        if (sketchTool.canUndo()) {
        } else {
            AlertDialogs.showCustomViewDialog(xhMainActivity, "请先绘制图形");
            return;
        }

        sketchTool.doSubCommand("CommandSketchFinish");

    }

    /**
     * 事件编辑完成之后
     */
    public void eventSketchFinishedAfter() {
        // Hiding the input layout clears its text before detaching the watcher, so if the watcher
        // was attached it sees an empty string and pointInputAreaValue falls back to 1.
        hidePointInputAreaLayout();

        xh_main_map_event_edit_rl.setVisibility(View.GONE);
    }


    /**
     * 事件编辑——删除
     */
    public void eventDelete() {
        // Nothing happens when no BCHLayer overlay exists. A selection is required; after
        // confirmation the layer's deLiGeometrie call runs and the panel closes the same way a
        // finished sketch closes it.
        BCHLayer bchLayer = getBchLayer();
        if (bchLayer != null) {
            if (bchLayer.getSelectGeometrie() == null) {
                AlertDialogs.showCustomViewDialog(xhMainActivity, "请选择一个要删除的图形！");
                return;
            }
            AlertDialogs.showCustomViewDialog(xhMainActivity, Constances.app_name, "确认要删除当前选择的图形吗？", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) throws Exception {
                    dialog.dismiss();
                    if (view.getId() == R.id.dialog_cancel) {
                        return;
                    } else {
                        bchLayer.deLiGeometrie();
                        eventSketchFinishedAfter();
                    }
                }
            });
        }
    }


    public void setSketchTool(SketchTool sketchTool) {
        this.sketchTool = sketchTool;
    }


    public void updatePointAreaByCreated() {
        BCHLayer bchLayer = getBchLayer();
        if (bchLayer != null) {
            List<BCHFeatureBean> iGeometries = bchLayer.getIGeometrie();
            // Only the last entry of the layer's list receives the value, so calling this right
            // after a feature is appended targets that feature. The reset to 1 means the next
            // created feature gets 1 unless the box is edited again.
            if (iGeometries != null && iGeometries.size() > 0) {
                //用输入框的值设置最后一个图形的面积
                BCHFeatureBean bchFeatureBean = iGeometries.get(iGeometries.size() - 1);
                bchFeatureBean.setiGeometryAreaOrLength(pointInputAreaValue);
                pointInputAreaValue = 1;
            }
        }
    }


    public void updatePointAreaBySelected() {
        BCHLayer bchLayer = getBchLayer();
        if (bchLayer != null) {
            List<BCHFeatureBean> iGeometries = bchLayer.getIGeometrie();
            // Only the first feature with isCheck true is updated and the map is redrawn once for
            // it; pointInputAreaValue is not reset here.
            for (BCHFeatureBean bchFeatureBean : iGeometries) {
                if (bchFeatureBean.isCheck()) {
                    bchFeatureBean.setiGeometryAreaOrLength(pointInputAreaValue);
                    MapzoneApplication.getInstance().getMainMapControl().refreshAll();
                    break;
                }
            }
        }
    }

    /**
     * 把绘制的图形数据，更新到输出json中
     */
    public String updateEventDataToJson(String jsonData) {
        Log.e("jsonData-ToJson", jsonData);
        // If no BCHLayer overlay exists, the input string is returned unchanged and no feature is
        // cleared.
        String outJsonData = jsonData;
        //获取地图上的图形
        BCHLayer bchLayer = getBchLayer();
        if (bchLayer != null) {
            List<BCHFeatureBean> iGeometries = bchLayer.getIGeometrie();
            JSONObject jsonObj = JSON.parseObject(jsonData);
            JSONObject spatialJson = null;
            // The upper-case key wins when both exist. Whichever is found, the result is written
            // back under SPATIAL_JSON further down, and a lower-case key is not removed.
            if (jsonObj.containsKey("SPATIAL_JSON")) {
                spatialJson = jsonObj.getJSONObject("SPATIAL_JSON");
            }
            //兼容小写的spatial_json字段
            if (spatialJson == null && jsonObj.containsKey("spatial_json")) {
                spatialJson = jsonObj.getJSONObject("spatial_json");
            }

            if (spatialJson == null) {
                spatialJson = new JSONObject();
            }
            JSONArray jsonArray = new JSONArray();
            IGeometry iGeometry = null;
            //总的面积(多个散点)
            double areaSum = 0;
            for (int i = 0; i < iGeometries.size(); i++) {
                BCHFeatureBean bchFeatureBean = iGeometries.get(i);
                iGeometry = bchFeatureBean.getiGeometry();
                JSONObject jsonObject = new JSONObject();
                // Each feature's geometry must wrap an mzGeometry internal object, which
                // mzConverter turns into the WKT string stored for that entry.
                mzGeometry mzGeom = (mzGeometry) iGeometry.getInternalObject();
                String wkt = mzConverter.mzGeom2WKT(mzGeom);
                Log.e("jsonData-WKT", wkt);
                jsonObject.put("WKT", wkt);

                if (iGeometry instanceof GeoPolygon) {
                    GeoPolygon geoPolygon = (GeoPolygon) iGeometry;
                    // Polygons and lines are measured from their geometry with ZoneType3. Points
                    // carry no measure of their own, so their entry uses the value set on the
                    // bean, either from the input box or by refreshGeometryByJsonData.
                    double areaEx = geoPolygon.getAreaEx(ZoneType.ZoneType3);
                    areaEx = parseDoubleNumber(areaEx);
                    jsonObject.put("AREA", areaEx);
                    areaSum = areaSum + areaEx;
                } else if (iGeometry instanceof GeoLine) {
                    GeoLine geoLine = (GeoLine) iGeometry;
                    double lengthEx = geoLine.getLengthEx(ZoneType.ZoneType3);
                    lengthEx = parseDoubleNumber(lengthEx);
                    jsonObject.put("LENGTH", lengthEx);
                    areaSum = areaSum + lengthEx;
                } else if (iGeometry instanceof GeoPoint) {
                    double pointArea = bchFeatureBean.getiGeometryAreaOrLength();
                    pointArea = parseDoubleNumber(pointArea);
                    jsonObject.put("AREA", pointArea);
                    areaSum = areaSum + pointArea;
                }
                jsonArray.add(jsonObject);
            }
            Log.e("jsonData-area", areaSum + "");
            // After the loop iGeometry holds the last feature, so null here means the layer had no
            // features. The editor type saved in MainFunctionDataSharedPreference then picks which
            // empty array and "0" total to write; if that type is empty, spatialJson gets none of
            // those keys.
            if (iGeometry == null) {
                MainFunctionDataSharedPreference instance = MainFunctionDataSharedPreference.getInstance(xhMainActivity);
                String eventEditorType = instance.getString("EVENT_EDITOR_TYPE");
                if (!TextUtils.isEmpty(eventEditorType)) {
                    if ("MIAN".equals(eventEditorType)) {
                        spatialJson.put("POLYGON_ARRAY", jsonArray);
                        spatialJson.put("POLYGON_AREA", "0");
                    } else if ("XIAN".equals(eventEditorType)) {
                        spatialJson.put("LINE_ARRAY", jsonArray);
                        spatialJson.put("LINE_LENGTH", "0");
                    } else if ("DIAN".equals(eventEditorType)) {
                        spatialJson.put("POINT_ARRAY", jsonArray);
                        spatialJson.put("POINT_AREA", "0");
                    }
                }

            } else {
                // The array and total keys follow the type of the last feature in the list, while
                // areaSum covers every entry.
                if (iGeometry != null && iGeometry instanceof GeoPolygon) {
                    spatialJson.put("POLYGON_ARRAY", jsonArray);
                    spatialJson.put("POLYGON_AREA", parseDoubleNumber(areaSum) + "");
                }
                if (iGeometry != null && iGeometry instanceof GeoLine) {
                    spatialJson.put("LINE_ARRAY", jsonArray);
                    spatialJson.put("LINE_LENGTH", parseDoubleNumber(areaSum) + "");
                }
                if (iGeometry != null && iGeometry instanceof GeoPoint) {
                    spatialJson.put("POINT_ARRAY", jsonArray);
                    spatialJson.put("POINT_AREA", parseDoubleNumber(areaSum) + "");
                }
            }
            jsonObj.put("SPATIAL_JSON", spatialJson);
            // The layer is emptied once the output is built, so a second call without new drawing
            // takes the empty-list branch and writes an empty array with a "0" total.
            outJsonData = jsonObj.toJSONString();

            Log.e("jsonData", outJsonData);
            //清除所有的图形
            bchLayer.clearAlliGeometrieAndRefresh();
        }

        return outJsonData;
    }

    /**
     * Rounds through a string round trip: FileUtils formats the value with 2 as the digit argument
     * and parses the text back, which sets the precision of every stored area and length.
     */
    public double parseDoubleNumber(double areaSum) {
        return FileUtils.parseStringToDouble(FileUtils.doubleToString(areaSum, 2, false));
    }

    /**
     * 根据json数据，刷新地图上的图形
     *
     * @param jsonData
     */
    public void refreshGeometryByJsonData(String geoType, String jsonData) {
        Log.e("jsonData-refreshGeo", jsonData);
        JSONObject jsonObj = JSON.parseObject(jsonData);
        JSONObject spatialJson = null;
        if (jsonObj.containsKey("SPATIAL_JSON")) {
            spatialJson = jsonObj.getJSONObject("SPATIAL_JSON");
        }
        //兼容小写的spatial_json字段
        if (spatialJson == null && jsonObj.containsKey("spatial_json")) {
            spatialJson = jsonObj.getJSONObject("spatial_json");
        }

        //如果为null，则直接返回
        if (spatialJson == null) {
            return;
        }

        JSONArray jsonArray = null;

        // geoType picks which array is read. An unknown code leaves jsonArray null, and a missing
        // or empty array also returns, in each case before the layer is touched.
        if ("MIAN".equalsIgnoreCase(geoType)) {
            if (!spatialJson.containsKey("POLYGON_ARRAY")) {
                return;
            }
            jsonArray = spatialJson.getJSONArray("POLYGON_ARRAY");
        } else if ("XIAN".equalsIgnoreCase(geoType)) {
            if (!spatialJson.containsKey("LINE_ARRAY")) {
                return;
            }
            jsonArray = spatialJson.getJSONArray("LINE_ARRAY");
        } else if ("DIAN".equalsIgnoreCase(geoType)) {
            if (!spatialJson.containsKey("POINT_ARRAY")) {
                return;
            }
            jsonArray = spatialJson.getJSONArray("POINT_ARRAY");
        }
        if (jsonArray == null || jsonArray.size() == 0) {
            return;
        }

        //图形编辑层
        BCHLayer bchLayer = this.getBchLayer();
        if (bchLayer != null) {
            // Entries are appended without clearing the layer, so features already on it stay.
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each array element is cast to JSONObject and must carry a WKT string.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                mzGeometry mzGeom = mzConverter.WKT2mzGeom(jsonObject.getString("WKT"));
                IGeometry iGeometry = null;

                // A multi-polygon or multi-line is unwrapped only when it has exactly one part;
                // multi-part or other shapes leave iGeometry null and the entry is skipped.
                if (mzGeom instanceof mzMultiPolygon) {
                    mzMultiPolygon mzGeometry2 = (mzMultiPolygon) mzGeom;
                    if (mzGeometry2.getPolygonCount() == 1) {
                        mzGeometry mzGeom1 = mzGeometry2.GetPolygon(0);
                        iGeometry = GeometryUtils.mzGeometry2IGeometry(mzGeom1);
                    }
                } else if (mzGeom instanceof mzMultiLineString) {
                    mzMultiLineString mzGeometry2 = (mzMultiLineString) mzGeom;
                    if (mzGeometry2.getPathCount() == 1) {
                        mzGeometry mzGeom1 = mzGeometry2.GetPath(0);
                        iGeometry = GeometryUtils.mzGeometry2IGeometry(mzGeom1);
                    }
                } else if (mzGeom instanceof mzPoint) {
                    iGeometry = GeometryUtils.mzGeometry2IGeometry(mzGeom);
                }

                //坐标系设置为WGS84
                if (iGeometry != null) {
                    // Both the raw mzGeometry and the wrapper get the WGS84 SRID, so restored
                    // features are treated as WGS84 coordinates.
                    CoordinateSystem coordinateSystem = CoordinateSystem.createWGS84();
                    mzGeom.setSrid(coordinateSystem.getSrid());
                    iGeometry.setCoordinateSystem(coordinateSystem);
                    //点、面取面积，线取长度
                    double pointArea = 0;
                    // The measure is read from AREA for "DIAN" and "MIAN" and from LENGTH for
                    // "XIAN"; a missing key gives null from getString, which parseStringToDouble
                    // maps to 1.
                    if ("DIAN".equalsIgnoreCase(geoType) || "MIAN".equalsIgnoreCase(geoType)) {
                        pointArea = parseStringToDouble(jsonObject.getString("AREA"));
                    } else if (("XIAN".equalsIgnoreCase(geoType))) {
                        pointArea = parseStringToDouble(jsonObject.getString("LENGTH"));
                    }

                    BCHFeatureBean bchFeatureBean = new BCHFeatureBean(iGeometry);
                    bchFeatureBean.setiGeometryAreaOrLength(pointArea);
                    bchLayer.addBCHFeatureBean(bchFeatureBean);
                }
            }

            //最后刷新界面
            MapzoneApplication.getInstance().getMainMapControl().refreshAll();
        }

    }

    public void showPointInputAreaLayout(String pointArea) {
        // The field is set directly rather than left to the watcher. Removing before adding keeps
        // the watcher from being registered twice when the layout is shown repeatedly.
        pointInputAreaValue = parseStringToDouble(pointArea);
        event_edit_point_area_input_et.setText(pointArea);
        event_edit_point_area_input_et.removeTextChangedListener(textWatcherByPointInputArea);
        event_edit_point_area_input_et.addTextChangedListener(textWatcherByPointInputArea);
        xh_main_map_event_edit_point_input_area_layout.setVisibility(View.VISIBLE);
    }

    public void hidePointInputAreaLayout() {
        xh_main_map_event_edit_point_input_area_layout.setVisibility(View.GONE);
        event_edit_point_area_input_et.setText("");
        event_edit_point_area_input_et.removeTextChangedListener(textWatcherByPointInputArea);
    }

    /**
     * Every edit reparses the whole box: "2.5" sets 2.5, while an emptied box or partial input
     * such as "." sets 1.
     */
    TextWatcher textWatcherByPointInputArea = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            pointInputAreaValue = parseStringToDouble(text);
            Log.e("jsonData-InputArea", text);
        }
    };

    /**
     * Empty text, the literal "null" and any text Double.parseDouble rejects all give 1, the same
     * default pointInputAreaValue starts with.
     */
    private double parseStringToDouble(String jsonDataStr) {
        if (TextUtils.isEmpty(jsonDataStr) || jsonDataStr.equals("null")) {
            return 1;
        }
        try {
            return Double.parseDouble(jsonDataStr);
        } catch (NumberFormatException e) {
            //输入未完成（如只输入了"."）时按默认值处理
            return 1;
        }
    }

    /**
     * Returns the first BCHLayer among the map's overlay layers, or null when there is none; each
     * caller in this class checks for null before using it.
     */
    public BCHLayer getBchLayer() {
        BCHLayer result = null;
        for (ILayer iLayer : xhMainActivity.getMapControl().getGeoMap().getOverlayLayers()) {
            if (iLayer instanceof BCHLayer) {
                result = (BCHLayer) iLayer;
                break;
            }
        }
        return result;
    }

    /**
     * The panel is closed first, which also resets pointInputAreaValue to 1 through the watcher if
     * it was attached. Then, for a checked point selection, the box is refilled with that point's
     * stored value and the panel reopens in the hand-drawn point layout, where only the finish
     * button shows. String.valueOf gives text such as "3.5", which showPointInputAreaLayout parses
     * straight back.
     */
    public void showInputAreaLayoutBySelectTool() {
        eventSketchFinishedAfter();

        BCHLayer bchLayer = getBchLayer();
        if (bchLayer != null) {
            BCHFeatureBean selectGeometrie = bchLayer.getSelectGeometrie();
            if (selectGeometrie !=null && selectGeometrie.getiGeometry() instanceof GeoPoint && selectGeometrie.isCheck()) {
                showPointInputAreaLayout(String.valueOf(selectGeometrie.getiGeometryAreaOrLength()));
                showEventEditorLayoutByType("手绘", "DIAN");
            }
        }
    }
}
