package cn.dradavo.mapzone.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that always scrolls (marquee), whether or not it has the focus.
 */
public class ForcedTextView extends AppCompatTextView {

    public ForcedTextView(Context context) {
        this(context, null);
    }

    public ForcedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
