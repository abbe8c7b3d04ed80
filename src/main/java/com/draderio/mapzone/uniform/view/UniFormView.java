/*
 * Shows a UniForm as a grid of TextViews: label cells and value cells are placed by their row and
 * column spans, and their widths are scaled so the template fits the measured view width. loadData
 * queries a main table. When exactly one main record matches, it also queries each related
 * sub-table, then passes the record sets to the form, which reports back through the
 * IUniFormListener callbacks. Changed cells are queued in dirty lists, or the whole form is
 * flagged out of sync, and refresh() copies cached values and states onto the widgets. Widgets are
 * built only after a pre-draw pass yields a non-zero width, so prepareView must supply the form
 * before that first measured draw.
 */
package com.draderio.mapzone.uniform.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniFormStyle;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniNullCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.UniInputTemplate;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A GridLayout whose children are created from the form's cells and whose tags point back to those
 * cells, so each view can be mapped to its cell.
 */
public class UniFormView extends GridLayout implements IUniFormListener {

    /**
     * Key under which the prebuilt required-field background is stored in cellBackgroundsMap.
     */
    private static final String MUST_INPUT = "MustInput";
    private static final String MUST_NOT_INPUT = "MustNotInput";
    private static final int WIDGETMARGENS_LEFT_RIGHT = 0;
    private static final int WIDGETMARGENS_LEFT_RIGHT_EXCEL = 0;
    /**
     * Vertical margin in pixels for value and ordinary label widgets; reLayout overwrites the
     * initializer with 3dp converted by screen density.
     */
    private int WIDGETMARGENS_TOP_DWON = 3;
    private int WIDGETMARGENS_TOP_DWON_EXCEL = 0;

    private UniForm form;
    private UniFormStyle uniFormStyle;
    /**
     * Holds only value-cell views (never labels or null cells), each tagged with its UniValueCell;
     * the full-sync pass in refresh and updateWidgetBinding walk this list.
     */
    private ArrayList<View> widgetCollection = new ArrayList<View>();
    private IUniFormViewListener formViewListener;
    /**
     * Background drawables cached by key, so equal borders and fills share one drawable instead of
     * being rebuilt per cell.
     */
    private Map<String, Drawable> cellBackgroundsMap = new HashMap<String, Drawable>();
    private int gridRows;
    /**
     * Measured width in pixels; stays 0 until layout has run, and the pre-draw listener keeps
     * retrying until it becomes positive.
     */
    private int myWidth;
    private boolean isContentFitToView = true;
    /**
     * Factor from template width units to pixels; 1.0 doubles as the not-yet-computed marker in
     * calcCellScaleRadio.
     */
    private float cellScaleRadio = 1.0f;
    private float density;
    private String dataTableName;
    private String dataQueryFilter;
    private String dataOrderBy;
    /**
     * Cells whose value changed since the last refresh; refresh rewrites both their text and their
     * state background, then empties the list.
     */
    private ArrayList<UniCell> dirtyCellValues = new ArrayList<UniCell>();
    private ArrayList<UniCell> dirtyCellStates = new ArrayList<UniCell>();
    /**
     * False means every value widget must be rewritten from the data cache on the next refresh;
     * starting false makes the first refresh a full sync.
     */
    private boolean isValueCache2UISync;
    private boolean isStateCache2UISync;
    private boolean isReadOnly;
    /**
     * Set on the first pre-draw pass; until then createAllWidgets does nothing because no width is
     * available for scaling.
     */
    private boolean hasMeasured;

    public UniFormStyle getUniFormStyle() {
        return uniFormStyle;
    }


    public void setUniFormStyle(UniFormStyle uniFormStyle) {
        this.uniFormStyle = uniFormStyle;
    }

    /**
     * Each constructor runs the same three steps: register the pre-draw hook, default to the
     * Normal style, and build the state backgrounds.
     */
    public UniFormView(Context context) {
        super(context);
        reLayout(context);
        setUniFormStyle(UniFormStyle.Normal);
        initStateBackgroundDrawable();
    }

    public UniFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reLayout(context);
        setUniFormStyle(UniFormStyle.Normal);
        initStateBackgroundDrawable();
    }

    public UniFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reLayout(context);
        setUniFormStyle(UniFormStyle.Normal);
        initStateBackgroundDrawable();
    }

    /**
     * Must be called before loadData or any widget creation, since those dereference form; it also
     * routes the form's change callbacks to this view.
     */
    public void prepareView(UniForm form) {
        this.form = form;
        this.form.setFormListener(this);
    }

    public void setReadOnly(boolean readOnly) {
        this.isReadOnly = readOnly;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * Returning true while read-only takes every touch away from the child TextViews, so neither
     * label clicks nor input bindings fire.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isReadOnly;
    }

    public void setFormViewListener(IUniFormViewListener listener) {
        formViewListener = listener;
    }

    /**
     * 传入数据源，以便模板表单创建表
     *
     * @param inputProvider
     */
    public void ensureDataTableExist(IDataProvider inputProvider) {
        form.ensureDataTableExist(inputProvider);
    }


    /**
     * Remembers the table and filter, loads the main records plus their related sub-records, grows
     * the form if needed, and only then hands the data to the form.
     */
    public void loadData(String tableName, String queryFilter) {
        this.dataTableName = tableName;
        this.dataQueryFilter = queryFilter;

        //加载表单上指定表的主记录、字记录、件事字记录
        ArrayList<RecordSet> recordSets = new ArrayList<>();
        Table table = DataManager.getInstance().getTable(tableName);
        ArrayList<Table> subTables = DataManager.getInstance().getSubRelationTables(tableName);

        // "*" selects all columns; the main query's order is whatever Table.Query returns without
        // an order clause.
        RecordSet mainRecordSet = table.Query("*", queryFilter);
        recordSets.add(mainRecordSet);
        // Sub-records are fetched only for a single main record because the relation filter is
        // built from that one row; zero or several matches leave only the main record set.
        if (mainRecordSet.size() == 1) {
            if (subTables != null) {
                for (int i = 0; i < subTables.size(); i++) {
                    String relationQueryFilter = DataManager.getInstance().createRelationQueryFilter(table.getTableId(), (subTables.get(i)).getTableId(), mainRecordSet.get(0));
                    RecordSet subRecordSet = (subTables.get(i)).Query("*", relationQueryFilter);
                    // Empty sub-table results are dropped, so the list may hold fewer sets than
                    // there are sub-tables.
                    if (subRecordSet.size() > 0) {
                        recordSets.add(subRecordSet);
                    }
                }
            }
        }
        // Rows are appended before setDataSource so the form already has enough rows when it fills
        // its cache from the record sets.
        autoAppendRows(recordSets);
        form.setDataSource(recordSets);
    }


    /**
     * Same flow as the two-argument overload, except that orderBy is stored and applied to the
     * main query only; sub-table queries stay unordered.
     */
    public void loadData(String tableName, String queryFilter, String orderBy) {
        this.dataTableName = tableName;
        this.dataQueryFilter = queryFilter;
        this.dataOrderBy = orderBy;

        //加载表单上指定表的主记录、字记录、件事字记录
        ArrayList<RecordSet> recordSets = new ArrayList<>();
        Table table = DataManager.getInstance().getTable(tableName);
        ArrayList<Table> subTables = DataManager.getInstance().getSubRelationTables(tableName);

        RecordSet mainRecordSet = table.Query("*", queryFilter, orderBy);
        recordSets.add(mainRecordSet);
        if (mainRecordSet.size() == 1) {
            if (subTables != null) {
                for (int i = 0; i < subTables.size(); i++) {
                    String relationQueryFilter = DataManager.getInstance().createRelationQueryFilter(table.getTableId(), (subTables.get(i)).getTableId(), mainRecordSet.get(0));
                    RecordSet subRecordSet = (subTables.get(i)).Query("*", relationQueryFilter);
                    if (subRecordSet.size() > 0) {
                        recordSets.add(subRecordSet);
                    }
                }
            }
        }
        autoAppendRows(recordSets);
        form.setDataSource(recordSets);
    }

    /**
     * 根据加载进来的数据，补加一部分行。
     * 行数的具体数量 与原始数据总数相同。
     *
     * @param recordSets
     * @return
     */
    private boolean autoAppendRows(ArrayList<RecordSet> recordSets) {
        // Returns true only when rows were actually appended; forms that cannot grow at the bottom
        // are left unchanged.
        if (!form.canExtendBotoom()) {
            return false;
        }

        //获取模板中主表名称
        ArrayList<ArrayList<UniCell>> cells = form.getCells();
        // The main table is read from the first cell of the last form row, so that cell must be a
        // UniValueCell or the cast fails.
        String mainTableName = ((UniValueCell) cells.get(cells.size() - 1).get(0)).getTable();

        if (recordSets == null) {
            return false;
        }

        // Number of rows the form's data cache currently holds for the main table.
        int tempRows = form.getDataTableCache().getRowCount(mainTableName);

        for (int i = 0; i < recordSets.size(); i++) {
            if (recordSets.get(i).size() == 0) {
                continue;
            }
            // Only a record set whose first row belongs to the main table counts; sub-table sets
            // are ignored here.
            if (recordSets.get(i).get(0).getTableName().equals(mainTableName)) {

                int queryRows = recordSets.get(i).size();
                // Example: the cache holds 3 rows and the query returns 5, so 2 rows are appended;
                // the method returns at the first matching set.
                if (tempRows < queryRows) {
                    extendformRows(queryRows - tempRows);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 根据给定的查询条件刷新界面显示数据
     *
     * @param tableName
     * @param queryFilter
     */
    public void loadData(String tableName, String queryFilter, DataRow mainRow) {

        //加载表单上指定表的主记录、字记录、件事字记录
        ArrayList<RecordSet> recordSets = new ArrayList<>();
        // Unlike the other overloads, this one neither stores the table and filter nor calls
        // autoAppendRows, so the form keeps its current row count whatever the query returns.
        Table table = DataManager.getInstance().getTable(tableName);
        ArrayList<Table> subTables = DataManager.getInstance().getSubRelationTables(tableName);

        RecordSet mainRecordSet = table.Query("*", queryFilter);
        recordSets.add(mainRecordSet);
        if (mainRecordSet.size() == 1) {
            if (subTables != null) {
                for (int i = 0; i < subTables.size(); i++) {
                    String relationQueryFilter = DataManager.getInstance().createRelationQueryFilter(table.getTableId(), (subTables.get(i)).getTableId(), mainRecordSet.get(0));
                    RecordSet subRecordSet = (subTables.get(i)).Query("*", relationQueryFilter);
                    if (subRecordSet.size() > 0) {
                        recordSets.add(subRecordSet);
                    }
                }
            }
        }

        form.setDataSource(recordSets);
    }

    public void invalidateCellState(UniCell cell) {
        // Only queued here; refresh applies the state to the view and then clears the list.
        // Duplicates are harmless because each entry just reapplies the same cache.
        dirtyCellStates.add(cell);
        invalidate();

    }

    public void invalidateCellValue(UniCell cell) {
        dirtyCellValues.add(cell);
        invalidate();
    }

    public void invalidateCellStates() {
        // Defers a state pass over every value widget to the next refresh instead of queuing each
        // cell.
        isStateCache2UISync = false;
        invalidate();
    }

    public void invalidateCellValues() {
        isValueCache2UISync = false;
        invalidate();
    }

    /**
     * Pass order matters: value cells get their text written before their state is applied,
     * because the state logic checks whether the view's text is empty to choose the error
     * background.
     */
    private void refresh() {
        //只更新脏区域
        for (int i = 0; i < dirtyCellValues.size(); i++) {
            View view = dirtyCellValues.get(i).view;
            // A cell that has no widget yet, for instance before createAllWidgets ran, is skipped
            // but still removed from the queue below.
            if (view == null) {
                continue;
            }

            if (dirtyCellValues.get(i) instanceof UniLabelCell) {
                updateLabelCellToView(view);
            } else if (dirtyCellValues.get(i) instanceof UniValueCell) {
                updateValueCellToView(view);
                // State is reapplied after each value change so the required-field error
                // background follows the new text.
                applyValueCellState(view);
            }
        }

        dirtyCellValues.clear();

        for (int i = 0; i < dirtyCellStates.size(); i++) {
            View view = dirtyCellStates.get(i).view;
            if (view == null) {
                continue;
            }

            if (dirtyCellStates.get(i) instanceof UniLabelCell) {
                // A label has no separate state, so its content is simply rewritten.
                updateLabelCellToView(view);
            } else if (dirtyCellStates.get(i) instanceof UniValueCell) {
                applyValueCellState(view);
            }
        }

        dirtyCellStates.clear();

        //刷新全部格子缓存的数据到UI
        for (int i = 0; i < widgetCollection.size(); i++) {
            View view = widgetCollection.get(i);

            // The full pass runs only for flags cleared by invalidateCellValues,
            // invalidateCellStates or onAllCellStateChanged; both flags are set back to true
            // afterwards.
            if (!isValueCache2UISync) {
                updateValueCellToView(view);
            }
            if (!isStateCache2UISync) {
                applyValueCellState(view);
            }
        }

        isValueCache2UISync = true;
        isStateCache2UISync = true;
    }

    /**
     * 刷新屏幕上指定cell的界面内容
     *
     * @param view
     */
    private void updateLabelCellToView(View view) {
        // The view's tag is the UniLabelCell set in addLabelWidget, so this works only for label
        // views.
        UniLabelCell ulc = (UniLabelCell) view.getTag();
        TextView tv = (TextView) view;
        tv.setText(ulc.getContent());
    }

    /**
     * 刷新屏幕上指定cell的界面内容
     *
     * @param view
     */
    private void updateValueCellToView(View view) {
        // Reads the cell's row from the form's data-table cache by row index, so the cache must
        // hold at least rowIndex+1 rows for the cell's table.
        UniValueCell uvc = (UniValueCell) view.getTag();
        String tableName = uvc.getTable();
        DataRow row = form.getDataTableCache().getTableCache(tableName).get(uvc.getRowIndex());

        TextView tv = (TextView) view;
        // fieldValue is the stored value and fieldValueName its display name; the two differ for
        // dictionary fields.
        String fieldValue = row.getValue(uvc.getField());
        String fieldValueName = row.getValueName(uvc.getField());

        // Without table or field metadata the raw stored value is shown with no defaults or
        // formatting.
        Table table = DataManager.getInstance().getTable(uvc.getTable());
        if (table == null) {
            tv.setText(fieldValue);
            return;
        }

        StructField uf = table.getStructField(uvc.getField());
        if (uf == null) {
            tv.setText(fieldValue);
            return;
        }

        // An empty field is filled from its default and that field is saved, so the default is
        // written to the data the first time the cell is displayed.
        if (fieldValueName.isEmpty() && uf.bDefaultValue) {

            fieldValueName = uf.defaultValue;
            fieldValue = fieldValueName;
            row.setValue(uvc.getField(), fieldValue);
            fieldValueName = row.getValueName(uvc.getField());
            row.save(uvc.getField());
        }

        // Checked after the default, so a field with both options uses the default; last input
        // applies only if the field is still empty.
        if (fieldValueName.isEmpty() && uf.useLastInput) {
            fieldValueName = uf.getLastInput();
            fieldValue = fieldValueName;
            row.setValue(uvc.getField(), fieldValue);
            fieldValueName = row.getValueName(uvc.getField());
            row.save(uvc.getField());
        }

        // Dictionary fields that hold a value show both code and name, for example value "01" with
        // name "Forest" becomes "01-Forest"; when the two are equal only one is shown.
        if (uf.hasDictionary() && !fieldValue.isEmpty()) {


            // Tree-category fields and forms with square cells show only the display name.
            if (uf.dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY || form.isCellSquare()){
                //若是树形，则值和值名称都变成值名称
                fieldValue = fieldValueName;
            }else{
                if (fieldValue.equals(fieldValueName)) {
                    fieldValue = fieldValueName;
                } else {
                    fieldValue = fieldValue + "-" + fieldValueName;
                }
            }
        } else {
            // Non-dictionary fields, and dictionary fields with an empty value, are shown through
            // the field's own formatting of the display name.
            fieldValue = uf.getFormatValue(fieldValueName);
        }

        if (uf != null && (uf.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX
                || uf.dataType == DataTypes.FieldType.FIELD_TYPE_GPSY
                || uf.dataType == DataTypes.FieldType.FIELD_TYPE_GPSZ)
                ) {
            fieldValue.isEmpty();
        }


        tv.setText(fieldValue);
    }

    private void clearView() {
        // Clears the list as well as the children so no stale views stay in it once the children
        // are removed.
        widgetCollection.clear();

        // Removing from the last index down keeps the remaining indices valid during the loop.
        for (int i = getChildCount() - 1; i >= 0; i--) {

            removeViewAt(i);
        }

    }

    public void createAllWidgets() {
        // Calls made before the first measured pre-draw are ignored; the pre-draw listener calls
        // this itself once the width is known.
        if (!viewPositionInitialized()) {
            return;
        }

        clearView();
        prepareViewInternal();

    }

    private boolean viewPositionInitialized() {

        if (hasMeasured) {
            return true;
        } else {
            return false;
        }
    }

    private void prepareViewInternal() {


        // Widgets are added row by row, left to right, in the order of form.getCells().
        if (form != null) {

            ArrayList<ArrayList<UniCell>> cells = form.getCells();
            for (int i = 0; i < cells.size(); i++) {
                ArrayList<UniCell> rowCells = cells.get(i);

                for (int j = 0; j < rowCells.size(); j++) {
                    UniCell cell = rowCells.get(j);
                    addWidget(cell);
                }
            }
        }

        Context context = getContext();

    }


    public void setContentFitToView(boolean isFitToView) {
        isContentFitToView = isFitToView;
    }

    private void calcCellScaleRadio() {
        // With fitting off, the ratio stays 1.0 and template widths are used directly as pixels.
        if (!isContentFitToView) {
            return;
        }

        // A ratio other than 1.0 means it was already computed, so later rebuilds reuse it.
        if (cellScaleRadio != 1.0f) {
            return;
        }


        float orgW = 0;
        ArrayList<ArrayList<UniCell>> cells = form.getCells();
        ArrayList<UniCell> first_row_cells = cells.get(0);
        // The first row is taken as the full template width; null cells add nothing.
        for (int i = 0; i < first_row_cells.size(); i++) {
            if (!(first_row_cells.get(i) instanceof UniNullCell)) {
                orgW += first_row_cells.get(i).cellFormat.getWidth();
            }
        }
        // Example: first-row widths 100, 200 and 100 with a measured width of 800 give 800 / 400 =
        // 2.0.
        cellScaleRadio = myWidth / orgW;

    }


    private void reLayout(Context context) {
        density = context.getResources().getDisplayMetrics().density; //屏幕密度
        // Example: at density 2.0 the vertical margins become 6 pixels.
        WIDGETMARGENS_TOP_DWON = (int) (3 * density);
        WIDGETMARGENS_TOP_DWON_EXCEL = (int) (3 * density);

        final ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Runs before every draw until the view has a width. Each pass with no width yet
            // retries createView, and the first pass with a width refreshes once and then unhooks
            // itself so later draws do not rebuild the widgets.
            @Override
            public boolean onPreDraw() {
                // layout确定了，再实例化控件，这样getWidth和getHeight才有值
                if (!hasMeasured || myWidth == 0) {
                    hasMeasured = true;
                    createView();
                }

                if (myWidth > 0) {
                    refresh();
                    UniFormView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    public void createView() {
        // Uses the measured width, which is available during pre-draw but stays 0 before layout.
        myWidth = this.getMeasuredWidth();

        if (myWidth > 0) {
            if (form != null) {
                calcCellScaleRadio();
                createAllWidgets();
            }
        }
    }

    public void extendformRows(int addRows) {

        // The form grows first and is reanalysed, then widgets are added for the new rows only,
        // without rebuilding existing ones.
        form.appendBottomRows(addRows);
        form.analysisForm();
        extendGridRowsByFormRows();
    }

    private void extendGridRowsByFormRows() {

        // The grid's current row count stands for the form rows already shown. Example: 10 grid
        // rows and 12 form rows add widgets for rows 10 and 11.
        int nowGridRows = this.getRowCount();
        int maxFormRow = form.getCells().size();


        for (int i = nowGridRows; i < maxFormRow; i++) {
            ArrayList<UniCell> uniCells = form.getCells().get(i);
            int collen = uniCells.size();
            for (int j = 0; j < collen; j++) {
                addWidget(uniCells.get(j));
            }

        }
    }

    /**
     * 为指定的UniCell，创建（若是标签，控件为TextView对象；
     * 若是值，控件也为TextView对象）控件，并设置其格式，加入到this中
     *
     * @param cell
     */
    private void addWidget(UniCell cell) {
        // Null cells get no widget, so their grid positions stay empty and their view field is
        // left unset.
        if (cell instanceof UniNullCell) {
            return;
        }

        // Label views are not added to widgetCollection, so full-sync passes and rebinding never
        // touch them; onPreDrawCell is called only for labels.
        if (cell instanceof UniLabelCell) {
            cell.view = addLabelWidget(cell);
            View view = cell.view;
            if (formViewListener != null) {
                formViewListener.onPreDrawCell(cell, view);
            }
        }

        if (cell instanceof UniValueCell) {
            cell.view = addEditTextWidget(cell);
            View view = cell.view;
            // Registering the view here is what lets refresh and updateWidgetBinding reach it
            // later.
            widgetCollection.add(view);
        }
    }


    /**
     * 把所有输入的Cell控件，都重新设置一次事件绑定，用来修改控件绑定中的委托函数，因为委托函数可能已经改变了
     */
    public void updateWidgetBinding() {
        // Each value view is rebound with the current formViewListener, so a listener set after
        // the widgets were built takes effect.
        for (View view : widgetCollection) {
            TextView tv = (TextView) view;
            UniInputTemplate.binding(tv, formViewListener);
        }
    }

    /**
     * 创建一个标签控件对象
     *
     * @param cell
     */
    private View addLabelWidget(UniCell cell) {

        // The label keeps its cell as tag for updateLabelCellToView; single line with an end
        // ellipsis keeps long text inside the fixed cell width.
        final UniLabelCell labelCell = (UniLabelCell) cell;

        //创建一个标签控件对象
        final TextView tv = new TextView(getContext());
        tv.setTag(labelCell);
        tv.setText(labelCell.getContent());
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);

        //为此标签控件对象设置合适的位置（即相对于界面上的位置。行列及相应所占行列）
        LayoutParams params = new GridLayout.LayoutParams();
        params.columnSpec = spec(labelCell.column, labelCell.columnSpan, FILL);
        params.rowSpec = spec(labelCell.row, labelCell.rowSpan, FILL);

        //根据此标签的跨列数，设置合适的格式
        if (labelCell.columnSpan == form.getCols()) {
            // A label that spans every form column is treated as a group header: it gets no
            // margins and uses group formatting.
            applyGroupLabelFormat(tv, cell);
        } else {
            if (getUniFormStyle() == UniFormStyle.Excel) {
                params.setMargins(WIDGETMARGENS_LEFT_RIGHT_EXCEL, WIDGETMARGENS_TOP_DWON_EXCEL, WIDGETMARGENS_LEFT_RIGHT_EXCEL, WIDGETMARGENS_TOP_DWON_EXCEL);
                applyLabelWidgetFormat(tv, cell);
            } else {
                params.setMargins(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);
                applyLabelWidgetFormat(tv, cell);
            }
        }
        //把此标签控件对象加入到本Form对象中
        this.addView(tv, params);

        // The listener is read when the click happens, so a listener replaced after creation still
        // receives the click.
        tv.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                if (formViewListener != null) {
                    formViewListener.onclickLabelCell(labelCell, tv);
                }
            }

        });
        return tv;
    }

    /**
     * 创建一个值控件
     *
     * @param cell
     */
    private View addEditTextWidget(UniCell cell) {

        // Value cells are shown as TextViews too; input goes through the binding made below, and
        // the background is picked by resource name for the current style.
        TextView view = new TextView(getContext());
        if (getUniFormStyle() == UniFormStyle.Excel) {
            view.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal_excel"));
        } else {
            view.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));
        }

        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams params = new GridLayout.LayoutParams();
        params.columnSpec = spec(cell.column, cell.columnSpan, FILL);
        params.rowSpec = spec(cell.row, cell.rowSpan, FILL);

        if (getUniFormStyle() == UniFormStyle.Excel) {
            // In the Excel style value cells use the Excel vertical margin, while the horizontal
            // margin constant is shared by both styles.
            params.setMargins(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON_EXCEL, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON_EXCEL);
        } else {
            params.setMargins(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);
        }


        applyValueWidgetFormat(view, cell);

        // 绑定UniCell，不然无法通过找回这个Cell的路径。
        view.setTag(cell);

        // The tag is set before the view is added and bound, so the cell can already be found from
        // the view when binding runs.
        this.addView(view, params);
        UniInputTemplate.binding(view, formViewListener);

        return view;
    }

    /**
     * 设置UIView控件宽度，高度根据字体和格网高度自行计算
     *
     * @param view
     * @param cell
     */
    private void applyGroupLabelFormat(TextView view, UniCell cell) {
        // Only the width is forced; the height follows from the text size and the grid row.
        UniCellFormat format = cell.cellFormat;
        //判断字体是否加粗
        view.getPaint().setFakeBoldText(format.isBold());
        view.setGravity(format.getTextGravity());
        view.setTextSize(format.getTextSize());
        view.setTextColor(format.getTextColor());

        //根据传入行数、列数设置格网宽度
        int width = (int) (cell.cellFormat.getWidth() * cellScaleRadio);
        // Two pixels are taken off the scaled width. Example: width 120 with ratio 2.0 gives 240 -
        // 2 = 238.
        view.setWidth(width - 1 * 2);

        //设置格网左右对齐位置
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();
        // Horizontal padding becomes 4dp on both sides, while the existing vertical padding is
        // kept.
        int paddingLeft = (int) (4 * density);
        int paddingRight = (int) (4 * density);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * 设置UIView控件宽度
     *
     * @param view
     * @param cell
     */
    private void applyLabelWidgetFormat(TextView view, UniCell cell) {
        // Sets font, alignment, colour and scaled width. In square-cell mode it also enlarges the
        // font and fixes the height, and it pads the aligned side for left or right alignment.
        UniCellFormat format = cell.cellFormat;
        //设置字体是否加粗
        view.getPaint().setFakeBoldText(format.isBold());
        view.setGravity(format.getTextGravity());
        view.setTextSize(format.getTextSize());
        view.setTextColor(format.getTextColor());

        // Same width rule as value cells, so a label and its value line up in the grid.
        int width = (int) (cell.cellFormat.getWidth() * cellScaleRadio);
        view.setWidth(width - 1 * 2);

        //正方形为前正方形后英文 情况。
        if (form.isCellSquare()) {
            //字体扩大20%
            view.setTextSize(format.getTextSize() * 1.2f);
            //高度设为宽度的9/10
            int height = (int) ((cell.cellFormat.getWidth() * cellScaleRadio - 1 * 2) * 9.0f / 10.0f);
            // Example: width 100, ratio 1.5 gives (150 - 2) * 0.9 = 133.2, stored as 133 pixels.
            view.setHeight(height);
        }


        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();

        // Gravity must equal exactly CENTER_VERTICAL|LEFT; any other combination keeps the default
        // padding. These 4 are raw pixels, not density-scaled.
        if (format.getTextGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            view.setPadding(4, paddingTop, paddingRight, paddingBottom);
        }

        if (format.getTextGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
            view.setPadding(paddingLeft, paddingTop, 4, paddingBottom);
        }

    }

    /**
     * 设置UIView控件宽度，高度根据字体和格网高度自行计算
     *
     * @param view
     * @param cell
     */
    private void applyValueWidgetFormat(TextView view, UniCell cell) {
        // Same width and square-cell sizing as labels; the padding differs by alignment.
        UniCellFormat format = cell.cellFormat;
        //判断字体是否加粗
        view.getPaint().setFakeBoldText(format.isBold());
        view.setGravity(format.getTextGravity());
        view.setTextSize(format.getTextSize());
        view.setTextColor(format.getTextColor());

        //根据传入行数、列数设置格网宽度
        int width = (int) (cell.cellFormat.getWidth() * cellScaleRadio);
        view.setWidth(width - 1 * 2);

        //正方形为前正方形后英文 情况。
        if (form.isCellSquare()) {
            //字体扩大20%
            view.setTextSize(format.getTextSize() * 1.2f);
            //高度设为宽度的9/10
            int h = (int) ((cell.cellFormat.getWidth() * cellScaleRadio - 1 * 2) * 9.0f / 10.0f);
            view.setHeight(h);
        }


        //设置格网上下左右位置
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();
        //密度*6px
        int paddingLeft = (int) (6 * density);
        // Horizontal padding is 6dp on both sides regardless of alignment.
        int paddingRight = paddingLeft;
        // Left-aligned values get 3 extra pixels top and bottom, right-aligned get none, and every
        // other gravity gets 5.
        if (format.getTextGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            paddingTop += 3;
            paddingBottom += 3;
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else if (format.getTextGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            paddingTop += 5;
            paddingBottom += 5;
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

    }

    private String getBackgroundDrawableKey(UniCell cell) {
        return (String.valueOf(cell.cellFormat.getBorderColor())
                + "-"
                + String.valueOf(cell.cellFormat.getBkColor()
                + "-"
                + String.valueOf(cell.cellFormat.getWidth())
                + "-"
                + String.valueOf(cell.cellFormat.getHeight())));
    }


    /**
     * 创建制定边框颜色、单元格背景颜色的背景层。
     *
     * @param cell
     * @return
     */
    private Drawable createBackgroundShape(UniCell cell) {
        int borderColor = cell.cellFormat.getBorderColor();
        int cellBkColor = cell.cellFormat.getBkColor();
        int cellWidth = cell.cellFormat.getWidth();
        int cellHeight = cell.cellFormat.getHeight();
        String key = getBackgroundDrawableKey(cell);

        //若已创建过此类型的背景则直接使用
        if (cellBackgroundsMap.containsKey(key)) {
            return cellBackgroundsMap.get(key);
        }

        //制定边框带填充色的背景
        Drawable drawable = createBackgroundShape(cellWidth, cellHeight, borderColor, cellBkColor, 1);
        cellBackgroundsMap.put(key, drawable);
        return drawable;

    }

    /**
     * Builds two fixed backgrounds, a red-bordered white one for required cells and a grey one for
     * cells that must stay empty, stored under MUST_INPUT and MUST_NOT_INPUT.
     */
    private void initStateBackgroundDrawable() {
        int width = 500, height = 500;
        Drawable mustInput = createBackgroundShape(width, height, 0xFFFF0000, 0xFFFFFFFF, 1);
        Drawable mustNotInput = createBackgroundShape(width, height, 0xFF888888, 0xFFCCCCCC, 1);
        cellBackgroundsMap.put(MUST_INPUT, mustInput);
        cellBackgroundsMap.put(MUST_NOT_INPUT, mustNotInput);
    }


    /**
     * 创建制定边框颜色、单元格背景颜色的背景层。
     *
     * @param cellWidth   单元格宽度
     * @param cellHeight  单元格高度
     * @param borderColor 边框色
     * @param cellBkColor 单元格背景色
     * @return 输出新的有边框的背景层drawable对象。
     */
    private Drawable createBackgroundShape(int cellWidth, int cellHeight, int borderColor, int cellBkColor, int cellColumnCount) {
        // A LayerDrawable draws its first layer at the bottom, so the fill sits at index 0 and the
        // stroke border at index 1 stays visible on top. Both layers share one RectShape.
        UniCellBackgroundShape[] backgrounds = new UniCellBackgroundShape[2];
        RectShape rectShape = new RectShape();

        //边框层
        backgrounds[1] = new UniCellBackgroundShape(rectShape, cellColumnCount);
        Rect bounds = backgrounds[1].getBounds();
        backgrounds[1].setBounds(bounds);
        backgrounds[1].setParam(Paint.Style.STROKE, borderColor);

        //填充层
        backgrounds[0] = new UniCellBackgroundShape(rectShape, cellColumnCount);
        backgrounds[0].setBounds(bounds);
        backgrounds[0].setParam(Paint.Style.FILL, cellBkColor);

        return new LayerDrawable(backgrounds);
    }

    private void applyValueCellState(View view) {
        // Only valid for value-cell views, whose tag is a UniValueCell.
        UniValueCell cell = (UniValueCell) view.getTag();
        applyValueCellState(cell);
    }



    /**
     * 根据单元格的必填、错误、计算状态设置值控件的背景。
     *
     * @param cell
     */
    private void applyValueCellState(UniCell cell) {
        // First updates the neighbouring label's required marker. The background is then chosen in
        // order: error flag, or required and empty, gives the error look; required with text is
        // normal; N or NC must stay empty and has its value cleared; A or AC is normal; R or RC is
        // shown as not-input without clearing; any other state falls back to the calculation
        // state.
        UniValueCell vCell = (UniValueCell) cell;
        TextView view = (TextView) vCell.view;
        if (getUniFormStyle() == UniFormStyle.Excel) {
            ApplyCellMustFillState(vCell, view, (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateY || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateYC) ? true : false);
            // Because this checks the view's current text, the value must be written to the view
            // before this runs, as refresh does.
            if (vCell.cellErrorState == UniCell.UniCellErrorState.CellErrorY || (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateY
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateYC) && ((view.getText() == null) || (view.getText().toString().isEmpty()))) {
                view.setBackgroundResource(R.drawable.uni_cell_error_selector_excel);
            } else if (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateY
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateYC) {
                view.setBackgroundResource(R.drawable.uni_cell_normal_selector_excel);
            } else if (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateN
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateNC) {
                view.setBackgroundResource(R.drawable.uni_cell_not_input_excel);
                // The value is cleared both in the form and in the view, so text left in a
                // must-not-input cell does not survive the next refresh.
                form.setValue(vCell, "");
                view.setText("");
            } else if (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateA
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateAC) {
                view.setBackgroundResource(R.drawable.uni_cell_normal_selector_excel);
            } else if (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateN
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateR
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateNC
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
                view.setBackgroundResource(R.drawable.uni_cell_not_input_excel);
            } else {
                if (vCell.cellCalcState == UniCell.UniCellCalcState.CellCalcY) {
                	view.setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector_excel);
                } else {
                	view.setBackgroundResource(R.drawable.uni_cell_normal_selector_excel);
                }
            }

        } else {

            // Same decision order as the Excel branch above; only the drawable resources differ.
            ApplyCellMustFillState(vCell, view, (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateY || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateYC) ? true : false);
            if (vCell.cellErrorState == UniCell.UniCellErrorState.CellErrorY || ((vCell.cellYNState == UniCell.UniCellYNState.CellYNStateY || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateYC)
                                                                     && ((view.getText() == null)||(view.getText().toString().isEmpty())))) {
                view.setBackgroundResource(R.drawable.uni_cell_error_selector);

            } else if (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateY
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateYC) {
                view.setBackgroundResource(R.drawable.uni_cell_normal_selector);
            } else if (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateN
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateNC) {
                view.setBackgroundResource(R.drawable.uni_cell_not_input);
                form.setValue(vCell, ""); //若是不能输入，还要把值删除掉
                view.setText("");
            } else if (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateA
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateAC) {
                view.setBackgroundResource(R.drawable.uni_cell_normal_selector);
            } else if (vCell.cellYNState == UniCell.UniCellYNState.CellYNStateN
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateR
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateNC
                    || vCell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
                view.setBackgroundResource(R.drawable.uni_cell_not_input);
            } else {
                if (vCell.cellCalcState == UniCell.UniCellCalcState.CellCalcY) {
                	view.setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
                } else {
                	view.setBackgroundResource(R.drawable.uni_cell_normal_selector);
                }
            }
        }
    }

    private void ApplyCellMustFillState(UniValueCell vCell, TextView valueView, boolean isMustFill) {
        ArrayList<ArrayList<UniCell>> cells = form.getCells();
        // The label is assumed to sit directly left of the value in the same form row; a value in
        // column 0, or one whose left index is out of range, leaves everything unchanged.
        if (vCell.column - 1 < 0 || vCell.column - 1 >= cells.get(vCell.row).size()) {
            return;
        }
        UniCell labelCell = cells.get(vCell.row).get(vCell.column - 1);
        // Only a real label cell is marked; a null or value cell to the left is left alone.
        if (labelCell instanceof UniLabelCell) {
            TextView labelView = (TextView) (labelCell.view);
            if (isMustFill) {
                // Required fields get a red asterisk before the label text and a hint on the value
                // view; otherwise both are reset to plain.
                labelView.setText(Html.fromHtml("<html><body><font color=\"#FF0000\">*</body><html>" + labelCell.getContent()));
                valueView.setHint("必须填写");
            } else {
                labelView.setText(labelCell.getContent());
                valueView.setHint("");
            }
        }
    }

    // -------------- 实现IUniFormListener接口 ----------------




    @Override
    public void onCellStateChanged(ArrayList<String> smartIndex, int rowIndex) {
        // Each index is looked up in the given row and queued as value-dirty, so both its text and
        // its state are rewritten. Unknown indices are skipped, and a null list does nothing.
        if (smartIndex == null) {
            return;
        }

        for (int i = 0; i < smartIndex.size(); i++) {
            String index = smartIndex.get(i);
            UniValueCell cell = this.form.getUniValueCell(index, rowIndex);
            if (cell == null) {
                continue;
            }

            invalidateCellValue(cell);
        }

        invalidate();
    }

    @Override
    public void onBottomExtended() {
        invalidate();
    }

    @Override
    public void onCellValueChanged(UniCell cell) {
        invalidateCellValue(cell);
    }

    @Override
    public void onAllCellStateChanged() {
        isValueCache2UISync = false;
        isStateCache2UISync = false;
        refresh();
    }

    public String doubltToString(double number, int fractionSize, boolean showThousands) {

        // US symbols fix '.' as the decimal separator whatever the device locale. A fractionSize
        // of 0 keeps DecimalFormat's default maximum fraction digits.
        DecimalFormat dFormat = new DecimalFormat();
        dFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        if (fractionSize != 0) {
            dFormat.setMaximumFractionDigits(fractionSize);
        }

        dFormat.setGroupingUsed(showThousands);
        String number1 = dFormat.format(number);
        // Grouping commas are removed after formatting. Example: 1234.5678 with fractionSize 2
        // gives "1234.57".
        number1 = number1.replaceAll(",", "");
        return number1;
    }



}
