/*
 * Lists the vertices of the first selected map geometry as an expandable list, mirrors them on a
 * node overlay layer, and can export them to a text file. A background task fills selectNodeBeen
 * and coordinateSystem through getGeometryPoint, adds the overlay and hands it the list; its
 * result callback then builds the list view from that same list. Because the overlay and the
 * adapter share one list, a group or child position means the same vertex in both. The overlay is
 * removed and the map redrawn when the fragment is destroyed.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.NodeListAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;

import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzRing;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeBean;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeDescribeBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class NodeListFragment extends MzTryFragment {


    /**
     * One group per point, line, exterior ring or inner ring, each holding its vertices; the
     * adapter, the overlay and export all read this same list, and each getGeometryPoint call
     * replaces it.
     */
    private List<SelectNodeBean> selectNodeBeen;
    private GeoMap geoMap;
    /**
     * Taken from the listed geometry; export uses it to pick the decimal places, and the adapter
     * receives it too.
     */
    private CoordinateSystem coordinateSystem;

    public NodeListFragment() {

    }

    public static NodeListFragment createInstance() {

        return new NodeListFragment();
    }


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_node_list_layout, null);

        setActionInfo("节点列表");

        MapzoneApplication.getInstance().addStack(this);

        // Cached so onDestroy_try can remove the overlay that the task adds to this map.
        geoMap = MapzoneApplication.getInstance().getGeoMap();

        // doingOperate must finish before resultOperate runs initView, because the adapter is
        // built from selectNodeBeen and coordinateSystem, which doingOperate fills.
        new MzCommonTask(getContext(), "请稍等", new CommonTaskListener() {
            @Override
            public Object doingOperate() {

                // Only the first selected object is listed, so this expects at least one object to
                // be selected.
                MapSelectedObject mapSelectedObject = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects().get(0);

                IGeometry iGeometry = mapSelectedObject.getGeometry();


                // Sets selectNodeBeen and coordinateSystem before the overlay is handed the list
                // on the lines below.
                getGeometryPoint(iGeometry);

                geoMap.addNodeOverlayLayer();

                // The overlay gets the same list instance the adapter will use, which is what lets
                // child clicks pass list positions straight to the overlay.
                geoMap.getNodeOverlayLayer().setSelectNodeBeen(selectNodeBeen);

                return null;
            }

            @Override
            public boolean resultOperate(Context context, Object result) {

                initView(contentView);

                MapzoneApplication.getInstance().getGeoMap().refreshAsync();

                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        }).execute();


        MZLog.MZStabilityLog("NodeListFragment，节点列表");

        return contentView;
    }

    @Override
    public void onDestroy_try() throws Exception {

        // Removes the overlay added in doingOperate; the refresh redraws the map without the node
        // markers.
        geoMap.removeNodeOverlayLayer();
        geoMap.refreshAsync();
        super.onDestroy_try();
    }



    private void initView(View contentView) {

        ExpandableListView expandableListView = contentView.findViewById(R.id.lv_list_node_list);
        NodeListAdapter nodeListAdapter = new NodeListAdapter(selectNodeBeen, getContext(), coordinateSystem);
        expandableListView.setAdapter(nodeListAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Positions index directly into selectNodeBeen; for a polygon with holes, the
                // third vertex of its first hole is group 1, child 2, in both the overlay and the
                // adapter.
                geoMap.getNodeOverlayLayer().setSelectNodeIndexAndRefresh(groupPosition, childPosition);
                nodeListAdapter.setSelectNode(groupPosition, childPosition);
                nodeListAdapter.notifyDataSetChanged();

                return false;
            }
        });

        // Read once before any group is expanded, when every row is a collapsed group, so this
        // equals the group count and expanding inside the loop does not change the bound.
        int expandPositionCount = expandableListView.getCount();
        for (int i = 0; i < expandPositionCount; i++) {
            expandableListView.expandGroup(i);
        }

        contentView.findViewById(R.id.btn_back_node_list_fragment).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                close();
            }
        });
        contentView.findViewById(R.id.btn_export).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                setActionInfo("导出");
                export();
            }
        });
    }

    /**
     * Asks for a file name in a dialog and, on confirm, writes every group and its vertex
     * coordinates to a new text file, then reports success or the exception text.
     */
    private void export() {

        View singleLineEtLayout = LayoutInflater.from(getContext()).inflate(R.layout.singleline_edittext_layout, null);
        EditText etFileName = (EditText) singleLineEtLayout.findViewById(R.id.singleline_edittext_et);
        TextView tvNameLable = (TextView) singleLineEtLayout.findViewById(R.id.tv_name_lable);

        tvNameLable.setText("请输入导出文件名:");

        AlertDialogs.getInstance().showCustomViewDialog(getContext(), singleLineEtLayout, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                // The text is used as typed; for input "parcel" the file becomes "parcel_" plus a
                // 14-digit timestamp plus ".txt", and empty input gives a name starting with "_".
                String inputStr = etFileName.getText().toString();

                // Files go into a per-data folder under the node path; mkdirs also creates any
                // missing parent folders.
                File file = new File(MapzoneConfig.getInstance().getMZNodePath() + "/" + MapzoneConfig.getInstance().getDataName());
                if (file.exists() == false) {
                    file.mkdirs();
                }

                long currentTime = System.currentTimeMillis();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
                Date date = new Date(currentTime);

                // The seconds-precision timestamp keeps repeated exports with the same name apart
                // unless two happen within the same second.
                File nodeTxt = new File(file.getAbsolutePath() + "/" + inputStr + "_" + simpleDateFormat.format(date) + ".txt");
                try {
                    nodeTxt.createNewFile();
                    try (FileWriter fileWriter = new FileWriter(nodeTxt)) {
                    // Header and all rows use CRLF line endings, and fields are comma separated.
                    fileWriter.write("序号,x坐标,y坐标\r\n");
                    fileWriter.flush();

                    for (int i = 0; i < selectNodeBeen.size(); i++) {

                        // Each group writes its description line first, then one "id,x,y" row per
                        // vertex, so the file alternates descriptions and coordinate blocks.
                        fileWriter.write(selectNodeBeen.get(i).getNodeDescribe() + "\r\n");

                        List<SelectNodeDescribeBean> nodeDescribeBeens = selectNodeBeen.get(i).getDescribeBean();
                        DecimalFormat decimalFormat;
                        // Geographic coordinates keep six decimals and projected ones two;
                        // 116.3912347 becomes "116.391235" and 512345.678 becomes "512345.68", and
                        // with the "#" integer part 0.5 prints as ".50".
                        if (coordinateSystem.isGeographicCoordinateSystem()) {
                            decimalFormat = new DecimalFormat("#.000000");
                        } else {
                            decimalFormat = new DecimalFormat("#.00");
                        }

                        for (int j = 0; j < nodeDescribeBeens.size(); j++) {
                            SelectNodeDescribeBean selectNodeDescribeBean = nodeDescribeBeens.get(j);

                            fileWriter.write(selectNodeDescribeBean.getId() + "," + decimalFormat.format(selectNodeDescribeBean.getX()) + "," + decimalFormat.format(selectNodeDescribeBean.getY()) + "\r\n");

                        }

                        fileWriter.flush();
                    }

                    fileWriter.close();
                    }

                    // Shown only after the writer's resource block has closed the file without an
                    // IOException.
                    AlertDialogs.getInstance().showCustomViewDialog(getContext(), "导出成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any IOException from creating or writing the file ends up here, with its
                    // text in the message; the name dialog is dismissed on both paths.
                    AlertDialogs.getInstance().showCustomViewDialog(getContext(), "导出失败" + e.toString());
                }

                dialog.dismiss();
            }
        });
    }


    /**
     * Builds selectNodeBeen by checking the geometry's concrete type; a type matching none of the
     * branches leaves the list empty. Vertex ids restart at 1 in every group. GeoMultiPoint and
     * GeoMultiLine are tested before GeoLine and GeoPolygon, so an object matching several checks
     * is handled by the first of them.
     */
    public void getGeometryPoint(IGeometry iGeometry) {
        selectNodeBeen = new ArrayList<>();

        coordinateSystem = iGeometry.getCoordinateSystem();

        if (iGeometry instanceof GeoPoint) {
            // A single point yields one group holding one vertex with id 1.
            SelectNodeBean sb = new SelectNodeBean("第1个外边界", coordinateSystem);

            GeoPoint geoPoint = (GeoPoint) iGeometry;

            SelectNodeDescribeBean selectNodeDescribeBean = new SelectNodeDescribeBean(1, geoPoint.getX(), geoPoint.getY());
            sb.getDescribeBean().add(selectNodeDescribeBean);
            selectNodeBeen.add(sb);

        } else if (iGeometry instanceof GeoMultiPoint) {

            GeoMultiPoint geoMultiPoint = (GeoMultiPoint) iGeometry;
            int pointCount = geoMultiPoint.getGeoPointCount();

            // Each point becomes its own group with id 1; three points give three groups labelled
            // 1 to 3.
            SelectNodeBean sb = null;
            for (int i = 0; i < pointCount; i++) {

                sb = new SelectNodeBean("第" + (i + 1) + "个外边界", coordinateSystem);

                GeoPoint geoPoint = geoMultiPoint.getGeoPoint(i);

                SelectNodeDescribeBean selectNodeDescribeBean = new SelectNodeDescribeBean(1, geoPoint.getX(), geoPoint.getY());

                sb.getDescribeBean().add(selectNodeDescribeBean);

                selectNodeBeen.add(sb);
            }
        } else if (iGeometry instanceof GeoMultiLine) {

            GeoMultiLine geoMultiLine = (GeoMultiLine) iGeometry;
            int lineCount = geoMultiLine.getGeoLineCount();

            for (int i = 0; i < lineCount; i++) {
                // One group per line part, labelled by its 1-based position in the collection.
                SelectNodeBean sb = new SelectNodeBean("第" + (i + 1) + "个外边界", coordinateSystem);

                GeoLine geoLine = geoMultiLine.getGeoLine(i);
                int pointCount = geoLine.getPointCount();

                for (int j = 0; j < pointCount; j++) {

                    GeoPoint geoPoint = geoLine.getPoint(j);

                    // j + 1 restarts numbering in each line, so two lines of 4 points each give
                    // ids 1 to 4 twice.
                    SelectNodeDescribeBean selectNodeDescribeBean = new SelectNodeDescribeBean(j + 1, geoPoint.getX(), geoPoint.getY());

                    sb.getDescribeBean().add(selectNodeDescribeBean);
                }
                selectNodeBeen.add(sb);
            }


        } else if (iGeometry instanceof GeoLine) {

            SelectNodeBean sb = new SelectNodeBean("第1个外边界", coordinateSystem);

            GeoLine geoLine = (GeoLine) iGeometry;
            int pointCount = geoLine.getPointCount();

            for (int i = 0; i < pointCount; i++) {

                GeoPoint geoPoint = geoLine.getPoint(i);

                SelectNodeDescribeBean selectNodeDescribeBean = new SelectNodeDescribeBean(i + 1, geoPoint.getX(), geoPoint.getY());

                sb.getDescribeBean().add(selectNodeDescribeBean);
            }
            selectNodeBeen.add(sb);
        } else if (iGeometry instanceof GeoPolygon) {

            GeoPolygon geoPolygon = (GeoPolygon) iGeometry;

            // The exterior ring's points are copied in ring order, whatever its closing point
            // looks like.
            mzRing exterior = geoPolygon.GetExteriorRing();
            int pointCount = exterior.getPointCount();
            SelectNodeBean sb = new SelectNodeBean("第1个外边界", coordinateSystem);
            for (int i = 0; i < pointCount; i++) {

                mzPoint geoPoint = exterior.GetPoint(i);

                SelectNodeDescribeBean sdb = new SelectNodeDescribeBean(i + 1, geoPoint.getX(), geoPoint.getY());
                sb.getDescribeBean().add(sdb);
            }
            selectNodeBeen.add(sb);

            // Every hole becomes a separate group after the exterior; a polygon with 2 holes gives
            // 3 groups, with the holes numbered 1 and 2 under the first exterior.
            int innerRingCount = geoPolygon.getInnerRingCount();
            for (int i = 0; i < innerRingCount; i++) {

                SelectNodeBean sbn = new SelectNodeBean("第1个外边界，第" + (i + 1) + "个岛洞", coordinateSystem);

                mzRing innerRing = geoPolygon.GetInnerRing(i);
                int iPointCount = innerRing.getPointCount();

                for (int j = 0; j < iPointCount; j++) {

                    mzPoint geoPoint = innerRing.GetPoint(j);

                    SelectNodeDescribeBean sdb = new SelectNodeDescribeBean(j + 1, geoPoint.getX(), geoPoint.getY());
                    sbn.getDescribeBean().add(sdb);
                }
                selectNodeBeen.add(sbn);
            }
        } else if (iGeometry instanceof GeoMultiPolygon) {

            GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) iGeometry;
            int polygonCount = geoMultiPolygon.getPolygonCount();

            for (int i = 0; i < polygonCount; i++) {
                GeoPolygon geoPolygon = geoMultiPolygon.getPolygon(i);

                mzRing exterior = geoPolygon.GetExteriorRing();
                int pointCount = exterior.getPointCount();
                // Each polygon's exterior is followed directly by its own holes; a second polygon
                // with one hole adds "第2个外边界" and then "第2个外边界，第1个岛洞".
                SelectNodeBean sb = new SelectNodeBean("第" + (i + 1) + "个外边界", coordinateSystem);
                for (int j = 0; j < pointCount; j++) {

                    mzPoint geoPoint = exterior.GetPoint(j);

                    SelectNodeDescribeBean sdb = new SelectNodeDescribeBean(j + 1, geoPoint.getX(), geoPoint.getY());
                    sb.getDescribeBean().add(sdb);
                }
                selectNodeBeen.add(sb);

                int innerRingCount = geoPolygon.getInnerRingCount();
                for (int j = 0; j < innerRingCount; j++) {

                    SelectNodeBean sbn = new SelectNodeBean("第" + (i + 1) + "个外边界，第" + (j + 1) + "个岛洞", coordinateSystem);

                    mzRing innerRing = geoPolygon.GetInnerRing(j);
                    int iPointCount = innerRing.getPointCount();

                    for (int k = 0; k < iPointCount; k++) {

                        mzPoint geoPoint = innerRing.GetPoint(k);

                        SelectNodeDescribeBean sdb = new SelectNodeDescribeBean(k + 1, geoPoint.getX(), geoPoint.getY());
                        sbn.getDescribeBean().add(sdb);
                    }
                    selectNodeBeen.add(sbn);
                }
            }
        }
    }

    /**
     * 关闭Fragment
     */
    public void close() {
        // A fragment that is no longer attached has no activity, and then nothing is removed.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // commitAllowingStateLoss lets removal go ahead even after the activity has saved its
            // state, at the cost of the removal not being kept in that saved state.
            fragmentManager.beginTransaction().remove(NodeListFragment.this).commitAllowingStateLoss();
        }
    }
}
