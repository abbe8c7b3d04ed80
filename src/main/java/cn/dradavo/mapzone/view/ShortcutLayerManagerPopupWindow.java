/*
 * Builds a right-anchored popup panel that lists the loaded map's online tile layers, a second
 * online data-basemap grid, local tile layers and groups, and vector layers, along with a grid of
 * secondary functions. showShortcutLayerPop builds a fresh content view through createContentView,
 * which first collects the layer lists and then wires views to adapters that hold those lists.
 * initState then fills the section counts, visibility and vector-layer data. While the popup is
 * shown, the activity window is dimmed; on dismiss it is restored, and the map XML is saved if the
 * vector-layer adapter reports changed settings. refresh re-runs initState on the current view,
 * and the layer-manager, map-property and create-layer actions each do nothing but toast unless
 * map data is loaded.
 */
package cn.dradavo.mapzone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.activity.LayerSettingActivity;
import cn.dradavo.mapzone.activity.MapPropertyActivity;
import cn.dradavo.mapzone.adapter.KjtcLayerSettingsAdapter;
import cn.dradavo.mapzone.adapter.KuaiJieTuCengGridAdapter;
import cn.dradavo.mapzone.adapter.KuaiJieTuCengGridAdapter2;
import cn.dradavo.mapzone.adapter.ShortcutSencondaryFunAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.StatusLayerSetting;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import cn.dradavo.mapzone.wiget.DragDropListView;
import cn.dradavo.mapzone.wiget.StatusLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerGroupBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 快捷图层弹出选择框
 */
public class ShortcutLayerManagerPopupWindow {
    // 数据
    private MapControl mapControl;
    /**
     * Online tile layers shown in the first grid, cleared and refilled on every createContentView,
     * with the two satellite keys moved to the end.
     */
    private List<MzWebTileLayer> webTileLayers;
    /**
     * Starts empty; while it stays empty, initState hides the data-basemap title, grid and both
     * split lines.
     */
    private List<MzWebTileLayer> webTileLayersXB;
    private ArrayList<TileLayerBean> allTileLayers; //所有的本地瓦片
    private ArrayList<TileLayerGroupBean> allTileLayerGroups; //所有的本地瓦片分组
    /**
     * Vector layer list reloaded in initState and given to the drag adapter at the same time, so
     * click positions on the list index into it directly.
     */
    private ArrayList<StatusLayerBean> beans;
    private TextView shortcut_ditu;
    private LinearLayout btnCreateLayer;
    private RecyclerView gvBaseMap;
    private RecyclerView gvBaseMapNetXB;
    private RecyclerView gvBaseMapNet;
    // 适配器
    public KuaiJieTuCengGridAdapter baseMapGridAdapter;
    private KuaiJieTuCengGridAdapter baseMapGridXBAdapter;
    public KuaiJieTuCengGridAdapter2 baseMapGridAdapter2;

    private KjtcLayerSettingsAdapter shortcutLayerAdapter;
    // UI
    public BaseMainActivity mainActivity;
    public View contentView;
    /**
     * Created anew on each showShortcutLayerPop, so dismiss() must not be called before the popup
     * has been shown once.
     */
    private PopupWindow shortcutPopup; //弹出窗口
    private TextView tvBaseMapTitle, tvBaseMapTitleXB;
    private TextView tvLayerTitle;
    public DragDropListView dragListView;
    /**
     * External callback run after the popup's own dismiss handling has restored the window and
     * saved settings.
     */
    private PopupWindow.OnDismissListener onDismissListener;

    private Object MzDialogOnClickListener;

    /**
     * Only stores references and empty lists; views and adapters are built later by
     * showShortcutLayerPop, so refreshKuaiJieTuCengGridAdapter needs a prior show.
     */
    public ShortcutLayerManagerPopupWindow(BaseMainActivity context, MapControl mapControl) {
        this.webTileLayers = new ArrayList<>();
        this.webTileLayersXB = new ArrayList<>();
        this.mainActivity = context;
        this.mapControl = mapControl;

    }

    /**
     * Rebuilds the whole content view on every call, so the lists and adapters reflect the map
     * state at that moment.
     */
    public void showShortcutLayerPop() {
        contentView = createContentView();
        int width = mainActivity.getResources().getDimensionPixelSize(R.dimen.shortcut_pop_width);
        // Below API 21 the height is computed as display height minus status bar height; from 21
        // on MATCH_PARENT is used instead.
        if (Build.VERSION.SDK_INT < 21) {
            shortcutPopup = new PopupWindow(contentView, width,
                    mainActivity.getWindowManager().getDefaultDisplay().getHeight() - mainActivity.getStatusBarHeight());
        } else {
            shortcutPopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        this.shortcutPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.shortcutPopup.setFocusable(true);
        // A background drawable is set together with focusable and outside-touchable so that
        // touching outside the panel or pressing back closes it.
        this.shortcutPopup.setBackgroundDrawable(new BitmapDrawable());
        this.shortcutPopup.setOutsideTouchable(true);
        this.shortcutPopup.setAnimationStyle(R.style.PopupAnimation2);

        this.shortcutPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full window alpha, saves the main map control's XML only when the
                // vector-layer adapter reports a setting change, then forwards to the external
                // listener.
                new TryRunMethod(mainActivity) {

                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("加载快捷图层界面");
                        // 窗口关闭时触发
                        setBackgroundAlpha(1f);
                        //如果设置已更改 则保存地图配置
                        if (shortcutLayerAdapter.isSettingChanged()) {
                            XmlMapManager.getInstance(mainActivity).saveXml(MapzoneApplication.getInstance().getMainMapControl());
                        }
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss();
                        }

                    }

                };
            }
        });
        // Dims the activity before showing; onDismiss undoes this by passing 1f.
        setBackgroundAlpha(0.6f);

        View rootView = mainActivity.getWindow().getDecorView();
        // Anchored to the top-right corner of the decor view with no offset.
        this.shortcutPopup.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Lists must be filled before the adapters are built, because the adapters receive these list
     * references.
     */
    protected View createContentView() {
        //为了显示ui 将单独列表的天地图 放置到列表的末尾
        MzWebTileLayer searchMarkLayer = null;
        MzWebTileLayer searchMarkLabelLayer = null;
        webTileLayers.clear();
        // Reorders the map's layers, for example [A, SAT, B, LABEL] becomes [A, B, SAT, LABEL]; if
        // a key appears twice, only the last layer with that key is kept.
        for (MzWebTileLayer mzWebTileLayer : mapControl.getGeoMap().getUniWebTileLayers()) {
            if (TileLayerManager.TIANDITU_SAT_WGS1984_KEY.equals(mzWebTileLayer.getTileLayerParameter().getSourceKey())) {
                searchMarkLayer = mzWebTileLayer;
            } else if (TileLayerManager.TIANDITU_SAT_WGS1984_LABEL_KEY.equals(mzWebTileLayer.getTileLayerParameter().getSourceKey())) {
                searchMarkLabelLayer = mzWebTileLayer;
            } else {
                webTileLayers.add(mzWebTileLayer);
            }
        }

        if (searchMarkLayer != null) {
            webTileLayers.add(searchMarkLayer);
        }
        if (searchMarkLabelLayer != null) {
            webTileLayers.add(searchMarkLabelLayer);
        }

        //本地
        initLocalTile();

        MZLog.MZStabilityLog("");
        View view = View.inflate(mainActivity, getLayoutId(), null);
        tvLayerTitle = view.findViewById(R.id.shiliangtuceng);
        btnCreateLayer = view.findViewById(R.id.shortcut_create_layer_ll);
        dragListView = view.findViewById(R.id.kjtc_layer_drag_listview);


        tvBaseMapTitle = view.findViewById(R.id.shortcut_ditu_net);//线上地图的标题
        gvBaseMapNet = view.findViewById(R.id.kuaijietuceg_gv_net);//查询在线地图的并展示


        tvBaseMapTitleXB = view.findViewById(R.id.shortcut_ditu_net_xb);//线上数据底图的标题
        gvBaseMapNetXB = view.findViewById(R.id.kuaijietuceg_gv_net_xb);//查询在线数据底图的并展示

        shortcut_ditu = view.findViewById(R.id.shortcut_ditu_local);
        gvBaseMap = view.findViewById(R.id.kuaijietuceg_gv);


        btnCreateLayer.setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                createLayer();
            }
        });
        View statusLayerSettingView = view.findViewById(R.id.title_item_shortcut_layer_setting);
        StatusLayerSetting statusLayerSetting = new StatusLayerSetting(statusLayerSettingView, true);
        // A new adapter is made per content view; onDismiss reads its isSettingChanged to decide
        // whether to save.
        shortcutLayerAdapter = new KjtcLayerSettingsAdapter(mainActivity);
        //把状态和设置 添加到list item中
        this.shortcutLayerAdapter.setStatusLayerSetting(statusLayerSetting);
        dragListView.setDragDropAdapter(shortcutLayerAdapter);
        dragListView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to beans because the same list was set on shortcutLayerAdapter
                // in initState.
                showLayerAttributes(beans.get(position));
            }
        });

        //设置子目录下的布局  网络图的gridview
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, 3, RecyclerView.VERTICAL, false);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gvBaseMapNet.setLayoutManager(layoutManager);
        baseMapGridAdapter = new KuaiJieTuCengGridAdapter(mainActivity, webTileLayers, this);
        gvBaseMapNet.setAdapter(baseMapGridAdapter);


        //设置子目录下的布局  网络数据底图的gridview
        GridLayoutManager layoutManager2 = new GridLayoutManager(mainActivity, 3, RecyclerView.VERTICAL, false);
        gvBaseMapNetXB.setLayoutManager(layoutManager2);
        baseMapGridXBAdapter = new KuaiJieTuCengGridAdapter(mainActivity, webTileLayersXB, this);
        gvBaseMapNetXB.setAdapter(baseMapGridXBAdapter);


        //设置子目录下的布局  本地瓦片图的gridview
        GridLayoutManager layoutManager3 = new GridLayoutManager(mainActivity, 3, RecyclerView.VERTICAL, false);
        gvBaseMap.setLayoutManager(layoutManager3);

        // Local grid takes both tile layers and tile groups, matching the count shown in
        // initState.
        baseMapGridAdapter2 = new KuaiJieTuCengGridAdapter2(mainActivity, this, allTileLayers, allTileLayerGroups);
        gvBaseMap.setAdapter(baseMapGridAdapter2);


        GridView gridView = view.findViewById(R.id.kuaijietuceg_gva);
        ShortcutSencondaryFunAdapter adapter = new ShortcutSencondaryFunAdapter(mainActivity, this);
        gridView.setAdapter(adapter);

        //根据矢量数据的加载情况 填充数据
        initState(view);
        // This runs after initState, so its result wins: with the flag set, the button ends up
        // visible even where initState made it invisible for missing data.
        if (APPConfiguration.ShortCutLayer.isShowCreateButton) {
            btnCreateLayer.setVisibility(View.VISIBLE);
        } else {
            btnCreateLayer.setVisibility(View.GONE);
        }
        //根据条目高度调整标题及功能区高度
        adapterViews(view);

        return view;
    }

    public int getLayoutId() {
        return R.layout.kuaijeituceng;
    }

    /**
     * Title height is 0.9 times the item height, and the function grid is 1.5 times that; for
     * example, an item height of 100px gives 90px titles and a 135px function grid.
     */
    private void adapterViews(View view) {
        MZLog.MZStabilityLog("");
        //统一修改下边
        int[] intVies = new int[]{R.id.shiliangtuceng, R.id.title_item_shortcut_layer_setting};
        int titleHeight = (int) (Constance.getItemHeight(mainActivity) * 0.9);//标题高度

        for (int resId : intVies) {
            View mzIntegerView = view.findViewById(resId);
            ViewGroup.LayoutParams layoutParams = mzIntegerView.getLayoutParams();
            layoutParams.height = titleHeight;
            mzIntegerView.setLayoutParams(layoutParams);
        }


        //修改快速图层的高度  功能快捷修改下
        View mzIntegerView = view.findViewById(R.id.kuaijietuceg_gva);
        ViewGroup.LayoutParams layoutParams = mzIntegerView.getLayoutParams();
        layoutParams.height = (int) (titleHeight * 1.5);
        mzIntegerView.setLayoutParams(layoutParams);
    }

    /**
     * Uses the coordinate system of the application's main map control rather than the mapControl
     * field when collecting local tiles and groups.
     */
    private void initLocalTile() {

        MZLog.MZStabilityLog("");
        //获取当前项目的所有的本地瓦片以及瓦片分组
        CoordinateSystem coordinateSystem = MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
                .getCoordinateSystem();
        //获取瓦片列表
        TileLayerHelper tileLayerHelper = new TileLayerHelper();
        allTileLayers = mainActivity.getAllUserTileLayer(tileLayerHelper, coordinateSystem);
        //获取瓦片分组
        allTileLayerGroups = tileLayerHelper.getTileLayerGroups(coordinateSystem, this.mainActivity);
    }

    /**
     * 根据存在的图层 展示层次布局
     */
    private void initState(View view) {
        MZLog.MZStabilityLog("");
        View splitLine = view.findViewById(R.id.shortcut_layer_manage_split);
        View linearLayout = view.findViewById(R.id.title_item_shortcut_layer_setting);
        // With data loaded, the vector-layer header follows its config flag and the split line
        // shows; otherwise both are hidden.
        if (isOpenData()) {

            // 设置显示
            if (APPConfiguration.ShortCutLayer.layerTitleIsVisible) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }

            splitLine.setVisibility(View.VISIBLE);

            if (APPConfiguration.ShortCutLayer.isShowCreateButton) {

                btnCreateLayer.setVisibility(View.VISIBLE);
            }

        } else {
            splitLine.setVisibility(View.GONE);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used elsewhere.
            btnCreateLayer.setVisibility(View.INVISIBLE);
        }
        // Title shows the count, for example five layers give "在线影像(5)".
        tvBaseMapTitle.setText("在线影像(" + webTileLayers.size() + ")");
        //适配网络图
        baseMapGridAdapter.setData(webTileLayers);
        baseMapGridAdapter.notifyDataSetChanged();


        if (webTileLayersXB.size() != 0) {

            tvBaseMapTitleXB.setText("数据底图(" + webTileLayersXB.size() + ")");
            //适配网络图
            baseMapGridXBAdapter.setData(webTileLayersXB);
            baseMapGridXBAdapter.notifyDataSetChanged();
        } else {
            gvBaseMapNetXB.setVisibility(View.GONE);
            tvBaseMapTitleXB.setVisibility(View.GONE);
            view.findViewById(R.id.shortcut_ditu_xb_split_line).setVisibility(View.GONE);
            view.findViewById(R.id.shortcut_ditu_xb_split_line_end).setVisibility(View.GONE);
        }


        //本地瓦片图
        if (allTileLayers.size() == 0 && allTileLayerGroups.size() == 0) {
            shortcut_ditu.setVisibility(View.GONE);

            view.findViewById(R.id.shortcut_ditu_local_split_line).setVisibility(View.GONE);
            view.findViewById(R.id.shortcut_ditu_local_split_line_end).setVisibility(View.GONE);
            gvBaseMap.setVisibility(View.GONE);
        } else {
            shortcut_ditu.setText("本地影像(" + (allTileLayers.size() + allTileLayerGroups.size()) + ")");
        }


        //本地图
        baseMapGridAdapter2.notifyDataSetChanged();
        // 图层列表
        beans = LayerManagerFragment.getBeanDataLayer();
        initLayerTitle();

        shortcutLayerAdapter.setData(beans);
        shortcutLayerAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the plain title for an empty list and appends the count otherwise; public so the count
     * can be redrawn after beans changes.
     */
    public void initLayerTitle() {

        tvLayerTitle.setText("矢量图层");
        if (beans.size() > 0) {
            tvLayerTitle.setText("矢量图层(" + beans.size() + ")");
        }
    }

    private boolean isOpenData() {
        return DataManager.getInstance().isLoadData();
    }


    /**
     * 点击某一个图层
     */
    private void showLayerAttributes(final StatusLayerBean bean) {
        // Layers reported as being edited do not open the settings screen.
        if (MainPageStateBiz.getInstance().isEditing(bean.getName(), mainActivity)) {
            return;
        }
        // 进入图层设置
        Intent intent = new Intent(mainActivity, LayerSettingActivity.class);
        intent.putExtra("FeatureLayerName", bean.getName());
        this.mainActivity.startActivity(intent);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        Window window = mainActivity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }


    /**
     * Needs createContentView to have run, since all three adapters are created there.
     */
    public void refreshKuaiJieTuCengGridAdapter() {
        baseMapGridAdapter.notifyDataSetChanged();
        baseMapGridXBAdapter.notifyDataSetChanged();
        baseMapGridAdapter2.notifyDataSetChanged();
    }

    public void dismiss() {
        shortcutPopup.dismiss();
    }

    /**
     * Checks run in order: map loaded, no offline clipping view present, not sketching; only then
     * does it open the manager and close the popup.
     */
    public void openLayerManager() {
        if (isOpenData()) {
            //离线裁切界面存在时不打开
            if (mainActivity.findViewById(R.id.tv_clip_view_offline_pager) != null) {
                return;
            }
            if (MainPageStateBiz.getInstance().isSketching()) {
                AlertDialogs.showCustomViewDialog(mainActivity, "", "采编过程中不允许切换到图层管理界面", true, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View view, Dialog dialog) throws Exception {
                        dialog.dismiss();
                    }
                });
                return;
            }
            mainActivity.startActivity(LayerManagerActivity.class);
            dismiss();
        } else {
            Toast.makeText(mainActivity, "没有加载地图", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Shows a dialog instead of opening the screen while sketching; the popup stays open in that
     * case.
     */
    public void openMapProperty() {
        if (isOpenData()) {
            if (MainPageStateBiz.getInstance().isSketching()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(Constances.app_name);
                builder.setMessage("采编过程中不允许切换到地图属性界面");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
            // For example, "/a/b/map.mzmap" gives the folder "/a/b" and the zdb path "/a/b/" plus
            // GetFileName of that folder; a path with no '/' makes substring throw.
            String xmlMapPath = MapzoneConfig.getInstance().getLastMzmapPath();
            String path = xmlMapPath.substring(0, xmlMapPath.lastIndexOf("/"));
            String zdbPath = path + "/" + HomeScreenHelper.GetFileName(path);

            Intent intent = new Intent(mainActivity, MapPropertyActivity.class);// 新建意图
            intent.putExtra("XMLPATH", xmlMapPath);
            intent.putExtra("ZDBPATH", zdbPath);
            mainActivity.startActivity(intent);
            dismiss();
        } else {
            Toast.makeText(mainActivity, "没有加载地图", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Passes the stored ZDBPATH setting and the main map's origin SRID; unlike the other actions,
     * it leaves the popup open.
     */
    private void createLayer() {
        if (isOpenData()) {
            Intent intent = new Intent(mainActivity, CreateLayerActivity.class);
            intent.putExtra("zdbpath", MapzoneConfig.getInstance().getString("ZDBPATH"));

            MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
            intent.putExtra("coorsric", mapControl.getGeoMap().getOriginCoordinateSystem().getSrid());
            mainActivity.startActivity(intent);
        } else {
            Toast.makeText(mainActivity, "没有加载地图", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Does nothing until the popup has been shown once, since contentView is only set there.
     */
    public void refresh() {
        if (this.contentView != null) {
            initState(this.contentView);
        }
    }
}
