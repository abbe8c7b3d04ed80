/*
 * Image view that, once given a nonzero direction, draws its drawable rotated by that many degrees
 * about the centre of a separately supplied parent view. updateParentView must be called before a
 * nonzero direction is drawn, since onDraw reads that view's size.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoWallMzImageView extends ImageView {

    private float mDirection = 0.f;
    private Drawable compass = null;
    private View parentView;
    public PhotoWallMzImageView(Context context) {
        super(context);
    }

    public PhotoWallMzImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoWallMzImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable is captured on the first draw and kept, so a drawable set later is not used
        // here.
        if(null == compass)
            compass = getDrawable();
        canvas.save();
        if (0 != mDirection) {
            float px = parentView.getWidth() / 2;
            float py = parentView.getHeight() / 2;
            canvas.rotate(mDirection, px, py);
            compass.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Angle in degrees as taken by Canvas.rotate; invalidate schedules a redraw at the new angle.
     */
    public void updateDirection(float direction) {
        mDirection = direction;
        invalidate();
    }

    public void updateParentView(View parentView){
        this.parentView = parentView;
    }
}
