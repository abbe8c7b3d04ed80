/*
 * Shows a popup for free-text entry beside a list of earlier entries held by the
 * Uni_TextRecordManage instance obtained from getInstance. The constructor loads the layout,
 * raises that manager's display and storage limits to at least 20 and 30, then calls initTextView
 * to fill the history list and wire the buttons. Tapping a history item appends it to the edit
 * field. Finish reports the text to the textPanelListener and, if the text changed and is not
 * already recorded, saves it to the history.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_TextRecordManage;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: Uni_TextPanel
 * @Description: 文字输入面板
 * 
 */
public class Uni_TextPanel extends Uni_BasePanel {

	/**
	 * Popup holding the layout; every view is looked up inside its content view.
	 */
	private Uni_PopupWindows textPanel;
	/**
	 * Edit field that is read on finish and appended to by history taps; it is assigned in
	 * initTextView.
	 */
	private TextView newView;
	private TextView editText;
	private Context context;
	private Button clearHistBtn;

	// 输入文本框最大长度
	private int length = 32; // 设置默认值为32

	// 用户输入记录管理对象
	private Uni_TextRecordManage rcdManage = Uni_TextRecordManage.getInstance();

	//历史记录列表
	private ListView recList;
	
	//历史记录列表的记录内容adapter
	private Uni_TextRecordAdapter adapter;
	
	// 定义监听事件
	public interface textPanelListener {
		// 参数：
		// panel是显示文字输入面板的对象
		// isChanged：是否改变了原来的值
		// 编辑后的值
		void closePanelListener(Uni_TextPanel panel, boolean isChanged, String value);
	}

	// 面板按钮点击事件
	public MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View view) throws Exception {

			int buttonId = view.getId();
			if (buttonId == Uni_ResourceUtil.getId(context, "panel_clear_hist")) {
				// Does nothing when the list is empty, so no confirmation dialog appears.
				if (adapter.getCount() > 0) {
					AlertDialogs.showDialog(context, "清除历史记录", "清除历史输入项后数据不可恢复，是否确定要清除历史记录数据？", "取消", "确定",
					new AlertDialogs.DialogOnClickListener() {

						@Override
						public void onClickListener_try(View view, Dialog dialog)
								throws Exception {
							// Only the positive button clears the shown list and the stored
							// records and resets the limits to 50 shown and 100 kept. Either
							// button closes the dialog.
							if (view.getId() == AlertDialogs.DialogOnClickListener.BUTTON_POSITIVE) {
								adapter.clearItems();
								rcdManage.clearRecords();
								rcdManage.setDispRcdCount(50);
								rcdManage.setMaxRcdCount(100);
							}
							dialog.dismiss();
						}
					});
				}

			} else if (buttonId == Uni_ResourceUtil.getId(context, "finish_edit")) {
				String value = newView.getText().toString();
				//直接返回原始值
				if (oldValue.equals(value)) {
					// Unchanged text is reported as not changed and is never stored in the
					// history.
					panelListener.closePanelListener(Uni_TextPanel.this, false,value);
				} else {
					panelListener.closePanelListener(Uni_TextPanel.this, true,value);
					
					//进行值分析，是否重复，若不重复，进行保存
					List<String> records = rcdManage.getRecords();
					//历史记录中没有此输入
					boolean noRcd = true;
					//非空值时处理
					if (!"".equals(value)) {
						// With an empty history, the value is saved without the capacity check.
						if(records.isEmpty()){
							rcdManage.saveRecord(value);
						} else if (rcdManage.getRcdCount() < rcdManage.getMaxRcdCount()) {
							// 此处如果历史记录超过最大记录数，则不保存此历史记录
							Iterator<String> iterator = records.iterator();
							// The duplicate scan runs only while fewer records than the maximum
							// are stored. Once the count reaches the maximum, no new value is
							// saved.
							while (iterator.hasNext()) {
								if (iterator.next().equals(value)) {
									noRcd = false;
									break;
								}
							}
							if (noRcd) {
								rcdManage.saveRecord(value);
							}
						}
					}
				}

				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard. This handler does not dismiss the panel itself.
				imm.hideSoftInputFromWindow(newView.getWindowToken(), 0);
			} else if (buttonId == Uni_ResourceUtil.getId(context, "clear_edit_text")) {
				if (!newView.getText().toString().equals(""))
					newView.setText("");
			} else if (buttonId == Uni_ResourceUtil.getId(context,
					"panel_common_title_back")) {
				// Closes without notifying the listener.
				dissmissPanel();
			}
		}
	};
	private String oldValue;
	private String titleValue;

	/**
	 * Uni_TextPanel
	 * @Title 
	 * @Description: 使用构造函数新建文字输入面板并初始化界面
	 *
	 */
	public Uni_TextPanel(Context context, String labelValue, String oldInfo,
			TextView editView) {
		// 初始化文字输入面板
		this.context = context;
		this.editText = editView;
		this.oldValue = oldInfo;
		this.titleValue = labelValue;
		textPanel = new Uni_PopupWindows(context, false);

		textPanel.setContentView(Uni_ResourceUtil.getLayoutId(context, "uni_word_entry_panel"));		
		// Only raises the limits on the manager, never lowers them, so larger values already set
		// survive.
		if(rcdManage.getDispRcdCount()<20){
			rcdManage.setDispRcdCount(20);
		}
		if(rcdManage.getMaxRcdCount()<30){
			rcdManage.setMaxRcdCount(30);
		}
		
		initTextView();
	}

	public void initTextView() {
		//显示记录
		List<String> records = rcdManage.getDispRecords();		
		recList = (ListView)textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "hist_rec_list"));
		adapter = new Uni_TextRecordAdapter(context, records,0,null);
		recList.setAdapter(adapter);
		recList.setOnItemClickListener(new MzOnItemClickListener() {
			
			@Override
			public void onItemClick_try(AdapterView<?> parent, View itemView, int position,
					long id){
				// Appends rather than replaces, so several history entries can be combined.
				newView.append(adapter.getItem(position).toString());
			}
		});
		
		// The item listener above reads newView only when an item is clicked, so assigning the
		// field here, after that listener, still works.
		newView = (EditText) textPanel.getContentView().findViewById(
				Uni_ResourceUtil.getId(context, "new_word_value"));
		clearHistBtn = (Button) textPanel.getContentView().findViewById(
				Uni_ResourceUtil.getId(context, "panel_clear_hist"));
		clearHistBtn.setOnClickListener(onClickListener);
		Button finshBtn = (Button) textPanel.getContentView().findViewById(
				Uni_ResourceUtil.getId(context, "finish_edit"));
		finshBtn.setOnClickListener(onClickListener);
		Button clearBtn = (Button) textPanel.getContentView().findViewById(
				Uni_ResourceUtil.getId(context, "clear_edit_text"));
		clearBtn.setOnClickListener(onClickListener);
		
		//帮助
		textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "nzxz_help")).setOnClickListener(onClickListener);
		textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "nzxz_help_button")).setOnClickListener(onClickListener);
		textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tree_help_button")).setOnClickListener(onClickListener);
		TextView title = (TextView) textPanel.getContentView().findViewById(
				Uni_ResourceUtil.getId(context, "panel_common_title_name"));
		title.setText(titleValue);// 显示标题
		
		//返回按钮
		Button titleButton = (Button) textPanel.getContentView().findViewById(
				Uni_ResourceUtil.getId(context,"panel_common_title_back"));
		titleButton.setOnClickListener(onClickListener);
		// oldValue must be non-null. An empty one leaves the field as loaded.
		if (!oldValue.isEmpty()) {
				newView.setText(oldValue);
		}
		
	}

	// 定义面板监听器
	private textPanelListener panelListener;

	public textPanelListener getPanelListener() {
		return panelListener;
	}

	public void setPanelListener(textPanelListener panelListener) {
		this.panelListener = panelListener;
	}

	private int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
		// Replaces any filters on the field. The default of 32 is not applied to the field until
		// this is called.
		InputFilter[] filters = { new InputFilter.LengthFilter(length) };// 限制输入长度
		newView.setFilters(filters);
	}

	/**
	 * @Title:showPanel
	 * @Description:显示文字输入面板
	 */
	@Override
	public void showPanel() {
		// Centres the popup with zero offsets.
		Uni_ComponentUtil.showMenuInCenterWindow(textPanel, 0, 0);
	}

	@Override
	public void dissmissPanel() {
		// 统一使用此方法退出
		textPanel.dismiss();
	}

	@Override
	public boolean isShowPanel() {
		return textPanel.isShowing();
	}
}
