/*
 * Connects an edit panel to one form cell. initData stores the cell view and its UniValueCell,
 * then hands CellPanelListen the field, the cell's DataRow and the field's value rule. It must be
 * called before any text callback, because every save path reads structField, valueCell and
 * cellView. Text from the panel goes to the GPS path or to checkAndSaveData. These validate, pass
 * the value to formViewListener for a veto, save it, apply the rule, update the cell text and
 * report the change. next and isLastInput follow a chain of EditText views linked by tags. clear
 * drops all state for the current cell.
 */
package com.draderio.mapzone.mzform.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;

/**
 * 对数据编辑面板监听的实现类
 * 
 */
public class UniFormViewPanelListen extends CellPanelListen {
  
  private IFormView formView;
  private IUniFormViewListener formViewListener;
  /** 当前输入的单元格的值 */
  private UniValueCell valueCell;
  /**当前输入的单元格*/
  private TextView cellView;


  public UniFormViewPanelListen(Context context , IFormView formView) {
    super(context);
    this.formView = formView;
  }
  
  public void setFormViewListener(IUniFormViewListener formViewListener) {
    this.formViewListener = formViewListener;
  }
  
  @Override
  public void onPanelSizeChange(int wigth , int height) {
    formView.onPanelSizeChange(wigth, height);
  }

  /**
   * Returns true when checkAndSaveData rejects the value or a listener vetoes it. The GPS path
   * always returns false, whatever saveGPSValue reports.
   */
  @Override
  public boolean onTextChange(String s, String d) {
    // 当前录入的值
    String text = s;
    // 显示值为空时使用录入值
    String displyaText = TextUtils.isEmpty(d) ? text : d;
    boolean isClose = false;
    
    if(isGPSField()){
      saveGPSValue(text);
    }else {
      isClose = checkAndSaveData(text, displyaText, true);	
    }

    return isClose;
  }
  
  /**
   * The field counts as GPS when its data type is GPSX, GPSY or GPSZ.
   */
  private boolean isGPSField(){
    return structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX
        || structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSY 
        || structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSZ;
  }

  /**
   * Input is expected as "lon-lat-alt". For example, "116.3-39.9-50" splits into lon 116.3, lat
   * 39.9 and altitude 50. Any split that does not give exactly three parts shows the failure
   * dialog and returns false.
   */
  private boolean saveGPSValue(String text) {
    String[] coords = text.split("-");
    if(coords != null && coords.length == 3){
      String lon;
      String lat;
      String altitude;
      lon = coords[0];
      lat = coords[1];
      altitude = coords[2];
      
      if(structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX
          || structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSY){
        
        String gpsValue = "";
        // 另一个坐标分量
        String otherValue = "";
        if(structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX){
          gpsValue = lon;
          otherValue = lat;
        }else{
          gpsValue = lat;
          otherValue = lon;
        }
        
        //检查格式，是否在允许的范围内
        String gpsStr = "";
        if(structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX){
          gpsStr = lon;
        }else{
          gpsStr = lat;
        }
        // 根据字段属性校验输入的值，如果返回-1表示未通过，直接跳出
        int valid = checkValue(gpsStr, gpsStr);
        if (valid == -1) {
          return false;
        }
        // 如果返回1表示超过最大值，自动裁剪超过的部分
        if (valid == 1) {
          gpsValue = forcedInterceptionValue(gpsStr);
        }
        
        saveGPSData(gpsValue, otherValue, altitude);
      }else if(structField.dataType == DataTypes.FieldType.FIELD_TYPE_GPSZ){
        // For a Z field, only the altitude is saved, through the normal validated path.
        checkAndSaveData(altitude, altitude, true);
      }
    }else{
      showDialog_DNS("坐标获取失败", "");
      return false;
    }

    return true;
  }

  /**
   * Saves one GPS component as both the value and the display text, unless onCellChanging vetoes
   * it. afterCellChanged then receives "other-altitude" rather than the saved name. For example,
   * an X field with input "116.3-39.9-50" reports "39.9-50". This call happens even when saveData
   * returned null.
   */
  private void saveGPSData(String gpsValue,String otherValue,String altitude) {
    if (formViewListener != null && formViewListener.onCellChanging(valueCell, gpsValue)) {
      return;
    }
    saveData(gpsValue, gpsValue);

    if (formViewListener != null) {
      String auditInfo = otherValue + "-" + altitude;
      formViewListener.afterCellChanged(valueCell, auditInfo);
    }    
  }

  @Override
  public boolean checkAndSaveData(String value, String showValue , boolean isComfirm) {
    String text = value;
    String displyaText = showValue;
    int valid = -1;
    // When isComfirm is false, validation and trimming are skipped and the value is saved as
    // given.
    if(isComfirm){
      // 根据字段属性校验输入的值，如果返回-1表示未通过，直接跳出
      valid = checkValue(text, displyaText);
      if (valid == -1) {
        return true;
      }
      // 如果返回1表示超过最大值，自动裁剪超过的部分
      if (valid == 1) {
        text = forcedInterceptionValue(text);
      }
    }

    if (formViewListener != null && formViewListener.onCellChanging(valueCell, text)) {
      return true;
    }
    // A null showName means nothing was saved. In that case, the cell text is updated only for
    // fields without a dictionary. In every other case the cell shows displyaText.
    // afterCellChanged fires only after a successful save.
    String showName = saveData(text, displyaText);
    if (showName == null) {
      // 如果不是字典字段 , 直接显示输入框中的文本
      if (!structField.hasDictionary()) {
        cellView.setText(displyaText);
      }
    } else {
      cellView.setText(displyaText);
    }

    if (showName != null && formViewListener != null) {
      formViewListener.afterCellChanged(valueCell, showName);
    }

    return false;
  }

  @Override
  public boolean beforePanelClose(IBasePanel panel , String text) {
    // Never blocks the panel from closing.
    return false;
  }

  @Override
  public boolean isLastInput() {
    // The cell is the last input when no editable cell follows it in the next-cell chain.
    TextView nextCellView = getNextEditCellView(cellView);
    if(nextCellView == null){
      return true;
    }
    return false;
  }

  /**
   * Follows the EditText stored under tag_next_edit_cell from one cell to the next. Cells that
   * checkCellViewEditable rejects are skipped. For example, with A→B(read-only)→C, starting at A
   * returns C. The walk ends with null once a view has no such tag, or the tag is not an EditText.
   */
  protected EditText getNextEditCellView(TextView cellView) {
    TextView nextCellView = cellView;
    while (nextCellView != null) {
      Object object = nextCellView.getTag(R.string.tag_next_edit_cell);
      if (object != null && object instanceof EditText) {
        nextCellView = (EditText) object;
        if (checkCellViewEditable(nextCellView)) {
          return (EditText) nextCellView;
        }
      } else {
        nextCellView = null;
      }
    }

    return null;
  }

  /**
   * The view's tag must be a UniValueCell. The R, RC, N and NC states count as not editable; every
   * other state is editable.
   */
  protected boolean checkCellViewEditable(TextView view) {
    UniValueCell valueCell = (UniValueCell) view.getTag();
    if (valueCell.cellYNState == UniCell.UniCellYNState.CellYNStateR || valueCell.cellYNState == UniCell.UniCellYNState.CellYNStateRC
        || valueCell.cellYNState == UniCell.UniCellYNState.CellYNStateN || valueCell.cellYNState == UniCell.UniCellYNState.CellYNStateNC) {
      return false;
    }

    return true;
  }
  
  @Override
  public void next() {
    // 进入下一个编辑框
    TextView nextCellView = null;
    nextCellView = getNextEditCellView(cellView);
    if (nextCellView != null) {
      // The click goes through the next cell's own click listener, which takes care of the current
      // panel and opens the next one.
      nextCellView.performClick();
    }

  }
  
  @Override
  public int getFieldMaxLength() {
    return structField.iMaxLen;
  }
  
  @Override
  public String saveData(String value, String showValue) {
    // A null result from super means nothing was saved, so the value rule is not applied.
    String showName = super.saveData(value, showValue);
    if(showName == null){
      return null;
    }
    
    applyRule(valueCell, value);
    return showName;
  }
  
  @Override
  public TextView getCellView() {
    return cellView;
  }
  
  /**
   * 清除数据
   */
  public void clear(){
    // After clearing, callbacks that use the cell or the field need a new initData call first.
    cellView = null;
    valueCell = null;
    structField = null;
    valueRule = null;
  }

  public void initData(TextView cellView , UniValueCell valueCell , StructField structField){
    this.cellView = cellView;
    this.valueCell = valueCell;
    // The DataRow is found through the cell's container, by table name and row index. The value
    // rule is looked up by the field's table and field name, so structField must not be null.
    DataRow dataRow = this.valueCell.getContainer().getDataRow(this.valueCell.getTable(), this.valueCell.getRowIndex());
    super.initData(structField, dataRow, ValueRuleManager.getInstance().getRule(structField.dbTableName, structField.sFieldName));
  }
}
