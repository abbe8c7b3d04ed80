/*
 * Sets up the editable tally grid by pairing a JCCellContainer with a JCDataProvider, turning a
 * JCSettings into row labels and species columns, and sizing the list view to fit them.
 * setJCSetting builds the diameter-class list from min, max and step and the species list from the
 * code string, then initData hands both to the provider and sets the row and column counts. The
 * setDataProvider and setCellContainer overrides keep typed references so later calls can reach
 * the tally-specific methods.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.content.Context;
import android.util.DisplayMetrics;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.MzEditAdapter;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;

import java.util.ArrayList;
import java.util.List;
import com.draderio.mapzone.mzlistview_new.jianchi2.IJCListen;

public class JianChiAdapter extends MzEditAdapter {
    private JCCellContainer jcCellContainer;
    private JCDataProvider jcDataProvider;
    private IJCListen jcListen;

    public JianChiAdapter(Context context,JCConfig jcConfig) {
        super(context, new JCCellContainer(context), new JCDataProvider(context,jcConfig));
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            // The first column gets 60 dp, the same amount getListViewWidth reserves for it; at
            // density 2 that is 120 px.
            int titleWidth = (int)((45 + 15) * density);
            this.jcCellContainer.setColumnWidth(0, titleWidth);
            StructField field = getJCStructField(jcConfig);
            this.jcCellContainer.setStrainsField(field);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        this.jcDataProvider.setJcListen(jcListen);
    }

    @Override
    public void setDataProvider(MzListDataProvider dataProvider) {
        // The cast requires a JCDataProvider; the typed field is set before the superclass
        // receives the provider.
        this.jcDataProvider = (JCDataProvider)dataProvider;
        super.setDataProvider(dataProvider);
    }

    @Override
    public void setCellContainer(ListCellContainer cellContainer) {
        this.jcCellContainer = (JCCellContainer)cellContainer;
        super.setCellContainer(cellContainer);
    }

    private StructField getJCStructField(JCConfig jcConfig) {
        Table table = DataManager.getInstance().getTable(jcConfig.getTableName());
        if (table != null) {
            return table.getStructField(jcConfig.getStrainsField());
        }
        return null;
    }

    /**
     * setTreeSpecies changes the species list in place, so the width below is computed from its
     * size after the header entry is added.
     */
    public void initData(List<String> diameterClass,List<String> treeSpecies) {
        this.refreshFocusDrawable();//初始化一下背景图片
        this.setDiameterClass(diameterClass);
        this.setTreeSpecies(treeSpecies);
        if (listView != null) {
            int listViewWidth = getListViewWidth(treeSpecies.size());
            this.listView.onWidthChange(listViewWidth);
        }
    }



    @Override
    public void setListView(IListView listView) {
        // Uses the provider's current species list, which already includes the header column once
        // setTreeSpecies has run.
        if (this.jcDataProvider != null) {
            int listViewWidth = getListViewWidth(this.jcDataProvider.getTreeSpeciesList().size());
            listView.onWidthChange(listViewWidth);
        }
        super.setListView(listView);
    }

    private int getListViewWidth(int treeSpeciesCount) {
        int count = Math.max(0,treeSpeciesCount);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int width = dm.widthPixels;
        // The first column takes 60 dp and each further column 160 dp; four columns at density 2
        // give (60 + 3 × 160) × 2 = 1080 px, then the result is capped at the screen width.
        int listWidth = (int)(((count > 0 ? 15 + 45 : 0) + (Math.max(0, count - 1) * (45 + 115))) * density) ;
              listWidth = Math.min(width, listWidth);

        return listWidth;
    }

    public void setDiameterClass(List<String> listDiameterClass) {
        this.jcDataProvider.setDiameterClassList(listDiameterClass);
        this.cellContainer.setRows(listDiameterClass.size());
    }

    public void setTreeSpecies(List<String> listTreeSpecies) {
        // Inserts the header label at index 0 of the caller's list, so the column count includes
        // it and species codes start at column 1.
        listTreeSpecies.add(0,"径阶");
        this.jcDataProvider.setTreeSpeciesList(listTreeSpecies);
        int size = listTreeSpecies.size();
        this.cellContainer.setCols(size);
    }

    public void setJCSetting(JCSettings jcSettings) {
        // Empty settings leave the grid untouched; this check also guarantees a positive step
        // before getDiameterClass loops.
        if (jcSettings.isEmpty()) return;
        List<String> diameterClass = getDiameterClass(jcSettings.getMinJJ(), jcSettings.getMaxJJ(), jcSettings.getOffset());
        List<String> treeSpeciesList = getTreeSpecies(jcSettings.getJCTreeCodes());

        this.initData(diameterClass,treeSpeciesList);
    }

    private List<String> getTreeSpecies(String jcTreeCodes) {
        List<String> list = new ArrayList<>();
        // Splits on commas without trimming, so "a, b" yields "a" and " b"; trailing empty entries
        // are dropped by split.
        String[] tokens = jcTreeCodes.split(",");
        for(String token : tokens) {
            list.add(token);
        }
        return list;
    }

    private List<String> getDiameterClass(int minJJ, int maxJJ,int offset) {
        List<String> listDiameterClass = new ArrayList<>();
        int i = minJJ;
        // Labels run from min upward and include max only when the step lands on it: min 4, max 9,
        // step 2 gives 4, 6, 8.
        while(i <= maxJJ) {
            listDiameterClass.add(Integer.toString(i));
            i += offset;
        }
        return listDiameterClass;
    }
}
