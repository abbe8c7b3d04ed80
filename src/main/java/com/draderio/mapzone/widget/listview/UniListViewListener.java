/*
 * Callbacks a list view makes to its host: cell edits through ICellEditListener, plus new rows,
 * selection, business actions and whether dictionary fields show their code.
 */
package com.draderio.mapzone.widget.listview;

import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.uniform.view.ICellEditListener;

/**
 * 列表视图的事件监听：单元格编辑，新建行、选中行、执行业务操作
 */
public interface UniListViewListener extends ICellEditListener {
    /**
     * 新建一行数据
     */
    DataRow onNewDataRow();

    void onItemSelected(int position, DataRow dataRow);

    /**
     * @return 操作是否成功
     */
    boolean onActionDo(BusinessAction action, DataRow dataRow);

    /**
     * 字典字段是否同时显示代码
     */
    boolean isShowDictionaryCode();
}
