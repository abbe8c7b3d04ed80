/*
 * A TextView that loads the icon font from assets/fonts/iconfont.ttf as its typeface at
 * construction, so its characters render as that font's glyphs. Every constructor chains to the
 * three-argument one, which calls init.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconButton extends TextView {

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 加载图标字体
     * @param context
     */
    private void init(Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        this.setTypeface(tf);
    }
}
