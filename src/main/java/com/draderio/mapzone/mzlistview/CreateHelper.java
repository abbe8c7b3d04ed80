/*
 * Builds the Android views for a column-based list: a title bar with one weighted TextView per
 * Column, and item rows whose cells are clickable CellEditText or read-only TextView views,
 * wrapped in a SlideItem with a swipe menu when menus are set. getItemView creates a row and
 * stores a ViewHolder on it. initItemData later rebinds that row to a position: it tags each cell
 * view with that position's Cell from MzList, writes its display text through getTextValue and
 * picks a background. Backgrounds come from getDrawable and are cached per field, required state
 * and emptiness. The helper also keeps the highlighted cell (editIndex, editField) so that
 * rebinding can highlight it, and setMzList must be called before rows are built or bound because
 * both read cells from it.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.view.CellEditText;
import com.draderio.mapzone.mzform.view.HistoryCheckUtils;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import com.draderio.mapzone.swipelistview.Menu;
import com.draderio.mapzone.swipelistview.SlideItem;

/**
 * 工具类
 */
public class CreateHelper {

    /**
     * Supplies the Cell objects and row data read by getItemView, initItemData and the menu click
     * handler, so it must be set through setMzList before any of them runs.
     */
    private MzList mzList;
    /**
     * Assigned only through setMenus, which also derives hasMenu from it; getItemView only calls
     * createMenuView when this list is non-null and non-empty.
     */
    private ArrayList<Menu> menus;                                  //菜单信息

    private CellListen viewListen;                                  //点击事件回调函数
    private PanelListen panelListen;                                //编辑界面监听
    private MenuListen menuListen;                                  //菜单栏点击事件

    private boolean hasMenu = false;                                //是否有侧滑菜单
    /**
     * Together with editField this identifies the highlighted cell. It starts at 0 with editField
     * null, so isFocusView stays false until setCurrentCellView runs, because key.equals(null) is
     * false.
     */
    private int editIndex;                                          //当前点击cell的行序号
    private String editField;                                       //当前编辑cell的字段名称
    /**
     * Heights are in pixels: the constructor converts the MzListView default dp values, and the
     * setters store their argument unchanged.
     */
    private int itemHeight, titleHeight, splitLineColor;
    private int splitLineWidth;
    /**
     * Holds one shared Drawable per key of field name, ynState and a 0/1 empty flag (see
     * getBackground); clearBackground empties it.
     */
    private HashMap<String, Drawable> drawables = new HashMap<>();
    /**
     * Receives title clicks through titleViewListen; setListViewListen also passes it to
     * viewListen.
     */
    private IListViewListen listListen;
    /**
     * Passed to CellEditText.initHistory for each clickable cell.
     */
    private MzOnClickListener historyListen;

    public void setSplitLineColor(int splitLineColor) {
        this.splitLineColor = splitLineColor;
    }

    public void setSplitLineWidth(int splitLineWidth) {
        this.splitLineWidth = splitLineWidth;
    }

    public CreateHelper(Context context, CellListen viewListen, MzOnClickListener historyListen) {
        this.viewListen = viewListen;
        this.itemHeight = getItemHeight(context);
        this.titleHeight = getTitleHeight(context);
        this.splitLineColor = 0xFFE8E8E8;
        // The split line is one dp wide, truncated to whole pixels by the cast; for example,
        // density 2.625 gives 2 px.
        splitLineWidth = (int) (1.0f * context.getResources().getDisplayMetrics().density);
        this.historyListen = historyListen;
    }

    public void setMzList(MzList mzList) {
        this.mzList = mzList;
    }

    /**
     * With null or empty columns this returns a bare LinearLayout that has no layout params and no
     * children; otherwise the bar is full width and titleHeight tall, and updateTitleBar fills it.
     */
    public View createTitleBar(Context context, ArrayList<Column> columns, int bgColor) {
        LinearLayout linearLayout = new LinearLayout(context);
        if (columns != null && columns.size() > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
            linearLayout.setLayoutParams(layoutParams);
            updateTitleBar(linearLayout, columns, bgColor);
        }
        return linearLayout;
    }

    public void updateTitleBar(LinearLayout linearLayout, ArrayList<Column> columns, int bgColor) {
        // Rebuilds all children. The bar's own background is the split-line color, and the margins
        // around each title view let it show through as grid lines.
        linearLayout.removeAllViews();
        linearLayout.setBackgroundColor(splitLineColor);
        Context context = linearLayout.getContext();

        // Horizontal text padding of 6 dp, for example 18 px at density 3.
        int margin = (int) (6.0f * linearLayout.getResources().getDisplayMetrics().density);
        int length = columns.size();
        for (int i = 0; i < length; i++) {
            Column column = columns.get(i);
            // The title style sets a background, which bgColor then replaces unless it is -1.
            TextView textView = createTitleView(context, column.getTitleStyle());
            // -1 表示不设置背景色
            if (bgColor != -1) {
                textView.setBackgroundColor(bgColor);
            }
            textView.setPadding(margin, 0, margin, 0);
            // Zero width plus a weight shares the free width by Column weight; for example,
            // weights 1 and 3 give 25% and 75%.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = column.getWeight();
            // 最后一列右边也留出分割线
            if (i != length - 1) {
                layoutParams.setMargins(splitLineWidth, 0, 0, 0);
            } else {
                layoutParams.setMargins(splitLineWidth, 0, splitLineWidth, 0);
            }
            linearLayout.addView(textView, layoutParams);
            // The Column tag is what titleViewListen hands to listListen.
            textView.setTag(column);
            textView.setOnClickListener(titleViewListen);
            textView.setText(column.getTitle());
        }
    }

    public int getTitleHeight(Context context) {
        return (int) dp2px(context, MzListView.DEFAULT_TITLE_HEIGHT);
    }

    public void setMenuListen(MenuListen menuListen) {
        this.menuListen = menuListen;
    }

    public TextView createTitleView(Context context, Column column) {
        return createTitleView(context, column.getTitleStyle());
    }

    // 创建标题栏
    public static TextView createTitleView(Context context, CellStyle titleStyle) {
        TextView textView = new TextView(context);
        setStyle(textView, titleStyle);
        return textView;
    }

    // 根据样式来设置textView
    private static void setStyle(TextView textView, CellStyle cellStyle) {
        textView.setTextSize(cellStyle.getTextSize());
        textView.setTextColor(cellStyle.getTextColor());
        textView.getPaint().setFakeBoldText(cellStyle.isBold());
        textView.setGravity(cellStyle.getGravity());
        textView.setBackgroundColor(cellStyle.getBackground());
    }

    // 创建值栏
    public TextView createValueView(Context context, Column column) {
        TextView textView = createValueView(context, column.getValueStyle(),
                viewListen != null ? viewListen.clickListener : null);
        if (textView instanceof CellEditText) { // 历史记录
            CellEditText editText = (CellEditText) textView;
            String field = column.getField();
            editText.setShowHistory(HistoryCheckUtils.isShowHistory(column.getTableName(), field));
            editText.initHistory(column.getTableName() + "-" + field, historyListen);
        }
        return textView;
    }

    /**
     * Status 0 takes the column path and sets the click listener again. Any other status gives a
     * read-only view, whatever listeners exist.
     */
    public TextView createValueView(Context context, Column column, int status) {
        TextView textView;
        if (status == 0) {
            textView = createValueView(context, column);
            textView.setOnClickListener(viewListen != null ? viewListen.clickListener : null);
        } else {
            textView = createReadonlyCellView(context, column.getValueStyle());
        }
        return textView;
    }

    // 有点击监听时创建可编辑cell，否则创建只读cell
    public static TextView createValueView(Context context, CellStyle valueStyle, MzOnClickListener viewListen) {
        TextView textView;
        if (viewListen != null) {
            textView = createEditCellView(context, valueStyle);
            textView.setOnClickListener(viewListen);
        } else {
            textView = createReadonlyCellView(context, valueStyle);
        }
        return textView;
    }

    /**
     * Uses the default value style rather than a column style.
     */
    public static TextView createValueView(Context context, CellListen listen) {
        MzOnClickListener onClickListener = listen != null ? listen.clickListener : null;
        return createValueView(context, CellStyle.DEFAULT_VALUE_STYLE, onClickListener);
    }

    // 创建一个只读的cell
    private static TextView createReadonlyCellView(Context context, CellStyle valueStyle) {
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        setStyle(textView, valueStyle);
        return textView;
    }

    // 创建可编辑cell
    private static TextView createEditCellView(Context context, CellStyle valueStyle) {
        CellEditText textView = new CellEditText(context);
        textView.clearFocus();
        textView.setInputType(InputType.TYPE_NULL);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        setStyle(textView, valueStyle);
        return textView;
    }

    /**
     * Same as the full overload with editable 0.
     */
    public View getItemView(Context context, int position, ArrayList<Column> columns,
                            ViewGroup parent, IContainer container) {
        return getItemView(context, position, columns, parent, container, 0);
    }

    // 创建整个item
    public View getItemView(Context context, int position, ArrayList<Column> columns,
                            ViewGroup parent, IContainer container, int editable) {
        LinearLayout linearLayout = new LinearLayout(context);
        if (columns != null && columns.size() > 0) {
            if (editable == 0) {
                linearLayout.setBackgroundColor(splitLineColor);
            } else {
                linearLayout.setBackgroundResource(R.drawable.mlist_item_bg);
            }
            ViewHolder holder = new ViewHolder(container);
            int padding = (int) (6.0f * context.getResources().getDisplayMetrics().density);
            int length = columns.size();
            for (int i = 0; i < length; i++) {
                Column column = columns.get(i);
                TextView textView = createValueView(context, column, editable);
                // 字段名和行号确定唯一的Cell
                textView.setTag(mzList.getCell(column.getField(), position));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = column.getWeight();
                // 最后一列右边也留出分割线
                if (i != length - 1) {
                    layoutParams.setMargins(splitLineWidth, 0, 0, 0);
                } else {
                    layoutParams.setMargins(splitLineWidth, 0, splitLineWidth, 0);
                }
                textView.setPadding(padding, 0, padding, 0);
                if (editable == 0) {
                    // The empty string gives hasValue 0, so required fields first show their
                    // empty-state background.
                    textView.setBackgroundDrawable(getBackground(context, position, column, ""));
                }
                linearLayout.addView(textView, layoutParams);
                holder.addView(column.getField(), textView);
            }
            linearLayout.setTag(holder);

            // 是否要设置menu
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight());
            // Only the outer view gets the item layout params. The ViewHolder tag stays on the
            // inner LinearLayout.
            if (hasMenu) {
                SlideItem slideItem = new SlideItem(context);
                slideItem.setLayoutParams(layoutParams);
                slideItem.setContentView(linearLayout, createMenuView(context));
                return slideItem;
            } else {
                linearLayout.setLayoutParams(layoutParams);
                return linearLayout;
            }
        }
        return linearLayout;
    }

    public int getItemHeight(Context context) {
        return (int) dp2px(context, MzListView.DEFAULT_ITEM_HEIGHT);
    }

    /**
     * Creates one TextView per Menu, each tagged with a MenuBean that holds this bar and the menu.
     * The click handler can then read the row position from the bar's tag.
     */
    public View createMenuView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);

        // 24 dp, for example 72 px at density 3.
        int padding_10 = (int) (24.0f * context.getResources().getDisplayMetrics().density);
        for (Menu menu : menus) {
            TextView textView = new TextView(context);
            textView.setText(menu.getName());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(menu.getTextColor());
            textView.setBackgroundColor(menu.getBackgroundColor());
            textView.setTextSize(16);
            textView.setPadding(padding_10, 0, padding_10, 0);
            textView.setTag(new MenuBean(linearLayout, menu));
            textView.setOnClickListener(menuViewListen);
            linearLayout.addView(textView, layoutParams);
        }
        return linearLayout;
    }

    /**
     * The menu bar tag must already be the Integer row position set by initItemData. The DataRow
     * passed on is mzList.get(position).
     */
    private MzOnClickListener menuViewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            if (menuListen != null) {
                MenuBean menuBean = (MenuBean) view.getTag();
                int position = (int) menuBean.getMenuBar().getTag();
                menuListen.onClickMenu(menuBean.getMenu(), position, mzList.get(position));
            }
        }
    };

    /**
     * Delegates using the column's field and required state.
     */
    public Drawable getBackground(Context context, int position, Column column, String value) {
        return getBackground(context, column.getField(), column.getYNState(), value);
    }

    // 按字段、必填状态和是否有值缓存背景
    public Drawable getBackground(Context context, String field, int ynState, String value) {
        // Null and empty strings both count as empty. For example, field "NAME" with ynState 2
        // gives key "NAME20" for "" and "NAME21" for "x".
        int hasValue = value == null || value.length() <= 0 ? 0 : 1;
        String key = field + Integer.toString(ynState) + Integer.toString(hasValue);
        Drawable drawable = drawables.get(key);
        if (drawable == null) {
            drawable = getDrawable(ynState, hasValue == 0);
            drawables.put(key, drawable);
        }
        return drawable;
    }

    /**
     * Ignores defaultDrawable and gives the same result as the two-argument overload.
     */
    @Deprecated
    public Drawable getDrawable(int ynState, boolean isEmpty, Drawable defaultDrawable) {
        return getDrawable(ynState, isEmpty);
    }

    /**
     * ynState uses the codes ExcelListParser assigns: A 0, R 1, Y 2, N 3. States 0 and 2 with a
     * value give white, 1 and 3 a fixed light fill, and 2 with no value the marked fill. Any other
     * state gives null, which removes the view's background.
     */
    public static Drawable getDrawable(int ynState, boolean isEmpty) {
        Drawable drawable;
        switch (ynState) {
            case 0:
                drawable = new ColorDrawable(Color.WHITE);
                break;
            case 1:
                drawable = new ColorDrawable(0xfff4f5f9);
                break;
            case 2:
                // 值为空时标红
                drawable = isEmpty ? new ColorDrawable(0x38ed0000) : new ColorDrawable(Color.WHITE);
                break;
            case 3:
                drawable = new ColorDrawable(0xfff4f5f9);
                break;
            default:
                drawable = null;
        }
        return drawable;
    }

    private View.OnClickListener titleViewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            // When no list listener is set, the click is ignored.
            if (listListen != null) {
                listListen.onClickTitleView((TextView) view, (Column) view.getTag());
            }
        }
    };

    /**
     * Called with the clicked menu, the row position and that row's DataRow.
     */
    public interface MenuListen {
        void onClickMenu(Menu menu, int position, DataRow dataRow);
    }

    // 像素dp转成px
    private float dp2px(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Same as the full overload with editable 0.
     */
    public void initItemData(Context context, int position, View rootView, ArrayList<Column> columns, DataRow dataRow) {
        initItemData(context, position, rootView, columns, dataRow, 0);
    }

    // 初始化item
    public void initItemData(Context context, int position, View rootView, ArrayList<Column> columns,
                             DataRow dataRow, int editable) {
        if (hasMenu) {
            SlideItem slideItem = (SlideItem) rootView;
            slideItem.close();
            slideItem.getMenuView().setTag(position);    // 用于取position
        }

        ViewHolder holder = (ViewHolder) rootView.getTag();
        holder.setPosition(position);
        for (Column column : columns) {
            String key = column.getField();
            TextView textView = holder.getView(key);
            Cell cell = mzList.getCell(column.getField(), position);
            // Retagging keeps a recycled view linked to the Cell of its new position.
            textView.setTag(cell);

            updateCellViewValue(textView, cell, dataRow);           // 为textview赋值

            // In this mode panelListen must be set, since the focused cell is handed to it. Other
            // cells get the cached background chosen from the text just shown, so a required field
            // with empty text takes its empty color.
            if (editable == 0) {
                if (isFocusView(position, key)) {                    // 高亮
                    panelListen.updateEditCellView(textView);
                    textView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                } else {
                    textView.setBackgroundDrawable(getBackground(textView.getContext(), column.getField(),
                            cell.getYNState(), textView.getText().toString()));
                }
            } else {
                textView.setBackgroundDrawable(getBackground(textView.getContext(), column.getField(),
                        cell.getYNState(), textView.getText().toString()));
            }

            // setCurrentCellView later reads this position back through the view's Cell tag.
            cell.setPosition(position);
        }
    }

    private boolean isFocusView(int currentPosition, String key) {
        return currentPosition == editIndex && key.equals(editField);
    }

    // 刷新显示view的值
    public static void updateCellViewValue(TextView valueView, Cell cell, DataRow dataSet) {
        updateCellValue(valueView, cell.getStructField(), dataSet);
    }

    public static void updateCellValue(TextView textView, StructField structField, DataRow dataRow) {
        // Shows a fixed unregistered-field message in red and returns before getTextValue.
        if (structField == null) {
            textView.setText("字段未注册");
            textView.setTextColor(Color.RED);
            return;
        }

        String value = getTextValue(dataRow, structField);
        textView.setText(value);
    }

    // 获取某行某字段的值
    public static String getTextValue(DataRow dataRow, StructField structField) {
        String value = dataRow.getValue(structField.sFieldName);

        // 字段没有对应的结构体，当成String显示
        if (structField == null) {
            return value;
        }

        if (!structField.isNumberField()) {
            if (!value.isEmpty() && structField.hasDictionary()) {
                Dictionary dictionary = dataRow.getDictionary(structField);
                // 找不到字典，则仍然显示code
                if (dictionary == null) {
                    return value;
                }
                // 树分类
                if (structField.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
                    // For this input type the value goes through getTreeCategorgName instead of a
                    // direct code lookup.
                    if (!TextUtils.isEmpty(value)) {
                        return getTreeCategorgName(value, dictionary);
                    }
                } else {
                    if (value.indexOf(",") < 0) {
                        DictionaryItem dictionaryItem = dictionary.find(value);
                        if (dictionaryItem != null) {
                            String name = dictionaryItem.name;
                            // 树分类字段不显示编号
                            if (structField.dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY) {
                                value = name;
                            } else {
                                // 用 "-" 将cell值和别名连接起来 !
                                value = value.equals(name) ? value : value + "-" + name;
                            }
                        }
                    } else {
                        // Each code becomes "code-name" and unknown codes stay as they are; for
                        // example, "01,99" with only 01 known as A gives "01-A,99".
                        StringBuffer temp = new StringBuffer();
                        String[] codes = value.split(",");
                        int i = 0;
                        for (int len = codes.length; i < len; i++) {
                            String code = codes[i];
                            DictionaryItem item = dictionary.find(code);
                            if (i != 0) {
                                temp.append(",");
                            }
                            if (item != null) {
                                temp.append(item.code);
                                temp.append("-");
                                temp.append(item.name);
                            } else {
                                temp.append(code);
                            }
                        }
                        value = temp.toString();
                    }
                }
            }
        } else if (structField != null) {
            value = structField.getFormatValue(value);
        }

        return value;
    }

    /**
     * Each comma entry is split on "_". The first part is kept as a prefix and the second is
     * looked up by code, so "A_12" with 12 named X appends "AX". Entries without "_" or with an
     * unknown code are dropped, and results join with no separator, so nothing matched gives "".
     */
    public static String getTreeCategorgName(String value, Dictionary dictionary) {
        String[] splitValue = value.split(",");
        StringBuilder nameValue = new StringBuilder();
        for (String v : splitValue) {
            String[] split = v.split("_");
            if (split != null && split.length > 1) {
                DictionaryItem dicItemByCode = dictionary.getDicItemByCode(split[1]);
                if (dicItemByCode != null) {
                    nameValue.append(split[0]).append(dicItemByCode.name);
                }
            }
        }
        return nameValue.toString();
    }

    public void setPanelListen(PanelListen panelListen) {
        this.panelListen = panelListen;
    }

    /**
     * hasMenu is true only for a non-empty list; it decides whether new rows are wrapped in a
     * SlideItem.
     */
    public void setMenus(ArrayList<Menu> menus) {
        this.menus = menus;
        if (this.menus != null && this.menus.size() > 0) {
            hasMenu = true;
        } else {
            hasMenu = false;
        }
    }

    /**
     * The next getBackground call creates new Drawables.
     */
    public void clearBackground() {
        drawables.clear();
    }

    // 高亮显示的cell
    public void setCurrentCellView(TextView currentCellView) {
        Cell cell = (Cell) currentCellView.getTag();
        editIndex = cell.getPosition();
        editField = cell.getField();
    }

    // 删除行时，若删除的是高亮行则清除编辑状态
    public void onDeleteItem(int deletePosition) {
        if (deletePosition == editIndex) {      // 高亮的行删除了
            editIndex = -1;
            editField = "";
            panelListen.updateEditCellView(null); // 将编辑面板置为空
        }
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * Pixels; used by rows created after the call.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    /**
     * Also forwards the listener to viewListen.
     */
    public void setListViewListen(IListViewListen listListen) {
        this.listListen = listListen;
        viewListen.setListListen(listListen);
    }

    @Deprecated
    public void setTableName(String tableName) {
    }
}
