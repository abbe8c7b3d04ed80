/*
 * Shows one record's attachments as a grid of thumbnails followed by an add tile, and opens
 * capture or playback screens from it. setRequreData must supply the record and table ids before
 * loadData, which fits the columns to the screen width and loads that record's attachments into
 * the inner adapter. setActivity, setTaskBean and an Activity context are needed before tiles are
 * tapped. Tapping a thumbnail opens a player over all attachments. The add tile opens a bottom
 * popup whose camera or audio choice starts a capture screen and writes the task bean back to the
 * database.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.legacy.app.ActivityCompat;

import cn.dradavo.mapzone.util.Utils;

import com.lorvetec.common.activity.ZmnVideoPlayActivity;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.TaskFormActivity;
import com.zallabex.zmnmodule.bean.TaskSimpleBean;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.more.BaseUtil;

import java.io.File;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.audio.AudioRecorderActivity;
import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.photo.mem.ImageCacheManager;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;

/**
 * 自定义音视频/图片的预览控件
 */
public class CustomAdjunctView extends GridView{

    /**
     * Kept from the constructor. setWindowAlpha casts it to Activity, so the view must be created
     * with an Activity context for the popup to work.
     */
    private Context context;

    /**
     * loadData replaces this whole list. The adapter holds the same list instance, and clickForPos
     * walks it to build the player's list.
     */
    private ArrayList<AdjunctBean> adjunctBeans  = new ArrayList<>();

    private CustomAdjunctAdaper customAdjunctAdaper;
    /**
     * Only used as the target of the runtime permission request. It stays null until setActivity
     * is called.
     */
    private Activity activity;

    /**
     * Requested with code 112 whenever Utils.selfVideoPermissionGranted reports false on a tile
     * tap.
     */
    static String[] cameraMainifest = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * 重要参数
     * tableId
     * mzguid
     */
    private String tableId;
    private String mzguid;

    /**
     * mzguid filters the attachment query and names the capture folder. tableId is used only for
     * the capture folder and the capture intent's extras.
     */
    public void setRequreData(String mzguid,String tableId){
        this.mzguid = mzguid;
        this.tableId = tableId;
    }
    public CustomAdjunctView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomAdjunctView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomAdjunctView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 这里重要的参数
     * tableId
     * mzguid
     */
    public void loadData(){
        // Column count reserves 30dp of margin and allows 90dp per tile, truncated. At 1080px wide
        // and density 3, (1080 - 90) / 270 = 3.67, giving 3 columns. Less than 90dp of usable
        // width gives 0 columns.
        int columns = (int) ((context.getResources().getDisplayMetrics().widthPixels - 30 * context.getResources().getDisplayMetrics().density ) / (90 * context.getResources().getDisplayMetrics().density));
        setNumColumns(columns);// 按屏幕宽度设置列数量
        // Spacing splits the width left after 80dp tiles into columns + 1 gaps. With the numbers
        // above, (1080 - 90 - 720) / 4 = 67px.
        int hSpace = (int) ((context.getResources().getDisplayMetrics().widthPixels - (30 * context.getResources().getDisplayMetrics().density) - (columns * 80 * context.getResources().getDisplayMetrics().density)) / (columns + 1));

        setVerticalSpacing((int) context.getResources().getDimension(R.dimen.x10));
        setHorizontalSpacing(hSpace);

        // 单引号转义，避免拼接查询条件时被注入
        adjunctBeans = AdjunctManager.getInstance().queryAdjuncts("MAIN_BODY_GUID = '" + String.valueOf(mzguid).replace("'", "''") + "'");
        Log.e("loadData",mzguid);
        // The adapter is created once and reused. Each call hands it the newly queried list and
        // reattaches it so the grid redraws.
        if(customAdjunctAdaper == null){
            customAdjunctAdaper = new CustomAdjunctAdaper();
        }
        customAdjunctAdaper.setData(adjunctBeans);
        setAdapter(customAdjunctAdaper);
        customAdjunctAdaper.notifyDataSetChanged();

    }


    public void setActivity(TaskFormActivity activity) {
        this.activity = activity;
    }

    /**
     * Lists one tile per attachment plus a final add tile. setData must run before the grid asks
     * for a count.
     */
    private class CustomAdjunctAdaper extends BaseAdapter {
        private ArrayList<AdjunctBean> adjunctBeans;
        public void setData(ArrayList<AdjunctBean> adjunctBeans){
            this.adjunctBeans = adjunctBeans;
        }
        @Override
        public int getCount() {
            // The extra position, equal to the list size, is the add tile. getItem indexes the
            // list directly, so it is valid only for positions below the size.
            return adjunctBeans.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return adjunctBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, and convertView is never reused.
            View view = View.inflate(context, R.layout.task_content_adjunct_item,null);
            ImageView imageView = (ImageView) view.findViewById(R.id.adjunct_iv);
            if(position == adjunctBeans.size()){
                imageView.setImageResource(R.drawable.img_zhaopian);
            }else{
                AdjunctBean adjunctBean = adjunctBeans.get(position);
                String filePath = getMZPicturePath(adjunctBean) + File.separator + adjunctBean.getAdjunctName();
                // Files are found by name under getMZPicturePath. Type 2 loads a video frame, type
                // 3 shows a fixed audio icon, and any other type loads as an image.
                if(adjunctBean.getAdjunctType() == 2){
                    ImageCacheManager.getInstance(context).loadVideoImg(filePath, imageView);
                }else if(adjunctBean.getAdjunctType() == 3){
                    imageView.setImageResource(com.lorvetec.common.R.drawable.ic_audio_plan);
                }else{
                    ImageCacheManager.getInstance(context).loadImg(filePath, imageView);
                }
            }

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height is fixed at 60dp, converted to pixels, while the width fills the column.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtil.dpToPx(context,60)));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission check guards both actions. When it fails, permissions are
                    // requested but the tap is not repeated, so the user must tap again.
                    if(Utils.selfVideoPermissionGranted(context)){
                        if (position == adjunctBeans.size()) {
                            showPopupWindow();
                        } else {
                            clickForPos(position);
                        }
                    }else{
                        ActivityCompat.requestPermissions(activity, cameraMainifest, 112);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Written back to the database whenever a capture choice is made, so it must be set through
     * setTaskBean before the popup buttons are used.
     */
    private TaskSimpleBean useTaskBean;
    public void setTaskBean(TaskSimpleBean useTaskBean) {
        this.useTaskBean = useTaskBean;
    }


    /**
     * Builds the player's list from every attachment, not just the tapped one, so show_index
     * matches the grid position. Each file path is converted through ShowPhotoHelper.
     */
    private void clickForPos(int position) {
        ArrayList<AbstractAdjunct> adjunctsBys = new ArrayList<>();
        for (AdjunctBean adjunctsBy:adjunctBeans){
            String filePath = getMZPicturePath(adjunctsBy) + File.separator + adjunctsBy.getAdjunctName();
            adjunctsBys.add(ShowPhotoHelper.fileToAdjunctBean(new File(filePath)));
        }
        Intent intent  = new Intent(getContext(), ZmnVideoPlayActivity.class);
        intent.putExtra("adjunct_list", adjunctsBys);
        intent.putExtra("show_index", position);
        intent.putExtra("isReadOnly", false);
        getContext().startActivity(intent);

    }

    /**
     * Dims the host window to half alpha while the popup shows. The dismiss listener restores full
     * alpha, so cancel, an outside touch and either capture choice all undim it.
     */
    public void showPopupWindow(){
        View mPopView = View.inflate(context, com.lorvetec.common.R.layout.select_image_item_pop, null);
        //动画效果 从底部弹起
        final   PopupWindow popupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//防止被输入法挡住
        // With focus and outside touch enabled, a tap outside the popup or the back key dismisses
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(com.lorvetec.common.R.style.take_phtot_anim);
        setWindowAlpha(0.5f);
        popupWindow.showAtLocation(CustomAdjunctView.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
        Button mBtnTakePhoto = (Button) mPopView.findViewById(com.lorvetec.common.R.id.item_popup_camera);
        Button mBtnPhotoAlbum = (Button) mPopView.findViewById(com.lorvetec.common.R.id.item_popup_audio);
        Button mBtnCancel = (Button) mPopView.findViewById(com.lorvetec.common.R.id.item_popup_cancel);

        mBtnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // Starts the camera screen, closes the popup, then sets the task's data type to "3" and
        // writes the whole bean to the row with the same taskId.
        mBtnTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGetCameraOrAudio("camera");
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                useTaskBean.setDataType("3");
                ContentValues contentValues = DBManager.getInstance().getBusinessTaskDatabaseOperations().buildValuesByBusiness(useTaskBean);
                DBManager.getInstance().getBusinessTaskDatabaseOperations().updateBy(contentValues,"taskId  = ?",new String[]{useTaskBean.getTaskId()});
            }
        });
        // Same sequence as the camera button, but it launches the audio recorder.
        mBtnPhotoAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGetCameraOrAudio("audio");
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                useTaskBean.setDataType("3");
                ContentValues contentValues = DBManager.getInstance().getBusinessTaskDatabaseOperations().buildValuesByBusiness(useTaskBean);
                DBManager.getInstance().getBusinessTaskDatabaseOperations().updateBy(contentValues,"taskId  = ?",new String[]{useTaskBean.getTaskId()});
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Casts the stored context to Activity, so any other Context type throws ClassCastException.
     * FLAG_DIM_BEHIND is added for any alpha other than 1 and cleared only when exactly 1 is
     * passed.
     */
    public void setWindowAlpha(float bgAlpha) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = bgAlpha;
        if (bgAlpha == 1f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }

    /**
     * 方法描述：执行实际的跳转操作
     * @param type
     */
    private void gotoGetCameraOrAudio(String type) {
        Intent  intent ;
        // Any type other than "camera" opens the audio recorder.
        if (type.equals("camera")) {
            //拍照业务
            intent = new Intent(getContext(), CameraActivity.class);
        } else {
            //录音业务
            intent = new Intent(getContext(), AudioRecorderActivity.class);
        }
        // Target folder is root/附件/tableId/mzguid/照片/, created if absent. The same folder is
        // passed for pictures, video and audio.
        String dirPath = MapzoneConfig.getInstance().getMZRootPath() + File.separator + "附件" + File.separator + tableId+ File.separator + mzguid + "/照片/";
        File file = new File(dirPath);
        if(!file.exists()){
            file.mkdirs();
        }
        intent.putExtra("camera_picture_dir", dirPath);
        intent.putExtra("camera_video_dir", dirPath);
        intent.putExtra("camera_audio_dir", dirPath);
        intent.putExtra("camera_picture_name", "");
        intent.putExtra("camera_picture_name_unique", 0);
        intent.putExtra("camera_picture_tableid", tableId);
        intent.putExtra("camera_picture_guid", mzguid);
        //拍摄的模式
        intent.putExtra("takemode", 1);
        getContext().startActivity(intent);
    }

    /**
     * 返回附件的保存目录
     *
     * @param adjunctsBy 附件对象
     * @return String - 附件目录
     */
    public String getMZPicturePath(AdjunctBean adjunctsBy) {
        // Ignores both its argument and tableId. Every attachment is looked up under the fixed
        // TABLE_TASK_CONTENT folder for the current mzguid. This matches the capture folder only
        // when tableId equals TABLE_TASK_CONTENT.
        return MapzoneConfig.getInstance().getMZRootPath()+ File.separator + "附件" + File.separator + "TABLE_TASK_CONTENT"+ File.separator + mzguid + "/照片/";
    }

    /**
     * Reads a saved path from the private settings file, returning an empty string when the key is
     * absent.
     */
    private String getCustomTakePhotoPath() {
        SharedPreferences settings = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);

        if (settings != null) {
            return settings.getString(ShowPhotoDialog.CUSTOMPHOTOPATH, "");
        }
        return "";
    }

    public void refresh(){

    }
}
