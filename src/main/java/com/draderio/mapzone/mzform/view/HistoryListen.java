/*
 * Opens a history panel for a clicked form cell. The click listener first closes any panel that
 * InputTemplate reports as current, and stops if that close fails. It then reads the cell's
 * UniValueCell from the view tag and lets formViewListener veto the edit. Next it looks up the
 * StructField, marks the cell in formView and loads the shared panelListen with the cell. Finally
 * it builds a HistoryPanel from the field and a name cut from the cell name, and shows it inside
 * panelParentView with showLayoutId. The clicked cell is kept in valueView so that clearing the
 * records can refresh that cell's history.
 */
package com.draderio.mapzone.mzform.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.HistoryPanel;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * 各个历史记录
 * 
 */
public class HistoryListen {

  
  private IUniFormViewListener formViewListener;
  
  //面板父容器
  private FrameLayout panelParentView;
  //记录展示布局id
  private int showLayoutId;
  //数据输入框
  private CellEditText valueView;
  
  //数据表格视图
  private IFormView formView;
  //面板事件监听
  private UniFormViewPanelListen panelListen;
  
  public HistoryListen(IFormView formView, UniFormViewPanelListen panelListen){
	  this.formView = formView;
	  this.panelListen = panelListen;
  }

  
  /**
   * Runs when the history panel clears its records. It refreshes the cell stored in valueView,
   * which is the cell that most recently opened a panel through this listener.
   */
  private HistoryPanel.ClearRecordListen clearListen = new HistoryPanel.ClearRecordListen() {
    @Override
    public void onClearRecords() {
      valueView.refreshHistory();
    }
  };

  /**
   * 格子单击事件监听
   */
  MzOnClickListener clickListener = new MzOnClickListener() {
    @Override
    public void onClick_try(View view) {
      // 判断当前是否已经有一个面板被展示，如果有先关闭当前面板 ，如未成功则不执行任何操作
      IBasePanel currentPanel = InputTemplate.getCurrentPanel();
      // Only close() is called here, with no save. If the open panel refuses to close, the click
      // is dropped and no new panel opens.
      if (currentPanel != null) {
        boolean isSuccess = currentPanel.close();
        if (!isSuccess) {
          return;
        }
      }

      Object object = view.getTag();
      if (object != null && object instanceof UniValueCell) {
        TextView cellView = (TextView) view;
        UniValueCell valueCell = (UniValueCell) object;

        // When beforeCellChanged returns true, the listener has taken over the click, so no panel
        // is shown.
        if (formViewListener != null && formViewListener.beforeCellChanged(valueCell)) {
          return;
        }
        
        // 找到对应的字段
        StructField field = getStructField(valueCell);
        
        // 对要编辑的Cell进行标注
        formView.editCellView(cellView);
        
        // 初始化面板
        panelListen.initData(cellView, valueCell, field);

        String cellName = valueCell.getName();
        // The field name is the text from index 1 up to the last '-'. For example, "xname-2" gives
        // "name". The cell name must have a '-' at index 1 or later; otherwise substring throws.
        String fieldName = cellName.substring(1, cellName.lastIndexOf('-'));
        // 创建面板
        HistoryPanel panel = InputTemplate.createHistoryPanel(field, fieldName);
        panel.setPanelListen(panelListen);
        panel.setClearListen(clearListen);

        // 展示面板
        panel.setPanelParent(panelParentView);
        panel.setShowLaoutId(showLayoutId);
        panel.show((FragmentActivity) view.getContext());

        // The clicked view is stored as a CellEditText so that clearListen can refresh its
        // history. Any cell wired to this listener must be a CellEditText, or the cast throws.
        valueView = (CellEditText) cellView;
      }
    }
  };
  /**
   * Returns null when either the table or the field is not found by name. The caller passes that
   * null straight on to panelListen.initData.
   */
  private StructField getStructField(UniValueCell valueCell) {
    Table table = DataManager.getInstance().getTableByName(valueCell.getTable());
    if (table != null) {
      StructField field = table.getStructInfo().getStructField(valueCell.getField());
      if (field != null) {
        return field;
      }
    }

    return null;
  }
  
  public void setPanelParentView(FrameLayout panelParentView) {
    this.panelParentView = panelParentView;
  }
  
  public void setShowLayoutId(int showLayoutId) {
    this.showLayoutId = showLayoutId;
  }
  public void setFormViewListener(IUniFormViewListener formViewListener) {
    this.formViewListener = formViewListener;
  }
  
}
