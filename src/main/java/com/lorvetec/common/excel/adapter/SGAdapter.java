/*
 * Shows a survey grid in which each surveyed object code in pColumns owns a block of childSize
 * adjacent columns, one for each child field of the SGExcelConfig. Rows are record numbers within
 * an object. A column maps to its object through col / childSize, and each record is identified as
 * "code-row". indexMap holds the highest row used per object; createDataBean and
 * getDataBeanId(IDataBean) update it, and onBeforeClickCellView reads it to keep each object's
 * rows filled in order. createTitle builds a two-row header: object titles on top, each spanning
 * its block, and child titles underneath, with borders drawn by SGTitleDivider.
 */
package com.lorvetec.common.excel.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.excel.bean.ExcelField;
import com.lorvetec.common.excel.bean.SGExcelConfig;
import com.lorvetec.common.formview.bean.IDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 说   明：双向滚动适配器
 */
public class SGAdapter extends ExcelAdapter {

    /**
     * Fixed row count, returned unchanged by getRowCount.
     */
    private final int rows;     // 行数量
    private SGExcelConfig sgConfig;
    /**
     * Parent field; its data key is where each data bean stores the object code it belongs to.
     */
    private final ExcelField pField;
    /**
     * Object codes; their order fixes the left-to-right order of the column blocks.
     */
    private final List<String> pColumns;    // 调查对象
    /**
     * Child fields repeated once per object, so its size is pColumns.size() * childSize and it is
     * indexed directly by column.
     */
    private List<ExcelField> cColumns;  // 调查子项
    private final int childSize;

    /**
     * Per object code, the highest row index recorded so far.
     */
    private HashMap<String, Integer> indexMap;

    public SGAdapter(Context context, SGExcelConfig sgConfig, int rows, List<String> pColumns) {
        super(context);
        this.rows = rows;
        this.sgConfig = sgConfig;
        pField = this.sgConfig.getpField();
        // A null list becomes empty, which gives a grid with zero columns and no header.
        if (pColumns == null) {
            pColumns = new ArrayList<>();
        }
        this.pColumns = pColumns;
        // Configs built by ExcelConfigManager.parseSGDC carry at least one child field, so the col
        // / childSize divisions below get a non-zero divisor.
        childSize = sgConfig.getcFields().size();
        this.cColumns = getColumns(sgConfig, pColumns);

        indexMap = new HashMap<>();
    }

    /**
     * Example: objects [A, B] with child fields [x, y] give [x, y, x, y]; the code values
     * themselves are not used, only their count.
     */
    private List<ExcelField> getColumns(SGExcelConfig sgConfig, List<String> pColumns) {
        List<ExcelField> fields = new ArrayList<>();
        List<ExcelField> subFields = sgConfig.getcFields();
        for (String pValue : pColumns) {
            for (ExcelField subField : subFields) {
                fields.add(subField);
            }
        }

        return fields;
    }

    @Override
    protected int getInputType(int row, int col) {
        return cColumns.get(col).getInputType();
    }

    @Override
    public View createTitle(Context context) {
        // No objects means no header view at all.
        if (pColumns == null || pColumns.isEmpty()) return null;
        RecyclerView recycler = new RecyclerView(context);
        List<String> titles = getTitles();
        if (titles == null || titles.isEmpty()) return null;

        // One grid column per table column, so the header lines up with the cell columns below it.
        GridLayoutManager manager = new GridLayoutManager(context, getColumnCount(), GridLayoutManager.VERTICAL, false);

        // 设置横向合并单元格
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first pColumns.size() titles are object titles spanning childSize columns
                // each, which fills exactly the first header row; every child title takes one
                // column of the second row.
                if (position < pColumns.size()) {
                    return childSize;
                }
                return 1;
            }
        });
        recycler.setLayoutManager(manager);

        RecyclerView.ItemDecoration divider = recycler.getItemDecorationCount() > 0
                ? recycler.getItemDecorationAt(0)
                : null;
        if (divider != null) {
            recycler.removeItemDecoration(divider);
        }
        // cCount receives the full column count, which equals the number of child titles in the
        // second row.
        recycler.addItemDecoration(new SGTitleDivider(
                titles.size(),
                pColumns.size(),
                getColumnCount(),
                getSplitLineColor(),
                getSplitLineSize()
        ));
        recycler.setAdapter(new TitleAdapter(context, titles));

        return recycler;
    }

    /**
     * Object titles come first, using the dictionary item's text when the parent field has a
     * dictionary and the code otherwise. Child titles follow in column order, for p + p *
     * childSize entries in all.
     */
    public List<String> getTitles() {
        List<String> titles = new ArrayList<>();
        Dictionary dict = getDictionary(sgConfig.getpField());
        if (dict != null) {
            DictionaryItem item;
            for (String pCode : pColumns) {
                item = dict.getDictionaryItemByCode(pCode);
                titles.add(item != null ? item.toString() : pCode);
            }
        } else {
            titles.addAll(pColumns);
        }

        for (ExcelField field : cColumns) {
            titles.add(field.getTitle());
        }

        return titles;
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return cColumns.size();
    }

    @Override
    protected ExcelField getField(int row, int col) {
        return cColumns.get(col);
    }

    /**
     * 获取标识字段，根据行列得到的数据id，不需要dataBean对象的数据和为了确认记录的唯一性
     *
     * @param row 值在列表中行坐标
     * @param col 值在列表中列坐标
     * @return 根据行列得到的数据id
     */
    @Override
    protected String getDataBeanId(int row, int col) {
        // Example: with childSize 2, cell (3, 5) belongs to object index 5 / 2 = 2, giving id
        // "C-3" when pColumns is [A, B, C].
        String pValue = pColumns.get(col / childSize);
        return pValue + "-" + row;
    }

    @Override
    public boolean onBeforeClickCellView(View v, int row, int col) {

        // Row 0 is always allowed. After that, at most one row past the highest recorded row is
        // allowed. Example: a recorded index of 2 accepts rows 0 to 3 and rejects row 4 with a
        // toast, returning true.
        String pValue = pColumns.get(col / childSize);

        Integer index = indexMap.get(pValue);
        int currentRow = index != null ? index + 1 : 0; // 记录当前可录入的最大行号
        // 按顺序填写行号
        if (row > currentRow) {
            showMessage("请按顺序填写调查记录。");
            return true;
        }

        return false;
    }

    private void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getDataBeanId(IDataBean dataBean) {
        // Gives successive beans of the same object successive rows: the first bean for A is
        // "A-0", the next "A-1". Each call advances indexMap, so calling it twice for one bean
        // yields two different ids.
        String pValue = dataBean.getValue(pField.getDataKey());

        Integer index = indexMap.get(pValue);
        int row = index != null ? index + 1 : 0;    // 可以设置一条记录了
        indexMap.put(pValue, row);
        return pValue + "-" + row;
    }

    @Override
    protected IDataBean createDataBean(int row, int col) {
        String pValue = pColumns.get(col / childSize);
        // Stores the clicked row as the object's highest row, which widens the range
        // onBeforeClickCellView accepts by one.
        indexMap.put(pValue, row);    // 记录当前最大行号
        HashMap<String, String> values = new HashMap<>();
        values.put(pField.getDataKey(), pValue);
        // Without a listener no bean is created and null is returned.
        return excelListen != null ? excelListen.createDataBean(sgConfig, values) : null;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Every cell shares one view type.
        return 1;
    }

    /**
     * Draws the header grid lines. It relies on item positions: 0 to pCount-1 are object titles
     * and pCount to itemCount-1 are child titles.
     */
    private class SGTitleDivider extends RecyclerView.ItemDecoration {
        private final int itemCount;
        private final int pCount;
        private final int cCount;
        private final int lineWidth;
        private Paint paint;

        public SGTitleDivider(int itemCount, int pCount, int cCount, int color, int lineWidth) {
            this.itemCount = itemCount;
            this.pCount = pCount;
            this.cCount = cCount;
            this.lineWidth = lineWidth;

            paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // Paint strokes are centred on the line, so a width of twice lineWidth puts lineWidth
            // on each side of an edge.
            paint.setStrokeWidth(lineWidth * 2);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Each item reserves space on its left and top; only row-ending items reserve a right
            // edge, and only second-row items a bottom edge.
            outRect.set(
                    lineWidth,
                    lineWidth,
                    isRight(position) ? lineWidth : 0,
                    isBottom(position) ? lineWidth : 0
            );
        }

        private boolean isRight(int position) {
            // True for the last object title and the last child title, the two items that end a
            // header row.
            return position == pCount - 1 || position == itemCount - 1;
        }

        private boolean isBottom(int position) {
            // itemCount - cCount equals pCount, so this is true for every child title.
            return position >= itemCount - cCount;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Looks views up by child index, so all header items must be laid out as children.
            // lView is the last object title, whose right edge is the right border, and sView is
            // the last child title, whose bottom is the bottom border.
            View fView = parent.getChildAt(0);
            View lView = parent.getChildAt(itemCount - cCount - 1);
            View sView = parent.getChildAt(itemCount - 1);

            int top = fView.getTop();
            int bottom = sView.getBottom();
            int left = fView.getLeft();
            int right = lView.getRight();

            // 绘制顶部边框
            canvas.drawLine(left, top, right, top, paint);
            // 绘制Subject底部线
            float y = parent.getChildAt(pCount - 1).getBottom();
            canvas.drawLine(left, y, right, y, paint);
            // 绘制第二标题底部线
            y = parent.getChildAt(itemCount - 1).getBottom();
            canvas.drawLine(left, y, right, y, paint);
            // 绘制第一列左边框
            canvas.drawLine(left, top, left, bottom, paint);

            float x;
            // 绘制Title列分隔线
            for (int i = pCount; i < itemCount; i++) {
                View item = parent.getChildAt(i);
                x = item.getRight();
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }

    }
}
