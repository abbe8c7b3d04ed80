/*
 * Hosts the attribute form for one record of one table, chosen by the "tableName" and
 * "PRIMARY_KEY" intent extras, where an empty key means a new record. onCreate_try reads the
 * extras, looks up a form business object by table name and builds the title. It then builds
 * toolbar buttons from business menus, table tools, configured extra menus and child-table links,
 * and shows a FormFragment. Toolbar, overflow and popup clicks all go through onMenuClick or
 * showChildTable(Table), and both read the current row from the fragment. Leaving a changed new
 * record runs the required-field check, which can stop the exit behind a dialog.
 */
package cn.dradavo.mapzone.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PropertyChildAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.common.bean.TabBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.DetailsMenuOptions;
import cn.dradavo.mapzone.listen.ChildTableListen;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.lorvetec.common.bean.MzMenu;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.business.IFormBusiness;
import com.lorvetec.common.formview.view.MzFormView;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.bean.ToolBarMenu;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.ListUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommonFormActivity extends MzTitleBarActivity {
    /**
     * Upper-cased in initDate, and used as the default form id, the business lookup key and the
     * parent side of child relations.
     */
    protected String tableName;
    /**
     * Empty for a new record; isCreate and the back-key guard depend on that.
     */
    protected String dataKey;
    protected FormFragment formFragment;
    /**
     * Cached by getTable; null until first looked up.
     */
    protected Table table;
    //关联子表
    protected ArrayList<Table> relationTables;
    /**
     * Kept so that opening a child table can first dismiss the child-list popup.
     */
    protected PopupWindow popupWindow;
    //子表的监听集合
    protected MzOnClickListener childListListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {

            //若外部监听已处理打开子表,则不再弹出子表列表
            ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
            // The hook gets the parent row and every sub relation of this table, and returning
            // true skips the popup.
            if (childTableListen != null) {
                DataRow dataRow = formFragment.getDataRow();
                List<TableRelation> subTableRelations = DataManager.getInstance().getSubRelations(tableName);
                boolean handle = childTableListen.openChildTable(CommonFormActivity.this, tableName, dataRow, subTableRelations);
                if (handle) {
                    return;
                }
            }

            openChildTableListView(v);
        }
    };

    //菜单按钮的监听
    protected MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // Only buttons that carry a ToolBarMenu tag are routed; any other view is ignored.
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            if (!(tag instanceof ToolBarMenu)) {
                return;
            }
            ToolBarMenu toolBarMenu = (ToolBarMenu) tag;
            onMenuClick(toolBarMenu);
        }

    };

    /**
     * The business object gets the click first through the fragment, and when it reports handled
     * the built-in photo, browse and check actions are skipped. Matching is by button text, so
     * unknown texts do nothing.
     */
    public void onMenuClick(ToolBarMenu toolBarMenu) {
        String text = toolBarMenu.getText();
        //优先由业务对象处理菜单点击
        IFormBusiness formBusiness = this.formBusiness;
        if (formBusiness != null) {
            if (formFragment.onMenuClick(new MzMenu(toolBarMenu.getViewId(), toolBarMenu.getText()))) {
                return;
            }
        }

        if (text.equals("拍照")) {
            formFragment.takePhoto();
        } else if (text.equals("浏览照片")) {
            formFragment.browsePictures();
        } else if (text.equals("数据检查")) {
            formFragment.checkData();
        }
    }

    @Override
    protected boolean keycodeBack() {

        List<String> errorFields = new ArrayList<>();
        // Returning true consumes the key; the exit is held only for a new, changed record whose
        // check returned true.
        if (isCreate() && formFragment.isModification() && formFragment.checkRequired(errorFields)) {//新建数据,且数据有修改
            showAlertDialog(errorFields);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // Runs before the superclass setup and before the layout, title and menu code, all of
        // which read tableName, dataKey or formBusiness.
        initDate(getIntent());
        super.onCreate_try(savedInstanceState);
        setContentView(getFormContentViewId());
        setTitle(getTitleName());

        Context context = this;
        initView(context);
    }

    protected int getFormContentViewId() {
        return R.layout.activity_common_form_layout;
    }

    protected void initDate(Intent intent) {
        tableName = intent.getStringExtra("tableName");
        if (!TextUtils.isEmpty(tableName)) {
            tableName = tableName.toUpperCase();
        }
        dataKey = intent.getStringExtra("PRIMARY_KEY");
        // The business object is looked up by the upper-cased table name and may be null; every
        // later use checks for that.
        formBusiness = FormBusinessManager.getInstance().getFormBusinessById(tableName);
    }

    protected void initView(Context context) {
        initMenu();
        initForm(null);

    }

    protected void initForm(List<String> errorFields) {
        // The fragment's form id comes from getFormId, so a business override chooses the layout.
        formFragment = FormFragment.createInstance(tableName, dataKey, getFormId());
        formFragment.setErrorFields(errorFields);
        // Replaces whatever sits in the container, and the state-loss commit avoids an exception
        // if the activity state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content_view_base_activity, formFragment).commitAllowingStateLoss();
    }

    /**
     * Null until initForm has created the fragment.
     */
    public MzFormView getFormView() {
        return formFragment != null ? formFragment.getFormView() : null;
    }

    public LocalDataBean getDataBean() {
        return formFragment != null ? formFragment.getDataBean() : null;
    }

    protected void initMenu() {
        //首先获取业务对象
        IFormBusiness formBusiness = this.formBusiness;
        if (formBusiness != null) {
            List<MzMenu> menus = formBusiness.getMenus(tableName);
            if (menus != null) {
                // Business menus all share menuListen, which routes them to onMenuClick through
                // the ToolBarMenu tag.
                for (MzMenu menu : menus) {
                    addMenuButton(new ToolBarMenu(menu.getId(), menu.getName(), menuListen));
                }
            }
        }

        DetailsForm detailsForm = FormManager.getInstance().getFormById(getFormId());
        if (detailsForm != null && detailsForm.getIsReadOnly()) {
            String title = getTitleName() + " (只读)";
            SpannableString spannableString = new SpannableString(title);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
            // The red, bold span covers only the appended suffix: for a title of "Plots" it runs
            // from index 5 to the end of "Plots (只读)".
            spannableString.setSpan(foregroundColorSpan, getTitleName().length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), getTitleName().length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitle(spannableString);
        }

        // With no form for this form id, the first tab of a FormBusiness supplies the form whose
        // photo flag getDefaultTools reads.
        if (detailsForm == null) {
            IFormBusiness formBusiness2 = this.formBusiness;
            if (formBusiness2 != null && formBusiness2 instanceof FormBusiness) {
                FormBusiness basicFormBusiness = (FormBusiness) formBusiness2;
                List<TabBean> tabBeans = basicFormBusiness.getTabs(tableName);
                if (tabBeans != null && tabBeans.size() > 0) {
                    String formId = tabBeans.get(0).formId;
                    detailsForm = FormManager.getInstance().getFormById(formId);
                }
            }
        }

        // A locked record keeps its business menus but gets no tool or child-table buttons.
        if (isReadOnly()) {
            return;
        }

        Table table = getTable();
        if (table == null) {
            return;
        }

        initToolsMenuButton(table, detailsForm);
    }

    protected boolean isReadOnly() {
        return isLocked();
    }

    protected boolean isCreate() {
        return TextUtils.isEmpty(dataKey);
    }

    /**
     * The message names errorFields' first entry, so callers must pass a non-empty list. "保存并退出"
     * (negative) forces a save and closes, "放弃" (neutral) closes without saving, and "继续编辑"
     * (positive) only closes the dialog.
     */
    protected void showAlertDialog(List<String> errorFields) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //处理按钮事件
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        formFragment.mandatorySave();
                        CommonFormActivity.this.finish();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        CommonFormActivity.this.finish();
                        break;
                    case DialogInterface.BUTTON_POSITIVE://继续编辑
                        break;

                }
                dialog.dismiss();
            }
        };
        builder.setTitle("警告").setMessage("必填项字段" + errorFields.get(0) + "没有填写，是否放弃当前编辑内容？")
                .setPositiveButton("继续编辑", listener).setNeutralButton("放弃", listener)
                .setNegativeButton("保存并退出", listener).show();
    }


    /**
     * When locked, the name gets a red "(属性已锁定)" suffix through HTML.
     */
    public CharSequence getTitleName() {
        String name = getFormName();
        if (!isLocked()) {
            return name;
        }
        return Html.fromHtml(name + "<font color='red'>(属性已锁定)</font>");
    }

    /**
     * Falls back from the form's name to the table's toString, and finally to the raw table name
     * when neither is found.
     */
    protected String getFormName() {
        String tabName = tableName;
        String formId = getFormId();
        if (!TextUtils.isEmpty(formId)) {
            DetailsForm detailsForm = FormManager.getInstance().getFormById(formId);
            if (detailsForm != null) {
                tabName = detailsForm.getFormName();
                return tabName;
            }
        }

        String tableName = this.tableName;
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            tabName = table.toString();
        }

        return tabName;
    }

    @Override
    public void onBackPressed() {
        List<String> errorFields = new ArrayList<>();
        // Same guard as keycodeBack, for the back-press path; any other case falls through to the
        // normal back behaviour.
        if (isCreate() && formFragment.isModification() && formFragment.checkRequired(errorFields)) {//新建数据,且数据有修改
            showAlertDialog(errorFields);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The business override applies only to FormBusiness instances and only when it returns a
     * non-empty id; otherwise the form id is the table name.
     */
    public String getFormId() {
        String defaultFormId = tableName;
        //首先解析为业务对象
        IFormBusiness formBusiness = this.formBusiness;
        if (formBusiness != null) {
            if (formBusiness instanceof FormBusiness) {
                String formId = formBusiness.getFormId(defaultFormId);
                if (!TextUtils.isEmpty(formId)) {
                    defaultFormId = formId;
                }
            }
        }
        return defaultFormId;
    }

    public boolean isLocked() {
        Table table = getTable();
        if (table != null) {
            // The table's data-lock value counts as locked only when it trims to "1"; empty or any
            // other value means unlocked.
            String isDateClock = table.getStructInfo().getIsDataClockValue();
            if (!TextUtils.isEmpty(isDateClock)) {
                if (isDateClock.trim().equalsIgnoreCase("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    protected Table getTable() {
        // A missing table is not cached, so each call repeats the lookup while it returns null.
        if (null == table && !TextUtils.isEmpty(tableName)) {
            table = DataManager.getInstance().getTableByName(tableName);
        }
        return table;
    }

    protected IFormBusiness formBusiness;

    protected void initToolsMenuButton(Table table, DetailsForm detailsForm) {
        //初始化按钮
        initToolsMenuButton2(table, detailsForm);
        //初始化子表按钮
        showChildTable(table, 1);
    }

    /**
     * The child-table setting hides child buttons when empty or "0". One child gives a button
     * named after it. Several children give either one button each, with ids counting up from
     * menuViewId (1, 2, 3 for three children), or one button that opens the popup list.
     */
    protected void showChildTable(Table table, int menuViewId) {
        String showChildTableValue = table.getStructInfo().getShowChildTable();
        if (TextUtils.isEmpty(showChildTableValue)) {//如果是空不进行显示子表
            return;
        }
        if (showChildTableValue.equals("0")) {//如果是0也不进行显示子表
            return;
        }
        //下面初始化子表按钮
        relationTables = DataManager.getInstance().getSubRelationTables(table.getTableId());
        if (relationTables != null && !relationTables.isEmpty()) {
            if (relationTables.size() == 1) {
                Table childTable = relationTables.get(0);
                ToolBarMenu menu = new ToolBarMenu(menuViewId, Utils.getTableShowName(childTable), new ChildListen(relationTables.get(0)));
                addMenuButton(menu);
            } else {
                //是否显示子表到标题栏
                if (APPConfiguration.DetailSettings.isShowChildInTitle) {
                    for (Table childTable : relationTables) {
                        addMenuButton(new ToolBarMenu(menuViewId, Utils.getTableShowName(childTable), new ChildListen(childTable)));
                        menuViewId++;
                    }
                } else {
                    addMenuButton(new ToolBarMenu(menuViewId, "子表列表", childListListen));
                }
            }
        }
    }

    /**
     * Table-defined tools take precedence; defaults apply only when the table lists none.
     * Configured extra menus are appended unless a tool of that name exists. Three buttons are
     * shown directly, or two on screens no wider than the small-phone width, and the rest go to a
     * "更多" overflow. For five tools and a limit of three, the overflow holds tools 3 and 4 and
     * direct buttons show tools 0 to 2.
     */
    protected void initToolsMenuButton2(Table table, DetailsForm detailsForm) {
        List<String> tableTools = table.getStructInfo().getTableTools();
//        tableTools 不为空,就是自定义按钮,为空就是集中式按钮
        if (ListUtils.isEmpty(tableTools)) {
            tableTools = getDefaultTools(detailsForm);
        }
//        ＝＝＝＝＝先加菜单中额外按钮
        DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
        if (detailsMenuOptions != null) {
            for (DetailsMenusBean detailsMenusBean : detailsMenuOptions.getDetailsMenusBeanList()) {
                String menuName = detailsMenusBean.getMenuName();
                if (!tableTools.contains(menuName)) {
                    tableTools.add(menuName);
                }
            }
        }
        //屏幕宽度 的dp
        int sw = LayoutAdaption.getSW(this);
        int minWidth = LayoutAdaption.PHONE_MAX_SMALL_WIDTH;
        //直接显示的按钮数
        int iMaxNum = 3;
        if (sw <= minWidth) {
            iMaxNum = 2;
        }
        //如果总按钮数超过设置的按钮,则显示更多
        if (tableTools.size() > iMaxNum) {
            ArrayList<String> tableMoreTools = new ArrayList<>();
            ArrayList<Integer> moreImages = new ArrayList<>();
            for (int i = iMaxNum; i < tableTools.size(); i++) {
                tableMoreTools.add(tableTools.get(i));
                // getImgByName returns null for an unknown name, so the image list can hold nulls
                // in step with the names.
                moreImages.add(getImgByName(tableTools.get(i)));
            }
            addMenuButton("更多", new MzOnClickListener() {
                @Override
                public void onClick_try(View v) throws Exception {
                    showMenus(v, moreImages, tableMoreTools);
                }
            });
        }
//        剩余的按钮展示
        if (tableTools.size() < iMaxNum) {
            // Fewer tools than the limit lowers the loop bound so the index stays in range.
            iMaxNum = tableTools.size();
        }
        for (int i = 0; i < iMaxNum; i++) {
            int finalI = i;
            addMenuButton(tableTools.get(i), new MzOnClickListener() {
                @Override
                public void onClick_try(View v) throws Exception {
                    // The click reads the button's own text, so the view must be a TextView. The
                    // loop index becomes the menu id.
                    String toolMenuName = ((TextView) v).getText().toString();
                    ToolBarMenu toolBarMenu = new ToolBarMenu(finalI, toolMenuName, null);
                    onMenuClick(toolBarMenu);
                }
            });
        }
    }

    /**
     * A form that asks for photos gets both photo tools whatever the global switches say;
     * otherwise each photo tool follows its own switch. The data check tool always follows its
     * switch.
     */
    private List<String> getDefaultTools(DetailsForm detailsForm) {
        List<String> tableTools = new ArrayList<>();
        if (detailsForm != null && detailsForm.isTakePhoto()) {
            tableTools.add("拍照");
            tableTools.add("浏览照片");
        } else {
            if (APPConfiguration.DetailSettings.isShowCamera) {
                tableTools.add("拍照");
            }
            if (APPConfiguration.DetailSettings.isShowPhotos) {
                tableTools.add("浏览照片");
            }
        }
        if (APPConfiguration.DetailSettings.isShowDataCheck) {
            tableTools.add("数据检查");
        }
        return tableTools;
    }

    protected void showMenus(View v, ArrayList<Integer> resIds, ArrayList<String> names) {
        new MListPopupWindow(this, v, resIds, names, false, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // The three built-in names go to onMenuClick with the list position as id; any
                // other name is handed to the configured extra menu handler, if there is one.
                String itemText = (String) parent.getItemAtPosition(position);
                switch (itemText) {
                    case "拍照":
                    case "浏览照片":
                    case "数据检查":
                        ToolBarMenu toolBarMenu = new ToolBarMenu(position, itemText, null);
                        onMenuClick(toolBarMenu);
                        break;
                    default:
                        DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
                        if (detailsMenuOptions != null) {
                            detailsMenuOptions.doMenusOption(CommonFormActivity.this.context, itemText, view, position);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Bound to one child table. When the external hook does not handle the click, it opens that
     * table directly rather than the popup list.
     */
    protected class ChildListen extends MzOnClickListener {

        private Table table;

        public ChildListen(Table table) {
            this.table = table;
        }

        @Override
        public void onClick_try(View v) {

            //若外部监听已处理打开子表,则不再打开默认子表页面
            ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
            if (childTableListen != null) {
                DataRow dataRow = formFragment.getDataRow();
                // The hook receives every sub relation of the parent table, not only the one for
                // this button.
                List<TableRelation> subTableRelations = DataManager.getInstance().getSubRelations(tableName);
                boolean handle = childTableListen.openChildTable(CommonFormActivity.this, tableName, dataRow, subTableRelations);
                if (handle) {
                    return;
                }
            }

            showChildTable(table);
        }
    }
    //根据名字获取图片

    protected Integer getImgByName(String name) {
        switch (name) {
            case "树高测量":
                return R.drawable.ic_tree_height;
            case "浏览照片":
                return R.drawable.ic_showphoto_pressed;
            case "拍照":
                return R.drawable.ic_picture_pressed;
            case "数据检查":
                return R.drawable.ic_data_check_normal;
            case "自动填写":
                return R.drawable.ic_field_pressed;
            case "获取坐标":
                return R.drawable.ic_get_coordinate_normal;
            case "获取面积":
                return R.drawable.ic_gain_arealength_normal;
            default:
                DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
                if (detailsMenuOptions != null) {
                    for (DetailsMenusBean detailsMenusBean : detailsMenuOptions.getDetailsMenusBeanList()) {
                        if (detailsMenusBean.getMenuName().equals(name)) {
                            return detailsMenusBean.getMenuImgResourceId();
                        }
                    }
                }
                break;
        }
        return null;
    }


    /**
     * 打开指定子表的列表页面
     *
     * @param tb 子表
     */
    public void showChildTable(Table tb) {

        // Opening a child from the popup list closes the popup first.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        Table mDatabaseTable = DataManager.getInstance().getTableByName(tableName);
        //先获取关联关系
        TableRelation relation = DataManager.getInstance().getRelationByRelationName(mDatabaseTable.getTableId() + "-" + tb.getTableId());
        String parameterA = relation.getRelationParameterValue(formFragment.getDataRow());
        if (TextUtils.isEmpty(parameterA)) {
            AlertDialogs.getInstance();
            AlertDialogs.showAlertDialog(CommonFormActivity.this, getResources().getString(R.string.app_name), "主子表关联字段[" + relation.getRelationParameterA() + "]的值为空,无法打开子表");
            return;
        }
        // Type "0" builds an equality filter pairing the comma-separated child fields with the
        // parent values in order. For fields "XIAN,CUN" and value "01,O'B" the filter is XIAN='01'
        // and CUN='O''B'. The -1 limit keeps empty trailing values, and missing values become ''.
        if (relation.getRelationType().equals("0")) {
            String[] parameterBs = relation.getRelationParameterB().split(",");
            String[] parameterAs = parameterA.split(",", -1);
            String sql = "";
            for (int i = 0; i < parameterBs.length; i++) {
                //值中的单引号需转义
                String value = (i < parameterAs.length ? parameterAs[i] : "").replace("'", "''");
                if (i == (parameterBs.length - 1)) {
                    sql += parameterBs[i] + "=" + "'" + value + "'";
                } else {
                    sql += parameterBs[i] + "=" + "'" + value + "'" + " and ";
                }
            }

            RecordSet ds = tb.Query("*", sql);
            // When no child row matches, one row is saved carrying the link values, plus a new
            // UUID in mzguid if the child has that field, so the list opens with a linked row.
            if (ds == null || ds.size() == 0) {
                //添加一条数据
                DataRow dataRow = new DataRow(tb.getTableName());
                for (int i = 0; i < parameterBs.length; i++) {
                    dataRow.setValue(parameterBs[i], i < parameterAs.length ? parameterAs[i] : "");
                }
                if (tb.getStructField("mzguid") != null) {
                    dataRow.setValue("mzguid", UUID.randomUUID().toString());
                }
                dataRow.save();
            }
            gotoChildListActivity(relation, parameterA, tb);
        } else if (relation.getRelationType().equals("1")) {
            gotoChildActivity(relation, parameterA, tb);
        }
    }

    /**
     * The child list receives the child table, the child-side link fields and the raw parent value
     * string, which it can use to filter.
     */
    private void gotoChildListActivity(TableRelation relation, String parameterA, Table tb) {
        Intent intent = new Intent(CommonFormActivity.this, ChildListActivity.class);
        intent.putExtra("tableName", tb.getTableName());
        intent.putExtra("relationField", relation.getRelationParameterB());
        intent.putExtra("relationValue", parameterA);
        startActivity(intent);
    }

    private void gotoChildActivity(TableRelation relation, String parameterA, Table tb) {
        Intent intent = new Intent(CommonFormActivity.this, ChildListActivity.class);
        intent.putExtra("tableName", tb.getTableName());
        intent.putExtra("dataKey", dataKey);
        intent.putExtra("parentTableName", tableName);
        intent.putExtra("relationField", relation.getRelationParameterB());
        intent.putExtra("relationValue", parameterA);
        startActivity(intent);
    }


    protected void openChildTableListView(View anchorView) {
        MZLog.MZStabilityLog("");
        Context ctx = anchorView.getContext();
        final float scale = ctx.getResources().getDisplayMetrics().density;
        View contentView = createChildWindowView(ctx);
        // The popup is a square 240 dp wide and tall, centred under the anchor. With density 2 and
        // an anchor 120 px wide, it is 480 px and xOffset is -(480 - 120) / 2 = -180.
        int dwidth = (int) (240 * scale);
        int dheigh = dwidth;
        int xOffset = -(dwidth - anchorView.getWidth()) / 2;
        popupWindow = new PopupWindow(contentView, dwidth, dheigh, true);
        // 设置Item可以获取焦点
        //经过测试，如果不设置可以获取焦点，点击事件失效
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(anchorView, xOffset, 0);
    }

    protected View createChildWindowView(Context context) {
        MZLog.MZStabilityLog("");
        View childView = LayoutInflater.from(context).inflate(R.layout.popup_tool_layout_sidebar_child, null, false);
        ListView listview = childView.findViewById(R.id.gl_tool_sidebar_listview);
        // The adapter lists relationTables, so showChildTable(Table, int) must have loaded it
        // before the popup opens.
        listview.setAdapter(new PropertyChildAdapter(context, relationTables));
        listview.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View view, int position, long l) {
                Table tb = (Table) adapterView.getAdapter().getItem(position);
                showChildTable(tb);
            }
        });
        return childView;
    }

    /**
     * Hook with an empty body, which subclasses can override.
     */
    public void onInitFormView(FormFragment formFragment, MzFormView formView) {
    }

}
