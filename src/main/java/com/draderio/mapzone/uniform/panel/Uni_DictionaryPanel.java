/*
 * Shows a popup for picking one DictionaryItem, either by tapping a list row, by typing a numeric
 * code on an on-screen number pad, or by typing letters on a letter pad that filters the list. One
 * shared click listener handles every key by comparing the clicked view's id with ids looked up by
 * name. Each key updates two text views: new_value holds the typed code or a chosen "code-name"
 * text, and newValHint holds a hint in number mode or the typed letters in letter mode. The
 * current choice lives in item, which most keys reset to null and which is set again by an exact
 * code match, a letter filter's first result or a row tap. The constructor builds and wires the
 * popup, showPanel displays it, and the finish key hands item to the dicPanelListener given
 * through setPanelListener.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.panel.utils.UniDic;
import com.draderio.mapzone.uniform.panel2.utils.ChineseCharList;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup-backed panel whose show, dismiss and visibility checks all delegate to the single
 * treeViewPanel popup.
 */
public class Uni_DictionaryPanel extends Uni_BasePanel {
    private static final String BLANK = "";
    /**
     * Holds the constructor's textDic view, not its editText string; every full-list reload passes
     * it to UniDic.getDictionaryItems.
     */
    private TextView editText;
    private Uni_PopupWindows treeViewPanel;
    /**
     * In number mode shows the hint from UniDic; in letter mode holds the letters typed so far,
     * which the letter keys and backspace_letter read back as their input.
     */
    private TextView newValHint;
    /**
     * Shows either the raw digits typed or, once an entry is chosen, its text as code + "-" +
     * name; the digit and backspace branches rely on that "-" to find where the code ends.
     */
    private TextView new_value;
    private Context mContext;
    private ListView treeList;


    private String oldValue;
    private String titleValue;
    private Uni_DictTreeAdapter treeViewAdapter;
    /**
     * Maximum number of digits in a typed code: with 10, a digit is appended while the code has 9
     * or fewer characters, so the 10th is accepted and an 11th is ignored.
     */
    private int length = 10;
    /**
     * Current selection handed to closePanelListener on finish; null means nothing is chosen.
     */
    DictionaryItem item;
    private View letterView, numberView;

    private dicPanelListener panelListener;

    public interface OnRegListener {
        boolean onReg(String name, String pwd);
    }

    public OnRegListener onRegListener;

    /**
     * Label set on btn_change after switching to the "text" mode; textButton below is the label
     * set after switching back to "dic".
     */
    private static String dicButton = "->切到全部";
    private static String textButton = "->切到常用";
    List<DictionaryItem> items;
    // text is to show most used text dictionary
    // dic is to show all dictionary
    // default is dic;
    private String change = "dic";
    private static String textType = "text";
    private static String dicType = "dic";
    private Button btn_change;

    /**
     * Steps run in a fixed order: the popup's content view is set before initView, which looks up
     * every child view in it, and items is assigned before initView, which gives it to the
     * adapter. The editText string becomes oldValue, the first text shown in new_value, while
     * textDic is kept for reloading the list.
     */
    public Uni_DictionaryPanel(Context context, String title, String editText, List<DictionaryItem> items, TextView textDic) {
        this.editText = textDic;
        mContext = context;
        oldValue = editText;
        titleValue = title;
        treeViewPanel = new Uni_PopupWindows(context, false);
        treeViewPanel.setContentView(Uni_ResourceUtil.getLayoutId(mContext, "uni_tree_view_panel"));
        this.items = new ArrayList<DictionaryItem>();
        this.items = items;
        initView();
        btn_change = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "buss_tree_dict_list_species_change"));
        btn_change.setOnClickListener(thisClickListener);
    }


    /**
     * Looks up the popup's child views by resource name and points all clickable ones at the
     * shared thisClickListener, so any new key only needs a matching branch there.
     */
    public void initView() {
        new_value = (TextView) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "new_value"));
        // Cleared first so that an empty oldValue leaves the display blank.
        new_value.setText(null);
        new_value.setTextColor(Color.BLACK);

        newValHint = (TextView) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "new_value_hint"));
        newValHint.setTextColor(Color.GRAY);
        initNumberKeyboard();
        initLetterKeyboard();

        Button clearEditText = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "dict_clear_edit_text"));
        clearEditText.setOnClickListener(thisClickListener);
        Button clearEditTextLetter = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "dict_clear_edit_text_letter"));
        clearEditTextLetter.setOnClickListener(thisClickListener);

        View backSpace = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "backspace"));
        backSpace.setOnClickListener(thisClickListener);
        View backLetterSpace = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "backspace_letter"));
        backLetterSpace.setOnClickListener(thisClickListener);

        Button finish_edit = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "finish_edit"));
        finish_edit.setOnClickListener(thisClickListener);

        View nzxz_help_button = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "nzxz_help"));
        nzxz_help_button.setOnClickListener(thisClickListener);
        View nzxz_help_img = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "nzxz_help_button"));
        nzxz_help_img.setOnClickListener(thisClickListener);
        View tree_help_button = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "tree_help_button"));
        tree_help_button.setOnClickListener(thisClickListener);
        // Both pads are kept so the change_to_num and change_to_letter keys can swap their
        // visibility.
        letterView = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_keyboard"));
        numberView = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "number_keyboard"));

        treeList = (ListView) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "buss_tree_list"));
        // The adapter starts with the constructor's items; later keys replace its contents with
        // refreshTreeList, and the digit branch reads them back through getItems.
        treeViewAdapter = new Uni_DictTreeAdapter(mContext);
        treeViewAdapter.setItems(items);
        treeList.setAdapter(treeViewAdapter);
        treeList.setOnItemClickListener(thisItemListener);
        Button panelTitleLeft = (Button) treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "panel_common_title_back"));
        panelTitleLeft.setOnClickListener(thisClickListener);

        TextView panelTitleName = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "panel_common_title_name"));

        panelTitleName.setText(titleValue);
        // init the new value with the old value
        if (!oldValue.isEmpty()) {
            new_value.setText(oldValue);
        }
    }

    /**
     * The digit branch appends each button's own label text, so these buttons' labels are what
     * actually gets typed.
     */
    private void initNumberKeyboard() {
        View num_0 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num0"));
        num_0.setOnClickListener(thisClickListener);
        View num_1 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num1"));
        num_1.setOnClickListener(thisClickListener);
        View num_2 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num2"));
        num_2.setOnClickListener(thisClickListener);
        View num_3 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num3"));
        num_3.setOnClickListener(thisClickListener);
        View num_4 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num4"));
        num_4.setOnClickListener(thisClickListener);
        View num_5 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num5"));
        num_5.setOnClickListener(thisClickListener);
        View num_6 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num6"));
        num_6.setOnClickListener(thisClickListener);
        View num_7 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num7"));
        num_7.setOnClickListener(thisClickListener);
        View num_8 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num8"));
        num_8.setOnClickListener(thisClickListener);
        View num_9 = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num9"));
        num_9.setOnClickListener(thisClickListener);
        View change_to_letter = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "change_to_letter"));
        change_to_letter.setOnClickListener(thisClickListener);
    }

    /**
     * As with the digits, each letter button's label text is what the letter branch adds to the
     * typed letters.
     */
    private void initLetterKeyboard() {
        View letter_q = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_q"));
        letter_q.setOnClickListener(thisClickListener);
        View letter_w = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_w"));
        letter_w.setOnClickListener(thisClickListener);
        View letter_e = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_e"));
        letter_e.setOnClickListener(thisClickListener);
        View letter_r = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_r"));
        letter_r.setOnClickListener(thisClickListener);
        View letter_t = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_t"));
        letter_t.setOnClickListener(thisClickListener);
        View letter_y = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_y"));
        letter_y.setOnClickListener(thisClickListener);
        View letter_u = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_u"));
        letter_u.setOnClickListener(thisClickListener);
        View letter_i = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_i"));
        letter_i.setOnClickListener(thisClickListener);
        View letter_o = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_o"));
        letter_o.setOnClickListener(thisClickListener);
        View letter_p = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_p"));
        letter_p.setOnClickListener(thisClickListener);
        View letter_a = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_a"));
        letter_a.setOnClickListener(thisClickListener);
        View letter_s = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_s"));
        letter_s.setOnClickListener(thisClickListener);
        View letter_d = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_d"));
        letter_d.setOnClickListener(thisClickListener);
        View letter_f = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_f"));
        letter_f.setOnClickListener(thisClickListener);
        View letter_g = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_g"));
        letter_g.setOnClickListener(thisClickListener);
        View letter_h = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_h"));
        letter_h.setOnClickListener(thisClickListener);
        View letter_j = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_j"));
        letter_j.setOnClickListener(thisClickListener);
        View letter_k = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_k"));
        letter_k.setOnClickListener(thisClickListener);
        View letter_l = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_l"));
        letter_l.setOnClickListener(thisClickListener);
        View letter_z = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_z"));
        letter_z.setOnClickListener(thisClickListener);
        View letter_x = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_x"));
        letter_x.setOnClickListener(thisClickListener);
        View letter_c = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_c"));
        letter_c.setOnClickListener(thisClickListener);
        View letter_v = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_v"));
        letter_v.setOnClickListener(thisClickListener);
        View letter_b = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_b"));
        letter_b.setOnClickListener(thisClickListener);
        View letter_n = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_n"));
        letter_n.setOnClickListener(thisClickListener);
        View letter_m = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "letter_m"));
        letter_m.setOnClickListener(thisClickListener);
        View change_to_num = treeViewPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "change_to_num"));
        change_to_num.setOnClickListener(thisClickListener);
    }

    /**
     * Tapping a row selects that entry and shows it as "code-name"; the hint text is left as it
     * was.
     */
    MzOnItemClickListener thisItemListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view, int position,
                                    long rowId) {
            DictionaryItem page = (DictionaryItem) parent.getItemAtPosition(position);
            item = page;
            new_value.setText(page.code + "-" + page.name);
        }
    };


    /**
     * Compares the view id with each group of names in turn; an id matching no branch is ignored.
     */
    MzOnClickListener thisClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            // Snapshots of both texts taken before any change; later branches build their new
            // values from these.
            String new_val = new_value.getText().toString();
            String new_val_hint = newValHint.getText().toString();
            int id = v.getId();
            // Digit key: deselects, appends the digit to the code, refreshes the hint and selects
            // an entry whose code matches exactly.
            if (id == Uni_ResourceUtil.getId(mContext, "num0") || id == Uni_ResourceUtil.getId(mContext, "num1") ||
                    id == Uni_ResourceUtil.getId(mContext, "num2") || id == Uni_ResourceUtil.getId(mContext, "num3") ||
                    id == Uni_ResourceUtil.getId(mContext, "num4") || id == Uni_ResourceUtil.getId(mContext, "num5") ||
                    id == Uni_ResourceUtil.getId(mContext, "num6") || id == Uni_ResourceUtil.getId(mContext, "num7") ||
                    id == Uni_ResourceUtil.getId(mContext, "num8") || id == Uni_ResourceUtil.getId(mContext, "num9")) {
                item = null;
                String clickNUm = ((Button) v).getText().toString();
                // If an entry is displayed, falls back to its code first, so "12-Foo" followed by
                // 3 becomes "123".
                if (new_val.contains("-")) {
                    new_val = new_val.substring(0, new_val.indexOf("-"));
                    new_value.setText(new_val);
                }

                // At the limit the digit is dropped, but the hint and exact-match steps below
                // still run with the unchanged code.
                if (new_val.length() < length) {
                    new_value.append(clickNUm);
                    new_val = new_val + clickNUm;
                }

                // The hint is recomputed against the adapter on every digit.
                String newVal = UniDic.dictionaryFilter(new_val, treeViewAdapter);
                newValHint.setText(newVal);
                // Scans the adapter's current items; on the first entry whose code equals the
                // typed digits, for example "123", the display becomes "123-name", the hint clears
                // and that entry is selected.
                for (DictionaryItem test : treeViewAdapter.getItems()) {
                    if (test.code.equals(new_val)) {
                        newValHint.setText("");
                        new_value.setText(test.code + "-" + test.name);
                        item = test;
                        break;
                    }
                }
            } else if (id == Uni_ResourceUtil.getId(mContext, "letter_a") || id == Uni_ResourceUtil.getId(mContext, "letter_b") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_c") || id == Uni_ResourceUtil.getId(mContext, "letter_d") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_e") || id == Uni_ResourceUtil.getId(mContext, "letter_f") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_g") || id == Uni_ResourceUtil.getId(mContext, "letter_h") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_i") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_j") || id == Uni_ResourceUtil.getId(mContext, "letter_k") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_l") || id == Uni_ResourceUtil.getId(mContext, "letter_m") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_n") || id == Uni_ResourceUtil.getId(mContext, "letter_o") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_p") || id == Uni_ResourceUtil.getId(mContext, "letter_q") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_r") || id == Uni_ResourceUtil.getId(mContext, "letter_s") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_t") || id == Uni_ResourceUtil.getId(mContext, "letter_u") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_v") || id == Uni_ResourceUtil.getId(mContext, "letter_w") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_x") || id == Uni_ResourceUtil.getId(mContext, "letter_y") ||
                    id == Uni_ResourceUtil.getId(mContext, "letter_z")) {
                // Letter key: the letter goes onto newValHint, and the same full string is built
                // locally for filtering.
                item = null;
                String clickNUm = ((Button) v).getText().toString();
                newValHint.append(clickNUm);
                // new_val_hint was read before the append, so adding the letter gives exactly the
                // text newValHint now shows: "ab" plus c gives "abc".
                clickNUm = new_val_hint + clickNUm;
                // filtByValue refilters the list and selects its first match; the display shows
                // that match, or an empty string if none.
                new_value.setText(filtByValue(clickNUm));
            } else if (id == Uni_ResourceUtil.getId(mContext, "change_to_num")) {
                item = null;
                letterView.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
                new_value.setText(BLANK);
                if (!new_val_hint.equals(BLANK)) {
                    newValHint.setText(BLANK);
                }
                items = UniDic.getDictionaryItems(editText);
                treeViewAdapter.refreshTreeList(items);
            } else if (id == Uni_ResourceUtil.getId(mContext, "change_to_letter")) {
                item = null;
                letterView.setVisibility(View.VISIBLE);
                numberView.setVisibility(View.GONE);
                new_value.setText(BLANK);
                if (!new_val_hint.equals(BLANK)) {
                    newValHint.setText(BLANK);
                }
                items = UniDic.getDictionaryItems(editText);
                treeViewAdapter.refreshTreeList(items);
            } else if (id == Uni_ResourceUtil.getId(mContext, "dict_clear_edit_text") || id == Uni_ResourceUtil.getId(mContext, "dict_clear_edit_text_letter")) {
                item = null;
                new_value.setText(BLANK);
                newValHint.setText(BLANK);
                items = UniDic.getDictionaryItems(editText);
                treeViewAdapter.refreshTreeList(items);
            } else if (id == Uni_ResourceUtil.getId(mContext, "backspace")) {
                item = null;
                if (new_val.contains("-")) {
                    new_val = new_val.substring(0, new_val.indexOf("-"));
                }
                if (!new_val.equals("")) {
                    new_val = new_val.substring(0, new_val.length() - 1);
                    new_value.setText(new_val);
                    // The new hint comes from UniDic.undoByCode, which receives both the adapter
                    // and the textDic view.
                    String newHint = UniDic.undoByCode(new_val,
                            treeViewAdapter, editText);
                    newValHint.setText(newHint);
                }
            } else if (id == Uni_ResourceUtil.getId(mContext, "backspace_letter")) {
                item = null;
                // Works on the typed letters (the hint text), not on the displayed entry.
                undoByFistLetter(new_val_hint);
            } else if (id == Uni_ResourceUtil.getId(mContext, "finish_edit")) {
                // Reports item, which may be null, and passes titleValue as the id argument; this
                // needs setPanelListener to have been called first. The panel is not dismissed
                // here.
                panelListener.closePanelListener(Uni_DictionaryPanel.this, false, item, titleValue);
            } else if (id == Uni_ResourceUtil.getId(mContext, "panel_common_title_back")) {
                // The back button only dismisses the popup; the listener is not notified.
                dissmissPanel();
            }   else if (id == Uni_ResourceUtil.getId(mContext, "buss_tree_dict_list_species_change")) {
                // Flips between the two list modes and swaps the button label to match.
                switch (change) {
                    // change to the All dictionary
                    case "text":
                        items = UniDic.getDictionaryItems(editText);
                        treeViewAdapter.refreshTreeList(items);
                        change = dicType;
                        btn_change.setText(textButton);
                        break;
                    // change to the most used dictionary
                    case "dic":
                        // In this mode the adapter is given an empty list.
                        items = new ArrayList<DictionaryItem>();
                        treeViewAdapter.refreshTreeList(items);
                        change = textType;
                        btn_change.setText(dicButton);
                        break;
                }
            }
        }
    };

    /**
     * Current digit limit for the number pad.
     */
    public int getLength() {
        return length;
    }

    /**
     * Only affects later digit presses; text already typed is not trimmed.
     */
    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public void showPanel() {
        // Shows the popup centred with zero offsets.
        Uni_ComponentUtil.showMenuInCenterWindow(treeViewPanel, 0, 0);
    }

    @Override
    public void dissmissPanel() {
        treeViewPanel.dismiss();
    }

    @Override
    public boolean isShowPanel() {
        return treeViewPanel.isShowing();
    }

    /**
     * Always filters the full list freshly loaded from UniDic rather than the adapter's current
     * contents, so each call filters from scratch with the whole letter string. The cast requires
     * getDictionaryItems to return an ArrayList. On a match it sets item to the first result and
     * returns its "code-name" text; with no match it returns "" and leaves item unchanged. If the
     * loaded list is null it returns null and leaves the adapter as it was.
     */
    public String filtByValue(String newVal) {
        ArrayList<DictionaryItem> itemList = (ArrayList<DictionaryItem>) UniDic.getDictionaryItems(editText);
        if (itemList == null)
            return null;
        ArrayList<DictionaryItem> list = ChineseCharList.listFilter(itemList, newVal);
        String result = "";
        if (list.size() > 0) {
            item = list.get(0);
            result = list.get(0).code + "-" + list.get(0).name;
        }
        // The list view then shows only the filtered entries, even when there are none.
        treeViewAdapter.refreshTreeList(list);
        return result;
    }

    /**
     * Takes the typed letters, drops the last one and refilters, so "ab" becomes "a" and the list
     * is filtered by "a". When nothing is left, including when called with "", both texts are
     * blanked and the full list is reloaded.
     */
    private void undoByFistLetter(String new_val) {
        if (!new_val.equals("")) {
            new_val = new_val.substring(0, new_val.length() - 1);
            newValHint.setText(new_val);
        }
        // The shortened string is tested again, so removing the only letter also reaches the reset
        // branch.
        if (new_val.equals("")) {
            new_value.setText(BLANK);
            newValHint.setText(BLANK);
            items = UniDic.getDictionaryItems(editText);
            treeViewAdapter.refreshTreeList(items);
        } else {
            new_value.setText(filtByValue(new_val));
        }
    }

    /**
     * Must be called before the finish key is used, since that branch calls this listener
     * directly.
     */
    public void setPanelListener(dicPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Callback fired by the finish key with the panel, false, the selected item (possibly null)
     * and the panel title as id.
     */
    public interface dicPanelListener {
        /**
         * 关闭当前面板
         *
         * @param dicPanel
         * @param isNeedShowOtherPanel
         */
        void closePanelListener(Uni_DictionaryPanel dicPanel, boolean isNeedShowOtherPanel, DictionaryItem item, String id);

    }


}
