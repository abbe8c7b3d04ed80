/*
 * Builds a dictionary picker made of a tree list above an on-screen keyboard area, both inside a
 * layout inflated by initView. Keys on the letter or number panel edit a filter string held by
 * KeyboardListen, and each edit goes through filterData. filterData reports the string to the
 * listener and shows either the whole tree fully expanded, for an empty filter, or the matching
 * items. Clicking a leaf row hands the item to the listener, while clicking a parent row lets the
 * adapter expand or collapse it. Each panel's next button either advances to the next input or,
 * when the listener reports the last input, closes the picker.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.panel2.utils.ChineseCharList;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class TreeDictionaryView extends FrameLayout implements IDictionaryView {

    public static final int KEYBOARD_TYPE_NUMBER = 1, KEYBOARD_TYPE_LETTER = 1 << 1;
    private View contextView;
    /**
     * 字典的数据源
     */
    private Dictionary dictionary;
    private TreeDictionaryAdapter adapter;
    private Vibrator vibrator;

    private View letterPanel, numberPanel;
    private FrameLayout flKeyboard;
    /**
     * Chooses which panel initKeyboard shows first.
     */
    private int keyBoardType = KEYBOARD_TYPE_NUMBER;
    /**
     * Points at the next button of the panel prepared most recently, and is replaced on each panel
     * switch.
     */
    private View nextButton;
    public boolean isNumberPanelShowing;
    private KeyboardListen keyboardListen;
    /**
     * Remembered so that its visibility can be applied again to the new panel's button after a
     * switch.
     */
    private boolean showNextButton = true;
    private int showType;

    /**
     * showType must be set before initView, which hands it to the adapter. initView must run
     * before initKeyboard, which needs flKeyboard. treeItemListen is a field initializer, so it is
     * already built when initView runs.
     */
    public TreeDictionaryView(Context context, Dictionary dictionary, KeyboardListen keyboardListen, int showType) {
        super(context);
        this.dictionary = dictionary;
        this.showType = showType;

        setBackgroundColor(Color.WHITE);
        this.keyboardListen = keyboardListen;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.initView();
        this.initKeyboard();
    }

    private void next() {
        if (null != keyboardListen) {
            keyboardListen.next();
        }
    }

    /**
     * @param filterStr 过滤字符串
     */
    public void filterData(String filterStr) {
        // The listener is told of every new string, including the empty one.
        if (null != keyboardListen) {
            keyboardListen.onFilterChange(filterStr);
        }
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter restores the full tree with every parent expanded.
            adapter.setData(dictionary.getFirstGradeItems(), true);
            return;
        }

        // Matches across all dictionary items, not only the first-grade roots.
        List<DictionaryItem> list = ChineseCharList.filterDictionary(dictionary.getDictionaryItems(), filterStr);

        if (null != keyboardListen) {
            // Passes the first leaf among the matches, or null when there is none.
            keyboardListen.afterFilterFirstItem(getFirstLeafNode(list));
        }
        // Uses setShowItems rather than setFilterItems, so matches keep tree-style indentation and
        // icons.
        adapter.setShowItems(list);

        adapter.notifyDataSetChanged();
    }

    /**
     * @param list 字典项
     * @return 第一个叶子节点，没有则返回null
     */
    private DictionaryItem getFirstLeafNode(List<DictionaryItem> list) {
        if (null == list) {
            return null;
        }
        for (DictionaryItem item : list) {
            if (item.isLeafNode()) {
                return item;
            }
        }
        return null;
    }

    public TreeDictionaryView(Context context, Dictionary dictionary, KeyboardListen keyboardListen) {
        // Defaults showType to 1.
        this(context, dictionary, keyboardListen, 1);
    }

    /**
     * 初始化键盘面板
     */
    private void initKeyboard() {

        // Passes false so that the first display does not reset the filter, because initView has
        // already loaded the tree.
        if (KEYBOARD_TYPE_NUMBER == this.keyBoardType) {
            showKeyboard(getNumberPanel(), false);
        } else if (KEYBOARD_TYPE_LETTER == this.keyBoardType) {
            showKeyboard(getLetterPanel(), false);
        }
    }

    private void showKeyboard(View view) {
        // Visibility is applied again because initNextButton has just pointed nextButton at the
        // new panel's button.
        showKeyboard(view, true);
        setShowNextButton(showNextButton);
    }

    private void showKeyboard(View view, boolean multiHandle) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flKeyboard.removeAllViews();
        flKeyboard.addView(view, layoutParams);
        if (null != keyboardListen) {
            keyboardListen.onKeyboardChange();
        }
        if (multiHandle) {
            // Switching panels with the one-argument overload clears the filter.
            filterData("");
        }
    }

    public View getLetterPanel() {
        // Inflated and wired only once, and later calls reuse the same view.
        if (null == letterPanel) {
            letterPanel = LayoutInflater.from(this.getContext()).inflate(R.layout.tree_dictionary_letter_keyboard, flKeyboard, false);
            int[] ids = new int[]{R.id.letter_q, R.id.letter_w, R.id.letter_e, R.id.letter_r, R.id.letter_t, R.id.letter_y, R.id.letter_u, R.id.letter_i, R.id.letter_o,
                    R.id.letter_p, R.id.letter_a, R.id.letter_s, R.id.letter_d, R.id.letter_f, R.id.letter_g, R.id.letter_h, R.id.letter_j, R.id.letter_k, R.id.letter_l,
                    R.id.letter_z, R.id.letter_x, R.id.letter_c, R.id.letter_v, R.id.letter_b, R.id.letter_n, R.id.letter_m, R.id.change_to_num, R.id.backspace_letter,
                    R.id.btn_next_dictionary_letter_panel};
            this.findViewAndSetListen(letterPanel, ids, this.letterPanelListen);
        }
        // Runs on every call because the listener's isLastInput answer can change between calls.
        initNextButton(letterPanel, R.id.btn_next_dictionary_letter_panel);
        this.isNumberPanelShowing = false;
        return letterPanel;
    }

    private MzOnClickListener letterPanelListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View item) {
            vibrate();
            // Without a listener every key is ignored, because the filter string lives in the
            // listener.
            if (null == keyboardListen) {
                return;
            }
            String filterStr = keyboardListen.getFilterStr();

            int itemId = item.getId();
            if (R.id.btn_next_dictionary_letter_panel == itemId) {
                next();
                return;
            }

            if (R.id.change_to_num == itemId) {
                showKeyboard(getNumberPanel());
                return;
            }

            if (itemId == R.id.backspace_letter) {
                if (TextUtils.isEmpty(filterStr)) {
                    return;
                }
                // Backspace drops the last character, so "ab" becomes "a". An empty string is left
                // as it is, and no filtering happens.
                filterStr = filterStr.substring(0, filterStr.length() - 1);

            } else {
                if (null == filterStr) {
                    filterStr = "";
                }
                // Appends the key's label, so "a" followed by the k key becomes "ak".
                filterStr += ((TextView) item).getText().toString();
            }

            filterData(filterStr);
        }
    };

    /**
     * Inflated once like the letter panel, and it also marks the number panel as the one showing.
     */
    private View getNumberPanel() {
        if (null == numberPanel) {
            numberPanel = LayoutInflater.from(this.getContext()).inflate(R.layout.tree_dictionary_number_keyboard, flKeyboard, false);
            int[] ids = new int[]{R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.change_to_letter,
                    R.id.backspace, R.id.btn_double_zero_dictionary_number_panel, R.id.btn_clear_dictionary_number_panel, R.id.btn_next_dictionary_number_panel};
            this.findViewAndSetListen(numberPanel, ids, numberPanelListen);
        }
        initNextButton(numberPanel, R.id.btn_next_dictionary_number_panel);
        this.isNumberPanelShowing = true;
        return numberPanel;
    }

    /**
     * Stores the setting even when no button exists yet, so a later panel switch applies it.
     */
    public void setShowNextButton(boolean showNextButton) {
        this.showNextButton = showNextButton;
        if (null != nextButton) {
            nextButton.setVisibility(showNextButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param keyBoardView 键盘面板
     * @param buttonId     下一个按钮的ID
     */
    private void initNextButton(View keyBoardView, int buttonId) {
        TextView btnNext = (TextView) keyBoardView.findViewById(buttonId);
        this.nextButton = btnNext;
        // The button's original label is saved once, in a tag keyed by its own id, so it can be
        // restored after being replaced by "完成".
        if (null == btnNext.getTag(buttonId)) {
            btnNext.setTag(buttonId, btnNext.getText());
        }
        // On the last input the button closes the picker instead of advancing.
        if (null != keyboardListen && keyboardListen.isLastInput()) {
            btnNext.setText("完成");
            btnNext.setOnClickListener(new MzOnClickListener() {

                @Override
                public void onClick_try(View arg0) {
                    vibrate();
                    keyboardListen.close();
                }
            });
        } else {
            btnNext.setText((CharSequence) btnNext.getTag(buttonId));
            // Works because getLetterPanel assigns letterPanel before calling this method.
            btnNext.setOnClickListener(keyBoardView == letterPanel ? letterPanelListen : numberPanelListen);
        }
    }

    private MzOnClickListener numberPanelListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View item) {
            vibrate();
            if (null == keyboardListen) {
                return;
            }
            String filterStr = keyboardListen.getFilterStr();
            int itemId = item.getId();
            if (itemId == R.id.change_to_letter) {
                showKeyboard(getLetterPanel());
                return;
            }

            if (R.id.btn_next_dictionary_number_panel == itemId)

            {
                next();
                return;
            }
            if (itemId == R.id.backspace) {
                if (TextUtils.isEmpty(filterStr)) {
                    return;
                }
                filterStr = filterStr.substring(0, filterStr.length() - 1);
            } else if (itemId == R.id.btn_clear_dictionary_number_panel) {
                // Clearing an already empty filter returns without filtering again.
                if (TextUtils.isEmpty(filterStr)) {
                    return;
                }
                filterStr = "";
            } else {
                TextView btn = (TextView) item;
                String buttonValue = btn.getText().toString();
                if (null == filterStr) {
                    filterStr = "";
                }
                filterStr = filterStr + buttonValue;
            }
            filterData(filterStr);
        }

    };
    /**
     * Consumes clicks on leaf rows and passes each one to the keyboard listener. Parent rows
     * return false, so the adapter expands or collapses them.
     */
    private TreeDictionaryAdapter.OnItemClickListen treeItemListen = new TreeDictionaryAdapter.OnItemClickListen() {
        @Override
        public boolean onItemClick(DictionaryItem item) {
            if (item.isLeafNode()) {
                if (null != keyboardListen) {
                    keyboardListen.onItemClick(item);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onItemMenuClick(View v, DictionaryItem item) {
            return false;
        }
    };

    /***
     * 初始化布局
     */
    private void initView() {
        // Inflated with no root, so the layout params come from addView below.
        this.contextView = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_tree_dictionary, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(contextView, layoutParams);
        ListView dicPanel = (ListView) contextView.findViewById(R.id.lv_dic_items_tree_dictionary);
        adapter = new TreeDictionaryAdapter(this.getContext(), treeItemListen);
        adapter.setShowType(showType);
        // The list starts as the whole tree with every parent expanded.
        adapter.setData(dictionary.getFirstGradeItems(), true);
        dicPanel.setAdapter(adapter);
        flKeyboard = (FrameLayout) contextView.findViewById(R.id.fl_dic_items_tree_dictionary);
    }

    /**
     * 为每个元素赋值事件监听器
     *
     * @param view  包含按钮元素的容器
     * @param ids   按钮ID
     * @param Click 监听器
     */
    public void findViewAndSetListen(View view, int[] ids, MzOnClickListener Click) {
        for (int id : ids) {
            View item = view.findViewById(id);
            // Ids that are not in the given layout are skipped.
            if (null != item)
                item.setOnClickListener(Click);
        }
    }

    /***
     * 震动
     */
    public void vibrate() {
        this.vibrator.vibrate(40);
    }

    @Override
    public void clear() {
        // Resets to an empty filter, which notifies the listener and restores the fully expanded
        // tree.
        filterData("");
    }

    @Override
    public void switchKeyboard() {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.draderio.mapzone.mzform.panel.IDictionaryView#setChoiceMode(int)
     */
    @Override
    public void setChoiceMode(int mode) {
        // Maps IDictionaryView modes to adapter modes. Mode 1 becomes MODE_MULTIPLE (3), and any
        // other mode becomes MODE_SINGLE_DEFAULT (0), which has no highlight.
        adapter.setChoiceMode(TreeDictionaryAdapter.MODE_SINGLE_HINT == mode ? TreeDictionaryAdapter.MODE_MULTIPLE
                : TreeDictionaryAdapter.MODE_SINGLE_DEFAULT);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.draderio.mapzone.mzform.panel.IDictionaryView#onMultipleValueChange(
     * java.util.ArrayList)
     */
    @Override
    public void onMultipleValueChange(ArrayList<DictionaryItem> dictionaryItems) {
        // Passes the selected items to the adapter, which highlights them in multiple mode.
        adapter.upDateMultipleValue(dictionaryItems);
    }

    public void setFieldShowType(int showType) {
        this.showType = showType;
        // Before initView has created the adapter, only the field is stored.
        if (null != this.adapter) {
            this.adapter.setShowType(showType);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getKeyboardHeight() {
        // Reports a keyboard height of 0.
        return 0;
    }
}
