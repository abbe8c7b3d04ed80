/*
 * Shows a ShowUploadErrorFragment under the error list title and hands it the table names passed
 * in the check_tables intent extra. The data is reloaded on every resume, so returning to the page
 * refreshes the list; keycodeBack returns false for the back key.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.ShowUploadErrorFragment;

import com.calvira.dradavo.base.MzTitleBarActivity;

import java.util.ArrayList;

public class ShowUploadErrorDataActivity extends MzTitleBarActivity {

    private ArrayList<String> checkTables;

    private ShowUploadErrorFragment fragment;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // getStringArrayListExtra yields null when the extra is absent, and that null is passed on
        // to the fragment unchanged.
        checkTables = getIntent().getStringArrayListExtra("check_tables");
        setTitle("数据错误列表");
        setActionInfo("数据错误列表");
        setContentView(R.layout.activity_show_upload_error_data);
        fragment = new ShowUploadErrorFragment();
        // commitAllowingStateLoss lets the transaction go ahead even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content_fragment_show_upload_error_activity, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        loadData();
    }

    private void loadData() {
        fragment.loadData(checkTables);
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
