/*
 * Lists the check rules the current record failed, as supplied by the host
 * CheckDataResultActivity, and lets the user open the records behind each failure or ignore the
 * rule. Tapping a row goes through unpassItemListen, which first offers the rule to a listener
 * registered on DataCheckHelper; otherwise it chooses how to show the error records by how many
 * there are. A row's menu button stores the row in currentPosition and opens a popup to show the
 * rule, or to ignore it for the current record or for all records through the activity. The record
 * id, main table name and filter are copied from the activity once, when the view is created.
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
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.ICheckRuleListen;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class UnPassRulesFragment extends MzTryFragment {

    private CheckDataResultActivity activity;
    private CheckRuleListAdapter checkRuleAdapter;
    private String dataId;
    private String mainTable;
    private String filter;
    /**
     * Row last tapped, or -1 before any tap.
     */
    private int clickPosition = -1;

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View rootView;
	rootView = inflater.inflate(R.layout.fragment_pass_rules, null);
	ListView listData = (ListView) rootView.findViewById(R.id.elv_check_data_resut_activity);
	activity = (CheckDataResultActivity) getActivity();
	dataId = activity.getDataId();
	mainTable = activity.getMainTableName();
	filter = activity.getFilter();
	checkRuleAdapter = new CheckRuleListAdapter(activity, itemClickListen, menuListen);
	// showType is read only here, so setShowType has to be called before the view is created to
	// affect the adapter.
	checkRuleAdapter.setShowType(showType);
	checkRuleAdapter.setShowRules(activity.getUnPassRules());
	listData.setAdapter(checkRuleAdapter);
	// setShowRules above already set the same list; this call also notifies the adapter.
	refresh();
	return rootView;
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        refresh();
    }

    private MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            int tag = (int) view.getTag();
            showMenu(view, tag);
        }
    };

    private int currentPosition;

    private MzOnItemClickListener itemMenuListen = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> adapterView, View view, int type, long l) {
            // Uses the position saved by showMenu, so the popup acts on the row whose menu button
            // was pressed last.
            UniCheckRule uniCheckRule = checkRuleAdapter.getItem(currentPosition);
            switch (type) {
                case 0: {
                    Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
                    intent.putExtra("checkRule_info", uniCheckRule);
                    startActivity(intent);
                    break;
                }
                case 1: {

                    // Ignoring for the current record is refused with a toast when no record id
                    // was read from the activity.
                    if (!TextUtils.isEmpty(dataId)) {
                        activity.checkRuleIgnoreData(1, currentPosition, dataId);
                    } else {
                        Toast.makeText(getContext(), "没有获取到当期记录的MZGUID，此功能无法使用。", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 2: {
                    // Ignoring for all records passes an empty id, so it is not blocked when
                    // dataId is empty.
                    activity.checkRuleIgnoreData(1, currentPosition, "");
                    break;
                }
            }
        }
    };

    private void showMenu(View view, int index) {
        this.currentPosition = index;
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
	    clickPosition = index;
	    // The row position is written into the rule itself before the rule is handed on, so code
	    // receiving it can find its place in the list.
	    rule.setIndex(index);
	    unpassItemListen(view, rule);
	}
    };

    private void unpassItemListen(View view, UniCheckRule rule) {
	// A listener registered on DataCheckHelper gets the first chance. If it returns true it has
	// handled the rule, and the default display below is skipped.
	ICheckRuleListen checkRuleListen = DataCheckHelper.getInstance().getCheckRuleListen();
	if (null != checkRuleListen) {
	    if (checkRuleListen.openCheckRuleErrorData(getActivity(), rule, rule.getTableName(), rule.getErrorData())) {
	        return;
	    }
	}

	ArrayList<String> errorData = rule.getErrorData();
	int errorCount = errorData.size();
	// With the default handling, no error records means nothing happens, one record is opened
	// directly, and two or more go to a list. For example, a rule with errorData ["a"] opens
	// record "a" through DataCheckHelper, together with the full unpassed rule list.
	switch (errorCount) {
	    case 0: {
		return;
	    }
	    case 1: {
	        DataCheckHelper.getInstance().openCheckRuleErrorData(getActivity(), activity.getUnPassRules(), rule, rule.getTableName(), errorData.get(0), activity.getShowErrorType());
			return;
		}
		default: {
			// DataCheckHelper may show the list itself. Only when it returns false is
			// CheckRuleErrorListActivity started, with the main table name from the activity
			// rather than the rule's own table.
			boolean showErrorList = DataCheckHelper.getInstance().showErrorList(getActivity(), rule);
			if (!showErrorList) {
				Intent intent = new Intent(activity, CheckRuleErrorListActivity.class);
				intent.putExtra("checkRule", rule);
				intent.putExtra("tableName", mainTable);
				intent.putExtra("showErrorType", activity.getShowErrorType());
				intent.putExtra("filter", filter);
                activity.startActivity(intent);
			}
		}
	}
    }

    private List<DataRow> getErrorData(UniCheckRule rule) {
	ArrayList<String> errorData = rule.getErrorData();
	List<DataRow> result = new ArrayList<>();
	Table tableByName = DataManager.getInstance().getTableByName(rule.getTableName());
	if (null != tableByName) {
	    String primaryFieldName = tableByName.getAutoIncrementField();
	    for (String code : errorData) {
		RecordSet errorRecords = tableByName.Query("*", primaryFieldName + "='" + code + "'");
		if (null != errorRecords && errorRecords.size() > 0) {
		    DataRow errorRecord = errorRecords.get(0);
		    result.add(errorRecord);
		}
	    }
	}
	return result;
    }

    /**
     * Works only after onCreateView has created the adapter.
     */
    public void refresh() {
	checkRuleAdapter.setShowRules(activity.getUnPassRules());
	checkRuleAdapter.notifyDataSetChanged();
    }

    private int showType;

    /**
     * Must be called before the fragment's view is created; later calls do not reach the adapter.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }
}
