/*
 * Shows and edits the attribute form of one record of a table, and opens that record's child
 * tables in a sidebar. onCreate_try builds the form through UniFormHelper, then the toolbar: tool
 * buttons taken from the table structure or from app settings, and child-table buttons when the
 * table allows them. Cell edits go from the form view's listener to onAfterChanged and to a
 * per-table value-change listener, which can veto an edit or redraw cells through formViewRefresh.
 * Child tables open through an app-wide ChildTableListen, which gets first say, or else through
 * showChildTable. showChildTable places a form fragment or a list fragment in the sidebar,
 * depending on the relation type. initFormView must create formHelper before initMenu or the
 * read-only and filter accessors are used.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PropertyChildAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.bean.UniFormHelper;
import cn.dradavo.mapzone.bussiness.UIManager;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.DetailsMenuOptions;
import cn.dradavo.mapzone.form.IFormCellValueChangeListen;
import cn.dradavo.mapzone.form.IFormViewRefresh;
import cn.dradavo.mapzone.fragment.DeailsSidebarChildListFragment;
import cn.dradavo.mapzone.fragment.DeailsSidebarFormFragment;
import cn.dradavo.mapzone.listen.ChildTableListen;
import cn.dradavo.mapzone.util.Utils;

import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.calvira.dradavo.bean.ToolBarMenu;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.treeheight.activity.SGMeasureActivity;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 内容摘要：详情界面
 *
 */
public class DetailsActivity extends BaseDetailsActivity {

    /**
     * Taken from the scroll form view in the layout. Its form supplies the edited record (row 0 of
     * tableName) to the listeners and child-table openers, and its modified flag decides whether
     * the map is refreshed on destroy.
     */
    protected UniFormView formView;

    /**
     * Created by initFormView for tableName and the primary key. It stays null when initFormView
     * stops early because the table is missing or has no fields, and initMenu then adds no
     * buttons.
     */
    private UniFormHelper formHelper;

    /**
     * True from creation until the first onResume_try finishes, so that resume skips the refresh
     * that later resumes perform.
     */
    public boolean isOnCreate = true;

    public Location location;

    /**
     * Looked up by table id in initFormView. When it is null, cell edits go through with no veto
     * and no extra refresh.
     */
    private IFormCellValueChangeListen formCellValueChangeListen;



    private LinearLayout mainLayout;

    /**
     * Child tables of this table, filled by initMenu and read by the child buttons and the popup
     * list.
     */
    private ArrayList<Table> relationTables;

    /**
     * Popup that lists the child tables when there are several. showChildTable dismisses it if it
     * is still showing.
     */
    private PopupWindow popupWindow;

    private List<ParentTableBean> parentTableBeans = new ArrayList<>();


    public boolean isChildTable = false;//如果是子表，则为true，否则为false

    private DeailsSidebarFormFragment formFragment;

    /**
     * Handed to the value-change listener so it can redraw cells after changing the data row.
     * refresh() redraws the state and value of every value cell; refresh(field) redraws only that
     * field's cell in tableName.
     */
    private IFormViewRefresh formViewRefresh = new IFormViewRefresh() {

        @Override
        public void refresh() {
            formView.refreshValueCellStateAndValue();
        }

        @Override
        public void refresh(String field) {
            formView.refreshValueCell(tableName, field);
        }
    };

    // 详情界面监听器的注册1
    private IUniFormViewListener formViewListen = new IUniFormViewListener() {

        // Returns false without looking at the cell. The per-table listener is consulted only in
        // onCellChanging and afterCellChanged.
        @Override
        public boolean beforeCellChanged(UniValueCell cell) {
            return false;
        }

        @Override
        public void afterCellChanged(UniCell cell, String newVal) {
            // The subclass hook runs first, before the per-table listener sees the new value.
            onAfterChanged(cell, newVal);

            // Treats the changed cell as a UniValueCell, whose field names the changed column.
            String fieldName = ((UniValueCell) cell).getField();
            if (formCellValueChangeListen != null) {
                // Row 0 of tableName is the single record this form edits.
                DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                // A true result makes the form invalidate all cell values, so any values the
                // listener set in the row are shown.
                if (formCellValueChangeListen.afterCellChanged(DetailsActivity.this, fieldName, newVal, dataRow,
                        formViewRefresh)) {
                    formView.invalidateCellValues();
                }
            }


        }

        @Override
        public boolean onCellChanging(UniValueCell unicellAndvalue, String newVal) {
            MZLog.MZStabilityLog("");
            if (formCellValueChangeListen != null) {
                DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                String fieldName = unicellAndvalue.getField();
                // Passes on the listener's verdict on the pending value. With no listener the
                // method returns false.
                return formCellValueChangeListen.beforeCellChanged(DetailsActivity.this, fieldName, newVal, dataRow,
                        formViewRefresh);
            }
            return false;
        }

        @Override
        public void onPreDrawCell(UniCell uniCell, View textview) {

        }

        @Override
        public void onclickLabelCell(UniLabelCell uniLabelCell, View cellTextView) {
        }

        @Override
        public void onClickUnEditableCell(UniValueCell uniCell) {

        }

        @Override
        public boolean onClickShowDialogToNC(UniValueCell uniCell) {
            return false;
        }


        @Override
        public void openFragment(Uni_BaseFragment baseFragment) {

        }

        @Override
        public void openPanel(Uni_BasePanel panel) {

        }
    };


    @Override
    public boolean beforeActivityFinish() {
        // Returns the opposite of keycodeBack(): when that call returns true, finishing is
        // declined; otherwise it is allowed.
        boolean keycodeBack = keycodeBack();
        if (keycodeBack) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setActionInfo("属性界面初始化");
        setContentView(R.layout.activity_details);
        initDetailsTitle(getTableIsLocked());
        // Order matters here: initMenu reads formHelper, which initFormView creates, so the form
        // must exist before the menu is built.
        initFormView();
        initMenu();

        mainLayout = findViewById(R.id.layout_sidebar_form_layer);
        // Reset so that the first onResume_try after creation does not reload the form that was
        // just built.
        isOnCreate = true;
    }


    /**
     * @return 该表单是否只读
     */
    public boolean isReadOnly() {
        // Requires formHelper, so it can only be called after initFormView has succeeded.
        return formHelper.isReadOnly();
    }

    /**
     * @param isReadOnly 是否只读
     */
    public void setReadOnly(boolean isReadOnly) {
        formHelper.setReadOnly(isReadOnly);
    }


    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // Only resumes after the first one reload the form, and only while the table is still
        // registered with DataManager.
        if (!isOnCreate) {
            Table tableByName = DataManager.getInstance().getTableByName(tableName);
            if (tableByName != null) {
                refreshFormView();
            }
        }
        isOnCreate = false;
    }

    // 刷新属性界面
    public void refreshFormView() {
        // Does nothing while formHelper is null, for example after initFormView stopped early.
        if (formHelper != null) {
            formHelper.refreshFormView();
        }
    }

    // 获取查询
    @Override
    public String getQueryFilter() {
        // Filter for the edited record. The data-check and coordinate tools use it.
        return formHelper.getQueryFilter();
    }

    /**
     * Adds the tool buttons, then the child-table buttons, and only for an editable form that has
     * a helper.
     */
    public void initMenu() {
        // 属性界面开始初始化
        if (formHelper == null) {
            return;
        }

        // Read-only forms get no toolbar buttons at all, neither tools nor child tables.
        if (isReadOnly()) {
            return;
        }

        relationTables = new ArrayList<Table>();
        // The list created on the line above is replaced by this lookup. It resolves tableName to
        // its table id and fetches the tables related to it as children.
        relationTables = DataManager.getInstance().getSubRelationTables(DataManager.getInstance().getTable(tableName).getTableId());
        Table tableByName = DataManager.getInstance().getTableByName(tableName);
        // Any non-empty flag value other than "0" enables the child menu. For example, "1" shows
        // it, while "" or "0" hides it.
        String isChildTableStr = tableByName.getStructInfo().getShowChildTable();
        initToolsMenuButton(tableByName);
        if (!TextUtils.isEmpty(isChildTableStr) && !isChildTableStr.equals("0")) {
            initChildTableMenu();
        }
    }

    // 初始化子表菜单
    protected void initChildTableMenu() {
        // 子表只有大于0张时，才会显示
        if (relationTables.size() > 0) {

            // 如果有多张子表，则开启一个LISTVIEW界面
            if (relationTables.size() > 1) {


                // With this setting on, each child table gets its own button. Ids start at 6 and
                // go up by one per table, so three children get 6, 7 and 8.
                if (APPConfiguration.DetailSettings.isShowChildInTitle) {

                    int count = 6;
                    for (Table childTable : relationTables) {
                        addMenuButton(new ToolBarMenu(count, Utils.getTableShowName(childTable), new ChildListen(childTable)));
                        count++;
                    }
                } else {
                    // With the setting off, a single "child table list" button opens a popup list
                    // of all child tables.
                    addMenuButton("子表列表", new MzOnClickListener() {

                        @Override
                        public void onClick_try(View buttonView) {
                            setActionInfo("点击子表列表");
                            MZLog.MZStabilityLog("");
                            // The app-wide child listener gets the first chance. A true result
                            // means it handled the opening; otherwise the popup list is shown.
                            ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                            if (childTableListen != null) {
                                if (childTableListen.openChildTable(DetailsActivity.this, tableName,
                                        formView.getForm().getDataRow(tableName, 0),
                                        DataManager.getInstance().getSubRelations(tableName))) {
                                    return;
                                }
                            }
                            openChildTableListView(buttonView);
                        }
                    });
                }
            } else {
                // With exactly one child table, a button labelled with its display name opens it
                // directly, after the same listener-first check.
                addMenuButton(Utils.getTableShowName(relationTables.get(0)), new MzOnClickListener() {

                    @Override
                    public void onClick_try(View buttonView) {
                        setActionInfo("点击" + Utils.getTableShowName(relationTables.get(0)));
                        MZLog.MZStabilityLog("");
                        ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                        if (childTableListen != null) {
                            if (childTableListen.openChildTable(DetailsActivity.this, tableName,
                                    formView.getForm().getDataRow(tableName, 0),
                                    DataManager.getInstance().getSubRelations(tableName))) {
                                return;
                            }
                        }
                        showChildTable(relationTables.get(0));
                    }
                });

            }
        }
    }

    @Override
    protected void onNewIntent_try(Intent Intent) throws Exception {
        super.onNewIntent_try(Intent);

        // A "checkRule" extra sent to the running activity replaces the current rule and is passed
        // on to the form helper. The extra is ignored when it is not a UniCheckRule or when
        // formHelper does not exist yet.
        Serializable serializableExtra = Intent.getSerializableExtra("checkRule");
        if (formHelper != null && serializableExtra != null && serializableExtra instanceof UniCheckRule) {
            checkRule = (UniCheckRule) serializableExtra;
            formHelper.setCheckRule(checkRule);
        }
    }

    public void initFormView() {
        MZLog.MZStabilityLog("");
        // The scroll form view in the layout wraps the UniFormView that listeners and menus use.
        ScrollFormView scrollFormView = findViewById(R.id.auto_from_view);

        formView = scrollFormView.getFormView();

        Table tableByName = DataManager.getInstance().getTableByName(tableName);
        // If the table is missing, a toast is shown and setup stops, which leaves formHelper null.
        if (tableByName == null) {
            Toast.makeText(this, "加载表单失败，表不存在，表名:" + tableName, Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<StructField> structFields = tableByName.getStructFields();

        // A table with no registered fields shows an alert and also leaves formHelper null.
        if (structFields == null || structFields.isEmpty()) {
            AlertDialogs.showAlertDialog(this, "加载表单失败，" + tableByName.toString() + " 没有注册字段");
            return;
        }

        // May be null; the cell listener checks for that before each call.
        formCellValueChangeListen = MapzoneApplication.getInstance().getFormCellValueChangeListen(tableByName.getTableId());
        // 详情界面监听器的注册2
        formView.setFormViewListener(formViewListen);
        // Built from the inherited tableName and primary key field and value. The check rule is
        // set before the form is built.
        formHelper = new UniFormHelper(context, tableName, primaryKeyFieldName, primaryKeyValue);
        formHelper.setCheckRule(checkRule);
        formHelper.initFormView(scrollFormView);

    }


    @Override
    protected void onDestroy_try() throws Exception {
        // Closes any open input template panel before the base class tears down.
        InputTemplate.closePanel();
        super.onDestroy_try();

        // 如果数据有改动，则刷新一次地图。
        if (formView.hasModified()) {
            // The main map is redrawn asynchronously, so the activity does not wait for it.
            MapzoneApplication.getInstance().getMainMapControl().getGeoMap().refreshAsync();
        }
    }

    /**
     * Shows a square popup 240 dp wide, centred under the button. For example, at density 2 the
     * width is 480 px; with a 100 px button, xOffset is -(380 / 2) = -190.
     */
    private void openChildTableListView(View view) {
        MZLog.MZStabilityLog("");
        Context context = view.getContext();
        float dentity = context.getResources().getDisplayMetrics().density;
        View createChildWindowView = createChildWindowView(context);
        int width = (int) (240 * dentity);
        int xOffset = -((width - view.getWidth()) / 2);
        popupWindow = new PopupWindow(createChildWindowView, width, width, true);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        popupWindow.showAsDropDown(view, xOffset, 0);

    }

    private View createChildWindowView(Context context) {
        MZLog.MZStabilityLog("");
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View createLayoutChildWindow = layoutInflater.inflate(R.layout.popup_tool_layout_sidebar_child, null, false);
        ListView lv = createLayoutChildWindow.findViewById(R.id.gl_tool_sidebar_listview);
        // The list shows relationTables; clicking an item casts it to Table and opens it.
        lv.setAdapter(new PropertyChildAdapter(context, relationTables));
        lv.setOnItemClickListener(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                Table table = (Table) parent.getAdapter().getItem(position);
                // 打开子表
                showChildTable(table);
            }
        });
        return createLayoutChildWindow;
    }

    /**
     * @param table 点击子属性表后，弹出现子属性表页面
     */
    public void showChildTable(Table table) {
        MZLog.MZStabilityLog("");
        // 打开子属性界面
        Table tableByName = DataManager.getInstance().getTableByName(tableName);
        // The relation name is the parent table id, a hyphen, then the child table id. For
        // example, ids "T1" and "T2" give "T1-T2".
        String relationName = tableByName.getTableId() + "-" + table.getTableId();
        TableRelation relationByRelationName = DataManager.getInstance().getRelationByRelationName(relationName);


        // The child-list popup is closed before any child view opens.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Values of the parent's linking fields in the current record. When there are several
        // fields, the values are joined by commas, as the split below expects.
        String RelationParameterValue = relationByRelationName.getRelationParameterValue(formHelper.getDataRow());

        // With no linking value there is nothing to match child rows on, so an alert names field A
        // and nothing opens.
        if (TextUtils.isEmpty(RelationParameterValue)) {
            AlertDialogs.getInstance();
            AlertDialogs.showAlertDialog(this, getResources().getString(R.string.app_name), "主子表关联字段[" + relationByRelationName.getRelationParameterA() + "]的值为空,无法打开子表");
            return;
        }

        List<Object> fragmentList = new ArrayList<>();
        // Clears the child and third sidebar containers so views left by a previously opened child
        // table do not stay visible. commitAllowingStateLoss also lets the removal go ahead after
        // the state has been saved.
        Fragment childFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment thirdFragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        if (childFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
        }
        if (thirdFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
        }
        fragmentList.clear();
        InputTemplate.closeLastPanel();

        // 关联类型:，0：1-1；1：1-N
        if (relationByRelationName.getRelationType().equals("0")) {
            // 1:1子表，没有列表，直接打开
            String parameterBline = relationByRelationName.getRelationParameterB();
            // B fields are paired with parent values by position, and single quotes in the values
            // are doubled. For example, B "XIAN,CUN" with value "01,O'K" gives XIAN='01' and
            // CUN='O''K'.
            String[] textB_fileds = parameterBline.split(",");
            String[] textA_fileds = RelationParameterValue.split(",");
            String where = "";
            for (int i = 0; i < textB_fileds.length; i++) {
                String literalValue = textA_fileds[i].replace("'", "''");
                if (i == textB_fileds.length - 1) {
                    where += textB_fileds[i] + "='" + literalValue + "'";
                } else {
                    where += textB_fileds[i] + "='" + literalValue + "' and ";
                }
            }
            // Queries every column of the child table for rows that match the parent's values.
            RecordSet recordSet = table.Query("*", where);
            // When no child row exists, one is created with the parent's values (and a random
            // mzguid if the table has that field) and saved, so the 1:1 form has a record to show.
            if (recordSet == null || recordSet.size() == 0) {
                // 没有子表
                DataRow openEditor = new DataRow(table.getTableName());
                // 先实现赋值
                if (table.getStructField("mzguid") != null) {
                    openEditor.setValue("mzguid", UUID.randomUUID().toString());
                }
                for (int i = 0; i < textB_fileds.length; i++) {
                    // Stores the raw values without quote doubling, since they go through setValue
                    // and not into the where text.
                    openEditor.setValue(textB_fileds[i], textA_fileds[i]);
                }
                openEditor.save();
            }
            // Replaces the main sidebar container with a form for the child record, located by
            // field B and the parent value.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_layout_sidebar_form, createDetailsSidebarFormFragment(table.getTableName(), RelationParameterValue,
                            relationByRelationName.getRelationParameterB(), R.id.fl_layout_sidebar_form)).commit();

        } else if (relationByRelationName.getRelationType().equals("1")) {
            // 1：N子表，有列表，需要打开，
            InputTemplate.closeLastPanel();
            // A 1:N relation opens a list of the matching child rows. Any type other than "0" or
            // "1" opens nothing, although the popup has already been closed and the containers
            // cleared.
            DeailsSidebarChildListFragment SidebarChildListFragment = DeailsSidebarChildListFragment.createInstance(
                    table.getTableName(), relationByRelationName.getRelationParameterB(), RelationParameterValue, R.id.fl_layout_sidebar_form);

            getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form, SidebarChildListFragment).commit();
        }
    }

    private DeailsSidebarFormFragment createDetailsSidebarFormFragment(String sourceTableName, String parentFieldValue,
                                                                       String tableTextFiled, int resourceId) {
        // Fragment creation is left to the UIManager singleton.
        return UIManager.getInstance().createDetailsSidebarFormFragment(sourceTableName, parentFieldValue, tableTextFiled, resourceId);
    }

    // 初始化按钮菜单
    public void initToolsMenuButton(Table tableByName) {

        // 重写此方法，更换默认工具栏菜单
        // 获取按钮菜单集合
        List<String> parameterline = tableByName.getStructInfo().getTableTools();

        // The table structure's own tool list takes priority. Only when it is null or empty is a
        // default list built from the settings, in this fixed order.
        if (parameterline == null || parameterline.size() == 0) {
            parameterline = new ArrayList<String>();

            if (APPConfiguration.DetailSettings.isShowCamera) {
                parameterline.add("拍照");
            }
            if (APPConfiguration.DetailSettings.isShowPhotos) {
                parameterline.add("浏览照片");
            }

            if (APPConfiguration.DetailSettings.isShowDataCheck) {
                parameterline.add("数据检查");
            }
            if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
                parameterline.add("获取面积");
            }

            if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
                parameterline.add("获取坐标");
            }

            if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {

                parameterline.add("自动填写");
            }

            if (APPConfiguration.DetailSettings.isShowDetailTreeMeasuring) {

                parameterline.add("树高测量");
            }

        }


        // 补充配置中的扩展菜单
        DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
        // Extension menus from the settings are appended to either list, skipping names already
        // present, so no label appears twice.
        if (detailsMenuOptions != null) {
            List<DetailsMenusBean> detailsMenusBean = detailsMenuOptions.getDetailsMenusBeanList();

            for (DetailsMenusBean detailsMenusBeans : detailsMenusBean) {

                if (!parameterline.contains(detailsMenusBeans.getMenuName())) {
                    parameterline.add(detailsMenusBeans.getMenuName());
                }

            }
        }

        // 在指定配置项中加入按钮，
        int maxItemCount = 3;


        //如果屏幕大小小于指定值，则不直接添加按钮，全部放入“更多”
        int screenWidth = LayoutAdaption.getSW(this);
        // At most three tools get their own buttons; on small screens none do, and every tool goes
        // under "More".
        if (screenWidth <= LayoutAdaption.PHONE_MAX_SMALL_WIDTH) maxItemCount = 0;

        // For example, with five tools and a limit of 3, the first three get buttons and the last
        // two go under "More" with icons from getImgByName. With three or fewer tools, no "More"
        // button is added, and it is always added before the direct buttons.
        if (parameterline.size() > maxItemCount) {
            int count = maxItemCount;
            final ArrayList<String> morelist = new ArrayList<>();
            final ArrayList<Integer> imgList = new ArrayList<>();
            while (count < parameterline.size()) {
                morelist.add(parameterline.get(count));
                // May add null when a name has no built-in icon and no matching extension entry.
                imgList.add(getImgByName(parameterline.get(count)));
                count++;
            }

            addMenuButton("更多", new MzOnClickListener() {

                @Override
                public void onClick_try(View buttonView) throws Exception {

                    showMenus(buttonView, imgList, morelist);
                }
            });

        }

        final int sublistCount = Math.min(parameterline.size(), maxItemCount);

        for (int i = 0; i < sublistCount; i++) {
            // The index in the full tool list, passed to extension menu handlers.
            final int toolIndex = i;
            String toolName = parameterline.get(i);
            addMenuButton(toolName, new MzOnClickListener() {

                @Override
                public void onClick_try(View buttonView) throws Exception {

                    // Reads the label from the clicked view's text rather than from toolName, so
                    // the button must be a TextView showing exactly the tool name.
                    String menuName = ((TextView) buttonView).getText().toString();
                    toolsListen(menuName, buttonView, toolIndex);
                }
            });
        }

    }

    /**
     * Dispatches on the tool label. Labels that match no built-in tool go to the extension menu
     * options together with their list index, and are ignored when no options are configured.
     */
    private void toolsListen(String menuName, View buttonView, int listCount) {
        switch (menuName) {
            case "拍照":
                takePhoto();

                break;
            case "浏览照片":

                browsePictures();
                break;
            case "数据检查":
                // The check covers only the record selected by the form's query filter.
                String querFilter = getQueryFilter();
                doDataCheck(this, tableName, querFilter);
                break;
            case "获取面积":

                getAreaAndLength(getFormView(), tableName);
                break;
            case "获取坐标":
                showCoordinateInfo(getFormView(), tableName, getQueryFilter());
                break;
            case "自动填写":
                updateAutoFillFieldsInfo(getFormView(), tableName);
                break;
            case "树高测量":
                startActivity(SGMeasureActivity.class);
                break;

            default:
                DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
                if (detailsMenuOptions != null) {
                    detailsMenuOptions.doMenusOption(context, menuName, buttonView, listCount);
                }
                break;
        }
    }

    /**
     * Built-in labels map to fixed drawables. Other labels are matched exactly against the
     * extension menus, and the result is null when nothing matches or no options exist.
     */
    protected Integer getImgByName(String name) {
        switch (name) {
            case "拍照":
                return R.drawable.ic_picture_pressed;
            case "浏览照片":

                return R.drawable.ic_showphoto_pressed;

            case "数据检查":
                return R.drawable.ic_data_check_normal;
            case "获取面积":
                return R.drawable.ic_gain_arealength_normal;

            case "获取坐标":
                return R.drawable.ic_get_coordinate_normal;

            case "自动填写":

                return R.drawable.ic_field_pressed;
            case "树高测量":
                return R.drawable.ic_tree_height;

            default:
                DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
                if (detailsMenuOptions != null) {
                    List<DetailsMenusBean> detailsMenusBeanList = detailsMenuOptions.getDetailsMenusBeanList();

                    for (DetailsMenusBean detailsMenusBean : detailsMenusBeanList) {
                        if (detailsMenusBean.getMenuName().equals(name)) {
                            // Returns the first extension entry whose name matches, so a later
                            // duplicate name is never used.
                            return detailsMenusBean.getMenuImgResourceId();
                        }
                    }
                }

                break;
        }

        return null;
    }

    public List<ParentTableBean> getParentTableBeans() {
        return this.parentTableBeans;
    }





    /**
     * Button handler for one child table, used when child tables are shown in the title. It gives
     * the app-wide listener the first chance and otherwise calls showChildTable.
     */
    private class ChildListen extends MzOnClickListener {

        private Table table;

        public ChildListen(Table table) {
            this.table = table;
        }

        @Override
        public void onClick_try(View buttonView) {
            ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
            if (childTableListen != null) {
                if (childTableListen.openChildTable(DetailsActivity.this, tableName, formView.getForm().getDataRow(tableName, 0), DataManager.getInstance().getSubRelations(tableName))) {
                    return;
                }
            }
            showChildTable(table);
        }
    }

    @Override
    public UniFormView getFormView() {
        // Null until initFormView has found the scroll form view.
        return formView;
    }

    /**
     * 子类在扩展是可以重写此方法
     *
     * @param cell
     * @param value
     */
    protected void onAfterChanged(UniCell cell, String value) {

    }

}
