package cn.dradavo.mapzone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture of the full screen photo window; it is turned through its image matrix.
 */
public class MyDetailsImgView extends AppCompatImageView {

    public MyDetailsImgView(Context context) {
        this(context, null);
    }

    public MyDetailsImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }
}
