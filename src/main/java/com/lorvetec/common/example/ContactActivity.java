/*
 * Builds a contact picker from the dictionary named contacts. initView sorts that dictionary by
 * initial and passes its items to both the adapter and the decoration. It then asks getIndexes for
 * the sidebar letters, which also fills the letter-to-position map. Touching the sidebar shows a
 * centred popup with the current letter and scrolls that letter's first contact to the top.
 * Lifting the finger scrolls once more and hides the popup a second later.
 */
package com.lorvetec.common.example;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.dictionary.DictionaryManager;
import com.lorvetec.common.view.contacts.ContactAdapter;
import com.lorvetec.common.view.contacts.ContactDecoration;
import com.lorvetec.common.view.contacts.SideBar;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.MzRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人选择界面
 *
 */
public class ContactActivity extends MzTitleBarActivity {

    private LinearLayoutManager linearLayoutManager;
    private ContactDecoration contactDecoration;
    private ContactAdapter contactAdapter;
    /**
     * Created on the first hint and reused for every later letter.
     */
    private PopupWindow mOperationInfoDialog;
    private View mLetterHintView;//显示焦点列表索引的浮动布局
    private HashMap<String, Integer> indexes;//字典项key，及其对应的adapter部分索引
    private List<DictionaryItem> items;//字典项集合
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        setTitle("选择人员");

        setContentView(R.layout.activity_test);

        initView();
    }

    /**
     * contactAdapter and contactDecoration must exist before setItems, which passes the list to
     * both. getIndexes must run before the sidebar listener can fire, because it creates the
     * indexes map that the listener reads.
     */
    private void initView() {
        RecyclerView rvRecyclerViewTestActivity = (RecyclerView) findViewById(R.id.rv_recycler_view_test_activity);
        linearLayoutManager = new LinearLayoutManager(this);
        rvRecyclerViewTestActivity.setLayoutManager(linearLayoutManager);

        contactAdapter = new ContactAdapter(this);
        Dictionary contacts = DictionaryManager.getInstance().getDictionary("contacts");
        // Sorting puts contacts with the same leading character next to each other, which
        // getIndexes relies on to record each letter once, at its first position.
        contacts.sortByInitial();
        contactDecoration = new ContactDecoration(this);
        setItems(contacts.getItems());
        rvRecyclerViewTestActivity.setAdapter(contactAdapter);

        SideBar sbSideBarTestActivity  = (SideBar) findViewById(R.id.side_bar_test_activity);
        sbSideBarTestActivity.setNavigators(getIndexes(contacts.getItems()));
        sbSideBarTestActivity.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // While dragging, each letter change updates the hint and jumps so that the
                // letter's first contact sits at the top, offset 0.
                showLetterHintDialog(s);
                //滚动到侧边栏所选索引对应的Item
                int index = indexes.get(s);
                linearLayoutManager.scrollToPositionWithOffset(index, 0);

            }

            @Override
            public void onTouchingStart(String s) {
                // Touch start only shows the hint; scrolling happens on letter change and on
                // release.
                showLetterHintDialog(s);
            }

            @Override
            public void onTouchingEnd(String s) {
                // On release the list is scrolled to the final letter before the hint is hidden.
                int index = indexes.get(s);
                linearLayoutManager.scrollToPositionWithOffset(index, 0);//滚动到侧边栏所选索引对应的Item
                hideLetterHintDialog();
            }
        });
    }

    @Override
    protected boolean keycodeBack() {
        //您可以在此处截获返回按键事件

        return false;
    }

    /**
     * The popup is inflated once and only its text changes between calls.
     */
    private void showLetterHintDialog(String letter) {
        if (mOperationInfoDialog == null) {
            mLetterHintView = getLayoutInflater().inflate(R.layout.dialog_letter_hint,null);
            // Created not focusable, so the popup does not take focus from the window while the
            // sidebar is being touched.
            mOperationInfoDialog = new PopupWindow(mLetterHintView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mOperationInfoDialog.setOutsideTouchable(true);
        }
        TextView textView = (TextView) mLetterHintView.findViewById(R.id.dialog_letter_hint_textview);
        textView.setText(letter);

        // Showing is posted to the decor view's queue, so it runs after the current touch handling
        // rather than inside it.
        getWindow().getDecorView().post(new MzRunnable(this) {
            @Override
            public void run_try() {
                mOperationInfoDialog.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        });
    }

    private void hideLetterHintDialog() {
        // The dismiss is delayed by 1000 ms, so the letter stays visible for a second after the
        // finger lifts.
        getWindow().getDecorView().postDelayed(new MzRunnable(this) {
            @Override
            public void run_try() {
                mOperationInfoDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Walks the sorted items and records a new letter each time the leading character changes. For
     * initials An, Bo, Bu, 7x the result is [A, B, #], with indexes A→0, B→1 and #→3.
     */
    private List<String> getIndexes(List<DictionaryItem> contactItems) {
        indexes = new HashMap<>();
        List<String> result = new ArrayList<>();

        int index = 0;
        char current = 0;
        for (DictionaryItem item : contactItems) {
            char leader = item.getInitialStr().charAt(0);

            if (leader >= '0' && leader <= '9') {//0-9统一标记为#
                leader = '#';
            }

            if (leader != current) {//如果不同，则是新索引项
                // The map key and the sidebar label use the same upper-cased string, so a letter
                // passed back by the listener can be looked up here.
                indexes.put(String.valueOf(leader).toUpperCase(), index);
                result.add(String.valueOf(leader).toUpperCase());
            }
            current = leader;
            // index counts every contact, so each stored value is the adapter position of that
            // letter's first contact.
            index++;
        }

        return result;
    }

    private void setItems(List<DictionaryItem> items) {
        this.items = items;
        contactAdapter.setItems(items);
        contactDecoration.setItems(items);
    }
}
