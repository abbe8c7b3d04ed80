/*
 * Screen for creating a text template. onCreate_try sets the title, adds a "删除" title-bar button
 * bound to deleteListen, sets the layout and looks up the title and content edit fields, which are
 * kept only as locals.
 */
package com.lorvetec.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;

public class TextTemplateActivity extends MzTitleBarActivity {

    public static final String INTENT_KEY_TEMPLATE_ID = "TEMPLATE_ID";
    public static final String INTENT_KEY_TEMPLATE_LIST_ID = "TEMPLATE_LIST_ID";
    private String templateId;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        setTitle("新建模板");
        // The button is added before setContentView, and its handler is the deleteListen field.
        addMenuButton("删除", deleteListen);

        setContentView(R.layout.activity_text_template);

        initViews();
    }

    /**
     * An empty override with no super call, so the base class screen adaptation does not run for
     * this screen.
     */
    @Override
    public void screenAdaptation() {

    }

    private void initViews() {
        EditText titleEdit = (EditText) findViewById(R.id.et_title);
        EditText contentEdit = (EditText) findViewById(R.id.ev_content);
    }

    /**
     * The delete button's click handler; its body is empty.
     */
    private MzOnClickListener deleteListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {

        }
    };
}
