/*
 * Checks and saves the value typed into a form cell for one field of a data row. initData must be
 * called before the other methods, because it sets the field, row source and value rule that they
 * read. Input is checked against the value rule and the field's length and decimal limits. The
 * MapzoneConfig interception flag decides whether an error blocks the input, shows a one-time
 * alert, or asks the user whether to force the save; the forced save is done by the subclass's
 * checkAndSaveData. saveData writes the row, deletes the stored record when a key field changes,
 * and records last-input and history entries.
 */
package com.draderio.mapzone.mzform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.IBasePanelListen;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.panel.NumberPanelFragment;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.mzlistview.IContainer;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.util.AlertDialogBuild;
import com.calvira.dradavo.view.AlertDialogs;

public abstract class CellPanelListen implements IBasePanelListen {
	/**
	 * 输入值的字段信息
	 */
	protected StructField structField;

	protected ValueRule valueRule;
	/**
	 * 编辑单元格值时，是否对值进行了修改
	 */
	protected boolean isModified = false;

	/**
	 * Gives the row either directly or through a container and position, depending on which
	 * initData overload was used.
	 */
	protected DataBean dataBean;
	
	protected Context context;

	/**
	 * Holds the interception alert while it is open; it is shared by onPanelInput and checkValue,
	 * so only one such alert shows at a time, and the dismiss listener clears it.
	 */
	private AlertDialog alertDialog;

    public CellPanelListen(Context context) {
        this.context = context;
    }

    /**
     * The value rule's message replaces the field-check message when both fail. With interception
     * on, this returns false whenever an error exists, and it opens an alert only if none is
     * already open. With interception off, it passes the error text, which may be empty, to the
     * panel and returns true.
     */
    @Override
	public boolean onPanelInput(IBasePanel panel, String out, String strInfo) {
		String errInfo = checkField(strInfo);
		// 字段值规则校验
		if (valueRule != null && !TextUtils.isEmpty(strInfo)) {
			ValueRule.Result result = valueRule.validate(dataBean.getDataRow(), strInfo);
			if (result.isFailing()) {
				errInfo = result.getErrorMessage();
			}
		}
		if (MapzoneConfig.getInstance().isBeyondLengthForcedInterception()) {
			if (!TextUtils.isEmpty(errInfo)) {
				// 已经展示出来了，不再重复展示
				if (alertDialog != null) {
					if (TextUtils.isEmpty(errInfo)) {
						return true;
					}
					return false;
				}

				String title = MapzoneConfig.getInstance().getAppName();
				alertDialog = AlertDialogs.showAlertDialog(context, title, errInfo);
				// 弹窗关闭后清空引用，以便再次提示
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						alertDialog = null;
					}
				});
			}

			if (TextUtils.isEmpty(errInfo)) {
				return true;
			}
			return false;
		} else {
			panel.setErrorInfo(errInfo);
		}

		return true;
	}

	/**
	 * 校验字段类型，字段长度
	 * @param out
	 * @return
	 */
	public String checkField(String out) {
		// The length check returns at once, so an input that is too long never reaches the decimal
		// check; for example, with iMaxLen 10 a 12-character input gives only the length message.
		// The suffix of each message depends on the interception flag.
		boolean isCanForcedSave = MapzoneConfig.getInstance().isBeyondLengthForcedInterception();

		String errInfo = "";
		// 编辑框允许的最大长度，大于0有效
		int iMaxLen = structField.iMaxLen;
		if (iMaxLen > 0 && out.length() > iMaxLen) {
			errInfo = "输入内容长度超出字段限制长度(" + iMaxLen + ")";
			if (isCanForcedSave) {
				errInfo += "，超出部分无法录入。";
			} else {
				errInfo += "，有可能影响数据入库、上传。";
			}
			return errInfo;
		}

		UniInputType inputType = structField.getInputType();
		// The decimal-place limit applies only to double fields.
		if (inputType == UniInputType.UniValueFormatDouble && checkDecimalDigits(out)) {
			errInfo = "【" + structField.toString() + "】" + "字段最多可录入" + structField.iDecimalDigits + "位小数";
			if (isCanForcedSave) {
				errInfo += "，超出部分无法录入。";
			} else {
				errInfo += "，有可能会影响字段值的显示和数据入库、上传。";
			}
			
		}
		return errInfo;
	}
	
	/**
	 * 保存栅格的值
	 *  @param out 编辑框输入的值
	 *  @param strInfo 历史记录内容
	 *  @return 返回值
	 */
	public String saveData(String out, String strInfo) {
		DataRow dataRow = dataBean.getDataRow();
		// The empty-value substitution happens before the comparison, so an empty input that
		// becomes the default value counts as unchanged when the row already holds that default.
		out = handleEmptyValue(out);
		String propertyValue = dataRow.getValue(structField.sFieldName);
		if (out.equals(propertyValue)) {
			return null;// 值没有改变不用保存
		}

		MZLog.MZStabilityLog("data保存，[" + structField.sFieldName + "],录入属性值：" + out);

		// isModified is set only when the value actually changes and is never reset here.
		this.isModified = true;
		// 修改对象集内部的值
		dataRow.setValue(structField.sFieldName, out);
		// 保存字段的值
		dataRow.save(structField.sFieldName);

		// This runs after save, so the key-field case first writes the new value and then deletes
		// the database record.
		if (dataRow.isKeyField(structField.sFieldName)) {
			dataRow.deleteInDB();// 当修改了关键字字段时自动删除数据库中的记录
		}
		// 如果启用了上次输入值，那么保存录入值
		if (structField.useLastInput) {
			structField.saveLastInput(out);
		}
		// 保存历史记录
		handleHistory(getCellView(), strInfo);
		return out;
	}

	
	/**
	 * 判断是否可以保存值
	 *
	 * @param value 编辑框输入的文本内容
	 * @return 1-表示可以保存，但需等待回调,-1表示等待操作，0表示可以保存
	 */
	public int checkValue(String value, String strInfo) {

		// Returns 0 to save now. Returns 1 when an interception dialog is showing or already
		// shown. Returns -1 when a dialog was opened and saving continues from its buttons. Rule
		// failures with handle type ORDINARY_SAVE fall through to the field checks.
		if (valueRule != null && !TextUtils.isEmpty(value)) {
			// The value rule runs before the length checks, so a rule dialog takes priority over a
			// length warning for the same input.
			ValueRule.Result result = valueRule.validate(dataBean.getDataRow(), value);
			if (result.isFailing() && result.getValueRule().getHandleErrorType() != ValueRule.ORDINARY_SAVE) {
				onSaveErrorData(result.getValueRule(), value, strInfo);
				return -1;
			}
		}

		String errInfo = checkField(value);
		if (!errInfo.isEmpty()) {
			// 根据策略配置，判断是直接拦截，还是提醒用户确认是否要保存
			if (MapzoneConfig.getInstance().isBeyondLengthForcedInterception()) {
				// 已经展示出来了，不再重复展示
				if (alertDialog != null) {
					return 1;
				}

				String title = MapzoneConfig.getInstance().getAppName();
				alertDialog = AlertDialogs.showAlertDialog(context, title, errInfo);
				// 弹窗关闭后清空引用，以便再次提示
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						alertDialog = null;
					}
				});

				return 1;
			}

			// With interception off, a field-check error becomes a confirm dialog whose OK button
			// forces the save.
			showDialog_MS(errInfo + "\n 是否需要强制保存当前的值？", value, strInfo);
			return -1;
		}
		return 0;
	}

	/**
	 * 强制拦截录入的数据，写入到字段最大值
	 * @param inputValue 编辑框输入的文本内容
	 * @return 返回处理后的内容值（长度等受到限制）
	 */
	public String forcedInterceptionValue(String inputValue) {
		// 数字类型（int，double）时这些比较，不用对长度进行截取
		if (!isNumber(structField)) {
			// Cuts text fields to iMaxLen characters, so with iMaxLen 5 the input "abcdefg"
			// becomes "abcde"; int and double values are returned unchanged.
			return inputValue.substring(0, structField.iMaxLen);
		} else {
			return inputValue;
		}
	}

	/**
	 * 判断小数总位数是否大于定义的位数？
	 * @param inStr 输入字符串
	 * @return true表示大于定义的位数，false表示小于等于定义的位数
	 */
	private boolean checkDecimalDigits(String inStr) {
		int pos = inStr.lastIndexOf('.');
		if (pos != -1) {
			// 得到小数位数
			int decimalDigits = inStr.length() - (pos + 1);
			if (decimalDigits > structField.iDecimalDigits) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 某些类型需要调用
	 * @return
	 */
	public abstract TextView getCellView();

	/**
	 * 是不是数字类型
	 * @param field
	 * @return
	 */
	private boolean isNumber(StructField field) {
		UniInputType inputType = field.getInputType();
		if (inputType == UniInputType.UniValueFormatDouble || inputType == UniInputType.UniValueFormatInt) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 输入值，校验未通过时，展示弹窗
	 * @param rule 属性校验规则
	 * @param errValue 错误内容
	 * @param strInfo 当前是否正在使用上次的值
	 */
	public void onSaveErrorData(ValueRule rule, String errValue, String strInfo) {
		// DO_NOT_SAVE blocks the save outright. Any other type asks whether to force the save.
		int type = rule.getHandleErrorType();
		if (type == ValueRule.DO_NOT_SAVE) {
			showDialog_DNS(rule.getErrorMessage() + "\n 当前字段值不允许保存!", strInfo);
		} else {
			showDialog_MS(rule.getErrorMessage() + "\n 是否需要强制保存当前的值？", errValue, strInfo);
		}
	}

	/**
	 * Shows a blocking message whose only button closes it, and the value is not saved.
	 */
	public void showDialog_DNS(String msg, String text) {
		String appName = MapzoneConfig.getInstance().getAppName();
		AlertDialogBuild builder = new AlertDialogBuild(context, appName, 1);
		builder.setMessage(msg).setCancelable(false);
		final AlertDialog dialog = builder.create();
		// 设置监听
		MzOnClickListener onClickListener = new MzOnClickListener() {
			@Override
			public void onClick_try(View v) {
				dialog.dismiss();
			}
		};
		builder.setButtonListen(onClickListener);

		dialog.show();
	}

	public void showDialog_MS(String msg, final String value, final String text) {
		String title = MapzoneConfig.getInstance().getAppName();
		AlertDialogBuild builder = new AlertDialogBuild(context, title, 0);
		builder.setMessage(msg).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// OK saves through the subclass and then moves to the next number panel when one
				// is pending, before closing the last panel; Cancel only closes the dialog.
				checkAndSaveData(value, text, false);

				IBasePanel panel = InputTemplate.getCurrentPanel();
				if (panel instanceof NumberPanelFragment) {
					NumberPanelFragment numberPanel = (NumberPanelFragment) panel;
					if (numberPanel.isNext()) {
						numberPanel.next();
					}
				}
				InputTemplate.closeLastPanel();
			}
		}).setCancelable(false);

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false); // 点击外部不关闭
		dialog.show();
	}
	/**
	 * 检查值是否有必要进行保存，若有必要，则进行保存。
	 * @param value 编辑框输入的文本内容
	 * @param strInfo 当前是否正在使用上次的值
	 * @param ignoreValueRule 是否忽略字段值校验规则
	 * @return 是否保存成功
	 */
	protected abstract boolean checkAndSaveData(String value, String strInfo, boolean ignoreValueRule);

	/**
	 * 值为空时，启用了上次输入值则取上次输入值，否则设置了默认值则取默认值。
	 * @param out 字段值
	 * @return 真实需要保存的字段值
	 */
	private String handleEmptyValue(String out) {
		// Only an empty value is replaced; the last input takes precedence over the default value,
		// and if neither is enabled the value stays empty.
		if (out.isEmpty()) {
			if (structField.useLastInput) {
				out = structField.getLastInput();
			} else if (structField.bDefaultValue) {
				out = structField.defaultValue;
			}
		}
		return out;
	}

	/**
	 * 待确认功能是否区分面板页使用？
	 * @param cell 单元格
	 * @param out 字段值
	 */
	public void applyRule(UniValueCell cell, String out) {
		// Nothing happens when the cell has no form. Otherwise the value goes to the cell's
		// container, and form rules run only when that container is a UniForm.
		if (cell.getForm() != null) {
			IUniViewContainer container = cell.getContainer();
			container.setValue(cell, out);

			if (container instanceof UniForm) {
				((UniForm) container).applyRule(cell);
			}
		}
	}

	/**
	 * 保存输入历史记录。
	 * @param cellView 单元格对应的控件对象
	 * @param strInfo 历史记录内容
	 */
	private void handleHistory(TextView cellView, String strInfo) {
		// cellView为null时返回
		if (cellView == null) {
			return;
		}

		// 对应的表与字段在该项目中需要展示多个历史记录才能使用
		if (HistoryCheckUtils.isShowHistory(structField.dbTableName, structField.sFieldName)) {
			// The key is the table name and field name joined by a dash. After saving, only a
			// CellEditText refreshes its icon.
			String historyName = structField.dbTableName + "-" + structField.sFieldName;
			TextHistoryManager.getInstance().saveHistoryRecord(historyName, strInfo);
			if (cellView instanceof CellEditText) {
				((CellEditText) cellView).refreshHistory();
			}
		}
	}

	/**
	 * 是否对本次输入的值，与原来的值不同？（此项仅保存在内存中。）
	 * @return true表示有修改，false为没有修改
	 */
	public boolean hasModified() {
		return this.isModified;
	}

	/**
	 * 初始化数据
	 * @param structField 输入值
	 * @param dataRow DBInterface
	 * @param valueRule 字段值校验规则
	 */
	public void initData(StructField structField, DataRow dataRow, ValueRule valueRule) {
		this.structField = structField;
		this.dataBean = new DataBean(dataRow);
		this.valueRule = valueRule;
		// Clearing the alert reference stops an alert left over from an earlier field from
		// blocking new alerts.
		alertDialog = null;
	}

	/**
	 * 初始化数据
	 * @param structField 布局模板
	 * @param container DBInterfaceContainer
	 * @param position 当前输入节点的位置
	 * @param valueRule 字段值校验规则
	 */
	public void initData(StructField structField, IContainer container, int position, ValueRule valueRule) {
		this.structField = structField;
		this.dataBean = new DataBean(container, position);
		this.valueRule = valueRule;
		alertDialog = null;
	}

	/**
	 * When no row was given, the row is looked up from the container at the stored position on
	 * every call, so it follows whatever row is at that position at the time.
	 */
	protected class DataBean {
		private IContainer container;
		private int position;
		private DataRow dataRow;

		/**
		 * 构造函数
		 * @param container DBInterfaceContainer
		 * @param position 当前输入节点的位置
		 */
		public DataBean(IContainer container, int position) {
			this.container = container;
			this.position = position;
		}

		/**
		 * 构造函数
		 * @param dataRow DataRow
		 */
		public DataBean(DataRow dataRow) {
			this.dataRow = dataRow;
		}

		/**
		 * 取数据库记录对象
		 * @return DBInterface
		 */
		public DataRow getDataRow() {
			return (dataRow == null) ? container.getDataRow(position) : dataRow;
		}
	}
}
