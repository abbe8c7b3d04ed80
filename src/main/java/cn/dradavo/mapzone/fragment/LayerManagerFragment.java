/*
 * Shows the current map's data layers as a drag-and-drop list inside the hosting layer manager
 * activity. When the view is created, refreshView reads every data layer of the application-wide
 * GeoMap into StatusLayerBean objects through getBeanDataLayer. It hands them to a
 * LayerSettingsAdapter and binds that adapter to the list. A StatusLayerSetting built on the title
 * row shares the same bean list and adapter, and is registered back on the adapter. A static
 * helper also reads a lock flag from a feature layer's table structure.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.adapter.LayerSettingsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.StatusLayerSetting;
import cn.dradavo.mapzone.wiget.DragDropListView;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.TableBean;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class LayerManagerFragment extends MzTryFragment {

    private LayerSettingsAdapter layerAdapter;

    private DragDropListView layer_drag_listview;
    public final static int RESULT_CODE_EX = 12;
    private final static int REQUEST_EX = 11;

    private View titleItem;
    private LayerManagerActivity activity;

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity, so
        // it must only be attached to LayerManagerActivity.
        activity = (LayerManagerActivity) getActivity();
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layermanager, null);
        titleItem = view.findViewById(R.id.title_item_shortcut_layer_setting);

        // The title row reuses a list item layout; its more icon is made invisible rather than
        // gone, so the row keeps its spacing.
        titleItem.findViewById(R.id.mlist_item_more).setVisibility(View.INVISIBLE);
        layer_drag_listview = (DragDropListView) view.findViewById(R.id.layer_drag_listview);
        // This call must come after layer_drag_listview is assigned, because refreshView binds the
        // adapter to it.
        refreshView();

        //处理图层管理（图层列表）
        MZLog.MZStabilityLog("LayerManagerFragment，图层管理列表");
        return view;
    }

    public void refreshView() {
        ArrayList<StatusLayerBean> layerBeans = getBeanDataLayer();
        // A null result (no map yet) and an empty layer list are handled the same way: no new
        // adapter is built and the list keeps whatever it showed before.
        if (layerBeans == null || layerBeans.size() == 0) {
            return;
        }
        layerAdapter = new LayerSettingsAdapter(getContext(), layerBeans);

        layer_drag_listview.setDragDropAdapter(layerAdapter);

        StatusLayerSetting statusView = new StatusLayerSetting(titleItem, layerBeans, layerAdapter);
        layerAdapter.setStatusLayerSetting(statusView);
    }


    public static ArrayList<StatusLayerBean> getBeanDataLayer() {
        GeoMap geomap = MapzoneApplication.getInstance().getGeoMap();
        if (geomap == null) {
            // Null here means no map exists, unlike the empty list returned below when the map has
            // no data layers.
            return null;
        }
        ArrayList<StatusLayerBean> dataBeans = new ArrayList<>();
        List<ILayer> list = geomap.getDataLayers();
        if (list == null || list.size() == 0) {
            return dataBeans;
        }
        int n = list.size();
        for (int i = 0; i < n; i++) {
            StatusLayerBean dataBean = new StatusLayerBean();

            ILayer layer = list.get(i);
            // Only feature layers carry a table name and geometry type; beans for other layer
            // kinds leave these unset.
            if (layer instanceof FeatureLayer) {
                FeatureLayer featureLayer = ((FeatureLayer) layer);
                dataBean.setTableName(featureLayer.getFeatureClass().getName());
                dataBean.setGeometryType(featureLayer.getGeometryType());
            }
            dataBean.setEditable(layer.isEditable());
            dataBean.setName(layer.getName());
            dataBean.setVisible(layer.getLayerVisible());
            dataBean.setSelect(layer.isSelectable());
            dataBean.setEditable(layer.isEditable());
            dataBean.setLabelVisible(layer.getLabelVisible());

            dataBeans.add(dataBean);
        }

        return dataBeans;
    }

    private static boolean isLocked(FeatureLayer layer) {
        MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName("dsa");
        TableBean tableBean = new TableBean(DataTypes.TableType.TableOrdinary, "", "", "", "", "", "", "", "");
        FeatureLayer lock = (FeatureLayer) new Table(tableBean).getBaseFeatureClass();
        Struct struct = layer.getTable().getStructInfo();
        // Without struct information or a lock value the layer counts as unlocked.
        if (struct == null || TextUtils.isEmpty(struct.getIsDataClockValue())) {
            return false;
        }

        // Integer.valueOf throws NumberFormatException for a non-numeric value; only exactly 1
        // means locked, so "0" or "2" both give false.
        int isLocked = Integer.valueOf(struct.getIsDataClockValue());
        if (isLocked == 1) {
            return true;
        }
        return false;
    }

}
