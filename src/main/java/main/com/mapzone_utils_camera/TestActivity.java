/*
 * Shows a test screen that loads a JPEG from the root path in MapzoneConfig into a CropImageView.
 * Pressing the button writes the full image to ceshi.jpg in the same root. It then shows the
 * cropped bitmap in a dialog built by AlertDialogs.
 */
package main.com.mapzone_utils_camera;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvetec.camera.view.CropImageView;
import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestActivity extends AppCompatActivity {
    private CropImageView mCropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_layout);

        // decodeFile returns null when the file is missing or cannot be decoded, and that null
        // goes straight to setDrawable.
        Bitmap photo = BitmapFactory.decodeFile(MapzoneConfig.getInstance().getMZRootPath() + "/D4A381BB-56B9-4CFD-BC3A-9FF46EB556E6_20210526115129.jpg");
        mCropImageView=findViewById(R.id.cropimage);
        mCropImageView.setDrawable(photo, 200, 300);

        Button btn_jisuan = findViewById(R.id.btn_jisuan);
        btn_jisuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap croppedBitmap = mCropImageView.getCropImage();
                Bitmap fullBitmap = mCropImageView.getOldImage();
                try {
                    // The full, uncropped image is saved, and each click overwrites the same file.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(MapzoneConfig.getInstance().getMZRootPath() + "/ceshi.jpg"));
                    try {
                        // Quality 100 is the highest JPEG quality.
                        fullBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                    } finally {
                        // The finally block closes the stream even if compress or flush throws.
                        // The catches below only log the error, so the dialog still opens after a
                        // failed save.
                        bos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
                View contentView = LayoutInflater.from(TestActivity.this).inflate(R.layout.activity_draw_test_dialogs, null);
                ImageView testImageview = (ImageView)contentView.findViewById(R.id.test_dialogs_imageview);

                // The BitmapDrawable(Bitmap) constructor used here takes no Resources argument.
                testImageview.setImageDrawable(new BitmapDrawable(croppedBitmap));
                // The click listener given to the dialog has an empty body.
                AlertDialogs.getInstance().createDialog(TestActivity.this, contentView, "测试", new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View layou, Dialog dialog) throws Exception {

                    }
                });
            }
        });
    }
}
