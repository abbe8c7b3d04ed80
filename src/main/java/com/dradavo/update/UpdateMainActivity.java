/*
 * Entry screen of the update module. It initialises UpdateHelper with the app id and token, asks
 * for permission to write external storage, and opens UpdateCheckActivity from its button. Like
 * the check screen, it forwards lifecycle and activity-result events to UpdateHelper.
 */
package com.dradavo.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradavo.update.bean.UpdateHelper;
import com.calvira.dradavo.base.MzTitleBarActivity;

public class UpdateMainActivity extends MzTitleBarActivity {

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_update_main);
        init();
    }

    private  void init(){
        setTitle("更新模块");
        // UpdateHelper is initialised here, before the check screen that relies on it can be
        // opened from this screen.
        UpdateHelper.getInstance().init("YOUR_APP_ID", "YOUR_APP_TOKEN");

        findViewById(R.id.tv_update_page_activity).setOnClickListener(viewListen);
        // The returned flag is ignored. The system prompt appears only when the permission is not
        // yet granted.
        requestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UpdateMainActivity.this, UpdateCheckActivity.class);
            startActivity(intent);
        }
    };



    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        UpdateHelper.getInstance().onResume(this);
    }

    @Override
    protected void onPause_try() throws Exception {
        super.onPause_try();
        UpdateHelper.getInstance().onPause(this);
    }

    @Override
    protected void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
        super.onActivityResult_try(requestCode, resultCode, data);
        UpdateHelper.getInstance().onActivityResult(this,requestCode);
    }

    /**
     * Returns whether the permission was already granted at call time, so it is false even if the
     * user grants it afterwards. When the permission is missing, the request uses code 100. The
     * context is cast to Activity, so it must be one.
     */
    private boolean requestPermissions(Context context, String permission) {
        boolean hasPermission = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 100);
        }
        return hasPermission;
    }
}
