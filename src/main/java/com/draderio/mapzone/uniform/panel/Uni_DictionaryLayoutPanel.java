/*
 * Shows a popup window holding a grid of dictionary items, so the user can pick one value for a
 * field. The popup also has a preview text, a title, and back, finish and clear buttons. The
 * constructor builds the popup and wires the buttons; initView then sets the column count and the
 * grid adapter, and showPanel picks the centered window style from the same title check. Choices
 * are reported only through the dicLayoutPanelListener given to setPanelListener, which must be
 * set before any cell, finish or clear is tapped. The last tapped item is kept in a field so
 * finish can report it again.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Uni_DictionaryLayoutPanel extends Uni_BasePanel {
	/**
	 * Comma-separated titles. isSquarePanelStyle matches a title only when it equals one of the
	 * comma-separated entries, e.g. "地类".
	 */
	private String row7_dictionary = "优势树种(组),角规径阶(cm),地类";
	private Context context;
	private dicLayoutPanelListener panelListener;
	private UniCell cell;
	private String title;
	private int width;
	private int height;
	private View contentView;
	private Uni_PopupWindows dictionaryLayoutPanel;
	private ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();
	private GridView gridView;
	private TextView new_value;
	private DictionaryItem item;
	
	public Uni_DictionaryLayoutPanel(Context context,List<DictionaryItem> dict,String value,String title){
		this(context,dict,null,value,title);
	}
	
	public Uni_DictionaryLayoutPanel(Context context,List<DictionaryItem> dict,TextView editText,String value,String title){
		this.context = context;
		this.title = title;
		// A null dict keeps the empty list made at the field. A non-null one must be an ArrayList
		// because it is cast, and the grid then reads that same list object.
		if(dict!=null){
			this.items = (ArrayList<DictionaryItem>) dict;
		}
		
		// The layout and view ids are resolved by name through Uni_ResourceUtil. The named views
		// must exist in that layout, or the setText and setOnClickListener calls below fail.
		dictionaryLayoutPanel = new Uni_PopupWindows(context, false);
		dictionaryLayoutPanel.setContentView(Uni_ResourceUtil.getLayoutId(context, "dictionary_layout_panel"));
		
		contentView = dictionaryLayoutPanel.getContentView();
		gridView = (GridView)contentView.findViewById( Uni_ResourceUtil.getId(context, "species_composition_panel"));
		new_value = (TextView)contentView.findViewById(Uni_ResourceUtil.getId(context, "new_value"));
		new_value.setText(value);
		
		// 面板标题名称
		TextView title_name = (TextView)contentView.findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_name"));
		title_name.setText(title);
		// 编辑完成
		Button finish_edit = (Button)dictionaryLayoutPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "finish_edit"));
		finish_edit.setOnClickListener(clickListener);
		
		Button panel_common_title_back = (Button)dictionaryLayoutPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_back"));
		panel_common_title_back.setOnClickListener(clickListener);
		
		Button panel_common_clear = (Button)dictionaryLayoutPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_clear"));
		panel_common_clear.setOnClickListener(clickListener);
		// initView runs last because it needs gridView and title, which are set above.
		initView();
	}

	/***
	 * 判断面板风格
	 * 
	 * @return 分行面板:true 无需分行:false
	 */
	private boolean isSquarePanelStyle() {
		// 对于优势树种等需要分行显示的面板,进行分行处理
		if (Arrays.asList(row7_dictionary.split(",")).contains(title))
			return true;
		else
			return false;
	}

	/**
	 * A title listed in row7_dictionary gets six columns, any other four. For example, "角规径阶(cm)"
	 * gives 6 and "树种" gives 4.
	 */
	private void initView() {

		int cols = 4;
		if (isSquarePanelStyle()) {
			cols = 6;
		}
	
		gridView.setNumColumns(cols);
		// The adapter receives the same items list that the panel holds.
		GridViewAdapter adapter = new GridViewAdapter(items);
		gridView.setAdapter(adapter);
	}

	public class GridViewAdapter extends BaseAdapter {
		private List<DictionaryItem> itemDatas;
		private LayoutInflater inflater;

		public GridViewAdapter(List<DictionaryItem> items) {
			itemDatas = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return itemDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return itemDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A tap reads the DictionaryItem that getView stored in the cell's tag. It remembers the
		 * item for the finish button, previews its name, and reports it at once with isStop false
		 * and an empty relat_id, while the popup stays open.
		 */
		public MzOnClickListener onClickListener = new MzOnClickListener()
		{
			@Override
			public void onClick_try(View view) throws Exception
			{
				
				DictionaryItem item = (DictionaryItem) view.getTag();
				
				Uni_DictionaryLayoutPanel.this.item = item;
				new_value.setText(item.name);
				panelListener.closePanelListener(Uni_DictionaryLayoutPanel.this,false,item,"");
			}
		};
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				TextView valText = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_dictionary_panel, null);
					valText = (TextView) convertView.findViewById(R.id.tv_dictionary_item_panel);
					valText.setOnClickListener(onClickListener);
				} else {
					valText = (TextView) convertView.findViewById(R.id.tv_dictionary_item_panel);
				}

				// This reads the panel's items field rather than itemDatas; both refer to the list
				// that initView passed to this adapter.
				DictionaryItem item = items.get(position);
				// The tag is reset on every bind because a recycled cell keeps the click listener
				// set at inflation but must report the item now at this position.
				valText.setTag(item);
				// The cell shows DictionaryItem.toString(), whereas a tap previews only item.name.
				valText.setText(item.toString());
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void showPanel() {
		// This uses the same title check as initView: six-column panels get the auto-sized
		// centered window, others the plain centered one.
		boolean isSquarePanelStyle = isSquarePanelStyle();
		if (isSquarePanelStyle) {
			Uni_ComponentUtil.showMenuInCenterWindowAutoSize(dictionaryLayoutPanel, 0, 0);
		} else {
			Uni_ComponentUtil.showMenuInCenterWindow(dictionaryLayoutPanel, 0, 0);
		}
	}

	@Override
	public void dissmissPanel() {
		dictionaryLayoutPanel.dismiss();
	}

	@Override
	public boolean isShowPanel() {
		return dictionaryLayoutPanel.isShowing();
	}
	
	public void setPanelListener(dicLayoutPanelListener panelListener) {
		this.panelListener = panelListener;
	}
	
	/**
	 * Buttons are told apart by comparing ids resolved by name. Back closes without notifying.
	 * Finish reports the remembered item, which is null if no cell was tapped, and leaves the
	 * popup open. Clear empties the preview, reports null and then closes.
	 */
	public MzOnClickListener clickListener = new MzOnClickListener() {
		
		@Override
		public void onClick_try(View v) throws Exception {
			int i = v.getId();
			if (i == Uni_ResourceUtil.getId(context, "panel_common_title_back")) {
				dissmissPanel();
			}
			else if(i == Uni_ResourceUtil.getId(context, "finish_edit")){
				panelListener.closePanelListener(Uni_DictionaryLayoutPanel.this,false,item,"");
			}
			else if(i == Uni_ResourceUtil.getId(context, "panel_common_clear")){
				new_value.setText("");
				panelListener.closePanelListener(Uni_DictionaryLayoutPanel.this,false,null,"");
				dissmissPanel();
			}
		}
	};

	public interface dicLayoutPanelListener {
		/***
		 * 监听面板的关闭事件
		 * 
		 * @param panel
		 *            触发监听的对象
		 * @param isStop
		 *            面板是否允许用户进行输入操作
		 * @param dictionary
		 * 			  监听的字典的值
		 * @param relat_id
		 * 			  关联的字典值
		 */
		void closePanelListener(Uni_DictionaryLayoutPanel panel, boolean isStop,DictionaryItem dictionary,String relat_id);
	}
}
