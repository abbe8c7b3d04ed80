/*
 * Opens an input panel when the user clicks a cell's TextView. The click listener first closes any
 * open panel, and it stops if that panel refuses to close. Then bindingPanel checks the cell's YN
 * state, asks the subclass through beforeShowPanel whether to go on, and lets editCellView set up
 * the edit. It reads the cell value, fetches a dictionary for dictionary or tree input types, and
 * passes all of it to InputTemplate.bindingPanel with the panel listener. Subclasses supply the
 * five abstract hooks that read data and route focus.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.IBasePanelListen;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * 控件显示可编辑视图监听
 */
public abstract class BaseCellListen {

	/**
	 * Handed to InputTemplate on every bind; it stays null if the no-argument constructor is used
	 * and setPanelListen is never called.
	 */
	private IBasePanelListen panelListen;

	public BaseCellListen() {
		super();
	}

	public BaseCellListen(IBasePanelListen panelListen) {
		super();
		this.panelListen = panelListen;
	}

	/**
	 * Public so adapters can attach it to each cell view; one listener serves every cell because
	 * the cell is read from the clicked view's tag.
	 */
	public MzOnClickListener clickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			IBasePanel panel = InputTemplate.getCurrentPanel();
			if (panel != null) {
				// A false return keeps the current panel open and drops this click, so only one
				// panel is bound at a time.
				if (!panel.close()) {
					return;
				}
			}
			bindingPanel(v,false);
		}
	};
	
	public void setPanelListen(IBasePanelListen panelListen) {
		this.panelListen = panelListen;
	}
	
	/**
	 * force skips the YN-state check; the warning dialog's confirm button passes true.
	 */
	private void bindingPanel(View v,boolean force){
		if (!(v instanceof TextView)) {
			return;
		}
		TextView textView = (TextView) v;
		// Each clickable cell view must carry its EditCell as the view tag.
		EditCell cell = (EditCell) textView.getTag();
		StructField structField = cell.getStructField();
		boolean check = true;
		if (!force) {
			check = checkYNState(textView, cell);
		}
		
		if (!check) {
			return;
		}

		// Return codes follow the abstract method's contract: 1 aborts, 2 aborts but moves focus,
		// any other value shows the panel.
		int state = beforeShowPanel(textView, cell);
		if (state == 1) { // 只取消
			return;
		} else if (state == 2) {// 取消并继续其他操作
			onViewHasFocus(textView, cell);
			return;
		}

		//初始化
		editCellView(textView,cell);
		String value = getCellValue(cell);
		
		Dictionary dictionary = null;
		// Only these three input types get a dictionary; every other type binds with null.
		if (structField.getInputType() == UniInputType.UniValueFormatLevelDictionary
				|| structField.getInputType() == UniInputType.UniValueFormatNoLevelDictionary
				|| structField.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
			dictionary = getDictionary(cell);
		}
		InputTemplate.bindingPanel(textView, structField, value, panelListen,
				dictionary);
	}
	
	/**
	 * Returns false only for READONLY and WARNING_WRITE; NORMAL, NOTNULL and unknown codes let the
	 * panel open.
	 */
	private boolean checkYNState(View v, EditCell cell) {
		boolean ret = true;
		switch (cell.getYNState()) {
		case EditCell.YNSTATE_NORMAL:// 可手工输入
			break;
		case EditCell.YNSTATE_READONLY:// 不可编辑
			Toast.makeText(v.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
			ret = false;
			break;
		case EditCell.YNSTATE_NOTNULL:// 可手工输入,不能为空
			break;
		case EditCell.YNSTATE_WARNING_WRITE:// 警告写入
			// The dialog is asynchronous, so this returns false now and the confirm button reopens
			// the flow later.
			showDialog(v);
			ret = false;
			break;
		default:
			break;
		}

		return ret;
	}
	
	private void showDialog(final View v){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Binds with force=true, so the warning state is not checked again and the
					// dialog does not reappear.
					bindingPanel(v,true);
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			// A failure while building the dialog is only printed, so the click ends without a
			// panel.
			e.printStackTrace();
		}
	}

	/**
	 * 点击view,显示编辑框之前
	 * 返回1 只执行取消
	 * 返回2 不弹出编辑框，立刻执行其他操作
	 * 返回其他,显示编辑框
	 */
	public abstract int beforeShowPanel(TextView textView, EditCell cell);

	public abstract String getCellValue(Cell cell);

	public abstract void onViewHasFocus(TextView textView, EditCell cell);

	public abstract Dictionary getDictionary(Cell cell);
	
	public abstract void editCellView(TextView textView, EditCell cell);

}
