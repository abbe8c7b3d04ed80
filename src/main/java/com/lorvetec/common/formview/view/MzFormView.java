/*
 * Hosts a form as a vertical list in which each cell of an MzForm becomes one adapter row, and
 * acts as the view side of a presenter contract. FormPresenter holds the data bean, model,
 * relation rules and current edit view; FormAdapter holds the form, data, dictionary model, GPS
 * provider and listeners, and the view passes settings to one or both. A form is installed with
 * setForm, which also sets up its dictionary model and relation rules, and data arrives through
 * setModel or loadData. Refreshes come in three sizes: one row by data key, a posted refresh that
 * skips the row being typed in, or a full rebind. Required-field checks and teardown of rows,
 * camera and image cache round it out.
 */
package com.lorvetec.common.formview.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.source.DefaultDictionaryModel;
import com.lorvetec.common.formview.adapter.FormAdapter;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.ICellMenuListen;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.CompatDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.presenter.FormPresenter;
import com.lorvetec.common.panel.BasePanel;
import com.calvira.dradavo.error.MzRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.com.mapzone_utils_camera.listener.CameraOperationManager;
import main.com.mapzone_utils_camera.photo.mem.ImageCacheManager;

public class MzFormView extends FrameLayout implements FormContract.View {
    private IDictionaryProvider dictionaryProvider;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private FormAdapter formAdapter;

    private MzForm form;

    private FormPresenter presenter;

    public MzFormView(Context context) {
        this(context, null);
    }

    public MzFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true the inflated layout is added to this view and the returned view
        // is this view, so init searches the whole form.
        View below = LayoutInflater.from(context).inflate(R.layout.view_form_view_layout, this, true);
        init(below, context);
    }

    private void init(View fl_form, Context context) {
        presenter = new FormPresenter(context, this);

        recyclerView = fl_form.findViewById(R.id.ls_recycler_view_form_view);
        // Bottom padding of BasePanel.getPanelHeight lets the last rows scroll clear of that
        // height.
        recyclerView.setPadding(0, 0, 0, BasePanel.getPanelHeight(context));
        // 设置布局管理器
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // 设置Item之间间隔样式
        addSplitLine(R.drawable.shape_recycler_view_split_line);

        formAdapter = new FormAdapter(context, presenter, this);

        recyclerView.setAdapter(formAdapter);

        // 初始化图片缓存
        ImageCacheManager.getInstance(context);
    }

    public void setCellMenuListen(ICellMenuListen cellMenuListen) {
        formAdapter.setCellMenuListen(cellMenuListen);
    }

    @Deprecated
    public void refreshNewAdapter(IDataBean dataBean) {
        // The GPS provider is read first and set back after the form and data are reapplied.
        // Setting the same adapter again makes the list drop and rebind its rows.
        IGPSProvider gpsProvider = formAdapter.getGpsProvider();

        if (form != null) {
            formAdapter.setForm(form);
        }
        if (dataBean != null) {
            this.presenter.setData(dataBean);
            this.formAdapter.setData(dataBean);
        }

        formAdapter.setGpsProvider(gpsProvider);
        recyclerView.setAdapter(formAdapter);
    }

    /**
     * 设置有问题的字段名
     *
     * @param errorFields 有问题的字段名列表
     */
    public void setErrorFields(List<String> errorFields) {
        formAdapter.setErrorFields(errorFields);
    }

    /**
     * 增加分割线
     *
     * @param res 分割线图片资源
     */
    public void addSplitLine(int res) {
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity act = (Activity) getContext();
        DividerItemDecoration decoration = new DividerItemDecoration(act, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(res));
        recyclerView.addItemDecoration(decoration);
    }

    public void setDynamicCellViewListen(DynamicCellViewListen dynamicCellViewListen) {
        formAdapter.setDynamicCellViewListen(dynamicCellViewListen);
    }

    public void setFormListen(IFormListen listen) {
        this.presenter.setFormListen(listen);
    }


    /**
     * 切换字段状态
     *
     * @param cellKey 字段名
     * @param status  要切换的状态
     */
    @Override
    public void setState(String cellKey, int status) {
        // Requires setForm to have been called; unknown keys are ignored.
        MzCell cell = getForm().getCellByDataKey(cellKey);
        if (cell != null) {
            cell.setState(status);
            refresh(cellKey);
        }
    }

    /**
     * 设置数据源并加载数据
     *
     * @param model 数据源
     */
    public void setModel(FormContract.Model model) {
        setModel(model, true);
    }

    /**
     * With refresh false the model is only installed, and no load starts.
     */
    public void setModel(FormContract.Model model, boolean refresh) {
        this.presenter.setModel(model);
        if (refresh) {
            presenter.loadData();
        }
    }

    @Override
    public IDataBean getDataBean() {
        return presenter.getDataBean();
    }

    @Override
    public Dictionary getDictionary(MzCell cell, List<String> filterValues) {
        return presenter.getDictionary(cell, filterValues);
    }

    /**
     * 获取 表单对象
     */
    @Override
    public MzForm getForm() {
        return form;
    }

    /**
     * 设置 表单对象 ，一般是模板解析完成后调用
     *
     * @param form 表单模板
     */
    @Override
    public void setForm(MzForm form) {
        setForm(form, true);
    }

    /**
     * 设置 表单对象 ，一般是模板解析完成后调用
     *
     * @param form 表单模板
     */
    public void setForm(MzForm form, boolean forceUpdate) {
        this.form = form;
        formAdapter.setForm(form);
        // A form without its own dictionary model gets DefaultDictionaryModel, replacing any model
        // set earlier on the adapter.
        IDictionaryModel dictionaryModel = form.getDictionaryModel();
        if (dictionaryModel == null) {
            dictionaryModel = new DefaultDictionaryModel();
        }
        setDictionaryModel(dictionaryModel);
        presenter.refreshRelateRules();
        // With forceUpdate false, rows already on screen keep their old binding until the next
        // refresh.
        if (forceUpdate) {
            // 通知刷新表单界面
            formAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void loadData(IDataBean dataBean) {
        this.presenter.setData(dataBean);
        this.formAdapter.setData(dataBean);
        // 刷新数据前，刷新状态
        formAdapter.refreshState();
        formAdapter.notifyDataSetChanged();
    }

    public boolean refreshRelateRules() {
        return presenter.refreshRelateRules();
    }

    @Override
    public void refresh(String cellKey) {
        // The index is -1 when the key is not in the form, and then nothing is refreshed;
        // otherwise states are recomputed and only that row is rebound.
        int index = form.getCellIndexByDataKey(cellKey);
        //找到对应的item,然后刷新
        if (index > -1) {
            formAdapter.refreshState();
            formAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void showError(String error) {
    }

    /**
     * Debounced refresh. removeCallbacks drops other queued copies, so several refresh() calls
     * made before it runs give one pass. While an MzEditView is being edited, every visible row
     * except that one is rebound so the cursor is kept.
     */
    private MzRunnable refreshAction = new MzRunnable(null) {
        @Override
        public void run_try() {
            removeCallbacks(this);
            formAdapter.refreshState();
            // 避免编辑框光标位置丢失：正在编辑时不刷新当前行
            MzCellView editCellView = presenter.getCurrentEditView();
            if (editCellView != null && editCellView instanceof MzEditView) {
                int index = layoutManager.getChildCount() - 1;
                int first = layoutManager.getPosition(layoutManager.getChildAt(0));
                int last = layoutManager.getPosition(layoutManager.getChildAt(index));
                MzCell cell = editCellView.getCell();
                int position = form.getCellIndexByDataKey(cell.getDataKey());
                if (position >= 0) {
                    // 找到当前数据行，并更新列表时，排除对当前行的更新
                    if (position >= first && position <= last) {
                        // With rows 3 to 9 visible and row 5 edited, this rebinds 3 to 4 and the
                        // next line rebinds 6 to 9; when the edited row is first or last, one
                        // range has count 0.
                        formAdapter.notifyItemRangeChanged(first, position - first);
                        formAdapter.notifyItemRangeChanged(position + 1, last - position);
                    }
                    // 当前行不在可见范围内时，刷新全部可见行
                    else {
                        // With rows 3 to 9 visible and the edited row off screen, the count is 9 -
                        // 3 + 1 = 7. A position below 0 rebinds nothing.
                        formAdapter.notifyItemRangeChanged(first, (last - first) + 1);
                    }
                }
            } else {
                formAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 防抖动刷新表单
     */
    @Override
    public void refresh() {
        post(refreshAction);
    }

    @Override
    public void refreshData() {
        presenter.loadData();
    }

    @Override
    public void refreshForm() {
        // Reapplies the current form with a forced rebind; does nothing before a form is set.
        if (form != null) {
            setForm(form);
        }
    }

    public void notifyDataSetChanged() {
        formAdapter.refreshState();
        formAdapter.notifyDataSetChanged();
    }

    /**
     * 注意，此方法不建议进行直接调用
     */
    @Deprecated
    public void setDictionaryProvider(IDictionaryProvider dictionaryProvider) {
        // Wraps the provider in CompatDictionaryModel so the adapter sees the same model
        // interface.
        IDictionaryModel dictionaryModel = new CompatDictionaryModel(dictionaryProvider);
        setDictionaryModel(dictionaryModel);
    }

    public void setDictionaryModel(IDictionaryModel dictionaryModel) {
        formAdapter.setDictionaryModel(dictionaryModel);
    }

    public void setGpsProvider(IGPSProvider gpsProvider) {
        formAdapter.setGpsProvider(gpsProvider);
    }

    @Override
    public boolean saveData() {
        return presenter.saveData();
    }

    public void onPause() {
        // Saves the cell being edited, if the presenter has one.
        presenter.saveCurrentCellView();
    }

    public boolean isModification() {
        return presenter.isModification();
    }

    public void setDataBean(IDataBean dataBean) {
        presenter.success(dataBean);
    }

    /**
     * 得到表单中必填，但未填写的
     *
     * @return 必填未填的字段列表
     */
    public List<MzCell> checkRequiredCell() {
        // Returns required cells whose value is null or empty, in form order; the list is empty
        // when all are filled. The form and data bean must both be set.
        List<MzCell> unRequiredCells = new ArrayList<>();
        MzForm form = getForm();
        List<MzCell> cells = form.getCells();
        IDataBean dataBean = presenter.getDataBean();
        for (MzCell cell : cells) {
            if (cell.isRequired()) {
                boolean value = TextUtils.isEmpty(dataBean.getValue(cell.getDataKey()));
                if (value) {
                    unRequiredCells.add(cell);
                }
            }
        }
        return unRequiredCells;
    }

    /**
     * 检查必填字段是否都已填写
     */
    public boolean checkRequiredStatus() {
        MzForm form = getForm();
        List<MzCell> cells = form.getCells();
        IDataBean dataBean = presenter.getDataBean();
        for (MzCell cell : cells) {
            if (cell.isRequired()) {
                // Same test as checkRequiredCell, but it stops at the first unfilled required
                // cell.
                boolean value = TextUtils.isEmpty(dataBean.getValue(cell.getDataKey()));
                if (value) {
                    return false;
                }
            }
        }

        return true;
    }

    public void onDestory() {
        if (recyclerView != null) {
            // Only rows currently attached as children are released; rows held only in the
            // recycler's pool are not visited.
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = recyclerView.getChildAt(i);
                if (childView instanceof MzCellView) {
                    ((MzCellView) childView).release();
                }
            }
        }

        // Clears the camera manager and closes the image cache opened in init.
        CameraOperationManager.getInstance().clear();
        ImageCacheManager.getInstance(getContext()).close();
    }


    /**
     * Callbacks the form hands to the presenter through setFormListen.
     */
    public interface IFormListen {

        /**
         * 创建行实体View,如果你自定义了TYPE，需要自己实现
         */
        View createCustomView(Context context, ViewGroup parent, MzCell cell);

        /**
         * 实体视图绑定到表单
         */
        void bindCustomView(View view, MzCell cell, IDataBean dataBean);

        /**
         * 数据准备加载
         */
        void beforeFormLoadData(FormContract.View formView, IDataBean dataBean);

        /**
         * 值改变之前
         */
        boolean beforeValueChange(FormContract.View formView, String key, String value);

        /**
         * 值改变之后
         */
        void afterValueChange(FormContract.View formView, String key, String value);

        /**
         * 附件内容添加
         */
        void onAdjunctAdd(AdjunctFormBean form);

        /**
         * 附件内容移除
         */
        void onAdjunctDelete(AdjunctFormBean form);

        /**
         * 获取临时文件保存的路径
         *
         * @return 返回临时附件路径
         */
        String getAdjunctTempSavePath();

        /**
         * 设置水印
         *
         * @return 照相水印内容
         */
        HashMap<String, String> setWMContent();

        /**
         * 面板显示前，自定义参数
         */
        default boolean beforeShowPanel(MzCellView mzCellView, MzCell cell, IDataBean dataBean) {
            // The default returns false.
            return false;
        }
    }
}
