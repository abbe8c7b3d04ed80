/*
 * ProgressDialog that swaps the standard look for the progress_dialog layout: an image with a
 * chosen drawable as its background, animated with R.anim.frame at constant speed, above a line of
 * tip text. The constructors only store the tip and the drawable id. The views are looked up and
 * filled in onCreate, which runs when the dialog is first shown.
 */
package com.calvira.dradavo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.R;

public class CustomProgressDialog extends ProgressDialog {

    private Context context;
    private AnimationDrawable mAnimation;
    private ImageView mImageView;
    /**
     * Copied into mLoadingTv by initData; setContent changes the view but not this field.
     */
    private String mLoadingTip;
    private TextView mLoadingTv;
    private int mResid;

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
        mLoadingTip = "等待...";
        mResid = R.drawable.progress_loading_image;
    }

    public CustomProgressDialog(Context context, String mLoadingTip) {
        super(context);
        this.context = context;
        this.mLoadingTip = mLoadingTip;
        mResid = R.drawable.progress_loading_image;
    }

    public CustomProgressDialog(Context context, String mLoadingTip, int mResid) {
        super(context);
        this.context = context;
        this.mLoadingTip = mLoadingTip;
        this.mResid = mResid;
        // Only this constructor turns off cancel-on-outside-touch; the other two keep the
        // ProgressDialog default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initData uses mImageView and mLoadingTv, which initView assigns.
        initView();
        initData();
    }


    private void initData() {
        mImageView.setBackgroundResource(mResid);
        // 加载动画资源
        final Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.frame);
        // 匀速播放
        animation.setInterpolator(new LinearInterpolator());
        // Posting runs the start later on the UI thread, after onCreate has returned, rather than
        // inside onCreate.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                // 在视图所在线程启动动画
                mImageView.startAnimation(animation);
            }
        });
        mLoadingTv.setText(mLoadingTip);
    }

    /**
     * mLoadingTv is assigned only in onCreate, so calling this before the dialog has been shown
     * once finds a null view.
     */
    public void setContent(String loadTxt) {
        this.mLoadingTv.setText(loadTxt);
    }

    private void initView() {
        setContentView(R.layout.progress_dialog);
        mLoadingTv = (TextView) findViewById(R.id.loadingTv);
        mImageView = (ImageView) findViewById(R.id.loadingIv);
        // 设置边框背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
