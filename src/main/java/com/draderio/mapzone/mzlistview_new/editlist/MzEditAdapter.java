/*
 * Builds TextView cells for the list, wires them to EditCellListen's click listener unless
 * read-only, fills their text from the data provider and paints their backgrounds. There are two
 * styling modes. With backgroundColors set, rows cycle through those colors and the focused cell
 * gets a bordered CellStateDrawable. Without them, the background depends on the cell's YN state
 * and on whether its text is empty, and the focused cell uses a highlight resource. A single
 * focused cell is tracked, and the setters pass the provider, list view and listener on to
 * EditCellListen so the edit chain points at the same objects.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.mzform.view.CellStateDrawable;
import com.draderio.mapzone.mzlistview.CreateHelper;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.IListViewListen;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.MzListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑框adapter
 */
public class MzEditAdapter extends MzListAdapter {

    private EditCellListen viewListen;
    private IListViewListen listViewListen;

    /**
     * Cache of state backgrounds keyed by size, YN state and has-value flag; setDrawables can
     * replace it.
     */
    private Map<String, Drawable> drawables = new HashMap<String, Drawable>();
    /**
     * When null, updateCellViewStyle falls back to the YN-state backgrounds.
     */
    private int[] backgroundColors;
    /**
     * One ColorDrawable per color index, shared by every row that maps to that index.
     */
    private SparseArray<Drawable> lineDrawableCache;
    private CellStateDrawable focusDrawable;
    /**
     * The only focused cell, matched to other cells by row and column through EditCell.equals.
     */
    private EditCell focusCell;
    protected IListView listView;
    /**
     * Read when a view is created and on each restyle: read-only views get no click listener and
     * keep their background in YN mode.
     */
    protected boolean isReadonly;

    public MzEditAdapter(Context context, ListCellContainer adapterRowHeaderWidth, MzListDataProvider dataProvider) {
        super(context, adapterRowHeaderWidth, dataProvider);
        // At construction listViewListen and listView are still null, so these reach
        // EditCellListen only when their setters run later.
        setViewListen(new EditCellListen(context, dataProvider));
        lineDrawableCache = new SparseArray<Drawable>();
        refreshFocusDrawable();
    }

    protected void refreshFocusDrawable() {
        this.focusDrawable = createFocusDrawable(context);
    }

    private CellStateDrawable createFocusDrawable(Context context) {

        int fillColor = Color.WHITE;
        // Sizes are converted from dp to pixels; for example, density 2.0 gives a 2 px stroke and
        // a 4 px corner radius.
        float density = context.getResources().getDisplayMetrics().density;
        float strokeWidth = 1f * density;
        float radius = 2f * density;

        CellStateDrawable drawable = new CellStateDrawable(Color.rgb(255, 64, 129),
                fillColor, strokeWidth, radius);
        return drawable;
    }

    public void setReadonly(boolean isReadonly) {
        this.isReadonly = isReadonly;
    }

    /**
     * Pushes the adapter's current provider, listener and list view into the new listener, so a
     * replacement starts with the same wiring.
     */
    public void setViewListen(EditCellListen listen) {
        this.viewListen = listen;
        viewListen.setDataProvider(dataProvider);
        viewListen.setListViewListen(listViewListen);
        viewListen.setListView(listView);
    }

    public void setDrawables(Map<String, Drawable> drawables) {
        this.drawables = drawables;
    }

    public void setBackgroundColors(int[] backgroundColors) {
        this.backgroundColors = backgroundColors;
    }

    public void setListView(IListView listView) {
        this.listView = listView;
        if (null != viewListen) {
            viewListen.setListView(listView);
        }
    }

    @Override
    public void setDataProvider(MzListDataProvider dataProvider) {
        super.setDataProvider(dataProvider);
        if (null != viewListen) {
            viewListen.setDataProvider(dataProvider);
        }
    }

    public void setListViewListen(IListViewListen listViewListen) {
        this.listViewListen = listViewListen;
        if (null != viewListen) {
            viewListen.setListViewListen(listViewListen);
        }
    }

    @Override
    public View createCellView(Cell cell) {
        // Read-only cells get a null click listener, so tapping them opens no panel.
        View view = CreateHelper.createValueView(context, valueStyle, isReadonly ? null : viewListen.clickListener);
        view.setPadding(this.cellPadding, 0, this.cellPadding, 0);
        return view;
    }

    @Override
    public void updateCellViewData(View cellView, Cell cell) {
        TextView txt = (TextView) cellView;
        txt.setText(dataProvider.getValueName(cell));
    }

    @Override
    public void updateCellViewData(Cell cell) {
        View cellView = getCellView(cell);
        if (cellView != null) {
            TextView txt = (TextView) cellView;
            txt.setText(dataProvider.getValueName(cell));
        }
    }

    public void updateCellViewStyle_YN(View view, Cell cell) {
        if (isReadonly) {
            return;
        }
        EditCell editCell = (EditCell) cell;
        // The focused cell always gets the highlight resource, whatever its state or content.
        if (isFocusView(editCell)) {
            view.setBackgroundResource(R.drawable.shape_form_cell_highlight);
        } else {
            TextView txt = (TextView) view;
            int width = cellContainer.getCellWidth(cell);
            int height = cellContainer.getCellHeight(cell);
            int yesOrNullState = editCell.getYNState();
            // Emptiness comes from the text already shown, so the data must be updated before the
            // style, as refresh does.
            boolean isNullValue = TextUtils.isEmpty(txt.getText());
            view.setBackgroundDrawable(getBackground(width, height, yesOrNullState, isNullValue));
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateCellViewStyle(View view, Cell cell) {
        if (backgroundColors == null) {
            updateCellViewStyle_YN(view, cell);
            return;
        }

        EditCell editCell = (EditCell) cell;
        boolean isFocus = isFocusView(editCell);
        int row = cell.getRow();
        // Rows cycle through the colors; for example, with 3 colors row 7 uses index 1.
        int index = row % backgroundColors.length;
        if (isFocus) {
            // One focus drawable is shared and only its fill is changed to the row color. This
            // works because only one cell is focused at a time.
            this.focusDrawable.setColorFill(backgroundColors[index]);
            view.setBackgroundDrawable(focusDrawable);
        } else {
            view.setBackgroundDrawable(getColorDrawable(index));
        }
    }

    /**
     * focusCell is cleared before restyling so isFocusView returns false and the normal background
     * is drawn. If the view is not found, focusCell is left unchanged here.
     */
    private void clearFocusView() {
        TextView focusView = (TextView) getCellView(focusCell);
        if (focusView != null) {
            this.focusCell = null;
            Cell c = (Cell) focusView.getTag();
            this.updateCellViewStyle(focusView, c);
        }
    }

    public Drawable getBackground(int width, int height, int yesOrNullState, boolean isNullValue) {
        String yesOrNullStateStr = Integer.toString(yesOrNullState);
        String hasvalueStr = Integer.toString(isNullValue ? 0 : 1);
        // Example: height 40, width 120, state 3 and an empty value give the key "40x12030".
        String key = Integer.toString(height) + "x" + Integer.toString(width) + yesOrNullStateStr + hasvalueStr;
        Drawable drawable = drawables.get(key);
        if (drawable == null) {
            // The drawable is built from the state and emptiness only; the size appears only in
            // the cache key.
            drawable = CreateHelper.getDrawable(yesOrNullState, isNullValue);
            drawables.put(key, drawable);
        }
        return drawable;
    }

    public void setFocusCell(EditCell focusCell) {
        if (this.focusCell != null) {
            // The old focused cell is restyled to its normal background; the new cell's view is
            // not restyled here.
            clearFocusView();
        }
        this.focusCell = focusCell;
    }

    @Override
    public void refresh(Cell cell) {
        // 先刷数据
        TextView cellView = (TextView) getCellView(cell);
        // Data first, because YN styling reads the displayed text to decide whether the value is
        // empty.
        updateCellViewData(cellView, cell);
        // 后刷样式
        updateCellViewStyle((View) cellView, cell);
    }

    private Drawable getColorDrawable(int index) {
        // Builds a ColorDrawable for an index on first use, then reuses it.
        Drawable cd = lineDrawableCache.get(index);
        if (null == cd) {
            int color = backgroundColors[index];
            cd = new ColorDrawable(color);
            lineDrawableCache.put(index, cd);
        }
        return cd;
    }

    protected boolean isFocusView(EditCell editCell) {
        // Matches by row and column, so a different EditCell object at the same position counts as
        // focused.
        return focusCell != null && focusCell.equals(editCell);
    }

}
