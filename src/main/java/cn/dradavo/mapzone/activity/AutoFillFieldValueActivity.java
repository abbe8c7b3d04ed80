/*
 * Edits one field auto-fill rule for a table. It reads the table name, the list position and an
 * optional existing rule from the launching Intent. Two spinners pick the target field and the
 * fill method, and both feed one listener that updates the rule and swaps in a content fragment
 * for the chosen method. On confirm or back, saveEdit takes the content from the shown fragment,
 * checks it, and may warn when cross-layer field types differ. It then appends the rule to the
 * table's Struct list, or replaces the entry at the given position. initData must run before
 * initView, because initView uses tableName, autoFillBean and isCreate.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.AutoSetEnvironmentVarFragment;
import cn.dradavo.mapzone.fragment.FragmentAutoFillFieldConst;
import cn.dradavo.mapzone.fragment.FragmentCrossLayer;
import cn.dradavo.mapzone.fragment.query.QueryFilterConditionSelectFragment2;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.FieldAutoFillEnvironmentVar;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * 字段自动填充设置
 */

public class AutoFillFieldValueActivity extends MzTitleBarActivity {
	/**
	 * Intent extra keys. The layer-name extra carries the table name that is read into tableName,
	 * and initData later resolves it to a display name.
	 */
	public static final String INTENT_KEY_LAYER_NAME = "layerName";
	public static final String INTENT_KEY_ITEM_POSITION = "position";
    public static final String INTENT_KEY_FILL_BEAN = "fillBean";
    /**
     * Label for the blank first entry of the field list; its name is "", so choosing it leaves the
     * rule without a fill field.
     */
    public static final String FIELD_LIST_EMPTY_FIELD = "选择字段";
	public static final String FIELD_LIST_REMOVE_EXISTING_FIELDS = "去掉已添加字段";
  
    /**
     * isCreate is set when no rule was passed in, so saveData appends instead of replacing;
     * isModify, once set, stays set for the life of the activity.
     */
    private boolean isCreate = false;
    private boolean isModify = false;
    
    private boolean isFeatureLayer;
    private String tableName;
    /**
     * Index of the edited rule in the Struct's auto-fill list; it is -1 when the extra is absent.
     */
    private int position;
    private String layerName;
    
    private Spinner spFieldList;
    /**
     * The fragment currently in the content frame; getFillContent and isModify read from it, and
     * it is null until a method is shown or after method 0 removes it.
     */
    private Fragment currentFragment;
    
    private AutoFillFieldValueBean autoFillBean;
    
    /**
     * Fragments are created lazily, one per fill method, and reused so that switching methods back
     * and forth keeps what was entered.
     */
    private FragmentAutoFillFieldConst constFragment;
    private AutoSetEnvironmentVarFragment environmentFragment;
    private FragmentCrossLayer crossLayerFragment;
    /**
     * Shared by both spinners; the item's class tells which spinner fired.
     */
    private MzOnItemSelectedListener spinnerListen = new MzOnItemSelectedListener() {
		@Override
		public void onItemSelected_try(AdapterView<?> parent, View view,
				int position, long id) {
			Object value = parent.getAdapter().getItem(position);
			if(value instanceof FieldBean) { //选择自动填写的字段
				setActionInfo("属性自动填写设置字段");
				FieldBean field = (FieldBean) value;
				setFillField(field.name);
				// The const and cross-layer fragments are dropped so they are rebuilt for the new
				// field; the const fragment is built with the selected field, while the
				// environment fragment is kept.
				constFragment = null;
				crossLayerFragment = null;
				// Re-applies the current method so its fragment shows for the new field; an
				// unchanged method does not set isModify.
				setFillType(autoFillBean.getFillType());
			} else if(value instanceof FillType){ //选择填写方式
				setActionInfo("属性自动填写设置填写方式");
				FillType fillType = (FillType) value;
				setFillType(fillType.value);
				// The method is stored even with no field, but setFillType shows no fragment in
				// that case, so the user is told to pick a field first.
				if(TextUtils.isEmpty(autoFillBean.getFieldName())) {
					Toast.makeText(view.getContext(), "请先选择一个自动填写字段", Toast.LENGTH_LONG).show(); 
				}
			}
		}
		
		@Override
		public void onNothingSelected_try(AdapterView<?> parent) {
		}
	};
    
    
    /**
     * Returns true to consume back only when there are changes. "Sure" closes only if saveEdit
     * returns true; on a type mismatch saveEdit returns false and opens its own dialog, so this
     * one stays open. "Cancel" discards the changes.
     */
    @Override
	protected boolean keycodeBack() {
    	Log.i("TAG", "keycodeBack");
    	if(isModify()) { //有数据修改
    		AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "是否保存当前修改的内容？", false, new AlertDialogs.DialogOnClickListener() {
				@Override
				public void onClickListener_try(View v, Dialog dialog) {
					if(v.getId() == R.id.dialog_sure) {
						if(saveEdit()) {
							Toast.makeText(v.getContext(), "保存成功", Toast.LENGTH_LONG).show(); 
							dialog.dismiss();
							closeActivity();
						}
					}
					else if(v.getId() == R.id.dialog_cancel) {
						dialog.dismiss();
						closeActivity();
					}
				}
			});
    		return true;
    	}
		return false;
	}
    
    /**
     * Asks the shown fragment only while the flag is still false, and caches a positive answer in
     * the flag.
     */
    private boolean isModify() {
    	if(isModify) return isModify; //如果通过set 方法进行了修改
    	
    	if(currentFragment != null) {
	    	if(currentFragment instanceof FragmentAutoFillFieldConst) {
	    		FragmentAutoFillFieldConst fragment = (FragmentAutoFillFieldConst)currentFragment;
	    		if(fragment.isModify()) isModify = true;
	    	}else if(currentFragment instanceof FragmentCrossLayer) {
	    		FragmentCrossLayer fragment = (FragmentCrossLayer)currentFragment;
	    		if(fragment.isModify()) isModify = true;
	    	}else if(currentFragment instanceof AutoSetEnvironmentVarFragment) {
	    		AutoSetEnvironmentVarFragment fragment = (AutoSetEnvironmentVarFragment)currentFragment;
	    		if(fragment.isModify()) isModify = true;
	    	}
    	}
    	return isModify;
    }
    
	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_auto_fill_field_value);
		setActionInfo("属性自动填写（"+layerName+")界面初始化");
		initData();
		setTitle("属性自动填写（"+layerName+")");
		// Finishes only on a direct save; the type-mismatch path finishes from its own dialog
		// instead.
		addMenuButton("确定", new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				if(saveEdit()) {
					finish();
				}
			}
		});
		initView();
	}

	private String initData() {
		Intent intent = getIntent();
		tableName = intent.getStringExtra(AutoFillFieldValueActivity.INTENT_KEY_LAYER_NAME);
		// -1 when no position was passed, as when creating a rule.
		position = intent.getIntExtra(INTENT_KEY_ITEM_POSITION, -1);
		Serializable serializable = intent.getSerializableExtra(AutoFillFieldValueActivity.INTENT_KEY_FILL_BEAN);
		if(serializable != null) {
			autoFillBean = (AutoFillFieldValueBean) serializable;
		}else {
			isCreate = true;
			autoFillBean = new AutoFillFieldValueBean();
		}
		// Display name falls back in order: the raw table name, then the map layer's name, or the
		// table alias when no layer exists.
		layerName = this.tableName;
		if(!TextUtils.isEmpty(layerName)) {
			FeatureLayer layer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName);
			if(layer != null) {
				layerName = layer.getName();
			}else { //没有图层时使用表别名
				layerName = DataManager.getInstance().getTable(tableName).getTableAliasName();
			}
		}
		return tableName;
	}
	
	private void initView() {
		spFieldList = (Spinner) findViewById(R.id.sp_field_list_auto_fill_field);
		// Fields that already have a rule are left out; see getShowFields.
		ArrayList<FieldBean> list = getShowFields(isCreate);
		ArrayAdapter fieldListAdapter = new ArrayAdapter(context, R.layout.item_spinner_query, list);
        fieldListAdapter.setDropDownViewResource(R.layout.item_spinner_query);
        spFieldList.setAdapter(fieldListAdapter);
        
        List<FillType> typeList = new ArrayList<>();
        // Index 0 with value 0 means no method, so a new rule starts with nothing chosen.
        typeList.add(new FillType("选择填写方式", 0)); //空项，强制用户选择填写方式
        isFeatureLayer = DataManager.getInstance().getTable(tableName).isFeatureLayer();
        // Cross-layer is offered only for feature tables, which shifts the later entries;
        // getFillTypeIndex maps back from value to index.
        if(isFeatureLayer) {
        	typeList.add(new FillType("跨图层获取", 1));
        }
        typeList.add(new FillType("固定值", 2)); 
        typeList.add(new FillType("预设值", 4)); 
        Spinner spFillType = (Spinner) findViewById(R.id.sp_fill_type_auto_fill_field);
        ArrayAdapter typeListAdapter = new ArrayAdapter(context, R.layout.item_spinner_query, typeList);
        typeListAdapter.setDropDownViewResource(R.layout.item_spinner_query);
        spFillType.setAdapter(typeListAdapter);
        
        // Returns 0, the blank entry, when the rule's field is not in the list.
        int fieldIndex = getFieldIndex(list, this.autoFillBean.getFieldName());
        spFieldList.setSelection(fieldIndex, true); //找不到时选择第一项
        spFillType.setSelection(getFillTypeIndex(), true);
        // Listeners are attached after the initial selections are set. The following setFillType
        // then shows the fragment for the loaded rule without marking it modified, because the
        // method value is unchanged.
        spFillType.setOnItemSelectedListener(spinnerListen);
        spFieldList.setOnItemSelectedListener(spinnerListen);
        setFillType(autoFillBean.getFillType());
	}
	
	//跨图层获取只在要素图层中出现，因此后面各项的位置与之相关
	private int getFillTypeIndex() {
		int fillType = this.autoFillBean.getFillType();
		int index = 0;
		switch (fillType) {
			case 1: index = isFeatureLayer?1:0;break;
			case 2: index = isFeatureLayer?2:1; break;
			case 4: index = isFeatureLayer?3:2; break;
			default:
				break;
		}
		return index;
	}
	
	//设置要填写的字段
	private void setFillField(String fieldName) {
		MZLog.MZStabilityLog("");
        //要填写的字段有变化时标记为已修改
        if(!fieldName.equalsIgnoreCase(this.autoFillBean.getFieldName())) {
        	isModify = true;
        }
        this.autoFillBean.setFieldName(fieldName);
	}
	
	//设置填写方式，并显示对应的填写控件
	private void setFillType(int fillType) {
		MZLog.MZStabilityLog("");
        //填写方式有变化时标记为已修改，旧数据保留
        if(fillType != this.autoFillBean.getFillType()) {
        	isModify = true;
        }
        // The rule's existing content is not cleared here; saveEdit overwrites it with whatever
        // the shown fragment returns.
        this.autoFillBean.setFillType(fillType); //切换成新的填写方式
        boolean hasFillField = !TextUtils.isEmpty(this.autoFillBean.getFieldName());
        // Without a fill field, no fragment is shown or removed, so a previously shown fragment
        // stays.
        if(!hasFillField) return;
        
        switch (fillType) {
        	case 2: showFragment(getFragmentAutoFillFieldConst());break;
        	case 4:showFragment(getFragmentEnvironmentVariable());break;
        	case 1: showFragment(getFragmentCrossLayer());break;
        	// Method 0 removes the fragment with an async commit, while showFragment uses
        	// commitNow.
        	case 0: 
        		if(currentFragment != null) {
        			getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        			currentFragment = null;
        		}
        		break;
        }
	}
	
	/**
	 * Prior content is passed only when it is an environment-variable rule; otherwise the fragment
	 * starts empty.
	 */
	private Fragment getFragmentEnvironmentVariable() {
		if(environmentFragment == null) {
			FieldAutoFillEnvironmentVar environment = null;
			if(autoFillBean.getAutoFillContent() instanceof FieldAutoFillEnvironmentVar)environment = (FieldAutoFillEnvironmentVar) autoFillBean.getAutoFillContent();
			environmentFragment = AutoSetEnvironmentVarFragment.createInstance(environment);
		}
		return environmentFragment;
	}
	
	private FragmentAutoFillFieldConst getFragmentAutoFillFieldConst() {
		if(constFragment == null) {
			IFieldAutoFill content = this.autoFillBean.getAutoFillContent();
			FieldAutoFillConst autofill = null;
            if(content != null && content instanceof FieldAutoFillConst) {
            	autofill = (FieldAutoFillConst) content;
            }
            // Built with the field currently selected in the spinner, which is why the listener
            // resets this cache on a field change.
            constFragment = FragmentAutoFillFieldConst.newInstance(tableName, getSelectField(), autofill);
		}
		return constFragment;
	}
	//如果方法没有被调用过，则crossLayerFragment会为空。
	private FragmentCrossLayer getFragmentCrossLayer() {
		MZLog.MZStabilityLog("");
		if(crossLayerFragment == null) {
			IFieldAutoFill content = this.autoFillBean.getAutoFillContent();
            FieldAutoFillCrossLayer autofill = null;
            if(content != null && content instanceof FieldAutoFillCrossLayer) {
            	autofill = (FieldAutoFillCrossLayer) content;
            }
            crossLayerFragment = FragmentCrossLayer.newInstance(autofill, tableName);
		}
		return crossLayerFragment;
	}
 
	
	/**
	 * Returns "" when nothing is selected or the item is not a FieldBean.
	 */
	private String getSelectField() {
		MZLog.MZStabilityLog("");
		Object field = spFieldList.getSelectedItem();
		if(field != null && field instanceof FieldBean) {
			return ((FieldBean)field).name;
		}
		else {
			return "";
		}
	}

	private void showFragment(Fragment fragment) {
		this.currentFragment = fragment;
		// commitNow attaches the fragment synchronously, so currentFragment is live before any
		// later read.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content_auto_fill_field_value, fragment).commitNow();
	}
	
	/**
	 * Builds the blank entry followed by each query field of the table, skipping names whose
	 * upper-case form is in excludeFields; the alias comes from StructField.toString. A missing
	 * table yields only the blank entry.
	 */
	private ArrayList<FieldBean> getFillFields() {
		MZLog.MZStabilityLog("");
		//获取所有的字段以及别名
		ArrayList<FieldBean> fields = new ArrayList<>();
		Table table = DataManager.getInstance().getTableByName(tableName);
		if(table != null) {
			List<StructField> structFields = table.getQueryStructFields();
			for (StructField fieldInfo : structFields) {
				String fieldName = fieldInfo.sFieldName.toUpperCase(); 
				//跳过不用显示添加的字段
				if(QueryFilterConditionSelectFragment2.excludeFields != null &&
						QueryFilterConditionSelectFragment2.excludeFields.contains(fieldName.toUpperCase())){
					continue;
				}
				fields.add(new FieldBean(fieldInfo.sFieldName, fieldInfo.toString()));
			}
		}
		fields.add(0, new FieldBean("", FIELD_LIST_EMPTY_FIELD));
		return fields;
	}
	
	/**
	 * Linear case-insensitive search. For example, with fields [blank, A, B], "b" gives 2, while
	 * "C" runs the index to 3, which is reset to 0. Empty input gives 0.
	 */
	public int getFieldIndex(ArrayList<FieldBean> fields, String field) {
		MZLog.MZStabilityLog("");
		int index = 0;
		if(!TextUtils.isEmpty(field)) {
			for (FieldBean fieldBean : fields) {
				if(fieldBean.name.equalsIgnoreCase(field)) {
					break;
				}
				index++;
			}
			if(index >= fields.size()) {
				index = 0;
			}
		}
		return index;
	}
	
	/**
	 * A spinner item: the name is stored in the rule, and the alias is displayed, falling back to
	 * the name when the alias is null.
	 */
	static class FieldBean {
		public String name;
		public String aliasName;
		
		public FieldBean(String name, String aliasName) {
			this.name = name;
			this.aliasName = aliasName;
		}
		
		public boolean isEmpty() {
			return TextUtils.isEmpty(name) ;
		}
		@Override
		public String toString() {
			return aliasName == null ? name : aliasName;
		}
	}
	
	/**
	 * A spinner item whose value is stored as the rule's fill type: 0 none, 1 cross-layer, 2 fixed
	 * value, 4 preset.
	 */
	static class FillType {
		public String name;
		public int value = 0;
		
		public FillType(String name, int value) {
			this.name = name;
			this.value = value;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
	}
	
	private ArrayList<FieldBean> getShowFields(boolean isCreateFieldAutoFill) {
		ArrayList<FieldBean> allFillFields = getFillFields();
		HashMap<String, Boolean> existingFields = getExistingFields();
		
		// Walks backwards so removing index i does not shift unvisited items. When creating, every
		// field that already has a rule is removed; when editing, only the rule's own field is
		// kept. The map lookup is case-sensitive.
		for(int i = allFillFields.size() - 1; i >= 0; i--) {
			FieldBean field = allFillFields.get(i);
			if(existingFields.containsKey(field.name)) {
				if(isCreateFieldAutoFill || !autoFillBean.getFieldName().equalsIgnoreCase(field.name)) {
					allFillFields.remove(i);
				}
			}
		}
		return allFillFields;
	}
	//返回 fieldName:是否已经添加  
	private HashMap<String, Boolean> getExistingFields() {
		MZLog.MZStabilityLog("");
		HashMap<String, Boolean> existingFields = new HashMap<>();
		Struct structInfo = getStructInfo(tableName);
		if(structInfo != null) {
			List<AutoFillFieldValueBean> allFillFields = structInfo.getAutoFillFieldValues();
			for (AutoFillFieldValueBean autoFillFieldValueBean : allFillFields) {
				existingFields.put(autoFillFieldValueBean.getFieldName(), true);
			}
		}
		return existingFields;
	}

	/**
	 * Returns true only when the rule was saved here. It returns false when the rule is
	 * incomplete, or when the type warning is shown and saving waits on the user's answer.
	 */
	private boolean saveEdit() {
		// The content comes from the shown fragment, or is null when no fragment is shown.
		autoFillBean.setAutoFillContent(getFillContent());
		
		String msg = "";
		if(autoFillBean.isEmpty()) { //自动写入数据不完整
			msg = getEmptyInfo(autoFillBean);
			Toast.makeText(getBaseContext(), "保存失败！"+msg, Toast.LENGTH_LONG).show(); 
			return false;
		}else if(checkData(autoFillBean) < 0) { //数据类型不一致
			String title = MapzoneConfig.getInstance().getAppName();
			AlertDialogs.getInstance().showCustomViewDialog(this, title, "跨图层获取目标字段和源字段的类型不一致，有可能会导致保存和显示出错，是否继续保存？", false, new AlertDialogs.DialogOnClickListener() {
				@Override
				public void onClickListener_try(View v, Dialog dialog) {
					if(v.getId() == R.id.dialog_sure) {
						setActionInfo("跨图层字段值保存");
						saveData(autoFillBean);
						finish();
					}
					dialog.dismiss();
				}
			});
			return false;
		}else { //数据检查通过
			saveData(autoFillBean);
			return true;
		}

	}
	//进行数据检查
	private int checkData(AutoFillFieldValueBean autoFillFieldValueBean) {
		MZLog.MZStabilityLog("");
		if(autoFillFieldValueBean.getFillType() == 1) {
			//获取目标图层的字段类型
			Struct targetStruct = getStructInfo(tableName);
			StructField targetField = targetStruct.getStructField(autoFillFieldValueBean.getFieldName());
			UniInputType targetInputType = targetField.getInputType();
			//获取源图层字段类型
			IFieldAutoFill iFieldAutoFill = autoFillFieldValueBean.getAutoFillContent();
			if(iFieldAutoFill instanceof FieldAutoFillCrossLayer) {
				FieldAutoFillCrossLayer crossLayerBean = (FieldAutoFillCrossLayer)iFieldAutoFill;
				Struct sourceStruct = getStructInfo(crossLayerBean.getTableName());
				StructField sourceField = sourceStruct.getStructField(crossLayerBean.getFieldName());
				//类型不一致
				if(targetInputType != sourceField.getInputType()) return -1;
			}
		}
		return 0;
	}

	/**
	 * A new rule is appended; an edited rule replaces the entry at position, but only when
	 * position is below the list size. When the table has no Struct, nothing is written and no
	 * toast shows.
	 */
	private void saveData(AutoFillFieldValueBean autoFillFieldValueBean) {
		MZLog.MZStabilityLog("");
		Struct structInfo = getStructInfo(tableName);
		if(structInfo != null) {
			if(isCreate) {
				structInfo.addAutoFillFieldValue(autoFillFieldValueBean);
			}else {
				List<AutoFillFieldValueBean> allFillFields = structInfo.getAutoFillFieldValues();
				if(allFillFields.size() > position) {
					allFillFields.set(position, autoFillFieldValueBean);
				}
			}
			Toast.makeText(getBaseContext(), "保存成功", Toast.LENGTH_LONG).show(); 
		}
		
	}
	
	/**
	 * Returns the message for the first missing piece, in this order: field, method, content, then
	 * the const value or the cross-layer table and field. It returns "" if none of these checks
	 * applies.
	 */
	private String getEmptyInfo(AutoFillFieldValueBean bean) {
		MZLog.MZStabilityLog("");
		if(TextUtils.isEmpty(bean.getFieldName())) return "请选择自动填写的字段";
		if(bean.getFillType() == 0) return "请选择一种填写方式";
		
		IFieldAutoFill autoFill = bean.getAutoFillContent();
		if(autoFill == null) return "请选择一种填写方式";
		
		if(autoFill instanceof FieldAutoFillConst) {
			FieldAutoFillConst constBean = (FieldAutoFillConst)autoFill;
			if(TextUtils.isEmpty(constBean.getValue())) return "请填写固定值的值";
		}else if(autoFill instanceof FieldAutoFillCrossLayer) {
			FieldAutoFillCrossLayer crossBean = (FieldAutoFillCrossLayer) autoFill;
			if(TextUtils.isEmpty(crossBean.getTableName()))  return "请选择跨图层获取的图层";
			if(TextUtils.isEmpty(crossBean.getFieldName()))  return "请选择跨图层获取的字段";
		}
		return "";
	}
	
	/**
	 * Asks whichever of the three fragment types is shown; null when none is shown.
	 */
	private IFieldAutoFill getFillContent() {
		MZLog.MZStabilityLog("");
		IFieldAutoFill content = null;
		if(currentFragment != null) {
			if(currentFragment instanceof FragmentAutoFillFieldConst) {
				FragmentAutoFillFieldConst fragment = (FragmentAutoFillFieldConst)currentFragment;
				content = fragment.getFillContent();
			}else if(currentFragment instanceof FragmentCrossLayer) {
				FragmentCrossLayer fragment = (FragmentCrossLayer)currentFragment;
				content = fragment.getFillContent();
			}else if(currentFragment instanceof AutoSetEnvironmentVarFragment) {
				AutoSetEnvironmentVarFragment fragment = (AutoSetEnvironmentVarFragment)currentFragment;
				content = fragment.getFillContent();
			}
		}
		return content;
	}
	
	/**
	 * Null when the table name is not found.
	 */
	private Struct getStructInfo(String tableName) {
		MZLog.MZStabilityLog("");
		Table table = DataManager.getInstance().getTableByName(tableName);
		return table != null?table.getStructInfo():null;
	}
}
