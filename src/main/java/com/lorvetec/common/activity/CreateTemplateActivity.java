/*
 * Screen for creating a template. It shows a CreateTemplateFragment in its container and adds a
 * save toolbar button that asks the fragment to save. Result code 0 shows a success toast and
 * closes the screen. Any other code shows the returned message in a dialog and keeps the form open
 * for correction.
 */
package com.lorvetec.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.fragment.CreateTemplateFragment;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.view.AlertDialogs;

public class CreateTemplateActivity extends MzTitleBarActivity {

    private CreateTemplateFragment formFragment;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setTitle("新建模板");
        setContentView(R.layout.activity_create_template);

        addMenuButton("保存", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // formFragment is assigned by showFragment at the end of onCreate_try, before any
                // tap on this button can be handled.
                formFragment.save(new UniCallBack<String>() {
                    @Override
                    protected void onResult_try(int code, String message, String data) throws Exception {
                        if (code == 0) {
                            Toast.makeText(CreateTemplateActivity.this.getBaseContext(),"模板创建成功。",Toast.LENGTH_SHORT).show();
                            CreateTemplateActivity.this.finish();
                        } else {
                            AlertDialogs.showCustomViewDialog(CreateTemplateActivity.this, message);
                        }
                    }
                });
            }
        });

        showFragment();
    }
    private void showFragment() {
        formFragment = new CreateTemplateFragment();
        // commitAllowingStateLoss does not throw if the activity state has already been saved. The
        // replace also swaps out any fragment already in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_fragment_create_template_activity, formFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void screenAdaptation() {
    }

}
