/*
 * Keeps the crop frame as a Rect in photo pixels and maps it to the screen only when drawing,
 * using one fit-inside scale and a centering offset from the view size. setDrawable centers the
 * frame. Touch moves shift it by finger travel divided by that scale and clamp it to the photo.
 * getCropImage cuts the same Rect out of the photo. The analysis overlay is drawn stretched into
 * the frame, and a new photo clears it.
 */
package com.lorvetec.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo with a crop frame of a given size that can be moved over it; getCropImage gives
 * the part of the photo inside the frame. setGrassBitmap shows the result of the cover analysis
 * in place of the photo.
 */
public class CropImageView extends View {
    private Bitmap oldImage;
    private Bitmap grassBitmap;
    private int cropWidth;
    private int cropHeight;
    /** crop frame in bitmap pixels */
    private final Rect cropRect = new Rect();
    private final RectF drawRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.YELLOW);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    /**
     * @param bitmap     the photo
     * @param cropWidth  width of the crop frame in photo pixels
     * @param cropHeight height of the crop frame in photo pixels
     */
    public void setDrawable(Bitmap bitmap, int cropWidth, int cropHeight) {
        this.oldImage = bitmap;
        this.grassBitmap = null;
        if (bitmap != null) {
            // Clamping the frame to the photo keeps every later crop in bounds; a 1000x800 photo
            // with a 400x400 frame gets the rect 300,200 to 700,600.
            this.cropWidth = Math.min(cropWidth, bitmap.getWidth());
            this.cropHeight = Math.min(cropHeight, bitmap.getHeight());
            int left = (bitmap.getWidth() - this.cropWidth) / 2;
            int top = (bitmap.getHeight() - this.cropHeight) / 2;
            cropRect.set(left, top, left + this.cropWidth, top + this.cropHeight);
        }
        invalidate();
    }

    public Bitmap getOldImage() {
        return oldImage;
    }

    /**
     * @return the part of the photo inside the crop frame
     */
    public Bitmap getCropImage() {
        if (oldImage == null) {
            return null;
        }
        // Returns null before a photo is set; the frame already lies inside the photo, so
        // createBitmap gets valid bounds.
        return Bitmap.createBitmap(oldImage, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    public void setGrassBitmap(Bitmap grassBitmap) {
        this.grassBitmap = grassBitmap;
        invalidate();
    }

    private float getScale() {
        // Before layout the size is 0, so scale 1 is used rather than a zero scale that the touch
        // code would divide by.
        if (oldImage == null || getWidth() == 0 || getHeight() == 0) {
            return 1;
        }
        // Fit inside: a 1000x800 photo in a 500x500 view takes min(0.5, 0.625) = 0.5.
        return Math.min((float) getWidth() / oldImage.getWidth(), (float) getHeight() / oldImage.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (oldImage == null) {
            return;
        }
        float scale = getScale();
        float dx = (getWidth() - oldImage.getWidth() * scale) / 2;
        // With those numbers the photo fills 500x400 and sits 50 px down, and the frame
        // 300,200-700,600 maps to 150,150-350,350 on screen.
        float dy = (getHeight() - oldImage.getHeight() * scale) / 2;
        drawRect.set(dx, dy, dx + oldImage.getWidth() * scale, dy + oldImage.getHeight() * scale);
        canvas.drawBitmap(oldImage, null, drawRect, bitmapPaint);
        RectF frame = new RectF(dx + cropRect.left * scale, dy + cropRect.top * scale,
                dx + cropRect.right * scale, dy + cropRect.bottom * scale);
        if (grassBitmap != null) {
            canvas.drawBitmap(grassBitmap, null, frame, bitmapPaint);
        }
        // Drawn last so the outline stays visible over the overlay.
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (oldImage == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on down is what lets the view receive the following move events.
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = getScale();
                // Screen travel becomes photo pixels: at scale 0.5 a 20 px drag moves the frame 40
                // photo pixels, and the int cast drops any fraction.
                int moveX = (int) ((event.getX() - lastX) / scale);
                int moveY = (int) ((event.getY() - lastY) / scale);
                // Clamped to 0 through photo width minus frame width, so the frame cannot leave
                // the photo; the range is not negative because setDrawable limited the frame size.
                int left = Math.max(0, Math.min(oldImage.getWidth() - cropWidth, cropRect.left + moveX));
                int top = Math.max(0, Math.min(oldImage.getHeight() - cropHeight, cropRect.top + moveY));
                cropRect.set(left, top, left + cropWidth, top + cropHeight);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
