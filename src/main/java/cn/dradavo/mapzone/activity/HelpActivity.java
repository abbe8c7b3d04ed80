/*
 * Shows a help screen with an input box, a find label and a problem list filled with six entries,
 * the strings "0" to "5", through HelpProblemAdapter; this class gives the input and find views no
 * behavior.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.HelpProblemAdapter;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

/**
 * 帮助
 */
public class HelpActivity extends MzTitleBarActivity {

    private EditText help_enter_et;
    private TextView help_find_tv;
    private ListView help_problem_lv;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("帮助");
        setActionInfo("帮助");
        MZLog.MZStabilityLog("HelpActivity，帮助");
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        help_enter_et = (EditText) findViewById(R.id.help_enter_et);
        help_find_tv = (TextView) findViewById(R.id.help_find_tv);
        help_problem_lv = (ListView) findViewById(R.id.help_problem_lv);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ArrayList<String> arrayList = new ArrayList<>();
        // The adapter receives only these index strings, so any real question text has to come
        // from the adapter itself.
        for (int i = 0; i < 6; i++) {
            arrayList.add(i + "");
        }
        HelpProblemAdapter helpProblemAdapter = new HelpProblemAdapter(this, arrayList);
        help_problem_lv.setAdapter(helpProblemAdapter);
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
