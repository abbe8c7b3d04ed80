/*
 * Supplies the query rows with table metadata: the queryable fields of one table, headed by a
 * blank entry, and the operator labels allowed for each field type. It also converts a row's
 * displayed selections into a FilterItem holding the stored field name, operator symbol and
 * dictionary code. The field list is built lazily and cached by getStructFields. getStuctField,
 * getStructField(int) and getFieldPosition read that cache, so getStructFields must run before
 * them, as FilterView.initData does. setTableName rebuilds the cache only if it already exists.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.text.TextUtils;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public class ItemReflect implements IReflect {
	private String tableName;//表名
	private Context context;
	private static final int TYPE_DICTIONARY = 1;
	private static final int TYPE_TEXT = 2;
	private static final int TYPE_NUMBER = 3;
	private IQueryListen queryListen;
	private ArrayList<StructField> structFields;
	/**
	 * Name and label of the placeholder field at index 0; it is taken from the listener, or is
	 * empty when there is none.
	 */
	private String emptyField;
	private DataManager dataManager;

	public ItemReflect(Context context, IQueryListen queryListen, String tableName) {
		super();
		this.tableName = tableName;
		this.queryListen = queryListen;
		emptyField = "";
		if (queryListen != null) {
			emptyField = queryListen.getEmptyField();
		}
		this.context = context;
		this.dataManager = DataManager.getInstance();
	}




	/**
	 * 获得该表的可查询字段，首位为空字段
	 */
	public ArrayList<StructField> getStructFields() {

		if (structFields == null) {
			ArrayList<StructField> sourceFields = dataManager.getTable(tableName).getStructFields();

			ArrayList<StructField> allFields = new ArrayList<StructField>();
			BusinessObject businessObject = DataManager.getInstance().getBusinessObject(tableName);

			for (StructField sf : sourceFields) {
				// Keeps only the fields the table's business object allows for querying, in table
				// order.
				if (businessObject.isQuerableField(sf)) { // 过滤可查询字段
					allFields.add(sf);
				}
			}

			structFields = new ArrayList<StructField>(allFields);

			StructField sfEmpty = new StructField();
			sfEmpty.sFieldName = emptyField;
			sfEmpty.sFieldAliasName = emptyField;

			// Inserting at 0 shifts every real field up by one, so index 0 means "no field" in the
			// spinner.
			structFields.add(0, sfEmpty);// 首位加空字段
		}
		return structFields;
	}

	public StructField getStructField(int pos) {
		return structFields.get(pos);
	}

	public ArrayList<String> getRelations(StructField structField) {
		int type = getOperatorType(structField);

		// getOperatorType returns only the three type constants, so one of the cases always sets
		// arrayId.
		int arrayId = 0;
		switch (type) {
			case TYPE_DICTIONARY:
				arrayId = R.array.filter_dictionary;
				break;
			case TYPE_TEXT:
				arrayId = R.array.filter_text;
				break;
			case TYPE_NUMBER:
				arrayId = R.array.filter_number;
				break;
		}
		String[] array = context.getResources().getStringArray(arrayId);
		ArrayList<String> list = new ArrayList<String>();
		for (String string : array) {
			list.add(string);
		}
		return list;
	}

	private int getOperatorType(StructField structField) {
		// A dictionary takes priority over the data type; dates and times use text operators, and
		// unlisted types fall back to text.
		if (structField.hasDictionary()) {
			return TYPE_DICTIONARY;
		}
		DataTypes.FieldType dataType = structField.dataType;
		switch (dataType) {
			case FIELD_TYPE_STRING:
			case FIELD_TYPE_DATE:
			case FIELD_TYPE_TIME:
			case FIELD_TYPE_GPS_DATE:
			case FIELD_TYPE_DATE_AND_TIME:
				return TYPE_TEXT;
			case FIELD_TYPE_INTEGER:
			case FIELD_TYPE_DOUBLE:
				return TYPE_NUMBER;
			default:
				break;
		}
		return TYPE_TEXT;
	}

	public ArrayList<String> queryUniqueValues(StructField field) {
		return dataManager.getTable(tableName).queryUniqueValues(field.sFieldName);
	}

	/**
	 * 同时满足字典下拉表和原数据库字典里
	 */
	public ArrayList<DictionaryItem> getDictionary(StructField field) {
		ArrayList<String> values = queryUniqueValues(field);
		ArrayList<DictionaryItem> dictionaryItems = dataManager.getDictionary(field).getDictionaryItems();
		ArrayList<DictionaryItem> list = new ArrayList<DictionaryItem>();
		// Keeps the dictionary entries whose code occurs among the table's distinct values, in the
		// order of those values. For example, values ["02","01"] against entries 01, 02 and 03
		// give [02, 01]; values without an entry are dropped.
		for (String value : values) {
			for (DictionaryItem dictionaryItem : dictionaryItems) {
				if (value.equals(dictionaryItem.code)) {
					list.add(dictionaryItem);
				}
			}
		}
		return list;
	}

	@Override
	public FilterItem getFilterItem(FilterView.QueryItem queryItem) {
		// The field is found by its displayed text in the cached list; an unmatched text gives an
		// empty FilterItem.
		StructField structField = getStuctField(queryItem.field);
		if (structField == null) {
			return new FilterItem();
		}
		String relation = getOPerator(queryItem.relation);
		String values = queryItem.values;

		if (structField.hasDictionary()) {
			// Dictionary values arrive as displayed text and are translated to a code; unmatched
			// text becomes "".
			values = getValues(structField, queryItem.values);

		}
		return new FilterItem(structField.sFieldName, relation, values, structField.isTextField());
	}

	private String getValues(StructField structField, String values) {
		ArrayList<DictionaryItem> dictionaryItems = dataManager.getDictionary(structField).getDictionaryItems();

		for (DictionaryItem dictionaryItem : dictionaryItems) {
			// Compares against the entry's toString, the same text the value spinner shows.
			if (dictionaryItem.toString().equals(values)) {
				return dictionaryItem.code;
			}
		}
		return "";
	}

	private StructField getStuctField(String target) {
		for (StructField field : structFields) {
			// Compares against toString, the same text the field spinner shows through
			// ArrayAdapter.
			if (field.toString().equals(target)) {
				return field;
			}
		}
		return null;
	}

	public String getOPerator(String value) {
		// The inverse of FilterItem.getRelation. The resource arrays must use these exact labels;
		// any other label gives "".
		switch (value) {
			case FilterItem.EQUAL:
				return FilterItem.FILTER_OP_EQUAL;
			case FilterItem.CONTAIN:
				return FilterItem.FILTER_OP_CONTAIN;
			case FilterItem.GREATER_THAN:
				return FilterItem.FILTER_OP_GREATER_THAN;
			case FilterItem.LESS_THAN:
				return FilterItem.FILTER_OP_LESS_THAN;
			case FilterItem.EQUAL_OR_GREATER_THAN:
				return FilterItem.FILTER_OP_EQUAL_OR_GREATER_THAN;
			case FilterItem.EQUAL_OR_LESSER_THAN:
				return FilterItem.FILTER_OP_EQUAL_OR_LESSER_THAN;
		}
		return "";

	}

	public int getFieldPosition(String field) {
		if (TextUtils.isEmpty(field)) {
			return 0;
		}
		for (int i = 0, count = structFields.size(); i < count; i++) {
			// Compares stored field names, not labels; no match returns 0, the placeholder.
			if (structFields.get(i).sFieldName.equals(field)) {
				return i;
			}
		}
		return 0;
	}

	public StructField getStructField(String field) {
		// Reads from the table itself rather than the cache, so the result is not limited to
		// queryable fields.
		return dataManager.getTable(tableName).getStructField(field);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
		// Rebuilds only if the list was already built; otherwise the next getStructFields call
		// builds it for the new table.
		if (structFields != null) {
			structFields = null;
			getStructFields();
		}
	}
}
