/*
 * Lists the check rules that the current record passed, taken from the host
 * CheckDataResultActivity. Tapping a row opens the rule's detail screen. A row's menu button
 * stores the row in currentPosition and opens a three-choice popup: view the rule, ignore it for
 * the current record, or ignore it for all records, each handled by calling back into the
 * activity. The record id is read once when the view is created and is needed only for the
 * current-record ignore.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class PassRulesFragment extends MzTryFragment {

    private CheckDataResultActivity activity;
    private CheckRuleListAdapter checkRuleAdapter;
    /**
     * Copied from the activity in onCreateView, so later changes to the activity's id are not seen
     * here.
     */
    private String dataId;

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_pass_rules, null);
        ListView listData = (ListView) rootView.findViewById(R.id.elv_check_data_resut_activity);
        activity = (CheckDataResultActivity) getActivity();
        // The host must be CheckDataResultActivity, or the cast throws.
        dataId = activity.getDataId();
        checkRuleAdapter = new CheckRuleListAdapter(activity, itemClickListen, menuListen);
        checkRuleAdapter.setShowRules(activity.getPassRules());
        listData.setAdapter(checkRuleAdapter);
        return rootView;
    }

    @Override
    public void onResume_try() {
        refresh();
    }

    private MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            // The menu button's plain tag must hold the row position as an Integer; row clicks use
            // the TAG_KEY_POSITION tag instead.
            int tag = (int) view.getTag();
            showMenu(view, tag);
        }
    };

    private int currentPosition;

    private MzOnItemClickListener itemMenuListen = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> adapterView, View view, int type, long l) {
            // Looks the rule up at the position saved by showMenu, so it is the row whose menu was
            // opened last.
            UniCheckRule uniCheckRule = checkRuleAdapter.getItem(currentPosition);
            switch (type) {
                case 0: {
                    Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
                    intent.putExtra("checkRule_info", uniCheckRule);
                    startActivity(intent);
                    break;
                }
                case 1: {

                    // Ignoring for the current record needs a record id. Without one, only a long
                    // toast is shown and nothing is sent to the activity.
                    if (!TextUtils.isEmpty(dataId)) {
                        activity.checkRuleIgnoreData(0, currentPosition, dataId);
                    } else {
                        Toast.makeText(getContext(), "没有获取到当期记录的MZGUID，此功能无法使用。", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 2: {
                    // Ignoring for all records needs no record id, so an empty string is passed
                    // and this choice works even when dataId is empty.
                    activity.checkRuleIgnoreData(0, currentPosition, "");
                    break;
                }
            }
        }
    };

    private void showMenu(View view, int tag) {
        this.currentPosition = tag;
        ArrayList<String> data = new ArrayList<>();
        data.add("数据检查规则");
        data.add("在当前记录中忽略此规则");
        data.add("在所有记录中忽略此规则");
        MListPopupWindow pop = new MListPopupWindow(getActivity(), view, null, data, true, itemMenuListen);
    }

    private MzOnClickListener itemClickListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) {
            int index = (int) view.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
            UniCheckRule rule = checkRuleAdapter.getItem(index);
            passItemListen(view, rule);
        }
    };

    private void passItemListen(View view, UniCheckRule rule) {
        Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
        intent.putExtra("checkRule_info", rule);
        startActivity(intent);
    }

    /**
     * Replaces the adapter's rules with the activity's current list and redraws. It works only
     * after onCreateView has created the adapter.
     */
    public void refresh() {
        checkRuleAdapter.setShowRules(activity.getPassRules());
        checkRuleAdapter.notifyDataSetChanged();
    }

}
