/*
 * Edits a list of query conditions for one table as a vertical stack of rows and turns them into a
 * where clause in which rows on the same field are ORed inside parentheses and different fields
 * are ANDed. setTableName must be called first: it creates the DataRow that records row values and
 * narrows the distinct values offered, then rebuilds rows from conditions stored by setConditions
 * or adds one empty row. The shared listener supplies the queryable fields cached per table and
 * dictionary items for distinct values, writes value changes into the DataRow, and lets rows add
 * or remove themselves. toString joins row descriptions with commas, skipping incomplete rows.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public class QueryPagerView extends LinearLayout {
  /**
   * Conditions stored by setConditions until the next setTableName uses them and sets this back to
   * null.
   */
  private String[] conditions = null;
  public static final String EMPTY_FIELD = "--字段名--";
  public static final String ERROR_FILL = "填写不完整";

  private final Context context;
  /**
   * Row of current values; its relation-group filter narrows the distinct values offered for a
   * field.
   */
  private DataRow queryDataRow;
  private String tableName;

  private ArrayList<QueryItemView> items = new ArrayList<>();

  private IItemListen itemListen =
      new IItemListen() {
        public ArrayList<StructField> structFields;
        // Table whose fields are cached in structFields.
        public String tName = "";

        @Override
        public ArrayList<StructField> getFields() {
          ArrayList<StructField> list = new ArrayList<>();
          // Before any table is set, rows only see the placeholder.
          if (tableName == null) {
            StructField structField = new StructField();
            structField.sFieldName = EMPTY_FIELD;
            structField.sFieldAliasName = EMPTY_FIELD;
            list.add(0, structField);
            return list;
          }

          // The field list is loaded once and reused until tableName changes.
          if (structFields == null || tName != tableName) {
            structFields = getStructField(tableName);
            tName = tableName;
          }
          return structFields;
        }

        private ArrayList<StructField> getStructField(String tableName) {
          ArrayList<StructField> list = new ArrayList<>();
          ArrayList<StructField> queryStructFields =
              DataManager.getInstance().getTable(tableName).getQueryStructFields();
          BusinessObject businessObject = DataManager.getInstance().getBusinessObject(tableName);
          for (StructField structField : queryStructFields) {
            // Keeps only query fields the business object allows, then puts the placeholder at
            // index 0 so the first option is the empty choice.
            if (businessObject.isQuerableField(structField)) {
              list.add(structField);
            }
          }
          ArrayList<StructField> newList = new ArrayList<>(list);
          StructField structField = new StructField();
          structField.sFieldName = EMPTY_FIELD;
          structField.sFieldAliasName = EMPTY_FIELD;
          newList.add(0, structField);
          return newList;
        }

        @Override
        public boolean deleteByIndex(QueryItemView itemView) {
          // Removes the row from both the list and the layout; a row not in the list returns false
          // and changes nothing.
          if (items.contains(itemView)) {
            items.remove(itemView);
            removeView(itemView);
            return true;
          }
          return false;
        }

        @Override
        public boolean addItem() {
          return QueryPagerView.this.addItem();
        }

        @Override
        public ArrayList<DictionaryItem> getDictionary(StructField structField) {

          ArrayList<String> strings = queryUniqueValues(structField);
          Dictionary dict = queryDataRow.getDictionary(structField);

          ArrayList<DictionaryItem> items = new ArrayList<>();
          for (String string : strings) {
            // Codes with no dictionary entry become an item built from the raw value, so every
            // distinct value is still offered.
            DictionaryItem item = dict.getDicItemByCode(string);
            if (item == null) {
              item = new DictionaryItem(string, string, string);
            }
            items.add(item);
          }
          return items;
        }

        @Override
        public ArrayList<DictionaryItem> getDictionary(StructField structField, String mSelected) {
          // Lookup by a selected value is not supported here and returns null.
          return null;
        }

        @Override
        public void onValueChanged(StructField structField, String value) {
          // Values are recorded only once setTableName has created the row.
          if (queryDataRow != null) {
            queryDataRow.setValue(structField.sFieldName, value);
          }
        }

        @Override
        public ArrayList<String> queryUniqueValues(StructField structField) {
          // Distinct values are filtered by the related fields' current values in queryDataRow, or
          // taken from the whole table when there is no row.
          String filter =
              queryDataRow != null ? queryDataRow.getRelationGroupFilter(structField) : "";
          return DataManager.getInstance()
              .getTable(tableName)
              .queryUniqueValues(structField.sFieldName, filter, false);
        }
      };

  public QueryPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    setOrientation(VERTICAL);
  }

  public QueryPagerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
    // A fresh DataRow per table, so values from an earlier table do not carry over.
    this.queryDataRow = new DataRow(tableName);
    clear();
    // Stored conditions are used once and then cleared; without them one empty row is added.
    if (this.conditions != null) {
      this.initData(this.conditions);
      this.conditions = null;
    } else {
      addItem();
    }
    invalidate();
  }

  private void clear() {
    items.clear();
    removeAllViews();
  }

  public boolean addItem() {
    return this.addItem(this.tableName, null);
  }

  private boolean addItem(String tableName, String condition) {
    // With no table set, nothing is added and false is returned.
    if (TextUtils.isEmpty(tableName)) {
      return false;
    }
    QueryItemView itemView = getItemView(condition);
    addView(itemView);
    // 设置上一个条目的动作类型
    if (items.size() > 0) {
      // The previous last row gets action type 2 before the new row is appended, so earlier rows
      // are switched to that type as rows are added.
      items.get(items.size() - 1).setActionType(2);
    }
    items.add(itemView);
    return true;
  }

  /**
   * Each row is initialised from its condition string, or null for a blank row.
   */
  protected QueryItemView getItemView(String condition) {
    QueryItemView itemView = new QueryItemView(context, QueryPagerView.this, itemListen);
    itemView.initData(condition);
    return itemView;
  }

  public String getWhereFilter() {
    ArrayList<QueryItemView> queryItemViewList = new ArrayList<>();
    queryItemViewList.addAll(items);
    int size = queryItemViewList.size();
    // A trailing row with no field name is dropped before the clause is built.
    QueryItemView lastQueryItemViiew = queryItemViewList.get(size - 1);
    if (lastQueryItemViiew.getFieldName() == null
        || TextUtils.isEmpty(lastQueryItemViiew.getFieldName())) {
      queryItemViewList.remove(size - 1);
      size = queryItemViewList.size();
    }

    ArrayList<QueryItemView> queryItemViews = new ArrayList<>();

    // 大于2时，需要排序
    if (size == 1 || size == 2) {
      // With one or two rows the order is kept as is.
      queryItemViews.addAll(queryItemViewList);
    }
    if (size > 2) {
      // With more than two rows, each later row is inserted right after the first earlier row on
      // the same field; e.g. fields [A, B, A] become [A, A, B].
      queryItemViews.add(queryItemViewList.get(0));

      for (int i = 1; i < size; i++) {
        QueryItemView queryItemView = queryItemViewList.get(i);
        String fieldName = queryItemView.getFieldName();

        if (queryItemViews.size() != 1) {

          boolean flag = false;
          for (int j = 0; j < queryItemViews.size(); j++) {
            if (fieldName.equals(queryItemViews.get(j).getFieldName())) {
              queryItemViews.add(j + 1, queryItemView);
              flag = true;
              break;
            }
          }
          if (!flag) {
            queryItemViews.add(queryItemView);
          }

        } else {

          queryItemViews.add(queryItemView);
        }
      }
    }

    // Worked example: fields [A, A, B] with filters a1, a2, b build " ( a1 or a2)  and  b".
    String filter = "";
    for (int i = 0; i < size; i++) {
      QueryItemView queryItemView = queryItemViews.get(i);
      String itemFliter = queryItemView.getFilter();
      // One incomplete row aborts with ERROR_FILL.
      if (ERROR_FILL.equals(itemFliter)) {
        return ERROR_FILL;
      }
      if (size > 1) {
        // 开始
        if (i == 0) {
          // The first row opens a parenthesised OR group when the next row shares its field, and
          // otherwise ends with " and ".
          QueryItemView queryItemView2 = queryItemViews.get(i + 1);
          if (queryItemView.getFieldName().equals(queryItemView2.getFieldName())) {
            filter = " ( " + itemFliter + " or ";
          } else {
            filter = itemFliter + " and ";
          }
        } else if (i != size - 1) {
          // 中间

          String fieldName = queryItemViews.get(i - 1).getFieldName();
          // A middle row compares fields with both neighbours to close a group, continue it, open
          // one, or stand alone.
          String fieldName1 = queryItemViews.get(i).getFieldName();
          String fieldName2 = queryItemViews.get(i + 1).getFieldName();

          if (fieldName.equals(fieldName1) && !fieldName1.equals(fieldName2)) {
            filter += itemFliter + ")  and ";
          } else if (fieldName.equals(fieldName1) && fieldName1.equals(fieldName2)) {
            filter += " " + itemFliter + " or ";
          } else if (!fieldName.equals(fieldName1) && fieldName1.equals(fieldName2)) {
            filter += " ( " + itemFliter + " or ";
          } else if (!fieldName.equals(fieldName1) && !fieldName1.equals(fieldName2)) {

            filter += itemFliter + " and ";
          }

        } else {
          // 最后

          String sFieldName = queryItemViews.get(i - 1).getFieldName();
          String fieldName = queryItemViews.get(i).getFieldName();

          // The last row closes the group when the previous row shares its field.
          if (sFieldName.equals(fieldName)) {
            filter += itemFliter + ")";
          } else {
            filter += " " + itemFliter;
          }
        }
      } else {
        // A single row's filter is used as is.
        filter += itemFliter;
      }
    }
    return filter;
  }

  @Override
  public String toString() {
    int size = items.size();
    String filter = "";
    for (int i = 0; i < size; i++) {
      QueryItemView queryItemView = items.get(i);
      String itemFliter = queryItemView.toString();

      if (ERROR_FILL.equals(itemFliter)) {
        continue;
      }
      // 不是第一个就加上逗号
      if (i != 0 && !itemFliter.isEmpty()) {
        // A comma goes only before a non-empty description after the first row.
        filter += " , ";
      }
      filter += itemFliter;
    }
    return filter;
  }

  /**
   * Takes effect only if called before setTableName, which consumes the stored conditions.
   */
  public void setConditions(String[] conditions) {
    this.conditions = conditions;
  }

  public void initData(String[] strConditionss) {
    if (strConditionss == null || strConditionss.length == 0) {
      return;
    }
    for (int i = 0; i < strConditionss.length; i++) {
      // Each condition string becomes its own row, in array order.
      this.addItem(this.tableName, strConditionss[i]);
    }
  }
}
