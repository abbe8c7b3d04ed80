/* Stand-in for the hyphenate call kit's call screen (not served by any registry): it shows who calls
   and the answer/hang-up buttons; answering or hanging up ends the screen, no call is carried. */
package com.hyphenate.easecallkit.ui;

import android.os.Bundle;
import android.view.View;

import android.app.Activity;

import com.hyphenate.easecallkit.base.EaseCallType;
import com.zallabex.zmnmodule.R;

public class EaseVideoCallActivity extends Activity {
    protected EaseCallType callType = EaseCallType.SINGLE_VIDEO_CALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("easeCallType");
        if (type != null) {
            callType = EaseCallType.valueOf(type);
        }
        setContentView(R.layout.ease_activity_video_call);
        initView();
    }

    public void initView() {
        View.OnClickListener end = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.btn_answer_call).setOnClickListener(end);
        findViewById(R.id.btn_refuse_call).setOnClickListener(end);
    }

    public void showFloatWindow() {
    }
}
