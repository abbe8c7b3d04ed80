/*
 * Shows a form field's attachments as a grid and keeps them in the form as a JSON array stored
 * under the cell's data key. setValues parses that JSON into adjunctList, which the AdjunctAdapter
 * renders. Tapping the slot past the last item opens a bottom popup that starts the camera or
 * audio recorder. Results come back through a CameraOperationManager listener keyed by the data
 * key, are appended to the list, and are written back by saveData. Deletions from the confirm
 * dialog or from the "groupListen" broadcast remove both the file and its adjunct record. Every
 * list change posts notifyDataSetChanged through the shared handler, and release must run to
 * unregister the receiver that initData registers.
 */
package com.lorvetec.common.formview.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.activity.ZmnVideoPlayActivity;
import com.lorvetec.common.formview.adapter.AdjunctAdapter;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.view.contacts.Utils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.audio.AudioRecorderActivity;
import main.com.mapzone_utils_camera.listener.CameraOperationListener;
import main.com.mapzone_utils_camera.listener.CameraOperationManager;
import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.photo.mem.ImageCacheManager;
import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;
import main.java.com.mz_map_adjunct.utils.WMSaveCallBack;

import org.json.JSONArray;

/**
 * 附件的格子控件
 *
 */
public class MzAdjunctCellView extends MzCellView implements
        WMSaveCallBack {
    /**
     * Kept separately from getContext() for the popup and window-dimming code, which casts it to
     * Activity; the view is therefore expected to live in an Activity.
     */
    private Context context;
    /**
     * Passed both to the permission check and to the viewer activity as its request code.
     */
    public static final int GET_ADJUNCT_TAG = 1000;

    /**
     * The int is forwarded as defStyle with null attributes, not as an attribute set.
     */
    public MzAdjunctCellView(Context context, int attrs) {
        this(context, null, attrs);
    }

    public MzAdjunctCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView runs here, so the grid, adapter, camera listener and broadcast receiver all exist
     * before any setter is called.
     */
    public MzAdjunctCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * 表单数据，附件字段的值为 JSON 数组格式
     */
    private IDataBean values;

    private MzForm form;

    /**
     * Single backing list shared with the adapter by reference, so it is cleared and mutated in
     * place rather than replaced.
     */
    private ArrayList<AdjunctFormBean> adjunctList = new ArrayList<>();
    private AdjunctAdapter adjunctAdapter;
    private RecyclerView recyAdjunctList;

    /**
     * Rebuilt from adjunctList on every saveData and holds the last serialized value.
     */
    private JSONArray dataArray = new JSONArray();

    /**
     * All five are checked before any add or view action on an editable cell.
     */
    final String[] CAMERAS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    /**
     * A null argument is ignored and the previous list is kept. Parsing stops at the first bad
     * element, so elements before it stay in the list while the rest are dropped.
     */
    public void setValues(IDataBean values) {
        if (values == null) return;
        this.values = values;
        adjunctList.clear();
        // If the key has no value, the JSONArray constructor throws and the list stays empty after
        // the clear.
        String attachments = values.getValue(getDataKey());
        try {
            JSONArray attachmentJson = new JSONArray(attachments);
            for (int i = 0; i < attachmentJson.length(); i++) {
                AdjunctFormBean adBean = AdjunctFormBean.parseJsonObject(attachmentJson
                        .getJSONObject(i));
                adjunctList.add(adBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null only if initData had not run, which the constructor rules out.
        if (adjunctAdapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adjunctAdapter.notifyDataSetChanged();
                }
            });
        }
        // AdjunctUtil holds one callback at a time, so the cell that most recently ran initData or
        // setValues receives the save callbacks.
        AdjunctUtil.getInstance().resetWMSaveCallBack();
        AdjunctUtil.getInstance().setWMSaveCallBack(this);
        // Registers again under the data key, which may only have been set after construction;
        // initData's earlier attempt is skipped while the key is empty.
        registCameraListener();
    }

    /**
     * Target pixel width of one grid column, used to derive the column count.
     */
    private int adjunctWidth = 256;

    private void initView() {
        recyAdjunctList = (RecyclerView) findViewById(R.id.recy_adjunct_list);
        initData();
    }

    /**
     * Example: a 1080px-wide screen gives 1080/256 = 4 columns of 270px. A 720px screen gives 2,
     * which is raised to 4 columns of 180px. A 1440px screen gives 5 columns of 288px.
     */
    private void initData() {
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("deprecation")
        Display display = ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay();
        if (Build.VERSION.SDK_INT < 17) {
            display.getMetrics(dm);
        } else {
            // Real metrics include system decorations, so the width is the full physical screen
            // width.
            display.getRealMetrics(dm);
        }

        int screenWidth = dm.widthPixels;
        int itemCount = screenWidth / adjunctWidth;
        if (itemCount < 4) {
            itemCount = 4;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), itemCount);
        recyAdjunctList.setLayoutManager(gridLayoutManager);
        // The item width passed to the adapter is the screen width divided by the column count, so
        // the columns fill the screen width.
        recyAdjunctList.setAdapter(adjunctAdapter = new AdjunctAdapter(getContext(), true, adjunctList, screenWidth / itemCount));
        adjunctAdapter.setOnItemClickLitener(itemClickLitener);
        if (getContext() instanceof FragmentActivity)
            ImageCacheManager.getInstance(getContext());
        AdjunctUtil.getInstance().resetWMSaveCallBack();
        AdjunctUtil.getInstance().setWMSaveCallBack(this);
        registCameraListener();
        // Paired with the unregisterReceiver in release; a cell that is never released keeps its
        // receiver registered with the context.
        registReceiver();
    }

    /**
     * The index is captured when the dialog opens and is used when the user confirms.
     */
    private void showDeleteHintWindow(int index) {
        String msg = "附件删除后无法恢复，如需删除请点击确定。";

        AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dia) throws Exception {
                if (v.getId() == AlertDialogs.DialogOnClickListener.BUTTON_POSITIVE) {
                    // The bean is taken before removal so its path, file and record can still be
                    // reached afterwards.
                    AdjunctFormBean deleteAdjunctFormBean = adjunctList.get(index);
                    String filePath = deleteAdjunctFormBean.getSourcePath();
                    adjunctList.remove(index);
                    deleteFile(deleteAdjunctFormBean);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adjunctAdapter.notifyDataSetChanged();
                        }
                    });

                    // Saving runs before the business hook, so onAdjunctDelete sees the form value
                    // without the deleted item.
                    saveData();
                    FormBusinessManager.getInstance().getFormBusinessById(form.getFormId()).onAdjunctDelete(deleteAdjunctFormBean);
                    MZLog.MZStabilityLog("附件删除  附件路径：" + filePath);
                } else if (v.getId() == AlertDialogs.DialogOnClickListener.BUTTON_NEGATIVE) {
                }
                dia.dismiss();
            }
        };

        AlertDialogs.showAlertDialog2Btn(
                getContext(), msg, listener);
    }

    public Handler handler = new Handler();

    /**
     * In read-only mode every tap opens the viewer, including a tap on the add slot.
     */
    private AdjunctAdapter.OnItemClickLitener itemClickLitener = new AdjunctAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(int position) {
            if (MzAdjunctCellView.this.isReadonly()) {
                showAdlum(position);
                return;
            }
            boolean isSuccess = true;

            // The loop does not stop at the first missing permission, so checkHasPermission is
            // called for every entry.
            for (String permission : CAMERAS) {
                if (!Utils.checkHasPermission((Activity) getContext(), permission, GET_ADJUNCT_TAG)) {
                    isSuccess = false;
                }
            }
            if (!isSuccess) return;
            // A position equal to the list size is the slot past the last attachment and means
            // "add". Adding stops at cell.getCount(), or at 9 when no positive count is set.
            if (position == adjunctList.size()) {
                int max = cell.getCount() < 1 ? 9 : cell.getCount();
                if (adjunctList.size() < max) {
                    showPopupWindow();
                } else {
                    Toast.makeText(getContext(), "最多可上传" + max + "个附件", Toast.LENGTH_LONG).show();
                }
            } else {
                showAdlum(position);
            }

        }

        @Override
        public void onItemDelete(int position) {
            showDeleteHintWindow(position);
        }
    };

    /**
     * 启动相机或录音
     *
     * @param type "camera" 为相机，其他为录音
     */
    private void gotoGetCameraOrAudio(String type) {
        // Any type other than "camera" selects the audio recorder.
        Class classTemp;
        if (type.equals("camera")) {
            classTemp = CameraActivity.class;
        } else {
            classTemp = AudioRecorderActivity.class;
        }
        Intent intent = new Intent(getContext(), classTemp);
        String sdRoot = MapzoneConfig.getInstance().getMZRootPath();
        // Files go under root/附件/<formId>/<guid>/, in 视频照片 for camera captures and in 音频 for
        // audio, so attachments are grouped per form and per record.
        String cameraDir = sdRoot + File.separator + "附件" + File.separator + form.getFormId() + File.separator + getGmzguid() + "/视频照片/";
        if (!type.equals("camera")) {
            cameraDir = sdRoot + File.separator + "附件" + File.separator + form.getFormId() + File.separator + getGmzguid() + "/音频/";
        }
        File file = new File(cameraDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        intent.putExtra("camera_picture_dir", cameraDir);
        intent.putExtra("camera_video_dir", cameraDir);
        intent.putExtra("camera_picture_name", "");
        intent.putExtra("camera_picture_name_unique", 0);
        intent.putExtra("camera_picture_tableid", form.getFormId());
        intent.putExtra("camera_picture_guid", getGmzguid());
        intent.putExtra("takemode", 1);
        // Uses the same limit as the add-slot check: the cell count, or 9 when it is below 1.
        int number = cell.getCount();
        if (number < 1) {
            number = 9;
        }
        intent.putExtra("media_select_max_num", number);
        // Existing original paths are passed as the preselected set; beans with an empty original
        // path are counted in the default number but left out of the list.
        if (adjunctList != null && !adjunctList.isEmpty()) {
            intent.putExtra("media_select_default_num", adjunctList.size());
            ArrayList<String> selectList = new ArrayList<>();
            for (AdjunctFormBean bean : adjunctList) {
                if (!TextUtils.isEmpty(bean.getOriginalPath()))
                    selectList.add(bean.getOriginalPath());
            }
            intent.putExtra("media_select_default_list", selectList);
        }
        getContext().startActivity(intent);
    }

    /**
     * Nothing opens for an empty list, so a read-only tap on the add slot of an empty cell does
     * nothing.
     */
    private void showAdlum(int index) {
        if (adjunctList == null || adjunctList.isEmpty())
            return;
        ArrayList adjunctBeanList = new ArrayList<>();
        for (AdjunctFormBean bean : adjunctList) {
            // The viewer gets beans built from the source paths, not the original paths.
            adjunctBeanList.add(ShowPhotoHelper.fileToAdjunctBean(new File(bean.getSourcePath())));
        }
        Intent intent = new Intent(getContext(), ZmnVideoPlayActivity.class);
        intent.putExtra("adjunct_list", adjunctBeanList);
        intent.putExtra("show_index", index);
        intent.putExtra("isReadOnly", isReadonly());
        intent.putExtra("REQUSTCODE", GET_ADJUNCT_TAG);
        getContext().startActivity(intent);
    }


    private void registReceiver() {
        IntentFilter dydFilter = new IntentFilter();
        dydFilter.addAction("groupListen");
        // The flag overload exists from API 33 and keeps the receiver private to the app. Older
        // versions take only senders that hold the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, dydFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, dydFilter, getContext().getPackageName() + ".permission.RECEIVER", null);
        }
    }

    /**
     * A VIDEO_SHOW_BACK code carries the source path of an attachment to remove.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra(Constances.ACTION_CODE, -1);
            if (Constances.PHOTO_SHOW_BACK == code) {

            } else if (Constances.VIDEO_SHOW_BACK == code) {  // 删除附件
                String adjunctName = intent
                        .getStringExtra(Constances.REMOVE_ADJUNCT_NAME);
                for (AdjunctFormBean adjunctFormBean : adjunctList) {
                    // The match is on the source path; only the first matching bean is removed.
                    if (adjunctFormBean.getSourcePath().equals(adjunctName)) {
                        adjunctList.remove(adjunctFormBean);
                        deleteFile(adjunctFormBean);
                        saveData();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adjunctAdapter.notifyDataSetChanged();
                            }
                        });
                        // The break is required because the for-each iterator would throw
                        // ConcurrentModificationException if iteration continued after the
                        // removal.
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onSaveFinish(Location location, String markJsonName, String photoCopy,
                             String photoOrigin) {

    }

    /**
     * Delegates to the business object registered for this form's id; the photoFile argument is
     * not used.
     */
    @Override
    public HashMap<String, String> setWMContent(String photoFile) {
        return FormBusinessManager.getInstance().getFormBusinessById(form.getFormId()).setWMContent();
    }

    /**
     * The record deletion runs even when the file is already gone, and matches on file type plus
     * file name only, not the full path.
     */
    private void deleteFile(AdjunctFormBean adjunctFormBean) {
        File file = new File(adjunctFormBean.getSourcePath());
        if (file.exists()) {
            file.delete();
        }
        Condition condition = new Condition.ConditionBuilder().setAdjunctType(adjunctFormBean.getFileType())
                .setAdjunctName(file.getName()).getCondition();
        AdjunctManager.getInstance().deleteAdjuncts(condition);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_adjunct_cell_view_layout_h;
    }

    /**
     * Skipped while the data key is empty, so no capture results reach a cell whose key is not set
     * yet.
     */
    private void registCameraListener() {
        if (TextUtils.isEmpty(getDataKey())) return;
        CameraOperationManager.getInstance().registerForCameraOperationListener(getDataKey(), new CameraOperationListener() {
            @Override
            public void onSelectComplete(String oldPath, Location location,
                                         String tag, String mzguid, int fileType) {
                // A single capture has only a source path; the original path stays unset.
                AdjunctFormBean adBean = new AdjunctFormBean();
                adBean.setFileType(fileType);
                adBean.setSourcePath(oldPath);
                adjunctList.add(adBean);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjunctAdapter.notifyDataSetChanged();
                    }
                });

                // Unlike the delete path, the business hook runs here before saveData.
                FormBusinessManager.getInstance().getFormBusinessById(form.getFormId()).onAdjunctAdd(adBean);

                saveData();
            }

            @Override
            public void onMultiSelectComplete(List<String> sucessList, List<String> faileList, Location location, String tag, String mzguid, int fileType) {
                // Failed items are matched by original path. The i-- after each removal keeps the
                // index on the element that shifted into the removed slot.
                if (faileList != null) {
                    for (int i = 0; i < adjunctList.size(); i++) {
                        AdjunctFormBean item = adjunctList.get(i);
                        if (faileList.contains(item.getOriginalPath())) {
                            adjunctList.remove(item);
                            i--;
                            FormBusinessManager.getInstance().getFormBusinessById(form.getFormId()).onAdjunctDelete(item);
                        }
                    }
                }
                if (sucessList != null) {
                    for (int i = 0; i < sucessList.size(); i++) {
                        String item = sucessList.get(i);
                        AdjunctFormBean adBean = new AdjunctFormBean();
                        adBean.setFileType(fileType);
                        // 原始路径与结果路径以 ",," 分隔
                        String[] pathArrays = item.split(",,");
                        if (pathArrays != null && pathArrays.length > 1) {
                            adBean.setSourcePath(pathArrays[1]);
                            adBean.setOriginalPath(pathArrays[0]);
                            adjunctList.add(adBean);
                            FormBusinessManager.getInstance().getFormBusinessById(form.getFormId()).onAdjunctAdd(adBean);
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjunctAdapter.notifyDataSetChanged();
                    }
                });
                saveData();
            }
        });
    }

    @Override
    public void setForm(MzForm form) {
        this.form = form;
    }

    private String mzguid;

    /**
     * The identifier is cached once set. It prefers "MZGUID", then "mzguid", and otherwise falls
     * back to a random 32-character hex UUID with the dashes removed. A later setValues does not
     * replace a cached value.
     */
    public String getGmzguid() {

        if (TextUtils.isEmpty(mzguid)) {
            if (null != values) {
                mzguid = TextUtils.isEmpty(values.getValue("MZGUID")) ? values
                        .getValue("mzguid") : values.getValue("MZGUID");
            }
        }
        if (TextUtils.isEmpty(mzguid)) {
            mzguid = UUID.randomUUID().toString().replaceAll("-", "");
        }
        return mzguid;
    }

    @Override
    public void saveData() {
        // The parent's save runs first; after that, nothing is serialized when no listener is
        // attached.
        super.saveData();
        if (null != cellViewListen) {
            dataArray = new JSONArray();
            try {
                // A failing bean ends the loop, so only the beans before it are written.
                for (AdjunctFormBean bean : adjunctList) {
                    dataArray.put(bean.toJSONString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both listener calls receive the same serialized string.
            cellViewListen.beforeValueChange(getDataKey(), dataArray.toString());
            cellViewListen.onValueChange(getDataKey(),
                    dataArray.toString());
        }
    }

    /**
     * Reapplies the click listener and switches the adapter between edit and read-only display to
     * match the new state.
     */
    @Override
    public void setState(int state) {
        super.setState(state);
        adjunctAdapter.setOnItemClickLitener(itemClickLitener);
        if (isReadonly()) {
            adjunctAdapter.setEdit(false);
        } else {
            adjunctAdapter.setEdit(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adjunctAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void release() {
        super.release();
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public int getType() {
        return 18;
    }


    /**
     * Lets outside code adjust the inflated popup view before the window is created.
     */
    public interface MzAVShowPopBeforeListener {
        void getShowView(View showView);
    }

    /**
     * Static, so a single listener is shared by every cell instance and stays until it is
     * replaced.
     */
    public static MzAVShowPopBeforeListener mzAVShowPopBeforeListener;

    public static void setMzAVShowPopBeforeListener(MzAVShowPopBeforeListener listener) {
        mzAVShowPopBeforeListener = listener;
    }

    public void showPopupWindow() {

        final PopupWindow popupWindow;
        // 底部弹出popupWindow
        View view = View.inflate(context, R.layout.select_image_item_pop, null);
        if (mzAVShowPopBeforeListener != null) {
            mzAVShowPopBeforeListener.getShowView(view);
        }
        // Full width and content height; showAtLocation with BOTTOM gravity anchors it to the
        // bottom of the window.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        int flag = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        popupWindow.setSoftInputMode(flag);
        // Focusable plus outside-touchable lets a tap outside close the popup, which also goes
        // through the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.take_phtot_anim);
        // The window is dimmed before showing; each dismissal path, whether cancel, camera, audio
        // or an outside tap, restores it through the dismiss listener.
        setWindowAlpha(0.5f);
        popupWindow.showAtLocation(MzAdjunctCellView.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        Button cameraButton = (Button) view.findViewById(R.id.item_popup_camera);
        Button audioButton = (Button) view.findViewById(R.id.item_popup_audio);
        Button cancelButton = (Button) view.findViewById(R.id.item_popup_cancel);
         /*取消*/
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoGetCameraOrAudio("camera");
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        audioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoGetCameraOrAudio("audio");
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // 关闭popupWindow时，恢复背景透明度
        popupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1.0f);
                    }
                });
    }

    /**
     * Sets the activity window's alpha. A value of exactly 1 clears the dim-behind flag, and any
     * other value sets it.
     */
    public void setWindowAlpha(float alpha) {

        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams setting = window.getAttributes();
        setting.alpha = alpha;
        if (alpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        window.setAttributes(setting);
    }
}
