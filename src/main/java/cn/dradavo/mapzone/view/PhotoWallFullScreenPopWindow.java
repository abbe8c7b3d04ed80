/*
 * Shows one photo-wall marker's image in a full-screen popup and lets the user step back and forth
 * through the marker list, open a details panel and rotate the image. setData must be called
 * before show, because building the content view reads the marker at currentPosition. When the
 * image file is not on disk, setImageData starts a download through AdjunctNetWorkHelper. Progress
 * and errors come back through photoWallProgressListener, and the finished attachment through
 * downloadListen, which replaces the list entry and redraws it. The isDownloadFinish flag is
 * shared by these callbacks and onClick, and it blocks navigation while a download runs. On
 * dismiss, the fragment is given the final position and refreshed.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.PhotoWallFragment2;

import com.lorvetec.common.util.Utils;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.util.AdjunctNetWorkHelper;
import main.com.mapzone_utils_camera.wiget.RotateButton;
import main.java.com.mz_map_adjunct.AdjunctBean;

public class PhotoWallFullScreenPopWindow implements View.OnClickListener {
    private View contentView;
    private PopupWindow popupWindow;
    /**
     * The caller's list, stored by setData as given. A finished download replaces an entry in it
     * in place, so the caller's list sees the change.
     */
    private List<PhotoOverlayLayer.Marker> mMarkers;
    private final DisplayMetrics displayMetrics;
    private Activity mainActivity;
    private MyDetailsImgView full_screen_pho;
    /**
     * Stays -1 until setData, and it must be a valid index into mMarkers before show.
     */
    private int currentPosition = -1;
    /**
     * While false, onClick ignores every click, so currentPosition cannot move during a download.
     * It is reset on finish or on error.
     */
    private boolean isDownloadFinish = true;
    private TextView tv_title_show_adjunct;
    private ScrollView sv_photo_wall_detail;
    private RotateButton adjunct_rotate_show_adjunct;
    private CircleProgressBar photo_wall_progress_pro_item;
    private PhotoWallFragment2 fragment;
    /**
     * Called by the download helper, so every view update is posted to mainActivity's UI thread.
     */
    private AdjunctNetWorkHelper.PhotoWallProgressListener photoWallProgressListener =
            new AdjunctNetWorkHelper.PhotoWallProgressListener() {
                @Override
                public void refreshProgress(float totalSize, float downloadSize) {
                    Log.e("refreshProgress", totalSize + "   " + downloadSize);
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calls where either size is zero or below are ignored. For example, a
                            // total of 200 with 50 downloaded gives 50/200*100 = 25. The int cast
                            // truncates, so 199.8 of 200 gives 99, which the text shows as 100.
                            if (totalSize > 0 && downloadSize > 0) {
                                if (photo_wall_progress_pro_item.getVisibility() != View.VISIBLE) {
                                    photo_wall_progress_pro_item.setVisibility(View.VISIBLE);
                                }
                                int progress = (int) (downloadSize / totalSize * 100);
                                photo_wall_progress_pro_item.setmProgress(progress);
                                // 99 is shown as 100 in the text
                                int jdNum = 0;
                                if (progress == 99) {
                                    jdNum = 100;
                                } else {
                                    jdNum = progress;
                                }
                                photo_wall_progress_pro_item.setmText(jdNum + "");
                                // Once the file is complete, the ring is reset and hidden, so the
                                // next download starts from zero.
                                if (downloadSize >= totalSize) {
                                    photo_wall_progress_pro_item.setmProgress(0);
                                    photo_wall_progress_pro_item.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }

                @Override
                public void showErrorMsg(String errorMsg) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag on error lets navigation work again.
                            isDownloadFinish = true;
                            Toast.makeText(mainActivity, "下载失败："+errorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            };

    private AdjunctNetWorkHelper.IDownloadListen2 downloadListen = new AdjunctNetWorkHelper.IDownloadListen2() {

        @Override
        public void onDownloadFinish(AdjunctBean bean) {
            // The marker is rebuilt from the returned bean and swapped in at the current index.
            // This list change runs on the calling thread, before the UI work is posted.
            PhotoOverlayLayer.Marker marker = new PhotoOverlayLayer.Marker(bean);
            mMarkers.remove(currentPosition);
            mMarkers.add(currentPosition, marker);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isDownloadFinish = true;
                    // Keeps the fragment's selection in step with the popup before the replaced
                    // marker is drawn again.
                    fragment.setCurrentSelectP(currentPosition);
                    setImageData(marker);
                }
            });
        }
    };

    /**
     * The fragment must already be attached, since its activity is read here and later used for
     * the window, resources and preferences.
     */
    public PhotoWallFullScreenPopWindow(PhotoWallFragment2 photoWallFragment) {
        mainActivity = photoWallFragment.getActivity();
        fragment = photoWallFragment;
        displayMetrics = mainActivity.getResources().getDisplayMetrics();
    }

    public void setData(List<PhotoOverlayLayer.Marker> mData, int currentPosition) {
        this.mMarkers = mData;
        this.currentPosition = currentPosition;
    }

    /**
     * setData must have run first. The popup is focusable, has a background drawable and allows
     * outside touches, so a touch outside it dismisses it.
     */
    public void show() {
        View contentView = this.createContentView();
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation2);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fragment.setCurrentSelectP(currentPosition);
                fragment.refresh();
            }
        });
        View rootview = mainActivity.getWindow().getDecorView();
        popupWindow.showAtLocation(rootview, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    private View createContentView() {
        this.contentView = View.inflate(this.mainActivity, R.layout.photo_wall_full_screen2, null);
        View full_screen_back = contentView.findViewById(R.id.full_screen_back);
        View full_screen_next = contentView.findViewById(R.id.full_screen_next);
        View adjunct_details_show_adjunct = contentView.findViewById(R.id.adjunct_details_show_adjunct);
        full_screen_pho = contentView.findViewById(R.id.full_screen_pho);
        tv_title_show_adjunct = contentView.findViewById(R.id.tv_title_show_adjunct);
        sv_photo_wall_detail = contentView.findViewById(R.id.sv_photo_wall_detail);
        adjunct_rotate_show_adjunct = contentView.findViewById(R.id.adjunct_rotate_show_adjunct);
        photo_wall_progress_pro_item = contentView.findViewById(R.id.photo_wall_progress_pro_item);

        View full_screen_up = contentView.findViewById(R.id.full_screen_up);

        adjunct_details_show_adjunct.setOnClickListener(this);
        full_screen_back.setOnClickListener(this);
        full_screen_next.setOnClickListener(this);
        full_screen_up.setOnClickListener(this);
        adjunct_rotate_show_adjunct.setOnClickListener(this);

        // Shows the starting marker, which may start a download at once and lock navigation.
        setImageData(mMarkers.get(currentPosition));
        return contentView;
    }

    /**
     * Shows the marker's name, then decodes the file found at the picture folder plus the adjunct
     * name. If that file is missing, navigation is locked and the attachment is downloaded to the
     * same path, and downloadListen redraws once it finishes.
     */
    public void setImageData(PhotoOverlayLayer.Marker marker) {
        tv_title_show_adjunct.setText(marker.bean.getAdjunctName());
        String filepath = getMZPicturePath(marker.bean) + File.separator + marker.bean.getAdjunctName();
        if (new File(filepath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            full_screen_pho.setImageBitmap(bitmap);

        } else {
            // The lock is set before the download starts, so no click can change currentPosition
            // while the result is pending.
            isDownloadFinish = false;
            String carmerPath = getMZPicturePath(marker.bean) + "/"
                    + marker.bean.getAdjunctName();
            AdjunctNetWorkHelper.downloadAdjunct(mainActivity, marker.bean, carmerPath, downloadListen, photoWallProgressListener);
        }
    }

    @Override
    public void onClick(View view) {
        // Every button, including back, does nothing while a download is pending.
        if (!isDownloadFinish) {
            return;
        }
        int id = view.getId();
        if (id == R.id.full_screen_back) {
            popupWindow.dismiss();
        } else if (id == R.id.full_screen_up) {
            // At the first image the index stays 0, and the same image is reloaded with an
            // "already the first" notice.
            currentPosition--;
            if (currentPosition < 0) {
                currentPosition = 0;
                Toast.makeText(mainActivity, "已经是第一张", Toast.LENGTH_LONG).show();
            }
            setImageData(mMarkers.get(currentPosition));
            // Changing image hides the details panel, because it describes the previous marker.
            sv_photo_wall_detail.setVisibility(View.GONE);
        } else if (id == R.id.full_screen_next) {
            currentPosition++;
            // At the end the index is clamped to size-1, and that image is reloaded with an
            // "already the last" notice.
            if (currentPosition >= mMarkers.size()) {
                currentPosition = mMarkers.size() - 1;
                Toast.makeText(mainActivity, "已经是最后一张", Toast.LENGTH_LONG).show();
            }
            setImageData(mMarkers.get(currentPosition));
            sv_photo_wall_detail.setVisibility(View.GONE);
        } else if (id == R.id.adjunct_details_show_adjunct) {
            if (sv_photo_wall_detail.getVisibility() != View.VISIBLE) {
                ((LinearLayout) (sv_photo_wall_detail.findViewById(R.id.extra_direction))).removeAllViews();
                MPhotoShowActivity.createDetailDialog(mainActivity,
                        mMarkers.get(currentPosition).bean, getMZPicturePath(mMarkers.get(currentPosition).bean),
                        sv_photo_wall_detail);
                sv_photo_wall_detail.setVisibility(View.VISIBLE);
                // Posted so it runs after the panel is made visible. measure(0,0) passes
                // UNSPECIFIED for both sides, and the measured height is used when no layout
                // height exists yet.
                sv_photo_wall_detail.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout child = ((LinearLayout) (sv_photo_wall_detail.getChildAt(0)));
                        child.measure(0, 0);
                        int Height = child.getHeight();
                        if (Height == 0) {
                            Height = child.getMeasuredHeight();
                        }
                        int Width = Utils.dpToPx(mainActivity, 300);
                        // Caps the panel against the screen height less 60dp and 60px. For
                        // example, a 1920px screen at density 3 (60dp = 180px) caps any height
                        // over 1680 to 1920-180-120 = 1620, and the panel becomes 1620+60 = 1680px
                        // tall and 900px wide.
                        if (Height > displayMetrics.heightPixels - Utils.dpToPx(mainActivity, 60) - 60) {
                            Height = displayMetrics.heightPixels - Utils.dpToPx(mainActivity, 60) - 60 * 2;
                        }
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Width, Height + 60);
                        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        lp.topMargin = 10;
                        lp.bottomMargin = 10;
                        sv_photo_wall_detail.setLayoutParams(lp);
                    }
                });

            } else {
                sv_photo_wall_detail.setVisibility(View.GONE);
            }
        } else if (id == R.id.adjunct_rotate_show_adjunct) {
            // Copies the current matrix and adds 90 degrees about the view centre, so each tap
            // turns the image another quarter.
            Matrix matrix = new Matrix(full_screen_pho.getImageMatrix());
            matrix.postRotate(90,full_screen_pho.getWidth()/2, full_screen_pho.getHeight()/2);
            full_screen_pho.setImageMatrix(matrix);
        }
    }

    /**
     * A custom folder stored in preferences, placed under the data root, comes first. With no data
     * name, the fixed 照片 folder under the attachment path is used, and the adjunct's own path is
     * ignored. Otherwise the path is the 附件 folder under the data root plus the adjunct path.
     */
    public  String getMZPicturePath( AdjunctBean adjunctBean) {
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        String customTakePhotoPath = getCustomTakePhotoPath();
        if (!TextUtils.isEmpty(customTakePhotoPath)) {
            return  mapzoneConfig.getDataRootDir() + File.separator + customTakePhotoPath + File.separator + adjunctBean.getAdjunctPath();
        } else {
            if (TextUtils.isEmpty(mapzoneConfig.getDataName())){
                return  mapzoneConfig.getMZAttachmentPath() + "/照片/";
            }else{
                return mapzoneConfig.getDataRootDir() + File.separator + "附件" + File.separator + adjunctBean.getAdjunctPath();
            }
        }
    }

    /**
     * Returns an empty string when no custom folder is stored, and that selects one of the default
     * folders.
     */
    private String getCustomTakePhotoPath() {
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(ShowPhotoDialog.CUSTOMPHOTOPATH, "");
        } else {
            return "";
        }
    }
}
