/*
 * Shows a form for a single check error. The rule and the full error list arrive as intent extras.
 * initDate reads them and derives the field names to show. initView passes those names to the
 * inherited form builder and shows the rule name in a message view. Because initView reads
 * errorFields, it relies on initDate having run first.
 */
package cn.dradavo.mapzone.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.checkrule.UniCheckRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示错图Form
 */
public class ShowErrorFormActivity extends CommonFormActivity {
    private UniCheckRule checkRule;//该错误的详情

    private ArrayList<UniCheckRule> checkRuleList;//检查完成后的所有错误列表

    private TextView tvMessage;
    /**
     * The index is copied from the rule, so the position is known even if the list extra is
     * absent.
     */
    private int index;//当前错误在检查列表中的位置

    private List<String> errorFields;


    @Override
    protected void initDate(Intent intent) {
        super.initDate(intent);

        Bundle bundle = getIntent().getExtras();
        Serializable ruleObj =  bundle.getSerializable("checkRule");
        Serializable ruleListObj =  bundle.getSerializable("checkRuleList");

        // instanceof is false for null and for other types, so a missing or mismatched extra
        // leaves checkRule null and index at 0.
        if (ruleObj != null && ruleObj instanceof UniCheckRule) {
            checkRule = (UniCheckRule)ruleObj;
            index = checkRule.getIndex();
        }

        if (ruleListObj != null && ruleListObj instanceof ArrayList) {
            checkRuleList = (ArrayList<UniCheckRule>)ruleListObj;
        }

        errorFields = initErrorFields();
    }

    /**
     * 获得Form显示的字段列表
     */
    private List<String> initErrorFields() {
        List<String> errFields = new ArrayList<>();
        if (checkRule != null) {
            String showFields = checkRule.getShowFields();
            if (!TextUtils.isEmpty(showFields)) {
                // Worked example: " Name, AREA ,," gives ["name", "area"], because split drops
                // trailing empty strings. An inner gap such as "a,,b" still adds an empty name.
                String[] sfs = showFields.split(",");
                if (sfs != null && sfs.length > 0) {
                    for (String s:sfs) {
                        errFields.add(s.trim().toLowerCase());
                    }
                }
            }
        }

        return errFields;
    }

    @Override
    protected void initView(Context context) {
        super.initForm(errorFields);
        tvMessage = (TextView) findViewById(R.id.tv_show_error_message_form_activity);

        // Without a rule, the message view keeps whatever text the layout gives it.
        if (checkRule != null) {
            tvMessage.setText(checkRule.getName());
        }
    }



    @Override
    protected int getFormContentViewId() {
        return R.layout.activity_common_form_show_error_layout;
    }
}
