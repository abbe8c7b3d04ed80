/*
 * Builds and shows the input panel for a form field, choosing a time, number, GPS, dictionary,
 * tree-category or text panel from the field's input type. A time field listed in the table
 * structure overrides that type. bindingPanel and bindingHistoryPanel create the panel, give it
 * title, initial value and listener, and show it on a FragmentActivity. Two static references are
 * shared by all callers: currentPanel, set whenever a panel is created, and gpsFragment, set only
 * by createGPSPanel. closeLastPanel closes the GPS panel first when one is held, otherwise the
 * current panel.
 */
package com.draderio.mapzone.mzform.panel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draderio.mapzone.data.bean.TimeFieldBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

/**
 * 功能描述： 输入模板
 */

public class InputTemplate {
	/**
	 * Last panel built by createPanel or createHistoryPanel; closePanel(IBasePanel) clears it only
	 * for that same instance.
	 */
	private static IBasePanel currentPanel;
	/**
	 * While set, closeLastPanel closes this fragment instead of currentPanel.
	 */
	private static GpsFragment gpsFragment;

	/**
	 * 功能描述：绑定面板
	 * 
	 * @param structField
	 *            结构表中的一个字段信息
	 * @param initInputValue
	 *            初始值
	 * @param panelListen
	 *            输入面板监听器
	 * @param dictionary
	 *            字典数据
	 * @return
	 */
	public static boolean bindingPanel(Context context,
			StructField structField, String initInputValue,
			final IBasePanelListen panelListen, Dictionary dictionary) {
		// Any other context gets a long toast and a false result, and no panel is created.
		if (context instanceof FragmentActivity) {
			IBasePanel panel = createPanel(context, structField, initInputValue, panelListen,dictionary);
			panel.show((FragmentActivity) context);
			return true;
		} else {
			Toast.makeText(context,
					"当前页面无法弹出面板,面板只能在FragmentActivity 显示",
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public static boolean bindingPanel(TextView tvInput,
			StructField structField, String initInputValue,
			final IBasePanelListen panelListen, Dictionary dictionary) {
		Context context = tvInput.getContext();
		if (context instanceof FragmentActivity) {
			IBasePanel panel = createPanel(context, structField, initInputValue, panelListen,dictionary);
			panel.show((FragmentActivity) tvInput.getContext());
			return true;
		} else {
			Toast.makeText(context,
					"当前页面无法弹出面板,面板只能在FragmentActivity 显示",
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public static IBasePanel createPanel(Context context,
			StructField structField, String initValue,
			IBasePanelListen panelListen, Dictionary dictionary) {
		// The declared input type decides the extra setup below, while the panel class may instead
		// follow a time type found for the field in the table structure.
		UniInputType inputType = structField.getInputType();
		IBasePanel panel = createPanel(context, inputType, structField);
		panel.setTile(structField.sFieldAliasName);
		panel.setInitValue(initValue);
		panel.setPanelListen(panelListen);
		// 字典型字段：设置字典，字典可用时才设置选择模式
		if (inputType == UniInputType.UniValueFormatLevelDictionary
				|| inputType == UniInputType.UniValueFormatNoLevelDictionary) {
			DictionaryPanelFragment dictionaryFragment = (DictionaryPanelFragment) panel;
			dictionaryFragment.setDictionary(dictionary);
			// For the NULL, EMPTY, EMPTY_PARENT and SIZEMORETHAN3000 dictionaries an alert is
			// shown; the dictionary is still set, but the choice mode stays at the panel's
			// default.
			if (!checkDictionaryIsEmpty(context, dictionary)) {
				int choiceMode = getChoiceMode(structField);
				dictionaryFragment.setChoiceMode(choiceMode);
			}
			dictionaryFragment.setFieldShowType(structField.getShowType());
		}

		if (inputType == UniInputType.UniValueFormatTreeCategorg) {
			TreeCategoryPanelFragment treeFragment = (TreeCategoryPanelFragment) panel;
			treeFragment.setDictionary(dictionary);
			treeFragment.setFieldShowType(structField.getShowType());
		}

		return panel;
	}

	public static boolean bindingHistoryPanel(Context context,
			StructField structField, String value,
			IBasePanelListen panelListen, HistoryPanel.ClearRecordListen clearListen) {
		// The context is cast without the check bindingPanel makes, so callers must pass a
		// FragmentActivity; the result is always true.
		HistoryPanel panel = createHistoryPanel(structField, value);
		panel.setPanelListen(panelListen);
		panel.setClearListen(clearListen);
		panel.show((FragmentActivity) context);
		return true;
	}

	public static HistoryPanel createHistoryPanel(StructField structField,
			String value) {
		HistoryPanel panel = new HistoryPanel();
		currentPanel = panel;
		boolean isMulit = isMultipleField(structField);
		// The value is the key of the stored history records and the panel's history name, not an
		// initial input.
		ArrayList<String> historys = TextHistoryManager.getInstance()
				.getRecords(value);
		panel.setHistoryName(value);
		panel.setRecords(historys);
		panel.setDictionary(structField.hasDictionary());
		// 复选字段单列显示，否则三列
		int columnNum = isMulit ? 1 : 3;
		panel.setNumColumns(columnNum);
		return panel;
	}

	// 判断是否是复选字段
	private static boolean isMultipleField(StructField sField) {
		DataManager manager = DataManager.getInstance();
		Table t = manager.getTableByName(sField.dbTableName);
		if (t != null) {
			return t.getStructInfo().isMultipleChoiceField(sField.sFieldName);
		}
		return false;
	}

	private static int getChoiceMode(StructField structField) {
		// Multiple-choice fields get mode 1; other fields, and fields whose table lookup returns
		// null, keep CHOICE_MODE_DEFAULT.
		int isSingle = DictionaryPanelFragment.CHOICE_MODE_DEFAULT;
		DataManager manager = DataManager.getInstance();
		Table t = manager.getTableByName(structField.dbTableName);
		if (t != null && t.getStructInfo().isMultipleChoiceField(structField.sFieldName)) {
			isSingle = 1;
		}
		return isSingle;
	}

	/**
	 * 检查字典项问题,目前是弹出提示框；不能只检测字典表是否为空,还应该检查字典项是否过多
	 * 
	 * @param context
	 * @param dictionary
	 */
	public static boolean checkDictionaryIsEmpty(Context context,
			Dictionary dictionary) {
		String promptText = "";
		// Each case is matched by identity with a shared Dictionary constant, so any other
		// instance passes without a prompt.
		if (Dictionary.NULL == dictionary) {
			promptText = "没有获取到字典表，请检查字典表是否已经在数据结构中注册。";
		} else if (Dictionary.EMPTY == dictionary) {
			promptText = "没有获取到字典项，请检查字典表内是否配置相应的字典数据。";
		} else if (Dictionary.EMPTY_PARENT == dictionary) {
			promptText = "该字段属于级联字段，录入时请保证父级字段有值。";
		} else if (Dictionary.SIZEMORETHAN3000 == dictionary) {
			promptText = "该字段字典项超过30000项，请检查字典表配置是否正确。";
		}

		// The alert's button only closes the dialog; the true result tells createPanel not to set
		// a choice mode.
		if (!TextUtils.isEmpty(promptText)) {
			AlertDialogs.showAlertDialog(context, MapzoneConfig.getInstance()
					.getMZ_DIR_ROOT(), promptText,
					new AlertDialogs.DialogOnClickListener() {
						@Override
						public void onClickListener_try(View v, Dialog dialog)
								throws Exception {
							dialog.dismiss();
						}
					});
			return true;
		}
		return false;
	}

	/**
	 * 功能描述：创建面板
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static IBasePanel createPanel(Context context, UniInputType type) {
		// Without a structure field no time-field lookup happens, and time panels get a null
		// field.
		return createPanel(context, type, null);
	}

	/**
	 * 创建面板
	 * 
	 * @param context
	 * @param type
	 * @param structField
	 * @return
	 */
	public static IBasePanel createPanel(Context context, UniInputType type,
			StructField structField) {
		/**
		 * 时间型字段，实际输入类型仍为文本型输入类型，是根据相应字段类型来选择显示相应的选择弹出框
		 */
		if (structField != null) {
			DataManager manager = DataManager.getInstance();
			Table table = manager.getTable(structField.dbTableName);
			for (TimeFieldBean bean : table.getStructInfo().getTimeFieldBean()) {
				// Names compare ignoring case; example: field "SurveyDate" with a bean
				// "surveydate" of type "DATE" becomes UniValueFormatDate, giving a
				// TimePanelFragment with time type 2. Other type strings leave the type unchanged,
				// and a later matching bean overrides an earlier one.
				if (structField.sFieldName.toLowerCase().equals(
						bean.getFieldName().toLowerCase())) {
					switch (bean.getFieldType().toLowerCase()) {
					case "date":
						type = UniInputType.UniValueFormatDate;
						break;
					case "time":
						type = UniInputType.UniValueFormatTime;
						break;
					case "datetime":
						type = UniInputType.UniValueFormatDateAndTime;
						break;
					default:
						break;
					}
				}

			}
		}
		IBasePanel basePanel;
		switch (type) {
		case UniValueFormatDate:
		case UniValueFormatTime:
		case UniValueFormatDateAndTime:
			TimePanelFragment timeFragment = new TimePanelFragment();
			timeFragment.setTimeType(getTimeType(type));
			timeFragment.setStructField(structField);
			basePanel = timeFragment;
			break;
		case UniValueFormatDouble:
		case UniValueFormatInt:
			NumberPanelFragment numberFragment = new NumberPanelFragment();
			int numType = NumberPanelFragment.TYPE_DOUBLE;
			if (type == UniInputType.UniValueFormatInt) {
				numType = NumberPanelFragment.TYPE_INTEGER;
			}
			numberFragment.setNumberType(numType);
			basePanel = numberFragment;
			break;
		case UniValueFormatGPSX:
		case UniValueFormatGPSY:
		case UniValueFormatGPSZ:
			// This does not set gpsFragment, so closeLastPanel treats this panel as an ordinary
			// current panel.
			basePanel = GpsFragment.getInstance(context);
			break;
		case UniValueFormatLevelDictionary:
		case UniValueFormatNoLevelDictionary:
			DictionaryPanelFragment fragment = new DictionaryPanelFragment();
			basePanel = fragment;
			break;
		case UniValueFormatTreeCategorg:
			basePanel = new TreeCategoryPanelFragment();
			break;
		// Plain text and every input type not listed above fall back to a TextPanel dialog.
		default:
			basePanel = new TextPanel(context);
			break;
		}
		// A second call replaces the reference to the first panel without closing it.
		currentPanel = basePanel;
		return basePanel;
	}

	/**
	 * Maps the three time types to 2, 1 and 3 for TimePanelFragment.setTimeType; any other type
	 * gives 0.
	 */
	public static int getTimeType(UniInputType type) {
		switch (type) {
		case UniValueFormatDate:
			return 2;
		case UniValueFormatTime:
			return 1;
		case UniValueFormatDateAndTime:
			return 3;
		default:
			return 0;
		}
	}

	public static void closePanel(IBasePanel panel) {
		// The identity check stops a panel that closes late from clearing the reference to a newer
		// panel.
		if (currentPanel != null && currentPanel == panel) {
			currentPanel = null;
		}
	}

	public static IBasePanel getCurrentPanel() {
		return currentPanel;
	}

	/**
	 * 关闭上一个面板
	 * 
	 * @return
	 */
	public static boolean closeLastPanel() {
		// When a GPS panel is held, currentPanel is left untouched even if it is also open.
		if (gpsFragment != null) // 关闭显示GPS信息的面板
		{
			// The reference is cleared whatever close returns, so a refused close is not retried
			// here.
			boolean b = gpsFragment.close();
			gpsFragment = null;
			return b;
		} else if (currentPanel != null) {
			boolean b = currentPanel.close();
			currentPanel = null;
			return b;
		}
		return false;
	}

	/**
	 * 关闭当前显示的面板（仅限面板为BasePanelFragment时）
	 */
	public static void closePanel() {
		// Other panel types, such as TextPanel, stay open, and currentPanel is not cleared here.
		if (InputTemplate.currentPanel instanceof BasePanelFragment) {
			BasePanelFragment fragment = (BasePanelFragment) InputTemplate.currentPanel;
			fragment.closePanel();
		}
	}

	// 创建显示GPS的面板
	public static GpsFragment createGPSPanel(Activity context, DataRow row) {
		// Replaces any GPS panel held before without closing it.
		gpsFragment = GpsFragment.getInstance(context, row);
		return gpsFragment;
	}

	// 清除显示GPS的面板
	public static void clearGPSPanel() {
		gpsFragment = null;
	}
}
