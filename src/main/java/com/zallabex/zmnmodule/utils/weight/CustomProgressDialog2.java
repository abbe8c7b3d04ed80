/*
 * Builds a waiting dialog in code: a vertical, centred layout holding an image whose background is
 * the given animation resource, and a text line under it. show() starts the frame animation once
 * the dialog is on screen. setContent changes the text, whether or not the dialog is showing.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A waiting dialog: a frame animation (the given anim resource) and a line of text.
 */
public class CustomProgressDialog2 extends Dialog {
    private final TextView contentView;
    private final ImageView animView;

    public CustomProgressDialog2(Context context, String content, int animResId) {
        super(context);
        // A tap outside does not dismiss the dialog; the back key is still governed by Dialog's
        // cancelable setting.
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp in px; e.g. a density of 2 gives 32 px of padding on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        animView = new ImageView(context);
        // The animation is set as the background, so show() can get it back through
        // getBackground().
        animView.setBackgroundResource(animResId);
        contentView = new TextView(context);
        contentView.setText(content);
        contentView.setGravity(Gravity.CENTER);
        layout.addView(animView);
        layout.addView(contentView);
        setContentView(layout);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    @Override
    public void show() {
        // The animation starts after super.show(), once the view is attached; a resource that is
        // not an AnimationDrawable is simply shown still.
        super.show();
        Drawable background = animView.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }
}
