/*
 * Lets the user choose which fields of a copied feature to paste. createInstance fills in the
 * preselected field names, the copied bean, the paste listener and, optionally, an explicit field
 * list, and all of these must be set before onCreateView_try because initView reads them. Shown
 * fields come from showFields if it is non-empty, otherwise from the copied table's query fields
 * via DataManager, otherwise an empty list. Four buttons share one listener: back closes, invert
 * and check-all change the adapter's selection, and paste passes the adapter's selected fields to
 * the listener.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.SelectCopyFieldsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bussiness.CopyAttributesBiz;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

public class SelectCopyFieldsFragment extends MzTryFragment {
    /**
     * Names used only to set the adapter's initial check state.
     */
    private List<String> selectFields;
    private CopyAttributesBiz.CopyPasteBean copyFeature;
    private CopyAttributesBiz.IPasteListen pasteListen;
    private SelectCopyFieldsAdapter adapter;
    private List<StructField> showFields;

    private boolean isDestroy = false;

    /**
     * This overload leaves showFields null, so getFields falls back to the copied table's fields.
     */
    public static SelectCopyFieldsFragment createInstance(List<String> selectFields,
                                                          CopyAttributesBiz.CopyPasteBean copyFeature, CopyAttributesBiz.IPasteListen pasteListen) {
        SelectCopyFieldsFragment fragment = new SelectCopyFieldsFragment();
        fragment.setSelectFields(selectFields);
        fragment.setCopyFeature(copyFeature);
        fragment.setPasteListen(pasteListen);
        return fragment;
    }

    public static SelectCopyFieldsFragment createInstance(List<String> selectFields,
                                                          CopyAttributesBiz.CopyPasteBean copyFeature, CopyAttributesBiz.IPasteListen pasteListen, List<StructField> showFields) {
        SelectCopyFieldsFragment fragment = new SelectCopyFieldsFragment();
        fragment.setSelectFields(selectFields);
        fragment.setCopyFeature(copyFeature);
        fragment.setPasteListen(pasteListen);
        fragment.setShowFields(showFields);
        return fragment;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    public void setCopyFeature(CopyAttributesBiz.CopyPasteBean copyFeature) {
        this.copyFeature = copyFeature;
    }

    public void setPasteListen(CopyAttributesBiz.IPasteListen pasteListen) {
        this.pasteListen = pasteListen;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_copy_fields_layout,
                null);

        String info = "选择字段属性粘贴";
        setActionInfo(info);
        initView(view);
        // Paired with removeStack in onDestroy_try.
        MapzoneApplication.getInstance().addStack(this);
        MZLog.MZStabilityLog("SelectCopyFieldsFragment，" + info);
        return view;
    }

    private void initView(View view) {
        // All four buttons share viewListen, which tells them apart by view id.
        int btnIds[] = {R.id.btn_back_select_copy_fields_fragment,
                R.id.btn_invert_select_copy_fields_fragment,
                R.id.btn_check_all_select_copy_fields_fragment,
                R.id.btn_paste_select_copy_fields_fragment};

        for (int i = 0; i < btnIds.length; i++) {
            view.findViewById(btnIds[i]).setOnClickListener(viewListen);
        }

        ListView lvListSelectCopyFieldsFragment = (ListView) view
                .findViewById(R.id.lv_list_select_copy_fields_fragment);

        List<StructField> fields = getFields();

        // copyFeature must be non-null: its data row feeds the adapter and its table name feeds
        // getFields.
        adapter = new SelectCopyFieldsAdapter(getContext(), fields, copyFeature.getDataRow());

        adapter.initSelectFields(selectFields);

        lvListSelectCopyFieldsFragment.setAdapter(adapter);

    }

    private List<StructField> getFields() {

        // An empty list counts as unset: passing an empty showFields shows the table's fields
        // instead.
        if (showFields != null && showFields.size() > 0) {
            return showFields;
        }

        String tableName = this.copyFeature.getTableName();
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            return table.getQueryStructFields();
        }
        // A table name that DataManager does not know gives an empty list.
        return new ArrayList<>();
    }

    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {

            int id = v.getId();

            if (id == R.id.btn_back_select_copy_fields_fragment) {// 返回键
                back();

            } else if (id == R.id.btn_invert_select_copy_fields_fragment) { // 反选
                invertSelect();

            } else if (id == R.id.btn_check_all_select_copy_fields_fragment) {// 全选
                checkAll();

            } else if (id == R.id.btn_paste_select_copy_fields_fragment) {// 粘贴
                paste();
            }
        }
    };

    private void paste() {
        // Without a listener, paste does nothing and the fragment stays open; with one, closing is
        // left to the listener.
        if (pasteListen != null) {
            pasteListen.onPaste(adapter.getSelectFields());
        }

    }

    private void checkAll() {
        adapter.checkAll();
    }

    private void invertSelect() {
        adapter.invertSelect();
    }

    private void back() {
        close();
    }

    private void setShowFields(List<StructField> showFields) {
        this.showFields = showFields;
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Reset on every resume; onDestroy_try sets it true only after the base class has run.
        isDestroy = false;
    }

    @Override
    public void onDestroy_try() throws Exception {

        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy_try();
        isDestroy = true;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    /**
     * replace removes whatever fragment currently occupies the sidebar form container;
     * commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
     * state.
     */
    public void show(FragmentActivity activity) {
        FragmentManager fragmentManager = activity
                .getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction.replace(
                R.id.fl_layout_sidebar_form,
                this);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing once the fragment has been detached, since getActivity is then null.
     */
    public void close() {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction().remove(this).commitAllowingStateLoss();
        }

    }

}
