/*
 * Lays out a table as a flat RecyclerView grid, splitting each adapter position into a row and a
 * column by the column count. Subclasses supply the counts, the field of each cell, the view type,
 * and how beans are keyed and created. Beans live in the shared cache map: reads never create
 * them, while taps and panel edits create them on demand. A tap on a value cell runs the listener
 * and subclass veto hooks, moves the highlight, then either adds or subtracts one or opens a
 * NumberPanel whose callback writes the result back. initContentView sizes the grid and divider
 * from the current counts, so call it after data is set.
 */
package com.lorvetec.common.excel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.excel.bean.CellStyle;
import com.lorvetec.common.excel.bean.ExcelField;
import com.lorvetec.common.excel.view.CellDrawable;
import com.lorvetec.common.excel.view.ExcelListen;
import com.lorvetec.common.excel.view.RecycleGridDivider;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.panel.BasePanel;
import com.lorvetec.common.panel.NumberPanel;
import com.lorvetec.common.util.BigDecimalUtil;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.HashMap;
import java.util.List;

/**
 * Builds cell view types 0 to 3 itself and sends any other view type to createCustomItem; view
 * types of 10 or more are also skipped by the text fill in initItemView.
 */
public abstract class ExcelAdapter extends RecyclerView.Adapter<ExcelAdapter.ViewHolder> {
    public static final int CELL_VIEW_TYPE_TITLE = 0;
    public static final int CELL_VIEW_TYPE_VALUE_VIEW = 1;
    public static final int CELL_VIEW_TYPE_EDIT_TEXT = 2;
    public static final int CELL_VIEW_TYPE_VALUE_VIEW_READONLY = 3;
    private Context context;
    private ViewGroup.LayoutParams titleParam;
    private ViewGroup.LayoutParams valueParam;
    private CellStyle titleStyle = CellStyle.DEFAULT_TITLE_STYLE;
    private CellStyle valueStyle = CellStyle.DEFAULT_VALUE_STYLE;
    private CellStyle labelStyle = CellStyle.DEFAULT_LABEL_STYLE;
    /**
     * Beans by id, shared with subclasses, which fill it in setDatas; getDataBean adds to it when
     * autoCreate is set.
     */
    protected HashMap<String, IDataBean> cache = new HashMap<>();
    // 是否显示渐变色背景
    private boolean isShowGradientBackground;
    /**
     * Colors cycled by row when the gradient is on; the array must not be empty, as
     * getBackgroundColor takes the row modulo its length.
     */
    private int[] backgroundColors;
    protected ExcelListen excelListen;
    private int splitLineSize;
    private int splitLineColor;
    /**
     * selectPosition and focusView mark the highlighted cell together, with -1 and null meaning
     * none; selectView resets and sets both as a pair.
     */
    private int selectPosition;
    private View focusView;

    private IDictionaryProvider dictionaryProvider;

    public ExcelAdapter(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        splitLineColor = 0xFFCCCCCC;
        // One dp truncated to whole pixels, so on a 2.75 density screen the split line is 2 pixels
        // and each 48dp cell is 132 pixels high.
        splitLineSize = (int) (density);
        titleParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        valueParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        isShowGradientBackground = false;
        backgroundColors = new int[]{Color.WHITE, 0xfff8f8f8, 0xffefefef, 0xffe8e8e8};
        selectPosition = -1;
        // numberListen is set by its field initializer, which runs before this constructor body,
        // so it is not null here.
        numberListen.setContext(context);
    }

    /**
     * Also turns the gradient on; pass at least one color.
     */
    public void setBackgroundColors(int[] backgroundColors) {
        this.backgroundColors = backgroundColors;
        isShowGradientBackground = true;
    }

    public void setDictionaryProvider(IDictionaryProvider provider) {
        dictionaryProvider = provider;
    }

    /**
     * The ExcelListen hook and onBeforeClickCellView can each consume the tap by returning true,
     * and an input type of -1 ends it before the selection moves.
     */
    public void onClickCellView(View view, int position) {
        Point point = getLocation(position);
        int row = point.x;
        int column = point.y;
        int inputType = getInputType(row, column);
        if (excelListen != null && excelListen.beforeClickCellView(view, row, column, inputType)) {
            return;
        }
        if (inputType == -1) {
            return;
        }
        if (onBeforeClickCellView(view, row, column)) {
            return;
        }
        // Selection moves before any value change, so the highlight follows the tapped cell for
        // every input type that gets this far.
        selectView(view, inputType, position);
        switch (inputType) {
            case -1://文本框不能输入
                return;
            case 0://加值输入(文本框)
                // Reads with creation so the bean exists for setValue; a blank or non-integer
                // value counts as 0, so a cell holding 7 shows 8 after the tap.
                int oldValue = str2Int(getValueAndCreate(row, column));
                int value = addValue(oldValue);
                String newStr = Integer.toString(value);
                setValue(row, column, newStr);
                ((TextView) view).setText(newStr);
                break;
            case 1://减值输入(文本框)
                oldValue = str2Int(getValueAndCreate(row, column));
                value = subValue(oldValue);
                // subValue stops at 0 and 0 is written as empty, so tapping a cell holding 1
                // clears it instead of showing 0.
                newStr = value <= 0 ? "" : Integer.toString(value);
                setValue(row, column, newStr);
                ((TextView) view).setText(newStr);
                break;
            case 2://键盘输入
            case 3://键盘输入
                ExcelField field = getField(row, column);
                String value3 = getValue(row, column);
                // The panel is tagged with the position as its data key so numberListen can find
                // the cell when the value comes back.
                showNumberPanel(view.getContext(), position, field, value3);
                break;
        }
    }

    /**
     * Gives null when the field is not a dictionary field or no provider is set; the provider is
     * asked with an empty second argument.
     */
    protected Dictionary getDictionary(ExcelField field) {
        Dictionary dictionary = null;
        if (field.isDictionary() && dictionaryProvider != null) {
            String dictionaryId = field.getDictionaryId();
            dictionary = dictionaryProvider.getDictionary(dictionaryId, "");
        }
        return dictionary;
    }

    /**
     * Parse failures are printed and read as 0, e.g. "2.5" gives 0.
     */
    private int str2Int(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Like getValue but creates a missing bean first; still returns an empty string when
     * createDataBean gives null.
     */
    private String getValueAndCreate(int row, int column) {
        IDataBean dataBean = getDataBean(row, column, true);
        if (dataBean == null) {
            return "";
        }
        ExcelField field = getField(row, column);
        return dataBean.getValue(field.getDataKey());
    }

    /**
     * Tapping the view already selected at the same position changes nothing; otherwise the old
     * highlight is cleared before the new view is marked.
     */
    private void selectView(View view, int cellType, int position) {
        if (focusView != null) {
            //点到已经选中的item
            if (focusView == view && selectPosition == position) {
                return;
            }
            // For cell type 0 or 1 the old drawable is unselected in place; otherwise the old
            // position is rebound, and because selectPosition points at the new cell by bind time,
            // onBindViewHolder draws the old one unselected.
            if (cellType == CELL_VIEW_TYPE_TITLE || cellType == CELL_VIEW_TYPE_VALUE_VIEW) {
                Drawable drawable = focusView.getBackground();
                if (drawable instanceof CellDrawable) {
                    CellDrawable cellDrawable = (CellDrawable) drawable;
                    cellDrawable.setSelect(false);
                    cellDrawable.invalidateSelf();
                }
            } else {
                notifyItemChanged(selectPosition);
            }
            selectPosition = -1;
            focusView = null;
        }
        selectPosition = position;
        focusView = view;
        Drawable drawable = focusView.getBackground();
        if (drawable instanceof CellDrawable) {
            CellDrawable cellDrawable = (CellDrawable) drawable;
            cellDrawable.setSelect(true);
            cellDrawable.invalidateSelf();
        }
    }

    /**
     * 显示数字输入板
     */
    private void showNumberPanel(Context context, int position, ExcelField field, String value) {
        // The stored value goes through formatScientificNotation before it is shown; the field's
        // title, decimal digits and input type shape the panel.
        NumberPanel numberPanel = new NumberPanel(context, field.getTitle(), BigDecimalUtil.formatScientificNotation(value), null);
        numberPanel.setDecimalDigits(field.getDecimalDigits());
        numberPanel.setDataKey(Integer.toString(position));
        numberPanel.setNumberType(getNumberType(field.getInputType()));
        numberPanel.setPanelListen(numberListen);
        numberPanel.show();
    }

    /**
     * Returns 0 for an empty, missing or non-integer value, the same rule as str2Int.
     */
    public int getIntValue(int row, int column) {
        String value = getValue(row, column);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Creates the bean if needed; the write is dropped when no bean can be created or the cell has
     * no field.
     */
    public void setValue(int row, int column, String value) {
        IDataBean dataBean = getDataBean(row, column, true);
        ExcelField field = getField(row, column);
        if (dataBean != null && field != null) {
            dataBean.setValue(field.getDataKey(), value);
        }
    }

    public void setShowGradientBackground(boolean show) {
        isShowGradientBackground = show;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup root, int cellType) {
        // cellType is the value from getItemViewType for this position.
        View cellView = createItemView(context, root, cellType);
        return new ViewHolder(cellView);
    }

    /**
     * Only editable value views get the click listener; read-only value views are made
     * unclickable, and titles and edit cells get no listener here.
     */
    public View createItemView(Context context, ViewGroup root, int cellType) {
        View cellView;
        switch (cellType) {
            case CELL_VIEW_TYPE_TITLE:
                cellView = createTitleView(context);
                break;
            case CELL_VIEW_TYPE_VALUE_VIEW:
                cellView = createValueView(context);
                cellView.setOnClickListener(getTextViewListen());
                break;
            case CELL_VIEW_TYPE_EDIT_TEXT:
                cellView = createEditView(context);
                break;
            case CELL_VIEW_TYPE_VALUE_VIEW_READONLY:
                cellView = createValueView(context);
                cellView.setClickable(false);
                break;
            default:
                cellView = createCustomItem(context, root, cellType);
                break;
        }
        return cellView;
    }

    public TextView createTitleView(Context context) {
        TextView textView = new TextView(context, null, 0);
        textView.setLayoutParams(titleParam);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        setStyle(textView, titleStyle);
        return textView;
    }

    public TextView createValueView(Context context) {
        TextView textView = new TextView(context, null, 0);
        textView.setLayoutParams(valueParam);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        setStyle(textView, valueStyle);
        return textView;
    }

    public TextView createEditView(Context context) {
        EditText etEdit = new EditText(context, null, 0);
        etEdit.clearFocus();
        etEdit.setSingleLine(true);
        etEdit.setEllipsize(TextUtils.TruncateAt.END);
        etEdit.setLayoutParams(valueParam);
        setStyle(etEdit, valueStyle);
        return etEdit;
    }

    /**
     * A background of 0 leaves the view without a drawable, and onBindViewHolder then adds a
     * CellDrawable in the row color.
     */
    public static void setStyle(TextView view, CellStyle style) {
        view.setTextSize(style.getTextSize());
        view.setTextColor(style.getTextColor());
        view.setGravity(style.getGravity());
        if (style.getBackground() != 0) {
            view.setBackgroundDrawable(new CellDrawable(style.getBackground()));
        }
    }

    //----------------------------------绘制-------------------------------------

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View itemView = holder.itemView;
        Point point = getLocation(position);
        initItemView(itemView, point.x, point.y);
        // 获取渐变色背景
        int color = isShowGradientBackground ? getBackgroundColor(point.x) : Color.WHITE;
        // 判断是否存在背景
        Drawable drawable = itemView.getBackground();
        // A view with no background gets a new CellDrawable; one that already holds a CellDrawable
        // is recolored and reselected; any other drawable is left as it is.
        if (drawable == null) {
            drawable = new CellDrawable(color);
            // 设置是否为点击选中的 Item
            boolean isSelect = (position == selectPosition);
            ((CellDrawable) drawable).setSelect(isSelect);
            itemView.setBackgroundDrawable(drawable);
        } else if (drawable instanceof CellDrawable) {
            // 设置是否为点击选中的 Item
            boolean isSelect = (position == selectPosition);
            ((CellDrawable) drawable).setSelect(isSelect);
            ((CellDrawable) drawable).setColor(color);
        }
        //将当前位置记录在view里
        itemView.setTag(R.string.tag_excel_item_position, position);
    }

    /**
     * Picks the color by row, so every cell of a row shares it; row 5 with four colors uses index
     * 1.
     */
    private int getBackgroundColor(int row) {
        int i = row % backgroundColors.length;
        return backgroundColors[i];
    }

    /**
     * Only view types below 10 are treated as TextViews and get text; higher custom types are left
     * for the subclass to fill.
     */
    public void initItemView(View view, int row, int column) {
        int viewType = getItemViewType(row, column);
        if (viewType < 10) {
            TextView textView = (TextView) view;
            String value = getValueName(row, column);
            textView.setText(value);
        }
    }

    /**
     * Text shown in a cell and used by numberListen to refresh the focused view; by default the
     * raw stored value.
     */
    public String getValueName(int row, int column) {
        return getValue(row, column);
    }

    /**
     * Reads without creating a bean, so drawing empty cells adds nothing to the cache and shows
     * them as empty.
     */
    public String getValue(int row, int column) {
        IDataBean dataBean = getDataBean(row, column, false);
        if (dataBean == null) {
            return "";
        }
        ExcelField field = getField(row, column);
        String dKey = field.getDataKey();
        return dataBean.getValue(dKey);
    }

    protected abstract ExcelField getField(int row, int column);

    /**
     * Positions run row by row: with 4 columns, position 9 is row 2, column 1; Point.x holds the
     * row and Point.y the column.
     */
    public Point getLocation(int position) {
        int columnCount = getColumnCount();
        int row = position / columnCount;
        int column = position % columnCount;
        return new Point(row, column);
    }

    @Override
    public int getItemViewType(int position) {
        Point location = getLocation(position);
        return getItemViewType(location.x, location.y);
    }

    public abstract int getItemViewType(int row, int column);

    /**
     * With autoCreate a missing bean is built by createDataBean and cached unless that returns
     * null, so later lookups for the same id get the same instance.
     */
    public IDataBean getDataBean(int row, int column, boolean autoCreate) {
        String id = getDataBeanId(row, column);
        IDataBean dataBean = this.cache.get(id);
        if (dataBean == null && autoCreate) {
            dataBean = createDataBean(row, column);
            if (dataBean != null) {
                this.cache.put(id, dataBean);
            }
        }
        return dataBean;
    }

    protected abstract String getDataBeanId(int row, int column);

    protected abstract String getDataBeanId(IDataBean dataBean);

    /**
     * One item per cell, e.g. 5 rows by 4 columns gives 20.
     */
    @Override
    public int getItemCount() {
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        return rowCount * columnCount;
    }

    //----------------------------------子类实现-------------------------------------

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /**
     * Stores each bean under its own id in lowercase; entries already in the cache stay, and one
     * with the same id is replaced.
     */
    public void setDatas(List<IDataBean> datas) {
        if (datas != null) {
            for (IDataBean dataBean : datas) {
                String id = getDataBeanId(dataBean);
                this.cache.put(id.toLowerCase(), dataBean);
            }
        }
    }

    protected abstract IDataBean createDataBean(int row, int column);

    public abstract View createTitle(Context context);

    /**
     * Subclasses return true to stop a tap after the ExcelListen and input-type checks.
     */
    public boolean onBeforeClickCellView(View view, int row, int column) {
        return false;
    }

    //----------------------------------填充-------------------------------------

    public void initContentView(Context context, RecyclerView recyclerView) {
        // Uses one grid span per column, swaps in a fresh divider and attaches this adapter; with
        // no columns nothing changes. The divider takes the current item count, so call this after
        // rows and columns are set.
        int columnCount = getColumnCount();
        if (columnCount <= 0) {
            return;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        //画分割线
        if (recyclerView.getItemDecorationCount() > 0) {
            // Only the first decoration is removed, so calling this again replaces the divider
            // instead of stacking a second one.
            RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(0);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
        }
        recyclerView.addItemDecoration(new RecycleGridDivider(getItemCount(), columnCount, splitLineColor, splitLineSize));
        recyclerView.setAdapter(this);
    }

    /**
     * Never below 0, so 0 stays 0.
     */
    public int subValue(int value) {
        int newValue = value - 1;
        return newValue < 0 ? 0 : newValue;
    }

    public int addValue(int value) {
        return value + 1;
    }

    protected abstract int getInputType(int row, int column);

    /**
     * Returns null by default; a subclass using view types outside 0 to 3 must return a view here,
     * as a ViewHolder cannot wrap null.
     */
    public View createCustomItem(Context context, ViewGroup root, int viewType) {
        return null;
    }

    /**
     * Reads the position from the tag set in onBindViewHolder, so it works only on views that have
     * been bound.
     */
    private MzOnClickListener defaultTextViewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            int position = (Integer) v.getTag(R.string.tag_excel_item_position);
            onClickCellView(v, position);
        }
    };

    /**
     * One callback shared by every NumberPanel from showNumberPanel; dataKey holds the adapter
     * position as a string.
     */
    private BasePanel.IPanelListen numberListen = new BasePanel.IPanelListen(null) {
        @Override
        public boolean onValueChange_try(String dataKey, String value) {
            int position = Integer.parseInt(dataKey);
            Point location = getLocation(position);
            setValue(location.x, location.y, value);
            boolean isTextUpdated = false;
            // focusView is the cell tapped to open the panel and is updated in place; the position
            // is rebound only when there is no TextView to update.
            if (focusView != null && focusView instanceof TextView) {
                TextView view = (TextView) focusView;
                view.setText(getValueName(location.x, location.y));
                isTextUpdated = true;
            }
            if (!isTextUpdated) {
                notifyItemChanged(position);
            }
            return false;
        }

        @Override
        public boolean beforeValueChange_try(String dataKey, String value) {
            return false;
        }
    };

    public MzOnClickListener getTextViewListen() {
        return defaultTextViewListen;
    }

    public CellStyle getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(CellStyle titleStyle) {
        this.titleStyle = titleStyle;
    }

    public CellStyle getValueStyle() {
        return valueStyle;
    }

    public void setValueStyle(CellStyle valueStyle) {
        this.valueStyle = valueStyle;
    }

    public CellStyle getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(CellStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public ViewGroup.LayoutParams getTitleParam() {
        return titleParam;
    }

    public void setTitleParam(ViewGroup.LayoutParams titleParam) {
        this.titleParam = titleParam;
    }

    public ViewGroup.LayoutParams getValueParam() {
        return valueParam;
    }

    public void setValueParam(ViewGroup.LayoutParams valueParam) {
        this.valueParam = valueParam;
    }

    public int getSplitLineSize() {
        return splitLineSize;
    }

    public void setSplitLineSize(int splitLineSize) {
        this.splitLineSize = splitLineSize;
    }

    public int getSplitLineColor() {
        return splitLineColor;
    }

    public void setSplitLineColor(int splitLineColor) {
        this.splitLineColor = splitLineColor;
    }

    public Context getContext() {
        return context;
    }

    public void setExcelListen(ExcelListen excelListen) {
        this.excelListen = excelListen;
    }

    /**
     * Field input type 2 maps to 2; every other value maps to 3.
     */
    private int getNumberType(int numberType) {
        return numberType != 2 ? 3 : 2;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
