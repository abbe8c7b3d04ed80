/*
 * Shows the outcome of data checks split into three tabs: rules ignored for the current record,
 * rules with failing records, and rules that passed. Rules arrive serialized in the Intent as a
 * map of lists; they are flattened into checkRuleArray and partitioned by setCheckRules, and the
 * tab fragments read the three lists through the public getters. Recheck reruns
 * DataCheckHelper.checkRelationsTable in an MzCommonTask and repartitions everything, while ignore
 * actions move a single rule between lists and rerun only that rule. Every change ends in refresh,
 * which redraws only the fragment currently shown.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draderio.R;
import com.draderio.mapzone.checkrule.CheckResult;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.draderio.mapzone.utils.popumenu.PopupMenuWindow;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckDataResultActivity extends MzTitleBarActivity {
    public static final String INTENT_KEY_TABLENAME = "tableName";
    public static final String INTENT_KEY_DATA_ID = "pk_uid";
    public static final String INTENT_KEY_CHECKRULES = "checkRules";
    public static final String INTENT_KEY_SHOW_ERROR_TYPE="showErrorType";
    public static final String INTENT_KEY_MAIN_TABLENAME = "main_tableName";
    public static final String INTENT_KEY_FILTER = "filter";
    public static final String INTENT_KEY_CHECK_CHILD_TABLE = "isCheckChildTable";

    /**
     * Values of showType; the tab strip is visible only for SHOW_TYPE_ALL_CHECKRULE.
     */
    public static final int SHOW_TYPE_ALL_CHECKRULE = 0;
    public static final int SHOW_TYPE_UNPASS_CHECKRULE = 1;

    /**
     * Tell checkRuleIgnoreData which of the three lists a position refers to.
     */
    public static final int LIST_TYPE_PASS=0;
    public static final int LIST_TYPE_UN_PASS=1;
    public static final int LIST_TYPE_IGNORE=2;

    private CheckResult checkRuleArray = new CheckResult();
    private ArrayList<UniCheckRule> passRules=new ArrayList<>();
    private ArrayList<UniCheckRule> unPassRules=new ArrayList<>();
    private ArrayList<UniCheckRule> ignoreRules=new ArrayList<>();

    private TextView rb_ignore_checked, rb_pass_checked, rb_not_pass_checked;
    private String dataId;
    private String tableName;
    private String mainTableName;
    private String filter;
    /**
     * Makes the first onResume skip the recheck, because onCreate has just loaded the results from
     * the Intent.
     */
    private boolean isFirst=true;
    private int showErrorType=0;

    private boolean isCheckChildTable=true;

    private Fragment showFragment;
    private PassRulesFragment passRulesFragment;
    private UnPassRulesFragment unPassRulesFragment;
    private IgnoreFragment ignoreFragment;

    private HashMap<String, List<UniCheckRule>> checkRules;

    /**
     * Copied from the global Constance.showType in initData, not read from the Intent.
     */
    private int showType;
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_check_data_result);
        setTitle("数据检查");
        initData(getIntent());
        initView();

    }

    @Override
    protected void onNewIntent_try(Intent intent) {
        // A new Intent reloads all state and redraws the shown fragment without rebuilding the
        // view.
        initData(intent);
        refresh();
    }


    private void initData(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Missing extras fall back to defaults: child tables are checked, all rules are shown, and
        // the main table equals the record's table.
        this.isCheckChildTable=bundle.getBoolean(INTENT_KEY_CHECK_CHILD_TABLE, true);
        tableName = bundle.getString(INTENT_KEY_TABLENAME);
        dataId = bundle.getString(INTENT_KEY_DATA_ID);
        showErrorType=bundle.getInt(INTENT_KEY_SHOW_ERROR_TYPE,SHOW_TYPE_ALL_CHECKRULE);
        mainTableName = bundle.getString(INTENT_KEY_MAIN_TABLENAME, tableName);
        filter = bundle.getString(INTENT_KEY_FILTER);
        // This is an unchecked cast of the serialized map. A null or empty map leaves
        // checkRuleArray empty, and setCheckRules then clears all three lists.
        checkRules = (HashMap<String, List<UniCheckRule>>) bundle.getSerializable(INTENT_KEY_CHECKRULES);
        checkRuleArray.clear();
        if (checkRules != null && checkRules.size() > 0) {
            for (List<UniCheckRule> childList : checkRules.values()) {
                checkRuleArray.addAll(childList);
            }
        }
        this.setCheckRules(this.checkRuleArray);
        this.showType=Constance.showType;
    }
    public String getMainTableName(){
        return  this.mainTableName;
    }
    public String getTableName(){
        return this.tableName;
    }
    public String getFilter(){
        return this.filter;
    }
    public String getDataId(){
        return this.dataId;
    }

    public void setCheckRules(ArrayList<UniCheckRule> checkRuleArray) {
        ignoreRules.clear();
        unPassRules.clear();
        passRules.clear();
        // Ignoring wins over errors: a rule ignored for dataId goes to ignoreRules even if its
        // last run found failures. Otherwise, any failing id puts the rule in unPassRules.
        for (UniCheckRule uniCheckRule: checkRuleArray){
            if(uniCheckRule.isIgnoreCheckRule(dataId)){
                ignoreRules.add(uniCheckRule);
            }else if(uniCheckRule.getErrorDataSize()>0){
                unPassRules.add(uniCheckRule);
            }else
            {
                passRules.add(uniCheckRule);
            }
        }
    }

    private void initView() {
        // The tab strip is hidden unless all rules are to be shown, which leaves only the unpassed
        // list visible.
        findViewById(R.id.ll_rg_check_type).setVisibility(showType== SHOW_TYPE_ALL_CHECKRULE?View.VISIBLE : View.GONE);

        // 添加菜单按钮
        addMenuButton("重新检查", new MzOnClickListener(){
            @Override
            public void onClick_try(View view) {
                recheck();
            }
        });

        setFragmentId(R.id.frame_check_data_activity);

        LinearLayout ll_rg_check_type=(LinearLayout) findViewById(R.id.ll_rg_check_type);
        rb_not_pass_checked = (TextView) findViewById(R.id.rb_not_pass_checked);
        rb_pass_checked = (TextView) findViewById(R.id.rb_pass_checked);
        rb_ignore_checked = (TextView) findViewById(R.id.rb_ignor_checked);


        ll_rg_check_type.setOnClickListener(clickListener);
        rb_not_pass_checked.setOnClickListener(clickListener);
        rb_pass_checked.setOnClickListener(clickListener);
        rb_ignore_checked.setOnClickListener(clickListener);
        // The simulated click selects the unpassed tab first, which also sets showFragment before
        // any refresh can run.
        rb_not_pass_checked.performClick();
    }

    MzOnClickListener clickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {

            // Each tab highlights itself, creates its fragment on first use, and returns early
            // when that fragment is already shown, so repeated taps do not replace it.
            if (view.getId() == R.id.rb_not_pass_checked) {
                rb_not_pass_checked.setBackgroundResource(R.color.gps_blue);
                rb_pass_checked.setBackgroundResource(R.color.white);
                rb_ignore_checked.setBackgroundResource(R.color.white);
                if (null == unPassRulesFragment) {
                    unPassRulesFragment = new UnPassRulesFragment();
                }
                if (showFragment == unPassRulesFragment) {
                    return;
                }
                // Only the unpassed fragment receives the show type.
                unPassRulesFragment.setShowType(showType);
                showFragment = unPassRulesFragment;
            } else if (view.getId() == R.id.rb_pass_checked) {
                rb_not_pass_checked.setBackgroundResource(R.color.white);
                rb_pass_checked.setBackgroundResource(R.color.gps_blue);
                rb_ignore_checked.setBackgroundResource(R.color.white);
                if (null == passRulesFragment) {
                    passRulesFragment = new PassRulesFragment();
                }
                if (showFragment == passRulesFragment) {
                    return;
                }
                showFragment = passRulesFragment;
            } else if (view.getId() == R.id.rb_ignor_checked) {
                rb_not_pass_checked.setBackgroundResource(R.color.white);
                rb_pass_checked.setBackgroundResource(R.color.white);
                rb_ignore_checked.setBackgroundResource(R.color.gps_blue);
                if (null == ignoreFragment) {
                    ignoreFragment = new IgnoreFragment();
                }
                if (showFragment == ignoreFragment) {
                    return;
                }
                showFragment = ignoreFragment;
            }
            repaceFragment(showFragment);
        }
    };

    @Override
    protected void onResume_try() {
        // Every resume after the first reruns all checks through recheck.
        if(!isFirst){
            recheck();
        }else{
            isFirst=false;
        }
    }

    /**
     * Builds a popup with a single recheck entry, and the item at position 0 triggers recheck.
     */
    private void showMenus(View view) {
        ArrayList<PopupMenuWindow.Menu> menus = new ArrayList<>();
        menus.add(new PopupMenuWindow.Menu("重新检查", R.drawable.ic_data_check_normal, true));
        final PopupMenuWindow popupMenuWindow = new PopupMenuWindow(view, menus, false, true);

        popupMenuWindow.setItemListen(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position,
                                        long id) {
                switch (position) {
                    case 0:
                        recheck();
                        break;
                }

            }


        });
        popupMenuWindow.show();
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
    private void recheck(){
        new MzCommonTask(context,"") {
            @Override
            protected Object doingOperate() throws Exception {
                // The map of rule lists from DataCheckHelper is flattened into one list and handed
                // to resultOperate as an Object.
                HashMap<String, List<UniCheckRule>> checkRuleList=DataCheckHelper.getInstance().checkRelationsTable(mainTableName,filter,tableName,isCheckChildTable);
                ArrayList<UniCheckRule> newRules=new ArrayList<>();
                for (List<UniCheckRule> childList : checkRuleList.values()) {
                    newRules.addAll(childList);
                }
                return newRules;
            }

            @Override
            protected boolean resultOperate(Context context, Object result) throws Exception {
                ArrayList<UniCheckRule> checkRules= (ArrayList<UniCheckRule>)result;
                // Replaces all rules with the fresh run, then repartitions and redraws.
                checkRuleArray.clear();
                checkRuleArray.addAll(checkRules);
                setCheckRules(checkRuleArray);
                refresh();
                return false;
            }
        }.execute();
    }
    public ArrayList<UniCheckRule> getPassRules(){
        return  this.passRules;
    }
    public ArrayList<UniCheckRule> getUnPassRules(){
        return  this.unPassRules;
    }
    public ArrayList<UniCheckRule> getIgnoreRules(){
        return this.ignoreRules;
    }
    /**
     * position indexes the list named by listType, and an out-of-range value throws. Moving a rule
     * out of the pass or unpass list with an empty dataId disables the whole rule through
     * setExecute(false); otherwise only that record id is ignored, and the rule joins ignoreRules.
     * Moving a rule out of the ignore list reverses this and reruns the rule to choose pass or
     * unpass.
     */
    public void checkRuleIgnoreData(int listType,int position,String dataId){
        UniCheckRule uniCheckRule;
        if(listType==LIST_TYPE_PASS||listType==LIST_TYPE_UN_PASS){
            if(listType==LIST_TYPE_PASS){
                uniCheckRule=this.passRules.remove(position);
            }else{
                uniCheckRule=this.unPassRules.remove(position);
            }
            if(TextUtils.isEmpty(dataId)){
                uniCheckRule.setExecute(false);
            }else{
                uniCheckRule.addIgnoreData(dataId);
            }
            ignoreRules.add(uniCheckRule);

        }else if(listType==LIST_TYPE_IGNORE){
            uniCheckRule=ignoreRules.remove(position);
            if(TextUtils.isEmpty(dataId)){
                uniCheckRule.setExecute(true);
            }else{
                uniCheckRule.removeIgnoreData(dataId);
            }
            // Reruns only this rule, so its new placement reflects the restored ids or the
            // re-enabled rule.
            boolean isValid=executeCheck(uniCheckRule);
            if(isValid){
                passRules.add(uniCheckRule);
            }else
            {
                unPassRules.add(uniCheckRule);
            }

        }

        refresh();
    }
    /**
     * Matches the ignore branch of checkRuleIgnoreData, but finds the rule by object identity
     * rather than by position, since UniCheckRule does not override equals.
     */
    public void removeIgnoreCheckRule(final UniCheckRule uniCheckRule,String dataId){
        ignoreRules.remove(uniCheckRule);
        if(TextUtils.isEmpty(dataId)){
            uniCheckRule.setExecute(true);
        }else{
            uniCheckRule.removeIgnoreData(dataId);
        }
        boolean isValid=executeCheck(uniCheckRule);
        if(isValid){
            passRules.add(uniCheckRule);
        }else
        {
            unPassRules.add(uniCheckRule);
        }
        refresh();
    }
    /**
     * Reruns one rule against its table's data provider, using the screen's main table and filter;
     * the rule passes when it has no failing ids. If the table is unknown, the rule is not rerun
     * and its previous error count decides the result.
     */
    private boolean executeCheck(UniCheckRule uniCheckRule){
        DataManager dataManager= DataManager.getInstance();
        Table table=dataManager.getTableByName(uniCheckRule.getTableName());
        if(table!=null){
            uniCheckRule.executeCheck(table.getDataProvider(),this.mainTableName,this.filter);
        }
        return  uniCheckRule.getErrorDataSize()<=0;
    }
    /**
     * Redraws only the visible fragment, and anything that is neither a pass nor an unpass
     * fragment is treated as the ignore fragment.
     */
    private void refresh(){
        if(this.showFragment instanceof PassRulesFragment){
            ((PassRulesFragment)this.showFragment).refresh();
        }else if(this.showFragment instanceof UnPassRulesFragment){
            ((UnPassRulesFragment)this.showFragment).refresh();
        }else
        {
            ((IgnoreFragment)this.showFragment).refresh();
        }
    }
    public int getShowErrorType(){return  this.showErrorType;}
}
