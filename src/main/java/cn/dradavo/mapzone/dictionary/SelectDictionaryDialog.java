/*
 * Lets the user pick a dictionary and, optionally, a level filter, then reports the dictionary, a
 * relation label and a level text to a listener. show() loads the dictionary list, builds the view
 * and opens a dialog that cannot be cancelled, with createView preselecting the dictionary whose
 * name matches the argument, ignoring case. Selecting a dictionary queries the temp data provider
 * for its distinct levels to fill the level spinner, and rebuilds the tree list from one deepest
 * node up to its root. Clicking a tree node moves the level spinner to that node's level. The
 * custom-level checkbox decides whether relation and level are reported or both fall back to 空.
 */
package cn.dradavo.mapzone.dictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ChooseDictionaryAdapter;
import cn.dradavo.mapzone.view.DownwardPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.TreeDictionaryAdapter;
import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典查询
 */
public class SelectDictionaryDialog {

    public static final int DIC_TYPE_ALL_NODE = 0;
    public static final int DIC_TYPE_TREE_NODE = 1;
    public static final int DIC_TYPE_CUSTOM_JB = 2;// 自定义等级

    private DoMainNameDic chooseDictionary;

    private ListView lvChooseDictionaryItems;
    private ListView lvDictionaryList;

    private LinearLayout customJBLayout;

    public static final String DEFAULT_JB_EMPTY = "空";
    /**
     * Once a dictionary is selected, index 0 holds DEFAULT_JB_EMPTY and the rest are query values;
     * it is the same list that backs spJB, so spinner positions index straight into it.
     */
    private ArrayList<String> JBArray = new ArrayList<String>();
    private String[] mRelationArray;
    private Spinner spRelation;
    private Spinner spJB;

    private OnClickListener positiveListen;

    private List<DoMainNameDic> dictionaryList;

    private TreeDictionaryAdapter adapter;
    private ChooseDictionaryAdapter dicAdapter;

    /**
     * Linear search of JBArray. A miss returns 0, the 空 entry, rather than -1; for example, with
     * JBArray ["空","1","2"], "2" gives 2 and "5" gives 0.
     */
    private int getJBIndxe(String _str) {
        int jbIndex = 0;
        for (String val : JBArray) {
            if (val.equals(_str)) {
                return jbIndex;
            } else {
                ++jbIndex;
            }
        }
        return 0;
    }

    private TreeDictionaryAdapter.OnItemClickListen onItemListen = new TreeDictionaryAdapter.OnItemClickListen() {

        @Override
        public boolean onItemMenuClick(View view, DictionaryItem item) {
            return false;
        }

        @Override
        public boolean onItemClick(DictionaryItem item) {
            // Position 0 is 空 in mRelationArray, so a node click with no relation chosen switches
            // to position 3, 等于; any other relation already chosen is kept.
            if (spRelation.getSelectedItemPosition() == 0) {
                spRelation.setSelection(3, true);

            }

            // The node's level is turned into decimal text so it can be matched against the
            // strings in JBArray.
            String jbText = Integer.toString(item.nJb, 10);
            int jbIndex = getJBIndxe(jbText);
            spJB.setSelection(jbIndex,
                    true);

            return true;
        }
    };

    private void chooseDictionary(View view) {
        // A null or empty list shows a toast and opens no popup.
        if (this.dictionaryList == null || this.dictionaryList.size() == 0) {
            AlertDialogs.getInstance().showShortToast(view.getContext(), "暂无字典，请前往字典库管理界面添加");
            return;
        }

        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> iconList = new ArrayList<>();
        for (DoMainNameDic dic : this.dictionaryList) {
            names.add(dic.toString());
            iconList.add(R.drawable.ic_my_dictionarys);
        }

        DownwardPopupWindow downwardPopupWindow = new DownwardPopupWindow(view.getContext(),
                5, view, names, iconList, new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into dictionaryList, whose order also built the names
                // shown in the popup.
                DoMainNameDic dic = dictionaryList.get(position);
                // Reference comparison: picking the already chosen dictionary does not reload the
                // tree.
                if (chooseDictionary != dic) {
                    chooseDictionary = dic;
                    updateDictionary(chooseDictionary);
                }
            }
        });
        downwardPopupWindow.show();
    }

    private void updateDictionary(DoMainNameDic chooseDictionary2) {
        if (chooseDictionary2 == null)
            return;

        // The tree adapter gets a list holding at most one root node.
        adapter.setData(getDictionaryGroupData(chooseDictionary2), true);
    }

    private ArrayList<DictionaryItem> getDictionaryGroupData(DoMainNameDic dic) {
        ArrayList<DictionaryItem> dataArray = new ArrayList<DictionaryItem>();
        IDataProvider mDataProvider = DataManager.getInstance().getTempDataProvider();

        // 单引号转义，防止名称中的引号破坏语句
        String sql = "SELECT * FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='"
                + dic.getDoMainName().replace("'", "''") + "'";

        // Sorting by I_JB descending, then I_PARID ascending, with LIMIT 1 picks a single row with
        // the highest I_JB; only that row's ancestor chain ends up in the tree.
        DictionaryItem child = getFirstData(mDataProvider, sql + " ORDER BY I_JB DESC,I_PARID ASC LIMIT 1");// 查询最小层级数据
        if (child == null) {
            return dataArray;
        }

        int parentID = (int) child.parentId;

        // 逐级向上查找父节点，构建树
        while (true) {
            // Walks up by I_ID; for example, a leaf with I_PARID 20 finds row 20 (I_PARID 10),
            // then row 10 (I_PARID 0), then no row 0, so row 10 becomes the root.
            DictionaryItem parent = getFirstData(mDataProvider, sql + " AND I_ID=" + parentID);
            if (parent == null) {
                break;
            } else {
                parent.addChild(child);
                parentID = (int) parent.parentId;
                child = parent;
            }
        }
        // child is now the topmost node found; if the first node had no parent row, it is returned
        // alone.
        dataArray.add(child);
        return dataArray;
    }

    private boolean hasParent(IDataProvider mDataProvider, String sql) {
        RecordSet mRs = mDataProvider.rawQuery(sql);
        // True when the query returns at least one row.
        if (mRs == null || mRs.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    private DictionaryItem getFirstData(IDataProvider mDataProvider, String sql) {

        MZLog.MZStabilityLog("SelectDictionaryDialog，执行查询语句" + sql);
        RecordSet mRs = mDataProvider.rawQuery(sql);
        if (mRs == null || mRs.size() <= 0) {
            return null;
        } else {
            // Only the first row is read, which is why callers narrow the query by LIMIT 1 or an
            // I_ID filter.
            DataRow mDr = mRs.get(0);
            DictionaryItem item = new DictionaryItem(mDr.getValue("C_DESCRIBE"),
                    mDr.getValue("C_CODE"), "", false, mDr.getIntValue("I_ID"),
                    mDr.getIntValue("I_PARID"), mDr.getIntValue("I_JB"),
                    mDr.getIntValue("I_BH"));
            return item;
        }
    }

    public void show(Activity activity, String _DictoryName) {
        MZLog.MZStabilityLog("SelectDictionaryDialog，执行选择字典show");
        // The list must be loaded before createView, because ChooseDictionaryAdapter and
        // getDictionaryIndex read it there.
        this.dictionaryList = DataManager.getInstance().getDictionarys().getDictionaryList();

        View view = createView(activity, _DictoryName);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // setCancelable(false) means only the two buttons close the dialog.
        Dialog dialog = builder.setCancelable(false).setTitle("选择字典").setView(view)
                .setPositiveButton("确定", new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SelectDictionaryDialog.this.positiveListen != null) {
                            String jbRef = DEFAULT_JB_EMPTY;
                            String relation = DEFAULT_JB_EMPTY;
                            // Relation and level are reported only while the custom-level layout
                            // is visible; getSelectedItemPosition returns -1 when spJB has no
                            // adapter or no rows, as before any dictionary is selected.
                            if (isCustomJB() && spJB.getSelectedItemPosition() != -1) {
                                // The position indexes JBArray directly, so position 0 still
                                // yields 空.
                                jbRef = JBArray.get(spJB.getSelectedItemPosition());
                                relation = mRelationArray[spRelation.getSelectedItemPosition()];
                            }

                            // chooseDictionary stays null if no dictionary was preselected or
                            // clicked, and it is passed through as is.
                            positiveListen.onClick(dialog, chooseDictionary, relation, jbRef);

                        }

                    }
                }).setNegativeButton("取消", new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    private boolean isCustomJB() {
        // Visibility follows the checkbox, set in the listener added in createView.
        return customJBLayout.getVisibility() == View.VISIBLE;
    }

    private View createView(Context context, String _DictoryName) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_dictionary, null);

        this.lvChooseDictionaryItems = view.findViewById(R.id.lv_dictionary_items);
        this.lvDictionaryList = view.findViewById(R.id.lv_dictionary_list);
        CheckBox cbSelectJB = view.findViewById(R.id.cb_select_jb_custom);
        this.customJBLayout = view.findViewById(R.id.ll_custom_jb_layout);
        this.spRelation = view.findViewById(R.id.sp_relation_choose_dictionary);
        this.spJB = view.findViewById(R.id.sp_group_index_choose_dictionary);

        cbSelectJB.setOnCheckedChangeListener(new MzCOnCheckedChangeListener() {

            @Override
            public void onCheckedChanged_try(CompoundButton buttonView, boolean isChecked) {
                customJBLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // 添加下拉树
        this.adapter = new TreeDictionaryAdapter(context, onItemListen, 48, false, 24);
        this.lvChooseDictionaryItems.setAdapter(adapter);

        // Indexes 0 and 3 are fixed by onItemListen, which switches 空 to 等于.
        mRelationArray = new String[]{"空", "大于", "大于等于", "等于"};
        // This local adapter shadows the field, so the field keeps the tree adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, mRelationArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRelation.setAdapter(adapter);

        // dicAdapter must be set before selectItem, which calls setSelectPosition on it.
        this.dicAdapter = new ChooseDictionaryAdapter(context, dictionaryList);
        this.lvDictionaryList.setAdapter(dicAdapter);

        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParams = lvDictionaryList.getLayoutParams();
        // The list is sized to 65% of the screen height; for example, 2000 px gives 1300 px.
        layoutParams.height = (int) (heightPixels * 0.65);

        lvDictionaryList.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                selectItem(view.getContext(), position);
            }
        });

        // A name that matches nothing gives -1, which clears the highlight and loads nothing.
        int index = getDictionaryIndex(_DictoryName);
        selectItem(context, index);
        return view;
    }

    private void selectItem(Context context, int position) {

        // The highlight is set before the -1 check, so -1 also clears any previous highlight.
        this.dicAdapter.setSelectPosition(position);

        if (-1 == position) return;

        DoMainNameDic dic = dictionaryList.get(position);
        if (chooseDictionary != dic) {
            chooseDictionary = dic;

            IDataProvider mDataP = DataManager.getInstance().getTempDataProvider();
            // Levels are filtered by the dictionary's getCodeTableWhere clause, while the tree
            // query in getDictionaryGroupData filters by C_DOMAINNAME.
            String sql = "SELECT DISTINCT I_JB FROM FL_SYS_BACKUPDICTS WHERE " + dic.getCodeTableWhere() + " ORDER BY I_JB";
            MZLog.MZStabilityLog("SelectDictionaryDialog，执行查询语句" + sql);
            RecordSet mRecordSet = mDataP.rawQuery(sql);

            ArrayList<String> code_JBArray = new ArrayList<String>();

            // The placeholder shifts the query values by one; for example, levels 1, 2 and 3
            // become ["空","1","2","3"].
            code_JBArray.add(DEFAULT_JB_EMPTY);

            if (mRecordSet != null && mRecordSet.size() > 0) {
                for (DataRow mDR : mRecordSet.getDataRows()) {
                    code_JBArray.add(mDR.getValue(0));
                }
            }

            // JBArray is replaced before spJB gets its new adapter, so spinner positions and list
            // indexes stay aligned.
            JBArray = code_JBArray;

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, code_JBArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter resets the level spinner to its first entry, 空.
            spJB.setAdapter(adapter);

            updateDictionary(chooseDictionary);
        }
    }

    private int getDictionaryIndex(String dictionaryName) {
        if (TextUtils.isEmpty(dictionaryName))
            return -1;
        if (this.dictionaryList == null)
            return -1;

        // Both sides are upper-cased, so the match ignores case.
        dictionaryName = dictionaryName.toUpperCase();

        int index = 0;
        for (DoMainNameDic dic : this.dictionaryList) {
            if (dic.getDoMainName().toUpperCase().equals(dictionaryName)) {
                return index;
            }

            index++;
        }
        return -1;
    }

    public void setPositiveListen(OnClickListener okhasInt) {
        this.positiveListen = okhasInt;
    }

    /**
     * refine receives the relation label and refineChild the level text; both are 空 unless custom
     * level is on and a level row is selected.
     */
    public interface OnClickListener {
        void onClick(DialogInterface dialog, DoMainNameDic dictionary, String refine, String refineChild);
    }
}
