/*
 * Supplies the activity classes used to show check-rule errors. Status 0 maps to a replaceable
 * default, CheckRuleShowErrorActivity unless changed, and any other status maps to
 * ShowErrorFormActivity. Both openCheckRuleErrorData overloads return false and do nothing else.
 */
package cn.dradavo.mapzone.listen;

import android.app.Activity;

import cn.dradavo.mapzone.activity.CheckRuleShowErrorActivity;
import cn.dradavo.mapzone.common.ShowErrorFormActivity;

import com.draderio.mapzone.checkrule.ICheckRuleListen;
import com.draderio.mapzone.checkrule.UniCheckRule;

import java.util.List;

public class CheckRuleListen implements ICheckRuleListen {

	private Class<?> defaultCheckErrorActivity;

	public CheckRuleListen() {
		this.defaultCheckErrorActivity = CheckRuleShowErrorActivity.class;
	}

	@Override
	public Class<?> getDefaultErrorActivity() {
		// Delegates with status 0, so the no-argument form returns whatever default is currently
		// set.
		return getDefaultErrorActivity(0);
	}

	@Override
	public boolean openCheckRuleErrorData(UniCheckRule mCheckRule, String mapName, String mapWhere) {
		return false;
	}

	@Override
	public Class<?> getDefaultErrorActivity(int ruleStatus) {
		return ruleStatus == 0 ? defaultCheckErrorActivity : ShowErrorFormActivity.class;
	}

	/**
	 * Changes only the status-0 result; every other status still resolves to
	 * ShowErrorFormActivity.
	 */
	public void setDefaultCheckErrorActivity(Class<?> defaultCheckErrorActivity) {
		this.defaultCheckErrorActivity = defaultCheckErrorActivity;
	}

	@Override
	public boolean openCheckRuleErrorData(Activity activity, UniCheckRule checkRule, String name, List<String> l) {
		return false;
	}

}
