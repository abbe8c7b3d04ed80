/*
 * Shows one marker's photo attachment in a dialog that touching outside does not close, and frees
 * the decoded image when it is dismissed. setData resolves the photo's folder from the app
 * configuration and a saved custom-folder preference, picks a target size from the screen
 * orientation, and decodes a downsampled Bitmap in two passes: size first, pixels second. The
 * static getFitSampleBitmap and getFitInSampleSize apply a different sampling rule, and setData
 * does not call them.
 */
package main.cn.dradavo.mapzone.map_controls.gis.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.draderio.mapzone.utils.Utils;
import com.mz_map_controlas.R;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.java.com.mz_map_adjunct.AdjunctBean;

public class ShowPhotoDialog extends Dialog {

    /**
     * Preference key in the MAPZONE_3_SETTING file; its value is a folder under the data root that
     * overrides the default photo folders.
     */
    public static String CUSTOMPHOTOPATH = "CUSTOMPHOTOPATH";

    private View contentView;

    private ImageView imageView;
    private Context context;

    private PhotoOverlayLayer.Marker data;

    /**
     * Kept so that the dismiss listener can recycle what setData decoded.
     */
    private Bitmap bitmap;

    public ShowPhotoDialog(Context context) {
        super(context, R.style.ShowPhotoDialog);
        contentView = createContentView(context);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // The null check makes a dismiss before any decode, or a second dismiss, do
                // nothing; clearing the field keeps a recycled bitmap from being used again.
                if (bitmap != null) {

                    bitmap.recycle();

                    bitmap = null;

                    Runtime.getRuntime().gc();
                }

            }
        });
    }

    private View createContentView(Context context) {
        // Stored here because the constructor reaches this method first; setData and the
        // preference lookup both read it.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_show_photo, null);
        imageView = view.findViewById(R.id.im_show_photo_dialog);

        view.findViewById(R.id.im_close_photo_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPhotoDialog.this.dismiss();
            }
        });

        return view;
    }


    public void setData(PhotoOverlayLayer.Marker data) {
        this.data = data;

        AdjunctBean adjunctBean = data.bean;

        String mzPicturePath = getMZPicturePath(adjunctBean);
        String path = mzPicturePath + File.separator + adjunctBean.getAdjunctName();

        int width = 0;
        int height = 0;

        int ori = Utils.getAppScreenOrientation();

        // Landscape uses the width and height dimensions as given and portrait swaps them; any
        // other orientation value leaves both at 0.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            width = (int) context.getResources().getDimension(R.dimen.dialog_photo_width);
            height = (int) context.getResources().getDimension(R.dimen.dialog_photo_height);


        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {

            width = (int) context.getResources().getDimension(R.dimen.dialog_photo_height);
            height = (int) context.getResources().getDimension(R.dimen.dialog_photo_width);

        }

        bitmap = getBitmap(path, width, height);

        // A failed decode returns null, and the image view keeps whatever it showed before.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }


    }

    /**
     * The sample size is the larger of the rounded height and width ratios. A 4000×3000 photo for
     * a 1000×800 target gives round(3.75)=4 and round(4.0)=4, so 4. Because the ratios are
     * rounded, the result can still be somewhat larger than the target.
     */
    private Bitmap getBitmap(String path, int ivWidth, int ivHeight) {

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, opts);

        long scaleHeight = Math.round(opts.outHeight * 1.0 / ivHeight);

        long scaleWidth = Math.round(opts.outWidth * 1.0 / ivWidth);

        opts.inSampleSize = (int) Math.max(scaleHeight, scaleWidth);

        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * There are three cases. A saved custom folder gives data root, then custom folder, then the
     * attachment's own path. With no custom folder and an empty data name, the bean is ignored and
     * the fixed 照片 folder under the attachment path is used. Otherwise the path is data root, then
     * the 附件 folder, then the attachment path.
     */
    public String getMZPicturePath(AdjunctBean adjunctBean) {

        String picPath = "";

        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        String takePhotoPath = getCustomTakePhotoPath();

        if (!TextUtils.isEmpty(takePhotoPath)) {

            picPath = mapzoneConfig.getDataRootDir() + File.separator + takePhotoPath + File.separator + adjunctBean.getAdjunctPath();

        } else {

            if (TextUtils.isEmpty(mapzoneConfig.getDataName())) {

                picPath = mapzoneConfig.getMZAttachmentPath() + "/照片/";

            } else {

                picPath = mapzoneConfig.getDataRootDir() + File.separator + "附件" + File.separator + adjunctBean.getAdjunctPath();
            }
        }

        return picPath;
    }

    private String getCustomTakePhotoPath() {

        // A missing key yields the empty string, which sends getMZPicturePath to its default
        // folders.
        SharedPreferences sp = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);

        if (sp != null) {
            return sp.getString(ShowPhotoDialog.CUSTOMPHOTOPATH, "");
        }

        return "";
    }

    /**
     * 根据最大宽高，来获取适合缩放比例的图片
     *
     * @param path      图片路径
     * @param maxWidth  适合的最大宽度
     * @param maxHeight 适合的最大高度
     * @return
     */
    public static Bitmap getFitSampleBitmap(String path, int maxWidth, int maxHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置仅解析bitmap大小
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // 计算真实需要的缩放比例
        options.inSampleSize = getFitInSampleSize(maxWidth, maxHeight, options);

        // 重新解析bitmpa
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);

    }

    /**
     * 根据最大宽高，计算图片最适合显示的缩放比例
     *
     * @param maxWidth  适合的最大宽度
     * @param maxHeight 适合的最大高度
     * @param options   图片
     * @return 计算最适合显示的缩放比例
     */
    public static int getFitInSampleSize(int maxWidth, int maxHeight, BitmapFactory.Options options) {
        // Stays 1 when the image fits both limits. Otherwise it takes the smaller rounded ratio,
        // which favours the side needing less reduction: 4000×3000 for 1000×1000 gives min(4, 3) =
        // 3.
        int sample = 1;
        if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
            sample = Math.min(Math.round((float) options.outWidth / maxWidth), Math.round((float) options.outHeight / maxHeight));
        }
        return sample;
    }

}
