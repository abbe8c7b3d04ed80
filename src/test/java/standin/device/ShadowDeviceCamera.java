/* Stand-in for the device's camera where Robolectric differs from a device: Robolectric's camera
   lists no camera, offers only sizes under a megapixel and hands an empty picture. Here the device
   has one back camera (its sensor turned 90 degrees, as on a phone) with the picture and preview
   sizes of a 3-megapixel camera, and takePicture hands the frame in front of it as a JPEG of the
   picture size set: a sky over a green field. */
package standin.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        if (!"2048x1536,1920x1080".equals(parameters.get("picture-size-values"))) {
            parameters.set("picture-size-values", "2048x1536,1920x1080");
            parameters.set("picture-size", "2048x1536");
            parameters.set("preview-size-values", "1920x1080,1440x1080,640x480");
            parameters.set("preview-size", "1440x1080");
            camera.setParameters(parameters);
        }
        return camera;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x90, 0xCA, 0xF9));
        Canvas ground = new Canvas(frame);
        ground.clipRect(0, size.height / 2, size.width, size.height);
        ground.drawColor(Color.rgb(0x38, 0x8E, 0x3C));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
