/*
 * Handles clicks on form cells for normal editing. A click first saves and closes any open panel,
 * and stops if that fails. bindingPanel then checks that the cell's table and field exist, and
 * shows an alert if not. Next it checks the cell's YN state and lets formViewListener veto the
 * edit. After that it marks the cell, loads the shared panelListen and creates a panel through
 * InputTemplate. N and NC cells open only after a confirmation dialog, or after the listener
 * approves. Those paths call bindingPanel again with isNoQuery set to true, which skips the state
 * check. setShowLayoutId and setPanelParentView must be called before clicks so panels know where
 * to show.
 */
package com.draderio.mapzone.mzform.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

/**
 * 各个表格单元的单击监听及格子单元格展示面板状态处理
 * 
 */
public class ValueCellListen {
  
  /**
   * Set to true when a click starts and back to false when bindingPanel begins. While it is true,
   * setClickView ignores updates. If saveAndClose fails, it stays true until a later bindingPanel
   * call.
   */
  private boolean clickByTouch = false;
  
  private IUniFormViewListener formViewListener;

  private View clickView = null;

  private IFormView formView;

  private UniFormViewPanelListen panelListen;
  
  //面板父容器
  private FrameLayout panelParentView;
  //记录展示布局id
  private int showLayoutId;
  
  private Context context;

  public ValueCellListen(UniFormViewPanelListen panelListen , IFormView formView , Context context){
    this.panelListen = panelListen;
    this.formView = formView;
    this.context = context;
  }
  
  public void setFormViewListener(IUniFormViewListener formViewListener) {
    this.formViewListener = formViewListener;
    // The listener is also passed to panelListen, so cell clicks and saved values report to the
    // same listener.
    panelListen.setFormViewListener(formViewListener);
  }

  public void setShowLayoutId(int showLayoutId) {
    this.showLayoutId = showLayoutId;
  }
  
  public void setClickView(View clickView){
    //单击处理尚未完成时，不更新clickView
    if(!clickByTouch){
      this.clickView = clickView;
    }
  }

  /**
   * 格子单击事件监听
   */
  MzOnClickListener clickListener = new MzOnClickListener() {
    @Override
    public void onClick_try(View view) throws Exception {
      clickByTouch = true;
      clickView = view;
      
      // 判断当前是否已经有一个面板被展示，如果有先保存当前面板并关闭
      IBasePanel currentPanel = InputTemplate.getCurrentPanel();
      if (currentPanel != null) {
        // Unlike a plain close, this saves what the open panel holds before switching cells.
        boolean isSuccess = currentPanel.saveAndClose();
        if (!isSuccess) {
          return;
        }
      }

      bindingPanel(view , false);
    }
  };

  private void bindingPanel(View view , boolean isNoQuery) {
    clickByTouch = false;
    // Views that are not TextViews are ignored after the flag is reset. For TextViews, the tag
    // must be a UniValueCell.
    if(!(view instanceof TextView)){
      return;
    }
    
    TextView cellView = (TextView) view;
    UniValueCell valueCell = (UniValueCell) view.getTag();
    
    // 检查对应表及字段的有效性
    if(!checkeTableAndField(view.getContext() , valueCell)){
      return;
    }
    
    // isNoQuery is true only on the confirmed paths for N and NC cells. It skips checkYNState, so
    // they don't ask again.
    if(isNoQuery || checkYNState(view , valueCell)){
      if (formViewListener != null && formViewListener.beforeCellChanged(valueCell)) {
        return;
      }
      
      // 对要编辑的Cell进行标注
      formView.editCellView(cellView);
      
      // 找到对应的字段
      StructField structField = getStructField(valueCell);
      //初始化面板
      panelListen.initData(cellView, valueCell, structField);
      
      // 创建面板
      DataRow dataRow = valueCell.getContainer().getDataRow(valueCell.getTable(), valueCell.getRowIndex());
      // Dictionary and tree-category inputs get a panel only when the row's dictionary for the
      // field is not empty. Every other input type gets a panel with a null dictionary.
      if (structField.getInputType() == UniInputType.UniValueFormatLevelDictionary
          || structField.getInputType() == UniInputType.UniValueFormatNoLevelDictionary
          || structField.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
        Dictionary dictionary = dataRow.getDictionary(structField);
        boolean isDictionaryEmpty = InputTemplate.checkDictionaryIsEmpty(context, dictionary);
        if (!isDictionaryEmpty) {
          IBasePanel panel = InputTemplate.createPanel(view.getContext(), structField, dataRow.getValue(structField.sFieldName),
              panelListen, dictionary);
          panel.setPanelParent(panelParentView);
          panel.setShowLaoutId(showLayoutId);
          // 展示面板
          panel.show((FragmentActivity) view.getContext());  
        }
      } else {
        IBasePanel panel = InputTemplate.createPanel(view.getContext() , structField ,
            dataRow.getValue(structField.sFieldName) , panelListen , null);
        panel.setPanelParent(panelParentView);
        panel.setShowLaoutId(showLayoutId);
        // 展示面板
        panel.show((FragmentActivity) view.getContext());  
      }
    }
  }
  /**
   * 检查对应的表以及字段是否在数据中可以找到，如果找不到弹出提示
   */
  private boolean checkeTableAndField(Context context , UniValueCell valueCell){
    // Shows an alert and returns false if the table is missing, or if the table has no such field.
    // Otherwise it returns true. The field here is found with table.getStructField.
    Table table = DataManager.getInstance().getTableByName(valueCell.getTable());
    if (table == null) {
      showErrorMessage(context , "表单配置不正确，在数据库中没有找到“"+valueCell.getTable()+"”表。");
      return false;
    }
    StructField field = table.getStructField(valueCell.getField());
    if(field == null){
      showErrorMessage(context , "表单配置不正确，在“"+table.toString()+"”表中没有找到“"+valueCell.getField()+"”字段。");
      return false;
    }
    
    return true;
  }
  /**
   * 错误提示
   */
  private void showErrorMessage(Context context , String message){
    AlertDialogs.showAlertDialog(context, MapzoneConfig.getInstance().getAppName(), message);
  }
  /**
   * 获取单元格对应的表和字段
   */
  private StructField getStructField(UniValueCell valueCell){
    // Looks the field up through the table's struct info. It returns null if either the table or
    // the field is not found.
    Table table = DataManager.getInstance().getTableByName(valueCell.getTable());
    if (table != null) {
      StructField field = table.getStructInfo().getStructField(valueCell.getField());
      if (field != null) {
        return field;
      }
    }
    
    return null;
  }

  /**
   * 对单元格进行YN状态值判定
   * 
   * @return true:可编辑继续执行后续处理,false:不可编辑,返回不做任何处理
   */
  private boolean checkYNState(View view , UniValueCell valueCell) {
    // R and RC show a toast, call onClickUnEditableCell, and stop. A, AC, Y and YC continue. N and
    // NC return false either way, so the calling bindingPanel stops. Any panel for them is opened
    // by a separate bindingPanel(view, true) call: either straight away when onClickShowDialogToNC
    // returns true, or from the dialog's confirm button. Any other state also stops.
    switch (valueCell.cellYNState) {
    // 不可编辑
    case CellYNStateR:
    case CellYNStateRC:
      Toast.makeText(valueCell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
      if (formViewListener != null) {
        formViewListener.onClickUnEditableCell(valueCell);
      }
      return false;
    case CellYNStateA:
    case CellYNStateAC:
      break;
    case CellYNStateN:
    case CellYNStateNC:
      // 判断一下是否有自定义监听，如果有并且监听返回true，就不再弹出默认对话框
      if (formViewListener != null) {
        if(formViewListener.onClickShowDialogToNC(valueCell)){
          bindingPanel(view , true);
        }else{
          showDialog(view);
        }
      } else {
        showDialog(view);
      }

      return false;
    case CellYNStateY:
    case CellYNStateYC:
      break;
    default:
      return false;
    }

    return true;
  }

  /**
   * 当数据不可编辑时，弹出对话框确认修改
   */
  private void showDialog(final View view) {
    // Confirm opens the panel with the state check skipped. Cancel only dismisses the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示").setPositiveButton("确认",
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            bindingPanel(view , true);
          }
        });

    builder.setNegativeButton("取消", null);

    Dialog dialog = builder.create();

    dialog.show();
  }
  
  public void setPanelParentView(FrameLayout panelParentView) {
    this.panelParentView = panelParentView;
  }

}
