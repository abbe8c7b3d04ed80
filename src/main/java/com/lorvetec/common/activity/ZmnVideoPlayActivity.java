/*
 * Video playback screen that builds on the base player and, after the base setup, decides whether
 * the delete button on the bottom toolbar is shown; pressing back stops the media player of the
 * page currently displayed.
 */
package com.lorvetec.common.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec.common.R;

import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;
import main.com.mapzone_utils_camera.wiget.RotateButton;

public class ZmnVideoPlayActivity extends VideoPlayActivity {
    public static final String IS_READ_ONLY = "isReadOnly";
    private boolean isReadOnly = false;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // 只读时隐藏删除按钮
        ViewGroup toolBar = findViewById(R.id.bottom_bar_show_adjunct_activity);
        RotateButton btnDel = toolBar.findViewById(R.id.adjunct_delete_show_adjunct_activity);
        // The read-only extra defaults to false, so the delete button stays visible unless a
        // caller sets it.
        isReadOnly = getIntent().getBooleanExtra(IS_READ_ONLY, false);
        if (isReadOnly) {
            btnDel.setVisibility(View.GONE);
        } else {
            btnDel.setVisibility(View.VISIBLE);
        }

        // A request code of 1000 hides the button even when the read-only extra is false; this
        // check runs after the first one and so overrides it.
        int requestCode = getIntent().getIntExtra("REQUSTCODE", 0);
        if (requestCode == 1000) {
            btnDel.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean keycodeBack() {
        // Stops playback on the pager page in view before returning false to the base class.
        int pagerIdx = getCurrentPagerIdx();
        pagerAdapter.getItem(pagerIdx).stopMediaPlayer();
        return false;
    }
}
