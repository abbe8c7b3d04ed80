/*
 * Shows the photo and video attachments of the main map as a horizontal strip along the bottom of
 * the screen, with a draggable preview panel above it. Each entry can be previewed, rotated,
 * enlarged, downloaded or deleted, and a near-vertical aerial photo can be laid onto the map as an
 * overlay. The map control calls setSeleteWM with a marker list and a type code. That method may
 * add rows from the FS_DOCUMENT table and posts the list to the handler, which rebuilds mMarkers,
 * finds the selection again by MZGUID and creates or refreshes the GalleryAdapter. Gallery taps
 * arrive in onItemClick and drive the shared state: currentMarker, clickViewMzguid,
 * currentSelectAdjunctBeanPosition and currentType, where 0 is plain, 1 is the preview panel and 2
 * is the map overlay. closeFg clears the photo layers and removes the fragment.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.adapter.GalleryAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.fragment.biz.BusinessManager;
import cn.dradavo.mapzone.fragment.biz.IPhotoWallListen;
import cn.dradavo.mapzone.view.CircleProgressBar;
import cn.dradavo.mapzone.view.PhotoWallFullScreenPopWindow;
import cn.dradavo.mapzone.view.WaveView;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.common.util.Utils;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.velreria.NetWorkUtils;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.geojson.util.XMPUtil;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.PhotoWallSelected;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.util.AdjunctNetWorkHelper;
import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;
import main.java.com.mz_map_adjunct.util.RectD;
import main.java.com.mz_map_adjunct.util.XMPUtilt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：默认的图片墙在主页面的显示
 */
public class PhotoWallFragment2 extends MzTryFragment implements PhotoWallSelected, View.OnTouchListener, GalleryAdapter.OnItemClickLitener {

    /**
     * Preview panel for the selected photo. refreshPWShow sizes it, the click handlers show and
     * hide it, and onTouch drags it by changing its translation.
     */
    private LinearLayout photo_wall_topview;
    private ImageView close_pw_topview;
    /**
     * Taken from the application in the constructor. This fragment registers itself there as the
     * PhotoWallSelected receiver, and onDestroy_try clears that registration.
     */
    private MapControl mainMapControl;
    private GalleryAdapter galleryAdapter;
    private ImageView topview_datu_iv, photo_rotate_left, scale_big, pw_close;
    private TextView photo_create_date;


    private ImageView photo_wall_put_it_away;
    private ImageView photo_wall_open;

    private LinearLayout photo_wall_bottomview;

    /**
     * A RecyclerView that initView gives a horizontal LinearLayoutManager. Its adapter is attached
     * only when the handler first receives a marker list.
     */
    private RecyclerView myHorizontalScrollView;
    private MainActivity activity;
    /**
     * Row view passed with the most recent gallery click. When currentType is 0, the download
     * progress callback looks up the row's progress ring inside this view.
     */
    private View parentView;
    private FrameLayout photo_wall_topview_fl;
    private LinearLayout photo_wall_progress_ll;
    private DisplayMetrics displayMetrics;
    private WaveView photo_wall_progress_wv;
    private ScrollView sv_photo_wall_detail;
    /**
     * Progress ring inside the clicked row. It is looked up on the first progress update of a
     * download and set back to null when the download completes or fails, so the next download
     * looks it up again in the current parentView.
     */
    private CircleProgressBar circleProgressBar;
    /**
     * Progress ring inside the preview panel. It is used instead of the row ring when a download
     * runs while currentType is 1.
     */
    private CircleProgressBar photo_wall_progress_ll_pro;

    /**
     * Fetched once from BusinessManager and possibly null. Every call on it in this class is
     * guarded by a null check.
     */
    private final IPhotoWallListen photoWallListen;

    /**
     * Runs before any view exists, so it wires up only the map control, the display metrics and
     * the reused screenRect buffer. Registering with setPhotoWallSelected means marker lists can
     * be delivered from now on.
     */
    public PhotoWallFragment2(MainActivity activity) {
        this.activity = activity;
        mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        mainMapControl.setPhotoWallSelected(this);
        displayMetrics = activity.getResources().getDisplayMetrics();
        screenRect = new RectD();
        photoWallListen = BusinessManager.getInstance().getPhotoWallListen();
    }

    @Nullable
    @Override
    public View onCreateView_try(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_photo_wall2, container, false);
        initView(view);
        return view;
    }

    /**
     * The selected marker, or null when nothing is selected. It is kept in step with
     * clickViewMzguid (its MZGUID, or "") and currentSelectAdjunctBeanPosition (its index in
     * mMarkers, or -1).
     */
    private PhotoOverlayLayer.Marker currentMarker;

    /**
     * Decides from the pitch angle whether the selected photo looks nearly straight down. The
     * pitch comes from the "PitchDegree" key of the bean's adjunct info JSON when present,
     * otherwise from the file through XMPUtilt.getExif. Only a pitch below -70 degrees passes: -85
     * is accepted, while -60 gets a dialog and any existing aerial overlay is removed. With no
     * selection the call removes an existing overlay or asks the user to pick a photo. Malformed
     * adjunct info JSON throws JSONException to the caller.
     */
    public void addPhotoToMap() throws JSONException {
        if (currentMarker != null) {
            String adjunctInfo = currentMarker.bean.getAdjunctInfo();
            // An empty or null info string becomes null, which sends the call to the file-based
            // branch below.
            JSONObject jsonObject = TextUtils.isEmpty(adjunctInfo) ? null : new JSONObject(adjunctInfo);
            if (jsonObject == null || !jsonObject.has("PitchDegree")) {
                // The full path is the directory from getMZPicturePath plus "/" plus the adjunct
                // name. Every place in this class that opens the file builds the path the same
                // way.
                String currentPhotoPath = getMZPicturePath(currentMarker.bean) + "/" + currentMarker.bean.getAdjunctName();
                XMPUtilt.ImageInfo photoInfo = null;
                // Any exception thrown inside this branch is printed and swallowed, so the map
                // stays as it was.
                try {
                    photoInfo = XMPUtilt.getExif(currentPhotoPath);

                    if (photoInfo != null) {
                        if (photoInfo.getGimbalPitchPro() < -70) {

                            XMPUtil.ImageInfo info = XMPUtil.getPictureInfo(currentPhotoPath);

                            // Projects the photo's footprint envelope to screen pixels at the
                            // current map scale and writes the result into the shared screenRect
                            // buffer.
                            getScreenRect(mainMapControl.getMapTransform(),
                                    info.getEnvelope(), screenRect);
                            // The footprint must be between 10 and 5000 pixels in both width and
                            // height at the current zoom. For example, 8 px wide is refused as too
                            // small, 6000 px tall is refused as too large, and 300 by 200 is
                            // placed.
                            if (screenRect.getWidth() < 10 || screenRect.getHeight() < 10) {
                                Toast.makeText(getContext(), "地图比例尺太小，图片无法添加到地图上。", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (screenRect.getWidth() > 5000 || screenRect.getHeight() > 5000) {
                                Toast.makeText(getContext(), "地图比例尺太大，图片无法添加到地图上。", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The marker is given to the aerial overlay layer before showPicture
                            // receives the file path.
                            mainMapControl.getGeoMap().initUAVPhotoOverlayLayer(mainMapControl).setCurrnetMarker(currentMarker);
                            mainMapControl.getGeoMap().initUAVPhotoOverlayLayer(mainMapControl).showPicture(currentPhotoPath);
                            // Clearing topViewIsFirstShow sends later preview requests in
                            // onPhotoWallItemClick through the topViewIsShowing checks instead of
                            // the first-show path.
                            topViewIsFirstShow = false;
                        } else {
                            AlertDialogs.showCustomViewDialog(activity, "根据照片的俯仰角信息判断不属于正射影像，无法添加到地图上");
                            if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() != null) {
                                mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                                mainMapControl.refreshByCache();
                            }
                        }
                    } else {
                        AlertDialogs.showCustomViewDialog(activity, "照片中没有俯仰角信息，无法添加到地图上");
                        if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() != null) {
                            mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                            mainMapControl.refreshByCache();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // This branch has no catch. If "PitchDegree" holds a non-numeric value,
                // getDouble's JSONException propagates to the caller of addPhotoToMap.
                double pitch = jsonObject.getDouble("PitchDegree");
                if (pitch < -70) {
                    String currentPhotoPath = getMZPicturePath(currentMarker.bean) + "/" + currentMarker.bean.getAdjunctName();
                    XMPUtil.ImageInfo info = XMPUtil.getPictureInfo(currentPhotoPath);

                    getScreenRect(mainMapControl.getMapTransform(),
                            info.getEnvelope(), screenRect);
                    if (screenRect.getWidth() < 10 || screenRect.getHeight() < 10) {
                        Toast.makeText(getContext(), "地图比例尺太小，图片无法添加到地图上。", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (screenRect.getWidth() > 5000 || screenRect.getHeight() > 5000) {
                        Toast.makeText(getContext(), "地图比例尺太大，图片无法添加到地图上。", Toast.LENGTH_LONG).show();
                        return;
                    }
                    mainMapControl.getGeoMap().initUAVPhotoOverlayLayer(mainMapControl).setCurrnetMarker(currentMarker);
                    mainMapControl.getGeoMap().initUAVPhotoOverlayLayer(mainMapControl).showPicture(currentPhotoPath);
                    topViewIsFirstShow = false;
                } else {
                    AlertDialogs.showCustomViewDialog(activity, "根据照片的俯仰角信息判断不属于正射影像，无法添加到地图上");
                    if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() != null) {
                        mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                        mainMapControl.refreshByCache();
                    }
                }
            }
        } else {
            // With nothing selected, the call only switches an existing overlay off. Setting
            // topViewIsFirstShow back to true makes the next preview request take the first-show
            // path again.
            if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() != null) {
                mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                mainMapControl.refreshByCache();
                topViewIsFirstShow = true;
            } else {
                Toast.makeText(activity, "请先选择照片。", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tears down in this order: restore the create button, record the photo layer as closed, stop
     * the photo overlay from receiving map events, hide the photo layer, remove the aerial overlay
     * and redraw from cache. Both the close button and onDestroyView_try call this method, so it
     * can run more than once for a single close.
     */
    public void closeFg() {
        activity.setCreatBtnVisible();
        // Written as false here and set back to true in onResume_try, so the flag follows whether
        // the photo wall is active.
        MapzoneConfig.getInstance().putBoolean("photolayer_is_open", false);
        if (mainMapControl.getGeoMap().getPhotoOverlayLayer() != null) {
            mainMapControl.removeMapEventListener(mainMapControl.getGeoMap().getPhotoOverlayLayer());
        }
        mainMapControl.setShowPhotoLayer(false);
        mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
        mainMapControl.refreshByCache();
        // Once detached, getActivity is null and the removal and the page state reset are skipped.
        // The map cleanup above still runs.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
        }
    }

    /**
     * Calling closeFg here means that destroying the view by any route also clears the map
     * overlays and the configuration flag.
     */
    @Override
    public void onDestroyView_try() throws Exception {
        super.onDestroyView_try();
        closeFg();
    }

    //按配置检查是否有权限删除附件
    public void checkAdjunct(PhotoOverlayLayer.Marker marker) {
        // Constances.photoDeleteControl selects the deletion policy, compared ignoring case. "2"
        // forbids deletion. "1" allows it only to a logged-in user whose name equals the bean's
        // author, or to any logged-in user when the author is empty. "0", any other value and an
        // empty value all go straight to the confirmation in deleteAdjunct.
        if (!TextUtils.isEmpty(Constances.photoDeleteControl)) {
            if (Constances.photoDeleteControl.equalsIgnoreCase("2")) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(activity, "该程序配置为不允许删除附件。");
            } else if (Constances.photoDeleteControl.equalsIgnoreCase("1")) {
                // When the author-only policy is set, a user who is not logged in is blocked with
                // an explanation, even for a photo that has no author.
                if (LoginSet.userLogin.isLogin()) {
                    String userName = LoginSet.userLogin.getLoginInfo().getUserName();
                    String adjunctAuth = marker.bean.getAdjunctAuth();
                    if (!TextUtils.isEmpty(adjunctAuth)) {
                        // An exact, case-sensitive comparison between the login name and the
                        // stored author.
                        if (userName.equals(adjunctAuth)) {
                            deleteAdjunct(marker);
                        } else {
                            AlertDialogs.getInstance();
                            AlertDialogs.showCustomViewDialog(activity, "登录人员非附件作者，没有权限删除该附件。");
                        }
                    } else {
                        deleteAdjunct(marker);
                    }
                } else {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(activity, "需要登录后才可以执行删除操作，已经配置仅附件的作者才有权限删除附件。");
                }
            } else if (Constances.photoDeleteControl.equalsIgnoreCase("0")) {
                deleteAdjunct(marker);
            } else {
                deleteAdjunct(marker);
            }
        } else {
            deleteAdjunct(marker);
        }
    }

    /**
     * Asks for confirmation first. On confirm, it deletes the local file if it exists, deletes
     * adjunct records matching the type and name through AdjunctManager, and deletes the
     * FS_DOCUMENT row with this MZGUID when data is loaded and that table exists. It then updates
     * the gallery, removes the aerial overlay and calls photoWallListen.afterDelete. An exception
     * at any step is printed, and the steps after it do not run.
     */
    public void deleteAdjunct(PhotoOverlayLayer.Marker marker) {
        int adjunctType = marker.bean.getAdjunctType();
        // The prompt names a picture when the adjunct type is 1 and a video for any other type.
        String tips = "是否删除当前浏览的" + (adjunctType == 1 ? "图片" : "视频") + "？";
        AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) throws Exception {
                // Any button other than dialog_sure only dismisses the dialog.
                if (view.getId() == R.id.dialog_sure) {
                    dialog.dismiss();
                    try {
                        String currentPhotoPath = getMZPicturePath(marker.bean) + "/" + marker.bean.getAdjunctName();
                        File file = new File(currentPhotoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        Condition condition = new Condition.ConditionBuilder()
                                .setAdjunctType(marker.bean.getAdjunctType())
                                .setAdjunctName(marker.bean.getAdjunctName()).getCondition();
                        AdjunctManager.getInstance().deleteAdjuncts(condition);
                        if (DataManager.getInstance().isLoadData()) {
                            Table table = DataManager.getInstance().getTable("FS_DOCUMENT");
                            if (table != null) {
                                // The MZGUID goes through escapeSql, so any quote inside it is
                                // doubled and the value stays within the quoted literal of this
                                // statement.
                                table.getDataProvider().execSql("delete  FROM FS_DOCUMENT where mzguid = '"
                                        + escapeSql(marker.bean.getMZGUID()) + "'");
                            }
                        }
                        // The gallery is updated before the listener is notified, so mMarkers no
                        // longer holds the deleted marker when afterDelete runs.
                        refreshAfterDelete(marker);
                        if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() != null) {
                            mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                            mainMapControl.refreshByCache();
                        }
                        if (photoWallListen != null) {
                            photoWallListen.afterDelete(marker.bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        };
        AlertDialogs.showCustomViewDialog(activity, getResources().getString(R.string.app_name), tips, false, listener);
    }

    //单引号转义，用于拼接SQL字符串
    private static String escapeSql(String value) {
        // Doubles every single quote, which is how a quote is written inside a SQL '...' literal:
        // O'Neil becomes O''Neil. A null input returns null, and Java string concatenation then
        // inserts the four letters null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Compares by MZGUID to tell two cases apart. Deleting the selected photo clears all selection
     * state, hides the preview and clears the map selection. Deleting any other photo removes it
     * and finds the selected photo's index again, because removing an earlier item shifts later
     * positions down. For example, with index 5 selected and index 2 deleted, the selection
     * becomes index 4. The adapter then receives the updated list.
     */
    private void refreshAfterDelete(PhotoOverlayLayer.Marker marker) {
        try {
            boolean isCurrent = currentMarker != null && marker.bean.getMZGUID().equals(currentMarker.bean.getMZGUID());
            if (isCurrent) {
                //删除的是当前选中的照片
                clickViewMzguid = "";
                currentSelectAdjunctBeanPosition = -1;
                photo_wall_topview.setVisibility(View.INVISIBLE);
                topViewIsShowing = false;
                // List.remove(Object) removes the first element equal to currentMarker.
                mMarkers.remove(currentMarker);
                currentMarker = null;
                galleryAdapter.setCurrentClickItem(null);
                mainMapControl.getGeoMap().getPhotoOverlayLayer().setSelectMarker(null);
            } else if (galleryAdapter != null) {
                mMarkers.remove(marker);
                if (currentMarker != null) {
                    int size = mMarkers.size();
                    for (int i = 0; i < size; i++) {
                        if (mMarkers.get(i).bean.getMZGUID().equals(currentMarker.bean.getMZGUID())) {
                            currentSelectAdjunctBeanPosition = i;
                            break;
                        }
                    }
                }
            }
            galleryAdapter.setData(mMarkers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One click listener shared by the preview panel's buttons and the strip's hide and show
     * buttons. It branches on the clicked view's id.
     */
    private MzOnClickListener defaultViewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View viewId) throws Exception {
            //关闭topview
            if (viewId.getId() == R.id.close_pw_topview) {
                // Closing the preview releases the bitmap, hides the panel and resets currentType
                // to 0. Only the selected row is then redrawn so its buttons reflect the new type;
                // the lookup reads currentMarker, so a selection is expected here.
                topview_datu_iv.setImageBitmap(null);
                photo_wall_topview.setVisibility(View.GONE);
                topViewIsShowing = false;
                currentType = 0;
                galleryAdapter.setCurrentType(currentType);
                int size = mMarkers.size();
                for (int i = 0; i < size; i++) {
                    if (mMarkers.get(i).bean.getMZGUID().equals(currentMarker.bean.getMZGUID())) {
                        galleryAdapter.notifyItemChanged(i);
                        break;
                    }
                }

            } else if (viewId.getId() == R.id.scale_big) {
                //大图观看
                PhotoWallFullScreenPopWindow photoWallFullScreenPopWindow = new PhotoWallFullScreenPopWindow(PhotoWallFragment2.this);
                // The full-screen viewer opens only when a valid index is selected. It receives
                // the whole list and starts at that index.
                if (currentSelectAdjunctBeanPosition >= 0) {
                    photoWallFullScreenPopWindow.setData(mMarkers, currentSelectAdjunctBeanPosition);
                    photoWallFullScreenPopWindow.show();
                }

            } else if (viewId.getId() == R.id.pw_close) {
                //关闭场景
                MapzoneConfig.getInstance().putBoolean("PHOTOWALLISOPEN", false);
                // PHOTOWALLISOPEN is recorded as false before the teardown in closeFg.
                closeFg();
            } else if (viewId.getId() == R.id.photo_wall_detail) {
                //详情
                if (currentSelectAdjunctBeanPosition >= 0) {
                    // Toggles the detail view. When it is hidden, extra_direction is emptied first
                    // so rows from a previously shown photo are not left behind.
                    // createDetailDialog then fills the scroll view for the selected bean. Sizing
                    // is posted because heights are known only after layout.
                    if (sv_photo_wall_detail.getVisibility() == View.GONE) {
                        LinearLayout extra_direction = sv_photo_wall_detail.findViewById(R.id.extra_direction);
                        extra_direction.removeAllViews();
                        MPhotoShowActivity.createDetailDialog(activity, mMarkers.get(currentSelectAdjunctBeanPosition).bean, getMZPicturePath(mMarkers.get(currentSelectAdjunctBeanPosition).bean), sv_photo_wall_detail);
                        sv_photo_wall_detail.setVisibility(View.VISIBLE);
                        sv_photo_wall_detail.post(new Runnable() {
                            @Override
                            public void run() {
                                View extra_direction = sv_photo_wall_detail.findViewById(R.id.extra_direction);
                                extra_direction.invalidate();
                                LinearLayout linearLayout = (LinearLayout) sv_photo_wall_detail.getChildAt(0);
                                // measure(0, 0) passes an UNSPECIFIED spec in both directions,
                                // giving the content's natural height. That height is used when
                                // getHeight still reports 0 because the view has not been laid out
                                // yet.
                                linearLayout.measure(0, 0);
                                int height = linearLayout.getHeight();
                                if (height == 0) {
                                    int h = linearLayout.getMeasuredHeight();
                                    height = h;
                                }
                                int topviewH = topview_datu_iv.getHeight();
                                int detail_w = Utils.dpToPx(activity, 300);

                                FrameLayout.LayoutParams layoutParams;
                                // Short content is shown at its own height plus 60 px. Otherwise
                                // the height is the preview image height minus 80 px. Example at
                                // density 2 with topviewH 1000: the limit is 1000 - 160 = 840, so
                                // content of 500 gives 560, and content of 900 gives 920.
                                if (height < topviewH - Utils.dpToPx(activity, 80)) {
                                    int detail_h = height + 60;
                                    layoutParams = new FrameLayout.LayoutParams(detail_w, detail_h);
                                } else {
                                    layoutParams = new FrameLayout.LayoutParams(detail_w, topviewH - 80);
                                }
                                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                                layoutParams.topMargin = 10;
                                layoutParams.bottomMargin = 10;
                                sv_photo_wall_detail.setLayoutParams(layoutParams);

                                sv_photo_wall_detail.invalidate();
                            }
                        });
                    } else {
                        sv_photo_wall_detail.setVisibility(View.GONE);
                    }
                }
            } else if (viewId.getId() == R.id.photo_rotate_left) {
                //旋转
                float iv_w = topview_datu_iv.getWidth();
                // Each tap turns the image a further 90 degrees, cycling 0, 90, 180, 270 and back
                // to 0, and resizes the view from its current width and height. At 90 and 270, a
                // wide image takes the panel height minus 35dp as its width, and a tall image
                // takes the panel width minus 10dp as its height. At 180 and 0, a wide image gets
                // a height of 350dp, and a tall image gets the panel height minus 35dp. The other
                // side follows the aspect ratio.
                float iv_h = topview_datu_iv.getHeight();
                // 350dp in pixels, for example 1050 px at density 3.
                int iv_max = (int) (350 * displayMetrics.density);
                if (rotateX == 0) {
                    rotateX = 90;
                    topview_datu_iv.setRotation(rotateX);

                    if (iv_w > iv_h) {
                        //图是长图,先让两个高度一致,再排除底部区域,得到自适应
                        int r_max = photo_wall_topview.getHeight() - Utils.dpToPx(activity, 30) - Utils.dpToPx(activity, 5);
                        float rateVS = iv_h / iv_w;
                        int r_w = r_max;
                        // Example: panel height 1000 px at density 2 gives r_max = 1000 - 60 - 10
                        // = 930. An 800 by 600 view then has rateVS 0.75 and r_h 697.
                        int r_h = (int) (r_w * rateVS);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(r_w, r_h);
                        topview_datu_iv.setLayoutParams(lp);
                    } else {
                        // 竖图
                        float r_max = (photo_wall_topview.getWidth() - Utils.dpToPx(activity, 10));
                        float rateVS = iv_w / iv_h;
                        float r_w = r_max * rateVS;
                        float r_h = r_max;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) r_w, (int) r_h);
                        topview_datu_iv.setLayoutParams(lp);
                    }
                } else if (rotateX == 90) {
                    rotateX = 180;
                    topview_datu_iv.setRotation(rotateX);

                    if (iv_w > iv_h) {
                        //图是长图,先让两个高度一致,再排除底部区域,得到自适应
                        int r_h = iv_max;
                        float rateVS = iv_w / iv_h;
                        // Example: at density 2, r_h is 700, and an 800 by 600 view gives a width
                        // of 700 * 1.333 = 933.
                        float r_w = (int) (r_h * (rateVS));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) r_w, r_h);
                        topview_datu_iv.setLayoutParams(lp);
                    } else {
                        // 竖图
                        float r_max = (photo_wall_topview.getHeight() - Utils.dpToPx(activity, 30) - Utils.dpToPx(activity, 5));
                        float rateVS = iv_w / iv_h;
                        float r_w = r_max * rateVS;
                        float r_h = r_max;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) r_w, (int) r_h);
                        topview_datu_iv.setLayoutParams(lp);
                    }

                } else if (rotateX == 180) {
                    rotateX = 270;
                    topview_datu_iv.setRotation(rotateX);

                    if (iv_w > iv_h) {
                        int r_max = photo_wall_topview.getHeight() - Utils.dpToPx(activity, 30) - Utils.dpToPx(activity, 5);
                        float rateVS = iv_h / iv_w;
                        int r_w = r_max;
                        int r_h = (int) (r_w * rateVS);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(r_w, r_h);
                        topview_datu_iv.setLayoutParams(lp);
                    } else {
                        // 竖图
                        float r_max = (photo_wall_topview.getWidth() - Utils.dpToPx(activity, 10));
                        float rateVS = iv_w / iv_h;
                        float r_w = r_max * rateVS;
                        float r_h = r_max;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) r_w, (int) r_h);
                        topview_datu_iv.setLayoutParams(lp);
                    }

                } else if (rotateX == 270) {
                    rotateX = 0;
                    topview_datu_iv.setRotation(rotateX);

                    if (iv_w > iv_h) {
                        int r_h = iv_max;
                        float rateVS = iv_w / iv_h;
                        float r_w = (int) (r_h * (rateVS));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) r_w, r_h);
                        topview_datu_iv.setLayoutParams(lp);
                    } else {
                        // 竖图
                        float r_max = (photo_wall_topview.getHeight() - Utils.dpToPx(activity, 30) - Utils.dpToPx(activity, 5));
                        float rateVS = iv_w / iv_h;
                        float r_w = r_max * rateVS;
                        float r_h = r_max;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) r_w, (int) r_h);
                        topview_datu_iv.setLayoutParams(lp);
                    }

                }
                topview_datu_iv.invalidate();

                // After every rotation, the inner frame is reset to the panel size minus 35dp in
                // height and 10dp in width, anchored bottom-centre.
                float r_h = (photo_wall_topview.getHeight() - Utils.dpToPx(activity, 30) - Utils.dpToPx(activity, 5));
                float r_w = (photo_wall_topview.getWidth() - Utils.dpToPx(activity, 10));
                LinearLayout.LayoutParams f_lp = new LinearLayout.LayoutParams((int) r_w, (int) r_h);
                f_lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                photo_wall_topview_fl.setLayoutParams(f_lp);
                photo_wall_topview_fl.invalidate();
                photo_wall_topview.invalidate();

            } else if (viewId.getId() == R.id.photo_wall_put_it_away) {
                //放下
                photo_wall_bottomview.setVisibility(View.GONE);
                // Hiding the strip shows the reopen button, and the reopen button reverses both
                // visibilities.
                photo_wall_open.setVisibility(View.VISIBLE);
            } else if (viewId.getId() == R.id.photo_wall_open) {
                //打开
                photo_wall_bottomview.setVisibility(View.VISIBLE);
                photo_wall_open.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Whether the preview panel counts as shown. refreshPWShow returns early when it is false, and
     * a finished background decode drops its bitmap when it is false.
     */
    private boolean topViewIsShowing = false;
    /**
     * True until an overlay is first placed, and set back to true when the overlay is switched off
     * with no selection. While true, onPhotoWallItemClick always loads the preview.
     */
    private boolean topViewIsFirstShow = true;
    private int currentSelectAdjunctBeanPosition = -1;//当前点击的在列表中的位置
    /**
     * The list behind the adapter. The handler clears and refills it in place, while setData
     * replaces the reference.
     */
    private List<PhotoOverlayLayer.Marker> mMarkers = new ArrayList<>();
    /**
     * Copy of the list last given to the adapter. The handler compares MZGUIDs in order against it
     * to skip redundant setData calls.
     */
    private List<PhotoOverlayLayer.Marker> oldMarkers = new ArrayList<>();

    /**
     * The image's current rotation in degrees, always one of 0, 90, 180 or 270. refreshPWShow
     * resets it to 0.
     */
    private int rotateX = 0;
    private int rotateY = 0;
    /**
     * MZGUID of the selected gallery item, or "" for none. onItemClick compares it with the
     * clicked row's view tag.
     */
    private String clickViewMzguid = "";
    /**
     * Parses ADJUNCT_TIME as a 14-digit year, month, day, hour, minute and second string. format2
     * renders only the day, with Chinese year, month and day marks.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * 0 means no mode, 1 means the preview panel is used, and 2 means the photo is placed on the
     * map. The value is pushed to the adapter with setCurrentType.
     */
    private int currentType = 0;

    /**
     * Finds the views, applies the "ONLY" strip layout, and connects the shared click listener and
     * the drag listener. It also sets the horizontal layout manager; the handler attaches the
     * adapter later.
     */
    private void initView(View rootView) {
        photo_wall_topview = rootView.findViewById(R.id.photo_wall_topview);
        photo_wall_topview_fl = rootView.findViewById(R.id.photo_wall_topview_fl);
        photo_wall_bottomview = rootView.findViewById(R.id.photo_wall_bottomview);
        String str = MapzoneConfig.getInstance().getString("PHOTOWALLTYPE", "");
        // In ONLY mode, the strip spans the width minus a right margin of one third of the screen.
        // For example, a 1080 px width gives a 360 px margin.
        if (str.equalsIgnoreCase("ONLY")) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int w = width / 3;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.photo_bottom_view_h));
            params.gravity = Gravity.BOTTOM;
            params.rightMargin = w;
            photo_wall_bottomview.setLayoutParams(params);
        }
        close_pw_topview = rootView.findViewById(R.id.close_pw_topview);
        scale_big = rootView.findViewById(R.id.scale_big);
        pw_close = rootView.findViewById(R.id.pw_close);
        topview_datu_iv = rootView.findViewById(R.id.topview_datu_iv);
        photo_rotate_left = rootView.findViewById(R.id.photo_rotate_left);
        ImageView photo_wall_detail = rootView.findViewById(R.id.photo_wall_detail);
        photo_wall_progress_ll = rootView.findViewById(R.id.photo_wall_progress_ll);
        photo_wall_progress_ll_pro = rootView.findViewById(R.id.photo_wall_progress_ll_pro);
        photo_wall_progress_ll_pro.setmProgress(0);

        photo_create_date = rootView.findViewById(R.id.photo_create_date);
        sv_photo_wall_detail = rootView.findViewById(R.id.sv_photo_wall_detail);
        // mutate gives this view its own copy of the background drawable, so setting alpha to 160
        // out of 255 does not change other views that share the resource.
        sv_photo_wall_detail.getBackground().mutate().setAlpha(160);
        photo_wall_progress_wv = rootView.findViewById(R.id.photo_wall_progress_wv);

        close_pw_topview.setOnClickListener(defaultViewListen);

        scale_big.setOnClickListener(defaultViewListen);

        photo_rotate_left.setOnClickListener(defaultViewListen);

        photo_wall_detail.setOnClickListener(defaultViewListen);

        pw_close.setOnClickListener(defaultViewListen);

        photo_wall_topview.setOnTouchListener(this);

        photo_wall_put_it_away = rootView.findViewById(R.id.photo_wall_put_it_away);
        photo_wall_put_it_away.setOnClickListener(defaultViewListen);

        photo_wall_open = rootView.findViewById(R.id.photo_wall_open);
        photo_wall_open.setOnClickListener(defaultViewListen);

        myHorizontalScrollView = rootView.findViewById(R.id.id_horizontalScrollView);
        // Change animations are turned off so the frequent notifyItemChanged calls for selection
        // redraw rows without a cross-fade. The cast expects the RecyclerView's default animator.
        DefaultItemAnimator animation = (DefaultItemAnimator) myHorizontalScrollView.getItemAnimator();
        animation.setSupportsChangeAnimations(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        myHorizontalScrollView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Target path of the download in progress.
     */
    private String mzPicturePath;
    /**
     * False while a download runs; the finish and error callbacks set it back to true. onItemClick
     * ignores every click while it is false.
     */
    private boolean isDownloadFinish = true;
    private View downloadView = null;


    /**
     * Branches on which child of the row was tapped: delete, add-to-map toggle, view toggle,
     * download, or the row itself for selection. The whole method does nothing while a download
     * runs, and exceptions are printed.
     */
    @Override
    public void onItemClick(View view, int position, View parentView) {
        if (!isDownloadFinish) {
            return;
        }
        this.parentView = parentView;
        try {
            if (view.getId() == R.id.pw_iv_delete) {
                /**
                 * 删除图片，
                 * */
                if (mMarkers.size() > position) {
                    checkAdjunct(mMarkers.get(position));
                }
            } else if (view.getId() == R.id.pw_iv_tianjia) {
                //添加到地图
                if (currentType != 2) {
                    // The add button toggles between modes 2 and 0. Coming from preview mode
                    // closes the panel before addPhotoToMap runs.
                    if (currentType == 1) {
                        topViewIsShowing = false;
                        topview_datu_iv.setImageBitmap(null);
                        photo_wall_topview.setVisibility(View.GONE);
                    }
                    currentType = 2;
                    addPhotoToMap();
                } else {
                    currentType = 0;
                    if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() != null) {
                        mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                        mainMapControl.refreshByCache();
                    }
                }
                galleryAdapter.setCurrentType(currentType);
                //刷新数据
                int size = mMarkers.size();
                // Only the selected marker's row is redrawn. The lookup reads currentMarker, so a
                // selection must exist.
                for (int i = 0; i < size; i++) {
                    if (mMarkers.get(i).bean.getMZGUID().equals(currentMarker.bean.getMZGUID())) {
                        galleryAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else if (view.getId() == R.id.pw_iv_chakan) {
                //查看图片
                if (currentType != 1) {
                    // The view button switches to mode 1, removing the overlay if mode 2 was
                    // active, and refresh loads the selected photo. Tapping it again returns to
                    // mode 0 and hides the panel.
                    if (currentType == 2) {
                        if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() != null) {
                            mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                            mainMapControl.refreshByCache();
                        }
                    }
                    topViewIsShowing = true;
                    currentType = 1;
                    photo_wall_topview.setVisibility(View.VISIBLE);
                    refresh();

                } else {
                    topview_datu_iv.setImageBitmap(null);
                    photo_wall_topview.setVisibility(View.GONE);
                    topViewIsShowing = false;
                    currentType = 0;
                }
                //刷新数据
                galleryAdapter.setCurrentType(currentType);
                int size = mMarkers.size();
                for (int i = 0; i < size; i++) {
                    if (mMarkers.get(i).bean.getMZGUID().equals(currentMarker.bean.getMZGUID())) {
                        galleryAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else if (view.getId() == R.id.pw_iv_download) {
                // Download needs a network connection and uses the selected marker's path. A file
                // that already exists is not downloaded again.
                if (!NetWorkUtils.isNetworkConnected(activity)) {
                    AlertDialogs.showCustomViewDialog(activity, "没有网络，无法下载。");
                    return;
                }
                //如果本地不存在，就去下载
                String currentPhotoPath = getMZPicturePath(currentMarker.bean) + "/" + currentMarker.bean.getAdjunctName();
                this.mzPicturePath = currentPhotoPath;
                if (isDownloadFinish) {
                    File file = new File(currentPhotoPath);
                    if (!file.exists()) {
                        isDownloadFinish = false;
                        downloadView = parentView;
                        // Progress updates go to photoWallProgressListener and completion to
                        // downloadListen. downloadView keeps the row the download started from.
                        AdjunctNetWorkHelper.downloadAdjunct(activity, currentMarker.bean, mzPicturePath, downloadListen, photoWallProgressListener);
                    }
                } else {
                    AlertDialogs.showCustomViewDialog(activity, "请等待图片下载完成，不支持多张同时下载。");
                }

            } else {
                //点击列表项本身
                Log.e("onItemClick", "" + System.currentTimeMillis());
                // Tapping a row closes the detail view first, if it is open.
                if (sv_photo_wall_detail != null && sv_photo_wall_detail.getVisibility() == View.VISIBLE) {
                    sv_photo_wall_detail.setVisibility(View.GONE);
                }
                // Three cases, using the row's view tag as its MZGUID: nothing selected means
                // select this row, the same tag means deselect it, and a different tag means move
                // the selection here.
                if (TextUtils.isEmpty(clickViewMzguid)) {
                    //如果当前没有选中任何图片
                    currentMarker = mMarkers.get(position);
                    if (photoWallListen != null) {
                        photoWallListen.selectMarker(currentMarker.bean);
                    }
                    currentSelectAdjunctBeanPosition = position;
                    clickViewMzguid = (String) view.getTag();
                    int size = mMarkers.size();
                    for (int i = 0; i < size; i++) {
                        String id = mMarkers.get(i).bean.getMZGUID();
                        if (id.equals(clickViewMzguid)) {
                            galleryAdapter.setCurrentClickItem(mMarkers.get(i));
                            galleryAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    mainMapControl.getGeoMap().getPhotoOverlayLayer().setPhotoWallClickMarker(currentMarker);
                    // In mode 1 the photo appears in the preview. In mode 2 it becomes the map's
                    // selected marker and is placed as an overlay. In mode 0 only the highlight
                    // changes.
                    if (currentType == 1) {
                        onPhotoWallItemClick(view, position);
                    } else if (currentType == 2) {
                        mainMapControl.getGeoMap().getPhotoOverlayLayer().setSelectMarker(currentMarker);
                        if (currentType == 1) {
                            onPhotoWallItemClick(view, position);
                        } else if (currentType == 2) {
                            addPhotoToMap();
                        }
                    }
                } else if (clickViewMzguid.equals(view.getTag())) {
                    //如果跟当前选中的是同一个
                    if (photoWallListen != null) {
                        photoWallListen.clearSelectMarker(currentMarker.bean);
                    }
                    galleryAdapter.setCurrentClickItem(null);
                    galleryAdapter.notifyItemChanged(currentSelectAdjunctBeanPosition);
                    // Resets the background of the row's currently visible view to white.
                    myHorizontalScrollView.getLayoutManager().findViewByPosition(currentSelectAdjunctBeanPosition).setBackgroundColor(Color.WHITE);
                    clickViewMzguid = "";
                    this.currentMarker = null;
                    currentSelectAdjunctBeanPosition = -1;
                    photo_wall_topview.setVisibility(View.INVISIBLE);
                    // topViewIsShowing is cleared only when there is no aerial overlay. The check
                    // runs before the overlay is removed below.
                    if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() == null) {
                        topViewIsShowing = false;
                    }
                    mainMapControl.getGeoMap().getPhotoOverlayLayer().setSelectMarker(null);
                    mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                    mainMapControl.refreshByCache();
                } else {
                    Log.e("onItemClick", "" + System.currentTimeMillis());
                    // The previous bean is kept so changeSelectMarker receives both the new and
                    // the old selection.
                    AdjunctBean bean = null;
                    if (currentMarker != null) {
                        bean = currentMarker.bean;
                    }
                    currentSelectAdjunctBeanPosition = position;
                    currentMarker = mMarkers.get(position);

                    // Removes the highlight from the old row, found by clickViewMzguid in the
                    // adapter's list, before clickViewMzguid is overwritten.
                    List<PhotoOverlayLayer.Marker> msList = galleryAdapter.getData();
                    int listSize = msList.size();
                    for (int i = 0; i < listSize; i++) {
                        String id = msList.get(i).bean.getMZGUID();
                        if (id.equals(clickViewMzguid)) {
                            galleryAdapter.setCurrentClickItem(null);
                            galleryAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    Log.e("onItemClick", "" + System.currentTimeMillis());
                    clickViewMzguid = (String) view.getTag();

                    int size = mMarkers.size();
                    for (int i = 0; i < size; i++) {
                        String id = mMarkers.get(i).bean.getMZGUID();
                        if (id.equals(clickViewMzguid)) {

                            galleryAdapter.setCurrentClickItem(mMarkers.get(i));
                            galleryAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    Log.e("onItemClick", "" + System.currentTimeMillis());
                    mainMapControl.getGeoMap().getPhotoOverlayLayer().setPhotoWallClickMarker(currentMarker);
                    Log.e("onItemClick", "" + System.currentTimeMillis());
                    if (currentType == 1) {
                        onPhotoWallItemClick(view, position);
                    } else if (currentType == 2) {
                        mainMapControl.getGeoMap().getPhotoOverlayLayer().setSelectMarker(currentMarker);
                        if (currentType == 1) {
                            onPhotoWallItemClick(view, position);
                        } else if (currentType == 2) {
                            addPhotoToMap();
                        }
                    }

                    if (photoWallListen != null) {
                        photoWallListen.changeSelectMarker(currentMarker.bean, bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press goes through the same permission check as the delete button.
     */
    @Override
    public void onItemLongClick(View view, int position, View parentView) {
        //做检测点击，然后删除的操作。
        if (mMarkers.size() > position) {
            checkAdjunct(mMarkers.get(position));
        }
    }

    /**
     * Clears any pan and rotation, then chooses among three paths. On the first show it forces the
     * panel visible and loads the image. If the panel is already showing it reloads. Otherwise it
     * only reveals the panel, and only when no aerial overlay exists, without loading an image.
     */
    private void onPhotoWallItemClick(View view, int position) {
        topview_datu_iv.setTranslationX(0);
        topview_datu_iv.setTranslationY(0);
        topview_datu_iv.setRotation(0);
        getMZPicturePath(currentMarker.bean);

        if (topViewIsFirstShow) {
            topViewIsShowing = true;
            refreshPWShow(currentMarker);
        } else if (topViewIsShowing) {
            refreshPWShow(currentMarker);
        } else {
            if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() == null) {
                photo_wall_topview.setVisibility(View.VISIBLE);
                topViewIsShowing = true;
            }
        }
    }

    /**
     * Layout bounds of the panel, used to limit dragging. An empty rect makes the next drag
     * capture the bounds again.
     */
    private Rect rect;
    /**
     * Increased on every refreshPWShow call. Each background decode keeps the value it started
     * with and applies its bitmap only if the value still matches. For example, tapping A and then
     * B quickly gives A seq 1 and B seq 2, so A's late result is dropped.
     */
    private int decodeSeq = 0;

    /**
     * decodeSeq is increased before the early returns, so even a call that shows nothing cancels
     * any decode still pending. The method reads the image size without decoding it, sizes the
     * panel, frame and image for the device orientation, then decodes a subsampled bitmap off the
     * main thread. A missing file shows a placeholder and hides the rotate and enlarge buttons.
     */
    private void refreshPWShow(PhotoOverlayLayer.Marker currentMarker) {
        rotateX = 0;
        decodeSeq++;
        Log.e("refreshPWShow", "" + displayMetrics.widthPixels);
        if (!topViewIsShowing) return;
        if (currentMarker == null) {
            return;
        }
        String currentPhotoPath = getMZPicturePath(currentMarker.bean) + File.separator + currentMarker.bean.getAdjunctName();
        topview_datu_iv.setBackgroundColor(Color.WHITE);

        File file = new File(currentPhotoPath);
        if (file.exists()) {
            if (photo_rotate_left.getVisibility() != View.VISIBLE) {
                photo_rotate_left.setVisibility(View.VISIBLE);
            }
            if (scale_big.getVisibility() != View.VISIBLE) {
                scale_big.setVisibility(View.VISIBLE);
            }
            try {
                // A malformed ADJUNCT_TIME throws ParseException, which is caught at the end of
                // this block and skips everything after it, including sizing and image loading.
                if (currentMarker.bean.getAdjunctTime() != null && !TextUtils.isEmpty(currentMarker.bean.getAdjunctTime())) {
                    Date parse = format.parse(currentMarker.bean.getAdjunctTime());
                    photo_create_date.setText(format2.format(parse));
                }

                // With inJustDecodeBounds set, decodeFile fills in only outWidth and outHeight and
                // returns no bitmap.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(currentPhotoPath, options);
                float outHeight = options.outHeight;
                float outWidth = options.outWidth;
                // Base size is 350dp high, with the width following the aspect ratio. At density
                // 2, a 4000 by 3000 image gives iv_h 700 and iv_w 933.
                int iv_h = (int) (350 * displayMetrics.density);
                int iv_w = (int) (350 * displayMetrics.density * (outWidth / outHeight));
                float layoutH = 0;
                float layoutW = 0;

                FrameLayout.LayoutParams lp;
                // 使照片的最终显示方式最适合的横纵比
                if (MapzoneConfig.getInstance().getIntValue("AppScreenOrientation", 1) == 2) {
                    // 设备屏幕是横屏
                    if ((displayMetrics.widthPixels < iv_w && displayMetrics.heightPixels < iv_h) || iv_w > displayMetrics.widthPixels / 3 * 2 || iv_h > displayMetrics.heightPixels - Utils.dpToPx(activity, 20)) {
                        // 图片直接显示不下
                        iv_h =  displayMetrics.heightPixels - Utils.dpToPx(activity, 60);
                        // Landscape rule: the image is too large when both sides exceed the
                        // screen, when its width exceeds two thirds of the screen width, or when
                        // its height exceeds the screen height minus 20dp. It is then 60dp shorter
                        // than the screen; a wide image keeps its aspect ratio and a tall one
                        // takes two thirds of the width. Example: screen 1920 by 1000 at density 2
                        // with a 4000 by 1000 image gives iv_w 2800 > 1280, so iv_h becomes 880
                        // and iv_w 3520.
                        float rateVSWH = outWidth / outHeight;
                        if(outHeight<outWidth){
                            // 图片是长图
                            iv_w = (int) (iv_h * rateVSWH);
                        } else {
                            iv_w = displayMetrics.widthPixels / 3 * 2;
                        }

                        // The panel is 10dp wider and 35dp taller than the image, while the frame
                        // is only 5dp taller. The panel therefore keeps 30dp of height beyond the
                        // frame.
                        lp = new FrameLayout.LayoutParams(iv_w + Utils.dpToPx(activity, 10), iv_h + Utils.dpToPx(activity, 35));
                        layoutH = iv_h + Utils.dpToPx(activity, 5);
                        layoutW = iv_w + Utils.dpToPx(activity, 10);
                        lp.gravity = Gravity.CENTER;
                    } else {
                        // When the image fits, a tall image gets a panel width of 500dp, capped at
                        // the screen width minus 10dp. A wide image uses its computed width.
                        int iv_max = (int) (500 * displayMetrics.density);
                        if (outWidth < outHeight) {
                        // 竖图
                            if (iv_max > displayMetrics.widthPixels) {
                                iv_max = displayMetrics.widthPixels - Utils.dpToPx(activity, 10);
                            }
                        } else {
                            iv_max = iv_w;
                        }
                        lp = new FrameLayout.LayoutParams(iv_max + Utils.dpToPx(activity, 10), iv_h + Utils.dpToPx(activity, 35));
                        layoutH = iv_h + Utils.dpToPx(activity, 5);
                        layoutW = iv_max + Utils.dpToPx(activity, 10);
                        lp.gravity = Gravity.CENTER;
                    }
                } else {
                    // 设备屏幕是竖屏
                    if (iv_h > iv_w) {
                        // 图片是竖图
                        int iv_max = (int) (500 * displayMetrics.density);
                        // Tall image on a portrait screen: the panel width starts at 500dp and is
                        // capped at the screen width minus 10dp. For example, a 1080 px screen at
                        // density 3 gives 1500, which is capped to 1050. The image view keeps iv_w
                        // by iv_h.
                        if (iv_max > displayMetrics.widthPixels) {
                            iv_max = displayMetrics.widthPixels - Utils.dpToPx(activity, 10);
                        }
                        lp = new FrameLayout.LayoutParams(iv_max + Utils.dpToPx(activity, 10), iv_h + Utils.dpToPx(activity, 35));
                        layoutH = iv_h + Utils.dpToPx(activity, 5);
                        layoutW = iv_max + Utils.dpToPx(activity, 10);
                        lp.gravity = Gravity.CENTER;
                    } else {
                        // 图片是长图或正方形
                        if (iv_w > displayMetrics.widthPixels) {
                            // For a wide or square image on a portrait screen, only the width is
                            // capped, at the screen width minus 10dp; iv_h is left at 350dp.
                            iv_w = displayMetrics.widthPixels - Utils.dpToPx(activity, 10);
                        }
                        lp = new FrameLayout.LayoutParams(iv_w + Utils.dpToPx(activity, 10), iv_h + Utils.dpToPx(activity, 35));
                        layoutH = iv_h + Utils.dpToPx(activity, 5);
                        layoutW = iv_w + Utils.dpToPx(activity, 10);
                        lp.gravity = Gravity.CENTER;
                    }
                }

                // The panel is shown and sized at once, before the background decode finishes.
                photo_wall_topview.setVisibility(View.VISIBLE);
                photo_wall_topview.setLayoutParams(lp);
                photo_wall_topview.invalidate();

                LinearLayout.LayoutParams f_lp = new LinearLayout.LayoutParams((int) layoutW, (int) layoutH);
                f_lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                photo_wall_topview_fl.setLayoutParams(f_lp);
                photo_wall_topview_fl.invalidate();


                // rect is emptied here, and onTouch refills it as the drag bounds once the new
                // size has been laid out.
                if (rect != null) {
                    // Emptying the rect makes the next drag capture the resized panel's bounds.
                    rect.setEmpty();
                }

                // The sample size is the source size divided by the target along the longer side,
                // truncated and at least 1. For example, 4000 wide for an iv_w of 933 gives 4.
                // BitmapFactory rounds this down to a power of two, so 6 decodes as 4.
                int inSampleSize = 1;
                if (outWidth > outHeight) {
                    inSampleSize = (int) (outWidth / iv_w);
                } else {
                    inSampleSize = (int) (outHeight / iv_h);
                }
                if (inSampleSize < 1) {
                    inSampleSize = 1;
                }
                options.inJustDecodeBounds = false;
                //设置缓存
                options.inPurgeable = true;
                //设置缩放比例
                options.inSampleSize = inSampleSize;

                // seq is captured on the UI thread before the decode starts and is compared again
                // on the UI thread afterwards.
                final int seq = decodeSeq;
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, options);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A bitmap is dropped if a newer refresh started or the panel was
                                // closed while decoding ran.
                                if (seq == decodeSeq && topViewIsShowing) {
                                    topview_datu_iv.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });

                // The image view gets the base iv_w by iv_h, while the panel and frame use the
                // widths chosen above, which can differ from it.
                LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(iv_w, iv_h);
                topview_datu_iv.setLayoutParams(iv_lp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Without a local file, a placeholder drawable is shown. The row's download button
            // fetches the file.
            photo_rotate_left.setVisibility(View.INVISIBLE);
            scale_big.setVisibility(View.INVISIBLE);
            topview_datu_iv.setImageResource(R.drawable.photo_by_network2);
        }
    }

    /**
     * Each callback hands off to the UI thread through runOnUiThread before touching views. The
     * percentage is downloadSize over totalSize, truncated; for example, 2.5 out of 10 gives 25.
     * Mode 1 uses the panel's ring and mode 0 the row's ring; no progress is drawn in mode 2.
     */
    private AdjunctNetWorkHelper.PhotoWallProgressListener photoWallProgressListener = new AdjunctNetWorkHelper.PhotoWallProgressListener() {
        @Override
        public void refreshProgress(float totalSize, float downloadSize) {
            Log.e("refreshProgress", totalSize + "   " + downloadSize);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Requiring both sizes to be positive avoids dividing by zero and ignores
                    // updates before the first bytes arrive.
                    if (totalSize > 0 && downloadSize > 0) {
                        if (currentType == 1) {
                            if (photo_wall_progress_ll.getVisibility() == View.GONE) {
                                photo_wall_progress_ll.setVisibility(View.VISIBLE);
                            }
                            int i = (int) ((downloadSize / totalSize) * 100);
                            photo_wall_progress_ll_pro.setmProgress(i);
                            photo_wall_progress_ll_pro.setmText(i + "");

                            // Completion is detected by exact equality of the two sizes, which
                            // resets and hides the ring.
                            if (downloadSize == totalSize) {
                                //关闭
                                photo_wall_progress_ll_pro.setmProgress(0);
                                photo_wall_progress_ll.setVisibility(View.GONE);
                            }
                        } else if (currentType == 0) {
                            if (parentView != null) {
                                // The row ring is looked up only once per download, inside the
                                // parentView of the latest click.
                                if (circleProgressBar == null) {
                                    circleProgressBar = parentView.findViewById(R.id.photo_wall_progress_pro_item);
                                    circleProgressBar.setVisibility(View.VISIBLE);
                                }
                                int i = (int) ((downloadSize / totalSize) * 100);
                                circleProgressBar.setmProgress(i);
                                circleProgressBar.setmText(i + "");
                                if (downloadSize == totalSize) {
                                    //关闭
                                    circleProgressBar.setmProgress(0);
                                    circleProgressBar.setVisibility(View.GONE);
                                    circleProgressBar = null;
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void showErrorMsg(String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isDownloadFinish = true;
                    if (circleProgressBar != null) {
                        circleProgressBar.setmProgress(0);
                        circleProgressBar.setVisibility(View.GONE);
                        circleProgressBar = null;
                    }
                    if (msg.contains("No address")) {
                        Toast.makeText(activity, "下载失败：没有配置服务地址或服务地址配置错误，请检查。", Toast.LENGTH_LONG).show();
                    } else if (msg.contains("404")) {
                        Toast.makeText(activity, "下载失败：服务器请求失败", Toast.LENGTH_LONG).show();
                    } else if (msg.contains("500") || msg.contains("501") || msg.contains("502") || msg.contains("503") || msg.contains("504") || msg.contains("504")) {
                        Toast.makeText(activity, "下载失败：服务器存在问题，请求失败。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "下载失败：" + msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    };

    /**
     * Unregistering stops the map control from delivering marker lists to this destroyed fragment.
     */
    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        mainMapControl.setPhotoWallSelected(null);
    }

    //管理是否开启了图钉图层
    @Override
    public void onResume_try() throws Exception {
        // Records the photo layer as open and turns it on only if it is off, redrawing from cache.
        // This reverses what closeFg does.
        super.onResume_try();
        MapzoneConfig.getInstance().putBoolean("photolayer_is_open", true);
        if (!mainMapControl.getIsShowPhotoLayer()) {
            mainMapControl.setShowPhotoLayer(true);
            mainMapControl.getGeoMap().reRedrawUseCache();
        }
    }

    /**
     * Marker count last used to size the strip, or -1 if the strip has never been sized.
     */
    private int oldMarkersSize = -1;

    /**
     * Sizes the strip. In ONLY mode the width is fixed. Otherwise it computes how many thumbnails
     * fit: the screen width minus two 60dp margins and 40dp, divided by the thumbnail width.
     * Example at density 3 on a 2400 px screen with 270 px thumbnails: maxW is 1920 and num is 7.
     * Then 5 markers give a centred width of 5 * 270 + 120 = 1470 px, 10 markers fill the width
     * between 60dp margins, and 2 markers get the width of 3. When num is 3 or less the strip
     * always fills the width.
     */
    public void refreshPhotoWallWith() {
        try {
            String str = MapzoneConfig.getInstance().getString("PHOTOWALLTYPE", "");
            if (str.equalsIgnoreCase("ONLY")) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int w = width / 3;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.photo_bottom_view_h));
                params.gravity = Gravity.BOTTOM;
                params.rightMargin = w;
                photo_wall_bottomview.setLayoutParams(params);
            } else {
                // Returns early when the count matches the last sizing, so a new list of the same
                // length keeps the earlier width.
                if (oldMarkersSize != -1 && mMarkers.size() == oldMarkersSize) {
                    return;
                }
                oldMarkersSize = mMarkers.size();
                float maxW = displayMetrics.widthPixels - Utils.dpToPx(activity, 60) * 2 - Utils.dpToPx(activity, 40);
                float iv_w = activity.getResources().getDimension(R.dimen.photo_wall_iv_w);
                int num = (int) (maxW / iv_w);

                FrameLayout.LayoutParams layoutParams = null;
                if (3 < num) {
                    if (mMarkers.size() <= num && mMarkers.size() > 3) {
                        layoutParams = new FrameLayout.LayoutParams((int) (iv_w * mMarkers.size() + Utils.dpToPx(activity, 40)),
                                (int) getResources().getDimension(R.dimen.photo_bottom_view_h));
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                        layoutParams.bottomMargin = Utils.dpToPx(activity, 15);
                        photo_wall_bottomview.setLayoutParams(layoutParams);
                    } else if (mMarkers.size() > num) {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.photo_bottom_view_h));
                        layoutParams.gravity = Gravity.BOTTOM;
                        layoutParams.rightMargin = Utils.dpToPx(activity, 60);
                        layoutParams.leftMargin = Utils.dpToPx(activity, 60);
                        layoutParams.bottomMargin = Utils.dpToPx(activity, 15);
                        photo_wall_bottomview.setLayoutParams(layoutParams);
                    } else if (mMarkers.size() <= 3) {
                        layoutParams = new FrameLayout.LayoutParams((int) (iv_w * 3 + Utils.dpToPx(activity, 40)),
                                (int) getResources().getDimension(R.dimen.photo_bottom_view_h));
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                        layoutParams.bottomMargin = Utils.dpToPx(activity, 15);
                        photo_wall_bottomview.setLayoutParams(layoutParams);
                    }
                } else {
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.photo_bottom_view_h));
                    layoutParams.gravity = Gravity.BOTTOM;
                    layoutParams.rightMargin = Utils.dpToPx(activity, 60);
                    layoutParams.leftMargin = Utils.dpToPx(activity, 60);
                    layoutParams.bottomMargin = Utils.dpToPx(activity, 15);
                }
                if (layoutParams != null) {
                    photo_wall_bottomview.setLayoutParams(layoutParams);
                }
            }
            // The invalidate is posted through runOnUiThread, so it runs on the UI thread
            // whichever thread called.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photo_wall_bottomview.invalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取当前被选中的Marker
    private PhotoOverlayLayer.Marker getSelectPhoto() {
        // Reads the selection held by the map's photo overlay layer. The handler's -2 path uses it
        // to adopt a selection made on the map.
        return mainMapControl.getGeoMap().getPhotoOverlayLayer().getSelectMarker();
    }

    //设置当前被选择的位置
    public void setCurrentSelectP(int p) {
        // Removes the highlight from the old position, then selects p, which must be a valid index
        // in mMarkers. A negative p only clears the highlight. clickViewMzguid is left unchanged.
        if (galleryAdapter != null) {
            galleryAdapter.setCurrentClickItem(null);
            galleryAdapter.notifyItemChanged(currentSelectAdjunctBeanPosition);
        }
        currentSelectAdjunctBeanPosition = p;
        if (currentSelectAdjunctBeanPosition >= 0) {
            currentMarker = mMarkers.get(currentSelectAdjunctBeanPosition);
            galleryAdapter.setCurrentClickItem(currentMarker);
            galleryAdapter.notifyItemChanged(currentSelectAdjunctBeanPosition);
        }
    }

    public void setData(List<PhotoOverlayLayer.Marker> mMarkers) {
        // Replaces the reference. The handler later clears and refills this same list, so the
        // caller's list is changed by this fragment.
        this.mMarkers = mMarkers;
    }

    /**
     * Clears pan and rotation, then takes currentMarker and clickViewMzguid from the selected
     * position before showing the preview. With no position, the existing currentMarker is shown,
     * or nothing if it is null.
     */
    public void refresh() {
        topview_datu_iv.setTranslationX(0);
        topview_datu_iv.setTranslationY(0);
        topview_datu_iv.setRotation(0);
        if (currentSelectAdjunctBeanPosition >= 0) {
            currentMarker = mMarkers.get(currentSelectAdjunctBeanPosition);
            clickViewMzguid = currentMarker.bean.getMZGUID();
        }
        refreshPWShow(currentMarker);
    }

    /**
     * When a download completes, a new marker built from the returned bean replaces the one at the
     * selected position, so the row refers to the downloaded bean. The download lock is released,
     * the photo is shown again for the current mode, and the row is highlighted again.
     */
    private AdjunctNetWorkHelper.IDownloadListen2 downloadListen = new AdjunctNetWorkHelper.IDownloadListen2() {
        @Override
        public void onDownloadFinish(AdjunctBean bean) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("onDownloadFinish", "下载完成");
                    PhotoOverlayLayer.Marker marker = new PhotoOverlayLayer.Marker(bean);
                    if (currentSelectAdjunctBeanPosition >= 0) {
                        // Remove and add at the same index keeps every other position unchanged.
                        mMarkers.remove(currentSelectAdjunctBeanPosition);
                        mMarkers.add(currentSelectAdjunctBeanPosition, marker);
                    }
                    currentMarker = marker;

                    isDownloadFinish = true;

                    if (galleryAdapter != null && currentMarker != null) {
                        if (currentType == 1) {
                            refreshPWShow(currentMarker);
                        } else if (currentType == 2) {
                            try {
                                addPhotoToMap();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        clickViewMzguid = currentMarker.bean.getMZGUID();
                        galleryAdapter.setCurrentClickItem(currentMarker);
                        galleryAdapter.notifyItemChanged(currentSelectAdjunctBeanPosition);
                    }
                }
            });
        }
    };

    public void closePhotoWallFullScreenPopWindow() {
    }

    /**
     * Callback from the map control. For type -1 with data loaded, it queries FS_DOCUMENT and
     * appends to the given list the rows whose MZGUID is not already in it. With PHOTOWALLTYPE
     * "ALL", the default, the query covers the current view bounds converted to WGS84. Any other
     * value matches the configured main-body guid and table id. The list and type are then posted
     * as message 111; other types skip the query.
     */
    @Override
    public void setSeleteWM(List<PhotoOverlayLayer.Marker> markers, int type) {
        Log.e("setSeleteWM", "setSeleteWM: ");
        // Message.obtain takes a message from the shared pool instead of allocating one.
        Message message = Message.obtain();
        if (DataManager.getInstance().isLoadData() && type == -1) {
            IDataProvider dataProvider = DataManager.getInstance().getZDBDataProvider();
            if (dataProvider != null) {
                String str = MapzoneConfig.getInstance().getString("PHOTOWALLTYPE", "ALL");
                RecordSet rs = null;
                if (str.equals("ALL")) {
                    MapViewTransform mapViewTransform = mainMapControl.getMapTransform();
                    Envelope viewBound = mapViewTransform.getViewBound();
                    // coordinateTransformation changes the envelope it receives and returns that
                    // same object when the systems differ.
                    Envelope transform = coordinateTransformation(viewBound);
                    Condition.ConditionBuilder builder = new Condition.ConditionBuilder();
                    builder.setRectRange(transform.getXMin(), transform.getYMin(), transform.getXMax(), transform.getYMax());
                    // The where clause comes from the ConditionBuilder rectangle range, applied to
                    // the converted bounds.
                    String mapViewSql = builder.getCondition().getWhereCause().toString();
                    String sql = "SELECT PK_UID,ADJUNCT_TYPE,MZGUID,PROJECT_ID,PROJECT_NAME,MAIN_BODY_TABLE_ID,MAIN_BODY_GUID,ADJUNCT_PATH,ADJUNCT_NAME_FORMAT,ADJUNCT_NAME" +
                            ",ADJUNCT_LON,ADJUNCT_LAT,ADJUNCT_TIME,ADJUNCT_UPLOAD_TIME,ADJUNCT_ORDER,ADJUNCT_INFO,ADJUNCT_AUTH FROM FS_DOCUMENT where " + mapViewSql;
                    rs = dataProvider.rawQuery(sql);
                } else {
                    String mzguid = MapzoneConfig.getInstance().getString("mzguid_by_show_photowall");
                    String tableName = MapzoneConfig.getInstance().getString("tablename_by_show_photowall");
                    if (!TextUtils.isEmpty(mzguid)) {
                        String sql = "SELECT PK_UID,ADJUNCT_TYPE,MZGUID,PROJECT_ID,PROJECT_NAME,MAIN_BODY_TABLE_ID,MAIN_BODY_GUID,ADJUNCT_PATH,ADJUNCT_NAME_FORMAT,ADJUNCT_NAME" +
                                ",ADJUNCT_LON,ADJUNCT_LAT,ADJUNCT_TIME,ADJUNCT_UPLOAD_TIME,ADJUNCT_ORDER,ADJUNCT_INFO,ADJUNCT_AUTH FROM FS_DOCUMENT where main_body_guid  like  '%" + escapeSql(mzguid) + "%' and MAIN_BODY_TABLE_ID ='" + escapeSql(tableName) + "' ";
                        rs = dataProvider.rawQuery(sql);
                    } else {
                        // With no guid configured, an alert is shown, rs stays null, and the list
                        // is posted unchanged.
                        AlertDialogs.showAlertDialog(activity, "获取照片失败！（mzguid为空）");
                    }
                }

                if (rs != null) {
                    if (rs.size() > 0) {
                        List<PhotoOverlayLayer.Marker> list = analysisRecordSet(rs);
                        if (list != null) {
                            int size = list.size();
                            int size2 = markers.size();
                            // Compares every row with every existing marker by MZGUID, and markers
                            // already present are kept. For example, markers A, B plus query
                            // results A, C give A, B, C.
                            for (int i = 0; i < size; i++) {
                                PhotoOverlayLayer.Marker marker = list.get(i);
                                String mzguid = marker.bean.getMZGUID();
                                boolean isHas = false;
                                for (int j = 0; j < size2; j++) {
                                    PhotoOverlayLayer.Marker re = markers.get(j);
                                    String reMZGUID = re.bean.getMZGUID();
                                    if (mzguid.equals(reMZGUID)) {
                                        isHas = true;
                                        break;
                                    }
                                }
                                if (!isHas) {
                                    markers.add(marker);
                                }
                            }
                        }
                    }
                }
            }
        }
        message.what = 111;
        message.obj = markers;
        message.arg1 = type;
        // A delay of 0 queues the message for the handler's next loop pass, so handling is
        // deferred even when the caller is on that thread.
        handler.sendMessageDelayed(message, 0);
    }

    /**
     * Returns the input unchanged when both SRIDs match. Otherwise it transforms the minimum
     * corner and the maximum corner in place and relabels the envelope with the target system.
     * Only these two corners are converted, so the result is the box they span.
     */
    private Envelope coordinateTransformation(Envelope envelope) {
        CoordinateSystem miniPhoto = envelope.getCoordinateSystem();
        CoordinateSystem srcCoordinate = coordinateSystem;
        if (miniPhoto.getSrid() == srcCoordinate.getSrid()) {
            return envelope;
        } else {

            GeoTransformer transformer = CoordinateSystem.getTransformer(miniPhoto, srcCoordinate);

            double[] p = new double[]{envelope.getXMin(), envelope.getYMin()};
            transformer.transform(p);
            envelope.setXMin(p[0]);
            envelope.setYMin(p[1]);

            p[0] = envelope.getXMax();
            p[1] = envelope.getYMax();

            transformer.transform(p);
            envelope.setXMax(p[0]);
            envelope.setYMax(p[1]);

            envelope.setCoordSystem(srcCoordinate);
        }
        return envelope;
    }

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs the
     * fragment. Message 111 carries the list and a type: -1 refreshes and keeps the current
     * selection, 101 selects a single marker chosen on the map, and -2 refreshes and takes the
     * selection from the overlay layer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                if (msg.what == 111) {

                    int type = msg.arg1;
                    List<PhotoOverlayLayer.Marker> markers = (List<PhotoOverlayLayer.Marker>) msg.obj;

                    if (type == -1) {

                        // Refilled in place, so an adapter already holding this list reference
                        // sees the new contents.
                        mMarkers.clear();
                        mMarkers.addAll(markers);
                        // An empty list resets the selection, hides the preview, empties the
                        // adapter and resizes the strip.
                        if (mMarkers.size() == 0) {
                            //没有照片
                            oldMarkers.clear();
                            currentMarker = null;
                            currentSelectAdjunctBeanPosition = -1;

                            if (photo_wall_topview != null) {
                                topview_datu_iv.setImageBitmap(null);
                                photo_wall_topview.setVisibility(View.GONE);
                                topViewIsShowing = false;
                            }

                            if (galleryAdapter != null) {
                                galleryAdapter.setData(mMarkers);
                            }
                            refreshPhotoWallWith();

                            return;
                        }

                        // An existing selection is found again by MZGUID to get its new index. If
                        // it is gone, the selection is cleared and preview mode falls back to mode
                        // 0.
                        if (currentMarker != null) {
                            boolean isHasMarker = false;
                            int size = mMarkers.size();
                            for (int i = 0; i < size; i++) {
                                String id = mMarkers.get(i).bean.getMZGUID();
                                if (currentMarker.bean.getMZGUID().equals(id)) {
                                    isHasMarker = true;
                                    currentSelectAdjunctBeanPosition = i;
                                    break;
                                }
                            }
                            if (!isHasMarker) {
                                currentSelectAdjunctBeanPosition = -1;
                                currentMarker = null;
                                topview_datu_iv.setImageBitmap(null);
                                photo_wall_topview.setVisibility(View.GONE);
                                if (currentType == 1) {
                                    currentType = 0;
                                    if (galleryAdapter != null) {
                                        galleryAdapter.setCurrentType(currentType);
                                    }
                                }
                                if (galleryAdapter != null) {
                                    galleryAdapter.setCurrentClickItem(null);
                                }
                                topViewIsShowing = false;
                            }
                        } else {
                            // With no marker but a remembered MZGUID, the selection is restored
                            // when that item is in the new list.
                            if (!TextUtils.isEmpty(clickViewMzguid)) {
                                int size = mMarkers.size();
                                for (int i = 0; i < size; i++) {
                                    String id = mMarkers.get(i).bean.getMZGUID();
                                    if (clickViewMzguid.equals(id)) {
                                        currentSelectAdjunctBeanPosition = i;
                                        currentMarker = mMarkers.get(currentSelectAdjunctBeanPosition);
                                        if (galleryAdapter != null) {
                                            galleryAdapter.setCurrentClickItem(currentMarker);
                                        }
                                        break;
                                    }
                                }
                            }
                        }


                        // The adapter is created lazily by the first message, which also registers
                        // this fragment for item clicks.
                        if (galleryAdapter == null) {
                            galleryAdapter = new GalleryAdapter(activity, mMarkers);
                            galleryAdapter.setMapControl(mainMapControl);
                            myHorizontalScrollView.setAdapter(galleryAdapter);
                            galleryAdapter.setOnItemClickLitener(PhotoWallFragment2.this);
                            oldMarkers.clear();
                            oldMarkers.addAll(mMarkers);
                        } else {
                            // setData runs only when the count or the order of MZGUIDs changed.
                            // For example, the same three IDs in the same order skip the update.
                            if (oldMarkers.size() == 0) {
                                //之前一次都没有更新成功过
                                oldMarkers.clear();
                                oldMarkers.addAll(mMarkers);
                                galleryAdapter.setData(mMarkers);
                            } else if (oldMarkers.size() > 0) {
                                if (oldMarkers.size() != mMarkers.size()) {
                                    oldMarkers.clear();
                                    oldMarkers.addAll(mMarkers);
                                    galleryAdapter.setData(mMarkers);
                                } else {
                                    boolean isSame = true;
                                    for (int i = 0; i < oldMarkers.size(); i++) {
                                        if (!oldMarkers.get(i).bean.getMZGUID().equals(mMarkers.get(i).bean.getMZGUID())) {
                                            isSame = false;
                                            break;
                                        }
                                    }
                                    if (!isSame) {
                                        oldMarkers.clear();
                                        oldMarkers.addAll(mMarkers);
                                        galleryAdapter.setData(mMarkers);
                                    }
                                }
                            } else {
                                galleryAdapter.setData(mMarkers);
                                oldMarkers.clear();
                                oldMarkers.addAll(mMarkers);
                            }
                        }
                        // Scrolls the selected item into view after the list is refreshed.
                        if (currentSelectAdjunctBeanPosition != -1) {
                            myHorizontalScrollView.scrollToPosition(currentSelectAdjunctBeanPosition);
                        }
                        refreshPhotoWallWith();
                    } else if (type == 101) {
                        //单选了某一个
                        List<PhotoOverlayLayer.Marker> markers1 = (List<PhotoOverlayLayer.Marker>) msg.obj;
                        // The first element of the list becomes the selection and the listener is
                        // told. The loop has no break, so it finds the last index with a matching
                        // MZGUID and also clears the highlight of the previously selected row. If
                        // no match exists, the old position is kept.
                        currentMarker = markers1.get(0);
                        if (photoWallListen != null) {
                            photoWallListen.selectMarker(currentMarker.bean);
                        }

                        int size = mMarkers.size();
                        for (int i = 0; i < size; i++) {
                            String id = mMarkers.get(i).bean.getMZGUID();
                            if (currentMarker.bean.getMZGUID().equals(id)) {
                                currentSelectAdjunctBeanPosition = i;
                            }
                            if (clickViewMzguid.equals(id)) {
                                //已经有选择数据的item，先把标记文字抹掉
                                if (galleryAdapter != null) {
                                    galleryAdapter.setCurrentClickItem(null);
                                    galleryAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                        myHorizontalScrollView.scrollToPosition(currentSelectAdjunctBeanPosition);
                        if (galleryAdapter != null) {
                            galleryAdapter.setCurrentClickItem(currentMarker);
                            galleryAdapter.notifyItemChanged(currentSelectAdjunctBeanPosition);
                        }
                        // Updated only after the loop, so the loop compared against the previous
                        // selection.
                        clickViewMzguid = currentMarker.bean.getMZGUID();
                        if (currentMarker != null) {
                            if (currentType == 1) {
                                refreshPWShow(currentMarker);
                            } else if (currentType == 2) {
                                try {
                                    addPhotoToMap();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (type == -2) {
                        // Same list refresh as -1, except the selection comes from the overlay
                        // layer's selected marker. With no selection there, everything is
                        // deselected and the aerial overlay is removed.
                        mMarkers.clear();
                        mMarkers.addAll(markers);
                        if (mMarkers.size() == 0) {
                            //没有照片
                            oldMarkers.clear();
                            currentMarker = null;
                            currentSelectAdjunctBeanPosition = -1;

                            if (photo_wall_topview != null) {
                                topview_datu_iv.setImageBitmap(null);
                                photo_wall_topview.setVisibility(View.GONE);
                                topViewIsShowing = false;
                            }

                            if (galleryAdapter != null) {
                                galleryAdapter.setData(mMarkers);
                            }
                            refreshPhotoWallWith();
                            return;
                        }

                        currentMarker = getSelectPhoto();
                        if (currentMarker != null) {
                            clickViewMzguid = currentMarker.bean.getMZGUID();
                            boolean isHasMarker = false;
                            int size = mMarkers.size();
                            for (int i = 0; i < size; i++) {
                                String id = mMarkers.get(i).bean.getMZGUID();
                                if (currentMarker.bean.getMZGUID().equals(id)) {
                                    isHasMarker = true;
                                    currentSelectAdjunctBeanPosition = i;
                                    break;
                                }
                            }
                            if (!isHasMarker) {
                                currentSelectAdjunctBeanPosition = -1;
                                currentMarker = null;
                                topview_datu_iv.setImageBitmap(null);
                                photo_wall_topview.setVisibility(View.GONE);

                                if (currentType == 1) {
                                    currentType = 0;
                                    if (galleryAdapter != null) {
                                        galleryAdapter.setCurrentType(currentType);
                                    }
                                }
                                if (galleryAdapter != null) {
                                    galleryAdapter.setCurrentClickItem(null);
                                }
                                topViewIsShowing = false;
                            }
                        } else {
                            clickViewMzguid = "";
                            topview_datu_iv.setImageBitmap(null);
                            photo_wall_topview.setVisibility(View.GONE);
                            currentSelectAdjunctBeanPosition = -1;
                            if (galleryAdapter != null) {
                                galleryAdapter.setCurrentClickItem(null);
                            }
                            if (mainMapControl.getGeoMap().getUAVPhotoOverlayLayer() == null) {
                                topViewIsShowing = false;
                            }
                            mainMapControl.getGeoMap().getPhotoOverlayLayer().setSelectMarker(null);
                            mainMapControl.getGeoMap().removeUAVPhotoOverlayLayer();
                            mainMapControl.refreshByCache();
                        }
                        if (galleryAdapter == null) {
                            galleryAdapter = new GalleryAdapter(activity, mMarkers);
                            galleryAdapter.setMapControl(mainMapControl);
                            myHorizontalScrollView.setAdapter(galleryAdapter);
                            galleryAdapter.setOnItemClickLitener(PhotoWallFragment2.this);
                            oldMarkers.clear();
                            oldMarkers.addAll(mMarkers);
                        } else {
                            if (oldMarkers.size() == 0) {
                                //之前一次都没有更新成功过
                                oldMarkers.clear();
                                oldMarkers.addAll(mMarkers);
                                galleryAdapter.setData(mMarkers);
                            } else if (oldMarkers.size() > 0) {
                                if (oldMarkers.size() != mMarkers.size()) {
                                    oldMarkers.clear();
                                    oldMarkers.addAll(mMarkers);
                                    galleryAdapter.setData(mMarkers);
                                } else {
                                    boolean isSame = true;
                                    for (int i = 0; i < oldMarkers.size(); i++) {
                                        if (!oldMarkers.get(i).bean.getMZGUID().equals(mMarkers.get(i).bean.getMZGUID())) {
                                            isSame = false;
                                            break;
                                        }
                                    }
                                    if (!isSame) {
                                        oldMarkers.clear();
                                        oldMarkers.addAll(mMarkers);
                                        galleryAdapter.setData(mMarkers);
                                    }
                                }
                            } else {
                                galleryAdapter.setData(mMarkers);
                                oldMarkers.clear();
                                oldMarkers.addAll(mMarkers);
                            }
                        }
                        if (currentMarker != null) {
                            galleryAdapter.setCurrentClickItem(currentMarker);
                        }
                        // The -2 path always calls notifyDataSetChanged, even when setData was
                        // skipped.
                        galleryAdapter.notifyDataSetChanged();
                        refreshPhotoWallWith();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds one AdjunctBean per row from the named columns. Any parse failure aborts the whole
     * set and returns null, and the error is logged; for example, an empty PK_UID or non-numeric
     * ADJUNCT_LAT. setSeleteWM then adds nothing.
     */
    private List<PhotoOverlayLayer.Marker> analysisRecordSet(RecordSet rs) {
        List<PhotoOverlayLayer.Marker> list = null;
        if (rs != null) {
            List<PhotoOverlayLayer.Marker> markers = new ArrayList<PhotoOverlayLayer.Marker>();
            try {
                for (int i = 0; i < rs.size(); i++) {
                    DataRow feature = rs.get(i);
                    AdjunctBean adjunctBean = new AdjunctBean();
                    adjunctBean.setAdjunctType(Integer.parseInt(feature.getValue("ADJUNCT_TYPE")));
                    adjunctBean.setAdjunctAuth(feature.getValue("ADJUNCT_AUTH"));
                    adjunctBean.setAdjunctInfo(feature.getValue("ADJUNCT_INFO"));
                    adjunctBean.setAdjunctInfo(feature.getValue("ADJUNCT_INFO"));
                    adjunctBean.setAdjunctLat(Double.parseDouble(feature.getValue("ADJUNCT_LAT")));
                    adjunctBean.setAdjunctLon(Double.parseDouble(feature.getValue("ADJUNCT_LON")));
                    adjunctBean.setAdjunctName(feature.getValue("ADJUNCT_NAME"));
                    adjunctBean.setAdjunctNameFormat(feature.getValue("ADJUNCT_NAME_FORMAT"));
                    adjunctBean.setAdjunctPath(feature.getValue("ADJUNCT_PATH"));
                    adjunctBean.setAdjunctTime(feature.getValue("ADJUNCT_TIME"));
                    adjunctBean.setMainBodyGuid(feature.getValue("MAIN_BODY_GUID"));
                    adjunctBean.setMainBodyTableId(feature.getValue("MAIN_BODY_TABLE_ID"));
                    adjunctBean.setMZGUID(feature.getValue("MZGUID"));
                    adjunctBean.setPkUid(Integer.parseInt(feature.getValue("PK_UID")));
                    adjunctBean.setProjectId(feature.getValue("PROJECT_ID"));
                    adjunctBean.setProjectName(feature.getValue("PROJECT_NAME"));
                    PhotoOverlayLayer.Marker marker = new PhotoOverlayLayer.Marker(adjunctBean);
                    markers.add(marker);
                }
                list = markers;
            } catch (Exception e) {
                Log.e("analysisRecordSet", "Exception:" + e.getMessage());
            }
        }
        return list;
    }


    /**
     * Target system for the view-bound query. getScreenRect also treats photo footprints as WGS84.
     */
    private CoordinateSystem coordinateSystem = CoordinateSystem.createWGS84();

    /**
     * Drags the preview panel. ACTION_DOWN records the touch point in the panel's own coordinates.
     * Each ACTION_MOVE adds the distance from that point to the total translation, then clamps it
     * so at least 60 px of the panel stays on screen in each direction. Returning true consumes
     * every touch on the panel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.equals(photo_wall_topview)) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float eventX = event.getX();
                float eventY = event.getY();

                translateX += (eventX - translateStartX);
                translateY += (eventY - translateStartY);

                if (rect == null) {
                    rect = new Rect();
                }
                // The layout bounds are captured only while the rect is empty. refreshPWShow
                // empties it after a resize.
                if (rect.left == 0 && rect.right == 0 && rect.top == 0 && rect.bottom == 0) {
                    rect.set(photo_wall_topview.getLeft(), photo_wall_topview.getTop(), photo_wall_topview.getRight(), photo_wall_topview.getBottom());
                }

                Log.e("onTouch", translateX + "    " + translateY);
                Log.e("onTouch", rect.left + "    " + rect.right + "   " + rect.top + "   " + rect.bottom);

                float rectWidth = rect.right - rect.left;
                float rectHeight = rect.bottom - rect.top;
                // The left limit keeps the right edge at 60 px or more, so tx ≥ 60 - left - width;
                // with left 100 and width 500 the minimum is -540. The right limit keeps the left
                // edge at or below the screen width minus 60, so tx ≤ width - right + rectWidth -
                // 60, which equals width - left - 60.
                if (rect.left + translateX <= 0 - (rectWidth) + 60) {
                    photo_wall_topview.setTranslationX(0 - rect.left - rectWidth + 60);
                    translateX = 0 - rect.left - rectWidth + 60;
                } else if (displayMetrics.widthPixels <= rect.right + translateX - rectWidth + 60) {
                    photo_wall_topview.setTranslationX((displayMetrics.widthPixels - rect.right) + rectWidth - 60);
                    translateX = (displayMetrics.widthPixels - rect.right) + rectWidth - 60;
                } else {
                    photo_wall_topview.setTranslationX(translateX);
                }

                // The same clamp vertically. The bottom limit is the screen height minus 10dp
                // minus the status bar height.
                if (rect.top + translateY <= 0 - rectHeight + 60) {
                    photo_wall_topview.setTranslationY(0 - rect.top - rectHeight + 60);
                    translateY = 0 - rect.top - rectHeight + 60;
                } else if (rect.bottom + translateY >= (displayMetrics.heightPixels - Utils.dpToPx(activity, 10) - getStatusTitle()) + rectHeight - 60) {
                    photo_wall_topview.setTranslationY((displayMetrics.heightPixels - rect.bottom - Utils.dpToPx(activity, 10) - getStatusTitle()) + rectHeight - 60);
                    translateY = (displayMetrics.heightPixels - rect.bottom - Utils.dpToPx(activity, 10) - getStatusTitle()) + rectHeight - 60;
                } else {
                    photo_wall_topview.setTranslationY(translateY);
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float eventX = event.getX();
                float eventY = event.getY();
                translateStartX = eventX;
                translateStartY = eventY;
            }
        }
        return true;
    }

    private float translateX = 0;
    private float translateY = 0;

    private float translateStartX = 0;
    private float translateStartY = 0;

    /**
     * Looks up the system "status_bar_height" dimension by name and returns it in pixels, or -1
     * when the resource is missing; subtracting -1 in onTouch then moves the limit down by 1 px.
     * getContext must be non-null, so the fragment must be attached.
     */
    public int getStatusTitle() {
        int height = -1;
        Resources resources = getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Returns the directory only; callers append the file name. If a custom photo directory is
     * set, the result is data root / custom dir / the bean's adjunct path. With no data name, it
     * is the attachment path followed by a fixed photo folder, ignoring the bean's path. Otherwise
     * it is data root / the attachments folder / the bean's adjunct path.
     */
    public String getMZPicturePath(AdjunctBean adjunctBean) {
        MapzoneConfig instance = MapzoneConfig.getInstance();
        String customTakePhotoPath = getCustomTakePhotoPath();
        if (!TextUtils.isEmpty(customTakePhotoPath)) {
            customTakePhotoPath = instance.getDataRootDir() + File.separator + customTakePhotoPath
                    + File.separator + adjunctBean.getAdjunctPath();
        } else {
            if (TextUtils.isEmpty(instance.getDataName())) {
                customTakePhotoPath = instance.getMZAttachmentPath() + "/照片/";
            } else {
                customTakePhotoPath = instance.getDataRootDir() + File.separator + "附件" + File.separator
                        + adjunctBean.getAdjunctPath();
            }
        }
        return customTakePhotoPath;
    }

    private String getCustomTakePhotoPath() {
        // Reads the custom directory from the "MAPZONE_3_SETTING" preferences, giving "" when it
        // is unset. getActivity must be non-null, so the fragment must be attached.
        SharedPreferences preferences = getActivity().getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        String customPhotoPathDir = "";
        if (preferences != null) {
            customPhotoPathDir = preferences.getString(ShowPhotoDialog.CUSTOMPHOTOPATH, "");
        }
        return customPhotoPathDir;
    }

    /**
     * A single buffer reused by every getScreenRect call in addPhotoToMap.
     */
    private RectD screenRect;

    /**
     * Treats the input rectangle's corners as WGS84 coordinates. It projects top-left and
     * bottom-right to screen points, writes them into result, calls revise on it, and returns the
     * same object it was given.
     */
    private RectD getScreenRect(MapViewTransform transform, RectD inputRect, RectD result) {
        GeoPoint point = new GeoPoint(CoordinateSystem.createWGS84(), inputRect.getLeft(),
                inputRect.getTop());
        PointF pointF = transform.mapPoint2ScreenPoint(point);
        result.setLeft(pointF.x);
        result.setTop(pointF.y);

        point.setXY(inputRect.getRight(), inputRect.getBottom());
        pointF = transform.mapPoint2ScreenPoint(point);
        result.setRight(pointF.x);
        result.setBottom(pointF.y);
        result.revise();

        return result;
    }
}
