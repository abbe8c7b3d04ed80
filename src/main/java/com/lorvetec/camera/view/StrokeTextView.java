/*
 * Draws text with an outline by stacking two text views. A private mirror TextView paints each
 * glyph filled and stroked about one dp wide in light gray, and it is measured, laid out and drawn
 * before this view's own text, which lands on top. The mirror takes its text from this view during
 * each measure pass.
 */
package com.lorvetec.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {

	/** 镜像1:为了绘制描边、背景阴影等效果 的 TextView 辅助View */
    private TextView backGroundText = null;
    
    
	public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The mirror must exist before init runs, since init configures its paint; it gets the
		// same attributes so its font and size match this view.
		backGroundText = new TextView(context, attrs, defStyleAttr);
		init();
	}
	public StrokeTextView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	public StrokeTextView(Context context){
		this(context, null);
	}
	
    /**初始化 个性文字描边*/
	public void init(){
        TextPaint textPaint = backGroundText.getPaint();
        // 描边的宽度(像素)
        textPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // 画笔的风格:空心 or 实心
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 画笔颜色
        backGroundText.setTextColor(Color.LTGRAY);
        // 文字显示位置
        backGroundText.setGravity(getGravity());
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		backGroundText.setLayoutParams(params);
		super.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence text = backGroundText.getText();
        // Copying only when the text differs avoids resetting the mirror and posting an invalidate
        // on every measure pass.
        if (!(text != null && text.equals(getText()))){
        	backGroundText.setText(getText());
			postInvalidate();
		}
		backGroundText.measure(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		backGroundText.layout(left, top, right, bottom);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		backGroundText.draw(canvas);
		super.onDraw(canvas);
	}

}
