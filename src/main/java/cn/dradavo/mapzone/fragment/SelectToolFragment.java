/*
 * Builds the bottom toolbar of editing actions shown once map features are selected, and keeps
 * each button's enabled state in line with the current selection. getMenus assembles the button
 * list from configuration flags plus registered custom MenuBeans, onCreateView_try lays them out,
 * and getIconButton records each button in a map keyed by its label text, which later lookups and
 * click dispatch rely on. updateButtonState(List) stores the selection, has skecthToolState fill
 * the shared states array, then applies it to the buttons; an IButtonToolListen from
 * BusinessManager, when present, may take over state computation, custom button states or click
 * handling. The "更多" button opens a popup grid of further tools whose items are dispatched by name
 * to the hosting BaseMainActivity.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.adapter.PropertyToolAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.fragment.biz.BusinessManager;
import cn.dradavo.mapzone.fragment.biz.IButtonToolListen;
import cn.dradavo.mapzone.util.EditToolHelper;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 窗口下面 选中后的编辑工具：
 * 属性，变形，分割，合并，照片，导航
 */
public class SelectToolFragment extends MzTryFragment {

    /**
     * Indexes into the six-slot states array filled by skecthToolState; the boolean[] overload of
     * updateButtonState uses a different index order.
     */
    public final static int SPILT_STATE = 0;
    public final static int RESHAP_STATE = 1;
    public final static int MERGE_STATE = 2;
    public final static int PICTURE_STATE = 3;
    public final static int NAV_STATE = 4;
    public final static int MORE_TOOLS = 5;

    private LinearLayout toolBar;
    /**
     * Public and static; the same value labels the photo button, keys it in buttons and is matched
     * in click dispatch, so all three agree only while it keeps one value after the buttons are
     * built.
     */
    public static String MENU_CAMERA_TILE = "拍照";
    /**
     * Replaced by a new array on each skecthToolState call and indexed by the *_STATE constants.
     */
    private boolean[] states;
    private TextView tvSelectCount;
    /**
     * Size of the selection last passed to updateButtonState, 0 when that list was null.
     */
    private int selectCount = 0;

    /**
     * Keyed by label text; when two menus share a label, the later put replaces the earlier, so
     * getButton only reaches the last one.
     */
    private HashMap<String, ImageTextView> buttons = new HashMap<>();

    /**
     * Kept so a second tap on "更多" while the popup is still showing does nothing.
     */
    private PopupWindow moreToosPopupWindow;

    /**
     * Last selection passed to updateButtonState; initView reapplies it, so a selection given
     * before the view exists takes effect when the view is built.
     */
    private List<MapSelectedObject> mapSelectedObjects;

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_tools, container, false);

        List<MenuBean> menus = getMenus();

        // In landscape the root is sized 60dp wide per menu and 50dp high; e.g. 7 menus at density
        // 2 give 7 × 120 = 840 px by 100 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setLayoutParams(
                    new FrameLayout.LayoutParams(dpToPx(60) * menus.size(), dpToPx(50))
            );
        }

        initView(view, menus);

        MZLog.MZStabilityLog("SelectToolFragment，底部属性工具栏");

        return view;
    }

    /**
     * Externally supplied enabled flags, kept so they are applied again whenever initView rebuilds
     * the buttons.
     */
    public boolean[] states2 = null;

    private void initView(View view, List<MenuBean> menus) {
        // A rebuilt view makes new buttons, so old entries, which point at the previous view's
        // buttons, are dropped first.
        buttons.clear();


        toolBar = view.findViewById(R.id.ll_select_tools_bar);
        // Zero width with weight 1 makes all buttons share the bar width equally; the 5 top margin
        // is in raw pixels, not dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = 5;
        layoutParams.weight = 1.0f;
        for (MenuBean menuBean : menus) {
            toolBar.addView(getIconButton(menuBean), layoutParams);
        }
        // The stored selection is applied first, then initCustomizeButtons, so flags from
        // setStates2 win over the selection-derived ones for the built-in buttons.
        updateButtonState(mapSelectedObjects);

        initCustomizeButtons();

    }

    /**
     * Reapplies flags given through setStates2; it runs after the selection-based update in
     * initView, so those flags override the selection-derived state of the built-in buttons.
     */
    private void initCustomizeButtons() {
        if (states2 != null) {
            updateButtonState(states2);
        }
    }

    /**
     * Stores the flags and applies them at once; if the buttons are not built yet the overload
     * returns early and initCustomizeButtons applies them when the view is created.
     */
    public void setStates2(boolean[] states2) {
        this.states2 = states2;
        if (states2 != null) {
            updateButtonState(states2);
        }
    }

    /**
     * Custom menus are inserted at their position when it is below the current size, otherwise they
     * are appended at the end. They are inserted in customList order, so each insert
     * shifts the items after it, including earlier custom ones.
     */
    public List<MenuBean> getMenus() {
        // Built-in buttons come first in a fixed order, each added only when its configuration
        // flag is set, and the same flags later decide which buttons updateButtonState touches.
        List<MenuBean> beanList = new ArrayList<>();
        if (APPConfiguration.MainBottomEditingToolbar.isShowProperty)
            beanList.add(new MenuBean("属性", R.drawable.ic_select_detail, defaultViewListen));
        if (APPConfiguration.MainBottomEditingToolbar.isShowDeburring)
            beanList.add(new MenuBean("修边", R.drawable.ic_sketch_reshape, defaultViewListen));
        if (APPConfiguration.MainBottomEditingToolbar.isShowSegmentation)
            beanList.add(new MenuBean("分割", R.drawable.ic_sketch_split, defaultViewListen));
        if (APPConfiguration.MainBottomEditingToolbar.isShowMerge)
            beanList.add(new MenuBean("合并", R.drawable.ic_sketch_merge, defaultViewListen));
        if (APPConfiguration.MainBottomEditingToolbar.isShowPhoto)
            beanList.add(new MenuBean(MENU_CAMERA_TILE, R.drawable.ic_picture_pressed, defaultViewListen));
        if (APPConfiguration.MainBottomEditingToolbar.isShowNavigation)
            beanList.add(new MenuBean("导航", R.drawable.ic_nav_pressed, defaultViewListen));
        if (APPConfiguration.MainBottomEditingToolbar.isShowMoreTools)
            beanList.add(new MenuBean("更多", R.drawable.ic_tool_more_pressed, defaultViewListen));
        for (MenuBean menuBean : customList) {
            // Example: with 7 built-ins and custom menus at positions 2 then 3, the first goes to
            // index 2 (size becomes 8) and the second to index 3, right after the first. Menus
            // made with the three- or four-argument constructor have position 0 and go to the
            // front.
            if (beanList.size() > menuBean.getPosition()) {
                beanList.add(menuBean.getPosition(), menuBean);
            } else {
                beanList.add(menuBean);
            }
        }

        return beanList;
    }

    /**
     * Creates the button for one menu; only the "属性" button uses the layout with a count badge,
     * and tvSelectCount is taken from it so updateButtonState can show the selection size. The
     * button carries the menu as its tag and the menu's id, which is −1 for menus built without
     * one, and is registered in buttons under its label.
     */
    private View getIconButton(MenuBean menuBean) {
        String text = menuBean.getText();
        ImageTextView viewButton;
        if (text.equals("属性")) {
            viewButton = new ImageTextView(getActivity(), R.layout.view_image_text_layout_attr);
            tvSelectCount = viewButton.findViewById(R.id.tv_select_count_select_toolbar);
        } else {
            viewButton = new ImageTextView(getActivity(), null);
        }
        viewButton.initData(text, menuBean.getImageId());
        viewButton.setOnClickListener(menuBean.getListener());
        viewButton.setId(menuBean.getId());
        viewButton.setTag(menuBean);

        buttons.put(text, viewButton);

        return viewButton;
    }

    /**
     * Returns null for a label with no button, e.g. a built-in whose configuration flag is off or
     * a custom menu added after the view was built.
     */
    public ImageTextView getButton(String text) {
        return buttons.get(text);
    }

    /**
     * Each built-in button is updated only when its configuration flag is set, matching the
     * condition under which getMenus created it; the "属性" button is never disabled here, only its
     * count badge changes.
     */
    public void updateButtonState(List<MapSelectedObject> mapSelectedObjects) {
        selectCount = mapSelectedObjects == null ? 0 : mapSelectedObjects.size();
        this.mapSelectedObjects = mapSelectedObjects;

        // Before the view is built there is nothing to update, but the selection is already
        // stored, so initView applies it later.
        if (buttons == null || buttons.isEmpty()) {
            return;
        }

        skecthToolState();
        // With nothing selected the states array is all false but the buttons and the count badge
        // keep their previous state.
        if (selectCount == 0) return;

        if (tvSelectCount != null) {
            tvSelectCount.setText(String.valueOf(selectCount));
        }

        // To determine which of the state, can be edited layer of singular or plural
        if (APPConfiguration.MainBottomEditingToolbar.isShowDeburring)
            getButton("修边").setEnabled(states[RESHAP_STATE]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowSegmentation)
            getButton("分割").setEnabled(states[SPILT_STATE]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowPhoto)
            getButton(MENU_CAMERA_TILE).setEnabled(states[PICTURE_STATE]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowNavigation)
            getButton("导航").setEnabled(states[NAV_STATE]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowMerge)
            getButton("合并").setEnabled(states[MERGE_STATE]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowMoreTools)
            getButton("更多").setEnabled(states[MORE_TOOLS]);

        // A registered listener may set each custom MenuBean's enabled flag through
        // getCustomToolState before it is applied; without one, the flag as constructed or last
        // set is used.
        IButtonToolListen listen = BusinessManager.getInstance().getButtonToolListen();
        if (listen != null) {
            for (MenuBean menuBean : customList) {
                listen.getCustomToolState(mapSelectedObjects, menuBean.getText(), menuBean);
                getButton(menuBean.getText()).setEnabled(menuBean.isEnabled());
            }
        } else {
            for (MenuBean menuBean : customList) {
                getButton(menuBean.getText()).setEnabled(menuBean.isEnabled());
            }
        }
    }

    /**
     * Index order here is 0 "修边", 1 "分割", 2 photo, 3 "导航", 4 "合并", 5 "更多", unlike the *_STATE
     * constants, where index 0 is split. Only flags of shown buttons are read, so with every flag
     * on the array needs six entries. Custom menus use their own isEnabled without asking the
     * listener.
     */
    public void updateButtonState(boolean[] states2) {
        if (buttons == null || buttons.isEmpty()) {
            return;
        }

        if (states2 == null) return;
        if (APPConfiguration.MainBottomEditingToolbar.isShowDeburring)
            getButton("修边").setEnabled(states2[0]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowSegmentation)
            getButton("分割").setEnabled(states2[1]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowPhoto)
            getButton(MENU_CAMERA_TILE).setEnabled(states2[2]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowNavigation)
            getButton("导航").setEnabled(states2[3]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowMerge)
            getButton("合并").setEnabled(states2[4]);
        if (APPConfiguration.MainBottomEditingToolbar.isShowMoreTools)
            getButton("更多").setEnabled(states2[5]);

        for (MenuBean menuBean : customList) {
            getButton(menuBean.getText()).setEnabled(menuBean.isEnabled());
        }
    }

    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        // Dropping the entries on destroy leaves the map holding no views of the destroyed
        // fragment.
        buttons.clear();
    }

    /**
     * Kind of judgment of the selected data and layer, save the state in the array
     */
    private void skecthToolState() {
        // A fresh array starts all false, so any slot not set below stays disabled.
        states = new boolean[6];
        IButtonToolListen listen = BusinessManager.getInstance().getButtonToolListen();
        // A listener returning true has its filled array used as is and the rules below are
        // skipped; returning false lets the rules run on the same array, so a slot they leave
        // untouched keeps what the listener wrote.
        if (listen != null && listen.getSketchToolState(mapSelectedObjects, states)) {
            return;
        }

        if (mapSelectedObjects == null || mapSelectedObjects.size() < 1) {
            states[SPILT_STATE] = false;
            states[RESHAP_STATE] = false;
            states[PICTURE_STATE] = false;
            states[NAV_STATE] = false;
            states[MERGE_STATE] = false;
            states[MORE_TOOLS] = false;
            return;
        }
        // Determine if any layer can be edited
        int isEditLayercount = 0;
        // Counts selected objects whose container reports editable; this count picks one of three
        // rule sets.
        for (int i = 0; i < mapSelectedObjects.size(); i++) {
            if (mapSelectedObjects.get(i).getContainer().isEditable()) {
                isEditLayercount++;
            }
        }
        // With no editable layer only the non-editing tools (photo, navigation, more) are enabled.
        if (isEditLayercount == 0) {
            states[SPILT_STATE] = false;
            states[RESHAP_STATE] = false;
            states[MERGE_STATE] = false;

            states[PICTURE_STATE] = true;
            states[NAV_STATE] = true;
            states[MORE_TOOLS] = true;
        } else if (isEditLayercount == 1) {
            // Exactly one selected object lies in an editable layer; checkStateOneEditable decides
            // from the first object in the selection.
            checkStateOneEditable(mapSelectedObjects.get(0));
        } else {
            // Two or more editable objects use the multi-selection rules, where only merge can be
            // enabled.
            checkStateSomeEditable(mapSelectedObjects);
        }
    }

    /**
     * The edited layer is single, judged by the selection of the type of element
     */
    private void checkStateOneEditable(MapSelectedObject mapSelectedObject) {
        // Merge stays off here, as checkStateSomeEditable enables it only for more than one
        // non-point feature.
        states[PICTURE_STATE] = true;
        states[NAV_STATE] = true;
        states[MORE_TOOLS] = true;
        states[MERGE_STATE] = false;

        // For a container that is not a FeatureLayer, reshape and split are left as they are in
        // the array.
        if (mapSelectedObject.getContainer() instanceof FeatureLayer) {
            GeometryType geometryType = ((FeatureLayer) mapSelectedObject.getContainer()).getGeometryType();
            // Points allow neither reshape nor split, polylines allow split only, and polygons or
            // any other type allow both.
            switch (geometryType) {
                case GeometryTypePoint:
                case GeometryTypeMultiPoint:
                    states[RESHAP_STATE] = false;
                    states[SPILT_STATE] = false;
                    break;
                case GeometryTypePolyline:
                case GeometryTypeMultiPolyline:
                    states[SPILT_STATE] = true;
                    states[RESHAP_STATE] = false;
                    break;
                default:
                    states[RESHAP_STATE] = true;
                    states[SPILT_STATE] = true;
                    break;
            }
        }
    }

    /**
     * The edited layer is plural, some non-point types can merge
     */
    private void checkStateSomeEditable(List<MapSelectedObject> mapSelectedObjects) {
        states[SPILT_STATE] = false;
        states[RESHAP_STATE] = false;
        states[PICTURE_STATE] = false;
        states[NAV_STATE] = false;
        states[MORE_TOOLS] = false;

        // Counts selected objects in FeatureLayers of non-point geometry, whether editable or not;
        // e.g. a polygon, a polyline and a point give 2 and enable merge, while one polygon and
        // two points give 1 and disable it.
        int mergeNum = 0;
        for (int i = 0; i < mapSelectedObjects.size(); i++) {
            MapSelectedObject mapSelectedObject = mapSelectedObjects.get(i);
            if (mapSelectedObject.getContainer() instanceof FeatureLayer) {
                FeatureLayer layer = (FeatureLayer) mapSelectedObject.getContainer();
                if (layer.getGeometryType() != GeometryType.GeometryTypePoint &&
                        layer.getGeometryType() != GeometryType.GeometryTypeMultiPoint) {
                    mergeNum++;
                }
            }
        }
        states[MERGE_STATE] = mergeNum > 1;
    }

    /**
     * Click handler for the toolbar buttons, dispatched by button text
     */
    private MzOnClickListener defaultViewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) throws Exception {
            // The cast holds because getIconButton attaches this listener to ImageTextView
            // buttons.
            ImageTextView imageTextView = (ImageTextView) view;
            String menuName = imageTextView.getText();
            BaseMainActivity mainActivity = (BaseMainActivity) getActivity();

            IButtonToolListen listen = BusinessManager.getInstance().getButtonToolListen();
            // A listener returning true consumes the click and the built-in handling below is
            // skipped.
            if (listen != null && listen.onClick(view, menuName)) {
                return;
            }

            // Dispatch is by label text, so these strings must match the labels used in getMenus;
            // a label matched by no branch does nothing.
            if (menuName.equals("属性")) {
                setActionInfo("点击属性");
                EditToolHelper.showDetails(getActivity());
            } else if (menuName.equals("修边")) {
                setActionInfo("点击修边");
                EditToolHelper.startReshap();
                // Each editing tool is started first and the side panel closed afterwards, on the
                // activity cast above.
                mainActivity.closeSideFragment();
            } else if (menuName.equals("分割")) {
                setActionInfo("点击分割");
                EditToolHelper.startSplit();
                mainActivity.closeSideFragment();
            } else if (menuName.equals("合并")) {
                setActionInfo("点击合并");
                EditToolHelper.startMerge();
                mainActivity.closeSideFragment();
            } else if (menuName.equals(SelectToolFragment.MENU_CAMERA_TILE)) {
                setActionInfo("点击" + SelectToolFragment.MENU_CAMERA_TILE);

                // The photo is tied to the first feature of the map's current selection, not to
                // the list stored in this fragment.
                MapSelectedObject mapSelectedObject = MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
                        .getSelections().get(0);
                DataRow dataRow = mapSelectedObject == null ? null : mapSelectedObject.getDataRow();
                // The photo key is the row's "mzguid" value, falling back to the row id when that
                // value is empty; with no row both stay null.
                String featureMZGuid = dataRow == null ? null : dataRow.getValue("mzguid");
                if (dataRow != null && TextUtils.isEmpty(featureMZGuid)) {
                    featureMZGuid = dataRow.getId();
                }

                // The layer name comes from the feature class of the selected object's container,
                // which is cast to FeatureLayer.
                String layName = mapSelectedObject == null
                        ? null
                        : ((FeatureLayer) mapSelectedObject.getContainer()).getFeatureClass().getName();
                ToolBoxHelper.takePicture(getActivity(), featureMZGuid, layName, dataRow);
            } else if (menuName.equals("导航")) {
                setActionInfo("点击导航");
                // Navigation starts, and the side panel closes, only when a target point was
                // obtained.
                GeoPoint geoPoint = EditToolHelper.navigationToGeometry(getActivity());
                if (geoPoint != null) {
                    EditToolHelper.startNavigation(geoPoint);
                    mainActivity.closeSideFragment();
                }
            }else if (menuName.equals("更多")){
                setActionInfo("主界面点击更多");
                openToolListView(view);
            }
        }
    };

    /**
     * Opens the popup of extra tools anchored under the tapped button.
     */
    private void openToolListView(View locationView) {
        if (moreToosPopupWindow != null && moreToosPopupWindow.isShowing()) {
            return;
        }

        Context context = locationView.getContext();
        float scale = context.getResources().getDisplayMetrics().density;
        View view = createToolWindowView(context);

        // The popup is 240dp wide and 160dp high, converted with the screen density.
        int width = (int) (240 * scale);

        // Centres the popup under the anchor; e.g. at density 2 the width is 480 px, and a 120 px
        // anchor gives an offset of −(360 / 2) = −180.
        int offsetx = -((width - locationView.getWidth()) / 2);
        moreToosPopupWindow = new PopupWindow(view, width, (int) (160 * scale), true);
        // A transparent background together with setOutsideTouchable lets a touch outside the
        // popup close it.
        moreToosPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        moreToosPopupWindow.setOutsideTouchable(true);
        moreToosPopupWindow.setTouchable(true);
        moreToosPopupWindow.showAsDropDown(locationView, offsetx, 0);
    }

    /**
     * Builds the grid of extra tools, each item gated by its configuration flag; items are later
     * dispatched by name, not by their numbers.
     */
    private View createToolWindowView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_tool_view_layout, null, false);
        GridView gridView = (GridView) view.findViewById(R.id.select_tools_view_gridview);

        List<DetailsMenusBean> menuList = new ArrayList<>();
        if (APPConfiguration.MainBottomEditingToolbar.isShowDelete)
            menuList.add(new DetailsMenusBean(9, "删除", R.drawable.ic_my_clear_normal));
        if (APPConfiguration.MainBottomEditingToolbar.isShowCopyValue)
            menuList.add(new DetailsMenusBean(1, "属性复制", R.drawable.ic_tool_copy_value_normal));
        if (APPConfiguration.MainBottomEditingToolbar.isShowPasteValue)
            menuList.add(new DetailsMenusBean(2, "属性粘贴", R.drawable.ic_tool_paste_value_normal));
        if (APPConfiguration.MainBottomEditingToolbar.isShowCopyGeometry)
            menuList.add(new DetailsMenusBean(3, "复制到", R.drawable.ic_tool_copy_geometry_normal));
        // The select-split item is offered only when the first selected object's own geometry is
        // not a point or multipoint.
        if (APPConfiguration.MainBottomEditingToolbar.isShowSelectSplit) {
            MapSelectedObject mapSelectedObject = MapzoneApplication.getInstance()
                    .getGeoMap().getMapSelectedObjects().get(0);
            GeometryType geometryType = mapSelectedObject.getGeometry().getGeometryType();
            if (!GeometryType.GeometryTypePoint.equals(geometryType) && !GeometryType.GeometryTypeMultiPoint.equals(geometryType)) {
                menuList.add(new DetailsMenusBean(4, "选择要素分割", R.drawable.ic_tool_select_split_normal));
            }
        }
        if (APPConfiguration.MainBottomEditingToolbar.isShowNodeList)
            menuList.add(new DetailsMenusBean(5, "节点列表", R.drawable.ic_tool_node_list_normal));
        if (APPConfiguration.MainBottomEditingToolbar.isShowOverlayAnalysis)
            menuList.add(new DetailsMenusBean(6, "叠加分析", R.drawable.ic_tool_overlay_analysis));
        if (APPConfiguration.MainBottomEditingToolbar.isShowCreateBySelect)
            menuList.add(new DetailsMenusBean(7, "选择要素创建", R.drawable.ic_tool_copy_geometry_normal));
        // The buffer item is offered only when exactly one object is selected.
        if (APPConfiguration.MainBottomEditingToolbar.isShowBufferArea) {
            List<MapSelectedObject> mapSelectedObjects = MapzoneApplication.getInstance().getMainMapControl()
                    .getGeoMap().getMapSelectedObjects();
            if (mapSelectedObjects != null && mapSelectedObjects.size() == 1)
                menuList.add(new DetailsMenusBean(8, "生成缓冲区", R.drawable.ic_tool_copy_geometry_normal));
        }

        gridView.setAdapter(new PropertyToolAdapter(context, menuList));

        gridView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                DetailsMenusBean item = (DetailsMenusBean) parent.getAdapter().getItem(position);
                // An item reporting itself empty is ignored and the popup stays open.
                if (item.isEmpty()) {
                    return;
                }

                // The context is the anchor view's, cast to BaseMainActivity, which is expected to
                // host the toolbar.
                BaseMainActivity mainActivity = (BaseMainActivity) context;
                switch (item.getMenuName()) {
                    case "属性复制":
                        setActionInfo("属性复制");
                        mainActivity.copyAttributes();
                        mainActivity.closePasteView();
                        break;
                    case "属性粘贴":
                        setActionInfo("属性粘贴");
                        mainActivity.pasteAttributes();
                        break;
                    case "复制到":
                        setActionInfo("复制到");
                        // Copy-to and create-by-select need at least one selected feature;
                        // otherwise a dialog asks the user to select one and nothing starts.
                        if (isSelect(mainActivity.getMapControl())) {
                            EditToolHelper.startCopyLayer();
                            mainActivity.closePasteView();
                            mainActivity.closeNodeList();
                        } else {
                            AlertDialogs.getInstance().showAlertDialog(context, MapzoneConfig.getInstance().getAppName(), "请先选一个要素。");
                        }
                        break;
                    case "选择要素创建":
                        setActionInfo("选择要素创建");
                        if (isSelect(mainActivity.getMapControl())) {
                            EditToolHelper.startCreateLayer();
                            mainActivity.closePasteView();
                            mainActivity.closeNodeList();
                        } else {
                            AlertDialogs.getInstance().showAlertDialog(context, MapzoneConfig.getInstance().getAppName(), "请先选一个要素。");
                        }
                        break;
                    case "生成缓冲区":
                        setActionInfo("生成缓冲区");
                        EditToolHelper.startBufferArea();
                        mainActivity.closePasteView();
                        mainActivity.closeNodeList();
                        break;

                    case "选择要素分割":
                        setActionInfo("选择要素分割");
                        EditToolHelper.startSelectSplit();
                        mainActivity.closeNodeList();
                        break;
                    case "叠加分析":
                        setActionInfo("叠加分析");
                        mainActivity.overlayAnalysisFragment();
                        break;
                    case "节点列表":
                        setActionInfo("节点列表");
                        mainActivity.nodeListFragment();
                        break;
                    case "删除":
                        delete();
                        break;
                }
                // Every other item, including one whose name matches no case, closes the popup
                // after it is handled.
                moreToosPopupWindow.dismiss();
            }
        });

        return view;
    }

    private void delete() {
        // Deletion itself is left to the activity's delete bar; this only shows it.
        BaseMainActivity activity = (BaseMainActivity) getActivity();
        activity.showDeleteBar();
    }

    /**
     * 判断有没有选中的要素
     */
    private boolean isSelect(MapControl map) {
        List<MapSelectedObject> mapSelectedObjects = map.getGeoMap().getMapSelectedObjects();
        // A null selection list counts as nothing selected.
        if (mapSelectedObjects != null && mapSelectedObjects.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Custom menus in registration order; getMenus reads them only while the view is being
     * created, and both updateButtonState overloads apply their enabled flags.
     */
    private List<MenuBean> customList = new ArrayList<>();

    /**
     * The contains check uses identity, since MenuBean does not override equals, so two different
     * beans with the same text are both added.
     */
    public void addCustomView(MenuBean view) {
        if (!customList.contains(view)) {
            customList.add(view);
        }
    }

    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero; e.g. 25dp at density 1.5 gives 37.5 + 0.5 = 38 px.
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * One toolbar entry: label, which is also the key in buttons and in click dispatch, icon
     * resource, view id, and, for custom entries, insertion position and enabled flag. Built-ins
     * use the three-argument form, so their id is −1, position 0 and enabled false, and their
     * state comes from states instead.
     */
    public static class MenuBean {

        private String text;
        private int id;
        private int imageId;
        /**
         * Index at which getMenus inserts a custom entry; read only when the view is created.
         */
        private int position;
        /**
         * Applied to the button only for entries registered through addCustomView.
         */
        private boolean isEnabled;
        private View.OnClickListener listener;

        public MenuBean(String text, int imageId, View.OnClickListener listener) {
            // An id of −1 is passed when no explicit view id is given.
            this(-1, text, imageId, listener);
        }

        public MenuBean(int id, String text, int imageId, View.OnClickListener listener) {
            this.text = text;
            this.id = id;
            this.imageId = imageId;
            this.listener = listener;
        }

        public MenuBean(String text, int imageId, int position, boolean isEnabled, View.OnClickListener listener) {
            this(-1, text, imageId, position, isEnabled, listener);
        }

        public MenuBean(int id, String text, int imageId, int position, boolean isEnabled, View.OnClickListener listener) {
            this.text = text;
            this.id = id;
            this.imageId = imageId;
            this.position = position;
            this.isEnabled = isEnabled;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        public int getId() {
            return id;
        }

        public int getImageId() {
            return imageId;
        }

        public int getPosition() {
            return position;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        /**
         * getButton lookups use the current text, while the buttons map keeps the text the button
         * was created with.
         */
        public void setText(String text) {
            this.text = text;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Takes effect on the next updateButtonState call; a listener's getCustomToolState may
         * overwrite it there.
         */
        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }
}
