/*
 * Shows the question passed in the PROBLEMNAME extra under a fixed title and adds it to the action
 * info.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTitleBarActivity;

/**
 * The answer to a question of the help screen (extra PROBLEMNAME).
 */
public class SolutionActivity extends MzTitleBarActivity {

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_solution);
        String problem = getIntent().getStringExtra("PROBLEMNAME");
        setTitle("解决方案");
        // A missing extra gives null, which the string concatenation writes as "null".
        setActionInfo("解决方案 " + problem);
        TextView tvProblem = findViewById(R.id.tv_problem_solution_activity);
        tvProblem.setText(problem);
    }
}
