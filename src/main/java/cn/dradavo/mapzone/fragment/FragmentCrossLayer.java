/*
 * Edits an auto-fill rule that takes a field's value from another map layer. onCreate_try unpacks
 * the rule and the name of the table being edited. initView offers each feature layer other than
 * that table in a spinner headed by a placeholder, lists the chosen table's fields as a single
 * choice, and binds a radio group to fill rule 0 or 1. Picking a table goes through showFieldList,
 * which stores the table name and clears the field choice when it changes. The checked field
 * reaches the rule only in getFillContent, which isModify calls first so the flag also covers the
 * field choice.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

// 跨图层获取
public class FragmentCrossLayer extends MzTryFragment
{

	private ListView lvFieldList;
	private ArrayAdapter<StructField> fieldAdapter;
	/**
	 * Name of the table being edited; getLayerDatas leaves it out of the choices.
	 */
	private String tableName;
	private FieldAutoFillCrossLayer fillContent;
	// 是否修改过
	private boolean isModify = false;
	
	public static final String INTENT_KEY_CROSS_LAYER_FILL_FIELD = "crossLayerFill";
	
	private static final String INTENT_KEY_TABLE_NAME = "tableName";
	
	/**
	 * Packs the rule and table name into the arguments that onCreate_try reads back.
	 */
	public static FragmentCrossLayer newInstance(FieldAutoFillCrossLayer fillFieldCrossLayer, String tableName)
	{
		FragmentCrossLayer fragment = new FragmentCrossLayer();
		Bundle args = new Bundle();
		args.putSerializable(INTENT_KEY_CROSS_LAYER_FILL_FIELD, fillFieldCrossLayer);
		args.putString(INTENT_KEY_TABLE_NAME, tableName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate_try(Bundle savedInstanceState)
	{
		super.onCreate_try(savedInstanceState);
		if (getArguments() != null)
		{
			Serializable serializable = getArguments().getSerializable(INTENT_KEY_CROSS_LAYER_FILL_FIELD);
			tableName = getArguments().getString(INTENT_KEY_TABLE_NAME);
			if (serializable != null && serializable instanceof FieldAutoFillCrossLayer)
			{
				fillContent = (FieldAutoFillCrossLayer) serializable;
			}
			
			if (fillContent == null)
			{
				fillContent = new FieldAutoFillCrossLayer();
			}
		}
	}
	
	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cross_layer_auto_fill_field, container,
								false);
		initView(view);
		
		 MZLog.MZStabilityLog("FragmentCrossLayer，属性自动填写-跨图层获取");  
        
		return view;
	}

	private void initView(View view)
	{
		Context context = getContext();
		lvFieldList = view.findViewById(R.id.lv_field_list_auto_fill_field_value);
		fieldAdapter = new ArrayAdapter<StructField>(getContext(), R.layout.simple_list_item_single_choice);
		lvFieldList.setAdapter(fieldAdapter);
		ArrayList<TableBean> layerDatas = getLayerDatas();
		Spinner spTable = (Spinner) view.findViewById(R.id.sp_table_list_auto_fill_field);
		ArrayAdapter<TableBean> arrayAdapter = new ArrayAdapter<TableBean>(
				context, R.layout.item_spinner_query, layerDatas);
		arrayAdapter.setDropDownViewResource(R.layout.item_spinner_query);
		spTable.setAdapter(arrayAdapter);
		
		// Selects the stored table before the listener is attached; getTableIndex falls back to 0,
		// the placeholder, when the name is empty or not listed.
		spTable.setSelection(getTableIndex(layerDatas, fillContent.getTableName()), true);
		
		spTable.setOnItemSelectedListener(spinnerListen);
		
		// Loads the stored table's fields now so the stored field can be checked just below.
		showFieldList(fillContent.getTableName());
		
		int fieldIndex = getFieldIndex(fillContent.getFieldName());
		
		// The result is -1 when no field was stored or the table no longer has it, and then
		// nothing is checked.
		if (fieldIndex != -1)
		{
			lvFieldList.setItemChecked(fieldIndex, true);
		}
		
		final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_fill_field_rules);
		// Rule 0 checks the contain button and any other value the intersect button, while the
		// listener only ever writes back 0 or 1.
		radioGroup.check(fillContent.getFillAttributeRules() == 0 ? R.id.rb_contain_fill_field_rules
				: R.id.rb_intersect_max_fill_field_rules);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				int type = checkedId == R.id.rb_contain_fill_field_rules ? 0 : 1;
				
				// 类型是否发生改变
				if (type != fillContent.getFillAttributeRules())
				{
					// 修改类型，肯定发生变化
					isModify = true;
				}
				
				fillContent.setFillAttributeRules(type);
			}
		});
	}
	
	/**
	 * Linear search by exact field name over the adapter's current contents, returning -1 for an
	 * empty name or no match.
	 */
	private int getFieldIndex(String sFieldName)
	{
		int size = 0;
		if (!TextUtils.isEmpty(sFieldName))
		{
			size = fieldAdapter.getCount();
			for (int i = 0; i < size; i++)
			{
				StructField field = fieldAdapter.getItem(i);
				if (field.sFieldName.equals(sFieldName ))
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns the position of the first entry whose table name matches, else 0.
	 */
	private int getTableIndex(ArrayList<TableBean> lisTableBeans, String tableName)
	{
		int selection = 0;
		
		if (!TextUtils.isEmpty(tableName))
		{
			int count = lisTableBeans.size();
			
			for (int i=0;i<count;i++)
			{
				if (lisTableBeans.get(i).tableName.equals(tableName))
				{
					selection = i;
					break;
				}
			}
		}
		return selection;
	}
	
	private ArrayList<TableBean> getLayerDatas()
	{
		// 图层数据
		ArrayList<TableBean> lisTableBeans = new ArrayList<TableBean>();
		// Only FeatureLayer entries are offered, and other layer kinds are skipped.
		for (ILayer iLayer : MapzoneApplication.getInstance().getGeoMap().getDataLayers())
		{
			if (iLayer instanceof FeatureLayer)
			{
				String name = ((FeatureLayer)iLayer).getFeatureClass().getName();
				// 判断一下是不是现在的图层，是现在的图层就不处理，不是就添加
				if (tableName.equalsIgnoreCase(name))
				{
					continue;
				}
				lisTableBeans.add(new TableBean(name, iLayer.getName()));
			}
		}

		// The placeholder goes in at position 0 after the loop with an empty table name, so
		// picking it stores "" and shows an empty field list.
		lisTableBeans.add(0, new TableBean("", "选择图层名"));
		return lisTableBeans;
	}
	
	private MzOnItemSelectedListener spinnerListen = new MzOnItemSelectedListener()
	{
		@Override
		public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id)
		{
			// Every item in this adapter is a TableBean built by getLayerDatas.
			TableBean table = (TableBean) parent.getAdapter().getItem(position);
			showFieldList(table.tableName);
		}
		
		@Override
		public void onNothingSelected_try(AdapterView<?> parent)
		{
			
		}
	};

	// 显示对应的字段清单
	private void showFieldList(String tableName)
	{
		// 是否更改
		if (!fillContent.getTableName().equals(tableName)) {
			isModify = true;
			// A new table makes the checked position meaningless, so the choice is cleared before
			// the list is refilled.
			lvFieldList.clearChoices();
		}
		
		fillContent.setTableName(tableName);
		
		ArrayList<StructField> fields = new ArrayList<StructField>();
		
		if (!TextUtils.isEmpty(tableName))
		{
			Table table = DataManager.getInstance().getTableByName(tableName);
			if (table == null)
			{
				// An unknown table shows a toast and still reaches the clear below, leaving the
				// list empty.
				Toast.makeText(getContext(), tableName + "获取字段失败" , Toast.LENGTH_LONG).show();
			}
			else
			{
				fields = table.getStructFields();
			}
		}
		fieldAdapter.clear();
		fieldAdapter.addAll(fields);
		fieldAdapter.notifyDataSetChanged();
	}
	
	public IFieldAutoFill getFillContent()
	{
		 // The body compares the checked field name with the stored one, raising isModify when
		 // they differ, then stores it; it runs inside TryRunMethod with the hosting activity.
		 new TryRunMethod(getActivity()) {
			@Override
			public void run_try(Context context) throws Exception
			{
				String field = getSelectField();
				if (!field.equals(fillContent.getFieldName()))
				{
					isModify = true;
				}
				fillContent.setFieldName(field);
			}			
		};
		
	    
		return fillContent;
	}
	private String getSelectField()
	{
		// With nothing checked the position is INVALID_POSITION, and "" is returned.
		int position = lvFieldList.getCheckedItemPosition();
		if (position != ListView.INVALID_POSITION)
		{
			StructField structField = fieldAdapter.getItem(position);
			return structField.sFieldName;
		}
		return "";
	}
	public boolean isModify() 
	{
		// 必须获取一下，保存一下数据
		getFillContent();
		return isModify;
	}
	
	/**
	 * Pairs the table name used for lookups with the layer name shown in the spinner through
	 * toString; the placeholder has an empty table name, which isEmpty reports.
	 */
	class TableBean{
		public String tableName;
		public String layerName;
		public TableBean(String tableName, String layerName)
		{
			this.tableName = tableName;
			this.layerName = layerName;
		}
		
		public boolean isEmpty()
		{
			 return TextUtils.isEmpty(tableName);
		}
		@Override 
		public String toString()
		{
			return layerName;
		}
	}
}
