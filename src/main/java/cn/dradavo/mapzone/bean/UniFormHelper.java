/*
 * Loads one table record into a form view and reads or writes its values. It starts by working out
 * whether the table is locked. initFormView then picks a form (one registered for the current
 * orientation, one registered under the table name, or one parsed from the table), loads the
 * record chosen by a key filter and keeps row 0 and its mzguid. Most other methods use the view,
 * form or row set there, so initFormView has to be called before them.
 */
package cn.dradavo.mapzone.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;

import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniForm;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.Serializable;

public class UniFormHelper implements Serializable{
	
	private boolean isReadOnly = false; // 设置此map值是否只读
	private String tableName; // 表名
	private String primaryKeyFieldName; //关键字字段名
	private String primaryKeyValue; // 关键字值
	private boolean isLocked; // 表数据是否被锁定
	private String formName; // 模板名称
	private UniForm form; // 模板
	private UniCheckRule checkRule;//关联检核规则信息
	private UniFormView formView;
	private ScrollFormView scrollFormView;
	private Context context;

	private DataRow dataRow; // 属性值保存到表
	private String mzguid;  //当前记录的mzguid
	
	
	/**
	 * The lock state is read only once, here; a later change to the table's lock value is not
	 * seen.
	 */
	public UniFormHelper(Context context,String tableName,String primaryKeyFieldName,String primaryKeyValue) {
		this.context = context;
		this.tableName = tableName;
		this.primaryKeyValue = primaryKeyValue;
		this.primaryKeyFieldName = primaryKeyFieldName;
		this.isLocked = getTableIsLocked();
	}

	public void initFormView(ScrollFormView scrollFormView) {
		MZLog.MZStabilityLog("UniFormHelper，执行initFormView，表名: " + tableName);
		this.scrollFormView = scrollFormView;
		this.formView = scrollFormView.getFormView();
		this.formView.setContentFitToView(true);

		// scrollFormView is assigned first because getUniForm may call getRowWidth, which measures
		// it.
		this.form = this.getUniForm();
		if (this.form != null) {
			this.form.reset();
		} else {
			// With no form the method ends early: formView is set, but dataRow and mzguid stay
			// null.
			return;
		}

		this.formView.prepareView(this.form);
		this.formView.loadData(tableName, this.getQueryFilter());
		
		
		if (checkRule != null) {
			String displayField = checkRule.getShowFields();
			if (!TextUtils.isEmpty(displayField)) {			
				formView.setCheckRuleErrorField(tableName,displayField.split(","));
			}
		}

		// Only the first row of the filtered result is used as the current record.
		dataRow = this.form.getDataRow(this.tableName, 0);
		mzguid = this.dataRow.getValue("mzguid");

		// The form is read-only when the table is locked or when setReadOnly(true) was called
		// before this point.
		this.formView.setReadOnly(isLocked || this.isReadOnly());
	}

	public DataRow getDataRow() {
		return dataRow;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/**
	 * If the form already exists the error fields are shown at once; if not, initFormView shows
	 * them later.
	 */
	public void setCheckRule(UniCheckRule checkRule) {
		this.checkRule = checkRule;
		
		//表单已初始化时，立即显示关联检核的错误字段
		if (formView != null) {
			String displayField = checkRule.getShowFields();
			if (!TextUtils.isEmpty(displayField)) {			
				formView.setCheckRuleErrorField(tableName,displayField.split(","));
			}
		}
	}

	/**
	 * Builds an equality filter from comma-separated key names and values taken in the same order;
	 * e.g. "A,B" and "1,o'k" give "A='1' and B='o''k'". The value string needs at least as many
	 * parts as the name string.
	 */
	public String getQueryFilter() {
		MZLog.MZStabilityLog("UniFormHelper，执行getQueryFilter，primaryKeyFieldName: "+primaryKeyFieldName+" primaryKeyValue : "+primaryKeyValue);
		if(TextUtils.isEmpty(primaryKeyFieldName) || TextUtils.isEmpty(primaryKeyValue)){
			// "1=0" matches no rows, so an empty key name or value loads no record.
			return "1=0";
		}

		String[] primaryKeyFieldNameArray = primaryKeyFieldName.split(",");
		String[] primaryKeyValueArray = primaryKeyValue.split(",");

		String filter = "";
		for (int i = 0; i < primaryKeyFieldNameArray.length; i++) {
			// 转义单引号，避免值中的引号破坏查询条件
			String value = primaryKeyValueArray[i].replace("'", "''");
			if (i == primaryKeyFieldNameArray.length - 1) {
				filter += primaryKeyFieldNameArray[i] + "='" + value + "'";
			} else {
				filter += primaryKeyFieldNameArray[i] + "='" + value + "' and ";
			}
		}
		return filter;
	}

	protected UniForm getUniForm() {
		// A form registered under the chosen name is used first; otherwise one is parsed from the
		// table, laid out with getRowWidth fields per row.
		String formName = this.getFormTableName();
		UniForm form = DataManager.getInstance().getForm(formName);
		if (form == null) {
			TableFormParser parser = new TableFormParser();
			parser.setFieldCountInPerRow(this.getRowWidth());
			form = parser.ParserFrom(this.tableName);
		}

		return form;
	}

	/**
	 * The default name is computed once and stored in formName, so later orientation changes keep
	 * the first choice.
	 */
	public String getFormTableName() {
		if (TextUtils.isEmpty(formName)) {
			formName = getDefaultFormName();
		}

		return this.formName;
	}

	// 返回适配当前屏幕方向的表单名称，若不存在适配该方向的表单，则返回当前表名
	private String getDefaultFormName() {
		String formName = "";
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			formName = this.tableName + "-LANDSCAPE";
		} else {
			formName = this.tableName + "-PORTRAIT";
		}

		if (!DataManager.getInstance().containsForm(formName)) {
			formName = this.tableName;
		}

		return formName;
	}

	// 按每个字段约300dp计算每行可放的字段数，至少为1
	public int getRowWidth() {
		// Falls back to the screen width when the view is not yet measured.
		int width = this.scrollFormView.getMeasuredWidth();
		float density = 0;
		if (width <= 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			density = dm.density;
		} else {
			density = context.getResources().getDisplayMetrics().density;
		}

		// Width divided by 300 dp, plus 0.2, then truncated; e.g. 2000 px at density 2 gives
		// 3.33+0.2 = 3.53, so 3, while 1080 px at density 3 gives 1.4, so 1.
		return Math.max(1, (int) (width / (density * 300.0F) + 0.2));
	}

	public void refreshFormView() {
		// Reloads with the same key filter and then redraws the cell values.
		this.formView.loadData(this.tableName, getQueryFilter());
		this.formView.invalidateCellValues();
	}
	
	/**
	 * 点击属性页面的返回键的时候，判断该图层有无必填项有没有填写
	 */
	private void checkMustFillIsEmpty(final Activity activity){
		// 判断有无必填项有没有填入数据
		if (formView.onClose() == -1) {

			final AlertDialogs.DialogOnClickListener onClickListener = new AlertDialogs.DialogOnClickListener() {
				@Override
				public void onClickListener_try(View v, Dialog dialog) {
					dialog.dismiss();

					if (v.getId() == R.id.dialog_sure) {
						activity.finish();
					}
				}
			};

			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(activity, Constances.app_name, "有必填项没有填写,确定现在退出吗？", false,
					onClickListener);
		}
	}

    // 判断表数据是否被锁定
	private boolean getTableIsLocked() {
		Table table = this.getTable();
		// Locked only when the struct value is non-empty and parses to 1; a missing table counts
		// as unlocked.
		return table != null && !TextUtils.isEmpty(table.getStructInfo().getIsDataClockValue()) && Integer
				.valueOf(table.getStructInfo().getIsDataClockValue()) == 1;
	}
	
	/**
	 * 返回图层属性当前记录的mzguid
	 */
	public String getAdjunctMzguid() {
		// Before initFormView, or when the record has no mzguid, the primary key value is
		// returned.
		if(TextUtils.isEmpty(mzguid)){
			return primaryKeyValue;
		}else{
			return mzguid;
		}
	}

	private Table getTable() {
		Table table = null;
		if (!TextUtils.isEmpty(tableName)) {
			table = DataManager.getInstance().getTableByName(tableName);
		}
		return table;
	}

	/**
	 * Writes to row 0 of the form now held by formView and saves only the named field.
	 */
	public void updateValue(final String fieldName, final String fieldValue) {
		DataRow dataRow = this.formView.getForm().getDataRow(tableName, 0);
		dataRow.setValue(fieldName, fieldValue);
		dataRow.save(fieldName);
	}

}
