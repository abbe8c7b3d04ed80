/*
 * Turns a form cell's TextView into an editor. binding checks the cell's read/write state.
 * bindingPanel then looks up the field's input type in DataManager and attaches a click listener
 * that opens a matching panel or picker: text, number, date/time, dictionary list, tree category
 * or GPS. Most close callbacks follow the same order: let the ICellEditListener veto or take over
 * the change, delete the row from the database when a key field changes, show the new text,
 * persist it through onDataInput, then call afterCellChanged. onDataInput writes the value to the
 * view container, to the DataRow and, when the field asks for it, to the field's last-input store.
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
import com.draderio.mapzone.uniform.panel2.utils.Uni_DictionaryFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_GPSFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_NumberFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_TextFragment;
import com.draderio.mapzone.uniform.view.ICellEditListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds only static helpers and declares no abstract members, so none of the code below needs an
 * instance.
 */
public abstract class UniInputTemplate {
	/**
	 * 绑定文本框列编辑：根据输入类型给文本绑定不同类型的点击事件-包含此编辑框仅允许查看的逻辑
	 *
	 * @param view 单元格界面TextView
	 */
	public static void binding(final TextView view, final ICellEditListener formViewListener) {
		// The view's tag must be the UniValueCell it displays. A tag of another type throws
		// ClassCastException here, and a null tag fails at the state check on the next line.
		UniValueCell cell = (UniValueCell) view.getTag();
		// States R and RC are view-only. A toast is shown, the listener is told, and no editor is
		// bound.
		if (whenClickReadonlyCell(cell, formViewListener)) {
			return;
		}
		// 提示输入用户是否录入此单元格
		if (isReadonlyForceInputCell(cell)) {
			// 只读需要强制录入单元格提示录入
			AlertDialog.Builder builder = new AlertDialog.Builder(cell.view.getContext());
			// States N and NC are bound only after the user presses confirm in this dialog. Cancel
			// has no handler, so it binds nothing.
			builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						// 判断确认按钮动作
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bindingPanel(view, formViewListener);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else {
			// Every state other than R, RC, N and NC is bound without asking.
			bindingPanel(view, formViewListener);
		}
	}

	/**
	 * Nothing opens here. Each branch only installs an OnClickListener on the view, so the editor
	 * appears on the view's next click. A View keeps one click listener, so each call replaces the
	 * one set before.
	 */
	private static void bindingPanel(final TextView view, final ICellEditListener formViewListener) {
		UniValueCell cell = (UniValueCell) view.getTag();
		if (formViewListener != null) {
			// A true result from beforeCellChanged vetoes binding, and the view keeps whatever
			// click listener it already had.
			if (formViewListener.beforeCellChanged(cell)) {
				return;
			}
		}
		// The input type comes from the table schema, looked up by the cell's table and field
		// names, not from the view.
		UniInputType inputType = DataManager.getInstance().getInputType(cell.getTable(), cell.getField());
		// Switching on an enum throws NullPointerException if getInputType returns null.
		switch (inputType) {
			/** 文本输入 */
			case UniValueFormatText: {
				bindingNewTextInput(cell, view, formViewListener);
				break;
			}
			/** 日期输入 */
			case UniValueFormatDate:
				bindingDateInput(cell, view, formViewListener);
				break;
			/** 日期时间输入 */
			case UniValueFormatDateAndTime: {
				bindingDateAndTimeInput(cell, view, formViewListener);
				break;
			}
			/** 时间输入 */
			case UniValueFormatTime:
				bindingTimeInput(cell, view, formViewListener);
				break;
			/** 整型输入 */
			case UniValueFormatInt: {
				bindingNewIntInput(cell, view, formViewListener);
				break;
			}
			/** 浮点输入 */
			case UniValueFormatDouble:
				bindingNewDoubleInput(cell, view, formViewListener);
				break;
			/** 词典列表录入：有级和无级 */
			case UniValueFormatLevelDictionary:
			// Levelled and unlevelled dictionaries share the fragment-based list panel.
			// UniValueFormatLayoutDictionary below uses the older single-select group panel.
			case UniValueFormatNoLevelDictionary: {
				bindingNewDictionaryLayoutInput(cell, view, formViewListener);
				break;
			}
			/** GPS位置录入：X=经度;Y=纬度;时间 */
			case UniValueFormatGPSX:

			case UniValueFormatGPSY:

			case UniValueFormatGPSZ:
				// All four GPS kinds share one binding. inputType is passed on so the close
				// callback knows which reading to store.
				bindingNewGPSInput(cell, view, inputType, formViewListener);
				break;
			case UniValueFormatGPSTime:
				bindingNewGPSInput(cell, view, inputType, formViewListener);
				break;
			/** 词典列表单级录入 */
			case UniValueFormatLayoutDictionary:
				bindingDictionaryLayoutInput(cell, view, formViewListener);
				break;
			/** 树形词典表录入 */
			case UniValueFormatTreeCategorg:
				bindingTreeCategoryInput(cell, view, formViewListener);
				break;

			// Input types not listed above get no click listener, so a tap on such a cell opens
			// nothing.
			default:
				break;
		}
	}

	/**
	 * Returns true, meaning the tap is consumed, for states R and RC. onClickUnEditableCell is
	 * called only when a listener is present. Returns false for every other state so binding goes
	 * on.
	 */
	private static boolean whenClickReadonlyCell(final UniValueCell cell, final ICellEditListener formViewListener) {
		if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateR
				|| cell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
			Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
			if (formViewListener == null) {
				return true;
			}
			formViewListener.onClickUnEditableCell(cell);
			return true;
		}
		return false;
	}

	/**
	 * True for states N and NC, the cells that can be edited only after the confirmation dialog in
	 * binding.
	 */
	private static boolean isReadonlyForceInputCell(final UniValueCell cell) {
		return cell.cellYNState == UniCell.UniCellYNState.CellYNStateN
				|| cell.cellYNState == UniCell.UniCellYNState.CellYNStateNC;
	}

	/**
	 * 录入词典(有级和无级)列表面板
	 *
	 * @param cell
	 * @param dicTextView
	 */
	private static void bindingNewDictionaryLayoutInput(final UniValueCell cell, final TextView dicTextView, final ICellEditListener formViewListener) {
		dicTextView.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// A new callback is built on each click, so it captures this cell, view and
				// listener.
				Uni_DictionaryFragment.DicLayoutPanelListener dicPanelListener = new Uni_DictionaryFragment.DicLayoutPanelListener() {

					@Override
					public void closePanelListener(Uni_DictionaryFragment panel, boolean isOkOrIsCancel,
					                               DictionaryItem dictionaryInstance, String tag) {

						// The container's stored value is compared with the selected code, not
						// with the view text, because the view may show code-name.
						String originalValue = cell.getContainer().getValue(cell);// 获取当前值
						// Clearing the selection (a null item) maps to an empty code. If the cell
						// was already empty, this counts as no change and the panel just closes.
						String newValue = (dictionaryInstance == null) ? "" : dictionaryInstance.code;
						if (originalValue.equals(newValue)) {// 没有编辑
							panel.closePanel();
							return;
						}
						if (formViewListener != null) {
							// A true result means the listener handled the value itself. The panel
							// closes and nothing is written here.
							if (formViewListener.onCellChanging(cell, newValue)) { // 根据模板内的逻辑改变值
								panel.closePanel();
								return;
							}
						}
						// 键值字段改变时从数据库删除当前记录
						updateDataRowWhenChangeKeyFields(cell, newValue);
						// The display text is the code alone when code and name are equal,
						// otherwise code-name. For example, code 01 with name Forest shows
						// 01-Forest, while only 01 is stored.
						String tagValue = "";
						if (dictionaryInstance != null) {
							if (dictionaryInstance.code.equals(dictionaryInstance.name)) {
								tagValue = dictionaryInstance.code;
							} else {
								tagValue = dictionaryInstance.code + "-" + dictionaryInstance.name;
							}
						} else {
							tagValue = newValue;
						}
						dicTextView.setText(tagValue);
						// Only the code is persisted, never the display text.
						onDataInput(cell, dicTextView, newValue);
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, newValue);
						}
						panel.closePanel();
					}
				};
				// The items come from the current row's dictionary for this field and are fetched
				// again on every click.
				List<DictionaryItem> dic = getCellDictionary(cell);
				StructField field = DataManager.getInstance().getTable(cell.getTable())
						.getStructField(cell.getField());
				// The panel receives the view's current text and the field's display title from
				// StructField.toString.
				Uni_DictionaryFragment panel = new Uni_DictionaryFragment(dicTextView.getContext(), dic, dicTextView, dicTextView.getText().toString(),
						field.toString());
				panel.setPanelListener(dicPanelListener);
				panel.showPanel();
				// openFragment runs after showPanel, so the listener is handed a panel that is
				// already shown.
				if (formViewListener != null) {
					formViewListener.openFragment(panel);
				}
			}

		});
	}

	private static void bindingDateAndTimeInput(final UniValueCell cell, final TextView timeDateTextView,
	                                            final ICellEditListener formViewListener) {
		timeDateTextView.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// The picker's text marks year, month and day with 年, 月 and 日 and puts the time
				// after them. This callback rewrites that text into dash-separated form.
				Uni_DateTimePickDialogUtil.dtPanelListener timePanelListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
					@Override
					public void closePanelListener(DialogInterface DialogInterface, String time) {
						// Symbolic trace: Y年M月D日 followed by T splits on 年 into Y and M月D日, then
						// on 月 into M and D日, then on 日 into D, which gives Y-M-D. Text without 年
						// or 月 makes the [1] index throw.
						String year_Month_Day[] = time.substring(0, time.indexOf("日") + 1).split("年");
						String month_Day[] = year_Month_Day[1].split("月");
						String day[] = month_Day[1].split("日");
						String date = year_Month_Day[0] + "-" + month_Day[0] + "-" + day[0];
						// Everything after 日 is the time part. :00 adds the seconds, and the
						// result is joined to the date with no separator of its own, so any space
						// comes from the picker text.
						String times = time.substring(time.indexOf("日") + 1) + ":00";
						String dateAndTime = date + times;
						timeDateTextView.setText(dateAndTime);
						// The value is stored before the dialog is dismissed and before
						// afterCellChanged, so the listener runs after the row is saved.
						onDataInput(cell, timeDateTextView, dateAndTime);
						DialogInterface.dismiss();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, dateAndTime);
						}
					}
				};
				// The third argument selects the picker mode: datetime here, date and time in the
				// two methods below.
				Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(timeDateTextView.getContext(), "", "datetime",timeDateTextView);
				dateTimePicKDialog.setPanelListener(timePanelListener);
				dateTimePicKDialog.dateTimePicKDialog(timeDateTextView);
			}
		});
	}

	/**
	 * GPS录入 旧有的GPS面板
	 *
	 * @param cell
	 * @param view
	 * @param inputType
	 */
	private static void bindingGPSInput(final UniValueCell cell, final TextView view, final UniInputType inputType,
	                                    final ICellEditListener formViewListener) {

		// Uses the Uni_GPSPanel and the same branching over altitude, time and X/Y as
		// bindingNewGPSInput. bindingPanel routes every GPS type to bindingNewGPSInput.
		view.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {

				Uni_GPSPanel.GPSPanelListener gpsPanelListener = new Uni_GPSPanel.GPSPanelListener() {

					@Override
					public void closePanelListener(Uni_GPSPanel panel, boolean okOrCancle,
					                               GPSStatistics gpsStatistics) {

						double lon = gpsStatistics.getLongitude();
						double lat = gpsStatistics.getLatitude();
						double alt = gpsStatistics.getAltitude();
						String gpsTime = gpsStatistics.getGpsTime();
						// #.### keeps at most three decimals and drops trailing zeros. For
						// example, 116.40739 becomes 116.407 and 30.5 stays 30.5.
						DecimalFormat df = new DecimalFormat("#.###");
						if (inputType == UniInputType.UniValueFormatGPSZ) {
							view.setText(df.format(alt) + "");
							onDataInput(cell, view, df.format(alt) + "");
							panel.dissmissPanel();
							if (formViewListener != null) {
								formViewListener.afterCellChanged(cell, df.format(alt) + "");
							}
							return;
						}

						if (inputType == UniInputType.UniValueFormatGPSTime) {
							if (gpsTime == null) {
								gpsTime = "";
							}
							view.setText(gpsTime);
							onDataInput(cell, view, gpsTime);
							panel.dissmissPanel();
							if (formViewListener != null) {
								formViewListener.afterCellChanged(cell, gpsTime + "");
							}
							return;
						}

						double valueCache = inputType == UniInputType.UniValueFormatGPSX ? lon : lat;
						double xyValue = inputType == UniInputType.UniValueFormatGPSX ? lat : lon;
						view.setText(df.format(valueCache) + "");
						onDataInput(cell, view, df.format(valueCache) + "");
						panel.dissmissPanel();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, df.format(xyValue));
						}
					}

				};

				Uni_GPSPanel gpsPanel = new Uni_GPSPanel(view.getContext(), view);
				gpsPanel.setPanelListener(gpsPanelListener);
				gpsPanel.showPanel();
			}

		});
	}

	/**
	 * 录入GPS（新版面板）
	 *
	 * @param cell
	 * @param view
	 * @param inputType
	 */
	private static void bindingNewGPSInput(final UniValueCell cell, final TextView view, final UniInputType inputType,
	                                       final ICellEditListener formViewListener) {
		view.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				Uni_GPSFragment.GPSPanelListener gpsPanelListener = new Uni_GPSFragment.GPSPanelListener() {
					@Override
					public void closePanelListener(Uni_GPSFragment panel, boolean okOrCancle,
					                               GPSStatistics gpsStatistics) {
						// These defaults are stored when gpsStatistics is null: 0 for the
						// coordinate cells and an empty string for the time cell.
						double lon = 0.0;
						double lat = 0.0;
						double alt = 0.0;
						String gpsTime = "";
						if (gpsStatistics != null) {
							lon = gpsStatistics.getLongitude();
							lat = gpsStatistics.getLatitude();
							alt = gpsStatistics.getAltitude();
							gpsTime = gpsStatistics.getGpsTime();
						}
						// #.### keeps at most three decimals and drops trailing zeros. For
						// example, 116.40739 is stored as 116.407.
						DecimalFormat df = new DecimalFormat("#.###");
						// Altitude cell: stores the formatted altitude, closes the panel and
						// returns before the X/Y handling.
						if (inputType == UniInputType.UniValueFormatGPSZ) {
							view.setText(df.format(alt) + "");
							onDataInput(cell, view, df.format(alt) + "");
							panel.closePanel();
							if (formViewListener != null) {
								formViewListener.afterCellChanged(cell, df.format(alt) + "");
							}
							return;
						}

						// getGpsTime may return null, and that is stored as an empty string.
						if (inputType == UniInputType.UniValueFormatGPSTime) {
							if (gpsTime == null) {
								gpsTime = "";
							}
							view.setText(gpsTime);
							onDataInput(cell, view, gpsTime);
							panel.closePanel();
							if (formViewListener != null) {
								formViewListener.afterCellChanged(cell, gpsTime + "");
							}
							return;
						}
						// Only X and Y reach this point. X stores the longitude and Y stores the
						// latitude.
						double valueCache = inputType == UniInputType.UniValueFormatGPSX ? lon : lat;
						double xyValue = inputType == UniInputType.UniValueFormatGPSX ? lat : lon;
						view.setText(df.format(valueCache) + "");
						onDataInput(cell, view, df.format(valueCache) + "");
						panel.closePanel();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, df.format(xyValue));
						}
					}

					@Override
					public void afterPanelShow(Uni_GPSFragment panel) {

					}

				};
				// The panel title is the field's display name, taken from getTitle.
				Uni_GPSFragment gpsPanel = new Uni_GPSFragment(view.getContext(), getTitle(cell), view);
				gpsPanel.setPanelListener(gpsPanelListener);
				gpsPanel.showPanel();
			}
		});
	}

	/**
	 * 文本录入列表面板
	 *
	 * @param cell
	 * @param view
	 * @param formViewListener
	 */
	public static void bindingNewTextInput(final UniValueCell cell, final TextView view,
	                                       final ICellEditListener formViewListener) {
		// Opens the fragment-based text panel. Before writing, its callback runs the key-field
		// check and then saves through onDataInput.
		view.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				Uni_TextFragment.TextPanelListener textPanelListener = new Uni_TextFragment.TextPanelListener() {

					@Override
					public void closePanelListener(Uni_TextFragment panel, boolean okOrCancle, String text) {
						// okOrCancle is false when the text is unchanged; the panel then closes without writing.
						if (!okOrCancle) {
							panel.closePanel();
							return;
						}
						// 键值字段改变时从数据库删除当前记录
						updateDataRowWhenChangeKeyFields(cell, text);
						// The key-field check on the line above runs before the view and row are
						// updated, so any database delete comes before the save in onDataInput.
						view.setText(text);
						onDataInput(cell, view, text);
						panel.closePanel();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, text);
						}
					}

				};
				Uni_TextFragment panel = new Uni_TextFragment(view.getContext(), getTitle(cell), view);
				panel.setPanelListener(textPanelListener);
				// The history name is table-field, so the same field shares one history name in
				// every form that edits it.
				panel.setHistoryName(cell.getTable() + "-" + cell.getField());
				panel.showPanel();
				if (formViewListener != null) {
					formViewListener.openFragment(panel);
				}
			}

		});
	}

	// 判断是否竖屏
	private static boolean getDictionary(Context context) {
		// Returns true only when the default display's height in pixels is greater than its width.
		// A square display returns false.
		DisplayMetrics dm = new DisplayMetrics();
		// 获取窗口管理
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕大小
		windowManager.getDefaultDisplay().getMetrics(dm);
		// 高度
		int heightPixels = dm.heightPixels;
		// 宽度
		int widthPixels = dm.widthPixels;
		return heightPixels > widthPixels ? true : false;
	}

	/**
	 * 文本录入列表面板 旧有的文本输入方式
	 *
	 * @param cell
	 * @param view
	 * @param formViewListener
	 */
	public static void bindingTextInput(final UniValueCell cell, final TextView view,
	                                    final ICellEditListener formViewListener) {
		// Uses the older Uni_TextPanel. Unlike bindingNewTextInput, its callback writes on every
		// close and does not look at okOrCancle.
		view.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				Uni_TextPanel.textPanelListener textPanelListener = new Uni_TextPanel.textPanelListener() {

					@Override
					public void closePanelListener(Uni_TextPanel panel, boolean okOrCancle, String text) {
						// 键值字段改变时从数据库删除当前记录
						updateDataRowWhenChangeKeyFields(cell, text);
						view.setText(text);
						onDataInput(cell, view, text);
						panel.dissmissPanel();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, text);
						}
					}

				};
				Uni_TextPanel panel = new Uni_TextPanel(view.getContext(), getTitle(cell),
						view.getText().toString(), view);
				panel.setPanelListener(textPanelListener);
				panel.showPanel();
			}

		});
	}

	/**
	 * The title is StructField.toString() of the cell's field, the same label the dictionary
	 * panels pass as their title.
	 */
	private static String getTitle(UniValueCell cell) {
		String field = cell.getField();
		StructField structField = DataManager.getInstance().getTable(cell.getTable())
				.getStructField(field);
		String title = structField.toString();
		return title;
	}

	/**
	 * 日期输入（只输入日期）
	 *
	 * @param cell
	 * @param view
	 * @param formViewListener
	 */
	public static void bindingDateInput(final UniValueCell cell, final TextView view,
	                                    final ICellEditListener formViewListener) {
		view.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// The date picker returns 年/月/日-marked text, which this callback turns into Y-M-D
				// before storing.
				Uni_DateTimePickDialogUtil.dtPanelListener dateListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
					@Override
					public void closePanelListener(DialogInterface DialogInterface, String date) {
						// Same split as the date-time callback: Y年M月D日 becomes Y, M and D, joined
						// with dashes. Any time part after 日 is dropped.
						String year_Month_Day[] = date.substring(0, date.indexOf("日") + 1).split("年");
						String month_Day[] = year_Month_Day[1].split("月");
						String day[] = month_Day[1].split("日");
						date = year_Month_Day[0] + "-" + month_Day[0] + "-" + day[0];
						view.setText(date);
						onDataInput(cell, view, date );
						DialogInterface.dismiss();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, date);
						}
					}
				};
				Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(view.getContext(), "", "date",view);
				dateTimePicKDialog.setPanelListener(dateListener);
				dateTimePicKDialog.dateTimePicKDialog(view);
			}

		});
	}

	/**
	 * 时间输入（只输入时间）
	 *
	 * @param cell
	 * @param view
	 * @param formViewListener
	 */
	public static void bindingTimeInput(final UniValueCell cell, final TextView view,
	                                    final ICellEditListener formViewListener) {
		view.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				Uni_DateTimePickDialogUtil.dtPanelListener dateListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
					@Override
					public void closePanelListener(DialogInterface DialogInterface, String time) {
						// Keeps only what follows 日. If there is no 日, indexOf gives -1 and
						// substring(0) keeps the whole text, so 14:30 becomes 14:30:00.
						String times = time.substring(time.indexOf("日") + 1) + ":00";
						view.setText(times);
						onDataInput(cell, view, times);
						DialogInterface.dismiss();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, times);
						}
					}
				};
				Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(view.getContext(), "", "time",view);
				dateTimePicKDialog.setPanelListener(dateListener);
				dateTimePicKDialog.dateTimePicKDialog(view);
			}

		});
	}

	/**
	 * 整型输入 旧有的整型输入方式
	 *
	 * @param cell
	 * @param view
	 * @param formViewListener
	 */
	public static void bindingIntInput(final UniValueCell cell, final TextView view,
	                                   final ICellEditListener formViewListener) {
		// Uses the older Uni_NumberPanel in integer mode (false), seeded with the view's current
		// text.
		view.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				Uni_NumberPanel.numPanelListener numPanelListener = new Uni_NumberPanel.numPanelListener() {

					@Override
					public void closePanelListener(Uni_NumberPanel panel, boolean okOrCancle, String text) {
						// A veto returns before anything is stored or displayed.
						if (formViewListener != null) {
							// 是否含有数据关联逻辑
							if (formViewListener.onCellChanging(cell, text)) {
								return;
							}
						}
						// 键值字段改变时从数据库删除当前记录
						updateDataRowWhenChangeKeyFields(cell, text);
						// Here the value is saved and afterCellChanged fires before the view text
						// is set, the reverse of the order used by the other editors.
						onDataInput(cell, view, text);
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, text);
						}
						view.setText(text);
						panel.dissmissPanel();
					}
				};
				Uni_NumberPanel panel = new Uni_NumberPanel(view.getContext(), getTitle(cell),
						view.getText().toString(), false);
				panel.setPanelListener(numPanelListener);
				panel.showPanel();
				formViewListener.openPanel(panel);
			}
		});
	}

	/**
	 * 整型输入 用于NumberBoard
	 *
	 * @param cell
	 * @param view
	 * @param formViewListener
	 */

	public static void bindingNewIntInput(final UniValueCell cell, final TextView view,
	                                      final ICellEditListener formViewListener) {
		// Integer entry through the fragment number board. Unlike bindingIntInput, this path does
		// not run the key-field check.
		view.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				Uni_NumberFragment.PanelListener mplistener = new Uni_NumberFragment.PanelListener() {

					@Override
					public void afterShowPanelListener(Uni_NumberFragment panel) {

					}

					@Override
					public void closePanelListener(Uni_NumberFragment panel, boolean okOrCancle, String text) {
						// A true result from onCellChanging returns before the view, the row or
						// the panel is touched.
						if (formViewListener != null) {
							// 是否含有数据关联逻辑
							if (formViewListener.onCellChanging(cell, text)) {
								return;
							}
						}
						// The view is updated first, then the value is saved, then the panel
						// closes, and afterCellChanged is called last.
						view.setText(text);
						onDataInput(cell, view, text);
						panel.closePanel();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, text);
						}
					}
				};
				// The final false asks Uni_NumberFragment for integer entry. bindingNewDoubleInput
				// passes true.
				Uni_NumberFragment npanel = new Uni_NumberFragment(view.getContext(), getTitle(cell), view, false);
				npanel.setPanelListener(mplistener);
				npanel.showPanel();
				if (formViewListener != null) {
					formViewListener.openFragment(npanel);
				}
			}
		});
	}

	/**
	 * 浮点输入
	 * 旧有的浮点输入方式
	 * @param cell
	 * @param view
	 * @param formViewListener
	 */

	public static void bindingDoubleInput(final UniValueCell cell, final TextView view,
	                                      final ICellEditListener formViewListener) {
		// Older decimal entry: the same Uni_NumberPanel as bindingIntInput, but with true as the
		// last argument and without the key-field check.
		view.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				Uni_NumberPanel.numPanelListener numPanelListener = new Uni_NumberPanel.numPanelListener() {

					@Override
					public void closePanelListener(Uni_NumberPanel panel, boolean okOrCancle, String text) {
						if (formViewListener != null) {
							// 是否含有数据关联逻辑
							if (formViewListener.onCellChanging(cell, text)) {
								return;
							}
						}
						view.setText(text);
						onDataInput(cell, view, text);
						panel.dissmissPanel();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, text);
						}
					}
				};
				Uni_NumberPanel panel = new Uni_NumberPanel(view.getContext(), getTitle(cell),
						view.getText().toString(), true);
				panel.setPanelListener(numPanelListener);
				panel.showPanel();
			}
		});
	}

	/**
	 * 浮点输入
	 * @param cell
	 * @param view
	 * @param formViewListener
	 */

	public static void bindingNewDoubleInput(final UniValueCell cell, final TextView view,
	                                         final ICellEditListener formViewListener) {
		// Decimal entry through the fragment number board. Its callback matches
		// bindingNewIntInput's, and it reports the panel through openFragment.
		view.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				Uni_NumberFragment.PanelListener numPanelListener = new Uni_NumberFragment.PanelListener() {

					@Override
					public void closePanelListener(Uni_NumberFragment panel, boolean okOrCancle, String text) {
						if (formViewListener != null) {
							// 是否含有数据关联逻辑
							if (formViewListener.onCellChanging(cell, text)) {
								return;
							}
						}
						view.setText(text);
						onDataInput(cell, view, text);
						panel.closePanel();
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, text);
						}
					}
				};
				// The final true asks for decimal entry, unlike the false used for integers.
				Uni_NumberFragment npanel = new Uni_NumberFragment(view.getContext(), getTitle(cell), view, true);
				npanel.setPanelListener(numPanelListener);
				npanel.showPanel();
				if (formViewListener != null) {
					formViewListener.openFragment(npanel);
				}
			}
		});
	}

	/**
	 * 词典列表单选组面板录入
	 *
	 * @param cell
	 * @param dicTextView
	 */
	public static void bindingDictionaryLayoutInput(final UniValueCell cell, final TextView dicTextView,
	                                                final ICellEditListener formViewListener) {

		// Follows the same compare, veto, key-field, display and save steps as
		// bindingNewDictionaryLayoutInput. It uses the older Uni_DictionaryLayoutPanel and reports
		// the panel through openPanel instead of openFragment.
		dicTextView.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// Unlike the fragment version, the items are fetched before the callback is
				// created, still once per click.
				List<DictionaryItem> dic = getCellDictionary(cell);
				Uni_DictionaryLayoutPanel.dicLayoutPanelListener dicPanelListener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {

					@Override
					public void closePanelListener(Uni_DictionaryLayoutPanel panel, boolean isOkOrIsCancel,
					                               DictionaryItem dictionaryInstance, String tag) {
						String originalValue = cell.getContainer().getValue(cell);// 获取当前值
						// A null selection gives an empty code, so clearing an empty cell counts
						// as no change.
						String code = (dictionaryInstance == null) ? "" : dictionaryInstance.code;// 获取编辑后的code值
						if (originalValue.equals(code)) {// 没有编辑
							panel.dissmissPanel();
							return;
						}
						if (formViewListener != null) {
							if (formViewListener.onCellChanging(cell, code)) { // 根据模板内的逻辑改变值
								panel.dissmissPanel();
								return;
							}
						}
						// 键值字段改变时从数据库删除当前记录
						updateDataRowWhenChangeKeyFields(cell, code);
						// code-name is displayed unless code and name are equal, while only the
						// code is stored.
						String tagValue = "";
						if (dictionaryInstance != null) {
							if (dictionaryInstance.code.equals(dictionaryInstance.name)) {
								tagValue = dictionaryInstance.code;
							} else {
								tagValue = dictionaryInstance.code + "-" + dictionaryInstance.name;
							}
						} else {
							tagValue = code;
						}
						dicTextView.setText(tagValue);
						onDataInput(cell, dicTextView, code);
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, code);
						}
						panel.dissmissPanel();
					}
				};
				StructField field = DataManager.getInstance().getTable(cell.getTable())
						.getStructField(cell.getField());
				Uni_DictionaryLayoutPanel panel = new Uni_DictionaryLayoutPanel(dicTextView.getContext(), dic, dicTextView, dicTextView.getText().toString(),
						field.toString());
				panel.setPanelListener(dicPanelListener);
				panel.showPanel();
				if (formViewListener != null) {
					formViewListener.openPanel(panel);
				}
			}

		});

	}

	/**
	 * Resolves the dictionary through the cell's DataRow. A row's getDictionary may yield
	 * different items for different rows of the same field.
	 */
	private static List<DictionaryItem> getCellDictionary(UniValueCell cell) {
		StructField field = DataManager.getInstance().getTable(cell.getTable())
				.getStructField(cell.getField());
		// The row is located by table and row index in the cell's container, so that row must
		// exist there.
		DataRow dataRow = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
		List<DictionaryItem> dicItems = dataRow.getDictionary(field).getDictionaryItems();
		return dicItems;
	}

	/**
	 * 词典树形单项面板录入
	 *
	 * @param cell
	 * @param dicTextView
	 */
	public static void bindingTreeCategoryInput(final UniValueCell cell, final TextView dicTextView,
	                                            final ICellEditListener formViewListener) {
		dicTextView.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {

				List<DictionaryItem> dicItems = getCellDictionary(cell);
				Uni_TreeCategoryPanel.dicTreeCategoryPanelListener dicListener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {
					@Override
					public void closePanelListener(Uni_TreeCategoryPanel panel, boolean isOkOrIsCancel,
					                               DictionaryItem dictionaryInstance, String fullName) {
						// Both the comparison and the panel's initial value use the container's
						// stored code, not the view text as the list panels do.
						String initialValue = cell.getContainer().getValue(cell);
						String newValue = (dictionaryInstance == null) ? "" : dictionaryInstance.code;
						if (initialValue.equals(newValue)) {// 没有编辑
							panel.dissmissPanel();
							return;
						}
						if (formViewListener != null) {
							if (formViewListener.onCellChanging(cell, newValue)) { // 根据模板内的逻辑改变值
								return;
							}
						}
						// 键值字段改变时从数据库删除当前记录
						updateDataRowWhenChangeKeyFields(cell, newValue);
						// A selected item always shows code-name here, even when code equals name,
						// unlike the list dictionary callbacks.
						dicTextView.setText(dictionaryInstance==null? newValue:dictionaryInstance.code+"-"+dictionaryInstance.name);
						onDataInput(cell, dicTextView, newValue);
						if (formViewListener != null) {
							formViewListener.afterCellChanged(cell, newValue);
						}
						panel.dissmissPanel();
					}

				};

				StructField field = DataManager.getInstance().getTable(cell.getTable())
						.getStructField(cell.getField());
				Uni_TreeCategoryPanel categotyPanel = new Uni_TreeCategoryPanel(dicTextView.getContext(), dicItems, dicTextView, cell.getContainer().getValue(cell),
						field.toString());
				categotyPanel.setPanelListener(dicListener);
				categotyPanel.showPanel();
				if (formViewListener != null) {
					formViewListener.openPanel(categotyPanel);
				}
			}

		});
	}

	/**
	 * 文本框输入完成后，将输入完成的值写到 DataRow 中
	 *
	 * @param view
	 * @param text
	 */
	public static boolean onDataInput(UniValueCell cell, TextView view, String text) {
		// When a form is attached, the container gets the value first, and a UniForm container
		// then runs applyRule for this cell with the new value in place.
		if (cell.getForm() != null) {
			IUniViewContainer container = cell.getContainer();
			container.setValue(cell, text);
			if (container instanceof UniForm)
				((UniForm) container).applyRule(cell);
		}
		MZLog.MZStabilityLog("data保存，[" + cell.getField() + "],录入属性值：" + text);
		// The value is also written into the DataRow and saved for this field, whether or not a
		// form is attached.
		DataRow dataRow = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
		dataRow.setValue(cell.getField(), text);
		dataRow.save(cell.getField());

		// When the field's useLastInput flag is set, the value is also handed to saveLastInput.
		StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		if (structField.useLastInput) {
			structField.saveLastInput(text);
		}
		// Always returns true, and the callers in this class ignore the result.
		return true;
	}


	/**
	 * Turns a decimal-degree string into degree, minute and second text. Input that does not parse
	 * gives an empty string.
	 */
	private static String formatToDDMMSS(String text){
		double x;
		try {
			x = Double.parseDouble(text);
		} catch (Exception e) {
			return "";
		}

		// Example: 12.5 gives d = 12 and a remainder of 0.5, then m = 30 and s = 60 × (0.5 − 0.5)
		// = 0, so the text is 12°30′0.000000″. Casting truncates toward zero.
		int d = (int) x;
		double remainder = x-d;
		int m = (int) (60*remainder);
		double s = 60*(remainder - m/60.0);
		// %f prints the seconds with six decimals, and the escapes are the degree, prime and
		// double-prime signs.
		return String.format("%d\u00B0%d\u2032%f\u2033",d,m,s);
	}

	/**
	 * Returns false on every path, so its only effect is the possible database delete. Any object
	 * that is not a UniValueCell is ignored. When the cell's field is a key field of its row, the
	 * row is deleted from the database before the caller's onDataInput saves the new value.
	 */
	private static boolean updateDataRowWhenChangeKeyFields(Object o, String code) {
		if (!(o instanceof UniValueCell)) {
			return false;
		}
		UniValueCell cell = (UniValueCell) o;
		IUniViewContainer container = cell.getContainer();
		if(container instanceof UniForm){
			// In a UniForm, a table whose cache holds at most one row is left alone. With two or
			// more cached rows, editing a key field deletes that row's database record.
			if (((UniForm)container).getDataTableCache().getTableCache(cell.getTable()).size() <= 1 ) {
				return false;
			}
		}
		DataRow dataRow = container.getDataRow(cell.getTable(), cell.getRowIndex());
		// isKeyField decides whether the edited field is part of the row's key. Non-key edits
		// never delete anything.
		if (dataRow.isKeyField(cell.getField())) {
			//删除当前值
			dataRow.deleteInDB();
		}
		return false;
	}
}
