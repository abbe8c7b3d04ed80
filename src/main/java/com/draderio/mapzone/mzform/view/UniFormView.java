/*
 * Renders a UniForm model as a grid of Android text views and keeps those views in step with the
 * form's data cache. Building is deferred: a pre-draw hook calls createView once the view has a
 * measured width, which posts createAllWidgets; that clears the grid, computes a width scale ratio
 * and groups each form row's cells into horizontal containers, a label plus the value cells that
 * share its row span, placed in the GridLayout. loadData queries the main table and, for a single
 * main record, its related sub-tables, then hands the record sets to the form. Changes arrive
 * through the IUniFormListener callbacks and the invalidate methods, which queue dirty cells or
 * clear the sync flags. refresh then rewrites text, state backgrounds, required markers,
 * check-rule colours and the focus highlight in that order. Cell taps go to ValueCellListen and
 * HistoryListen, which open input panels, and the focused cell is tracked so it can be highlighted
 * and scrolled above an open panel.
 */
package com.draderio.mapzone.mzform.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzlistview.OnCellFocusChangeListener;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniFormStyle;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniNullCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormListener;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 模拟Excel而设计的布局
 * 
 * 【开放设计】
 * 1、支持单元格编辑的事件监听，通过实现IUniFormViewListener接口
 * 2、反向通知UniForm更新表单数据
 * 
 */
public class UniFormView extends GridLayout implements IUniFormListener, IFormView {

    /**
     * Codes returned by getUniCellType and switched on in createWidget; any cell that is neither a
     * label nor a value cell maps to the null-cell code and gets a placeholder view.
     */
    private static final int CELL_TYPE_NULLCELL = 0;
    private static final int CELL_TYPE_LABELCELL = 1;
    private static final int CELL_TYPE_UNIVALUECELL = 2;
    public static final int DEFAULT_CELL_HEIGHT = 38;
    private Context context;

    // 需要显示的表单
    private UniForm form;

    // 是否已完成测量
    private boolean hasMeasured;

    // 处理单元格值编辑的事件监听器，转调formViewListener进行处理
    private ValueCellListen valueCellClickListen;

    // 处理历史记录的事件监听器，转调formViewListener进行处理
    private HistoryListen historyListen;

    // 用来造UICell外观的工具类
    private CellViewBuild cellBuild;

    // UniFormView弹出面板的监听
    private UniFormViewPanelListen panelListen;

    // UniFormView所有值单元格的TextView
    private ArrayList<View> widgetCollection = new ArrayList<View>();
    // 是否按视图宽度缩放表单内容
    private boolean isContentFitToView = true;
    // 表单内容适应视图宽度的缩放系数
    private double cellScaleRadio = 1;

    /**
     * When true, onInterceptTouchEvent claims every touch for this layout, so no cell view
     * receives taps; loadData(tableName, filter) sets it from the table's data-clock value.
     */
    private boolean isReadOnly;

    private IUniFormViewListener formViewListener;// 处理UICell编辑的事件监听器

    // 值UICell，将会刷新值
    private ArrayList<UniCell> dirtyCellValues = new ArrayList<UniCell>();
    // 值UICell状态，将要刷新状态
    private ArrayList<UniCell> dirtyCellStates = new ArrayList<UniCell>();
    /**
     * False means the next refresh rewrites every value widget's text (value flag) or background
     * and required marker (state flag), then sets both back to true. Both start false, so the
     * first refresh after construction is a full one.
     */
    private boolean isValueCache2UISync;
    private boolean isStateCache2UISync;

    /**
     * Told true when setFocusView highlights a cell and false when clearHintCellView removes the
     * highlight.
     */
    private OnCellFocusChangeListener focusChangeListener;

    /**
     * Value-cell views that a check rule marked as wrong; refresh repaints them after each pass,
     * and clearView empties the list before a rebuild.
     */
    private ArrayList<View> checkRuleErrorViews = new ArrayList<View>();

    private HashMap<String, Drawable> drawables = new HashMap<>();

    /**
     * Kept after setCheckRuleErrorField returns so that createAllWidgets can mark the same fields
     * again on newly built views; a non-null rule takes precedence over the plain field list.
     */
    private String[] checkErrorFields = null;
    private String checkErrorTableName = null;
    private UniCheckRule checkErrorCheckRule = null;

    /**
     * Set through setScrollFormView; makeValueCellVisible scrolls it and does nothing while it is
     * null.
     */
    private ViewGroup scrollView;

    // 屏幕高度
    private int screenHeight;
    /**
     * Extra gap in pixels kept between a focused cell and an open panel: 4 dp converted with the
     * display density.
     */
    private int scrollDiff;

    // #Begin 表单常量设置定义
    private int MARGIN_TOP_DWON = 0; // 单元格上下边距
    public int WIDGETMARGENS_TOP_DWON_EXCEL = 0; // 为了增强Excel风格
    private int MARGIN_LEFT_RIGHT = 0; // 单元格左右边距
    // #End 表单常量设置定义
    private int MARGIN_LEFT; // 表单第一列离左边的距离

    public int WIDGETMARGENS_LEFT_RIGHT_EXCEL = 0;

    private UniFormStyle uniFormStyle;

    /**
     * Most recently built value-cell view; each new value view is stored under tag_next_edit_cell
     * on this one, chaining value cells in build order.
     */
    private TextView lastEditTextWidget;

    // UniForm表单能否格式化返回的结果代码
    public final static int RESULT_CODE_SUCCESS = 0;
    public final static int RESULT_CODE_MUST_FILL_ISEMPTY = -1;// 必填项为空

    /**
     * Listener whose methods do nothing and whose boolean callbacks all return false.
     */
    private IUniFormViewListener DEFAULT_FORM_LISTEN = new IUniFormViewListener() {

        @Override
        public void onClickUnEditableCell(UniValueCell cell) {

        }

        @Override
        public void openFragment(Uni_BaseFragment fragment) {

        }

        @Override
        public void openPanel(Uni_BasePanel panel) {

        }

        @Override
        public void onPreDrawCell(UniCell cell, View view) {

        }

        @Override
        public void onclickLabelCell(UniLabelCell labelCell, View view) {

        }

        @Override
        public boolean onClickShowDialogToNC(UniValueCell cell) {
            return false;
        }

        @Override
        public boolean onCellChanging(UniValueCell cell, String newValue) {
            return false;
        }

        @Override
        public void afterCellChanged(UniCell cell, String newValue) {

        }

        @Override
        public boolean beforeCellChanged(UniValueCell valueUICell) {
            return false;
        }


    };
    /**
     * 默认值单元格格式
     */
    private static UniCellFormat defaultValueFormat;
    /**
     * 默认标签单元格格式
     */
    private static UniCellFormat defaultLabelFormat;

    static {
        // 读取配置中的表单文字大小
        int textSize = MapzoneConfig.getInstance().getIntValue(Constance.FORM_TEXT_SIZE, -1);
        // -1 is the default passed to getIntValue, so only an explicitly configured size creates
        // the shared default formats; with no setting both stay null and applyCellWidgetFormat
        // uses each cell's own format.
        if (textSize != -1) {
            setDefaultValueFormatSize(textSize);
            setDefaultLabekFormatSize(textSize);
        }
    }

    /***
     * 是否在表单底部留白
     */
    private boolean isPaddingBottomWhiteSpace = true;

    /**
     * Label views are built with this listener in createWidget, which stores the UniLabelCell as
     * the view tag; the click is passed on only when a form listener is set.
     */
    MzOnClickListener labelOnClickListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) {
            if (!(v instanceof TextView)) {
                return;
            }
            TextView textView = (TextView) v;
            UniLabelCell cell = (UniLabelCell) textView.getTag();
            if (formViewListener != null) {
                formViewListener.onclickLabelCell(cell, textView);
            }
        }
    };

    public UniFormStyle getUniFormStyle() {
        return uniFormStyle;
    }

    public void setUniFormStyle(UniFormStyle uniFormStyle) {
        this.uniFormStyle = uniFormStyle;
    }

    public UniFormView(Context context) {
        this(context, null);
    }

    public UniFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * isPaddingBottomWhiteSpace comes from the XML attribute, defaults to true and is read later
     * by setPaddingBottom when the widgets are built.
     */
    public UniFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UniFormView);
        this.isPaddingBottomWhiteSpace = ta.getBoolean(R.styleable.UniFormView_isPaddingBottomWhiteSpace, true);
        ta.recycle();
        init(context);
    }

    /**
     * Order matters: reLayout derives cellHeight, density and margins and registers the pre-draw
     * hook that later builds the widgets, and panelListen must exist before ValueCellListen and
     * HistoryListen, which both receive it.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        reLayout(context);
        setUniFormStyle(UniFormStyle.Normal);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // A back-key release closes the input panel that InputTemplate reports as current and
        // consumes the key; with no panel, or on key down, the event is not consumed.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                IBasePanel panel = InputTemplate.getCurrentPanel();
                if (panel == null) {
                    return false;
                }
                panel.close();
                return true;
            }
        });
        // For example, density 3.0 gives 12 pixels; screenHeight is the raw display height used by
        // makeValueCellVisible.
        scrollDiff = (int) (4 * context.getResources().getDisplayMetrics().density);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.cellBuild = new CellViewBuild();
        this.panelListen = new UniFormViewPanelListen(context, this);
        this.valueCellClickListen = new ValueCellListen(panelListen, this, context);
        // Labels of every form built after this point show one line, since the shared label format
        // gets a line count of 1 whenever a view is constructed and the defaults exist.
        if (defaultLabelFormat != null) {
            defaultLabelFormat.setSetLineCount(1);
        }
        historyListen = new HistoryListen(this, panelListen);

    }

    public ValueCellListen getValueCellClickListen() {
        return valueCellClickListen;
    }

    /**
     * Same check as the key listener, for callers that handle the back key themselves: returns
     * true only when a current panel existed and was closed.
     */
    public boolean keycodeBack() {
        IBasePanel panel = InputTemplate.getCurrentPanel();
        if (panel == null) {
            return false;
        }
        panel.close();
        return true;

    }

    /**
     * 设置显示Fragment的Layout
     *
     * @param fragmentParentView
     */
    public void setPanelParentView(FrameLayout fragmentParentView) {
        // Both listeners open panels, so both are given the same parent view.
        valueCellClickListen.setPanelParentView(fragmentParentView);
        historyListen.setPanelParentView(fragmentParentView);
    }

    /**
     * @param layoutIdUniform Uniform布局ID。动态获取PanelParentView的方法
     */
    public void setKeyboardShowLayoutId(int layoutIdUniform) {
        valueCellClickListen.setShowLayoutId(layoutIdUniform);
        historyListen.setShowLayoutId(layoutIdUniform);
    }

    /**
     * 根据UniForm准备并显示表单
     */
    public void prepareView(UniForm uniForm) {
        // Registering this view as the form listener routes the form's change callbacks to
        // onCellValueChanged, onCellStateChanged and the other callbacks below. createView builds
        // nothing until the view has a measured width; before layout, the pre-draw hook calls it
        // again.
        this.form = uniForm;
        if (form == null) {
            return;
        }
        this.form.setFormListener(this);
        createView();
    }

    /**
     * 获取系统键盘的高度
     *
     * @param context
     * @return
     */
    private int getSystemKeyboardHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        int screenHeight = size.y;
        // Estimates the keyboard as a fixed fraction of the display height: a 2300-pixel display
        // gives (int)(2300 / 2.3) = 1000.
        int sysHeight = (int) (screenHeight / 2.3);
        return sysHeight;
    }

    /**
     * Forces state R onto value cells whose name, split on "-", has at least three parts and whose
     * second part is MZAREA or MZLENGTH in any letter case. Example: a name "#T-mzarea-0" gives
     * parts "#T", "mzarea", "0"; ",MZAREA," is found in the list, so the cell gets CellYNStateR,
     * which updateCellState paints like N, NC and RC. The commas around each entry stop partial
     * matches such as AREA.
     */
    private void formUniBusiness(UniForm uniForm) {
        ArrayList<ArrayList<UniCell>> uniCells = uniForm.getCells();
        String guidFieldName = ",MZAREA,MZLENGTH,".toUpperCase();
        for (ArrayList<UniCell> uniRow : uniCells) {
            for (UniCell cell : uniRow) {
                if (!(cell instanceof UniValueCell)) {
                    continue;
                }
                UniValueCell valueCell = (UniValueCell) cell;
                String[] cellNames = valueCell.getName().split("-");
                if (cellNames.length < 3) {
                    continue;
                }
                if (guidFieldName.contains("," + cellNames[1].toUpperCase() + ",")) {
                    valueCell.cellYNState = UniCell.UniCellYNState.CellYNStateR;
                }
            }
        }
    }

    /**
     * Removes the focus look from a value cell. Views flagged by a check rule get the error colour
     * back through refreshCheckRuleErrorItemState instead of a state background; any other view is
     * repainted from its UniValueCell state. The view's tag must be a UniValueCell.
     */
    public void clearHintCellView(View textView) {
        if (textView == null) {
            return;
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(textView, false);
        }
        if (checkRuleErrorViews.contains(textView)) {
            this.refreshCheckRuleErrorItemState();
        } else {
            TextView cellView = (TextView) textView;
            UniValueCell cell = (UniValueCell) cellView.getTag();

            updateCellState(cellView, cell, -1);
        }
    }

    public void setReadOnly(boolean bReadOnly) {
        this.isReadOnly = bReadOnly;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * Returning true takes every touch gesture away from the child cell views, which is how
     * read-only mode blocks editing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.isReadOnly;
    }

    /**
     * Forwarded to both click handlers so the same listener receives value-cell and history
     * events; set it before building to get onPreDrawCell for labels, since createWidget only
     * calls it when present.
     */
    public void setFormViewListener(IUniFormViewListener listen) {
        this.formViewListener = listen;
        this.valueCellClickListen.setFormViewListener(listen);
        historyListen.setFormViewListener(listen);
    }

    public IUniFormViewListener getFormViewListener() {
        return this.formViewListener;
    }

    public void ensureDataTableExist(IDataProvider provider) {
        form.ensureDataTableExist(provider);
    }

    /**
     * 加载表格显示数据
     */
    public void loadData(ArrayList<RecordSet> recordSets) {
        // Order: extra grid rows are appended first so the form has room for every row of the
        // extendable table, then the data is bound, then area and length fields are forced to
        // state R, and last reset clears focus if no panel is open.
        autoAppendRows(recordSets);
        form.setDataSource(recordSets);
        formUniBusiness(form);
        this.reset();
    }

    /**
     * 加载表格显示数据.
     *
     * @param tableName
     * @param filter
     */
    public void loadData(String tableName, String filter) {
        // Queries every column of the main table with the filter; the table name must be known to
        // DataManager, as the table is used without a null check.
        ArrayList<RecordSet> recordSets = new ArrayList<RecordSet>();
        Table table = DataManager.getInstance().getTable(tableName);

        // The form is read-only when the table's data-clock value is 1; an empty value counts as
        // unlocked. Integer.valueOf throws if any other value is not a number.
        setReadOnly((!TextUtils.isEmpty(table.getStructInfo().getIsDataClockValue()) && Integer.valueOf(table.getStructInfo().getIsDataClockValue()) == 1) ? true : false);

        ArrayList<Table> tables = DataManager.getInstance().getSubRelationTables(tableName);

        MZLog.MZStabilityLog("表单loadData中,准备查询记录：表名[" + tableName + "] ,查询条件[ " + filter + " ]");
        RecordSet recordSet = table.Query("*", filter);
        MZLog.MZStabilityLog("表单loadData中,查询结果记录数count = " + recordSet.size());


        recordSets.add(recordSet);// 主表的数据

        // Related tables are read only when the filter hit exactly one main record, because the
        // relation filter is built from that record. Sub-tables with no rows are not added, so
        // index 0 is the main table and the list can be shorter than the number of related tables.
        if (recordSet.size() == 1 && tables != null) {
            for (int i = 0; i < tables.size(); i++) {

                String subfilter = DataManager.getInstance().createRelationQueryFilter(table.getTableId(),
                        tables.get(i).getTableId(), recordSet.get(0));
                RecordSet subRecordSet = tables.get(i).Query("*", subfilter);
                if (subRecordSet.size() > 0) {
                    recordSets.add(subRecordSet);
                }
            }
        }
        loadData(recordSets);
    }

    /**
     * 查询表单的数据
     * @param tableName
     * @param filter
     * @param sortOrder
     */
    public void loadData(String tableName, String filter, String sortOrder) {
        // Same flow as loadData(tableName, filter) with a sort order passed to the main query, but
        // this variant leaves the read-only flag as it was.
        ArrayList<RecordSet> recordSets = new ArrayList<RecordSet>();
        Table table = DataManager.getInstance().getTable(tableName);

        ArrayList<Table> tables = DataManager.getInstance().getSubRelationTables(tableName);

        MZLog.MZStabilityLog("表单loadData中,准备查询记录：表名[" + tableName + "] ,查询条件[ " + filter + " ]，orderBy["+sortOrder+"]");
        RecordSet recordSet = table.Query("*", filter,sortOrder);
        MZLog.MZStabilityLog("表单loadData中,查询结果记录数count = " + recordSet.size());


        recordSets.add(recordSet);// 主表的数据

        if (recordSet.size() == 1 && tables != null) {
            for (int i = 0; i < tables.size(); i++) {

                String subfilter = DataManager.getInstance().createRelationQueryFilter(table.getTableId(),
                        tables.get(i).getTableId(), recordSet.get(0));
                RecordSet subRecordSet = tables.get(i).Query("*", subfilter);
                if (subRecordSet.size() > 0) {
                    recordSets.add(subRecordSet);
                }
            }
        }
        loadData(recordSets);
    }

    /**
     * 表单自动增行
     *
     * @param recordSets
     */
    @Deprecated
    private boolean autoAppendRows(ArrayList<RecordSet> recordSets) {
        // Grows the form's bottom rows when a record set for the extendable table holds more rows
        // than the form's data cache; a form that cannot extend, or a null list, returns false.
        if (!form.canExtendBotoom()) {
            return false;
        }
        ArrayList<ArrayList<UniCell>> uniCells = form.getCells();
        // The extendable table is taken from the first cell of the last form row, which must be a
        // UniValueCell for this cast to hold.
        String tableName = ((UniValueCell) uniCells.get(uniCells.size() - 1).get(0)).getTable();
        if (recordSets == null) {
            return false;
        }
        int rowCount = form.getDataTableCache().getRowCount(tableName);
        for (int i = 0; i < recordSets.size(); i++) {
            if (recordSets.get(i).size() == 0) {
                continue;
            }
            if (!recordSets.get(i).get(0).getTableName().equals(tableName)) {
                continue;
            }
            int readRunCount = recordSets.get(i).size();
            // Example: 3 cached rows and a record set of 5 append 2 form rows. Only the first
            // record set of that table with more rows than the cache is used.
            if (rowCount < readRunCount) {
                extendformRows(readRunCount - rowCount);// 动态增行
                return true;
            }
        }
        return false;
    }

    /**
     * Queries like loadData(tableName, filter) and binds the results to the form, but does not
     * append rows, change read-only state or call reset; it keeps the main table in tableMain.
     */
    public void loadData(String tableName, String filter, DataRow preRow) {
        ArrayList<RecordSet> recordSets = new ArrayList<RecordSet>();
        tableMain = DataManager.getInstance().getTable(tableName);
        ArrayList<Table> tables = DataManager.getInstance().getSubRelationTables(tableName);

        MZLog.MZStabilityLog("表单loadData中,准备查询记录：表名[" + tableName + "] ,查询条件[ " + filter + " ]");
        RecordSet recordSet = tableMain.Query("*", filter);
        MZLog.MZStabilityLog("表单loadData中,查询结果记录数count = " + recordSet.size());

        recordSets.add(recordSet);// 主表的数据

        if (recordSet.size() == 1 && tables != null) {
            for (int i = 0; i < tables.size(); i++) {

                String subfilter = DataManager.getInstance().createRelationQueryFilter(tableMain.getTableId(),
                        tables.get(i).getTableId(), recordSet.get(0));
                RecordSet subRecordSet = tables.get(i).Query("*", subfilter);
                if (subRecordSet.size() > 0) {
                    recordSets.add(subRecordSet);
                }
            }
        }
        form.setDataSource(recordSets);
        formUniBusiness(form);
    }

    private Table tableMain;

    /**
     * 通知刷新
     *
     * @param uniCell
     */
    public void invalidateCellState(UniCell uniCell) {
        // Queues one cell for a state repaint and flushes the queue at once through refresh.
        dirtyCellStates.add(uniCell);
        this.refresh();
    }


    public void invalidateCellValue(UniCell uniCell) {
        dirtyCellValues.add(uniCell);
        this.refresh();
    }

    /**
     * 通知刷新表格的值单元格
     *
     * @param oldTableName
     * @param oldFieldName
     * @param oldRowIndex
     */
    public void invalidateCellValue(String oldTableName, String oldFieldName, int oldRowIndex) {
        // Cells are looked up by the name "#" + table + "-" + field plus a row index. The
        // listener's afterCellChanged sees the current data-row value before the view is
        // repainted; nothing happens when no cell matches.
        UniValueCell valueCell = form
                .getUniValueCell("#" + oldTableName + "-" + oldFieldName, oldRowIndex);
        if (valueCell != null) {
            if (formViewListener != null) {
                DataRow valueRow = form.getDataRow(oldTableName, oldRowIndex);
                formViewListener.afterCellChanged(valueCell, valueRow.getValue(oldFieldName));
            }
            invalidateCellValue(valueCell);
        }
    }

    /**
     * 刷新给定字段的值单元格
     *
     * @param tblName
     * @param fldName
     */
    public void refreshValueCell(String tblName, String fldName) {
        // Looks up the cell at row index 0 only, so for a multi-row table just the first row's
        // cell is refreshed.
        String uniValueCellName = "#" + tblName + "-" + fldName;
        UniValueCell valueCell = form.getUniValueCell(uniValueCellName, 0);
        if (valueCell == null) {
            return;
        }
        dirtyCellValues.add(valueCell);
        this.refresh();

    }

    // ############ 以上方法主要给表单外面使用 ############//

    /**
     * 通知刷新表格所有的表格值状态
     */
    public void invalidateCellStates() {
        // Clearing the flag makes refresh repaint every value cell's state and required markers,
        // not only queued ones.
        this.isStateCache2UISync = false;
        this.refresh();
    }

    /**
     * 通知刷新表格所有的表格显示值
     */
    public void invalidateCellValues() {
        this.isValueCache2UISync = false;
        this.refresh();
    }

    /**
     * 刷新脏单元格，必要时刷新全部单元格的值和状态
     */
    private void refresh() {
        // Queued value cells: label cells get their text again, value cells get text and state
        // background. Cells whose view is not built yet are skipped but still removed from the
        // queue.
        for (int j = 0; j < dirtyCellValues.size(); j++) {
            View cellView = dirtyCellValues.get(j).view;
            if (cellView == null) {
                continue;
            }
            if (dirtyCellValues.get(j) instanceof UniLabelCell) {
                this.updateLabelCellToView(cellView);
            } else if (dirtyCellValues.get(j) instanceof UniValueCell) {
                this.updateValueCellToView(cellView);
                this.applyValueCellState(cellView);
            }
        }
        // Must-fill markers are recomputed only for the labels of the queued cells.
        this.applyCellMustFillState(this.dirtyCellValues);
        this.dirtyCellValues.clear();

        for (int j = 0; j < dirtyCellStates.size(); j++) {
            View cellView = dirtyCellStates.get(j).view;
            if (cellView == null) {
                continue;
            }
            if (dirtyCellStates.get(j) instanceof UniLabelCell) {
                this.updateLabelCellToView(cellView);
            } else if (dirtyCellStates.get(j) instanceof UniValueCell) {
                this.applyValueCellState(cellView);
            }
        }
        this.applyCellMustFillState(this.dirtyCellStates);
        this.dirtyCellStates.clear();

        // Full pass over widgetCollection, which holds only value-cell views, when either sync
        // flag was cleared; the flags are set back afterwards so the next refresh is incremental
        // again.
        if (!isStateCache2UISync || !isValueCache2UISync) {
            for (int i = 0; i < widgetCollection.size(); i++) {
                View view = widgetCollection.get(i);
                if (!isValueCache2UISync) {
                    this.updateValueCellToView(view);
                }
                if (!isStateCache2UISync) {
                    this.applyValueCellState(view);
                }
            }
            if (!isStateCache2UISync) {
                this.applyCellMustFillStateByView(widgetCollection);
            }
            isValueCache2UISync = true;
            isStateCache2UISync = true;
        }
        // Check-rule colours and the focus highlight are applied last so they sit on top of the
        // state backgrounds set above.
        refreshCheckRuleErrorItemState();
        refreshFocusViewState();
    }

    /**
     * Paints every recorded check-rule error view with a fixed background colour, replacing
     * whatever state drawable it had.
     */
    private void refreshCheckRuleErrorItemState() {
        if (checkRuleErrorViews == null && checkRuleErrorViews.size() > 0) {
            return;
        }
        for (View view : checkRuleErrorViews) {
            TextView tv = (TextView) view;
            tv.setBackgroundColor(0x66ff0000);
        }
    }

    private void applyCellMustFillState(List<UniCell> cells) {
        // Collects, per label of each value cell's container, whether any of its value cells is
        // required (state Y or YC). A label first seen with an optional cell can later be switched
        // to true, but once true it stays true, so a label with cells optional then required, or
        // required then optional, ends up marked either way. Each value cell also gets the "必须填写"
        // hint or an empty one.
        Map<UniLabelCell, Boolean> labelCellList = new HashMap<UniLabelCell, Boolean>();//此处UniCell为标签

        for (UniCell labsel : cells) {
            if (!(labsel instanceof UniValueCell)) {
                continue;
            }
            boolean museWriter = (labsel.cellYNState == UniCell.UniCellYNState.CellYNStateY
                    || labsel.cellYNState == UniCell.UniCellYNState.CellYNStateYC ? true : false);// 必填时标签显示红色星号
            // Every value cell must carry a ContainerLinearLayout tag, which addWidget sets; cells
            // added by extendGridRowsByFormRows get an empty container whose label is null.
            UniLabelCell uniLabel = ((ContainerLinearLayout) labsel.getTag()).getLabelCell();
            Boolean mustFillFlag = labelCellList.get(uniLabel);
            if (mustFillFlag == null || mustFillFlag == false) {
                labelCellList.put(uniLabel, museWriter);
            }
            if (museWriter) {
                ((TextView) labsel.view).setHint("必须填写");
            } else {
                ((TextView) labsel.view).setHint("");
            }
        }
        // A null label key from such an empty container is passed on and ignored by
        // applyLabelCellMustFillState.
        UniCell labsel = null;
        for (Object temp : labelCellList.keySet()) {
            labsel = (UniCell) temp;// 此处UniCell为标签
            this.applyLabelCellMustFillState(labsel, labelCellList.get(temp));
        }

    }

    /**
     * Same grouping as applyCellMustFillState, driven by value-cell views; every view in the list
     * must have a UniValueCell tag.
     */
    private void applyCellMustFillStateByView(List<View> list) {
        Map<UniLabelCell, Boolean> labelCellList = new HashMap<UniLabelCell, Boolean>();//此处UniCell为标签

        UniValueCell labsel = null;
        for (View view : list) {
            labsel = (UniValueCell) view.getTag();
            boolean museWriter = (labsel.cellYNState == UniCell.UniCellYNState.CellYNStateY
                    || labsel.cellYNState == UniCell.UniCellYNState.CellYNStateYC ? true : false);// 必填时标签显示红色星号
            UniLabelCell uniLabel = ((ContainerLinearLayout) labsel.getTag()).getLabelCell();
            Boolean value = labelCellList.get(uniLabel);
            if (value == null || value == false) {
                labelCellList.put(uniLabel, museWriter);
            }
            if (museWriter) {
                ((TextView) view).setHint("必须填写");
            } else {
                ((TextView) view).setHint("");
            }
        }
        for (UniCell cell : labelCellList.keySet()) {
            this.applyLabelCellMustFillState(cell, labelCellList.get(cell));
        }
    }

    /**
     * 应用表单标签单元格的必填状态
     *
     * @param labsel
     * @param isMustFill
     */
    private void applyLabelCellMustFillState(UniCell labsel, boolean isMustFill) {

        // Required labels show their content behind a red asterisk parsed as HTML; otherwise the
        // plain content is set, so calling it with false removes an earlier asterisk.
        if (labsel == null) {
            return;
        }
        TextView txtLabsel = (TextView) labsel.view;
        if (txtLabsel == null) {
            return;
        }
        if (isMustFill == true) {
            String tital = "<html><body><font color=\"#FF0000\">*</body><html>";
            tital += labsel.getContent();

            txtLabsel.setText(Html.fromHtml(tital));
        } else {
            txtLabsel.setText(labsel.getContent());
        }
    }

    /**
     * Records the rule and its comma-separated show fields even when nothing can be marked yet.
     * Views are collected only when widgets exist and no error views are recorded; otherwise the
     * stored values are used by the next createAllWidgets, which empties the list first.
     */
    public void setCheckRuleErrorField(String tableName, UniCheckRule checkRule) {
        this.checkErrorTableName = tableName;
        this.checkErrorFields = checkRule.getShowFields().split(",");
        this.checkErrorCheckRule = checkRule;
        if (form == null) {
            return;
        }
        if (!(widgetCollection.size() > 0 && checkRuleErrorViews.size() <= 0)) {
            return;
        }
        ArrayList<String> fids = checkRule.getErrorData();
        int[] indexs = new int[fids.size()];

        ArrayList<DataRow> dataRows = form.getDataTableCache().getTableCache(tableName);
        int k = 0;
        // For each error id, finds the position of the row with that id in the cached table rows;
        // the last match wins, and an id with no matching row leaves its slot at 0, the first row.
        for (String fid : fids) {
            int j = 0;
            for (DataRow row : dataRows) {
                String id = row.getId();
                if (fid.equals(id)) {
                    indexs[k] = j;
                }
                j++;
            }
            k++;
        }

        String[] showfield = this.checkErrorFields;
        // Names are laid out field by field: with fields A, B and row positions 3, 5, slot k * 2 +
        // i holds #T-A-3, #T-A-5, #T-B-3, #T-B-5 in that order.
        String[] cellNames = new String[showfield.length * indexs.length];
        k = 0;
        for (String field : showfield) {
            for (int i = 0; i < indexs.length; i++) {
                cellNames[(k) * indexs.length + i] = "#" + tableName + "-" + field + "-" + indexs[i];
            }
            k++;
        }
        // Cells matching the built names are collected, and only those with a built view are
        // painted.
        ArrayList<UniValueCell> valueCells = form.getUniValueCells(cellNames);
        if (valueCells == null || valueCells.isEmpty()) {
            return;
        }
        View view = null;
        for (UniValueCell cell : valueCells) {
            view = cell.view;
            if (view != null) {
                checkRuleErrorViews.add(view);
            }
        }
        this.refreshCheckRuleErrorItemState();
    }


    /**
     * Marks the given fields of row 0 only, under the same guard as the rule variant.
     */
    public void setCheckRuleErrorField(String tableName, String[] showfield) {
        this.checkErrorTableName = tableName;
        this.checkErrorFields = showfield;
        if (form == null) {
            return;
        }
        if (!(widgetCollection.size() > 0 && checkRuleErrorViews.size() <= 0)) {
            return;
        }
        for (String field : this.checkErrorFields) {
            UniValueCell valueCell = form.getUniValueCell("#" + tableName + "-" + field, 0);
            if (valueCell != null) {
                View view = valueCell.view;
                if (view != null) {
                    checkRuleErrorViews.add(view);
                }
            }
        }
        this.refreshCheckRuleErrorItemState();
    }

    /**
     * 获取表单模型
     *
     * @return
     */
    public UniForm getForm() {
        return form;
    }

    // ################ 以下是创建表单的功能 ####################//
    private void updateLabelCellToView(View view) {
        TextView textView = (TextView) view;
        UniLabelCell cell = (UniLabelCell) textView.getTag();
        textView.setText(cell.getContent());
    }

    /**
     * Rewrites a value view's text from the cached data row; nothing changes when the table or its
     * field structure is not found.
     */
    private void updateValueCellToView(View view) {
        TextView textView = (TextView) view;
        UniValueCell cell = (UniValueCell) textView.getTag();
        // 先取得值单元的字段属性
        StructField stuField = getStructField(cell);
        if (stuField == null) {
            return;
        }

        String value = getTextValue(cell, stuField);
        String cellText = textView.getText().toString();
        // While typing a decimal the view can show "12." when the stored value is "12"; dropping
        // the trailing dot for the comparison keeps that partial input on screen.
        if (stuField.getInputType() == UniInputType.UniValueFormatDouble && cellText.endsWith(".")) {
            cellText = cellText.substring(0, cellText.length() - 1);
        }
        // setText is called only when the shown text differs, so repeated refreshes leave an
        // unchanged view alone.
        if (!value.equals(cellText)) {
            textView.setText(value);
        }
    }

    /**
     * Returns null when DataManager does not know the cell's table; a table without the field is
     * handled by its getStructField.
     */
    private StructField getStructField(UniValueCell cell) {
        Table table = DataManager.getInstance().getTable(cell.getTable());
        if (table == null) {
            return null;
        }
        return table.getStructField(cell.getField());
    }


    /**
     * Turns a stored field value into display text: empty values give "", fields without a
     * dictionary or without a dictionary for the row show the raw value, and coded values are
     * replaced by dictionary names or show text.
     */
    private String getTextValue(UniValueCell cell, StructField stuField) {

        ArrayList<DataRow> rows = form.getDataTableCache().getTableCache(cell.getTable());

        // The cell's row index must lie inside the cached rows for its table, since the list is
        // indexed directly.
        DataRow row = rows.get(cell.getRowIndex());
        String text = row.getValue(cell.getField());
        if (TextUtils.isEmpty(text) || stuField == null) {
            return "";
        }
        if (!stuField.hasDictionary()) {
            return text;
        }

        Dictionary dictionary = row.getDictionary(stuField);
        if (dictionary == null) {
            return text;
        }

        // Tree-category values are turned into names by getTreeCategorgName.
        if (stuField.getInputType() == UniInputType.UniValueFormatTreeCategorg) {

            if (!TextUtils.isEmpty(text)) {
                text = getTreeCategorgName(stuField, text, dictionary);
            } else {
                text = "";
            }

        } else {
            // A value without a comma is one dictionary code; an unknown code is shown as stored.
            if (text.indexOf(",") < 0) {
                DictionaryItem item = dictionary.find(text);
                if (item != null) {
                    String realValue = item.name;
                    // Tree-category fields and square forms show the item name; other fields show
                    // getShowText(item) unless the stored code already equals the name.
                    if (stuField.dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY || form.isCellSquare()) {
                        // 正方形模式需要取名称
                        text = realValue;
                    } else {
                        // 如果取到值名称为要取的值，就不用取显示名称
                        if (!text.equals(realValue)) {
                            text = stuField.getShowText(item);
                        }
                    }
                }
            } else {
                // Several codes joined by commas: each known code is replaced by its show text and
                // unknown ones are dropped, so "01,99" with only 01 in the dictionary shows just
                // the text for 01.
                StringBuffer txt = new StringBuffer();
                String[] valueText = text.split(",");
                int length = valueText.length;
                for (int i = 0; i < length; i++) {
                    DictionaryItem item = dictionary.find(valueText[i]);
                    if (item != null) {
                        if (txt.length() > 0) {
                            txt.append(",");
                        }
                        txt.append(stuField.getShowText(item));
                    }
                }
                text = txt.toString();

            }
        }
        return text;
    }

    /**
     * Each comma-separated entry must look like prefix_code; entries without an underscore are
     * skipped. The part after the first underscore is looked up by code and, if found, the prefix
     * and the item's name are appended with no separator. Example: "A_01,B_02" with both codes
     * known gives "A" + name of 01 + "B" + name of 02; an entry with an unknown code adds nothing.
     */
    public static String getTreeCategorgName(StructField stuField, String text, Dictionary dictionary) {

        DictionaryItem item = null;

        String[] allValueText = text.split(",");
        StringBuilder allName = new StringBuilder();
        for (String value : allValueText) {
            String[] idName = value.split("_");
            if (idName == null || idName.length <= 1) {
                continue;
            }
            item = dictionary.getDicItemByCode(idName[1]);
            if (item != null) {
                allName.append(idName[0].toString());
                allName.append(item.name);
            }
        }
        text = allName.toString();
        return text;
    }

    // ################ 以上是创建表单的功能 ####################//
    private void clearView() {
        // Resets build state before a rebuild: the scale ratio returns to 1 so calcCellScaleRadio
        // computes it again, the value-view and error-view lists are emptied, any open input panel
        // is closed and all child views are removed.
        this.isContentFitToView = true;
        this.cellScaleRadio = 1;
        this.widgetCollection.clear();
        this.checkRuleErrorViews.clear();
        InputTemplate.closePanel();
        this.removeAllViews();
    }

    public void createAllWidgets() {
        // Full rebuild: clear, compute the scale, create containers and views, mark the check-rule
        // errors stored earlier, then run a full refresh of values and states followed by reset.
        clearView();
        calcCellScaleRadio();
        prepareViewInternal();

        String[] fields = this.checkErrorFields;
        String tableName = this.checkErrorTableName;
        if (tableName != null && fields != null) {
            if (this.checkErrorCheckRule != null) {
                setCheckRuleErrorField(tableName, this.checkErrorCheckRule);
            } else {
                setCheckRuleErrorField(tableName, fields);
            }
        }
        this.refreshValueCellStateAndValue();
    }

    /**
     * True once the pre-draw hook has run at least once.
     */
    private boolean viewPositionInitialized() {
        if (this.hasMeasured) {
            return true;
        }
        return false;
    }

    /**
     * Walks the form row by row, building one view per cell and packing consecutive cells into
     * containers that become the GridLayout's children, then adds bottom padding if an input panel
     * would not fit below the form.
     */
    private void prepareViewInternal() {
        if (form == null) {
            return;
        }
        ArrayList<ArrayList<UniCell>> uniCells = form.getCells();
        ContainerLinearLayout container = new ContainerLinearLayout(getContext());
        // 创建子视图
        for (int i = 0; i < uniCells.size(); i++) {
            ArrayList<UniCell> uniRow = uniCells.get(i);
            // nonNullSize counts non-null cells in containers already closed in this row; rowIndex
            // is the row of the first non-null cell and stays -1 for a row of null cells only.
            int nonNullSize = 0, rowIndex = -1;
            for (int j = 0; j < uniRow.size(); j++) {
                UniCell cell = uniRow.get(j);
                if (rowIndex == -1 && !(cell instanceof UniNullCell)) {
                    rowIndex = cell.row;
                }
                // When isDiffContainer asks for a new container, the current one is placed first.
                // Null cells are still built and added to whichever container is open.
                if (isDiffContainer(container, cell)) { // 创建新容器
                    addUniCellContainer(container, rowIndex);
                    nonNullSize += container.nonNullCellSize;
                    container = new ContainerLinearLayout(getContext());
                }
                this.createWidget(cell, getContext());
                addWidget(container, cell);
            }
            // A row whose only content is a single label gets the full-width styling: the label
            // fills its container, gets fixed margins, a fixed text colour and its own background.
            if (nonNullSize == 0 && container.nonNullCellSize == 1
                    && container.labelCell != null) { // 处理只有一个标签而且沾满表单的格式
                UniCell singleLabel = container.labelCell;
                ((TextView) singleLabel.view).setTextColor(0xff3c763d);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) singleLabel.view.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON, MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON);
                singleLabel.view.setBackgroundResource(R.drawable.uni_cell_single_label);
            }
            // The last open container of the row is placed; a container with no label and no value
            // cells is dropped by addUniCellContainer.
            addUniCellContainer(container, rowIndex);
            container = new ContainerLinearLayout(getContext());
        }

        this.setPaddingBottom(uniCells);
    }

    /**
     * A container whose summed width is still 0 accepts any cell. A label starts a new container,
     * so each container holds at most one label. A value cell stays only when the container's
     * label exists, has text and spans the same number of rows; null cells never split a
     * container.
     */
    private boolean isDiffContainer(ContainerLinearLayout container, UniCell next) {
        if (container.realWidth == 0) {
            return false;
        }
        if (next instanceof UniLabelCell) {
            return true;
        }
        if (next instanceof UniValueCell) {
            UniLabelCell label = container.getLabelCell();
            if (label == null || TextUtils.isEmpty(label.getContent()) || label.rowSpan != next.rowSpan) {
                return true;
            }
        }

        return false;
    }

    /**
     * 表单下方空间放不下输入面板时，增加底部空白
     *
     * @param uniCells
     */
    private void setPaddingBottom(ArrayList<ArrayList<UniCell>> uniCells) {
        // The context must be an Activity. Example: 20 rows of 100 px give aimHeight 2000; on a
        // 2400-pixel display with the form top at 200, underHight is 200. A panel of 800 px is
        // taller, so the bottom padding becomes 800 + stroke width + 50, and the sides and top get
        // the stroke width, at least 1 px. Without the attribute flag, or when the panel fits,
        // padding is left unchanged.
        Activity activity = (Activity) this.getContext();
        int panelHeight = BasePanelFragment.getDefaultHeight(activity);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // 表单的长度
        int aimHeight = uniCells.size() * cellHeight;
        // 屏幕高度与表单底部与窗口的距离 的高度差
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int underHight = point.y - location[1] - aimHeight;
        if (this.isPaddingBottomWhiteSpace && panelHeight > underHight) {
            // 底部留白 = 面板高度 + 半个行高
            int bottom = (int) (panelHeight + bgStrokeWidth + cellHeight / 2);
            int left = (int) (bgStrokeWidth < 1 ? 1 : bgStrokeWidth);
            int top = (int) (bgStrokeWidth < 1 ? 1 : bgStrokeWidth);
            int right = left;
            this.setPadding(left, top, right, bottom);
        }
    }

    public void setContentFitToView(boolean isContentFitToView) {
        this.isContentFitToView = isContentFitToView;
    }

    /**
     * 按视图的宽计算表单单元格的缩放系数
     */
    private void calcCellScaleRadio() {
        // Runs only while content is fitted to the view and the ratio is still 1, so it is
        // computed once per build; clearView resets it.
        if (!this.isContentFitToView) {
            return;
        }
        if (cellScaleRadio != 1) {
            return;
        }


        // 表单的宽度
        double width = form.getFormWidth();
        // Without a form width, the width is the sum of the first row's non-null cell widths,
        // negatives counted as 0; a form with no rows leaves the ratio at 1.
        if (width <= 0) {
            ArrayList<ArrayList<UniCell>> uniCells = form.getCells();
            if (uniCells == null || uniCells.isEmpty()) {
                return;
            }
            ArrayList<UniCell> row = uniCells.get(0);
            UniCell cell;
            for (int j = 0; j < row.size(); j++) {
                cell = row.get(j);
                if (cell instanceof UniNullCell) {
                    continue;
                }
                int cellWidth = cell.cellFormat.getWidth();
                width += cellWidth < 0 ? 0 : cellWidth;
            }
        }

        // Example: a measured width of 1080 px, side margin 18 px and form width 500 give (1080 -
        // 36) / 500 = 2.088; every cell width is multiplied by this ratio.
        cellScaleRadio = (myWidth - MARGIN_LEFT_RIGHT * 2) / width;
    }

    public float bgStrokeWidth;
    private float density;
    private int cellHeight;
    private int myWidth;

    /**
     * Derives sizes from display density and the item height: cellHeight 120 gives a vertical
     * margin of 10, and density 3.0 gives side margins of 18 and a stroke of 0.9 px.
     */
    private void reLayout(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        cellHeight = Constance.getItemHeight((Activity) context);

        density = dm.density;
        this.bgStrokeWidth = 0.3F * density;

        this.MARGIN_TOP_DWON = cellHeight / 12;
        this.MARGIN_LEFT_RIGHT = (int) (density * 6.0f);
        // The pre-draw hook stays registered for the life of the view but calls createView only
        // until the view has been measured with a non-zero width.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured || myWidth == 0) {
                    hasMeasured = true;
                    createView();
                }
                return true;
            }
        });
    }

    /**
     * @param cellHeight as px. 行高
     */
    public void setCellHeight(int cellHeight) {
        // Only widgets built afterwards use the new height; existing views are not resized here.
        this.cellHeight = cellHeight;
    }

    /**
     * Builds only when the grid has no children yet and has a width, so after the first build it
     * does nothing until the children are removed. The build itself is posted to run after the
     * current pass.
     */
    public void createView() {
        myWidth = this.getMeasuredWidth();
        int childCount = this.getChildCount();
        if (childCount < 1 && myWidth > 0) {
            if (form == null) {
                return;
            }
            UniFormView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 按照表格形态适应控件变化而进行缩放,重新计算宽度
                    calcCellScaleRadio();
                    createAllWidgets();
                }
            }, 18);// 过一帧再绘制，因为有可能取不到自适应的宽
        }
    }

    /**
     * Appends rows to the model, lets the form re-analyse its cells, then adds views for the new
     * rows to the grid without rebuilding the existing ones.
     */
    public void extendformRows(int extendCount) {
        this.form.appendBottomRows(extendCount);
        this.form.analysisForm();
        extendGridRowsByFormRows();
    }

    /**
     * Compares the grid's row count with the form's; each missing form row gets its cells built
     * and added one by one at their own grid position, not grouped in containers.
     */
    private void extendGridRowsByFormRows() {
        int widgetRows = this.getRowCount();
        ArrayList<UniCell> row = null;
        int formRows = this.form.getCells().size();
        while (widgetRows < formRows) {
            row = this.form.getCells().get(widgetRows);
            int cols = row.size();
            for (int i = 0; i < cols; i++) {
                this.createWidget(row.get(i), this.getContext());
                this.addWidget(row.get(i));
            }
            widgetRows++;
        }
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Places a single cell view straight into the GridLayout at the cell's row and column spans,
     * as used for appended rows.
     */
    private void addWidget(UniCell uniCell) {
        View view = uniCell.view;

        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(spec(uniCell.row, uniCell.rowSpan, FILL),
                spec(uniCell.column, uniCell.columnSpan, FILL));

        // Width is the scaled cell width floored at 0; square forms take 90% of it as height, so
        // 200 px wide gives 180 px high, while other forms use cellHeight.
        lp.width = (int) (uniCell.cellFormat.getWidth() * cellScaleRadio);
        lp.width = lp.width < 0 ? 0 : lp.width;

        if (this.form.isCellSquare()) {
            // 按控件比例缩放高度
            lp.height = (int) (lp.width * 9 / 10.0);
        } else {
            lp.height = cellHeight;
        }
        // 判断可以设置行高
        if (uniCell instanceof UniLabelCell) {
            view.setPadding(MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON, MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON);
            // Labels spanning all form columns get a fixed background colour.
            if (uniCell.columnSpan == this.form.getCols()) {
                view.setBackgroundColor(0xffdff0d8);
            }
        } else if (uniCell instanceof UniValueCell) {
            // 增行的值单元没有标签容器，记录一个空容器
            uniCell.setTag(new ContainerLinearLayout(getContext()));
            lp.width -= MARGIN_LEFT_RIGHT * 2;// 扣除左右边距
            lp.setMargins(MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON, MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON);

            // Links the previous value view to this one under tag_next_edit_cell, so each value
            // view can find the next one in build order.
            if (lastEditTextWidget != null) {
                TextView cellView = (TextView) view;
                lastEditTextWidget.setTag(R.string.tag_next_edit_cell, cellView);
            }
            lastEditTextWidget = ((TextView) view);
        }
        addViewInLayout(view, -1, lp, false);

    }

    /**
     * Adds a cell view to an open container and grows it: column spans and widths add up, null
     * cells included, while row span and height take the maximum.
     */
    private void addWidget(ContainerLinearLayout container, UniCell uniCell) {
        View view = uniCell.view;
        container.columnSpan += uniCell.columnSpan;
        container.rowSpan = Math.max(uniCell.rowSpan, container.rowSpan);
        int cellWidth = (int) (uniCell.cellFormat.getWidth() * this.cellScaleRadio);
        int cellHeight;
        if (this.form.isCellSquare()) {
            // 按控件比例缩放高度
            cellHeight = (int) (cellWidth * 9 / 10.0);
        } else {
            cellHeight = this.cellHeight * uniCell.rowSpan;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellWidth, 0);
        lp.gravity = Gravity.CENTER_VERTICAL;

        container.realWidth += cellWidth;
        container.realHeight = Math.max(cellHeight, container.realHeight);

        // 判断可以设置行高
        if (uniCell instanceof UniLabelCell) {
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            container.setLabelCell((UniLabelCell) uniCell);
            // The label border is density + 1 pixels, 4 at density 3.0; a 300 px label becomes 292
            // px wide with 4 px margins each side, so the margins do not widen the container.
            int border = (int) (density * 1.0F) + 1;
            int paddingV = (int) (bgStrokeWidth < 1 ? 1 : bgStrokeWidth);
            // 修正尺寸（使透明边距不影响宽度）
            lp.width = lp.width < border ? 0 : (lp.width - border * 2);
            lp.setMargins(border, paddingV, border, paddingV);
            view.setPadding(MARGIN_LEFT_RIGHT, 0, MARGIN_LEFT_RIGHT, 0);
            if (uniCell.columnSpan == this.form.getCols()) {
                view.setBackgroundColor(0xffdff0d8);
            }
            container.nonNullCellSize++;
            container.setColumn(container.column == -1 ? uniCell.column : container.column);
            container.childUniCells.add(uniCell);
        } else if (uniCell instanceof UniValueCell) {
            //记录值单元的容器
            uniCell.setTag(container);

            //显示行数为-1时填满容器，0时按一行
            UniCellFormat format = uniCell.cellFormat;
            // Example with cellHeight 120 and vertical margin 10: show rows 0 gives 100 px, 2
            // gives 220 px, and -1 fills the container's height.
            int rows = format.getShowRowSpan();
            if (rows == -1) {
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (rows == 0) {
                lp.height = this.cellHeight - MARGIN_TOP_DWON * 2;
            } else {
                lp.height = this.cellHeight * rows - MARGIN_TOP_DWON * 2;
            }
            lp.width -= MARGIN_LEFT_RIGHT * 2;// 扣除左右边距
            lp.setMargins(MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON, MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON);

            if (lastEditTextWidget != null) {
                TextView cellView = (TextView) view;
                lastEditTextWidget.setTag(R.string.tag_next_edit_cell, cellView);
            }
            lastEditTextWidget = ((TextView) view);
            container.nonNullCellSize++;
            container.setColumn(container.column == -1 ? uniCell.column : container.column);
            container.childUniCells.add(uniCell);
        }
        // Children are appended in cell order without requesting a layout; the container itself is
        // added to the grid by addUniCellContainer.
        container.addViewInLayout(view, container.getChildCount(), lp, false);
    }

    /**
     * Places a container at the grid row of its first non-null cell and the column of its first
     * label or value cell, spanning the summed columns and largest row span, sized to the summed
     * width and largest height.
     */
    private void addUniCellContainer(ContainerLinearLayout container, int rowIndex) {
        if (container.getLabelCell() == null && container.childUniCells.isEmpty()) {
            return;
        }
        container.setRow(rowIndex);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(spec(container.row, container.rowSpan, FILL),
                spec(container.column, container.columnSpan, FILL));

        lp.width = container.realWidth;
        lp.height = container.realHeight;
        addViewInLayout(container, -1, lp, false);
    }

    /**
     * Builds the view for one cell through CellViewBuild and applies its text format. Value views
     * get the value and history click handlers and are kept in widgetCollection; label views are
     * offered to the form listener through onPreDrawCell.
     */
    private void createWidget(UniCell uniCell, Context context) {
        View view = null;
        int uniCellType = this.getUniCellType(uniCell);
        switch (uniCellType) {
            case CELL_TYPE_NULLCELL:
                view = cellBuild.createNullCellView(context);
                break;
            case CELL_TYPE_LABELCELL:
                view = cellBuild.createLabelCellView(context, (UniLabelCell) uniCell, labelOnClickListen);
                if (this.formViewListener != null) {
                    this.formViewListener.onPreDrawCell(uniCell, view);
                }

                break;
            case CELL_TYPE_UNIVALUECELL:
                MzOnClickListener clickListen = null;
                MzOnClickListener historyClickListen = null;
                if (this.valueCellClickListen != null) {
                    clickListen = this.valueCellClickListen.clickListener;
                }
                if (this.historyListen != null) {
                    historyClickListen = this.historyListen.clickListener;
                }

                view = cellBuild.createValueCellView(context, (UniValueCell) uniCell, clickListen, historyClickListen);
                widgetCollection.add(view);
                break;
        }
        // Each view and its cell point at each other, the tag to the cell and cell.view to the
        // view; refresh and the click listeners rely on both links.
        view.setTag(uniCell);
        uniCell.view = view;
        this.applyCellWidgetFormat(((TextView) view), uniCell);
    }


    /**
     * Starts from a copy of the cell's format and, when both shared defaults exist, overrides text
     * size and line rules with them before applying bold, gravity, size and colour to the widget.
     */
    private void applyCellWidgetFormat(TextView widget, UniCell cell) {
        UniCellFormat newFormat = cell.cellFormat.copy();
        if (defaultValueFormat != null && defaultLabelFormat != null) {
            //判断当前是UniLabel还是UiniValue，应用不同的显示格式
            if (cell instanceof UniValueCell) {
                //获得cell文字大小
                float valueSize = defaultValueFormat.getTextSize();
                //获得cell文字最大行
                int maxLine;
                if (valueSize != -1.0F) {
                    newFormat.setTextSize(valueSize);
                }

                /* 显示行数为-1时取单元格跨行数，0时取一行 */
                maxLine = newFormat.getShowRowSpan();
                // Value text lines: show rows -1 uses the cell's row span and 0 means one line; a
                // single line is set single-line with an ellipsis at the end.
                if (maxLine == -1) {
                    maxLine = cell.rowSpan;
                } else if (maxLine == 0) {
                    maxLine = 1;
                }
                widget.setMaxLines(maxLine);
                if (maxLine > 1) {
                    widget.setSingleLine(false);
                } else {
                    widget.setSingleLine(true);
                    widget.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                //获得cell文字大小
                float labelSize = defaultLabelFormat.getTextSize();
                int setLines = defaultLabelFormat.getLineCount();
                if (labelSize != -1.0F) {
                    newFormat.setTextSize(labelSize);
                }
                // A shared label line count of -1 defers to the cell's own line count.
                if (setLines == -1) {
                    setLines = newFormat.getLineCount();
                }
                widget.setLines(setLines);
                if (setLines > 1) {
                    widget.setSingleLine(false);
                }
            }
        }
        newFormat.setTextSize(newFormat.getTextSize());
        widget.getPaint().setFakeBoldText(newFormat.isBold());
        widget.setGravity(newFormat.getTextGravity());
        widget.setTextSize(newFormat.getTextSize());
        widget.setTextColor(newFormat.getTextColor());

        // Square forms enlarge the text by 1.2, so 14 becomes 16.8.
        if (this.form.isCellSquare()) {
            float size = newFormat.getTextSize() * 1.2F;
            widget.setTextSize(size);
        }
    }

    private int getUniCellType(UniCell mUniCell) {
        if (mUniCell instanceof UniLabelCell) {
            return CELL_TYPE_LABELCELL;
        } else if (mUniCell instanceof UniValueCell) {
            return CELL_TYPE_UNIVALUECELL;
        } else {
            return CELL_TYPE_NULLCELL;
        }

    }

    /**
     * The shared formats are static, so a change reaches every UniFormView whose widgets are built
     * afterwards.
     */
    public static void setDefaultValueFormatSize(int textSize) {
        if (defaultValueFormat == null) {
            defaultValueFormat = UniCellFormat.createDefaultValueCellFormat();
        }
        defaultValueFormat.setTextSize(textSize);
    }

    /**
     * Sets the line count on both shared formats, creating either one if missing.
     */
    public static void setDefaultLabelFormatLineCount(int lineCount) {
        if (defaultLabelFormat == null) {
            defaultLabelFormat = UniCellFormat.createDefaultLabelCellFormat();
        }
        if (defaultValueFormat == null) {
            defaultValueFormat = UniCellFormat.createDefaultValueCellFormat();
        }
        defaultValueFormat.setSetLineCount(lineCount);
        defaultLabelFormat.setSetLineCount(lineCount);
    }

    public static void setDefaultLabekFormatSize(int textSize) {
        if (defaultLabelFormat == null) {
            defaultLabelFormat = UniCellFormat.createDefaultLabelCellFormat();
        }
        defaultLabelFormat.setTextSize(textSize);
    }

    /**
     * With either default null, applyCellWidgetFormat skips the shared overrides and uses each
     * cell's own format.
     */
    public static void clearWidgetDefaultFormat() {
        defaultValueFormat = null;
        defaultLabelFormat = null;
    }

    /**
     * Horizontal group of one optional label and the cells packed with it; it sums column spans
     * and widths, keeps the largest row span and height, and remembers its label so value cells
     * can find it through their tag.
     */
    public class ContainerLinearLayout extends LinearLayout {

        private List<UniCell> childUniCells;
        private int row = -1;
        private int column = -1;
        private int rowSpan = 0;
        private int columnSpan = 0;
        private int realWidth;
        private int realHeight;
        private UniLabelCell labelCell;
        private int nonNullCellSize;// 非空cell个数

        public ContainerLinearLayout(Context context) {
            super(context);
            this.setOrientation(HORIZONTAL); // 设置成水平，便于标签左对齐
            // Each container draws its own bordered background using the outer view's stroke
            // width, which reLayout has set before any container is built.
            this.setBackgroundDrawable(new CellStateDrawable(0xffcccccc, 0xffffffff, UniFormView.this.bgStrokeWidth, 0));
            childUniCells = new ArrayList<UniCell>();
        }

        @Override
        public boolean addViewInLayout(View child, int index, android.view.ViewGroup.LayoutParams params, boolean preventRequestLayout) {
            return super.addViewInLayout(child, index, params, preventRequestLayout);
        }

        public UniLabelCell getLabelCell() {
            return labelCell;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("row>>").append(row).append(" rowSpan>>").append(rowSpan).append(" col>>").append(column)
                    .append(" colSpan>>").append(columnSpan).append(" width>>").append(realWidth).append(" height>>")
                    .append(realHeight);
            return sb.toString();
        }

        public void setLabelCell(UniLabelCell labelCell) {
            this.labelCell = labelCell;
        }

        /**
         * Row and column are set once: the first value after -1 wins and later calls are ignored.
         */
        public void setColumn(int col) {
            if (this.column == -1) {
                this.column = col;
            }
        }

        public int getChildUniCellSize() {
            return childUniCells.size();
        }

        public void setRow(int row) {
            if (this.row == -1) {
                this.row = row;
            }
        }

    }

    /**
     * Show rows -1 makes the value cell fill its container and use the cell's row span as its line
     * count; it is read when widgets are next built.
     */
    public void setCellMaxRowSpan(String cellName, int rowIndex) {
        UniValueCell cell = form.getUniValueCell(cellName, rowIndex);
        if (cell == null) {
            return;
        }
        cell.cellFormat.setShowRowSpan(-1);
    }

    /**
     * Returns the cell to one shown row; like setCellMaxRowSpan it takes effect when widgets are
     * built again.
     */
    public void setCellRowSpanNormal(String cellName, int rowIndex) {
        UniValueCell cell = form.getUniValueCell(cellName, rowIndex);
        if (cell == null) {
            return;
        }
        cell.cellFormat.setShowRowSpan(1);
    }

    /**
     * A request larger than the cell's row span becomes -1, fill: a cell spanning 2 rows asked for
     * 3 gets -1, while 1 stays 1.
     */
    public void setCellRowSpanByCellName(String cellName, int widgetRowIndex, int rowSpan_px) {
        UniValueCell cell = form.getUniValueCell(cellName, 0);
        if (cell == null) {
            return;
        }
        rowSpan_px = rowSpan_px > cell.rowSpan ? -1 : rowSpan_px;
        cell.cellFormat.setShowRowSpan(rowSpan_px);
    }

    /**
     * Marks one value cell and its container's label at once; the cell's tag must be a container
     * with a non-null label.
     */
    private void ApplyCellMustFillState(UniValueCell cell, TextView cellView, boolean isMustFill) {
        // 表单标签单元格的必填状态
        ArrayList<ArrayList<UniCell>> cells = this.form.getCells();
        ContainerLinearLayout layout = (ContainerLinearLayout) cell.getTag();
        UniLabelCell labsel = layout.getLabelCell();

        TextView txtLabsel = (TextView) labsel.view;
        if (isMustFill == true) {
            String tital = "<html><body><font color=\"#FF0000\">*</body><html>";
            tital += labsel.getContent();
            txtLabsel.setText(Html.fromHtml(tital));
            cellView.setHint("必须填写");
        } else {
            txtLabsel.setText(labsel.getContent());
            cellView.setHint("");
        }

    }

    @Override
    public void onCellStateChanged(ArrayList<String> cellNames, int rowIndex) {
        if (cellNames == null) {
            return;
        }
        for (int i = 0; i < cellNames.size(); i++) {
            String cellName = cellNames.get(i);
            UniValueCell uniValueCell = form.getUniValueCell(cellName, rowIndex);
            if (uniValueCell == null) {
                continue;
            }
            this.dirtyCellValues.add(uniValueCell);
        }
        this.refresh();
    }



    @Override
    public void onBottomExtended() {
        this.refresh();
    }

    @Override
    public void onCellValueChanged(UniCell cell) {
        invalidateCellValue(cell);
    }
    @Override
    public void onAllCellStateChanged() {
        this.refreshValueCellStateAndValue();
    }

    /**
     * Forces a full refresh of text, states and required markers, then clears focus if no input
     * panel is open.
     */
    public void refreshValueCellStateAndValue() {
        this.isValueCache2UISync = false;
        this.isStateCache2UISync = false;
        this.refresh();
        this.reset();
    }

    // ##############格式化小数#################
    public String doubleToString(double value, int fractionDigits, boolean isGroupUsable) {
        // US symbols fix the decimal point to '.', and a fractionDigits of 0 keeps the formatter's
        // default limit. Commas are removed after formatting, so the result has no grouping
        // separator. Example: 1234.5678 with 2 digits gives "1234.57".
        DecimalFormat fm = new DecimalFormat();
        fm.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        if (fractionDigits != 0) {
            fm.setMaximumFractionDigits(fractionDigits);// 设置保留的位数
        }

        fm.setGroupingUsed(isGroupUsable);// 是否使用千位分隔符
        String finalStr = fm.format(value).replaceAll(",", "");// 去掉千位分隔符
        return finalStr;
    }

    // 焦点view
    public void setFocusView(TextView textView) {
        // Records the focused view, tells the focus listener and paints the highlight; the
        // previous focus is cleared first by editCellView.
        this.focusView = textView;
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(textView, true);
        }
        this.refreshFocusViewState();
    }

    private TextView focusView;

    /**
     * Repaints the focused cell with the highlight preset; called at the end of every refresh so
     * the highlight survives state repaints.
     */
    private void refreshFocusViewState() {
        if (focusView == null) {
            return;
        }
        UniValueCell cell = (UniValueCell) focusView.getTag();
        this.updateCellState(focusView, cell, R.drawable.shape_form_cell_highlight);
    }

    private void applyValueCellState(View view) {
        TextView cellView = (TextView) view;
        updateCellState(cellView, (UniValueCell) cellView.getTag(), -1);
    }

    /**
     * Builds a new CellStateDrawable on each call. A positive bgRes selects a preset: highlight,
     * check-rule error or plain grid; -1 falls through to the cell's own state. At density 3.0 the
     * stroke is 2.0 px and the corner radius 12 px, and the grid preset uses a 1 px stroke.
     */
    private void updateCellState(TextView cellView, UniValueCell cell, int bgRes) {
        CellStateDrawable drawable = new CellStateDrawable();

        Resources resources = this.getResources();
        float density = resources.getDisplayMetrics().density;
        float strokeWidth = 0.5f * density + 0.5f;
        float rx = 4.0f * density;

        if (bgRes > 0) {
            if (bgRes == R.drawable.shape_form_cell_highlight) {
                drawable.updateSate(0xff6dbbff, 0x00000000, strokeWidth, rx);
            } else if (bgRes == R.drawable.shape_check_rule_error_state) {
                drawable.updateSate(0x00000000, 0x66ff0000, strokeWidth, rx);
            } else if (bgRes == R.drawable.uni_cell_container_excel) {
                drawable.updateSate(0xffadadad, 0xffffffff, (int) strokeWidth - 1, 0f);
            }
        } else {
            // Priority: error state first, then required cells, whose border depends on whether
            // the view's text is empty, then A and AC, then N, R, NC and RC with a muted look, and
            // last calculated cells.
            if (cell.cellErrorState == UniCell.UniCellErrorState.CellErrorY) {
                drawable.updateSate(0xffdc0000, 0xffffffff, strokeWidth, rx);
            } else {
                if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateY
                        || cell.cellYNState == UniCell.UniCellYNState.CellYNStateYC) {
                    if (TextUtils.isEmpty(cellView.getText().toString())) { // 必填为空
                        drawable.updateSate(0xffdc0000, 0xffffffff, strokeWidth, rx);
                    } else { // 必填不为空
                        drawable.updateSate(0xffcccccc, 0xffffffff, strokeWidth, rx);
                    }
                } else {
                    if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateA
                            || cell.cellYNState == UniCell.UniCellYNState.CellYNStateAC) {
                        drawable.updateSate(0xffcccccc, 0xffffffff, strokeWidth, rx);

                    } else if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateN
                            || cell.cellYNState == UniCell.UniCellYNState.CellYNStateR
                            || cell.cellYNState == UniCell.UniCellYNState.CellYNStateNC
                            || cell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
                        drawable.updateSate(0xffd9d9d9, 0xfff4f5f9, strokeWidth, rx);
                    } else {
                        // 计算列
                        if (cell.cellCalcState == UniCell.UniCellCalcState.CellCalcY) {
                            drawable.updateSate(0xff64a7f6, 0x00000000, strokeWidth, rx);
                        } else {
                            drawable.updateSate(0xffcccccc, 0xffffffff, strokeWidth, rx);
                        }
                    }
                }
            }
        }
        cellView.setBackgroundDrawable(drawable);
    }

    public boolean hasModified() {
        return this.panelListen.hasModified();
    }

    /**
     * Maps the required-field check to a result code: RESULT_CODE_SUCCESS when all required cells
     * have text, RESULT_CODE_MUST_FILL_ISEMPTY otherwise.
     */
    public int onClose() {
        if (checkRequiredFields()) {
            return RESULT_CODE_SUCCESS;
        }
        return RESULT_CODE_MUST_FILL_ISEMPTY;

    }

    /**
     * 检查所有单元格的必填项，所有必填项都有值时返回true;
     *
     * @return
     */
    public boolean checkRequiredFields() {

        // Repaints each value cell's state while checking and stops at the first required cell
        // with empty text, so cells after it are not repainted. The text on screen is checked, not
        // the data cache.
        for (View view : widgetCollection) {
            UniValueCell cell = (UniValueCell) view.getTag();
            this.applyValueCellState(view);
            if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateY
                    || cell.cellYNState == UniCell.UniCellYNState.CellYNStateYC) {// 必填的字段
                TextView textView = (TextView) view;
                String value = textView.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    public int[] getColumnWidthsInWeight() {
        return getColumnWidthsInWeight(0);
    }

    /**
     * 返回指定行各单元格的宽度（负值按0计）
     *
     * @param widgetRowIndex
     * @return
     */
    public int[] getColumnWidthsInWeight(int widgetRowIndex) {
        // Returns raw, unscaled widths; null when there is no form or no rows. widgetRowIndex must
        // be a valid row index.
        if (form == null) {
            return null;
        }
        ArrayList<ArrayList<UniCell>> cellsCollection = form.getCells();
        if (cellsCollection == null || cellsCollection.isEmpty()) {
            return null;
        }
        ArrayList<UniCell> row = form.getCells().get(widgetRowIndex);
        int[] columnWeights = new int[row.size()];
        int j = 0;
        for (UniCell cell : row) {
            UniCellFormat format = cell.cellFormat;
            // 列单元格的宽度
            int cellWidth = format.getWidth();
            cellWidth = cellWidth < 0 ? 0 : cellWidth;
            columnWeights[j] = cellWidth;
            j++;
        }
        return columnWeights;
    }

    public int getCellHeightInPx() {
        return this.cellHeight;
    }

    public void setScrollFormView(ScrollView scrollForm) {
        this.scrollView = scrollForm;
    }

    /**
     * 消除单元格表现的处于编辑状态的标记
     */
    public void clearHintCellView() {
        if (this.focusView == null) {
            return;
        }
        this.clearHintCellView(focusView);
        this.focusView = null;
    }

    /**
     * 没有打开的输入面板时，清除焦点单元格的标记并清理面板监听
     */
    public void reset() {
        // Does nothing while an input panel is open, so the edited cell stays highlighted;
        // otherwise clears focus and the panel listener's state.
        if (InputTemplate.getCurrentPanel() != null) {
            return;
        }
        this.clearHintCellView();
        this.panelListen.clear();
    }

    /**
     * @param textView 要编辑的单元格视图
     */
    @Override
    public void editCellView(TextView textView) {
        // Clears the previous cell's highlight before highlighting the new one, so only one cell
        // shows focus.
        if (this.focusView != null) {
            this.clearHintCellView(this.focusView);
        }
        this.setFocusView(textView);
    }

    /**
     * Scrolls the form up just enough for the cell's bottom to sit above the panel. Example:
     * display 2400, panel 900, gap 12 gives a limit of 1488; a cell at 1400 that is 120 high ends
     * at 1520, so the view scrolls by 32.
     */
    private void makeValueCellVisible(TextView textView, int panelHeight) {
        if (scrollView == null) {
            return;
        }
        int[] location = new int[2];

        int maxLocation = screenHeight - panelHeight - scrollDiff;
        textView.getLocationOnScreen(location);
        int cellHeight = textView.getBottom() - textView.getTop();
        int valueCellBottomYcoor = location[1] + cellHeight;
        if (valueCellBottomYcoor > maxLocation) {
            int offset = valueCellBottomYcoor - maxLocation;
            scrollView.scrollBy(0, offset);
        }
    }

    /**
     * 面板高度变化时
     *
     * @param panelWidth  面板宽度
     * @param panelHeight 面板高度（根据高度来定位文本框，并且向上滚动显示文本框）
     */
    @Override
    public void onPanelSizeChange(int panelWidth, int panelHeight) {
        // Only the focused cell is scrolled into view; with no focus the new panel size is
        // ignored.
        if (this.focusView == null) {
            return;
        }
        // 表单上滑，显示文本输入框
        makeValueCellVisible(this.focusView, panelHeight);

    }

    public void setFocusChangeListener(OnCellFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void unRegiseteIsforceSaveReceiver() {
    }
}
