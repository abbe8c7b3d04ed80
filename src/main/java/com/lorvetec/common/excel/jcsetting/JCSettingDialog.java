/*
 * Builds and shows an AlertDialog for editing a JCSetting. It has three number fields for min, max
 * and spacing, a grid of chosen dictionary items, and a grid of every item in the Dictionary to
 * pick from. show() builds the content through createContentView, which fills the fields and the
 * chosen grid from the JCSetting given to the constructor. Tapping an item in the full grid
 * appends it to the chosen grid, and its delete icon removes it again, while tvEmpty is hidden or
 * shown to match. The positive button runs saveJCSetting, which checks the input, builds a new
 * JCSetting and passes it to onSetListen, and closes the dialog only when that succeeds. The views
 * and adapters are assigned in createContentView, so saveJCSetting, selectItem and
 * setEmptyViewVisible all rely on show() having run first.
 */
package com.lorvetec.common.excel.jcsetting;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.excel.bean.JCSetting;
import com.lorvetec.common.util.Utils;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 检尺输入ui
 */
public class JCSettingDialog {

    /**
     * Used to inflate layouts, show toasts and build the adapters and item decorations.
     */
    private Context context;
    /**
     * Supplies only the starting values; saving builds a new JCSetting for the listener and leaves
     * this object as it was.
     */
    private JCSetting jcSettings;
    private EditText etMinJJ, etMaxJJ, etStepWidth;
    private DictionaryAdapter dictionaryAdapter;
    private SelectAdapter selectAdapter;
    /**
     * Optional; without it, saving still succeeds and closes the dialog, but the new setting goes
     * nowhere.
     */
    private onSetListen setListen;
    private Dictionary dictionary;
    /**
     * Empty-selection hint; it is hidden while at least one item is chosen and shown again when
     * the last one is deleted.
     */
    private View tvEmpty;


    public JCSettingDialog(Context context, Dictionary dictionary, JCSetting jcSettings) {
        this.context = context;
        this.dictionary = dictionary;
        this.jcSettings = jcSettings;
    }

    public void setSetListen(onSetListen setListen) {
        this.setListen = setListen;
    }

    /**
     * Stays null until show(), which is why close() checks it.
     */
    private AlertDialog alertDialog;

    public void show() {
        View view = createContentView(context);
        // The positive button gets a null listener here and its real one after show(): getButton
        // only returns the button once the dialog is shown, and a listener set directly on the
        // button replaces the default click that would dismiss the dialog, so failed validation
        // keeps it open.
        alertDialog = new AlertDialog.Builder(context).setView(view).setTitle("检尺设置").setNegativeButton("取消", null).setPositiveButton("确定", null).create();
        //must setting alert view width to MATCH_PARENT, or it`s width wrap content.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) {
                if (saveJCSetting()) {//if save normal,it close this alldalog.else do nothing.
                    close();
                }
            }
        });
    }

    //dissmiss this alldalog
    public void close() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    //save jc setting,it success return true,it error return false.
    private boolean saveJCSetting() {
        String minValue = etMinJJ.getText().toString();
        String maxValue = etMaxJJ.getText().toString();
        String spacingValue = etStepWidth.getText().toString();
        // Blank fields are rejected first, so they get their own message before any parsing.
        if (TextUtils.isEmpty(minValue) || TextUtils.isEmpty(maxValue) || TextUtils.isEmpty(spacingValue)) {
            Toast.makeText(context, "径阶信息填写不完整，无法保存。", Toast.LENGTH_LONG).show();
            return false;
        }
        // getInt maps anything unparsable to -1. For example, "abc" or "99999999999" both give -1,
        // and the check below then rejects it just like "0" or "-5".
        int minJJ = getInt(minValue);
        int maxJJ = getInt(maxValue);
        int spacing = getInt(spacingValue);
        if (maxJJ <= 0 || minJJ <= 0 || spacing <= 0) {
            Toast.makeText(context, "输入的值不正确", Toast.LENGTH_LONG).show();
            return false;
        }
        // getSelectCode never returns null; it yields the chosen codes in their display order.
        List<String> trees = getSelectCode();
        if (trees == null || trees.isEmpty()) {
            Toast.makeText(context, "请选择检尺树种", Toast.LENGTH_LONG).show();
            return false;
        }
        return save(minJJ, maxJJ, spacing, trees);
    }

    //save the jc config
    private boolean save( int minJJ, int maxJJ, int spacing, List<String> trees) {
        JCSetting setting = new JCSetting( minJJ, maxJJ, spacing, trees);
        if (setListen != null) {
            // A true result from beforeConfigChange vetoes the save: onConfigChange is skipped and
            // the dialog stays open.
            boolean isFailed = setListen.beforeConfigChange(setting);
            if (isFailed) {
                return false;
            }
            setListen.onConfigChange(setting);
        }
        return true;
    }

    //get show select trees
    private List<String> getSelectCode() {
        // The adapter's own live list, in the order items were added.
        List<DictionaryItem> treeList = selectAdapter.getData();
        List<String> treeCodeList = new ArrayList<>();
        for (DictionaryItem item : treeList) {
            treeCodeList.add(item.getCode());
        }
        return treeCodeList;
    }

    //get int value from string,anyError rerurn -1。
    private int getInt(String str) {
        // parseInt accepts a leading sign and throws NumberFormatException on empty, non-digit or
        // out-of-range text; every failure falls through to -1.
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    //createView
    private View createContentView(Context context) {
        // Inflated with no parent, so the root layout parameters of the layout file are not
        // applied.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_jianchi_setting_layout, null);

        etMinJJ = contentView.findViewById(R.id.et_value_min_jj_js_setting);
        etMaxJJ = contentView.findViewById(R.id.et_value_max_jj_js_setting);
        etStepWidth = contentView.findViewById(R.id.et_value_step_width_js_setting);
        tvEmpty = contentView.findViewById(R.id.tv_empty_aleart_message);
        // Must follow the three findViewById calls above, because initJJ writes into those fields;
        // it also needs jcSettings to be non-null.
        initJJ(jcSettings);

        RecyclerView treesView = contentView.findViewById(R.id.rv_show_select_tree_code_jcsettin_dialog_layout);
        RecyclerView dictionaryView = contentView.findViewById(R.id.rv_show_dictionary_jcsettin_dialog_layout);

        int columnCount = calcSpanCount();//计算检尺的列数，默认3列

        treesView.setLayoutManager(new GridLayoutManager(context, columnCount));//设置列数

        // Codes that the dictionary cannot resolve are dropped, so the chosen grid may show fewer
        // entries than the setting lists.
        List<DictionaryItem> items = getSelectTree(dictionary, jcSettings.getTreeList());
        // Only hidden here when there are starting items; otherwise the hint keeps its layout
        // visibility.
        if (items != null && items.size() > 0) {//如果有检尺信息的话，就把警告信息隐藏掉
            setEmptyViewVisible(View.GONE);
        }
        // SelectAdapter drops repeated codes, so a setting that lists one code twice shows it
        // once.
        selectAdapter = new SelectAdapter(context, items);//初始化检尺列表
        treesView.addItemDecoration(new MarginDecoration(context));//设置item间距
        treesView.setAdapter(selectAdapter);

        dictionaryView.setLayoutManager(new GridLayoutManager(context, columnCount));//设置列数
        dictionaryView.addItemDecoration(new MarginDecoration(context));//设置item间距
        // Positions in this adapter follow the dictionary's item order, and selectItem relies on
        // that order to find the tapped item.
        dictionaryAdapter = new DictionaryAdapter(context, dictionary.getItems());//初始化检尺列表
        // The listener is attached to each TextView in onCreateViewHolder, so it has to be set
        // before any holder is created, which is why it comes before setAdapter.
        dictionaryAdapter.setItemListen(selectItem);
        dictionaryView.setAdapter(dictionaryAdapter);
        return contentView;
    }

    //get the dictionary items of the selected tree codes
    private List<DictionaryItem> getSelectTree(Dictionary alltree, List<String> selectTrees) {
        // Keeps the order of selectTrees; an empty result is returned for null input, never null.
        List<DictionaryItem> hasSelectItems = new ArrayList<>();
        if (selectTrees != null) {
            for (String code : selectTrees) {
                DictionaryItem item = alltree.getDictionaryItemByCode(code);
                if (item != null) {
                    hasSelectItems.add(item);
                }
            }
        }
        return hasSelectItems;
    }

    //init min jj, max jj and spacing
    private void initJJ(JCSetting jcs) {
        // Each field is filled and its cursor placed at the end of the text; for example, a min of
        // 16 gives "16" with the cursor at index 2.
        String minStr = Integer.toString(jcs.getMinJJ());
        etMinJJ.setText(minStr);
        etMinJJ.setSelection(minStr.length());

        String maxStr = Integer.toString(jcs.getMaxJJ());
        etMaxJJ.setText(maxStr);
        etMaxJJ.setSelection(maxStr.length());

        String spacing = Integer.toString(jcs.getSpacing());
        etStepWidth.setText(spacing);
        etStepWidth.setSelection(spacing.length());
    }


    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setEmptyViewVisible(int isVisible) {
        tvEmpty.setVisibility(isVisible);
    }


    /**
     * Reads the position that DictionaryAdapter.onBindViewHolder stored as the tag; the unboxing
     * cast needs that tag to be an Integer. Tapping an item that is already chosen still hides the
     * hint and refreshes the grid, but addData ignores the repeated code.
     */
    protected MzOnClickListener selectItem = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            int position = (int) v.getTag();
            DictionaryItem item = dictionaryAdapter.getItem(position);
            setEmptyViewVisible(View.GONE);
            selectAdapter.addData(item);
            selectAdapter.notifyDataSetChanged();
        }
    };

    /**
     * saveJCSetting calls beforeConfigChange and then, only if it returned false, onConfigChange,
     * both with the same new JCSetting.
     */
    public interface onSetListen {

        void onDeleterCode(List<String> code);

        /**
         * 保存配置按钮触发的事件
         */
        boolean beforeConfigChange(JCSetting jcSetting);

        //after clicked save&&return
        void onConfigChange(JCSetting jcSetting);

    }

    //show the empty hint when no tree is selected
    private void onDeleteTree() {
        // Called after every removal, so the hint reappears as soon as the chosen grid is empty.
        List<DictionaryItem> items = selectAdapter.getData();
        if (items.isEmpty()) {
            setEmptyViewVisible(View.VISIBLE);
        }
    }

    //The selected trees
    private class SelectAdapter extends RecyclerView.Adapter<DicViewHolder> {

        /**
         * datas holds the display order, while codeMap's keys mirror the codes in datas (values
         * are always null) for a quick duplicate check; addData and deleteItem update both
         * together.
         */
        private List<DictionaryItem> datas;

        private MzOnClickListener deleteListen = new MzOnClickListener() {
            @Override
            public void onClick_try(View v) {
                // The tag is the position from the last bind. Because notifyDataSetChanged rebinds
                // every row, tags match positions again after a removal: deleting position 0 of
                // three rebinds the former position 1 with tag 0.
                int position = (int) v.getTag();
                deleteItem(position);
                notifyDataSetChanged();
            }
        };

        private void deleteItem(int position) {
            DictionaryItem item = datas.remove(position);
            // Dropping the code from codeMap lets the same item be chosen again later.
            codeMap.remove(item.getCode());
            onDeleteTree();
        }

        private final Drawable selectDrawable;
        private Context context;
        private HashMap<String, String> codeMap;

        public SelectAdapter(Context context, List<DictionaryItem> items) {
            this.context = context;
            // Loaded once and set as the background of every item view that this adapter creates.
            selectDrawable = context.getResources().getDrawable(R.drawable.shape_filter_view_select);

            datas = new ArrayList<>();
            codeMap = new HashMap<>();
            if (items != null) {
                for (DictionaryItem item : items) {
                    addData(item);
                }
            }
        }

        @Override
        public DicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_layout_select_tree_dialog, parent, false);
            view.setBackgroundDrawable(selectDrawable);
            TextView tvName = view.findViewById(R.id.tv_name_item_show_select_tree_gridview);
            ImageView imDelete = view.findViewById(R.id.icon_delete_item_show_select_tree_gridview);
            imDelete.setOnClickListener(deleteListen);
            return new DicViewHolder(view, tvName, imDelete);
        }

        public void addData(DictionaryItem item) {
            // Only the first item with a given code is kept; adding A, B, A yields [A, B].
            if (!codeMap.containsKey(item.getCode())) {
                datas.add(item);
                codeMap.put(item.getCode(), null);
            }
        }

        @Override
        public void onBindViewHolder(DicViewHolder holder, int position) {
            DictionaryItem item = datas.get(position);
            holder.tvTitle.setText(item.toString());
            holder.imDelete.setTag(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        public List<DictionaryItem> getData() {
            return datas;
        }
    }

    //All dictionary items to choose from
    private class DictionaryAdapter extends RecyclerView.Adapter<DicViewHolder> {
        private List<DictionaryItem> items;
        private Context context;
        private RecyclerView.LayoutParams params;
        private int lines;
        private MzOnClickListener itemListen;

        public DictionaryAdapter(Context context, List<DictionaryItem> item) {
            this.context = context;
            setItems(item);
        }

        public void setItemListen(MzOnClickListener itemListen) {
            this.itemListen = itemListen;
        }

        /**
         * 处理中文显示超过宽度，设置高度为两行
         */
        public void setItems(List<DictionaryItem> items) {
            // Every item view shares one height. If any item's text is longer than 10 characters,
            // all rows get two lines at 48dp; otherwise they get one line at 32dp. On a screen
            // with density 2.0, two lines give a height of 96px. context must already be set,
            // which is why the constructor assigns it before calling this.
            this.items = items;
            //find the max lines
            int maxlines = 1;
            for (DictionaryItem item : items) {
                if (item.toString().length() > 10) {
                    maxlines = 2;
                }
            }
            this.lines = maxlines;
            //set item view height
            float density = context.getResources().getDisplayMetrics().density;
            int height = maxlines == 1 ? 32 : 48;
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) (height * density));
        }

        public DictionaryItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public DicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(context);
            // The line count and the shared params come from setItems, so items added later would
            // not change the row height.
            textView.setLines(lines);
            textView.setTextColor(0xff666666);//深灰色
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(itemListen);
            textView.setBackgroundResource(R.drawable.shape_jc_setting_item_view_normal);
            textView.setLayoutParams(params);
            // Dictionary rows have no delete icon, so imDelete is null in these holders and is
            // never touched.
            return new DicViewHolder(textView, textView, null);
        }

        @Override
        public void onBindViewHolder(DicViewHolder holder, int position) {
            DictionaryItem item = items.get(position);
            holder.tvTitle.setText(item.toString());
            // This tag is the position that selectItem reads back.
            holder.tvTitle.setTag(position);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Shared by both adapters: tvTitle is the label, and imDelete is null for the dictionary grid.
     */
    private class DicViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvTitle;
        public final ImageView imDelete;

        public DicViewHolder(View itemView, TextView t, ImageView im) {
            super(itemView);
            tvTitle = t;
            imDelete = im;
        }
    }

    //grid item margin on the top and right
    private class MarginDecoration extends RecyclerView.ItemDecoration {

        private int HMargin, VMargin;

        public MarginDecoration(Context context) {
            this.HMargin = Utils.dpToPx(context, 6);
            this.VMargin = Utils.dpToPx(context, 6);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item, including the first row and the last column, gets 6dp of space above it
            // and to its right, and none on the left or bottom.
            outRect.set(0, VMargin, HMargin, 0);//left,top,right,bottom
        }
    }

    /**
     * 计算当前设备下行的检尺列数
     */
    private int calcSpanCount() {
        // Always 3, for both grids.
        return 3;
    }


}
