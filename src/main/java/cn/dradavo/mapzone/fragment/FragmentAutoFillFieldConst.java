/*
 * Edits one auto-fill rule that writes a fixed value into a single field of a table. onCreate_try
 * unpacks the table name, field name and stored rule, looks up the field's structure through
 * DataManager, and sets the shared DictionaryItem.TO_STRING_TYPE to 1 until onDestroy_try restores
 * it. initView shows a spinner of eight special values when the checkbox selects type 1, a spinner
 * of dictionary items when the field has a dictionary, and a text box otherwise. Widget edits
 * reach the rule through setValue or setValueType, which raise isModify when the stored type or
 * value differs, and getFillContent copies the on-screen value into the rule before returning it.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

// 单个属性自动填写，固定值，或者特定字符串
public class FragmentAutoFillFieldConst extends MzTryFragment
{

	// 参数
	private static final String ARG_TABLE_NAME = "tableName";
	private static final String ARG_FIELD_NAME = "fieldName";
	private static final String ARG_FILL_CONTENT = "fillContent";
	
	// 固定值类型，输入框
	private EditText etValue;
	// 固定值类型，下拉框+清单，下拉框
	private Spinner spValue;
	
	// 固定值类型，下拉框容器
	private LinearLayout spValueLL;
	
	// 固定值类型，下拉框+清单，下拉框箭头
	private View spArrows;
	
	// 固定值类型，复选框
	private CheckBox cbValueType;
	
	// 结构字段
	private StructField structField;
	
	// 填写内容
	private FieldAutoFillConst fillContent;
	
	// 是否修改过
	private boolean isModify = false;
	
	/**
	 * Holds DictionaryItem.TO_STRING_TYPE as it was before onCreate_try changed it, so
	 * onDestroy_try can put the shared static setting back.
	 */
	private int oldType;
	
	/**
	 * Packs the table name, field name and rule into the arguments that onCreate_try reads back; a
	 * null rule is replaced there by a new FieldAutoFillConst.
	 */
	public static FragmentAutoFillFieldConst newInstance(String tableName, String fieldName, FieldAutoFillConst fillContent)
	{
		FragmentAutoFillFieldConst fragment = new FragmentAutoFillFieldConst();
		Bundle args = new Bundle();
		args.putString(ARG_TABLE_NAME, tableName);
		args.putString(ARG_FIELD_NAME, fieldName);
		args.putSerializable(ARG_FILL_CONTENT, fillContent);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate_try(Bundle savedInstanceState)
	{
		super.onCreate_try(savedInstanceState);
		if (getArguments() != null)
		{
			Bundle args = getArguments();
			// 获取要素自动填写参数
			String tableName = args.getString(ARG_TABLE_NAME);
			String fieldName = args.getString(ARG_FIELD_NAME);			
			Serializable serializable = args.getSerializable(ARG_FILL_CONTENT);
			// An argument of any other type is ignored, and the empty default below is used
			// instead.
			if (serializable != null && serializable instanceof FieldAutoFillConst)
			{
				fillContent = (FieldAutoFillConst) serializable;
			}
			
			// 获取到结构字段
			Table table = DataManager.getInstance().getTableByName(tableName);

			// If the table is unknown, structField stays null and initView returns early without
			// binding any widget.
			if (table != null)
			{
				structField = table.getStructField(fieldName);
			}
			if (fillContent == null)
			{
				fillContent = new FieldAutoFillConst();
			}
		}
		// 修改翻译类型
		oldType = DictionaryItem.TO_STRING_TYPE;
		// Sets a static field of DictionaryItem, so the change is seen by every user of that class
		// until onDestroy_try restores the value saved in oldType.
		DictionaryItem.TO_STRING_TYPE = 1;
	}
	
	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_layout_auto_fill_const, container,
								false);
		initView(view);
		
		 MZLog.MZStabilityLog("FragmentAutoFillFieldConst，属性自动填写-固定值获取");  
       
		return view;
	}

	private void initView(View view)
	{
		// Without the field structure nothing is bound; getValue detects this case through spValue
		// being null.
		if (structField == null)
		{
			return;
		}
		etValue = view.findViewById(R.id.et_field_value_auto_fill_const_fragment);
		
		spValue = view.findViewById(R.id.sp_field_value_auto_fill_const_fragment);
		
		spValueLL = view.findViewById(R.id.sp_field_value_auto_fill_const_fragment_ll);
		
		spArrows = view.findViewById(R.id.im_field_value_auto_fill_const_fragment);
		
		
		cbValueType = view.findViewById(R.id.cb_const_type_auto_fill_const_fragment);
		
		// Type 1 means special values, and any other type is shown unchecked.
		cbValueType.setChecked(fillContent.getType() == 1);
		cbValueType.setOnCheckedChangeListener(new MzCOnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged_try(CompoundButton buttonView, boolean isChecked)
			{
				// Toggling passes an empty value, so the previous selection or text is not carried
				// over to the new type.
				setValueType(isChecked ? 1 : 0, "");
			}
		});
		// Runs before the text watcher is attached, so etValue.setText with the stored value does
		// not go through setValue.
		setValueType(fillContent.getType(), fillContent.getValue());
		spValue.setOnItemSelectedListener(spinnerListen);
		etValue.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				setValue(s.toString());
			}
		});
	}
	
	/**
	 * Records the type, flagging a change, then picks the widget: the spinner when type is 1 or
	 * the field has a dictionary, the text box otherwise, and fills it from value. Example: type 0
	 * on a field without a dictionary shows etValue holding the given text.
	 */
	private void setValueType(int type, String value)
	{
		// 类型是否发生改变
		if (fillContent.getType() != type)
		{
			// 修改类型，肯定发生变化
			isModify = true;
		}
		
		fillContent.setType(type);
		
		// 特殊值或有字典时显示下拉框，否则显示输入框
		if (type == 1 || structField.hasDictionary())
		{
			etValue.setVisibility(View.GONE);
			spValue.setVisibility(View.VISIBLE);
			spValueLL.setVisibility(View.VISIBLE);
			spArrows.setVisibility(View.VISIBLE);
		}
		else
		{
			etValue.setVisibility(View.VISIBLE);
			spValue.setVisibility(View.GONE);
			spValueLL.setVisibility(View.GONE);
			spArrows.setVisibility(View.GONE);
		}
		
		Context context = getContext();
		if (type == 1)
		{
			// 自定义
			ArrayList<SpecialValue> itemDatas = new ArrayList<>();
			// The codes "0" to "7" are what gets stored as the rule value; the names are only
			// displayed through SpecialValue.toString.
			itemDatas.add(new SpecialValue("0", "当前要素-x 中心点")); // x
			itemDatas.add(new SpecialValue("1", "当前要素-y 中心点")); // y
			itemDatas.add(new SpecialValue("2", "当前要素-x 最小值")); // x
			itemDatas.add(new SpecialValue("3", "当前要素-y 最小值")); // y
			itemDatas.add(new SpecialValue("4", "当前要素-x 最大值")); // x
			itemDatas.add(new SpecialValue("5", "当前要素-y 最大值")); // y
			itemDatas.add(new SpecialValue("6", "登陆用户名称")); // 当前登陆用户
			itemDatas.add(new SpecialValue("7", "登陆用户ID")); // 当前登陆用户
			ArrayAdapter<SpecialValue> arrayAdapter = new ArrayAdapter<SpecialValue>(
					context, R.layout.item_spinner_query, itemDatas);
			arrayAdapter.setDropDownViewResource(R.layout.item_spinner_query);
			spValue.setAdapter(arrayAdapter);
			if (!TextUtils.isEmpty(value))
			{
				// A code that matches no entry selects index 0, the first special value.
				int index = getValueIndex(value, itemDatas);
				spValue.setSelection(index, true);
			}
		}
		else 
		{
			if (structField.hasDictionary())
			{
				// 查找字段对应的字典
				Dictionary dic = DataManager.getInstance().getDictionary(structField, "");
	
				// 没有字典时默认为空集合
				ArrayList<DictionaryItem> dicItems = new ArrayList<DictionaryItem>();
				// With no dictionary the spinner gets an empty list, and getValue then returns "".
				if (dic != null)
				{
					dicItems = dic.getDictionaryItems();
				}
				ArrayAdapter<DictionaryItem> arrayAdapter = new ArrayAdapter<DictionaryItem>(
						context, R.layout.item_spinner_query, dicItems);
				arrayAdapter.setDropDownViewResource(R.layout.item_spinner_query);
				spValue.setAdapter(arrayAdapter);
				if (!TextUtils.isEmpty(value))
				{
					int index = getValueIndex(dicItems, value);
					spValue.setSelection(index, true);
				}
			}
			else 
			{
				etValue.setText(value);
			}
		}
	}
	
	/**
	 * Linear search for the first entry whose code equals value, returning its position or 0 when
	 * none matches. Example: "5" gives index 5.
	 */
	private int getValueIndex(String value, ArrayList<SpecialValue> itemDatas)
	{
		int count = itemDatas.size();
		int selection = 0;
		for (int i=0;i<count;i++)
		{
			if (itemDatas.get(i).value.equals(value))
			{
				selection = i;
				break;
			}
		}
		return selection;
	}
	
	/**
	 * Same search over dictionary item codes; the arguments come in the opposite order from the
	 * overload above, which is what separates the two signatures.
	 */
	private int getValueIndex(ArrayList<DictionaryItem> itemDatas, String value)
	{
		int count = itemDatas.size();
		int selection = 0;
		for (int i=0;i<count;i++)
		{
			if (itemDatas.get(i).code.equals(value))
			{
				selection = i;
				break;
			}
		}
		return selection;
	}
	
	private MzOnItemSelectedListener spinnerListen = new MzOnItemSelectedListener()
	{
		
		@Override
		public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id)
		{
			// The adapter currently set decides the item kind: a dictionary item stores its code,
			// a special value stores its numeric code string.
			Object o = parent.getAdapter().getItem(position);
			if (o instanceof DictionaryItem)
			{
				DictionaryItem item = (DictionaryItem) o;
				setValue(item.code);
			}
			else if (o instanceof SpecialValue)
			{
				SpecialValue item = (SpecialValue) o;
				setValue(item.value);
			}
		}
		
		@Override
		public void onNothingSelected_try(AdapterView<?> parent)
		{
			
		}
	};
	
	// 获取填写的值
	private String getValue()
	{
		// When initView returned early no widget was bound, so the stored value is returned
		// unchanged.
		if (structField == null || spValue == null)
		{
			return fillContent.getValue();
		}
		if (fillContent.getType() == 1)
		{
			// Type 1 always comes with the SpecialValue adapter set in setValueType, which is why
			// this cast matches.
			SpecialValue value = (SpecialValue) spValue.getSelectedItem();
			return value.value;
		}
		else 
		{
			if (structField.hasDictionary())
			{
				DictionaryItem item = (DictionaryItem) spValue.getSelectedItem();
				// An empty dictionary list has no selection, which gives "".
				return item == null ? "" : item.code;
			}
			else 
			{
				return etValue.getText().toString();
			}
		}
	}
	@Override
	public void onDestroy_try() throws Exception
	{
		super.onDestroy_try();
		// 恢复原来的类型
		DictionaryItem.TO_STRING_TYPE = oldType;
	}
	// 设置固定值
	public void setValue(String value)
	{
		// 是否更改
		if (!fillContent.getValue().equals(value)) {
			isModify = true;
		}
		
		fillContent.setValue(value);
	}

	// 获取填写自动填写内容
	public IFieldAutoFill getFillContent()
	{
		// Reads the widgets back before returning, so the rule matches the screen even if no
		// change callback fired; this step does not touch isModify.
		fillContent.setValue(getValue());
		return fillContent;
	}
	
	/**
	 * True once any type or value change has been recorded; nothing here resets it.
	 */
	public boolean isModify() {
		return isModify;
	}
	
	/**
	 * Pairs a stored code with its display label; toString returns the label, which is the text
	 * ArrayAdapter shows in the spinner rows.
	 */
	class SpecialValue
	{
		public String value;
		public String name;
		public SpecialValue(String _value, String _name)
		{
			value = _value;
			name = _name;
		}
		public String toString()
		{
			return name;
		}
	}
	
}
