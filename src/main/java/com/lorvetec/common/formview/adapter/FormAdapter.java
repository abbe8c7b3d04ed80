/*
 * Renders a form as a RecyclerView list of cell views, one row per visible MzCell. setForm or
 * setItems store the cells, and refreshState filters them into showCells, which every position
 * lookup uses. getItemViewType packs each cell's type into the low 16 bits and its style into the
 * high 16 bits. onCreateViewHolder unpacks them to build either a factory view or, for type 17, a
 * custom view from CellViewListen. onBindViewHolder then fills each view from the current
 * IDataBean, dictionary model and form, with a per-type branch for extra setup, and the adapter
 * also forwards cell menu taps to ICellMenuListen.
 */
package com.lorvetec.common.formview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.formview.bean.CellMenu;
import com.lorvetec.common.formview.bean.ICellMenuListen;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.view.CellViewFactory;
import com.lorvetec.common.formview.view.CellViewListen;
import com.lorvetec.common.formview.view.DynamicCellViewListen;
import com.lorvetec.common.formview.view.DynamicSplitBar;
import com.lorvetec.common.formview.view.MzAdjunctCellView;
import com.lorvetec.common.formview.view.MzCellView;
import com.lorvetec.common.formview.view.MzCreateFieldView;
import com.lorvetec.common.formview.view.MzDateView;
import com.lorvetec.common.formview.view.MzEditView;
import com.lorvetec.common.formview.view.MzGPSView;
import com.lorvetec.common.formview.view.MzGroupCellView;
import com.lorvetec.common.formview.view.MzMultiLineEditView;
import com.lorvetec.common.formview.view.MzMultipleChoiceView;
import com.lorvetec.common.formview.view.MzNumberView;
import com.lorvetec.common.formview.view.MzPhotoView;
import com.lorvetec.common.formview.view.MzSingleSelectionView;
import com.lorvetec.common.formview.view.MzSwitchView;
import com.lorvetec.common.formview.view.SelectTemplateView;
import com.lorvetec.common.util.BigDecimalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表数据列表适配类
 */

public class FormAdapter extends RecyclerView.Adapter<FormAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Data keys flagged as invalid; isErrorField compares them with a cell's lower-cased data key.
     */
    private List<String> errorFields;
    private Context context;
    private CellViewListen cellViewListen;
    /**
     * All cells of the form, visible or not; showCells is the visible subset the list displays.
     */
    private List<MzCell> cells;
    private List<MzCell> showCells;
    private IDataBean dataBean;
    private IDictionaryModel dictionaryModel;
    private MzForm form;
    private DynamicCellViewListen dynamicCellViewListen;
    private FormContract.View formView;
    private ICellMenuListen cellMenuListen;
    private IGPSProvider gpsProvider;

    public FormAdapter(Context context, CellViewListen cellViewListen, FormContract.View formView) {
        this.context = context;
        this.cellViewListen = cellViewListen;
        this.formView = formView;
        cells = new ArrayList<>();
        errorFields = new ArrayList<>();
        showCells = new ArrayList<>();
    }

    public void setErrorFields(List<String> errorFields) {
        this.errorFields = errorFields;
    }

    /**
     * A null form is stored but leaves cells and showCells untouched; a non-null one replaces
     * cells and recomputes showCells. Neither path notifies the RecyclerView.
     */
    public void setForm(MzForm form) {
        this.form = form;
        if (form != null) {
            this.cells = form.getCells();
            refreshState();
        }
    }


    public void setDynamicCellViewListen(DynamicCellViewListen dynamicCellViewListen) {
        this.dynamicCellViewListen = dynamicCellViewListen;
    }

    public void setCellMenuListen(ICellMenuListen listen) {
        this.cellMenuListen = listen;
    }

    @Deprecated
    public void setItems(List<MzCell> items) {
        if (items != null) {
            this.cells = items;
            refreshState();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View views) {
            super(views);

        }
    }

    //viewType包含两部分，其中低16位代表的是MzCell的type，高16位代表的是MzCell的style。
    // 创建新View，被LayoutManager所调用
    @Override
    public FormAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Decoding example: a type 17 cell at position 3 with style 1 gets viewType 10003 | 65536
        // = 75539; masking gives type 10003, and shifting gives style 1.
        int type = viewType & 0xFFFF;
        int style = (viewType & 0xFFFF0000) >> 16;
        // Types from 10000 up are custom cells whose position was encoded by getItemViewType, so
        // subtracting 10000 recovers the showCells index. If CellViewListen returns no view, a red
        // placeholder row takes its place.
        if (type >= 10000) {
            MzCell cell = showCells.get(type - 10000);
            v = cellViewListen.createCustomView(context, parent, cell);
            if (v == null) {
                v = createErrorView();
            }
        } else {
            // Built-in cells come from CellViewFactory by type and style. Each gets the form and a
            // full-width, wrap-content layout, and all share the adapter's CellViewListen.
            MzCellView mzCellView = CellViewFactory.createCellView(context, type, style);
            mzCellView.setForm(form);
            //设置视图布局参数
            mzCellView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mzCellView.setCellViewListen(cellViewListen);
            v = mzCellView;
        }
        return new ViewHolder(v);
    }

    /**
     * Placeholder for a failed custom view: a 48 dp tall row with 16 dp left padding, both scaled
     * by display density; at density 2 that is 96 px high with 32 px padding.
     */
    private TextView createErrorView() {
        TextView tv = new TextView(context);
        tv.setText("自定义View 构建失败");
        float density = context.getResources().getDisplayMetrics().density;
        tv.setPadding((int) (16 * density), 0, 0, 0);
        tv.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        tv.setLayoutParams(params);
        tv.setTextColor(0xAAFA5A5A);
        return tv;
    }

    //把显示的内容绑定到cells列表的指定位置
    @Override
    public void onBindViewHolder(FormAdapter.ViewHolder holder, int position) {
        MzCell cell = showCells.get(position);
        // Type 17 cells are bound entirely by CellViewListen.bindCustomView; all other cells are
        // MzCellView instances created by onCreateViewHolder.
        if (cell.getType() == 17) {
            //自定义View
            cellViewListen.bindCustomView(holder.itemView, cell, dataBean);
        } else {
            //空间类型
            MzCellView cellView = (MzCellView) holder.itemView;
            // Common state is reset on every bind because holders are recycled across cells: form
            // id, read-only flag from the form view, hidden error view, error flag, cell and
            // menus. This adapter is passed as the menus' click listener.
            cellView.setFormId(form.getFormId());
            cellView.setReadonly(formView.getForm().isReadonly());
            cellView.setErrorViewVisiblity(View.GONE);
            cellView.setIsErrorField(isErrorField(cell));
            cellView.setCell(cell);
            cellView.initMenus(cell.getMenus(), this);
            // Without a data bean, every cell is bound with an empty value.
            String value = "";
            if (dataBean != null)
                value = dataBean.getValue(cell.getDataKey());
            // Only the low 8 bits are used, which covers the types handled here (0 to 18 and 100
            // to 102); a type 18 cell with style 2 has viewType 0x20012 and masks to 0x12 = 18.
            int type = holder.getItemViewType() & 0xFF;
            // Each case writes its values between closeListen and openListen; a new case should
            // keep to the same bracket.
            cellView.closeListen();
            switch (type) {
                case 0://0x00
                    MzEditView editVew = (MzEditView) cellView;
                    editVew.setCommonValues(form.getCommonValues(cell.getEnumId()));
                    cellView.setValue(value);
                    break;
                case 1://0x01
                    MzMultiLineEditView multiLineEditView = (MzMultiLineEditView) cellView;
                    multiLineEditView.setTemplates(form.getTemplates(cell.getTemplatesId()));
                    multiLineEditView.setValue(value);
                    break;
                case 2://0x02
                case 3://0x03
                    // Types 2 and 3 share the number view. The raw value passes through
                    // BigDecimalUtil.formatScientificNotation before display, and the cell's range
                    // rule is applied after the value is set.
                    MzNumberView numberView = (MzNumberView) cellView;
                    cellView.setValue(BigDecimalUtil.formatScientificNotation(value));
                    numberView.setRangeRule(cell.getRange());
                    break;
                case 4://0x04
                    MzSwitchView switchView = (MzSwitchView) cellView;
                    switchView.initData(dictionaryModel, value);
                    break;
                case 5://0x05
                    MzSingleSelectionView singleSelectionView = (MzSingleSelectionView) cellView;
                    singleSelectionView.initData(value, dictionaryModel, dataBean);
                    break;
                case 6://0x06
                    MzMultipleChoiceView choiceView = (MzMultipleChoiceView) cellView;
                    choiceView.initData(value, dictionaryModel, dataBean);
                    break;
                case 7://0x07
                    MzGPSView mzGPSView = (MzGPSView) cellView;
                    // The second key's value and the elevation stay empty without a data bean;
                    // elevation is read only when the cell names a third data key.
                    String key2 = "";
                    String elevation = "";
                    if (dataBean != null) {
                        key2 = dataBean.getValue(cell.getDataKey2());
                        if (!TextUtils.isEmpty(cell.getDataKey3()))
                            elevation = dataBean.getValue(cell.getDataKey3());
                    }
                    mzGPSView.setDecimalDigits(cell.getDecimalDigits());
                    mzGPSView.setGpsProvider(gpsProvider);
                    mzGPSView.setValue(value, key2, elevation);
                    break;
                case 8://0x08
                case 9://0x09
                case 10://0x0A
                    cellView.setValue(value);
                    break;
                case 11://0x0B
                    // The date view takes the main value plus the value under the cell's second
                    // data key, or an empty string for it when there is no data bean.
                    if (dataBean != null){
                        ((MzDateView) cellView).setValue(value, dataBean.getValue(cell.getDataKey2()));
                    }else{
                        ((MzDateView) cellView).setValue(value, "");
                    }
                    break;
                // Types 12 and 13 need nothing beyond the shared setup above.
                case 12://0x0C
                case 13://0x0D
                    break;
                case 14://0x0E
                    MzPhotoView photoView = (MzPhotoView) cellView;
                    photoView.initData(dataBean);
                    break;
                case 15://0x0F
                    MzGroupCellView groupCellView = (MzGroupCellView) cellView;
                    groupCellView.initData(dataBean, dictionaryModel);
                    break;
                case 18://0x12
                    MzAdjunctCellView adjunctCellView = (MzAdjunctCellView) cellView;
                    adjunctCellView.setValues(this.dataBean);
                    break;
                // Types 100 to 102 are dynamic rows wired to the form view and
                // DynamicCellViewListen.
                case 100://新增属性 0x64
                    MzCreateFieldView mzCreateFieldView = (MzCreateFieldView) cellView;
                    mzCreateFieldView.initData(formView, dynamicCellViewListen);
                    break;
                case 101://新增模板 0x65
                    SelectTemplateView selectTemplateView = (SelectTemplateView) cellView;
                    selectTemplateView.initData(value, formView, dynamicCellViewListen);
                    break;
                case 102://0x66
                    //分割条
                    DynamicSplitBar splitBar = (DynamicSplitBar) cellView;
                    splitBar.initData(dynamicCellViewListen);
                    break;
            }
            // 开启监听
            cellView.openListen();
        }
    }

    /**
     * Returns false when errorFields is null. Otherwise the match is exact against the lower-cased
     * data key, so entries must be stored in lower case to match.
     */
    private boolean isErrorField(MzCell cell) {
        boolean result = false;
        String dataKey = cell.getDataKey();
        if (errorFields != null) {
            result = errorFields.contains(dataKey.toLowerCase());
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        MzCell cell = showCells.get(position);
        int type = cell.getType();
        // A custom cell's type is replaced by position + 10000, so each custom cell gets its own
        // view type and onCreateViewHolder can find it in showCells.
        if (type == 17) {//自定义View
            type = position + 10000;
        }
        // Style is shifted into the high 16 bits and combined with the type.
        return type | (cell.getStyle() << 16);
    }

    @Override
    public int getItemCount() {
        return showCells.size();
    }

    public void setData(IDataBean dataBean) {
        this.dataBean = dataBean;
    }

    public void setDictionaryModel(IDictionaryModel dictionaryModel) {
        this.dictionaryModel = dictionaryModel;
    }

    @Override
    public void onClick(View v) {
        // Menu views carry their CellMenu as the view tag; the tap is dropped when no
        // ICellMenuListen is set.
        CellMenu menu = (CellMenu) v.getTag();
        if (cellMenuListen != null) {
            cellMenuListen.onMenuClick(v, menu);
        }
    }

    //把所有可见的MzCell赋值给showCells列表
    public void refreshState() {
        // A fresh list is built and then swapped in, and a null cells list yields an empty
        // display. The adapter is not notified here.
        List<MzCell> items = new ArrayList<>();
        if (cells != null) {
            for (MzCell cell : cells) {
                if (cell.isVisible())
                    items.add(cell);
            }
        }
        showCells = items;
    }

    /**
     * The provider is handed to each GPS cell view at bind time, so a change reaches views only as
     * they are rebound.
     */
    public void setGpsProvider(IGPSProvider gpsProvider) {
        this.gpsProvider = gpsProvider;
    }

    public IGPSProvider getGpsProvider() {
        return gpsProvider;
    }
}
