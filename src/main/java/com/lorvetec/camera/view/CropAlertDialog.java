/*
 * Shows a dialog where the user crops a photo, computes a cover percentage over the cropped area
 * with GrassCover, and passes the result back. show() inflates the layout, loads the bitmap into
 * CropImageView, sends all three buttons to one click listener and sizes the window through
 * createDialogWH. Calculate runs GrassConver inside an MzCommonTask, stores the value as a
 * two-decimal string in grassCoverStr and shows it. Backfill needs that string to be non-empty. It
 * writes the image as a JPEG next to imagePath with the percentage in its name, adds EXIF data and
 * a record when mzguid is set, hands the value to the listener and dismisses. When
 * isFinishActivity is true, which is the default, any dismissal finishes the host activity.
 */
package com.lorvetec.camera.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.utils.GrassCover;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.com.mapzone_utils_camera.listener.CropAlertDialogListener;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

/**
 * 图片盖度计算dialog
 */
public class CropAlertDialog {

    //拍照得到的图片
    private Bitmap bitmap;
    private Activity activity;
    private TextView textView;
    private CropImageView mCropImageView;
    private String imagePath;
    //盖度
    private String grassCoverStr = "";
    private Location location;
    private AlertDialog alertDialog;
    private CropAlertDialogListener cropAlertDialogListener;
    /**
     * When empty, backfill still saves the image and returns the value, but writes no EXIF data or
     * record.
     */
    private String mzguid;
    private String tableName;
    /**
     * Read only when the dialog is dismissed, so setFinishActivity takes effect as long as it is
     * called before then.
     */
    private boolean isFinishActivity = true;
    /**
     * Static, so one formatter serves every dialog; it gives a 14-digit timestamp from year down
     * to second.
     */
    private static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyyMMddHHmmss");


    public CropAlertDialog(Bitmap bitmap, Activity activity, String imagePath,
                           CropAlertDialogListener cropAlertDialogListener, Location location, String mzguid, String tableName) {

        this.bitmap = bitmap;
        this.activity = activity;
        this.imagePath = imagePath;
        this.cropAlertDialogListener = cropAlertDialogListener;
        this.location = location;
        this.mzguid = mzguid;
        this.tableName = tableName;

    }


    /**
     * 显示盖度计算页面
     */
    public void show() {

        LayoutInflater factory = LayoutInflater.from(activity);
        final View view = factory.inflate(R.layout.crop_layout, null);
        mCropImageView = (CropImageView) view.findViewById(R.id.cropimage);
        mCropImageView.setDrawable(bitmap, 500, 500);

        textView = (TextView) view.findViewById(R.id.text_gaidu);

        Button btn_jisuan = (Button) view.findViewById(R.id.btn_jisuan);
        btn_jisuan.setOnClickListener(onClickListener);
        View btn_huitian = view.findViewById(R.id.btn_huitian);
        btn_huitian.setOnClickListener(onClickListener);

        // 关闭弹窗
        view.findViewById(R.id.close_dialog).setOnClickListener(onClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view).setCancelable(true);
        alertDialog = builder.create();
        // Back still cancels because setCancelable(true); only outside taps are blocked.
        alertDialog.setCanceledOnTouchOutside(false); // 用户不能通过点击窗口外面的区域来关闭窗口
        alertDialog.show();

        int[] wh = createDialogWH();
        alertDialog.getWindow().setLayout(wh[0], wh[1]);


        // Covers every dismissal path: backfill, confirmed close and back-key cancel.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                //关闭拍照界面
                if (isFinishActivity) {
                    activity.finish();
                }
            }
        });
    }


    /**
     * 计算弹窗的实际大小
     */
    private int[] createDialogWH() {

        // 计算弹窗大小
        int[] wh = new int[2];
        WindowManager wm = activity.getWindowManager();

        Display display = wm.getDefaultDisplay();
        int imageW = bitmap.getWidth();//图片实际宽度
        int imageH = bitmap.getHeight();//图片实际高度

        //当前显示宽和高
        int currentW = display.getWidth();
        int currentH = display.getHeight();

        // Landscape screen with portrait image: the height is 96% of the screen and the width
        // scales from the full height. For a 2000x1000 screen and a 3000x4000 image, h = 960 and w
        // = 3000*1000/4000 = 750.
        if (currentW > currentH && imageW < imageH) {
            wh[1] = (int) (currentH * 0.96);
            // 图片宽度
            wh[0] = (imageW * currentH / imageH);

        } else if (currentW < currentH && imageW > imageH) {
            wh[0] = (int) (currentW * 0.96);
            wh[1] = (imageH * currentW / imageW);
        } else {

            wh[0] = (int) (currentW * 0.96);
            wh[1] = (int) (currentH * 0.96);
        }

        return wh;
    }

    /**
     * 保留指定位数的小数
     */
    public String limitDouble2(double value, int xiaoshudian) {
        // Locale.US forces '.' as the separator so BigDecimal can parse the result. Trailing zeros
        // survive, e.g. 12.5 with 2 places gives "12.50" and 12.3456 gives "12.35".
        String rounded = String.format(Locale.US, "%." + xiaoshudian + "f", value);
        BigDecimal bigDecimalPH = new BigDecimal(rounded);
        return bigDecimalPH.toString();
    }

    /**
     * 此dialog上的所有点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_jisuan) {
                //计算盖度
                new MzCommonTask(activity, "正在计算中....", new CommonTaskListener() {

                    @Override
                    public Object doingOperate() throws Exception {

                        try {

                            //0 盖度  1 二值化后的bitmap
                            Object data[] = GrassCover.GrassConver(mCropImageView.getCropImage());
                            // A failed cast lands in the catch below like any other error.
                            double value = (double) data[0];
                            mCropImageView.setGrassBitmap((Bitmap) data[1]);
                            // A fraction of 0.45671 becomes 45.671, stored as "45.67".
                            grassCoverStr = "" + limitDouble2(value * 100, 2);
                        } catch (Exception e) {
                            // On failure grassCoverStr is cleared, so backfill stays blocked;
                            // the result text is still shown.
                            grassCoverStr = "";
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public boolean resultOperate(Context context, Object result) throws Exception {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("盖度:" + grassCoverStr + "%");
                        mCropImageView.invalidate();
                        return false;
                    }

                    @Override
                    public void resultCancel(Context context) throws Exception {

                    }
                }).execute();




            } else if (v.getId() == R.id.btn_huitian) {

                // 当前没有计算盖度，不让回填
                if (TextUtils.isEmpty(grassCoverStr)) {
                    Toast.makeText(activity, "请先点击计算，计算盖度", Toast.LENGTH_LONG).show();
                } else {
                    try {

                        //  保存盖度之后的图片
                        File imageFile = new File(imagePath);
                        // Builds the name from the part before the last dot, e.g. IMG_01.jpg with
                        // cover 45.67 is saved as IMG_01_45.67.jpg in the same folder.
                        String prefix = imageFile.getName()
                                .substring(0, imageFile.getName().lastIndexOf("."));
                        File picSave = new File(imageFile.getParent() + "/" + prefix + "_" + grassCoverStr + ".jpg");
                        //输出流将bitmap保存为文件
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picSave));
                        try {
                            // Writes the image from getOldImage as JPEG at quality 100; the
                            // finally block closes the stream even if compress or flush throws.
                            mCropImageView.getOldImage().compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                        } finally {
                            bos.close();
                        }

                        // 写入照片信息并保存附件记录
                        if (!TextUtils.isEmpty(mzguid)) {
                            AdjunctUtil.setExif(picSave.getAbsolutePath(), location);
                            String takePictureInfo = MapzoneConfig.getInstance().getString("takePictureInfo");
                            String createTime = DATE_FORMATER.format(new Date());
                            // The record's createTime is the current time formatted by
                            // DATE_FORMATER.
                            AdjunctUtil.saveRecordToAdjunctDB(1, picSave.getAbsolutePath(), location,
                                    tableName, mzguid, createTime, takePictureInfo, null);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "图片保存失败", Toast.LENGTH_LONG).show();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "图片保存失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 回填盖度、图片
                    cropAlertDialogListener.getGrassCover(grassCoverStr);
                    // Reached only when saving did not throw an IO error above. The cover has already gone
                    // to the listener, and this dismissal can finish the activity.
                    alertDialog.dismiss();

                }
            } else if (v.getId() == R.id.close_dialog) {
                // Close asks for confirmation first; confirming dismisses both dialogs, and the
                // main one's dismiss listener then applies isFinishActivity.
                AlertDialogs.getInstance().showBaseDialog(activity,
                        activity.getResources().getString(R.string.app_name), "是否关闭盖度计算窗口？", "关闭",
                        new MzDialogOnClickListener(activity) {

                            @Override
                            public void onClick_try(DialogInterface dialog, int which) throws Exception {
                                dialog.dismiss();
                                alertDialog.dismiss();
                            }
                        }, "取消", null, true);


            }
        }

    };

    /**
     * 获取弹框关闭后activity是否finish
     */
    public boolean isFinishActivity() {
        return isFinishActivity;
    }

    /**
     * 设置弹框关闭后activity是否finish
     */
    public void setFinishActivity(boolean isFinishActivity) {
        this.isFinishActivity = isFinishActivity;
    }


}
