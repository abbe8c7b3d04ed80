/*
 * Callbacks for an excel view: build a data bean from a config and a string map, and answer before
 * a cell view click.
 */
package com.lorvetec.common.excel.view;

import android.view.View;

import com.lorvetec.common.excel.bean.ExcelConfig;
import com.lorvetec.common.formview.bean.IDataBean;

import java.util.HashMap;

public interface ExcelListen {
    /**
     * 创建表格数据
     */
    IDataBean createDataBean(ExcelConfig config, HashMap<String, String> objData);

    boolean beforeClickCellView(View v, int position, int x, int y);
}
