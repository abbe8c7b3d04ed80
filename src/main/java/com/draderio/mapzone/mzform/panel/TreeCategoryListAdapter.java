/*
 * Backs a fixed ten-row list in which each row pairs a tree-species proportion with a dictionary
 * species, and turns the whole list to and from a text value. The constructor parses a previous
 * value such as "3_A:7_B" into the rows and keeps a running total of the numbers. Clicking a row
 * selects and highlights it. The panel's keypad then calls updateNumber, which rejects any entry
 * that would push the total above ten. Clicking the species cell opens a bottom dialog with a
 * TreeDictionaryView; its listener keeps a pending item that the confirm button writes into the
 * selected row. toString and checkChoiceValid serialise the rows as "num_code,num_code" and check
 * them.
 */
package com.draderio.mapzone.mzform.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeCategoryListAdapter extends BaseAdapter {
    /**
     * Separators for the stored value: a colon or comma splits rows, and an underscore splits a
     * row's number from its species code.
     */
    private static final String TREE_CATEGORY_COLON_SPLIT = ":";
    private static final String TREE_CATEGORY_COMMA_SPLIT = ",";
    private static final String TREE_CATEGORY_UNDERLINE_SPLIT = "_";
    /**
     * Index of the selected row, or -1 when no row is selected; updateNumber, updateDictionary and
     * clearCurrentChoice all act on this row.
     */
    private int currentSelectPosition = -1;
    /**
     * One inflated view per position, so getView hands back the same row view each time instead of
     * reusing the view the ListView passes in.
     */
    private HashMap<Integer, View> hashMap;
    private List<TreeCategorgListeAdapterBean> data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Running sum of the numbers of all filled rows; updateNumber and clearCurrentChoice keep it
     * in step with the rows.
     */
    private int totalNum;
    private MyHolder currentSelectItem;// 选中的item
    /**
     * Placeholder text shown when a row has no number (num == -1) or no species.
     */
    private final String NO_VALUE_TAG = "树种成数";
    private final String NO_VALUE_TAG_CATE = "树种";
    private Dictionary dictionary;
    /**
     * Buttons of the species dialog. Both buttons dismiss the dialog and null the field, so
     * showDictionaryPanal can open it again. Only confirm applies the pending item, and it applies
     * it only when one exists.
     */
    MzOnClickListener clickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) throws Exception {
            int id = view.getId();
            if (id == R.id.dialog_dic_choice_cancel) {
                TreeCategoryListAdapter.this.dialog.dismiss();
                TreeCategoryListAdapter.this.dialog = null;
                TreeCategoryListAdapter.this.tempDictionaryItem = null;
            } else if (id == R.id.dialog_dic_choice_sure) {
                TreeCategoryListAdapter.this.dialog.dismiss();
                TreeCategoryListAdapter.this.dialog = null;
                if (TreeCategoryListAdapter.this.tempDictionaryItem == null) {
                    return;
                }
                updateDictionary(TreeCategoryListAdapter.this.tempDictionaryItem);// 更新树种
                TreeCategoryListAdapter.this.tempDictionaryItem = null;
            }
        }
    };
    /**
     * Bridges TreeDictionaryView to this adapter: typed filter text and picked items appear in
     * tvCurrentDic, and the candidate item is kept in tempDictionaryItem until the user confirms.
     */
    private KeyboardListen filterListen = new KeyboardListen() {

        String filter = "";

        @Override
        public boolean onFilterChange(String returnStr) {
            this.filter = returnStr;
            TreeCategoryListAdapter.this.tvCurrentDic.setText(returnStr);
            return false;
        }

        @Override
        public void next() {

        }

        @Override
        public String getFilterStr() {
            return this.filter;
        }

        @Override
        public void onItemClick(DictionaryItem dictionaryItem) {
            TreeCategoryListAdapter.this.tempDictionaryItem = dictionaryItem;
            TreeCategoryListAdapter.this.tvCurrentDic.setText(dictionaryItem.getCodeAndName());
            this.filter = "";
        }

        @Override
        public void onKeyboardChange() {
            // true when there is no tree view or its number panel is showing; switching keyboards
            // also drops any pending species.
            TreeCategoryListAdapter.this.filterType = TreeCategoryListAdapter.this.treeView == null
                    || TreeCategoryListAdapter.this.treeView.isNumberPanelShowing;
            TreeCategoryListAdapter.this.clear();
            if (!TreeCategoryListAdapter.this.filterType) {
                // Hides the next-letter button while the letter keyboard is in use.
                TreeCategoryListAdapter.this.treeView.findViewById(R.id.btn_next_dictionary_letter_panel)
                        .setVisibility(
                                View.GONE);
            }
        }

        @Override
        public boolean isLastInput() {
            return false;
        }

        @Override
        public void close() {
        }

        @Override
        public void afterFilterFirstItem(DictionaryItem item) {
            // Takes the first filtered match as the pending choice, so confirming without tapping
            // an item still applies that match.
            TreeCategoryListAdapter.this.tempDictionaryItem = item;
        }

        @Override
        public void onSizeChange() {

        }
    };
    private TreeDictionaryView treeView;
    private AlertDialog dialog;
    private TextView tvCurrentDic;// 筛选出来的树种
    private DictionaryItem tempDictionaryItem;
    /**
     * The list always has this many rows, and the numbers of the chosen species must add up to
     * exactly this value.
     */
    private final int VALID_NUM = 10;
    private final String ERROR_REPEAT = "repeat";
    private final String ERROR_SUM_INVALID = "sumInvalid";
    private final String ACTION_CLEAR="clear";
    private boolean filterType;// 树种选择方式
    MzOnClickListener onNumClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) {
            // The clicked cell carries its row's holder as its tag, and getView sets that tag. The
            // old row returns to the normal background before the new row is highlighted.
            MyHolder holder = (MyHolder) view.getTag();
            if (holder.position != TreeCategoryListAdapter.this.currentSelectPosition) {
                if (TreeCategoryListAdapter.this.currentSelectItem != null) {
                    TreeCategoryListAdapter.this.currentSelectItem.tvNum.setBackgroundResource(R.drawable.uni_cell_normal);
                    TreeCategoryListAdapter.this.currentSelectItem.tvDictionary
                            .setBackgroundResource(R.drawable.uni_cell_normal);
                }
                TreeCategoryListAdapter.this.currentSelectPosition = holder.position;
                holder.tvDictionary.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                holder.tvNum.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                TreeCategoryListAdapter.this.currentSelectItem = holder;
            }
        }
    };
    MzOnClickListener onDictionaryClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) {
            MyHolder holder = (MyHolder) view.getTag();
            if (holder.position != TreeCategoryListAdapter.this.currentSelectPosition) {
                if (TreeCategoryListAdapter.this.currentSelectItem != null) {
                    TreeCategoryListAdapter.this.currentSelectItem.tvNum.setBackgroundResource(R.drawable.uni_cell_normal);
                    TreeCategoryListAdapter.this.currentSelectItem.tvDictionary
                            .setBackgroundResource(R.drawable.uni_cell_normal);
                }
                TreeCategoryListAdapter.this.currentSelectPosition = holder.position;
                holder.tvDictionary.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                holder.tvNum.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                TreeCategoryListAdapter.this.currentSelectItem = holder;
            }
            // Opens the species dialog even when the row was already selected; the confirmed item
            // goes to this row through updateDictionary.
            TreeCategoryListAdapter.this.showDictionaryPanal();// 显示树种选择界面
        }
    };

    class MyHolder {
        int position;
        TextView tvNum;
        TextView tvDictionary;
    }

    /**
     * Needs a Context that is an Activity, because getView casts it to Activity to compute the row
     * height.
     */
    public TreeCategoryListAdapter(Context context, String oldValue, Dictionary dictionary) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dictionary = dictionary;
        init(oldValue);
    }

    private void clear() {
        this.tempDictionaryItem = null;
        if (this.tvCurrentDic != null) {
            this.tvCurrentDic.setText("");
        }
    }

    private void init(String oldValue) {
        this.hashMap = new HashMap<>();
        this.data = new ArrayList<>();
        // Rows start empty (num -1, no species) before any old value is applied.
        for (int i = 0; i < VALID_NUM; i++) {
            data.add(new TreeCategorgListeAdapterBean());// 添加10个空数据
        }
        if (TextUtils.isEmpty(oldValue)) {
            return;
        }
        // A value without an underscore holds no "num_code" pair, so all rows stay empty.
        if (!oldValue.contains(TREE_CATEGORY_UNDERLINE_SPLIT)) {
            return;
        }
        String[] split;
        if (oldValue.contains(TREE_CATEGORY_COLON_SPLIT)) {
            split = oldValue.split(TreeCategoryListAdapter.TREE_CATEGORY_COLON_SPLIT);
        } else if (oldValue.contains(TREE_CATEGORY_COMMA_SPLIT)) {
            split = oldValue.split(TREE_CATEGORY_COMMA_SPLIT);
        } else {
            // With neither separator present the value is one pair; the colon split then returns
            // the whole string as a single element.
            split = oldValue.split(TreeCategoryListAdapter.TREE_CATEGORY_COLON_SPLIT);
        }

        if (split == null || split.length == 0) {
            return;
        }
        for (int i = 0; i < split.length; i++) {
            // Pieces are matched to rows by index, so an empty or malformed piece leaves its row
            // empty. For "3_A:7_B", row 0 gets 3 with species A, row 1 gets 7 with species B, and
            // totalNum becomes 10.
            if (TextUtils.isEmpty(split[i]) || !split[i].contains(TREE_CATEGORY_UNDERLINE_SPLIT)) {
                continue;
            }
            String[] singleItem = split[i].split(TREE_CATEGORY_UNDERLINE_SPLIT);
            TreeCategorgListeAdapterBean treeCategorgListeAdapterBean = data.get(i);
            treeCategorgListeAdapterBean.num = Integer.parseInt(singleItem[0].trim());
            treeCategorgListeAdapterBean.dictionaryItem = getDictionaryItem(singleItem[1].trim());
            totalNum += treeCategorgListeAdapterBean.num;
        }

    }

    /**
     * Looks up the text as a code first and falls back to a lookup by name, so old values stored
     * with either form resolve to an item.
     */
    private DictionaryItem getDictionaryItem(String code) {
        DictionaryItem itemByCode = this.dictionary.getDicItemByCode(code);
        if (itemByCode == null) {
            DictionaryItem itemByName = this.dictionary.findCodeByName(code);
            return itemByName;
        }
        return itemByCode;
    }

    @Override
    public int getCount() {
        return VALID_NUM;
    }

    @Override
    public TreeCategorgListeAdapterBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView;
        MyHolder holder;
        // A position's view is built once and cached; later calls reuse it and only rebind the
        // text, listeners and highlight.
        if (this.hashMap.get(i) == null) {
            holder = new MyHolder();
            convertView = this.inflater.inflate(R.layout.item_treecategorg_list, null);
            holder.tvNum = convertView.findViewById(R.id.item_treecateg_num);
            holder.tvDictionary = convertView.findViewById(R.id.item_treecateg_dictionary);
            this.hashMap.put(i, convertView);
            convertView.setTag(holder);
            // Each row is a sixth of the panel's default height.
            convertView.setMinimumHeight(BasePanelFragment.getDefaultHeight((Activity) this.context) / 6);
            Log.e("tree", "执行了..." + i);
        } else {
            // hashMap中取出view
            convertView = this.hashMap.get(i);
            holder = (MyHolder) convertView.getTag();
        }

        TreeCategorgListeAdapterBean treeCategorgListeAdapterBean = getItem(i);
        holder.position = i;
        // num -1 means no number has been entered yet.
        holder.tvNum.setText(treeCategorgListeAdapterBean.num == -1 ? this.NO_VALUE_TAG : treeCategorgListeAdapterBean.num + "");
        holder.tvNum.setTag(holder);
        holder.tvNum.setOnClickListener(this.onNumClickListener);

        holder.tvDictionary
                .setText(treeCategorgListeAdapterBean.dictionaryItem == null ? this.NO_VALUE_TAG_CATE :
                        treeCategorgListeAdapterBean.dictionaryItem.name);
        holder.tvDictionary.setTag(holder);
        holder.tvDictionary.setOnClickListener(this.onDictionaryClickListener);

        // When nothing is selected yet, the first row drawn without a species becomes the selected
        // row, so the keypad has a target from the start.
        if (treeCategorgListeAdapterBean.dictionaryItem == null && this.currentSelectItem == null) {
            this.currentSelectItem = holder;
            this.currentSelectPosition = i;
        }
        if (this.currentSelectPosition == i) {
            holder.tvDictionary.setBackgroundResource(R.drawable.shape_form_cell_highlight);
            holder.tvNum.setBackgroundResource(R.drawable.shape_form_cell_highlight);
        } else {
            holder.tvNum.setBackgroundResource(R.drawable.uni_cell_normal);
            holder.tvDictionary.setBackgroundResource(R.drawable.uni_cell_normal);
        }

        return convertView;
    }

    public void showDictionaryPanal() {// 显示树种选择界面
        // Only one species dialog can be open; the buttons clear this field when they close it.
        if (this.dialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        ViewGroup contentView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_dic_choice_layout, null);
        float density = this.context.getResources().getDisplayMetrics().density;
        // In landscape the width is fixed at 400dp; otherwise it fills
        // the parent. The height is 250dp either way.
        int width = Utils.isLandscape() ? (int) (400 * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = (int) (250 * density);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // The tree view reports through filterListen. The number-panel button is hidden just
        // below, so species are picked through the letter keyboard and list.
        this.treeView = new TreeDictionaryView(this.context, this.dictionary, this.filterListen, 1);
        contentView.addView(this.treeView);
        this.treeView.findViewById(R.id.btn_next_dictionary_number_panel).setVisibility(View.GONE);
        ViewGroup.LayoutParams parmars = this.treeView.getLayoutParams();
        parmars.height = height;
        this.treeView.setLayoutParams(parmars);
        this.tvCurrentDic = (TextView) contentView.findViewById(R.id.dialog_dic_choice_show);
        contentView.findViewById(R.id.dialog_dic_choice_sure).setOnClickListener(this.clickListener);
        contentView.findViewById(R.id.dialog_dic_choice_cancel).setOnClickListener(this.clickListener);
        builder.setView(contentView);
        this.dialog = builder.create();
        // The dialog cannot be closed by back or an outside tap, so only the two buttons close it,
        // and they reset dialog and tempDictionaryItem.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        // Anchors the dialog to the bottom of the screen.
        this.dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        this.dialog.show();
    }

    public void updateNumber(int inputNumber) {
        if (this.currentSelectPosition != -1) {
            TreeCategorgListeAdapterBean item = getItem(this.currentSelectPosition);
            int currentSelectedNum = item.num == -1 ? 0 : item.num;// 当前已选中项的成数
            // 把当前的item比例去掉之后总共的比例
            int newTotalNum = this.totalNum - currentSelectedNum + inputNumber;
            if (newTotalNum > 10) {
                Toast.makeText(this.context, "输入的比例值之和超过最大比例，不能进行添加", Toast.LENGTH_SHORT).show();
            } else {
                item.num = inputNumber;
                this.currentSelectItem.tvNum.setText(String.valueOf(inputNumber));
                this.totalNum = newTotalNum;
            }
        } else {
            Toast.makeText(this.context, "请先选择树种", Toast.LENGTH_SHORT).show();
        }
    }

    // 更新当前选中的树种
    public void updateDictionary(DictionaryItem e) {
        // Writes to the row at currentSelectPosition; the species click listener sets that
        // position before it opens the dialog.
        TreeCategorgListeAdapterBean item = getItem(this.currentSelectPosition);
        item.dictionaryItem = e;
        this.currentSelectItem.tvDictionary.setText(e.name);
    }

    public void clearCurrentChoice() {
        // 没有选中项时无可清空
        if (currentSelectPosition == -1) {
            return;
        }
        TreeCategorgListeAdapterBean currentItem = getItem(currentSelectPosition);
        //如果当前已经清空了则直接返回
        if (currentItem.num==-1&&currentItem.dictionaryItem==null) {
            return;
        }

        // Reads the amount back from the displayed cell text, which updateNumber and getView keep
        // in step with num, and subtracts it from the total.
        int clearNum = currentItem.num == -1 ? 0 : Integer.valueOf(currentSelectItem.tvNum.getText().toString());
        currentSelectItem.tvNum.setText(NO_VALUE_TAG);
        currentSelectItem.tvDictionary.setText(NO_VALUE_TAG_CATE);
        currentItem.dictionaryItem = null;
        currentItem.num = -1;
        this.totalNum -= clearNum;
    }

    public void clearAllChoice() {
        // Rebuilds the ten empty rows and drops the cached views, so the next getView inflates
        // fresh rows.
        this.data.clear();
        this.hashMap.clear();
        for (int i = 0; i < VALID_NUM; i++) {
            this.data.add(new TreeCategorgListeAdapterBean());// 添加10个空数据
        }
        totalNum = 0;
        currentSelectPosition = -1;
        this.notifyDataSetChanged();
    }

    //检测成数是否合法
    public String checkChoiceValid() {
        // toString returns a serialised value or one of three marker strings, and this method maps
        // them. Duplicate or bad-sum results show a toast and return null. The clear marker
        // becomes "", which means no species at all. Anything else is the value to save.
        String treeCategoryValue = this.toString();
        if (TextUtils.isEmpty(treeCategoryValue) || treeCategoryValue.equals(ERROR_SUM_INVALID)) {
            Toast.makeText(context, "树种必须填写，且树种所占比例之和应该为" + VALID_NUM, Toast.LENGTH_SHORT).show();
            return null;
        }else if (treeCategoryValue.equals(ERROR_REPEAT)) {
            Toast.makeText(context, "选择列表中存在相同树种，不能完成", Toast.LENGTH_SHORT).show();
            return null;
        }else if (treeCategoryValue.equals(ACTION_CLEAR)) {
            treeCategoryValue="";
        }
        return treeCategoryValue;
    }

    public TreeCategorgListeAdapterBean getCurrentItem() {
        return getItem(this.currentSelectPosition);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // A code already in this map means two rows picked the same species, and the method
        // returns the repeat marker at once.
        Map<String, String> repeatCheckList = new HashMap<>();// 重复树种检测集合
        int sumNum = 0;
        boolean hasValue = false;

        for (TreeCategorgListeAdapterBean item : this.data) {
            if (item.dictionaryItem != null) {
                hasValue = true;
                if (repeatCheckList.containsKey(item.dictionaryItem.code)) {
                    return ERROR_REPEAT;
                }
                repeatCheckList.put(item.dictionaryItem.code, item.dictionaryItem.code);
                // Only rows with a species add to the sum and to the output; a row with a number
                // but no species still counts as input, so it leads to the sum check, not to
                // clear.
                sumNum += item.num;
                stringBuilder.append(item.num).append(TreeCategoryListAdapter.TREE_CATEGORY_UNDERLINE_SPLIT)
                        .append(item.dictionaryItem.code)
                        .append(TreeCategoryListAdapter.TREE_CATEGORY_COMMA_SPLIT);// 111_222,
            } else if (item.num != -1) {
                hasValue = true;
            }

        }
        // No input at all gives the clear marker. Otherwise the value is accepted only when the
        // sum is exactly ten, and the trailing comma is cut, e.g. rows (3, A) and (7, B) give
        // "3_A,7_B". Any other sum gives the sumInvalid marker.
        return hasValue ? sumNum == VALID_NUM ? stringBuilder.toString()
                .substring(0, stringBuilder.length() - 1) : ERROR_SUM_INVALID : ACTION_CLEAR;
    }

    public class TreeCategorgListeAdapterBean {
        /**
         * -1 marks a row whose number has not been entered.
         */
        public int num = -1;
        public DictionaryItem dictionaryItem;
    }

}
