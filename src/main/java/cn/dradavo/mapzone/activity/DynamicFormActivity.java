/*
 * Shows one data record as a dynamic form, with optional photo buttons in the title bar.
 * onCreate_try reads a table id and record key from the launching intent, sets the title and menu
 * from that table's metadata, inflates the layout, then puts a DynamicFormFragment into the
 * container. The photo actions fetch the record's DataRow through that fragment's data bean and
 * need a non-empty MZGUID value before handing off to ToolBoxHelper. Subclasses can supply their
 * own fragment through createDynamicFormFragment.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.DynamicFormDataBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.fragment.DynamicFormFragment;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.ListUtils;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态表单
 */
public class DynamicFormActivity extends MzTitleBarActivity {

	protected String tableId, dataKey;
	
	private DynamicFormFragment formFragment;
	
	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		
		// init runs before setContentView and only sets the title and adds menu buttons. If the
		// intent or table is missing it returns early, and tableId or dataKey may stay null;
		// showFragment checks for that.
		init();
		
		setContentView(R.layout.activity_dynamic_form);
		
		showFragment();
	}
	
	private void init() {
		
		Intent intent = getIntent();
		
		if (intent == null) {
			return;
		}
		
		// The "tableName" extra is used as a table id: it is passed to getTableByID, getFormById
		// and the fragment.
		tableId = intent.getStringExtra("tableName");
		dataKey = intent.getStringExtra("PRIMARY_KEY");
		
		Table table = DataManager.getInstance().getTableByID(tableId);
		if (table == null) {
			return;
		}
		
		String tableName = table.getTableAliasName();
		
		//表单名：优先表单名，其次是表名
		DetailsForm form = FormManager.getInstance().getFormById(tableId);
		setTitle(form != null ? form.getFormName() : tableName);
		
		initMenu(table);
	}
	
	private void initMenu(Table table) {
		
		// Tools configured on the table decide the buttons. Only the entries "拍照" and "浏览照片"
		// produce a button, and any other entry is ignored.
		List<String> items = table.getStructInfo().getTableTools();
		if (ListUtils.isEmpty(items)) {//mz默认
			// The default list adds browse before camera, so the buttons appear in that order.
			items = new ArrayList<>();
			if (APPConfiguration.DetailSettings.isShowPhotos) {
				items.add("浏览照片");
			}
			if (APPConfiguration.DetailSettings.isShowCamera) {
				items.add("拍照");
			}
		}
		
		for (String item : items) {
			if (item.equals("拍照")) {
				addMenuButton(item, new MzOnClickListener() {
					@Override
					public void onClick_try(View v) throws Exception {
						onMenuClick("拍照");
					}
				});
			}
			else if (item.equals("浏览照片")) {
				addMenuButton(item, new MzOnClickListener() {
					@Override
					public void onClick_try(View v) throws Exception {
						onMenuClick("浏览照片");
					}
				});
			}
		}
	}
	
	private void onMenuClick(String title) {
		if (title.equals("拍照")) {
			takePhoto();
		}
		else if (title.equals("浏览照片")) {
			browsePictures();
		}
	}
	
	private void showFragment() {
		// Without both ids no fragment is created and formFragment stays null. getDataRow then
		// returns null, so both photo actions do nothing.
		if (TextUtils.isEmpty(tableId) || TextUtils.isEmpty(dataKey)) {
			return;
		}
		
		formFragment = createDynamicFormFragment();
		
		// replace leaves only this fragment in the container. commitAllowingStateLoss does not
		// throw if the activity state has already been saved.
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fl_fragment_dynamic_form_activity, formFragment)
			.commitAllowingStateLoss();
	}
	
	protected DynamicFormFragment createDynamicFormFragment() {
		return DynamicFormFragment.createInstance("", tableId, dataKey, false);
	}
	
	@Override
	protected boolean keycodeBack() {
		return false;
	}
	
	@Override
	protected void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
		super.onActivityResult_try(requestCode, resultCode, data);
		
		// A result for request 1123 makes the fragment show its import-template dialog, whatever
		// the resultCode is.
		if (requestCode == 1123) {
			formFragment.showImportTemplateDialog(this);
		}
	}
	
	public void takePhoto() {
		
		DataRow row = getDataRow();
		if (row == null) {
			return;
		}
		// MZGUID ties photos to the record. When it is empty, the dialog tells apart a table that
		// has no such field from a record whose value is blank.
		String gid = row.getValue("MZGUID");
		if (TextUtils.isEmpty(gid)) {
			Table table = DataManager.getInstance().getTable(tableId);
			if (table != null && table.getStructField("MZGUID") == null) {
				AlertDialogs.getInstance();
				AlertDialogs.showCustomViewDialog(this, "当前表没有MZGUID 字段");
			}
			else {
				AlertDialogs.getInstance();
				AlertDialogs.showCustomViewDialog(this, "当前记录 MZGUID 的值为空");
			}
			return;
		}
		ToolBoxHelper.takePicture(this, gid, tableId, row);
	}
	
	public void browsePictures() {
		
		DataRow row = getDataRow();
		if (row == null) {
			return;
		}
		// This is the same MZGUID check as takePhoto, but browsing passes only the table id and
		// gid, not the row.
		String gid = row.getValue("MZGUID");
		if (TextUtils.isEmpty(gid)) {
			Table table = DataManager.getInstance().getTable(tableId);
			if (table != null && table.getStructField("MZGUID") == null) {
				AlertDialogs.getInstance();
				AlertDialogs.showCustomViewDialog(this, "当前表没有MZGUID 字段");
			}
			else {
				AlertDialogs.getInstance();
				AlertDialogs.showCustomViewDialog(this, "当前记录 MZGUID 的值为空");
			}
			return;
		}
		ToolBoxHelper.browsePictures(this, tableId, gid);
	}
	
	/**
	 * 当前表单对应的数据行
	 */
	private DataRow getDataRow() {
		// A row is returned only when the fragment's bean is a DynamicFormDataBean; any other
		// bean, or no fragment, gives null.
		if(formFragment != null){
			IDataBean iData = formFragment.getDataBean();
			if(iData instanceof DynamicFormDataBean){
				return ((DynamicFormDataBean)iData).getDataRow();
			}
		}
		return null;
	}
	
}
