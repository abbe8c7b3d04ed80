/*
 * A LinearLayout that wraps a single TextView and forwards every public setter (and modeTitle) to
 * it, so callers style the text through this view. Each constructor stores the context, sets
 * lineHeight to 0 and calls init, which builds the TextView from the field defaults (size 16,
 * black) and adds it as the only child. modeTitle applies one of four preset title styles.
 * setBackgroundResource and setPadding are overridden so they act on the inner TextView instead of
 * this container.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MZTextView extends LinearLayout {
    /**
     * 父界面
     */
    private LinearLayout layout;

    /**
     * 显示文字的TextView
     */
    private TextView textView;

    /**
     * 文字对齐方式
     */
    private int textAlign = Gravity.CENTER;

    /**
     * 提示的文字
     */
    private String text;

    /**
     * 文字大小
     */
    private int textSize = 16;

    /**
     * 文字颜色
     */
    private int textColor = Color.BLACK;

    /**
     * 是否粗体显示
     */
    private boolean isBold;

    /**
     * 文字的背景
     */
    private int textBackground;


    /**
     * 是否是单行
     */
    private boolean isSingleLine;


    /**
     * 指定显示的行数
     */
    private int lineHeight;

    /**
     * 指定显示的最大行数
     */
    private int maxHeight = 3;

    /**
     * 宽度
     */
    private int lineWidth;

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 标题的显示样式
     */
    public enum TileSize {
        TileSizeH1,

        TileSizeH2,


        TileSizeH3,


        TileSizeH4
    }

    public MZTextView(Context context) {
        super(context);
        // The context is stored before init() runs because init builds its child views from this
        // field; calling init first would hand those constructors a null context.
        this.context = context;
        lineHeight = 0;
        init();
    }


    public MZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lineHeight = 0;
        init();
    }


    public MZTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        lineHeight = 0;
        init();
    }


    private void init() {
        layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        textView = new TextView(context);
        // TextView.setTextSize(float) reads the value as scaled pixels, so the default 16 means
        // 16sp.
        textView.setTextSize(textSize);
        // No setter has run yet, so the text field is still null at this point.
        textView.setText(text);
        textView.setTextColor(textColor);

        // Every constructor has just set lineHeight to 0 and maxHeight is 3, so this branch does
        // not run during construction; ellipsizing is applied later by setLineHeight.
        if (lineHeight > maxHeight) {
            textView.setEllipsize(TruncateAt.END);
        }

        addView(textView);
    }

    /**
     * 根据当前的状态值选择不同的颜色显示效果
     *
     * @param tileSize
     */
    public void modeTitle(TileSize tileSize) {

        // H1 and H2 are bold single-line in white and red. H3 is multi-line and not bold, and it
        // keeps whatever color is already set. H4 is multi-line, not bold and gray. A null
        // argument throws NullPointerException at the enum switch.
        switch (tileSize) {
            case TileSizeH1:
                textView.getPaint().setFakeBoldText(true);
                textView.setTextColor(Color.WHITE);
                textView.setSingleLine(true);
                break;
            case TileSizeH2:
                textView.getPaint().setFakeBoldText(true);
                textView.setTextColor(Color.RED);
                textView.setSingleLine(true);
                break;
            case TileSizeH3:
                textView.getPaint().setFakeBoldText(false);
                textView.setSingleLine(false);
                break;
            case TileSizeH4:
                textView.getPaint().setFakeBoldText(false);
                textView.setTextColor(Color.GRAY);
                textView.setSingleLine(false);
                break;
        }
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }


    /**
     *
     * @param text
     *          文字内容
     */
    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * 字体颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * 文本显示样式
     *
     * @param align
     */
    public void setTextAlign(int align) {
        // Takes Gravity flags, for example Gravity.CENTER, and places the text inside the
        // TextView's own bounds.
        textView.setGravity(align);
    }


    /**
     * 是否粗体显示
     *
     * @param isBold
     */
    public void setBold(boolean isBold) {
        // Fake bold thickens the strokes through the paint instead of switching to a bold
        // typeface.
        textView.getPaint().setFakeBoldText(isBold);
    }

    public void setTextBackground(int bg) {
        textView.setBackgroundColor(bg);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // The resource lands on the inner TextView, and this container's own background is left
        // unchanged.
        textView.setBackgroundResource(resId);
    }

    /**
     * 是否单行显示
     *
     * @param isSingleLine
     */
    public void setSingleLine(boolean isSingleLine) {
        textView.setSingleLine(isSingleLine);
    }


    public void setLineHeight(int lineHeight) {
        // With maxHeight 3, setLineHeight(5) caps the text at 3 lines with an ellipsis at the end.
        // setLineHeight(2) takes the else branch and fixes the height at exactly 2 lines.
        if (lineHeight > this.maxHeight) {
            textView.setMaxLines(3);
            textView.setEllipsize(TruncateAt.END);
        } else {
            textView.setLines(lineHeight);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // super.setPadding is not called, so the padding applies only inside the TextView.
        textView.setPadding(left, top, right, bottom);
    }

    public void setWidth(int width) {
        // The width is in pixels and is set on the TextView rather than on this layout.
        textView.setWidth(width);
    }
}
