/*
 * Shows a searchable, multi-select list of "code-name" dictionary entries for one query field, and
 * turns the picked codes into a query filter. Entries are ordered by each matching
 * DictionaryItem's iBH, with a "0000-未填写" row added at the front. Each row click toggles that code
 * in a comma-separated string kept in MapzoneConfig under tableName + DICTIONARYSELECTED + the
 * field name, and the adapter rereads that string to draw checkmarks. Clear and Sure sync that
 * selection with the static QueryFileldsAdapter2.filters map and with the persisted list of click
 * positions. Sure then hands control back to QueryFragment.
 */
package cn.dradavo.mapzone.fragment.query;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.QueryFileldsAdapter2;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class QueryDictionarySelectFragment extends MzTryFragment {

    /**
     * Static, so one value is shared by every instance; the four-argument constructor and onPause
     * reset it to 0.
     */
    public static int inputType = 0;

    private View parentView;
    private String tableName;
    private EditText query_dic_select_et;
    private Activity activity;
    private StructField structField;
    /**
     * The rows currently shown; the adapter reads this list directly, and searches shrink it in
     * place.
     */
    private ArrayList<String> dicValueAndName = new ArrayList<>();
    /**
     * Unfiltered copy of the constructor's entries, used to rebuild the shown list before each
     * text-watcher search.
     */
    private ArrayList<String> initdicValueAndName = new ArrayList<>();
    /**
     * Positions loaded from the comma-separated string under tableName + CHAXUNCLICKPOINT;
     * initData only adds to it, and Clear or an empty Sure removes clickPosition and writes it
     * back.
     */
    public ArrayList<Integer> clickPositions = new ArrayList<>();
    /**
     * This field's own position, the value added to or removed from clickPositions.
     */
    private int clickPosition;
    private QueryDictionaryLvAdapter queryDictionaryLvAdapter;
    private boolean exitBySure = false;
    private Dictionary dictionary;
    private ArrayList<DictionaryItem> dictionaryItems;

    /**
     * Both lists receive their own copy of the entries, so filtering the shown list never changes
     * the caller's list or the saved original.
     */
    public QueryDictionarySelectFragment(Activity activity, StructField structField, int clickPosition, int inputType, ArrayList<String> strings) {
        this.activity = activity;
        this.structField = structField;
        this.clickPosition = clickPosition;
        QueryDictionarySelectFragment.inputType = inputType;
        this.dicValueAndName.addAll(strings);
        this.initdicValueAndName.addAll(strings);

        // The dictionary is resolved from the field at construction, so the sort in onCreateView
        // can rank entries by iBH.
        dictionary = DataManager.getInstance().getDictionary(structField);
        dictionaryItems = dictionary.getDictionaryItems();
    }

    /**
     * Same as the five-argument constructor except that it resets the shared inputType to 0.
     */
    public QueryDictionarySelectFragment(Activity activity, StructField structField, int clickPosition, ArrayList<String> strings) {
        this.activity = activity;
        this.structField = structField;
        this.clickPosition = clickPosition;
        this.dicValueAndName.addAll(strings);
        this.initdicValueAndName.addAll(strings);

        inputType = 0;
        dictionary = DataManager.getInstance().getDictionary(structField);
        dictionaryItems = dictionary.getDictionaryItems();
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
    }

    @Override
    public View onCreateView_try(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__dictionary_select_fg, container, false);
        MZLog.MZStabilityLog("QueryDictionarySelectFragment，执行QueryDictionarySelectFragment");
        // Click positions must be loaded before the view is built, because Clear and Sure edit
        // that list.
        initData();
        if (dicValueAndName.size() > 0) {
            // 按字典项的 iBH 升序排列
            Collections.sort(dicValueAndName, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {

                    // The code is the text before the first "-", so "02-林地" is matched as "02". A
                    // code with no DictionaryItem ranks as iBH 0, and each comparison scans the
                    // item list from the start.
                    String o1Name = o1.split("-")[0];
                    double o1noorder = 0;
                    for (DictionaryItem dictionaryItem : dictionaryItems) {
                        if (dictionaryItem.code.equals(o1Name)) {
                            o1noorder = dictionaryItem.iBH;
                            break;
                        }

                    }

                    String o2Name = o2.split("-")[0];
                    double o2noorder = 0;
                    for (DictionaryItem dictionaryItem1 : dictionaryItems) {
                        if (dictionaryItem1.code.equals(o2Name)) {
                            o2noorder = dictionaryItem1.iBH;
                            break;
                        }
                    }


                    // For example, iBH 3 against iBH 1 returns 1, so the first entry goes after
                    // the second. Collections.sort is stable, so ties keep their incoming order.
                    if (o1noorder > o2noorder) {

                        return 1;
                    } else if (o1noorder < o2noorder) {

                        return -1;
                    } else {

                        return 0;
                    }
                }
            });
        }

        // Added after sorting so the placeholder sits at index 0; if the caller already supplied
        // it, it stays where the sort put it.
        if (!dicValueAndName.contains("0000-未填写")) {
            dicValueAndName.add(0, "0000-未填写");
        }
        initView();
        return parentView;
    }

    /**
     * Merges the persisted click positions for this table into clickPositions without dropping any
     * already held, so calling it again is harmless.
     */
    private void initData() {
        tableName = structField.dbTableName;
        String chaxunclickpointsShardP = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT);
        if (!TextUtils.isEmpty(chaxunclickpointsShardP)) {
            String[] split = chaxunclickpointsShardP.split(",");
            for (String s : split) {
                // Empty pieces such as the middle of "3,,7" are skipped, and a position already
                // held is not added twice; each non-empty piece must parse as an int.
                if (!TextUtils.isEmpty(s) && !clickPositions.contains(Integer.parseInt(s))) {
                    clickPositions.add(Integer.parseInt(s));
                }
            }
        }
    }

    /**
     * The search icon, Clear and Sure share one listener, which tells them apart by view id.
     */
    private void initView() {
        query_dic_select_et = parentView.findViewById(R.id.query_dic_select_et);
        LinearLayout queryIv = parentView.findViewById(R.id.query_dic_select_iv);
        ListView queryDictionarySelectLv = parentView.findViewById(R.id.query_dictionary_select_lv);
        View query_dictionary_select_fragment_clear = parentView.findViewById(R.id.query_dictionary_select_fragment_clear);
        View query_dictionary_select_fragment_sure = parentView.findViewById(R.id.query_dictionary_select_fragment_sure);
        queryIv.setOnClickListener(onClickListener);
        query_dictionary_select_fragment_sure.setOnClickListener(onClickListener);
        query_dictionary_select_fragment_clear.setOnClickListener(onClickListener);

        queryDictionaryLvAdapter = new QueryDictionaryLvAdapter();
        queryDictionarySelectLv.setAdapter(queryDictionaryLvAdapter);

        queryDictionarySelectLv.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {

                hideInput();
                // The click position indexes dicValueAndName directly, since the adapter's getItem
                // returns null.
                String dicCodeAndName = dicValueAndName.get(position);
                String[] split = dicCodeAndName.split("-");
                String dicCode = split[0];
                String dicValue;
                // The saved selection for this table and field, e.g. "01,03".
                String chuChangDbTableName = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, "");
                // Toggles the clicked code: with "01,03" saved, clicking "03" rebuilds the rest as
                // "01", while clicking "05" (below) stores "01,03,05".
                if (Arrays.asList(chuChangDbTableName.split(",")).contains(dicCode)) {
                    String[] codes = chuChangDbTableName.split(",");
                    dicValue = "";
                    for (String s : codes) {
                        if (!dicCode.equals(s)) {
                            if (TextUtils.isEmpty(dicValue)) {
                                dicValue = s;
                            } else {
                                dicValue += "," + s;
                            }
                        }
                    }
                    MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, dicValue);
                } else {
                    // An empty selection takes the code alone so the stored string never starts
                    // with a comma.
                    if (TextUtils.isEmpty(chuChangDbTableName)) {
                        MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, dicCode);

                    } else {
                        MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, chuChangDbTableName + "," + dicCode);

                    }
                }
                // Redrawing is enough to update checkmarks, because getView reads the saved
                // selection again for every row.
                queryDictionaryLvAdapter.notifyDataSetChanged();
            }
        });

        query_dic_select_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke restores the full list and then filters it, so deleting
                // characters brings rows back.
                initData();
                String keyword = query_dic_select_et.getText().toString().trim();

                dicValueAndName.clear();
                dicValueAndName.addAll(initdicValueAndName);
                if (!dicValueAndName.contains("0000-未填写")) {
                    dicValueAndName.add(0, "0000-未填写");
                }
                if (!TextUtils.isEmpty(keyword)) {
                    // Walks backwards so removing an entry does not shift the ones still to be
                    // checked; matching is a case-sensitive substring test on the whole
                    // "code-name" text.
                    for (int i = dicValueAndName.size() - 1; i >= 0; i--) {
                        String entry = dicValueAndName.get(i);
                        if (!entry.contains(keyword)) {
                            dicValueAndName.remove(entry);
                        }
                    }
                    queryDictionaryLvAdapter.notifyDataSetChanged();
                } else {
                    queryDictionaryLvAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Joins the list with commas and saves it under tableName + CHAXUNCLICKPOINT; for example [3,
     * 7] stores "3,7", and an empty list stores an empty string.
     */
    private void initShardPClickPoints(ArrayList<Integer> list) {
        String shardChaXunPointStr = "";
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Integer integer = list.get(i);
                if (TextUtils.isEmpty(shardChaXunPointStr)) {
                    shardChaXunPointStr += integer;
                } else {
                    shardChaXunPointStr += "," + integer;
                }
            }
            MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, shardChaXunPointStr);
        } else {
            MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, shardChaXunPointStr);
        }
    }

    /**
     * Clear and Sure both keep the saved selection, the filters map and the click positions in
     * step with each other.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            if (v.getId() == R.id.query_dictionary_select_fragment_clear) {
                // Clear empties the saved codes, drops this field's filter and its click position,
                // then redraws so every checkmark goes off.
                MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, "");
                QueryFileldsAdapter2.filters.remove(structField.sFieldName + "");
                // Boxing matters here: remove(Integer) deletes the matching value, whereas
                // remove(int) would delete by index.
                clickPositions.remove(new Integer(clickPosition));
                initShardPClickPoints(clickPositions);
                queryDictionaryLvAdapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.query_dictionary_select_fragment_sure) {
                exitBySure = true;
                // Sure commits the current selection: a non-empty one becomes this field's filter,
                // an empty one removes it.
                String chuChangDbTableName = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, "");
                if (!TextUtils.isEmpty(chuChangDbTableName)) {
                    QueryFileldsAdapter2.filters.put(structField.sFieldName, chuChangDbTableName);
                    // Rebuilds the condition string from every filter with a non-empty key and
                    // value, e.g. {"DL": "01,03", "LZ": "2"} gives "DL:01,03;LZ:2", in the order
                    // keySet yields.
                    String chaxunTj = "";
                    for (String key : QueryFileldsAdapter2.filters.keySet()) {
                        String value = QueryFileldsAdapter2.filters.get(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            if (TextUtils.isEmpty(chaxunTj)) {
                                chaxunTj = key + ":" + value;
                            } else {
                                chaxunTj += ";" + key + ":" + value;
                            }
                        }
                    }
                    MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, chaxunTj);
                } else {
                    // With nothing selected, this field no longer counts as filtered, so its click
                    // position is dropped and the list is saved again.
                    QueryFileldsAdapter2.filters.remove(structField.sFieldName);
                    clickPositions.remove(new Integer(clickPosition));
                    initShardPClickPoints(clickPositions);
                }
                // These static flags are set before the listener call so QueryFragment can read
                // them when it switches to type 1 for this table.
                QueryFragment.currentType = 1;
                QueryFragment.backRDicSelect = true;
                QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(1, tableName);

            } else if (v.getId() == R.id.query_dic_select_iv) {
                // The search icon narrows the list as it currently stands, without restoring the
                // full list first, so a second search filters the result of the first.
                initData();
                String keyword = query_dic_select_et.getText().toString().trim();

                if (!TextUtils.isEmpty(keyword)) {
                    for (int i = dicValueAndName.size() - 1; i >= 0; i--) {
                        String entry = dicValueAndName.get(i);
                        if (!entry.contains(keyword)) {
                            dicValueAndName.remove(entry);
                        }
                    }
                    queryDictionaryLvAdapter.notifyDataSetChanged();
                } else {
                    queryDictionaryLvAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Shows the selected or normal shortcut image on a row's indicator.
     */
    private void setBackgroundWithSelectState(ImageView imageView, boolean isSelect) {
        int inventDrawableId = isSelect ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal;
        imageView.setImageResource(inventDrawableId);
    }

    private void initDisplay() {
        float fWidthArea = activity.getResources().getDimension(R.dimen.query_panel_width);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (fWidthArea), LinearLayout.LayoutParams.MATCH_PARENT);
        this.parentView.setLayoutParams(linearLayoutParams);
    }

    /**
     * Slides a view in from one full width of itself to the right to its own place over 300 ms.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);

        return mHiddenAction;
    }

    /**
     * Removes this fragment only while it is attached to a manager; commitAllowingStateLoss keeps
     * the removal from throwing after the activity's state is saved.
     */
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

        }
    }

    private void removeLastClickPositionNum() {
        String chaxunclickpointsShardP = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT);
        String[] split = chaxunclickpointsShardP.split(",");

        if (!TextUtils.isEmpty(chaxunclickpointsShardP)) {
            if (split.length == 1) {
                MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, "");
            } else {
                String shardPs = "";
                for (int i = 0; i < split.length - 1; i++) {
                    String s = split[i];
                    if (TextUtils.isEmpty(shardPs)) {
                        shardPs = s;
                    } else {
                        shardPs += "," + s;
                    }
                }
                MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, shardPs);
            }
        }
    }

    /**
     * Hides the keyboard using the activity's decor view; if the decor view does not exist yet,
     * peekDecorView returns null and nothing is done.
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause_try() throws Exception {
        // Resets the shared inputType whenever this fragment pauses.
        inputType = 0;
        super.onPause_try();
    }


    /**
     * Caches a row's two text views and its image so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView query_dic_select_lv_item_tv1, query_dic_select_lv_item_tv2;
        ImageView query_dic_select_lv_item_iv;
    }


    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
    }

    /**
     * Draws one row per entry of dicValueAndName and recomputes each checkmark from the saved
     * selection.
     */
    class QueryDictionaryLvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dicValueAndName.size();
        }

        /**
         * Returns null; row data is read straight from dicValueAndName by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a new row only when no recycled view is offered.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(QueryDictionarySelectFragment.this.activity, R.layout.query_dictionary_select_lv_item, null);
                holder.query_dic_select_lv_item_tv1 = convertView.findViewById(R.id.query_dic_select_lv_item_tv1);
                holder.query_dic_select_lv_item_tv2 = convertView.findViewById(R.id.query_dic_select_lv_item_tv2);
                holder.query_dic_select_lv_item_iv = convertView.findViewById(R.id.query_dic_select_lv_item_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String dicValueName = dicValueAndName.get(position);
            String key = null;
            // Splits at the first "-": "02-林地-x" shows code "02" and name "林地-x".
            if (dicValueName.contains("-")) {
                String value = dicValueName.substring(dicValueName.indexOf("-") + 1);
                key = dicValueName.split("-")[0];
                holder.query_dic_select_lv_item_tv1.setText(key);
                holder.query_dic_select_lv_item_tv2.setText(value);
            }
            // The saved selection is read again for every row, so changes made by a click or by
            // Clear show after notifyDataSetChanged. A row counts as selected when its code is one
            // of the saved comma-separated codes.
            String chuChangDbTableName = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, "");
            if (TextUtils.isEmpty(chuChangDbTableName)) {
                setBackgroundWithSelectState(holder.query_dic_select_lv_item_iv, false);
            } else {
                // A row without a "-" has no code, so its indicator is left as it is.
                if (key != null) {
                    if (Arrays.asList(chuChangDbTableName.split(",")).contains(key)) {
                        setBackgroundWithSelectState(holder.query_dic_select_lv_item_iv, true);
                    } else {
                        setBackgroundWithSelectState(holder.query_dic_select_lv_item_iv, false);
                    }
                }
            }
            return convertView;
        }
    }
}
