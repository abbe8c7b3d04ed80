/*
 * Shows a QueryFragment, built with this activity, in the query_fragment container under the query
 * title. The isClose flag is reset to true on every resume. If setClose(false) is called before
 * the activity is destroyed, onDestroy hands the activity to the application's addStack.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.fragment.query.QueryFragment;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;

public class QueryNewActivity extends MzTitleBarActivity {

    private QueryFragment queryFragment;

    private boolean isClose = true;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setTitle("查询");
        setActionInfo("执行条件查询");
        setContentView(R.layout.activity_new_query);

        // A failure while building or committing the fragment is only printed, and onCreate goes
        // on to write its log line.
        try {
            queryFragment = new QueryFragment(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.query_fragment,queryFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MZLog.MZStabilityLog("QueryActivity，执行条件查询");
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        isClose = true;
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
        if(!isClose)
            MapzoneApplication.getInstance().addStack(this);
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }
}
