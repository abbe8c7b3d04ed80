/*
 * Binds the tally grid to a list view. It creates the JCDataProvider and cell container, sizes the
 * grid from the diameter-class and species lists, and draws three header rows: species, type and
 * column totals. Species header cells are weighted to span their type columns. As an IJCListen, it
 * recomputes one column total after each cell change and all totals after a refresh. initTitleBar
 * must build the total views before any change or refresh arrives, because updateSum writes into
 * them.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.editlist.MzEditAdapter;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;
import com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity.JCType;

public class JianChiAdapter extends MzEditAdapter implements IJCListen {
    /**
     * Width in dp of the diameter-class column; the constructor scales it by screen density, so at
     * density 2 it is 120 pixels.
     */
    public static final int JINJIE_COLUMN_WIDTH = 60;


    /**
     * Built by initSumTitleBar with one view per grid column, indexed by the same column numbers
     * as cells.
     */
    private TextView[] sumViews;

    private IJCListen jcListen;
    private final JCConfig jcConfig;


    public JianChiAdapter(Context context, JCConfig config) {
        super(context, new JCCellContainer(context), new JCDataProvider(context, config));
        jcConfig = config;
        JCCellContainer container = (JCCellContainer) getCellContainer();
        //径阶列的宽度设置
        int jj_width = (int) (context.getResources().getDisplayMetrics().density * JINJIE_COLUMN_WIDTH);
        container.setColumnWidth(0, jj_width);
        // Passes the strains field definition, or null when the table is unknown.
        container.setStrainsField(getJCStructField(config));

    }

    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        getDataProvider().addJcListen(jcListen);
    }


    @Override
    public JCDataProvider getDataProvider() {
        return (JCDataProvider) super.getDataProvider();
    }

    @Override
    public void setDataProvider(MzListDataProvider dataProvider) {
        super.setDataProvider(dataProvider);
        JCDataProvider jcDataProvider = (JCDataProvider) dataProvider;
        if (jcListen != null) {
            jcDataProvider.addJcListen(jcListen);
        }
        jcDataProvider.addJcListen(this);


    }

    private StructField getJCStructField(JCConfig config) {
        Table table = DataManager.getInstance().getTable(config.getTableName());
        if (table != null) {
            StructField strainsStruct = table.getStructField(config.getStrainsField());
            return strainsStruct;
        }
        return null;
    }


    /**
     * Refreshes the focus drawable, then sets rows and columns, then resizes the list view for the
     * species count.
     */
    public void initData(List<String> diameterClass, List<String> treeSpecies) {
        refreshFocusDrawable();
        setDiameterClass(diameterClass);
        setTreeSpecies(treeSpecies);
        if (listView != null) {
            listView.onWidthChange(getListViewWidth(treeSpecies.size()));
        }
    }

    @Override
    public void setListView(IListView listView) {
        JCDataProvider dataProvider = getDataProvider();
        if (dataProvider != null) {
            listView.onWidthChange(getListViewWidth(dataProvider.getTreeSpeciesList().size()));
        }
        super.setListView(listView);
    }

    //第一列100dp，其余每列100dp，总宽不超过屏幕宽度
    private int getListViewWidth(int speciesCount) {
        int speciesSize = Math.max(0, speciesCount);
        int dclxSize = jcConfig.getDclxList().size();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) Math.min(displayMetrics.widthPixels, (100 * dclxSize * speciesSize + (speciesSize > 0 ? 100 : 0)) * displayMetrics.density);
    }

    /**
     * 设置行
     */
    public void setDiameterClass(List<String> diameterClass) {
        getDataProvider().setDiameterClassList(diameterClass);
        cellContainer.setRows(diameterClass.size());
    }

    /**
     * 设置列
     */
    public void setTreeSpecies(List<String> treeSpecies) {
        getDataProvider().setTreeSpeciesList(treeSpecies);
        List<JCType> dclxList = jcConfig.getDclxList();
        // With no configured type, the column count is left unchanged.
        if (dclxList != null && dclxList.size() > 0) {
            // Example: 3 species and 2 types give 3 * 2 + 1 = 7 columns; the extra column holds
            // the diameter classes.
            int cols = treeSpecies.size() * dclxList.size() + 1;
            cellContainer.setCols(cols);
        }

    }

    /**
     * 设置径阶和树种
     */
    public void setJCSetting(JCSettings jcSettings) {
        // An empty settings object leaves the current grid as it is.
        if (!jcSettings.isEmpty()) {
            initData(getDiameterClass(jcSettings.getMinJJ(), jcSettings.getMaxJJ(), jcSettings.getOffset()), getTreeSpecies(jcSettings.getJCTreeCodes()));
        }
    }

    private List<String> getTreeSpecies(String jcTreeCodes) {
        List<String> result = new ArrayList<>();
        // String.split drops trailing empty pieces but keeps inner ones, so "a,,b" yields an empty
        // code in the middle.
        String[] codes = jcTreeCodes.split(",");
        for (String code : codes) {
            result.add(code);
        }
        return result;
    }

    /**
     * Example: min 6, max 14 and offset 2 give 6, 8, 10, 12 and 14. The offset has to be positive
     * for the loop to advance.
     */
    private List<String> getDiameterClass(int minJj, int maxJj, int offset) {
        List<String> result = new ArrayList<>();
        for (int i = minJj; i <= maxJj; i += offset) {
            result.add(Integer.toString(i));
        }
        return result;
    }

    @Override
    public void initTitleBar(LinearLayout ll, MzOnClickListener titleBarClickListener) {

        try {
            LayoutInflater inflater = LayoutInflater.from(ll.getContext());

            View root = inflater.inflate(R.layout.jian_chi_view_title_bar, ll, true);
            LinearLayout llJinJieTitle = (LinearLayout) root.findViewById(R.id.sz_title_jian_chi_view);

            LinearLayout llDclxTitle = (LinearLayout) root.findViewById(R.id.dclx_title_jian_chi_view);
            LinearLayout llZsSumTitle = (LinearLayout) root.findViewById(R.id.zs_sum_title_jian_chi_view);

            // Group 0 gets the heading cell plus one cell per species, and group 1 gets one cell
            // per grid column. The sum row comes last and uses the same column count.
            super.initTitleBar(llJinJieTitle, 0, getDataProvider().getTreeSpeciesList().size() + 1, titleBarClickListener);
            super.initTitleBar(llDclxTitle, 1, getCellContainer().getCols(), titleBarClickListener);
            initSumTitleBar(llZsSumTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    private void initJinJieView(TextView jinJieView) {
        jinJieView.setPadding(cellPadding, 0, cellPadding, 0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) jinJieView.getLayoutParams();
        lp.setMargins(splitLineWidth, 0, 0, 0);
        jinJieView.setBackgroundColor(titleStyle.getBackground());
        jinJieView.setTextColor(titleStyle.getTextColor());
        jinJieView.setMaxLines(1);
    }

    private void initSumTitleBar(LinearLayout llSumTitle) {
        llSumTitle.removeAllViews();
        llSumTitle.setBackgroundColor(splitLineColor);
        llSumTitle.setPadding(0, 0, splitLineWidth, 0);
        int colunmCount = getCellContainer().getCols();
        // Recreated on each call, so its length matches the current column count.
        sumViews = new TextView[colunmCount];
        for (int coulmn = 0; coulmn < colunmCount; coulmn++) {
            TextView view = createTitleView(2, coulmn, valueStyle, null);
            llSumTitle.addView(view);
            sumViews[coulmn] = view;
        }
    }

    @Override
    public LinearLayout.LayoutParams getTitleLayoutParams(int parentIndex, int childIndex) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        if (parentIndex == 0 && childIndex > 0) {
            layoutParams.weight = jcConfig.getDclxList().size();
        }
        layoutParams.setMargins(splitLineWidth, 0, 0, 0);
        return layoutParams;
    }

    public DataRow getDataRow(Cell cellPosition) {
        return getDataProvider().getDataRow(cellPosition);
    }

    @Override
    public List<Cell> getTitleRow() {
        List<Cell> result = super.getTitleRow();
        //将第一列移除
        result.remove(0);
        return result;
    }

    @Override
    public void afterCellValueChange(String field, String newValue, Cell content) {
        // Only the changed column's total is recomputed.
        updateSum(content.getColumn());
    }

    private void updateSum(int sumColumn) {
        int sum = getDataProvider().getColumnSum(sumColumn);
        // A total of zero shows as blank instead of 0.
        sumViews[sumColumn].setText(sum <= 0 ? "" : Integer.toString(sum));

    }

    @Override
    public void onRefreshSucceed() {
        super.onRefreshSucceed();
        int columns = getCellContainer().getCols();
        // Starts at 1 because column 0 holds diameter-class labels, not counts.
        for (int i = 1; i < columns; i++) {
            updateSum(i);
        }

    }


    @Override
    public void onCreateDataRow(DataRow newRow) {

    }
}
