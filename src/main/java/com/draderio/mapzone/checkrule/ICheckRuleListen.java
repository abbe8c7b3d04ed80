/*
 * Contract for opening a check rule's failing records from an activity and for naming the activity
 * class that shows errors, optionally chosen by check result.
 */
package com.draderio.mapzone.checkrule;

import android.app.Activity;

import java.util.List;

public interface ICheckRuleListen {
    @Deprecated
    boolean openCheckRuleErrorData(UniCheckRule selectedRule, String dataSourceName, String selectedDataId);
    public boolean openCheckRuleErrorData(Activity fromActivity, UniCheckRule checkRule,String dataSourceName,List<String> dataIds);
    @Deprecated
    public Class<?> getDefaultErrorActivity();
    public Class<?> getDefaultErrorActivity(int checkResult);
}
