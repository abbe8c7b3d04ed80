/*
 * Hosts a DynamicFormFragment. onCreate_try sets the title and layout, then showFragment creates
 * the fragment with id "0" and table "ZY_POINT_T" and places it in the layout's container.
 */
package com.lorvetec.common.activity;

import android.os.Bundle;

import com.lorvetec.common.R;
import com.lorvetec.common.fragment.DynamicFormFragment;
import com.calvira.dradavo.base.MzTitleBarActivity;

public class Test2FormActivity extends MzTitleBarActivity {

    public static final String INTENT_KEY_DATA_ID = "DATA_ID";
    public static final String INTENT_KEY_TABLE_ID = "TABLE_ID";

    private DynamicFormFragment formFragment;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        setTitle("动态表单");
        setContentView(R.layout.activity_dynamic_form_test);

        showFragment();
    }

    private void showFragment() {

        // Called once from onCreate_try, after setContentView, so the container view already
        // exists.
        formFragment = DynamicFormFragment.createInstance("0","ZY_POINT_T", "", false);
        // replace swaps out any fragment already in the container. commitAllowingStateLoss still
        // commits after the state has been saved, but the transaction can be lost on restore.
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.fl_fragment_dynamic_form_activity,
                                            formFragment).commitAllowingStateLoss();
    }
}
