/*
 * Routes a tap on a form cell to the input panel that matches the field's input type, then writes
 * the chosen value to the text view, the cell's container and the stored data row. binding reads
 * the cell from the view's tag and checks its yes/no state: R and RC cells only get a toast, N and
 * NC cells need a confirmation dialog, and other cells open at once. bindingPanel asks DataManager
 * for the field's UniInputType and calls one bindingX method. That method builds a close listener
 * and shows a panel or fragment. On close, the listener calls InputPanelListen.onPanelclose, may
 * let ICellEditListener veto through onCellChanging, then calls onDataInput and afterCellChanged.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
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
import com.draderio.mapzone.uniform.panel2.utils.InputPanelListen;
import com.draderio.mapzone.uniform.panel2.utils.Uni_DictionaryFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_GPSFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_NumberFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_TextFragment;
import com.draderio.mapzone.uniform.view.ICellEditListener;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Every member is static, and being abstract keeps the class from being instantiated.
 */
public abstract class UniInputTemplateNew {

	/*
	 * note 获取value的输入类型，打开不同的面板，并提供编辑处理
	 * param editText: 一个文本编辑框，用于获取和设置值
	 * panelListen: 一个事件监听器，用于在面板关闭时进行回调
	 * formViewListener: 一个事件监听器，用于监听面板的打开、关闭、点击、改变等事件
	 */
	public static void binding(TextView editText, final InputPanelListen panelListen,
							   final ICellEditListener formViewListener) {
		// The view's tag must hold a UniValueCell; any other object throws ClassCastException
		// here, and a null tag fails at the state check below.
		final UniValueCell cell = (UniValueCell) editText.getTag();
		// Read-only cells stop here after the toast, so no panel or dialog opens for them.
		if (whenClickReadonlyCell(cell, formViewListener))
			return;
		// N and NC cells can be edited, but only after the user confirms. The panel opens from the
		// positive button, and the negative button just closes the dialog.
		if (isReadonlyForceInputCell(cell)){
			AlertDialog.Builder dialog = new AlertDialog.Builder(cell.view.getContext());
			dialog.setMessage(R.string.not_edit_warning_dialog).setTitle("提示")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bindingPanel(editText,panelListen,formViewListener);
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton("取消",null);
			dialog.create().show();
		}
		else {
			bindingPanel(editText,panelListen,formViewListener);
		}
	}


	/**
	 * Returns true for the R and RC states after showing the toast. It calls onClickUnEditableCell
	 * only when a listener is given, and returns true either way. Any other state returns false
	 * with no side effect.
	 */
	private static boolean whenClickReadonlyCell(UniValueCell cell, ICellEditListener formViewListener) {
		if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateR || cell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
			Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
			if (formViewListener == null)
				return true;
			else {
				formViewListener.onClickUnEditableCell(cell);
				return true;
			}
		} else
			return false;
	}

	/**
	 * Marks the N and NC states, which binding treats as editable only after the confirmation
	 * dialog.
	 */
	private static boolean isReadonlyForceInputCell(final UniValueCell cell) {
		return cell.cellYNState == UniCell.UniCellYNState.CellYNStateN
				|| cell.cellYNState == UniCell.UniCellYNState.CellYNStateNC;
	}
	/**
	 * param editText 显示单元格值的文本组件
	 * param formViewListener 其余参数详见上一个方法
	 */
	private static void bindingPanel(final TextView editText, final InputPanelListen panelListen,
							  final ICellEditListener formViewListener){
		final UniValueCell cell = (UniValueCell) editText.getTag();
		// The input type comes from DataManager by table and field name. A type with no case below
		// opens nothing, and a null type would throw NullPointerException at the enum switch.
		final UniInputType inputType = DataManager.getInstance().getInputType(cell.getTable(), cell.getField());
		switch (inputType) {
			case UniValueFormatText: // 文本字符类型打开文字编辑面板
				bindingNewTextInput(cell, editText,panelListen,formViewListener);
				break;
			case UniValueFormatDate:
				bindingDateInput(cell, editText,panelListen,formViewListener);
				break;
			case UniValueFormatDateAndTime:
				bindingDateAndTimeInput(cell, editText,panelListen,formViewListener);
				break;
			case UniValueFormatTime:
				bindingTimeInput(cell, editText,panelListen,formViewListener);
				break;
			case UniValueFormatInt:
				bindingNewIntInput(cell, editText,panelListen,formViewListener);
				break;
			case UniValueFormatDouble:
				bindingNewDoubleInput(cell, editText,panelListen,formViewListener);
				break;
			case UniValueFormatLevelDictionary:
			case UniValueFormatNoLevelDictionary: // 打开字典
				// Level and no-level dictionaries both use the fragment panel, while
				// UniValueFormatLayoutDictionary uses the older Uni_DictionaryLayoutPanel.
				bindingNewDictionaryLayoutInput(cell, editText,panelListen,formViewListener);
				break;
			case UniValueFormatGPSX:
			case UniValueFormatGPSY:
			case UniValueFormatGPSZ:
			case UniValueFormatGPSTime: // 打开GPS面板
				// All four GPS types share one fragment, and inputType decides which reading is
				// written to the cell.
				bindingNewGPSInput(cell, editText,panelListen,inputType,formViewListener);
				break;
			case UniValueFormatLayoutDictionary:
				bindingDictionaryLayoutInput(cell, editText,panelListen,formViewListener);
				break;
			case UniValueFormatTreeCategorg:
				bindingTreeCategoryInput(cell, editText,panelListen,formViewListener);
				break;
		}
	}

	private static void bindingNewDictionaryLayoutInput(final UniValueCell cell, final TextView editText,
														final InputPanelListen panelListen,
														final ICellEditListener formViewListener){
		// Close flow: onPanelclose runs first. A cancelled close, a code equal to the stored
		// value, or a veto from onCellChanging all close the panel without writing. Otherwise the
		// listener runs the key-field check, shows the text and stores the code.
		Uni_DictionaryFragment.DicLayoutPanelListener listener = new Uni_DictionaryFragment.DicLayoutPanelListener() {
			@Override
			public void closePanelListener(Uni_DictionaryFragment dialogPanel, boolean ensure, DictionaryItem item, String SearchText) {
				panelListen.onPanelclose();
				if (!ensure) {
					dialogPanel.closePanel();
					return;
				}
				// The chosen code is compared with the container's stored value and not with the
				// displayed text, because the display can be "code-name" while the stored value is
				// only the code.
				String content = cell.getContainer().getValue(cell);
				// A null item means the value was cleared, so the code used is the empty string.
				String value = item == null ? "" : item.code;
				if (content.equals(value)) {
					dialogPanel.closePanel();
					return;
				}
				if (formViewListener != null) {
					if (formViewListener.onCellChanging(cell, value)) {
						dialogPanel.closePanel();
						return;
					}
				}
				updateDataRowWhenChangeKeyFields(cell, value);
				String display;
				// Display example: code "01" with name "Forest" shows "01-Forest", and code "A"
				// with name "A" shows just "A". A null item shows the empty value.
				if(item != null){
					if(item.code.equals(item.name)){
						display = item.code;
					}
					else
						display = item.code+"-"+item.name;
				}
				else
					display = value;
				editText.setText(display);
				// onDataInput receives the bare code, so the row stores "01" even though the view
				// shows "01-Forest".
				onDataInput(cell, editText, value);
				if (formViewListener != null)
					formViewListener.afterCellChanged(cell, value);
				dialogPanel.closePanel();
			}
		};
		List<DictionaryItem> listDic = getCellDictionary(cell);
		StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		// The fragment gets the displayed text as its starting value and the field's
		// StructField.toString() as its title.
		Uni_DictionaryFragment fragment = new Uni_DictionaryFragment(editText.getContext(),listDic,editText,editText.getText().toString(),structField.toString());
		fragment.setPanelListener(listener);
		fragment.showPanel();
		if (formViewListener != null)
			formViewListener.openFragment(fragment);
	}

	private static void bindingDateAndTimeInput(UniValueCell cell, final TextView editText,
												 final InputPanelListen panelListen,
												 final ICellEditListener formViewListener) {
		// This listener has no ensure flag and no onCellChanging check, so each callback writes a
		// value.
		Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
			@Override
			public void closePanelListener(DialogInterface dialogPanel, String time) {
				panelListen.onPanelclose();
				// The picker text is cut at the first 日 and split on 年 and 月: "Y年M月D日h:m" gives
				// "Y-M-D". If 年 or 月 is missing, the [1] index throws
				// ArrayIndexOutOfBoundsException.
				String startDate = time.substring(0,time.indexOf("日")+1).split("年")[0]+"-"+time.substring(0,time.indexOf("日")+1).split("年")[1].split("月")[0]
						+"-"+time.substring(0,time.indexOf("日")+1).split("年")[1].split("月")[1].split("日")[0];
				// Everything after 日 is the time, and ":00" adds seconds, so "h:m" becomes
				// "h:m:00".
				String startTime = time.substring(time.indexOf("日")+1)+":00";
				// The date and time are joined with no separator between them, so this exact
				// string goes to the view and the row.
				String value = startDate+startTime;
				editText.setText(value);
				// 对数据表中某一单元格的数据进行更改或做某些操作
				onDataInput(cell, editText, value);
				dialogPanel.dismiss();
				if (formViewListener != null) {
					formViewListener.afterCellChanged(cell, value);
				}
			}
		};
		// The mode string "datetime" is the only difference from the date and time variants, which
		// pass "date" and "time".
		Uni_DateTimePickDialogUtil dateTimePickDialog = new Uni_DateTimePickDialogUtil(
				editText.getContext(), "", "datetime",editText);
		dateTimePickDialog.setPanelListener(listener);
		dateTimePickDialog.dateTimePicKDialog(editText);
	}

	/**
	 * note 绑定GPS面板
	 * param	//同上
	 */
	private static void bindingGPSInput(final UniValueCell cell, final TextView editText, final UniInputType inputType,
										final ICellEditListener formViewListener) {
		// The older GPS path only installs a click listener, so the panel opens on a later tap and
		// not at once. It does not call InputPanelListen, does not read ensure, and reads
		// gPSStatistics without a null check.
		editText.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				Uni_GPSPanel.GPSPanelListener listener = new Uni_GPSPanel.GPSPanelListener() {
					@Override
					public void closePanelListener(Uni_GPSPanel dialogPanel, boolean ensure, GPSStatistics gPSStatistics) {
						double lng = gPSStatistics.getLongitude();
						double lat = gPSStatistics.getLatitude();
						double altitude = gPSStatistics.getAltitude();
						String gpsTime = gPSStatistics.getGpsTime();
						// "#.###" keeps at most three decimals and drops trailing zeros. For
						// example, 116.40739 gives "116.407" and 12.0 gives "12". Digits use the
						// default locale's symbols.
						DecimalFormat df = new DecimalFormat("#.###");
						if (inputType == UniInputType.UniValueFormatGPSZ) {
							editText.setText(df.format(altitude) + "");
							// 对数据表中某一单元格的数据进行更改或做某些操作
							onDataInput(cell, editText, df.format(altitude) + "");
							dialogPanel.dissmissPanel();
							if (formViewListener != null)
								formViewListener.afterCellChanged(cell, df.format(altitude) + "");
						}else if (inputType == UniInputType.UniValueFormatGPSTime) {
							// 如果有专门的时间单元格？
							if (gpsTime == null)
								gpsTime = "";
							editText.setText(gpsTime);
							// 对数据表中某一单元格的数据进行更改或做某些操作
							onDataInput(cell, editText, gpsTime);
							dialogPanel.dissmissPanel();
							if (formViewListener != null)
								formViewListener.afterCellChanged(cell, gpsTime + "");
						}
						else {
							// coordinate is the one this cell holds: longitude for GPSX, latitude
							// for GPSY.
							double coordinate = inputType == UniInputType.UniValueFormatGPSX ? lng : lat;
							// The cell stores coordinate, which is longitude for GPSX and latitude
							// for GPSY.
							double otherCoordinate = inputType == UniInputType.UniValueFormatGPSX ? lat : lng;
							editText.setText(df.format(coordinate) + "");
							// 对数据表中某一单元格的数据进行更改或做某些操作
							onDataInput(cell, editText, df.format(coordinate) + "");
							dialogPanel.dissmissPanel();
							if (formViewListener != null)
								formViewListener.afterCellChanged(cell, df.format(otherCoordinate));
						}
					}
				};
				Uni_GPSPanel gpsPanel = new Uni_GPSPanel(editText.getContext(),editText);
				gpsPanel.setPanelListener(listener);
				gpsPanel.showPanel();
			}
		});
	}
	private static void bindingNewGPSInput(final UniValueCell cell, final TextView editText,
										   final InputPanelListen panelListen,final UniInputType inputType,final ICellEditListener formViewListener) {
		Uni_GPSFragment.GPSPanelListener listener = new Uni_GPSFragment.GPSPanelListener() {
			@Override
			public void closePanelListener(Uni_GPSFragment dialogPanel, boolean ensure, GPSStatistics gPSStatistics) {
				// ensure is not read, so closing the fragment always writes a reading to the cell.
				panelListen.onPanelclose();
				double longitude = 0.0;
				double latitude = 0.0;
				double altitude = 0.0;
				String gpsTime = "";
				// With no statistics, the defaults stay in place, so coordinate and altitude cells
				// get "0" and time cells get "".
				if(gPSStatistics != null){
					longitude = gPSStatistics.getLongitude();
					latitude = gPSStatistics.getLatitude();
					altitude = gPSStatistics.getAltitude();
					gpsTime = gPSStatistics.getGpsTime();
				}
				DecimalFormat df = new DecimalFormat("#.###");
				if (inputType == UniInputType.UniValueFormatGPSZ) {
					editText.setText(df.format(altitude) + "");
					// 对数据表中某一单元格的数据进行更改或做某些操作
					onDataInput(cell, editText, df.format(altitude) + "");
					dialogPanel.closePanel();
					if (formViewListener != null)
						formViewListener.afterCellChanged(cell, df.format(altitude) + "");
				}else if (inputType == UniInputType.UniValueFormatGPSTime) {
					// 如果有专门的时间单元格？
					// Null time is stored as "" so the text view and row never receive null.
					if (gpsTime == null)
						gpsTime = "";
					editText.setText(gpsTime);
					// 对数据表中某一单元格的数据进行更改或做某些操作
					onDataInput(cell, editText, gpsTime);
					dialogPanel.closePanel();
					if (formViewListener != null)
						formViewListener.afterCellChanged(cell, gpsTime + "");
				}
				else {
					// coordinate is longitude for GPSX and latitude otherwise. Only it is shown and
					// stored.
					double coordinate = inputType == UniInputType.UniValueFormatGPSX ? longitude : latitude;
					double otherCoordinate = inputType == UniInputType.UniValueFormatGPSX ? latitude : longitude;
					editText.setText(df.format(coordinate) + "");
					// 对数据表中某一单元格的数据进行更改或做某些操作
					onDataInput(cell, editText, df.format(coordinate) + "");
					dialogPanel.closePanel();
					if (formViewListener != null)
						formViewListener.afterCellChanged(cell, df.format(otherCoordinate));
				}
			}
		};
		// The fragment title comes from getTitle, which is the field's StructField.toString().
		Uni_GPSFragment gpsFragment = new Uni_GPSFragment(editText.getContext(),getTitle(cell),editText);
		gpsFragment.setPanelListener(listener);
		gpsFragment.showPanel();
	}
	/**
	 * note 绑定文本编辑面板
	 */
	public static void bindingNewTextInput(final UniValueCell cell, final TextView editText,
									   final InputPanelListen panelListen, final ICellEditListener formViewListener){
		// Unlike the number fragments, text input runs the key-field check before writing and has
		// no onCellChanging veto.
		Uni_TextFragment.TextPanelListener listener = new Uni_TextFragment.TextPanelListener() {
			@Override
			public void closePanelListener(Uni_TextFragment dialogPanel, boolean ensure, String text) {
				panelListen.onPanelclose();
				// ensure is false when the text is unchanged; the panel then closes without
				// writing. A changed text is written, including an empty one.
				if (!ensure) {
					dialogPanel.closePanel();
					return;
				}
				// This runs before onDataInput, so a key field's record is deleted while the row
				// still holds the old value, and the row is then saved with the new text.
				updateDataRowWhenChangeKeyFields(cell,text);
				editText.setText(text);
				onDataInput(cell, editText, text);
				dialogPanel.closePanel();
				if (formViewListener != null)
					formViewListener.afterCellChanged(cell, text);
			}
		};
		Uni_TextFragment textFragment = new Uni_TextFragment(editText.getContext(),getTitle(cell),editText);
		textFragment.setPanelListener(listener);
		// The history name is "table-field": table "plot" and field "area" give "plot-area", so
		// history is kept apart per table and field.
		textFragment.setHistoryName(cell.getTable()+"-"+cell.getField());
		textFragment.showPanel();
		if (formViewListener != null) {
			formViewListener.openFragment(textFragment);
		}
	}
	/**
	 * Compares the default display's size and returns true only when height is greater than width.
	 * A square display returns false.
	 */
	private static boolean getDictionary(Context context){
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
		if (metric.heightPixels > metric.widthPixels)
			return true;
		else
			return false;
	}

	/**
	 * note 绑定普通文本编辑的事件
	 * param //同上
	 */
	public static void bindingTextInput(final UniValueCell cell, final TextView editText, final InputPanelListen panelListen,
										final ICellEditListener formViewListener) {
		// The older text path installs a click listener and opens Uni_TextPanel on each tap. Its
		// close handler does not check ensure, has no veto and does not call onPanelclose, so
		// every close writes the text.
		editText.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				final Uni_TextPanel.textPanelListener listener = new Uni_TextPanel.textPanelListener() {
					@Override
					public void closePanelListener(Uni_TextPanel dialogPanel, boolean ensure, String text) {
						updateDataRowWhenChangeKeyFields(cell,text);
						editText.setText(text);
						onDataInput(cell, editText, text);
						dialogPanel.dissmissPanel();
						if (formViewListener != null)
							formViewListener.afterCellChanged(cell, text);
					}
				};
				// The panel starts from the view's current text rather than the container's stored
				// value.
				Uni_TextPanel panel = new Uni_TextPanel(editText.getContext(),getTitle(cell),editText.getText().toString(),editText);
				panel.setPanelListener(listener);
				panel.showPanel();
			}
		});
	}
	//获取标题
	private static String getTitle(UniValueCell cell){
		// The title is the StructField's toString() for this cell's table and field, which the
		// other panels also use for their headers.
		String value = cell.getField();
		StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(value);
		return structField.toString();
	}

	/**
	 * note 绑定日期编辑的事件
	 * param //同上
	 */
	public static void bindingDateInput(final UniValueCell cell,final TextView editText,
										final InputPanelListen panelListen, final ICellEditListener formViewListener) {
		// Keeps only the date part of the picker text. The part after 日 is dropped, so "Y年M月D日h:m"
		// stores "Y-M-D".
		Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener(){
			@Override
			public void closePanelListener(DialogInterface dialogPanel, String time) {
				panelListen.onPanelclose();
				String startDate = time.substring(0,time.indexOf("日")+1).split("年")[0]+"-"+time.substring(0,time.indexOf("日")+1).split("年")[1].split("月")[0]
						+"-"+time.substring(0,time.indexOf("日")+1).split("年")[1].split("月")[1].split("日")[0];
				editText.setText(startDate);
				// 对数据表中某一单元格的数据进行更改或做某些操作
				onDataInput(cell, editText, startDate);
				dialogPanel.dismiss();
				if (formViewListener != null) {
					formViewListener.afterCellChanged(cell, startDate);
				}
			}
		};
		Uni_DateTimePickDialogUtil dateTimePickDialog = new Uni_DateTimePickDialogUtil(
				editText.getContext(), "", "date", editText);
		dateTimePickDialog.setPanelListener(listener);
		dateTimePickDialog.dateTimePicKDialog(editText);
	}

	/**
	 * note 绑定时间编辑的事件
	 * param //同上
	 */
	public static void bindingTimeInput(final UniValueCell cell,final TextView editText,
										final InputPanelListen panelListen,final ICellEditListener formViewListener) {
		final Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
			@Override
			public void closePanelListener(DialogInterface dialogPanel, String time) {
				panelListen.onPanelclose();
				// In time mode the text may lack 日. indexOf then returns -1, so substring(0) keeps
				// the whole string and "14:30" becomes "14:30:00".
				String startTime = time.substring(time.indexOf("日")+1)+":00";
				editText.setText(startTime);
				// 对数据表中某一单元格的数据进行更改或做某些操作
				onDataInput(cell, editText, startTime);
				dialogPanel.dismiss();
				if (formViewListener != null) {
					formViewListener.afterCellChanged(cell, startTime);
				}
			}
		};
		Uni_DateTimePickDialogUtil dateTimePickDialog = new Uni_DateTimePickDialogUtil(
				editText.getContext(), "", "time", editText);
		dateTimePickDialog.setPanelListener(listener);
		dateTimePickDialog.dateTimePicKDialog(editText);
	}

	/**
	 * note 绑定数字编辑框事件
	 * param //同
	 */
	public static void bindingIntInput(final UniValueCell cell, final TextView editText, final InputPanelListen panelListen,
									   final ICellEditListener formViewListener) {
		// The older integer path installs a click listener. If onCellChanging vetoes, it returns
		// without dismissing, so the panel stays open. It ignores ensure, and it calls
		// afterCellChanged before setting the view's text.
		editText.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				final Uni_NumberPanel.numPanelListener listener = new Uni_NumberPanel.numPanelListener() {
					@Override
					public void closePanelListener(Uni_NumberPanel dialogPanel, boolean ensure, String text) {
						if (formViewListener != null) {
							if (formViewListener.onCellChanging(cell, text))
								return;
						}
						updateDataRowWhenChangeKeyFields(cell,text);
						onDataInput(cell, editText, text);
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, text);
						}
						editText.setText(text);
						dialogPanel.dissmissPanel();
					}
				};
				// The last argument is false here and true in bindingDoubleInput, and it is the
				// only difference between the two panel setups. The panel is also reported through
				// openPanel.
				Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(),getTitle(cell),editText.getText().toString(),false);
				panel.setPanelListener(listener);
				panel.showPanel();
				if (formViewListener != null)
					formViewListener.openPanel(panel);
			}
		});
	}
	public static void bindingNewIntInput(final UniValueCell cell, final TextView editText, final InputPanelListen panelListen,
									   final ICellEditListener formViewListener) {
		Uni_NumberFragment.PanelListener listener = new Uni_NumberFragment.PanelListener() {
			@Override
			public void closePanelListener(Uni_NumberFragment dialogPanel, boolean ensure, String text) {
				panelListen.onPanelclose();
				// A cancel closes the fragment with no write. On a veto the code below returns
				// without closing, so the fragment stays open for another entry.
				if (!ensure) {
					dialogPanel.closePanel();
					return;
				}
				else {
					if (formViewListener != null) {
						if (formViewListener.onCellChanging(cell, text))
							return;
					}
					// Integer input does not run the key-field check, so changing a key field here
					// does not delete the old record.
					editText.setText(text);
					onDataInput(cell, editText, text);
					dialogPanel.closePanel();
					if (formViewListener != null) {
						formViewListener.afterCellChanged(cell, text);
					}
				}
			}
		};
		// false here and true in bindingNewDoubleInput is the only difference between the two
		// fragment setups.
		Uni_NumberFragment fragment = new Uni_NumberFragment(editText.getContext(),getTitle(cell),editText,false);
		fragment.setPanelListener(listener);
		fragment.showPanel();
		if (formViewListener != null)
			formViewListener.openFragment(fragment);
	}


	/**
	 * note 绑定double
	 */
	public static void bindingDoubleInput(final UniValueCell cell, final TextView editText,final InputPanelListen panelListen,
										  final ICellEditListener formViewListener) {
		// Same as bindingIntInput, but it passes true to the panel, skips the key-field check and
		// does not report the panel through openPanel.
		editText.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				final Uni_NumberPanel.numPanelListener listener = new Uni_NumberPanel.numPanelListener() {
					@Override
					public void closePanelListener(Uni_NumberPanel dialogPanel, boolean ensure, String text) {
						if (formViewListener != null) {
							if (formViewListener.onCellChanging(cell, text))
								return;
						}
						editText.setText(text);
						onDataInput(cell, editText, text);
						dialogPanel.dissmissPanel();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, text);
						}
					}
				};
				Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(),getTitle(cell),editText.getText().toString(),true);
				panel.setPanelListener(listener);
				panel.showPanel();
			}
		});
	}

	public static void bindingNewDoubleInput(final UniValueCell cell, final TextView editText,final InputPanelListen panelListen,
											 final ICellEditListener formViewListener) {
		// Mirrors bindingNewIntInput, including leaving the fragment open after a veto. Only the
		// true flag passed to the fragment differs.
		Uni_NumberFragment.PanelListener listener = new Uni_NumberFragment.PanelListener() {
			@Override
			public void closePanelListener(Uni_NumberFragment dialogPanel, boolean ensure, String text) {
				panelListen.onPanelclose();
				if (!ensure) {
					dialogPanel.closePanel();
					return;
				}
				else {
					if (formViewListener != null) {
						if (formViewListener.onCellChanging(cell, text))
							return;
					}
					editText.setText(text);
					onDataInput(cell, editText, text);
					dialogPanel.closePanel();
					if (formViewListener != null) {
						formViewListener.afterCellChanged(cell, text);
					}
				}
			}
		};
		Uni_NumberFragment fragment = new Uni_NumberFragment(editText.getContext(),getTitle(cell),editText,true);
		fragment.setPanelListener(listener);
		fragment.showPanel();
		if (formViewListener != null)
			formViewListener.openFragment(fragment);
	}

	/**
	 * note 绑定分层选中字典的事件
	 */
	public static void bindingDictionaryLayoutInput(final UniValueCell cell, final TextView editText,
													final InputPanelListen panelListen,
													final ICellEditListener formViewListener) {
		// The item list is loaded before the panel is built, from the cell's own data row.
		List<DictionaryItem> listDic = getCellDictionary(cell);
		Uni_DictionaryLayoutPanel.dicLayoutPanelListener listener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {
			@Override
			public void closePanelListener(Uni_DictionaryLayoutPanel dialogPanel, boolean ensure, DictionaryItem item, String text) {
				panelListen.onPanelclose();
				String content = cell.getContainer().getValue(cell);
				String value = item == null ? "" : item.code;
				if (content.equals(value)) {
					dialogPanel.dissmissPanel();
					return;
				}
				if (formViewListener != null) {
					// Unlike the number paths, a veto here still dismisses the panel, with nothing
					// written.
					if (formViewListener.onCellChanging(cell, value)) {
						dialogPanel.dissmissPanel();
						return;
					}
				}
				updateDataRowWhenChangeKeyFields(cell,value);
				String display;
				if(item != null){
					if(item.code.equals(item.name)){
						display = item.code;
					}
					else
						display = item.code+"-"+item.name;
				}
				else
					display = value;
				editText.setText(display);
				onDataInput(cell, editText, value);
				if (formViewListener != null)
					formViewListener.afterCellChanged(cell, value);
				// The panel is dismissed only after afterCellChanged has run, so listeners see the
				// new value while the panel is still up.
				dialogPanel.dissmissPanel();
			}
		};
		StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		Uni_DictionaryLayoutPanel dictionaryLayoutPanel = new Uni_DictionaryLayoutPanel(editText.getContext(),listDic,editText,editText.getText().toString(),structField.toString());
		dictionaryLayoutPanel.setPanelListener(listener);
		dictionaryLayoutPanel.showPanel();
		if (formViewListener != null)
			formViewListener.openPanel(dictionaryLayoutPanel);
	}

	/**
	 * Items come from the data row at the cell's row index through
	 * DataRow.getDictionary(structField), not straight from the table schema.
	 */
	private static List<DictionaryItem> getCellDictionary(UniValueCell cell) {
		StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		List<DictionaryItem> listDic = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex())
				.getDictionary(structField).getDictionaryItems();
		return listDic;
	}

	/**
	 * note 绑定树形字典的事件
	 */
	public static void bindingTreeCategoryInput(final UniValueCell cell, final TextView editText,
												final InputPanelListen panelListen,
												final ICellEditListener formViewListener) {
		List<DictionaryItem> listDic = getCellDictionary(cell);
		// Close flow matches the layout dictionary, with two differences: a veto returns without
		// dismissing, and the display always joins code and name.
		Uni_TreeCategoryPanel.dicTreeCategoryPanelListener listener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {

			@Override
			public void closePanelListener(Uni_TreeCategoryPanel dialogPanel, boolean ensure, DictionaryItem item,
										   String text) {
				panelListen.onPanelclose();
				String content = cell.getContainer().getValue(cell);
				String value = item == null ? "" : item.code;
				if (content.equals(value)) {
					dialogPanel.dissmissPanel();
					return;
				}
				if (formViewListener != null) {
					if (formViewListener.onCellChanging(cell, value)) {
						// Returning here leaves the tree panel open after a veto, so the user can
						// choose again.
						return;
					}
				}
				updateDataRowWhenChangeKeyFields(cell, value);
				// Even when code and name are equal, both are shown. Code "03" and name "Oak" give
				// "03-Oak", and "A"/"A" gives "A-A".
				String display = item == null ? value : item.code + "-" + item.name;
				editText.setText(display);
				onDataInput(cell, editText, value);
				if (formViewListener != null)
					formViewListener.afterCellChanged(cell, value);
				dialogPanel.dissmissPanel();
			}
		};
		StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		// The tree panel starts from the container's stored code, whereas the layout dictionary
		// starts from the displayed text.
		Uni_TreeCategoryPanel treeCategoryPanel = new Uni_TreeCategoryPanel(editText.getContext(),listDic,editText,cell.getContainer().getValue(cell),structField.toString());
		treeCategoryPanel.setPanelListener(listener);
		treeCategoryPanel.showPanel();
		if (formViewListener != null)
			formViewListener.openPanel(treeCategoryPanel);
	}

	/**
	 * note 当数据输入的时候调用的方法
	 * param cell 数据表的单元格    editText 显示单元格内容的文本组件  intput 更改后的数据
	 * return true
	 */
	public static boolean onDataInput(UniValueCell cell, TextView editText, String input) {
		// The container value and rules are updated only when the cell has a form. setValue runs
		// before applyRule so the rules see the new input.
		if (cell.getForm() != null) {
			IUniViewContainer container = cell.getContainer();
			container.setValue(cell, input);
			if (container instanceof UniForm) {
				((UniForm) container).applyRule(cell);
			}
		}
		// The row write happens whether or not a form exists, using the container to find the row
		// by table and row index.
		DataRow currentRow = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
		currentRow.setValue(cell.getField(), input);
		currentRow.save(cell.getField());
		StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		// Fields flagged useLastInput also remember this input through saveLastInput. Returns true
		// on every path.
		if (structField.useLastInput) {
			structField.saveLastInput(input);
		}
		return true;
	}


	/**
	 * Converts decimal degrees to degrees, minutes and seconds. 30.5 gives d=30, m=30 and
	 * s=(30.5-30-0.5)*60=0, so the result is "30°30′0.000000″". Text that does not parse returns
	 * "".
	 */
	private static String formatToDDMMSS(String degree) {
		try {
			double dd = Double.parseDouble(degree);
			int d = (int) dd;
			int m = (int) ((dd - d) * 60);
			double s = (dd - d - m / 60.0) * 60;
			return String.format("%d°%d′%f″", d, m, s);
		} catch (Exception e) {
			return "";
		}

	}
	/*
	* arglist:单元格，value2:新设置的关键字值
	* 关键字段被修改时删除数据库中的原记录
	* */
	private static boolean updateDataRowWhenChangeKeyFields(Object arglist,String value2){
		// Anything that is not a UniValueCell returns false with no effect.
		if(!(arglist instanceof UniValueCell))
			return false;
		UniValueCell cell = (UniValueCell) arglist;
		IUniViewContainer container = cell.getContainer();
		if(container instanceof UniForm){
			// In a UniForm whose table cache holds at most one row for this table, it returns
			// before any deletion.
			if(((UniForm) container).getDataTableCache().getTableCache(cell.getTable()).size() <= 1)
				return false;
		}
		DataRow dataRow = container.getDataRow(cell.getTable(),cell.getRowIndex());
		// For a key field, the row's stored record is deleted before the new value is saved. Both
		// branches return false.
		if(dataRow.isKeyField(cell.getField())){
			dataRow.deleteInDB();
			return false;
		}
		else
			return false;
	}
}
