/*
 * Builds a vertical list of key/value query rows from a saved query definition, one row per field
 * bean, and joins their filters into one condition string. setData records the table name,
 * rebuilds the rows and gives each row the same listener. The listener answers field and
 * dictionary lookups from the table name and the current sFieldKey/sFieldValue. A background task
 * then loads dictionaries for fields that have one and refreshes every row when it finishes.
 * getWhereFilter joins the row filters with " and ", or returns ERROR_FILL if any row reports it.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.mapzone.data.bean.CustomQueryBean;
import com.draderio.mapzone.data.bean.CustomQueryFieldBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;

import java.util.ArrayList;
import java.util.List;

public class QueryKVPagerView extends LinearLayout {

  /**
   * Placeholder used as both name and alias of the single pseudo-field offered when no real field
   * can be resolved.
   */
  public static final String EMPTY_FIELD = "--字段名--";
  /**
   * Marker a row's getFilter returns when incomplete; getWhereFilter passes it through unchanged
   * so callers can compare against it.
   */
  public static final String ERROR_FILL = "填写不完整";

  private final Context context;

  private String tableName;

  /**
   * Rows in display order, kept in step with the child views by setData and clear.
   */
  private ArrayList<QueryKVItemView> items = new ArrayList<>();

  /**
   * Key and value of the bean being processed; setData overwrites them for each bean before
   * building its row, and the listener reads them when it is called.
   */
  public String sFieldKey;
  public String sFieldValue;

  /**
   * Listener shared by every row; addItem and deleteByIndex return false, so rows cannot add or
   * remove themselves here.
   */
  private IItemListen itemListen =
      new IItemListen() {
        public ArrayList<StructField> structFields;

        @Override
        public ArrayList<StructField> getFields() {
          // With no table or key yet, the row gets the placeholder list, so it always has at least
          // one entry.
          if (tableName == null || TextUtils.isEmpty(sFieldKey)) {
            return getEmptyField();
          }
          /*QueryItemView最初是为QueryPagerView提供筛选项视图
           * 现在在QueryKVItemView进行复用时,只会加载唯一的字段*/
          StructField structField = getStructField(tableName, sFieldKey);
          // A key the table does not know also falls back to the placeholder.
          if (structField == null) {
            return getEmptyField();
          }
          // The field list holds exactly one entry, the field for sFieldKey.
          structFields = new ArrayList<>();
          structFields.add(structField);
          return structFields;
        }

        private ArrayList<StructField> getEmptyField() {
          ArrayList<StructField> list = new ArrayList<>();
          StructField structField = new StructField();
          structField.sFieldName = EMPTY_FIELD;
          structField.sFieldAliasName = EMPTY_FIELD;
          list.add(0, structField);
          return list;
        }

        @Override
        public boolean deleteByIndex(QueryItemView itemView) {
          return false;
        }

        @Override
        public boolean addItem() {
          return false;
        }

        @Override
        public ArrayList<DictionaryItem> getDictionary(StructField structField) {
          ArrayList<String> strings = queryUniqueValues(structField);
          Dictionary dict = DataManager.getInstance().getDictionary(structField);
          ArrayList<DictionaryItem> dictionaryItems = dict.getDictionaryItems();
          ArrayList<DictionaryItem> thisitems = new ArrayList<>();
          // 已有指定值时只返回该值对应的字典项
          if (!TextUtils.isEmpty(sFieldValue)) {
            // When a value is preset, the distinct column values are not used; the result is just
            // the item find returns for that value.
            DictionaryItem item = DataManager.getInstance().getDictionary(structField).find(sFieldValue);
            thisitems.add(item);
            return thisitems;
          }

          // Keeps only dictionary items whose code equals a distinct column value, in column-value
          // order; e.g. values [A, B] with dictionary [B, C, A] give [A, B].
          for (String string : strings) {
            for (DictionaryItem dictionaryItem : dictionaryItems) {
              if (string.equals(dictionaryItem.code)) {
                thisitems.add(dictionaryItem);
              }
            }
          }
          return thisitems;
        }

        @Override
        public ArrayList<DictionaryItem> getDictionary(StructField structField, String mSelected) {

          ArrayList<String> strings = queryUniqueValues(structField);
          Dictionary dict = DataManager.getInstance().getDictionary(structField);
          ArrayList<DictionaryItem> dictionaryItems = dict.getDictionaryItems();
          ArrayList<DictionaryItem> thisitems = new ArrayList<>();

          // 已选中值时只返回与其编码相同的字典项
          if (!TextUtils.isEmpty(mSelected)) {
            String s = mSelected;
            // A selected code returns the matching dictionary items without consulting the column
            // values.
            for (DictionaryItem dictionaryItem : dictionaryItems) {
              if (s.equals(dictionaryItem.code)) {
                thisitems.add(dictionaryItem);
              }
            }
            return thisitems;
          }

          for (String string : strings) {
            for (DictionaryItem dictionaryItem : dictionaryItems) {
              if (string.equals(dictionaryItem.code)) {
                thisitems.add(dictionaryItem);
              }
            }
          }
          return thisitems;
        }

        @Override
        public void onValueChanged(StructField structField, String value) {}

        @Override
        public ArrayList<String> queryUniqueValues(StructField structField) {
          // An empty filter takes distinct values from the whole table, with no narrowing by
          // related fields.
          String filter = "";
          return DataManager.getInstance()
              .getTable(tableName)
              .queryUniqueValues(structField.sFieldName, filter, false);
        }
      };

  /**
   * 得到字段信息
   *
   * @param sTableName 表名
   * @param sFieldName 字段名
   * @return 返回字段信息
   */
  public StructField getStructField(String sTableName, String sFieldName) {
    // Looks up the table, then the field; callers treat a null result as an unknown field.
    return DataManager.getInstance().getTable(sTableName).getStructField(sFieldName);
  }

  public QueryKVPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    setOrientation(VERTICAL);
  }

  public QueryKVPagerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setData(CustomQueryBean customQueryBean) {
    // The table name is set before rows are built because the listener and the background loader
    // read it.
    this.tableName = customQueryBean.getTableName();
    clear();
    List<CustomQueryFieldBean> customQueryFieldBeanList = customQueryBean.getQueryFieldBeanList();
    // A missing or empty field list leaves the view with no rows.
    if (customQueryFieldBeanList == null || customQueryFieldBeanList.size() <= 0) {
      invalidate();
      return;
    }
    for (int i = 0; i < customQueryFieldBeanList.size(); i++) {
      CustomQueryFieldBean customQueryFieldBean = customQueryFieldBeanList.get(i);
      this.sFieldKey = customQueryFieldBean.getQueryField();
      this.sFieldValue = customQueryFieldBean.getQueryFieldValue();
      QueryKVItemView itemView =
          new QueryKVItemView(context, QueryKVPagerView.this, itemListen);
      itemView.initFieldValue(sFieldKey, sFieldValue);
      addView(itemView);
      items.add(itemView);
    }

    // Dictionaries load after every row exists, so the completion callback finds all of them in
    // items.
    asyncLoadDictionary(customQueryFieldBeanList);
    invalidate();
  }

  private void asyncLoadDictionary(List<CustomQueryFieldBean> customQueryFieldBeanList) {
    new MzCommonTask(
            context,
            R.string.load_data,
            false,
            new CommonTaskListener() {

              @Override
              public Object doingOperate() {
                for (CustomQueryFieldBean customQueryFieldBean : customQueryFieldBeanList) {
                  StructField structField =
                      getStructField(
                          QueryKVPagerView.this.tableName, customQueryFieldBean.getQueryField());
                  // Only fields that exist and have a dictionary are looked up; the returned
                  // dictionary is discarded here.
                  if (structField != null && structField.hasDictionary()) {
                    DataManager.getInstance().getDictionary(structField);
                  }
                }
                return true;
              }

              @Override
              public boolean resultOperate(Context context, Object o) {
                // Runs once the background work completes and refreshes each row's dictionary
                // display.
                updateKVItemDictionaryValue();
                return false;
              }

              @Override
              public void resultCancel(Context context) {}
            })
        .execute();
  }

  private void updateKVItemDictionaryValue() {
    for (QueryKVItemView queryKVItemView : items) {
      queryKVItemView.updateDictionaryItem();
    }
    invalidate();
  }

  /**
   * Clears the tracking list and the child views together so they stay aligned.
   */
  private void clear() {
    items.clear();
    removeAllViews();
  }

  public String getWhereFilter() {
    int size = items.size();
    String filter = "";
    for (int i = 0; i < size; i++) {
      QueryKVItemView queryItemView = items.get(i);
      String itemFliter = queryItemView.getFilter();
      // One incomplete row aborts the whole filter with ERROR_FILL.
      if (ERROR_FILL.equals(itemFliter)) {
        return ERROR_FILL;
      }
      // 不是第一个就加上and
      if (i != 0 && !itemFliter.isEmpty()) {
        // " and " goes only before a non-empty filter after the first row; e.g. filters [a=1, "",
        // b=2] give "a=1 and b=2".
        filter += " and ";
      }
      filter += itemFliter;
    }
    return filter;
  }
}
