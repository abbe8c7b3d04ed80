/* Stand-in for the device's display of a TextureView where Robolectric differs from a device: a device
   gives a TextureView a surface once it is attached and laid out (drawn with a hardware layer), while
   under Robolectric (software drawing) the surface never becomes available, lockCanvas gives null and
   draw() draws nothing. Here the view gets its surface after it is attached and laid out (the listener
   is told it is available, of a new size by TextureView's own onSizeChanged, and destroyed on detach by
   its own onDetachedFromWindowInternal); lockCanvas hands a Canvas on a buffer of the view's size,
   unlockCanvasAndPost posts that buffer as the view's content, and draw() draws the content posted last. */
package standin.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowDeviceTextureView extends ShadowTextureView {
    @RealObject
    private TextureView view;
    private final Object buffers = new Object();
    private final Canvas canvas = new Canvas();
    private Bitmap drawing;
    private Bitmap posted;
    private int saveCount;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        view.post(this::makeSurface);
    }

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        view.post(this::makeSurface);
    }

    /** The surface, as a device makes it at the first frame after the view is attached and laid out. */
    private void makeSurface() {
        if (view.isAvailable() || !view.isAttachedToWindow() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        SurfaceTexture surface = new SurfaceTexture(false);
        surface.setDefaultBufferSize(view.getWidth(), view.getHeight());
        reflector(TextureViewReflector.class, view).setSurface(surface);
        if (view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
    }

    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        synchronized (buffers) {
            int width = view.getWidth();
            int height = view.getHeight();
            if (!view.isAvailable() || width <= 0 || height <= 0) {
                return null;
            }
            if (drawing == null || drawing.getWidth() != width || drawing.getHeight() != height) {
                drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            canvas.setBitmap(drawing);
            saveCount = canvas.save();
            return canvas;
        }
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas locked) {
        synchronized (buffers) {
            if (locked != canvas || drawing == null) {
                return;
            }
            canvas.restoreToCount(saveCount);
            canvas.setBitmap(null);
            Bitmap shown = posted;
            posted = drawing;
            drawing = shown;
        }
        view.postInvalidate();
    }

    @Implementation
    protected void draw(Canvas target) {
        synchronized (buffers) {
            if (posted != null) {
                target.drawBitmap(posted, null, new Rect(0, 0, view.getWidth(), view.getHeight()), null);
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);
    }
}
