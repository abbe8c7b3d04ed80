/*
 * Wraps a DataRow as the form view's IDataBean. Every edit goes straight to the row, which is
 * saved field by field. An existing row, one with a non-empty id, is always written. A new row is
 * written only once every required field has a value. The table id and adjunct model are not
 * provided and come back null.
 */
package cn.dradavo.mapzone.common;

import android.content.Context;
import android.text.TextUtils;

import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.model.IAdjunctModel;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.error.TryRunMethod;

/**
 * 本地的数据。
 *
 */

public class LocalDataBean implements IDataBean {

    /**
     * All reads and writes go through this row, so it must not be null.
     */
    private DataRow dataRow;

    /**
     * 当以下字段有值时，才能保存。
     */
    private String[] requiredFields;

    public LocalDataBean(DataRow dataRow) {
        this.dataRow = dataRow;
    }

    @Override
    public String getTableId() {
        return null;
    }

    @Override
    public String getValue(String key) {
        return dataRow.getValue(key);
    }

    /**
     * The value is set in memory first, and then only that key is saved. E.g. with required field
     * NAME on a new row, setting AREA first isn't saved; a later setValue on NAME saves NAME. The
     * return value reports the set, not the save.
     */
    @Override
    public boolean setValue(String key, String value) {
        boolean isSuccess = dataRow.setValue(key, value);

        if (isCreate()) {
            if (isSave()) {
                dataRow.save(key);
            }
        } else {
            dataRow.save(key);
        }
        return isSuccess;
    }

    @Override
    public boolean save() {
        // The array lets the anonymous TryRunMethod body pass a result out. It stays false if the
        // body doesn't save or throws.
        final boolean[] saved = {false};
        new TryRunMethod(null) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("保存数据");
                if (isCreate()) {
                    if (isSave()) {
                        saved[0] = dataRow.save();
                    }
                } else {
                    saved[0] = dataRow.save();
                }
            }
        };
        return saved[0];
    }

    /**
     * 数据是否需要保存。
     */
    private boolean isSave() {

        // A null list imposes no restriction; any empty required value blocks saving.
        if (requiredFields != null) {
            for (String field : requiredFields) {
                if (TextUtils.isEmpty(getValue(field))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public IAdjunctModel getAdjunctModel() {
        return null;
    }

    public DataRow getDataRow() {
        return dataRow;
    }

    public void setRequiredFields(String[] requiredFields) {
        this.requiredFields = requiredFields;
    }

    /**
     * 不检查是否必填，必须保存。
     */
    public boolean mandatorySave() {
        return dataRow.save();
    }

    /**
     * 是否是新建的。
     */
    public boolean isCreate() {
        // An empty id means the row hasn't been stored yet.
        return TextUtils.isEmpty(dataRow.getId());
    }
}
