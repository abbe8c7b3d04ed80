/*
 * Shows the host activity's ignored check rules in two lists: rules ignored on the current record,
 * and rules ignored on all records. refresh splits them by each rule's isIgnoreAllData flag.
 * Tapping a row opens the rule's detail screen. A row's menu button records which list and row was
 * touched in clickItemType and currentPosition, then opens a popup whose choices either show the
 * rule or ask the activity to remove the ignore. The fragment must be hosted by
 * CheckDataResultActivity, which owns the rule data, and both lists are rebuilt on creation and on
 * every resume.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class IgnoreFragment extends MzTryFragment {

    private CheckDataResultActivity activity;
    private View view;
    private CheckRuleListAdapter currentIgnoreAdapter;
    private CheckRuleListAdapter allDataIgnoreAdapter;

    private static final int TYPE_CURRENT_DATA_IGNORE_ITEM = 1;
    private static final int TYPE_ALL_DATA_IGNORE_ITEM = 2;

    /**
     * Menu button listener for the current-record list. The button's plain tag must hold the row
     * position as an Integer, and clickItemType is set before showMenu so the later popup choice
     * looks the rule up in the matching adapter.
     */
    private MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            int tag = (int) view.getTag();
            clickItemType = TYPE_CURRENT_DATA_IGNORE_ITEM;
            showMenu(view, tag);
        }
    };

    /**
     * Same as menuListen but marks the all-records list, so getItem and the removal both resolve
     * against allDataIgnoreAdapter.
     */
    private MzOnClickListener allMenuListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) {
            int tag = (int) view.getTag();
            clickItemType = TYPE_ALL_DATA_IGNORE_ITEM;
            showMenu(view, tag);
        }
    };

    /**
     * Row index last chosen through a menu button; it is set in showMenu and read when a popup
     * item is picked.
     */
    private int currentPosition;

    private MzOnItemClickListener itemMenuListen = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> adapterView, View view, int type, long l) {
            // The rule is resolved when the popup item is picked, so it comes from whichever
            // adapter clickItemType names at that moment.
            UniCheckRule rule = getItem(currentPosition);
            switch (type) {
                case 0: {
                    Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
                    intent.putExtra("checkRule_info", rule);
                    startActivity(intent);
                    break;
                }
                case 1: {
                    String dataId = activity.getDataId();
                    // The id sent depends on the list the menu came from: the record id for
                    // current-record rules, and an empty string for all-records rules.
                    if (clickItemType == TYPE_ALL_DATA_IGNORE_ITEM) {
                        dataId = "";
                    }
                    activity.removeIgnoreCheckRule(rule, dataId);
                    break;
                }
            }
        }
    };

    /**
     * Which list the last menu button belonged to; it starts as the current-record list.
     */
    private int clickItemType = TYPE_CURRENT_DATA_IGNORE_ITEM;

    @Override
    public View onCreateView_try(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        view = layoutInflater.inflate(R.layout.fragment_ignore_rules, null);
        // The cast throws ClassCastException if the fragment is placed in any other activity.
        // activity must be set before initView because the adapters and refresh use it.
        activity = (CheckDataResultActivity) getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        ListView lvCurrentDataIgnoreList = (ListView) view.findViewById(R.id.elv_current_data_ignore_resut_activity);
        lvCurrentDataIgnoreList.setVisibility(View.VISIBLE);
        currentIgnoreAdapter = new CheckRuleListAdapter(activity, itemClickListen, menuListen);
        lvCurrentDataIgnoreList.setAdapter(currentIgnoreAdapter);

        ListView lvAllDataIgnoreList = (ListView) view.findViewById(R.id.elv_all_data_ignore_resut_activity);
        allDataIgnoreAdapter = new CheckRuleListAdapter(activity, allItemClickListen, allMenuListen);
        lvAllDataIgnoreList.setAdapter(allDataIgnoreAdapter);

        // Fills both lists at once; refresh depends on both adapters having been created just
        // above.
        refresh();
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        refresh();
    }

    private void showMenu(View view, int index) {
        this.currentPosition = index;
        ArrayList<String> data = new ArrayList<>();
        data.add("数据检查规则");
        data.add("从列表中移除此忽略规则");
        MListPopupWindow pop = new MListPopupWindow(getActivity(), view, null, data, true, itemMenuListen);
    }

    private MzOnClickListener itemClickListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            int index = (int) view.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
            UniCheckRule rule = currentIgnoreAdapter.getItem(index);
            passItemListen(view, rule);
        }
    };

    private MzOnClickListener allItemClickListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) {
            int index = (int) view.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
            UniCheckRule rule = allDataIgnoreAdapter.getItem(index);
            passItemListen(view, rule);
        }
    };



    /**
     * Picks the adapter by clickItemType, so position 2 means the third row of the all-records
     * list after allMenuListen fired, but the third row of the current-record list after
     * menuListen.
     */
    private UniCheckRule getItem(int position) {
        if (clickItemType == TYPE_CURRENT_DATA_IGNORE_ITEM) {
            return currentIgnoreAdapter.getItem(position);
        } else {
            return allDataIgnoreAdapter.getItem(position);
        }
    }


    private void passItemListen(View view, UniCheckRule rule) {
        Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
        intent.putExtra("checkRule_info", rule);
        startActivity(intent);
    }

    /**
     * Public so the host can rebuild the lists, but it needs onCreateView to have run, since both
     * adapters are created there. Each call builds fresh lists from activity.getIgnoreRules(): for
     * rules A (all data), B (not) and C (all data), the current-record list shows [B] and the
     * all-records list shows [A, C], keeping their original order.
     */
    public void refresh() {
        ArrayList<UniCheckRule> ignoreRules = activity.getIgnoreRules();
        ArrayList<UniCheckRule> currentRules = new ArrayList<>();
        ArrayList<UniCheckRule> allRules = new ArrayList<>();
        for (UniCheckRule ignoreRule : ignoreRules) {
            if (ignoreRule.isIgnoreAllData()) {
                allRules.add(ignoreRule);
            } else {
                currentRules.add(ignoreRule);
            }
        }
        currentIgnoreAdapter.setShowRules(currentRules);
        currentIgnoreAdapter.notifyDataSetChanged();

        allDataIgnoreAdapter.setShowRules(allRules);
        allDataIgnoreAdapter.notifyDataSetChanged();
    }
}
