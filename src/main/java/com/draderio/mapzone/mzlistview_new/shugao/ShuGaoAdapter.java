/*
 * Adapts the editable list to a tree-measurement grid in which each tree species has a DBH column
 * and a tree-height column, under a two-row header whose top row names the species. The
 * constructor wires in an SGCellContainer and an SGDataProvider, gives the container the DBH and
 * height field definitions, and sets the default sub-titles and 50 rows. setTreeSpecies gives the
 * grid its columns, twice as many as there are species, and resizes the list view. A listener set
 * with setSgListen is passed on to both parts, so new records go through it.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzlistview.CreateHelper;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.MzEditAdapter;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.List;

public class ShuGaoAdapter extends MzEditAdapter {
    private SGListListen sgListen;
    private SGDataProvider sgDataProvider;
    private SGCellContainer sgCellContainer;

    public ShuGaoAdapter(Context context, SGConfig sgConfig) {
        super(context, new SGCellContainer(context), new SGDataProvider(context, sgConfig));

        // sgCellContainer and sgDataProvider are only assigned in the overridden setCellContainer
        // and setDataProvider, so these lines need those setters to have run during the super
        // call.
        sgCellContainer.setSgListen(sgListen);
        sgDataProvider.setSgListen(sgListen);

        StructField[] structFields = getStructFields(sgConfig);
        sgCellContainer.setStructFields(structFields);

        sgDataProvider.setTitles(new String[]{"胸径", "树高"});

        setRows(50);

    }

    public void setSgListen(SGListListen sgListen) {
        this.sgListen = sgListen;
        sgCellContainer.setSgListen(sgListen);
        sgDataProvider.setSgListen(sgListen);
    }

    public void setTitles(String[] titles) {
        sgDataProvider.setTitles(titles);
    }

    private StructField[] getStructFields(SGConfig sgConfig) {
        String tableName = sgConfig.getTableName();
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            return new StructField[]{
                    table.getStructField(sgConfig.getDBHField()),
                    table.getStructField(sgConfig.getTreeHeightField())
            };
        }

        // Null when the table is unknown; index 0 is DBH and index 1 is tree height, matching the
        // container's col % 2 lookup.
        return null;
    }

    @Override
    public void setDataProvider(MzListDataProvider dataProvider) {
        // The cast requires an SGDataProvider, and the current listener is passed on before the
        // base class takes the provider.
        this.sgDataProvider = (SGDataProvider) dataProvider;
        sgDataProvider.setSgListen(sgListen);
        super.setDataProvider(dataProvider);
    }

    @Override
    public void setCellContainer(ListCellContainer cellContainer) {
        this.sgCellContainer = (SGCellContainer) cellContainer;
        sgCellContainer.setSgListen(sgListen);
        super.setCellContainer(cellContainer);
    }

    /**
     * 每列宽120dp，总宽度不超过屏幕宽度
     */
    private int getListViewWidth(int colCount) {
        DisplayMetrics dp = context.getResources().getDisplayMetrics();
        // E.g. 4 columns at density 2 need 960 px, so a screen 720 px wide gives 720.
        return (int) Math.min(dp.widthPixels, colCount * 120 * dp.density);
    }

    public void setTreeSpecies(List<String> treeSpecies) {
        refreshFocusDrawable();
        sgDataProvider.setTreeSpecies(treeSpecies);
        //树种有多少就有多少列。 双列所以*2
        cellContainer.setCols(treeSpecies.size() * 2);

        // The width changes only when a list view is attached; otherwise setListView applies it
        // later from the column count.
        if (listView != null) {
            listView.onWidthChange(getListViewWidth(treeSpecies.size() * 2));
        }
    }

    @Override
    public void setListView(IListView listView) {
        //快速设置ListView得宽度
        if (cellContainer != null) {
            // The width is applied before the base class takes the list view, using the column
            // count already set.
            listView.onWidthChange(getListViewWidth(cellContainer.getCols()));
        }

        super.setListView(listView);
    }

    @Override
    public void initTitleBar(LinearLayout layoutTitle, MzOnClickListener clickListener) {
        layoutTitle.removeAllViewsInLayout();
        // Stacks three rows vertically: the species names, a split line splitLineWidth high, and
        // then the per-column titles built by the base class.
        layoutTitle.setOrientation(LinearLayout.VERTICAL);

        //第一行 树种
        LinearLayout layoutCols1 = new LinearLayout(layoutTitle.getContext());
        layoutTitle.addView(layoutCols1);

        initFirstTitle(layoutCols1, clickListener);

        //分隔线
        View split = new View(layoutTitle.getContext());
        LinearLayout.LayoutParams splitParent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, splitLineWidth);
        split.setBackgroundColor(splitLineColor);
        layoutTitle.addView(split, splitParent);

        //第二行 单列 胸径 树高
        LinearLayout layoutCols2 = new LinearLayout(layoutTitle.getContext());
        layoutTitle.addView(layoutCols2);
        super.initTitleBar(layoutCols2, clickListener);
    }

    private void initFirstTitle(LinearLayout layoutCols1, MzOnClickListener clickListener) {
        layoutCols1.getLayoutParams().height = titleHeight;
        // The right padding and the split-line background let the left margins between headers
        // show as split lines.
        layoutCols1.setPadding(0, 0, splitLineWidth, 0);
        layoutCols1.setBackgroundColor(splitLineColor);

        if (cellContainer.getRows() <= 0) {
            // With no rows there are no cells to size the headers by, so only the empty strip
            // stays.
            return;
        }

        List<Cell> cells = cellContainer.getRow(0);
        //双列，树种数为列数的一半
        int colCount = cells.size() / 2;
        for (int index = 0; index < colCount; index++) {
            TextView textView = CreateHelper.createTitleView(context, titleStyle);
            if (titleBackgroundColor != -1) {
                textView.setBackgroundColor(titleBackgroundColor);
            }

            textView.setPadding(cellPadding, 0, cellPadding, 0);

            //根据cell的具体位置来设置宽度
            LinearLayout.LayoutParams params = getCellLayoutParams(cells.get(index));
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.setMargins(splitLineWidth, 0, 0, 0);

            textView.setMaxLines(1);
            textView.setText(sgDataProvider.getFirstTitleName(index));
            // The tag holds the species index, so a click listener can tell which header was
            // tapped.
            textView.setTag(index);
            layoutCols1.addView(textView, params);

            if (clickListener != null)
                textView.setOnClickListener(clickListener);
        }
    }

    public void setRows(int rowCount) {
        cellContainer.setRows(rowCount);
    }

}
