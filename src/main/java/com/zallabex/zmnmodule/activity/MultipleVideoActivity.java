package com.zallabex.zmnmodule.activity;

import com.hyphenate.easecallkit.ui.EaseVideoCallActivity;

/**
 * The screen of a call with several people, registered with the call kit.
 */
public class MultipleVideoActivity extends EaseVideoCallActivity {
}
