/*
 * Shows the saved query history as a list, one row per stored query whose layer table still
 * exists, and lets the user delete an entry or run it again. The history is read from
 * MapzoneConfig as one string of "#"-separated entries, each in the form
 * "layer=fieldId:value;fieldId:value". initData parses that string into split, which getCount,
 * getView and the shared click listener all index by row position. A delete tap rewrites the
 * stored string without that entry and reloads it. A tap on the row body rebuilds a where clause
 * from the entry, stores it for the layer and swaps in the result fragment.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.query.QueryContentFragment;
import cn.dradavo.mapzone.fragment.query.QueryFilterConditionSelectFragment2;
import cn.dradavo.mapzone.fragment.query.QueryFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

public class QueryHistoryListViewAdapter extends BaseAdapter {

    /**
     * Holds the last row inflated; getView overwrites it on every call and returns it.
     */
    private LinearLayout linearLayout;
    private Activity activity;
    private FragmentManager fragmentManager;
    private String queryHistory;
    /**
     * Holds the history entries that initData kept after dropping those whose layer has no table.
     * Row positions index into this array, so it must be rebuilt whenever the stored string
     * changes.
     */
    private String[] split;
    /**
     * One listener is shared by every row view. It tells the delete button from the row body by
     * view id, and finds the entry through the position stored as the view's tag.
     */
    private ViewOnClickListener viewOnClickListener;


    public QueryHistoryListViewAdapter(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        // initData must run here so that split is filled before the list first asks for getCount.
        initData();
    }


    /**
     * Reloads the stored history and rebuilds split and the click listener. It runs again after
     * each delete so that row positions match the new string.
     */
    public void initData() {
        queryHistory = MapzoneConfig.getInstance().getString(QueryFilterConditionSelectFragment2.QUERYHISTORY, "");

        List<String> noDeleted = new ArrayList<>();
        // An empty stored value gives an empty split, so the list shows no rows.
        if (!TextUtils.isEmpty(queryHistory)) {//如果查询历史不为空
            String[] queryHistory2Array = queryHistory.split("#");
            for (String query : queryHistory2Array) {
                //如果该查询历史图层被删除，则不会添加到历史中
                String queryLayer = query.split("=")[0];
                // The layer name is the text before the first "=". Entries whose layer has no
                // table are skipped, which is what lets getView call methods on getTable(...)
                // without its own null check.
                if (DataManager.getInstance().getTable(queryLayer) != null) {
                    noDeleted.add(query);
                }
            }
            // Copies the kept entries into a fixed array in their stored order.
            split = new String[noDeleted.size()];
            noDeleted.toArray(split);
        } else {
            split = new String[0];
        }

        // A new listener is created on each reload; rows bound after the reload get the new
        // instance.
        viewOnClickListener = new ViewOnClickListener();
    }

    @Override
    public int getCount() {
        // split is null only before initData has finished; this check keeps the count at zero
        // until then.
        return split != null ? split.length : 0;
    }

    /**
     * Rows are identified only by position; neither getItem nor getItemId carries any entry data.
     */
    @Override
    public Object getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so the condition
        // sub-rows added below never collect on a recycled row.
        linearLayout = (LinearLayout) View.inflate(activity, R.layout.query_fg_history_item2, null);

        LinearLayout query_fg_history_item_ll2 = linearLayout.findViewById(R.id.query_fg_history_item_ll2);
        TextView query_fg_history_item_tv = linearLayout.findViewById(R.id.query_fg_history_item_tv);
        LinearLayout query_fg_history_item_iv = linearLayout.findViewById(R.id.query_fg_history_item_iv);
        // Both clickable views carry the row position as their tag so the shared listener can find
        // the entry in split. These tags are valid only until split is rebuilt, which is why a
        // delete calls notifyDataSetChanged.
        query_fg_history_item_iv.setTag(position);
        query_fg_history_item_iv.setOnClickListener(viewOnClickListener.getOnClickListener());
        LinearLayout query_fg_history_item_ll = linearLayout.findViewById(R.id.query_fg_history_item_ll);
        query_fg_history_item_ll.setTag(position);
        query_fg_history_item_ll.setOnClickListener(viewOnClickListener.getOnClickListener());

        // 获取 查询图层名
        String queryLayer = split[position].split("=")[0];
        // The title shows the layer table's alias name; the table is looked up again by name for
        // each field below.
        query_fg_history_item_tv.setText(DataManager.getInstance().getTable(queryLayer).getTableAliasName());
        // 获取 查询输入确定 的条件
        String[] filterIdssArray = split[position].split("=")[1].split(";");
        // The conditions are the text after "=" split on ";", and each "fieldId:value" pair
        // becomes one label/value sub-row. For example, "roads=A:1;B:2,3" yields two sub-rows.
        for (int i = 0; i < filterIdssArray.length; i++) {
            LinearLayout linearLayout2 = (LinearLayout) View.inflate(activity, R.layout.query_fg_history_add_item, null);
            TextView query_fg_history_add_item_tv = linearLayout2.findViewById(R.id.query_fg_history_add_item_tv);
            TextView query_fg_history_add_item_tv2 = linearLayout2.findViewById(R.id.query_fg_history_add_item_tv2);

            String filterId = filterIdssArray[i].split(":")[0];
            // A limit of 2 splits only at the first colon, so a value that itself contains colons
            // stays whole.
            String filterValue = filterIdssArray[i].split(":", 2)[1];
            StructField structField = DataManager.getInstance().getTable(queryLayer).getStructField(filterId);
            // A field that is no longer in the table produces no sub-row at all.
            if (structField != null) {
                query_fg_history_add_item_tv.setText(structField.sFieldAliasName);//名
                Dictionary dictionary = DataManager.getInstance().getTable(queryLayer).getFieldDictionary(structField);
                if (!filterValue.contains(",")) { //如果查询值是一个的话则直接设置
                    DictionaryItem item = dictionary.getDicItemByCode(filterValue);
                    if (item != null) {
                        query_fg_history_add_item_tv2.setText(item.name);//数据
                    } else {//当筛选项是字典，而字典中对应的值被删除时
                        query_fg_history_add_item_tv2.setText(filterValue);
                    }
                } else {//如果查询值多于一个
                    // Each code is translated on its own, and the results are rejoined with commas
                    // in their original order, mixing names with unmatched raw codes. For example,
                    // "1,9" where only code 1 is in the dictionary shows "name-of-1,9".
                    String[] filterValueSplit = filterValue.split(",");
                    String value = "";

                    for (int j = 0; j < filterValueSplit.length; j++) {
                        String filterValuejj = filterValueSplit[j];
                        DictionaryItem item = dictionary.getDicItemByCode(filterValuejj);
                        if (item != null) {
                            if (TextUtils.isEmpty(value)) {
                                value = item.name;
                            } else {
                                value = value + "," + item.name;
                            }
                        } else {
                            //当筛选项是字典，而字典中对应的值被删除时
                            if (TextUtils.isEmpty(value)) {
                                value = filterValuejj;
                            } else {
                                value = value + "," + filterValuejj;
                            }
                        }
                    }
                    query_fg_history_add_item_tv2.setText(value);
                }
                // The divider is hidden only on the sub-row built from the last condition; if that
                // field is missing from the table, no divider is hidden.
                if (i == filterIdssArray.length - 1) {
                    linearLayout2.findViewById(R.id.horizontal_line).setVisibility(View.INVISIBLE);
                }
                query_fg_history_item_ll2.addView(linearLayout2);
            }
        }
        return linearLayout;
    }

    /**
     * Doubles each single quote so the value stays inside one quoted SQL literal; "a'b" becomes
     * "a''b". A null value is returned as null.
     */
    private String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Holds the single click listener for all rows. It reads split and calls initData and
     * notifyDataSetChanged on the enclosing adapter.
     */
    class ViewOnClickListener {

        MzOnClickListener onClickListener = new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                //1.点击按钮将该历史记录删除
                if (v.getId() == R.id.query_fg_history_item_iv) {
                    // This tag is the row position that getView set.
                    int tag = (int) v.getTag();
                    String delStr = "";
                    // Rejoins every entry except the tapped one with "#", keeping their order;
                    // entries A, B, C with tag 1 give "A#C". Deleting the only entry stores an
                    // empty string. Entries dropped at load time are not in split, so they are
                    // left out of the rewritten string too.
                    for (int j = 0; j < split.length; j++) {
                        if (tag != j) {
                            if (TextUtils.isEmpty(delStr)) {
                                delStr = split[j];
                            } else {
                                delStr = delStr + "#" + split[j];
                            }
                        }
                    }
                    MapzoneConfig.getInstance().putString(QueryFilterConditionSelectFragment2.QUERYHISTORY, delStr);
                    // The list is reloaded before notifying, so that getCount and the position
                    // tags match the shorter list.
                    initData();
                    notifyDataSetChanged();
                }
                //2.点击按钮将该历史记录值还原
                else if (v.getId() == R.id.query_fg_history_item_ll) {
                    int tag = (int) v.getTag();
                    // 获取 查询图层名
                    String queryLayer = split[tag].split("=")[0];
                    // 获取 查询输入确定 的条件
                    String[] filterIdssArray = split[tag].split("=")[1].split(";");
                    // data collects the pairs again as "fieldId:value;...", with numeric values
                    // normalized. str collects the where clause, with its parts joined by " and ".
                    String data = "";      //替换的输入
                    String str = "";   //查询语句

                    for (int i = 0; i < filterIdssArray.length; i++) {
                        String filterId = filterIdssArray[i].split(":")[0];    //字段Id
                        String filterValue = filterIdssArray[i].split(":", 2)[1];    //字段value

                        // A value stored as the text "null", an empty value or id, or a field no
                        // longer in the table adds nothing to either string.
                        if ("null".equals(filterValue)) {
                            continue;
                        }

                        StructField structField = DataManager.getInstance().getTable(queryLayer).getStructField(filterId);
                        if (structField == null) {
                            continue;
                        }
                        UniInputType inputType = structField.getInputType();
                        if (TextUtils.isEmpty(filterValue) || TextUtils.isEmpty(filterId)) {
                            continue;
                        }
                        //1.如果是数值的类型
                        if (inputType == UniInputType.UniValueFormatInt || inputType == UniInputType.UniValueFormatDouble) {
                            //如果筛选项为空
                            if (filterValue.equals("null")) {
                                if (TextUtils.isEmpty(str)) {
                                    str = filterId + "  =  ''";
                                } else {
                                    str = str + " and " + filterId + "  =  ''";
                                }
                            } else {
                                // Numeric values are "start-end" ranges split on "-". "-50" gives
                                // ["", "50"], so the clause becomes "id between 0 and 50" and the
                                // stored value becomes "0-50". A single number such as "30" gives
                                // one part and becomes "between 0 and 30", stored as "0-30". A
                                // value that splits into more than two parts adds no clause, but
                                // it is still written to data unchanged.
                                String[] split2 = filterValue.split("-");
                                String start = "";
                                String end = "";
                                if (split2.length == 2) {
                                    start = split2[0];
                                    end = split2[1];
                                    if (TextUtils.isEmpty(str)) {
                                        if (TextUtils.isEmpty(start)) {
                                            str = filterId + " between 0 and " + end;
                                            filterValue = "0-" + end;
                                        } else {
                                            str = filterId + " between " + start + " and " + end;
                                        }
                                    } else {
                                        if (TextUtils.isEmpty(start)) {
                                            str = str + " and " + filterId + " between 0 and " + end;
                                            filterValue = "0-" + end;
                                        } else {
                                            str = str + " and " + filterId + " between " + start + " and " + end;
                                        }
                                    }
                                } else if (split2.length == 1) {
                                    end = split2[0];
                                    if (TextUtils.isEmpty(str)) {
                                        str = filterId + " between 0  and  " + end;
                                        filterValue = "0-" + end;
                                    } else {
                                        str = str + " and " + filterId + " between 0  and " + end;
                                        filterValue = "0-" + end;
                                    }
                                }
                            }
                        }
                        //2.如果是日期的类型
                        else if (inputType == UniInputType.UniValueFormatDate || inputType == UniInputType.UniValueFormatTime || inputType == UniInputType.UniValueFormatDateAndTime) {
                            // Date and time values have the form "start--end", and each end is
                            // quoted after escaping; "a--b" gives "id between 'a' and 'b'".
                            String[] split2 = filterValue.split("--");
                            String dateStart = escapeSqlLiteral(split2[0]);
                            String dateEnd = escapeSqlLiteral(split2[1]);
                            if (TextUtils.isEmpty(str)) {
                                str = filterId + " between '" + dateStart + "' and '" + dateEnd + "'";
                            } else {
                                str = str + " and " + filterId + " between '" + dateStart + "' and '" + dateEnd + "'";
                            }
                        }
                        //3.如果是字典类型
                        else if (inputType == UniInputType.UniValueFormatLevelDictionary || inputType == UniInputType.UniValueFormatNoLevelDictionary || inputType == UniInputType.UniValueFormatLayoutDictionary) {
                            // Dictionary values are comma-separated codes, and each one is escaped
                            // before use.
                            String[] filterValueSplit = filterValue.split(",");
                            for (int k = 0; k < filterValueSplit.length; k++) {
                                filterValueSplit[k] = escapeSqlLiteral(filterValueSplit[k]);
                            }
                            String strTemp = "";
                            // Each code matches a field that equals it, starts with it before a
                            // comma, or ends with it after a comma; the code "0000" instead
                            // matches an empty or null field. The terms are joined with "or": the
                            // single, first and middle branches differ only in whether they add a
                            // trailing "or", which the last branch leaves off.
                            for (int j = 0; j < filterValueSplit.length; j++) {
                                if (filterValueSplit.length == 1) {
                                    strTemp = filterValueSplit[j].equals("0000") ?
                                            filterId + "  =  ''  or  " + filterId + " is null " :
                                            filterId + " =  '" + filterValueSplit[j] + "'   or  "
                                                    + filterId + " like  '" + filterValueSplit[j] + ",%'   or  "
                                                    + filterId + " like  '%," + filterValueSplit[j] + "'";
                                } else {
                                    //如果是第一个
                                    if (j == 0) {
                                        strTemp = filterValueSplit[j].equals("0000") ?
                                                strTemp + filterId + "  =  ''  or  " + filterId + "  is  null  or  " :
                                                strTemp + filterId + " =  '" + filterValueSplit[j] + "'   or  "
                                                        + filterId + " like  '" + filterValueSplit[j] + ",%'   or  "
                                                        + filterId + " like  '%," + filterValueSplit[j] + "' or ";
                                    }
                                    //如果是最后一个，则末尾不加 or
                                    else if (j == filterValueSplit.length - 1) {
                                        strTemp = filterValueSplit[j].equals("0000") ?
                                                strTemp + filterId + "  =  ''  or  " + filterId + "  is  null " :
                                                strTemp + filterId + " =  '" + filterValueSplit[j] + "'   or  "
                                                        + filterId + " like  '" + filterValueSplit[j] + ",%'   or  "
                                                        + filterId + " like  '%," + filterValueSplit[j] + "'";
                                    } else {
                                        strTemp = filterValueSplit[j].equals("0000") ?
                                                strTemp + filterId + "  =  ''  or  " + filterId + "  is  null  or  " :
                                                strTemp + filterId + " =  '" + filterValueSplit[j] + "'   or  "
                                                        + filterId + " like  '" + filterValueSplit[j] + ",%'   or  "
                                                        + filterId + " like  '%," + filterValueSplit[j] + "' or ";
                                    }
                                }
                            }
                            // The parentheses keep the or-terms together when they are joined to
                            // other conditions with "and"; for example, "( id = '11' or ... or id
                            // like '%,12' )".
                            strTemp = "( " + strTemp + " )";
                            if (!TextUtils.isEmpty(str)) {
                                str = str + " and " + strTemp;
                            } else {
                                str = strTemp;
                            }
                        }
                        //4.如果是文本类型
                        else if (inputType == UniInputType.UniValueFormatText) {
                            // Text values match anywhere in the field through like '%value%',
                            // after quote escaping.
                            String textValue = escapeSqlLiteral(filterValue);
                            if (TextUtils.isEmpty(str)) {
                                str = filterId + " like  '%" + textValue + "%' ";
                            } else {
                                str = str + " and " + filterId + " like  '%" + textValue + "%' ";
                            }
                        }
                        // Field types outside these four groups add no clause, but their pair is
                        // still written to data.
                        if (TextUtils.isEmpty(data)) {
                            data = filterId + ":" + filterValue;
                        } else {
                            data = data + ";" + filterId + ":" + filterValue;
                        }
                    }

                    // 3.存储查询条件，并跳转显示结果
                    MapzoneConfig.getInstance().putString(queryLayer + QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR, str);
                    // Both strings are stored under keys prefixed with the layer name before the
                    // result fragment for that layer is created and shown.
                    MapzoneConfig.getInstance().putString(queryLayer + QueryFilterConditionSelectFragment2.CHAXUNDATE, data);
                    QueryContentFragment queryContentFragment = new QueryContentFragment(activity, queryLayer);
                    // Each tap commits a transaction of its own from the manager passed to the
                    // constructor, and the commit is allowed even after the activity state is saved.
                    fragmentManager.beginTransaction().replace(R.id.query_fragment_content_fl, queryContentFragment).commitAllowingStateLoss();
                    // Sets QueryFragment's static currentType to 4 and passes 4 and the layer name
                    // to its static listener.
                    QueryFragment.currentType = 4;
                    QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(4, queryLayer);
                }
            }
        };

        /**
         * Returns the same instance on every call, so all rows share one listener.
         */
        public MzOnClickListener getOnClickListener() {
            return onClickListener;
        }
    }
}
