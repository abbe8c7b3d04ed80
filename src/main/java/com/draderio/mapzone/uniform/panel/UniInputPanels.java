/*
 * Opens the input panel that fits a tapped form cell, then writes the chosen value back into the
 * form. The panel type comes from the field's input type: text, number, date/time, GPS or
 * dictionary. binding first checks the cell's editable state and then hands off to bindingPanel.
 * Each panel gets a listener that runs when it closes, usually in this order: veto check through
 * the container's ICellEditListener, label update, onDataInput (container value, form rules, row
 * save, last-input memory), then afterCellChanged. The panel-based inputs also scroll the
 * container so the cell is not hidden behind the panel, and reset it when the panel closes.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_DictionaryFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_GPSFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_NumberFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_TextFragment;
import com.draderio.mapzone.uniform.view.ICellEditListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds only static helpers and no state; each call works on the cell stored in the tapped
 * TextView's tag and on the container passed in.
 */
public abstract class UniInputPanels {


	/**
	 * Entry point for a tap on a cell label. Read-only cells (R/RC) stop here with a toast. N/NC
	 * cells need a confirmation first. Any other state opens the panel at once.
	 */
	public static void binding(final TextView panelTv,final IUniViewContainer container) {
		
		// The label's tag must hold a UniValueCell; any other tag makes this cast throw
		// ClassCastException.
		final UniValueCell cell = (UniValueCell) panelTv.getTag();
		final ICellEditListener formViewListener = container.getListViewListener();

		if (whenClickReadonlyCell(cell,formViewListener)){
            return;
        }

		//如果单元格状态不是完全可编辑，弹出警告
        boolean isReadonly = isReadonlyForceInputCell(cell);
        // N/NC cells can still be edited, but only after the user confirms the warning dialog.
        if(isReadonly){
            AlertDialog.Builder abDlg = new AlertDialog.Builder(cell.view.getContext());// AlertDialog窗口
            abDlg.setMessage(R.string.not_edit_warning_dialog).setTitle("提示")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The panel opens before the dialog is dismissed; cancelling opens
                            // nothing.
                            bindingPanel(panelTv,container);
                            dialog.dismiss();
                        }
                    });
            abDlg.setNegativeButton("取消", null).create().show();
        }else{
            bindingPanel(panelTv,container);
        }
	}
	
	/**
	 * 根据字段的输入类型打开对应的输入面板
	 */
	private static void bindingPanel(final TextView panelTv,final IUniViewContainer container) {
		// The cell is read again from the tag here because this method is also reached from the
		// dialog callback, where only the view and the container are captured.
		final UniValueCell cell = (UniValueCell) panelTv.getTag();
		final ICellEditListener formViewListener = container.getListViewListener();
		if (formViewListener != null)
		{
			// A listener that returns true from beforeCellChanged vetoes the edit, and no panel
			// opens.
			if (formViewListener.beforeCellChanged(cell)){
                return;
            }
		}
		// The input type is looked up per table and field in the shared DataManager, not taken
		// from the cell.
		UniInputType inputType = DataManager.getInstance().getInputType(cell.getTable(), cell.getField());
		// Each branch builds a panel whose close listener writes the value back. All four GPS
		// types share one panel, and inputType tells it which reading to keep.
		switch (inputType) {
			case UniValueFormatText:
				bindingNewTextInput(cell,panelTv,container);
				break;
			case UniValueFormatDate:
				bindingDateInput(cell,panelTv,container);
				break;
			case UniValueFormatDateAndTime:
				bindingDateAndTimeInput(cell,panelTv,container);
				break;
			case UniValueFormatTime:
				bindingTimeInput(cell,panelTv,container);
				break;
			case UniValueFormatInt:
				bindingNewIntInput(cell,panelTv,container);
				break;
			case UniValueFormatDouble:
				bindingNewDoubleInput(cell,panelTv,container);
				break;
			case UniValueFormatLevelDictionary:
			case UniValueFormatNoLevelDictionary:
				bindingNewDictionaryLayoutInput(cell,panelTv,container);
				break;
			// GPS类型格式
			case UniValueFormatGPSX:
			case UniValueFormatGPSY:
			case UniValueFormatGPSZ:
			case UniValueFormatGPSTime:
				bindingNewGPSInput(cell,panelTv,inputType,container);
				break;
			case UniValueFormatLayoutDictionary:
				bindingDictionaryLayoutInput(cell,panelTv,container);
				break;
			case UniValueFormatTreeCategorg:
				bindingTreeCategoryInput(cell,panelTv,container);
				break;
			// Any input type not listed opens no panel, so the tap does nothing.
			default:
				break;
		}
	}
	
	/**
	 * 判断单元格状态。当单元格为只读格式的时候，给出相应提示
	 * 
	 * @return true 当单元格为只读状态的时候
	 */
	private static boolean whenClickReadonlyCell(UniValueCell cell,ICellEditListener formViewListener) {
		// R and RC are the states that block editing entirely; the listener, if present, is told
		// about the refused tap.
		if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateR
				|| cell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
			Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast,
					Toast.LENGTH_LONG).show();

			if (formViewListener == null)
			{
				return true;
			}
			formViewListener.onClickUnEditableCell(cell);
			return true;
		}
		return false;
	}
	
	/**
	 * True for N and NC, the states that allow editing only after confirmation.
	 */
	private static boolean isReadonlyForceInputCell(UniValueCell cell) {
		if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateN
				|| cell.cellYNState == UniCell.UniCellYNState.CellYNStateNC) {
			return true;
		}
		
		return false;
	}
	
	//日期+时间
	private static void bindingDateAndTimeInput(
			final UniValueCell cell, 
			final TextView editText,
			final IUniViewContainer container) {
		final ICellEditListener formViewListener = container.getListViewListener();
		// The picker returns Chinese-formatted text. The listener rewrites it into dash-separated
		// form before storing it.
		Uni_DateTimePickDialogUtil.dtPanelListener panelListener = new  Uni_DateTimePickDialogUtil.dtPanelListener() {

			@Override
			public void closePanelListener(DialogInterface dialog,String text) {
				container.resetPosition();
				// The date part is cut at 日 and split on 年, 月 and 日. For example, Y年M月D日 becomes
				// Y-M-D. Text without these markers makes the split arrays too short and throws.
				String[] val = text.substring(0,text.indexOf("日") + 1).split("年");
				String[] val2 =  val[1].split("月");
				String[] val3 = val2[1].split("日");
				String text2 = val[0]+"-"+val2[0] + "-" + val3[0];
				// Whatever follows 日 is appended unchanged with :00 added, giving seconds. For
				// example, Y年M月D日 hh:mm ends up as Y-M-D hh:mm:00.
				String text3 = text.substring(text.indexOf("日") + 1) + ":00";
				text = text2 + text3;
				editText.setText(text);
				onDataInput(cell, editText, text);
				dialog.dismiss();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, text);
				}
				
			}
		};
		// The mode string "datetime" selects the picker variant; the date and time bindings pass
		// "date" and "time".
		Uni_DateTimePickDialogUtil panel = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "datetime",editText);
		panel.setPanelListener(panelListener);
		panel.dateTimePicKDialog(editText);
	}
	/**
	 * Only the GPSX, GPSY, GPSZ and GPSTime types reach this method. The returned fragment lets
	 * callers keep a handle on the open panel.
	 */
	private static Uni_BaseFragment bindingNewGPSInput(
			final UniValueCell cell, 
			final TextView editText,
			final UniInputType inputType,
			final IUniViewContainer container) {
		final ICellEditListener formViewListener = container.getListViewListener();
		Uni_GPSFragment.GPSPanelListener panelListener = new Uni_GPSFragment.GPSPanelListener() {

			@Override
			public void closePanelListener(Uni_GPSFragment panel, boolean wasConfirmed,GPSStatistics statistics) {
				container.resetPosition();
				// When the panel returns no statistics, the cell is filled with 0 (formatted as
				// "0") or an empty time string.
				double val_X = 0.0;
				double val_Y = 0.0;
				double val_Z = 0.0;
				String val_time = "";
				if (statistics != null)
				{
					val_X = statistics.getLongitude();
					val_Y = statistics.getLatitude();
					val_Z = statistics.getAltitude();
					val_time = statistics.getGpsTime();
				}
					
				// "#.###" keeps at most three decimals and drops trailing zeros. For example,
				// 116.39748 becomes "116.397" and 12.5 becomes "12.5".
				DecimalFormat df=new DecimalFormat("#.###");
				// Altitude goes to GPSZ cells and the GPS time string to GPSTime cells. The final
				// branch stores longitude for GPSX and latitude for GPSY.
				if (inputType == UniInputType.UniValueFormatGPSZ)
				{
					editText.setText(df.format(val_Z)+"");
					UniInputTemplate.onDataInput(cell, editText, df.format(val_Z)+"");
					panel.closePanel();
					if(formViewListener != null){
						formViewListener.afterCellChanged(cell, df.format(val_Z)+"");
					}
				}
				else if (inputType == UniInputType.UniValueFormatGPSTime)
				{
					// The statistics may supply a null time; it is turned into an empty string so
					// the label and the stored value never hold null.
					if (val_time == null)
					{
						val_time = "";
					}
					editText.setText(val_time);				
					UniInputTemplate.onDataInput(cell, editText,val_time);
					panel.closePanel();
					if(formViewListener != null){
						formViewListener.afterCellChanged(cell, val_time+"");
					}
				}
				else
				{
					double cellVaule = 0.0;
					double cellVaule2 = 0.0;
					if (inputType == UniInputType.UniValueFormatGPSX )
					{
						cellVaule = val_X;
						cellVaule2 = val_Y;
					}
					else
					{
						cellVaule = val_Y;
						cellVaule2 = val_X;
					}
					editText.setText(df.format(cellVaule)+"");
					UniInputTemplate.onDataInput(cell, editText, df.format(cellVaule)+"");
					panel.closePanel();
					if(formViewListener != null){
						formViewListener.afterCellChanged(cell, df.format(cellVaule)+"");
					}
				}
			}

			@Override
			public void afterPanelShow(Uni_GPSFragment panel) {
				// Once the panel is laid out, the container scrolls so the cell stays visible
				// above it.
				scrollContainer(editText,panel.getParentView(),container);
			}
			
		};
		Uni_GPSFragment panel = new Uni_GPSFragment(editText.getContext(), getTitle(cell), editText);
		panel.setPanelListener(panelListener);
		panel.showPanel();
		return panel;
	}
	

	/**
	 * Text panel. The same listener handles two close callbacks: one closes the panel itself, and
	 * the other only optionally resets the container's scroll.
	 */
	public static Uni_BaseFragment bindingNewTextInput(final UniValueCell cell, final TextView editText,final IUniViewContainer container) {
		final ICellEditListener formViewListener = container.getListViewListener();
		Uni_TextFragment.TextPanelListener panelListener = new Uni_TextFragment.TextPanelListener() {

			@Override
			public void closePanelListener(Uni_TextFragment panel, boolean callBack,String text) {
				// The panel is closed before the callBack check, so a cancelled edit still closes
				// it but leaves the value unchanged.
				panel.closePanel();
				if (!callBack) {
					return;
				}
				// A change to a key field may delete the current row from the database before the
				// new text is stored.
				if(updateDataRowWhenChangeKeyFields(cell,text))return;
				editText.setText(text);
				UniInputTemplate.onDataInput(cell, editText, text);
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, text);
				}
			}		

			@Override
			public void afterPanelShow(final Uni_TextFragment panel) {
				scrollContainer(editText,panel.getParentView(),container);
			}

			// This overload leaves the panel open; only resetPosition decides whether the
			// container scrolls back.
			@Override
			public void closePanelListener(Uni_TextFragment panel, boolean callBack,String text, boolean resetPosition) {
				if(resetPosition){
					container.resetPosition();
				}
				if (!callBack) {
					return;
				}
				if(updateDataRowWhenChangeKeyFields(cell,text))return;
				editText.setText(text);
				UniInputTemplate.onDataInput(cell, editText, text);
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, text);
				}				
			}
			
		};
		
		Uni_TextFragment panel = new Uni_TextFragment(editText.getContext(), getTitle(cell), editText);
		panel.setPanelListener(panelListener);
		
		// The history key is the table and field joined by a dash, so each field keeps its own
		// input history.
		panel.setHistoryName(cell.getTable()+"-"+cell.getField());
		panel.showPanel();
		
		return panel;
	}

	/**
	 * The panel title is the field's StructField text. The table and field must exist in
	 * DataManager, or the chained calls throw.
	 */
	private static String getTitle(UniValueCell cell){
		String fieldName = cell.getField();
		return DataManager.getInstance().getTable(cell.getTable()).getStructField(fieldName).toString();
	}

	public static void bindingDateInput(
			final UniValueCell cell, 
			final TextView editText,
			final IUniViewContainer container) {
		final ICellEditListener formViewListener = container.getListViewListener();
		Uni_DateTimePickDialogUtil.dtPanelListener panelListener = new  Uni_DateTimePickDialogUtil.dtPanelListener() {

			@Override
			public void closePanelListener(DialogInterface dialog,String text) {
				container.resetPosition();
				// Same parsing as the date-and-time branch, without the time part: Y年M月D日 becomes
				// Y-M-D.
				String[] val = text.substring(0,text.indexOf("日") + 1).split("年");
				String[] val2 =  val[1].split("月");
				String[] val3 = val2[1].split("日");
				text = val[0]+"-"+val2[0] + "-" + val3[0];
				editText.setText(text);
				onDataInput(cell, editText, text);
				dialog.dismiss();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, text);
				}
				
			}
		};
		Uni_DateTimePickDialogUtil panel = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "date",editText);
		panel.setPanelListener(panelListener);
		panel.dateTimePicKDialog(editText);
	}

	
	public static void bindingTimeInput(
			final UniValueCell cell, 
			final TextView editText,
			final IUniViewContainer container) {
		final ICellEditListener formViewListener = container.getListViewListener();
		Uni_DateTimePickDialogUtil.dtPanelListener panelListener = new  Uni_DateTimePickDialogUtil.dtPanelListener() {

			@Override
			public void closePanelListener(DialogInterface dialog,String text) {
				container.resetPosition();
				// Only the text after 日 is kept, plus :00. For example, a picker result ending in
				// hh:mm is stored as hh:mm:00.
				String text2 = text.substring(text.indexOf("日") + 1) + ":00";
				editText.setText(text2);
				onDataInput(cell, editText, text2);
				dialog.dismiss();
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, text2);
				}
				
			}
		};
		Uni_DateTimePickDialogUtil panel = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "time",editText);
		panel.setPanelListener(panelListener);
		panel.dateTimePicKDialog(editText);
	}
	
	//数字输入面板
	public static Uni_BaseFragment bindingNewIntInput(final UniValueCell cell,
			final TextView editText,final IUniViewContainer container) {
		
		// Integer entry. It differs from the decimal panel only in the flag passed to
		// Uni_NumberFragment and in telling the listener about the opened fragment.
		final ICellEditListener formViewListener = container.getListViewListener();
		Uni_NumberFragment.PanelListener panelListener = new Uni_NumberFragment.PanelListener()
	    {
	        @Override
	        public void closePanelListener(Uni_NumberFragment panel, boolean callBack, String text, boolean resetPosition)
	        {
	        	if(resetPosition){
					container.resetPosition();
				}
	                
	            if (!callBack)
	            {
	                return;
	            }
				if(formViewListener != null){
					// onCellChanging returning true rejects the typed number, and the label and
					// stored value stay as they were.
					if(formViewListener.onCellChanging(cell, text)){
						return;
					}
				}
				editText.setText(text);
	            UniInputTemplate.onDataInput(cell, editText, text);
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, text);
				}
	        }

			@Override
			public void afterShowPanelListener(Uni_NumberFragment panel) {
				scrollContainer(editText,panel.getParentView(),container);
			}            
	    };
	    Uni_NumberFragment panel = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText,false);
		panel.setPanelListener(panelListener);
		panel.showPanel();
		// Only the integer panel is reported through openFragment; bindingNewDoubleInput skips
		// this call.
		if(formViewListener != null){
			formViewListener.openFragment(panel);
		}
	    return panel;
	}
	
	public static Uni_BaseFragment bindingNewDoubleInput(final UniValueCell cell,
			final TextView editText,final IUniViewContainer container) {
		
		final ICellEditListener formViewListener = container.getListViewListener();
		Uni_NumberFragment.PanelListener panelListener = new Uni_NumberFragment.PanelListener()
	    {
	        @Override
	        public void closePanelListener(Uni_NumberFragment panel, boolean callBack, String text, boolean resetPosition)
	        {
	        	if(resetPosition){
					container.resetPosition();
				}
	                
	            if (!callBack)
	            {
	                return;
	            }
				if(formViewListener != null){
					if(formViewListener.onCellChanging(cell, text)){
						return;
					}
				}
				editText.setText(text);
	            UniInputTemplate.onDataInput(cell, editText, text);
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, text);
				}
	        }

			@Override
			public void afterShowPanelListener(Uni_NumberFragment panel) {
				scrollContainer(editText,panel.getParentView(),container);
			}            
	    };
	    // Same flow as the integer panel, but with the Uni_NumberFragment flag set to true.
	    Uni_NumberFragment panel = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText,true);
		panel.setPanelListener(panelListener);
		panel.showPanel();
	    return panel;
	}

	/**
	 * Compares window y positions of the cell and the panel's parent view, and scrolls the
	 * container when the cell's bottom edge would fall below the panel's top.
	 */
	private static void scrollContainer(final View editText,final View parent,final IUniViewContainer container){
		int[] location = new int[2]; 
		editText.getLocationInWindow(location);
		int e_y = location[1];
		int[] parentLocation = new int[2]; 
		parent.getLocationInWindow(parentLocation);
		int p_y = parentLocation[1];
		//如果当前位置被弹出窗口遮挡，自动下移
		if((p_y - editText.getHeight()) < e_y){
			// The scroll distance moves the cell's bottom to the panel's top. With the numbers
			// above, 900 - 800 + 60 gives 160.
			int des_y = e_y - p_y + editText.getHeight();
			container.startScroll(0, 0, 0, des_y);
		}
	}

	/**
	 * Dictionary panel for layout dictionaries. The dictionary items come from the cell's data
	 * row, and the panel starts from the label's current text.
	 */
	public static void bindingDictionaryLayoutInput(final UniValueCell cell,
			final TextView editText,final IUniViewContainer container) {
		final ICellEditListener formViewListener = container.getListViewListener();
		List <DictionaryItem> dictionary = getCellDictionary(cell);
		Uni_DictionaryLayoutPanel.dicLayoutPanelListener panelListener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {
			@Override
			public void closePanelListener(Uni_DictionaryLayoutPanel panel, boolean callBack, DictionaryItem selectItem,String inputValue) {
				// The current value is read from the container, not the label. Choosing the same
				// code, or clearing an already empty value, just closes the panel.
				String oldValue = cell.getContainer().getValue(cell);
				// The stored value is always the item's code; no selection stores an empty string.
				String newValue = selectItem == null ? "" : selectItem.code;
				if(oldValue.equals(newValue)){//字典值相等
					panel.dissmissPanel();
					return;
				}

				if(formViewListener != null){
					if(formViewListener.onCellChanging(cell, newValue)){
						panel.dissmissPanel();
						return;
					}
				}
				if(updateDataRowWhenChangeKeyFields(cell,newValue))return;				
				String valu = newValue;
				if(selectItem != null){					
					// The label shows "code-name" unless the two are equal. For example, code 01
					// with name Forest shows "01-Forest" but stores "01".
					valu = (selectItem.code.equals(selectItem.name)) ?  selectItem.code :  (selectItem.code + "-" + selectItem.name);
				}
				editText.setText(valu);
				onDataInput(cell, editText, newValue);
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, newValue);
				}
				panel.dissmissPanel();
			}
		};
		// The field's StructField text becomes the panel title; the field must exist in the table,
		// or this throws.
		StructField field = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());		
		Uni_DictionaryLayoutPanel panel = new Uni_DictionaryLayoutPanel(editText.getContext(), dictionary, editText, editText.getText().toString(),field.toString());
		panel.setPanelListener(panelListener);
		panel.showPanel();
	}


	/***
	 * 更新数据行
	 * 当修改的是关键字段时，删除当前表行
	 * @param object
	 * @return 始终返回false
	 */
	private static boolean updateDataRowWhenChangeKeyFields(Object object,String newValue){
		// Only UniValueCell arguments are handled; anything else leaves the data untouched.
		if(!(object instanceof UniValueCell))return false;
		UniValueCell cell = (UniValueCell)object;
		IUniViewContainer container = cell.getContainer();
		int rowIndex = cell.getRowIndex();
		// In a UniForm, a table whose cache holds at most one row is never deleted from here.
		if( container instanceof UniForm){
			UniForm form = (UniForm)container;
			if(form.getDataTableCache().getTableCache(cell.getTable()).size()<=1)return false;
		}		
		DataRow dataModel = container.getDataRow(cell.getTable(), rowIndex);
		// Only key fields trigger deletion. The row is deleted from the database before any caller
		// writes the new value through onDataInput.
		if(!dataModel.isKeyField(cell.getField()))return false;//如果不是关键字属性，则不处理
		dataModel.deleteInDB();//删除当前表行
		return false;
	}
	
	/***
	 * 绑定層次字典（樹狀字典，表格式字典）
	 * @param cell
	 */
	private static void bindingNewDictionaryLayoutInput(final UniValueCell cell,
			final TextView editText, final IUniViewContainer container) {
		// Fragment-based dictionary for the level and no-level types. The flow matches
		// bindingDictionaryLayoutInput, plus scrolling when the panel shows and reset when it
		// closes.
		final ICellEditListener formViewListener = container.getListViewListener();
		Uni_DictionaryFragment.DicLayoutPanelListener panelListener = new Uni_DictionaryFragment.DicLayoutPanelListener() {
			@Override
			public void closePanelListener(Uni_DictionaryFragment panel,boolean callBack, DictionaryItem selectItem,String inputValue) {
				// Matching old and new codes close the panel without calling any listener or
				// writing anything.
				String oldValue = cell.getContainer().getValue(cell);
				String newValue = selectItem == null ? "" : selectItem.code;
				if(oldValue.equals(newValue)){//字典值相等
					panel.closePanel();
					return;
				}
				if(formViewListener != null){
					if(formViewListener.onCellChanging(cell, newValue)){
						panel.closePanel();
						return;
					}
				}
				if(updateDataRowWhenChangeKeyFields(cell,newValue))return;
				String valu = newValue;
				if(selectItem != null){					
					valu = (selectItem.code.equals(selectItem.name)) ?  selectItem.code :  (selectItem.code + "-" + selectItem.name);
				}
				editText.setText(valu);
				UniInputTemplate.onDataInput(cell, editText, newValue);
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, newValue);
				}
				panel.closePanel();
			}

			@Override
			public void afterPanelShow(Uni_DictionaryFragment panel) {
				scrollContainer(editText,panel.getParentView(),container);
			}

			@Override
			public void afterPanelClose() {
				// The container is reset here, after close, instead of in the close listener as
				// the date and GPS panels do.
				container.resetPosition();
			}
		};
		List <DictionaryItem> dictionary = getCellDictionary(cell);
		StructField field = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		
		Uni_DictionaryFragment panel = new Uni_DictionaryFragment(editText.getContext(), dictionary, editText, editText.getText().toString(),field.toString());
		panel.setPanelListener(panelListener);
		panel.showPanel();
	}

	/**
	 * The dictionary is fetched through the cell's own data row for the given field, so its items
	 * may depend on that row.
	 */
	private static List<DictionaryItem> getCellDictionary(UniValueCell cell) {
		StructField field = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());		
		DataRow dataModel = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
				
		return  dataModel.getDictionary(field).getDictionaryItems();
	}

	/**
	 * Tree-category dictionary. Unlike the layout panels, it starts from the container's stored
	 * value rather than the label text.
	 */
	public static void bindingTreeCategoryInput(final UniValueCell cell,
			final TextView editText,final IUniViewContainer container) {
		final ICellEditListener formViewListener = container.getListViewListener();
		List <DictionaryItem> dictionary = getCellDictionary(cell);
		Uni_TreeCategoryPanel.dicTreeCategoryPanelListener panelListener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {
			@Override
			public void closePanelListener(Uni_TreeCategoryPanel panel, boolean callBack, DictionaryItem selectItem,String inputValue) {
				String oldValue = cell.getContainer().getValue(cell);
				String newValue = selectItem == null ? "" : selectItem.code;
				if(oldValue.equals(newValue)){//字典值相等
					panel.dissmissPanel();
					return;
				}

				if(formViewListener != null){
					if(formViewListener.onCellChanging(cell, newValue)){
						// A veto from onCellChanging returns without dismissing, so the tree panel
						// stays open for another choice.
						return;
					}
				}
				updateDataRowWhenChangeKeyFields(cell,newValue);
				// A selected item always shows as "code-name" here, even when code and name are
				// equal; no selection shows the empty value.
				editText.setText(selectItem==null?newValue:selectItem.code + "-" + selectItem.name);
				onDataInput(cell, editText, newValue);
				if(formViewListener != null){
					formViewListener.afterCellChanged(cell, newValue);
				}
				panel.dissmissPanel();
			}
		};
		StructField field = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());		
		Uni_TreeCategoryPanel panel = new Uni_TreeCategoryPanel(editText.getContext(), dictionary, editText, cell.getContainer().getValue(cell),field.toString());
		panel.setPanelListener(panelListener);
		panel.showPanel();
	}


	/**
	 * Shared write-back step. The order is: container value, then form rules, then row save, then
	 * last-input memory. It returns true on every path.
	 */
	public static boolean onDataInput(UniValueCell cell, TextView textView, String text){
        IUniViewContainer container = cell.getContainer();
        container.setValue(cell, text);
        
		// Rules run only for UniForm containers and come after setValue, so they see the new
		// value.
		if (container instanceof UniForm)
		{
			((UniForm) container).applyRule(cell);
		}
        DataRow tr = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
        // The row is fetched again after the rules run and saved for this field only.
        tr.save(cell.getField());
		StructField field = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		// Fields with useLastInput remember the raw text, for example the code, not the
		// "code-name" label.
		if(field.useLastInput){//记录最后输入
			field.saveLastInput(text);
		}
        return true;
    }
}
