/*
 * An image button that turns against the device orientation it is given, either at once or with a
 * 200 ms animation.
 */
package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import main.com.mapzone_utils_camera.bean.Rotatable;

/**
 * A button of the camera and viewer screens that turns with the device.
 */
public class RotateButton extends AppCompatImageButton implements Rotatable {

    public RotateButton(Context context) {
        super(context);
    }

    public RotateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Unary minus applies before %, so 90 gives -90 and 450 gives -90. The button turns
        // opposite to the device.
        float degree = -orientation % 360;
        if (animation) {
            animate().rotation(degree).setDuration(200).start();
        } else {
            setRotation(degree);
        }
    }
}
