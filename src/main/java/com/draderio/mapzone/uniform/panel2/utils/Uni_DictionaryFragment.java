/*
 * Lets the user pick a dictionary item by typing a numeric code or letters on the panel's own
 * keyboards, or by tapping a list row. setContentView inserts the dictionary layout into the
 * common content area and then builds the header, list and both keyboards, so it must run before
 * any click arrives. Number keys build a code prefix in newValue and filter the adapter's root
 * list through removeNode, while letter keys build a string in newValHint and filter through
 * ChineseCharList.listFilter. List taps, the clear button and the confirm button report the result
 * through DicLayoutPanelListener.closePanelListener, and selectDictItem is the shared state those
 * paths read.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典panel(数字键盘、字母键盘、预留键盘架构差异)
 */
public class Uni_DictionaryFragment extends Uni_BaseFragment implements Uni_BaseFragmentPanel {
    private static final String BLANK = "";

    public Uni_DictionaryFragment() {
    }

    /**
     * The context must be an Activity, since it is cast at the end, or construction fails with a
     * ClassCastException; oldvalue must be non-null because initCommonView calls isEmpty on it.
     */
    public Uni_DictionaryFragment(Context context, List<DictionaryItem> dictionaryItems0, TextView view, String oldvalue, String titleValue0) {
        super(context);
        dictionaryItems = dictionaryItems0;
        this.context = context;
        titleValue = titleValue0;
        oldValue = oldvalue;
        activity = (Activity) context;
    }

    private LayoutInflater layoutInflater;
    private EditText newValue;
    private TextView title_tv;
    private TextView newValHint;
    private Context context;
    private List<DictionaryItem> dictionaryItems;
    private Activity activity;

    /**
     * keyboardLayout holds at most one keyboard at a time, because addPanelView empties it before
     * adding a panel.
     */
    private LinearLayout dictionary_sv, keyboardLayout;// 字典搜所view、键盘view
    private View numberPanel, letterPanel;//数字键盘、字母键盘
    private String titleValue, oldValue;

    private DicLayoutPanelListener panelListener;

    @Override
    public void setContentView(View contentView) {
        if (contentView == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }
        // Views are looked up from parentView from here on, so it must be assigned before initView
        // runs.
        parentView = contentView;
        EditText newValue = parentView.findViewById(R.id.new_word_value);
        // With focus and clicks turned off, the field changes only through setText and append
        // calls made by this class's key handlers.
        newValue.setFocusable(false);
        newValue.setClickable(false);
        //dictionary_sv
        View dictionarySV = LayoutInflater.from(context).inflate(R.layout.uni_panel_dictionary_fragment_sv, (ViewGroup) contentView, false);
        LinearLayout linearLayout = (LinearLayout) parentView.findViewById(R.id.uni_panel_common_content);
        linearLayout.addView(dictionarySV);
        // The keyboard container lives inside the inflated dictionary view, not parentView, so it
        // is looked up there.
        keyboardLayout = dictionarySV.findViewById(R.id.ll_dictionary_filter_keyboard);
        initView();
    }

    private void initView() {
        // Order matters: initCommonView assigns newValue and newValHint, which the list and key
        // handlers read, and initPanel needs keyboardLayout from setContentView.
        initCommonView();
        initDictionary();
        initPanel();
    }

    @Override
    public void onResume_try() {
        if (panelListener != null) {
            panelListener.afterPanelShow(this);
        }
    }

    private void initCommonView() {
        title_tv = parentView.findViewById(R.id.uni_common_title_tv);
        newValue = (EditText) parentView.findViewById(R.id.new_word_value);
        newValHint = (TextView) parentView.findViewById(R.id.new_value_hint);
        title_tv.setText(titleValue);
        // An empty old value leaves the field as the layout defines it, and a non-empty one
        // becomes the starting text that the first number key trims and extends.
        if (!oldValue.isEmpty()) {
            newValue.setText(oldValue);
        }
        ImageView imageSwitch = parentView.findViewById(R.id.btn_common);
        imageSwitch.setImageResource(R.drawable.panelfilter);
        imageSwitch.setVisibility(View.VISIBLE);
        // This header button toggles the keyboard area; the shared listener handles it in its
        // ll_btn_common branch.
        parentView.findViewById(R.id.ll_btn_common).setOnClickListener(onClickListener);

        ImageView sureView = parentView.findViewById(R.id.btn_common_sure);
        sureView.setImageResource(R.drawable.ic_panel_clear);
        // Although drawn with a clear icon, this button is handled by the btn_common_sure branch,
        // which empties the text and reports a null selection.
        sureView.setOnClickListener(onClickListener);

        ImageView cancelView = parentView.findViewById(R.id.btn_common_clear);
        cancelView.setImageResource(R.drawable.panelcancel);
        // Taps on this container close the panel through closePanel.
        parentView.findViewById(R.id.ll_btn_common_clear).setOnClickListener(onClickListener);
        
        // This hides the second header button, which the listener's ll_btn_common2 branch treats
        // as confirm.
        parentView.findViewById(R.id.ll_btn_common2).setVisibility(View.GONE);
    }

    private void initDictionary() {
        dictionary_sv = (LinearLayout) parentView.findViewById(R.id.dictionary_sv);
        ListView listView = parentView.findViewById(R.id.listview_dic);
        dicAdapter = new Uni_DictionaryAdapter(context, dictionaryItems);
        listView.setAdapter(dicAdapter);
        //listview事件
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's item becomes the selection and is shown as code, dash, name; for
                // example code 12 and name Foo give 12-Foo.
                selectDictItem = (DictionaryItem) dicAdapter.getItem(i);
                String s = selectDictItem.code + "-" + selectDictItem.name;
                newValue.setText(s);
                if (!newValHint.getText().equals(BLANK)) {
                    newValHint.setText(BLANK);
                }
                // panelListener must be set before a row is tapped, or this call throws a
                // NullPointerException; isrecognize is false here.
                panelListener.closePanelListener(Uni_DictionaryFragment.this, false, selectDictItem, newValue.getText().toString());//recognize:false 字典排序第一行/选择
            }
        });
    }

    private void initPanel() {
        // The inflater must exist before either keyboard is inflated below.
        layoutInflater = LayoutInflater.from(context);
        initNumberKeyboard();
        initLetterKeyboard();
        // In landscape the number keyboard is shown at once and the toggle button is hidden and
        // made unclickable, so the keyboard cannot be collapsed.
        if (isBaseScreenLandscape()) {
            parentView.findViewById(R.id.btn_common).setClickable(false);
            parentView.findViewById(R.id.ll_btn_common).setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.VISIBLE);
            addPanelView(numberPanel);
        }
    }

    //载入字母键盘
    private void initLetterKeyboard() {
        // Inflated without attaching; addPanelView adds it to keyboardLayout later when the user
        // switches to letters.
        letterPanel = layoutInflater.inflate(R.layout.panel_dic_letter_keyboard, keyboardLayout, false);
        //字母事件
        Button btn_num_q = letterPanel.findViewById(R.id.letter_q);
        // Every key shares onClickListener, which dispatches on view id and appends the button's
        // label text, so a key's label is the character that gets typed.
        btn_num_q.setOnClickListener(onClickListener);

        Button btn_num_w = letterPanel.findViewById(R.id.letter_w);
        btn_num_w.setOnClickListener(onClickListener);

        Button btn_num_e = letterPanel.findViewById(R.id.letter_e);
        btn_num_e.setOnClickListener(onClickListener);

        Button btn_num_r = letterPanel.findViewById(R.id.letter_r);
        btn_num_r.setOnClickListener(onClickListener);

        Button btn_num_t = letterPanel.findViewById(R.id.letter_t);
        btn_num_t.setOnClickListener(onClickListener);

        Button btn_num_y = letterPanel.findViewById(R.id.letter_y);
        btn_num_y.setOnClickListener(onClickListener);
        Button btn_num_u = letterPanel.findViewById(R.id.letter_u);
        btn_num_u.setOnClickListener(onClickListener);
        Button btn_num_i = letterPanel.findViewById(R.id.letter_i);
        btn_num_i.setOnClickListener(onClickListener);
        Button btn_num_o = letterPanel.findViewById(R.id.letter_o);
        btn_num_o.setOnClickListener(onClickListener);
        Button btn_num_p = letterPanel.findViewById(R.id.letter_p);
        btn_num_p.setOnClickListener(onClickListener);
        Button btn_num_a = letterPanel.findViewById(R.id.letter_a);
        btn_num_a.setOnClickListener(onClickListener);
        Button btn_num_s = letterPanel.findViewById(R.id.letter_s);
        btn_num_s.setOnClickListener(onClickListener);
        Button btn_num_d = letterPanel.findViewById(R.id.letter_d);
        btn_num_d.setOnClickListener(onClickListener);
        Button btn_num_f = letterPanel.findViewById(R.id.letter_f);
        btn_num_f.setOnClickListener(onClickListener);
        Button btn_num_g = letterPanel.findViewById(R.id.letter_g);
        btn_num_g.setOnClickListener(onClickListener);
        Button btn_num_h = letterPanel.findViewById(R.id.letter_h);
        btn_num_h.setOnClickListener(onClickListener);
        Button btn_num_j = letterPanel.findViewById(R.id.letter_j);
        btn_num_j.setOnClickListener(onClickListener);
        Button btn_num_k = letterPanel.findViewById(R.id.letter_k);
        btn_num_k.setOnClickListener(onClickListener);
        Button btn_num_l = letterPanel.findViewById(R.id.letter_l);
        btn_num_l.setOnClickListener(onClickListener);
        Button btn_num_z = letterPanel.findViewById(R.id.letter_z);
        btn_num_z.setOnClickListener(onClickListener);
        Button btn_num_x = letterPanel.findViewById(R.id.letter_x);
        btn_num_x.setOnClickListener(onClickListener);
        Button btn_num_c = letterPanel.findViewById(R.id.letter_c);
        btn_num_c.setOnClickListener(onClickListener);
        Button btn_num_v = letterPanel.findViewById(R.id.letter_v);
        btn_num_v.setOnClickListener(onClickListener);
        Button btn_num_b = letterPanel.findViewById(R.id.letter_b);
        btn_num_b.setOnClickListener(onClickListener);
        Button btn_num_n = letterPanel.findViewById(R.id.letter_n);
        btn_num_n.setOnClickListener(onClickListener);
        Button btn_num_m = letterPanel.findViewById(R.id.letter_m);
        btn_num_m.setOnClickListener(onClickListener);

        // This key swaps the letter keyboard for the number keyboard and clears both input fields.
        Button btn_number = letterPanel.findViewById(R.id.change_to_num);
        btn_number.setOnClickListener(onClickListener);
        // 退格事件
        ImageButton lettereError = (ImageButton) letterPanel.findViewById(R.id.backspace_letter);
        lettereError.setOnClickListener(onClickListener);
    }

    //载入数字键盘
    private void initNumberKeyboard() {
        // Both keyboards are built once and kept, so switching between them reuses the same views
        // and listeners.
        numberPanel = layoutInflater.inflate(R.layout.panel_dict_number_keyboard, keyboardLayout, false);
        // 数字键
        Button btn_num0 = (Button) numberPanel.findViewById(R.id.num0);
        btn_num0.setOnClickListener(onClickListener);
        Button btn_num1 = (Button) numberPanel.findViewById(R.id.num1);
        btn_num1.setOnClickListener(onClickListener);
        Button btn_num2 = (Button) numberPanel.findViewById(R.id.num2);
        btn_num2.setOnClickListener(onClickListener);
        Button btn_num3 = (Button) numberPanel.findViewById(R.id.num3);
        btn_num3.setOnClickListener(onClickListener);
        Button btn_num4 = (Button) numberPanel.findViewById(R.id.num4);
        btn_num4.setOnClickListener(onClickListener);
        Button btn_num5 = (Button) numberPanel.findViewById(R.id.num5);
        btn_num5.setOnClickListener(onClickListener);
        Button btn_num6 = (Button) numberPanel.findViewById(R.id.num6);
        btn_num6.setOnClickListener(onClickListener);
        Button btn_num7 = (Button) numberPanel.findViewById(R.id.num7);
        btn_num7.setOnClickListener(onClickListener);
        Button btn_num8 = (Button) numberPanel.findViewById(R.id.num8);
        btn_num8.setOnClickListener(onClickListener);
        Button btn_num9 = (Button) numberPanel.findViewById(R.id.num9);
        btn_num9.setOnClickListener(onClickListener);

        // This key swaps to the letter keyboard and clears both input fields.
        Button btn_letter = numberPanel.findViewById(R.id.change_to_letter);
        btn_letter.setOnClickListener(onClickListener);
        // 退格事件
        ImageButton backspace = (ImageButton) numberPanel.findViewById(R.id.backspace);
        backspace.setOnClickListener(onClickListener);
    }

    private void addPanelView(View panelView) {
        // Removing all views first keeps a single keyboard in the container.
        keyboardLayout.removeAllViews();
        keyboardLayout.addView(panelView);
        frameLayout.invalidate();
    }

    private void removePanelView() {
        keyboardLayout.removeAllViews();
        // Slot 2 is the same slot showPanelLayout uses for the enlarged height, so this shrinks
        // the frame back to the default height.
        setFrameLayoutParams(2, getDefaultHeight());
        frameLayout.invalidate();
    }

    /**
     * Only closePanelListener must be implemented; the two hooks are empty by default. isrecognize
     * is false for list taps and clearing, and true for the confirm button.
     */
    public abstract static class DicLayoutPanelListener {
        public abstract void closePanelListener(Uni_DictionaryFragment selectDicFragment, boolean isrecognize, DictionaryItem selectItem, String newword);

        public void afterPanelClose() {

        }

        public void afterPanelShow(Uni_DictionaryFragment selectDicFragment) {

        }
    }

    @Override
    public void showPanel() {
        show();
    }

    @Override
    public void closePanel() {
        // afterPanelClose runs only after close has returned, and only if a listener is set.
        close();
        if (panelListener != null) {
            panelListener.afterPanelClose();
        }
    }

    /**
     * Strips a shown name first, then drops the last digit: 123-Foo becomes 123, then 12, and the
     * filter runs on 12 to rebuild the hint. If the code becomes empty, both fields are cleared
     * and the list is refreshed. An empty input does nothing.
     */
    private void undoByCode(String codename) {
        if (codename.contains("-")) {
            int index = codename.indexOf("-");
            codename = codename.substring(0, index);
        }
        if (!codename.equals("")) {
            codename = codename.substring(0, codename.length() - 1);
            newValue.setText(codename);
            if (codename.equals("")) {
                newValue.setText(BLANK);
                newValHint.setText(BLANK);
                refreshDicAdapter();
            } else {
                String lessStr = dictionaryFilter(codename);
                newValHint.setText(lessStr);
            }
        }
    }

    //按照字母回退
    private void undoByFistLetter(String fistletter) {
        // The letter string is shortened by one character; for example ab becomes a, and newValue
        // then shows the first item matching a, or an empty string when nothing matches.
        if (!fistletter.equals("")) {
            fistletter = fistletter.substring(0, fistletter.length() - 1);
            newValHint.setText(fistletter);
        }
        // This check also catches input that was already empty, so backspace on empty input still
        // clears both fields and refreshes the list.
        if (fistletter.equals("")) {
            newValue.setText(BLANK);
            newValHint.setText(BLANK);
            refreshDicAdapter();
        } else {
            String name = filtByValue(fistletter);
            newValue.setText(name);
        }
    }

    public void refreshDicAdapter() {
        // The adapter's no-argument refresh, used by every path that clears both input fields.
        dicAdapter.refreshDictionaryList();
    }

    /**
     * 从树形结构中筛选
     */
    private String dictionaryFilter(String number) {
        // The flag is cleared on each call so that only an exact match from this scan suppresses
        // the hint.
        hasDicByNumber = false;
        List<DictionaryItem> resultList = new ArrayList<>();
        resultList = removeNode(number, dicAdapter.getRoot());
        String name = BLANK;
        if (resultList.size() != 0 && !hasDicByNumber) {
            DictionaryItem dicItem = resultList.get(0);
            String s = dicItem.code + "-" + dicItem.name;
            // The hint is the part of the first match that the user has not typed yet: typing 12
            // with first match code 123 and name Foo gives 123-Foo minus two characters, which is
            // 3-Foo. The substring is in range because removeNode kept only codes that start with
            // the typed text. An exact match leaves the hint empty, since removeNode already wrote
            // the full entry to newValue.
            name = s.substring(number.length());
        }
        // The list is narrowed to the prefix matches, in the root list's order, which also decides
        // which item counts as first.
        dicAdapter.refreshDictionaryList(resultList);
        return name;
    }

    //根据中文拼音进行过滤
    public String filtByValue(String fir) {
        // Returns null, not an empty string, when no dictionary list was given; callers pass the
        // result straight to setText.
        if (dictionaryItems == null) {
            return null;
        }
        ArrayList<DictionaryItem> resultList = new ArrayList<>();
        // dictionaryItems must really be an ArrayList, or this cast throws.
        resultList = ChineseCharList.listFilter((ArrayList<DictionaryItem>) dictionaryItems, fir);
        String name = BLANK;
        if (resultList.size() != 0) {
            DictionaryItem dictionaryItem = resultList.get(0);
            name = dictionaryItem.code + "-" + dictionaryItem.name;
            // The first letter match becomes the selection even though the user has not tapped it,
            // so confirm reports it.
            selectDictItem = dictionaryItem;
        }
        dicAdapter.refreshDictionaryList(resultList);
        return name;
    }

    /**
     * Set by removeNode on an exact code match and read by dictionaryFilter to suppress the
     * completion hint.
     */
    private boolean hasDicByNumber = false;//匹配过数字时不显示字母匹配、防止数字字典排错

    // 删除不满足输入条件的的结点(主要为了形成删除后的树）
    private List<DictionaryItem> removeNode(String fir, List<DictionaryItem> tree) {
        List<DictionaryItem> list = new ArrayList<>();
        for (DictionaryItem item : tree) {
            if (item == null) {
                continue;
            }
            if (item.code.startsWith(fir)) {
                list.add(item);
            }
            if (fir.equals(item.code)) {
                String s = item.code + "-" + item.name;
                newValue.setText(s);
                selectDictItem = item;
                hasDicByNumber = true;
            }
        }
        return list;
    }

    private Uni_DictionaryAdapter dicAdapter;
    /**
     * Set by a list tap, an exact code match or letter filtering, cleared by the clear button, and
     * read by the confirm branch.
     */
    private DictionaryItem selectDictItem;//当前选中字典项

    public void setPanelListener(DicLayoutPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    @Override
    protected void resetPanelLayoutParams() {
        // With the keyboard visible in portrait, the frame is enlarged to fit the list plus the
        // keyboard. In landscape, or with the keyboard hidden, the base layout is used, and with
        // no frameLayout yet nothing is changed.
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            if (frameLayout == null) {
                return;
            }
            if (isBaseScreenLandscape()) {
                super.resetPanelLayoutParams();
            } else {
                showPanelLayout();
            }
            return;
        }
        super.resetPanelLayoutParams();
    }

    private void showPanelLayout() {
        // The sum uses the keyboard container's declared height, so that height must be a fixed
        // pixel value; MATCH_PARENT or WRAP_CONTENT are negative constants and would reduce the
        // total.
        int dicHight = getDictionaryHeight();//获取字典和数字盘总高
        setFrameLayoutParams(1, getPanelWidth());
        setFrameLayoutParams(2, dicHight);
        setFrameLayoutParams(3, 80);
    }

    private int getDictionaryHeight() {
        return getDefaultHeight() + keyboardLayout.getLayoutParams().height;
    }

    public MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // Both fields are read once before any branch runs, so each branch works from the
            // values as they were when the key was pressed.
            int id = v.getId();
            String editvalue = newValue.getText().toString();
            String hintValue = newValHint.getText().toString();
            //数字键盘监听
            if (id == R.id.num0 || id == R.id.num1 || id == R.id.num2 || id == R.id.num3 || id == R.id.num4 || id == R.id.num5 || id == R.id.num6 || id == R.id.num7 || id == R.id.num8 || id == R.id.num9) {
                Button clickedBtn = (Button) v;
                String enterValue = clickedBtn.getText().toString();//点击按键名称
                // A shown entry like 12-Foo is cut back to its code 12 before the new digit is
                // added, giving 123 after pressing 3.
                if (editvalue.contains("-")) {
                    int index = editvalue.indexOf("-");
                    editvalue = editvalue.substring(0, index);//剪切出前面的数字编码
                    newValue.setText(editvalue);
                }
                // At ten digits the key is ignored, but the filter still runs again on the
                // unchanged code.
                if (editvalue.length() < 10) {//不可多于10位数
                    newValue.append(enterValue);
                    editvalue = editvalue + enterValue;
                }
                String lessStr = dictionaryFilter(editvalue);
                newValHint.setText(lessStr);//输入时的通配符显示
            }
            //字母键盘监听
            if (id == R.id.letter_a || id == R.id.letter_b || id == R.id.letter_c || id == R.id.letter_d || id == R.id.letter_e || id == R.id.letter_f || id == R.id.letter_g || id == R.id.letter_h || id == R.id.letter_i || id == R.id.letter_j || id == R.id.letter_k || id == R.id.letter_l || id == R.id.letter_m || id == R.id.letter_n || id == R.id.letter_o || id == R.id.letter_p || id == R.id.letter_q || id == R.id.letter_r || id == R.id.letter_s || id == R.id.letter_t || id == R.id.letter_u || id == R.id.letter_v || id == R.id.letter_w || id == R.id.letter_x || id == R.id.letter_y || id == R.id.letter_z) {
                Button clickedBtn = (Button) v;
                String enterValue = clickedBtn.getText().toString();//点击按键名称(字母)
                // Letters build up in the hint field, and newValue is replaced by the first
                // matching entry, for example a then b filters on ab.
                newValHint.append(enterValue);
                hintValue = hintValue + enterValue;
                String Value = filtByValue(hintValue);
                newValue.setText(Value);//筛选出第一个项显示
            }
            //字典键盘事件(panel界面接口内)
            if (id == R.id.backspace) {
                undoByCode(editvalue);
            } else if (id == R.id.backspace_letter) {
                undoByFistLetter(hintValue);
            } else if (id == R.id.change_to_letter) {
                // Switching keyboards clears both fields and resets the list, so digits and
                // letters are never mixed in one query.
                addPanelView(letterPanel);
                newValue.setText(BLANK);
                if (!hintValue.equals(BLANK)) {
                    newValHint.setText(BLANK);
                }
                refreshDicAdapter();
            } else if (id == R.id.change_to_num) {
                addPanelView(numberPanel);
                newValue.setText(BLANK);
                if (!hintValue.equals(BLANK)) {
                    newValHint.setText(BLANK);
                }
                refreshDicAdapter();
            }
            //通用panel字典输入界面接口事件
            if (id == R.id.ll_btn_common) {//数字键盘显示
                // Hiding the keyboard also hides the hint and shrinks the frame; showing it always
                // starts on the number keyboard, and only portrait needs the frame enlarged.
                if (keyboardLayout.getVisibility() == View.VISIBLE) {
                    keyboardLayout.setVisibility(View.GONE);
                    newValHint.setVisibility(View.GONE);
                    removePanelView();
                } else {
                    keyboardLayout.setVisibility(View.VISIBLE);
                    newValHint.setVisibility(View.VISIBLE);
                    addPanelView(numberPanel);
                    if (!isBaseScreenLandscape()) {
                        showPanelLayout();
                    }
                }
            } else if (id == R.id.btn_common_sure) {// 清空
                newValue.setText(BLANK);
                selectDictItem = null;
                // Reports a cleared choice: a null item and an empty string, with isrecognize
                // false.
                panelListener.closePanelListener(Uni_DictionaryFragment.this, false, selectDictItem, newValue.getText().toString());
            } else if (id == R.id.ll_btn_common_clear) {// 关闭
                closePanel();
            } else if (id == R.id.ll_btn_common_sure) {//自由搜索 清空
                if (!newValue.getText().toString().equals(BLANK)) {
                    newValue.setText(BLANK);
                }
            } else if (id == R.id.ll_btn_common2) {//面板 确定
                if (newValue.getText().toString().equals(BLANK)) {
                    newValue.setText(BLANK);
                }
                // Confirm passes the current selection and text with isrecognize true;
                // panelListener must be set.
                panelListener.closePanelListener(Uni_DictionaryFragment.this, true, selectDictItem, newValue.getText().toString());//自由搜索：true
            }
        }
    };
}
