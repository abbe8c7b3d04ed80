/*
 * Cell view that shows a grid of attached photos instead of text, so setText does nothing and
 * getText returns an empty string. After layout, the grid is built on a posted runnable with a
 * column count taken from the measured width. initData supplies the adjunct model from the data
 * bean. loadData runs only once both the adapter and the model exist, so whichever arrives second
 * starts the load. The grid's take-photo callback checks camera permission, hands a record for the
 * data bean to the shared AdjunctBusinessManager and opens CameraActivity.
 */
package com.lorvetec.common.formview.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.adapter.PhotoGridAdapter;
import com.lorvetec.common.formview.bean.DefaultRecord;
import com.lorvetec.common.formview.bean.IAdjunct;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.IAdjunctModel;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.List;

import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.photo.AdjunctBusinessManager;

/**
 * 照片控件
 */
public class MzPhotoView extends MzCellView {

    /**
     * Clicking the cell row tells cellViewListen an edit is starting, ignores its answer, then
     * shows a long toast; no editor is opened here.
     */
    private final View.OnClickListener listen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cellViewListen != null) {
                cellViewListen.beforeEditCellView(MzPhotoView.this);
            }
            Toast.makeText(v.getContext(), "此功能正在开发中……", Toast.LENGTH_LONG).show();
        }
    };

    private final RecyclerView recyclerView;

    private PhotoGridAdapter photoGridAdapter;

    private IDataBean dataBean;

    private IAdjunctModel adjunctModel;

    public MzPhotoView(Context context) {
        super(context, 1);
        setValueIcon(R.drawable.ic_photo_blue);
        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(listen);
        recyclerView = findViewById(R.id.rv_picture_grid_photo_cell_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_photo_cell_view_layout_h;
    }

    @Override
    protected int getDefaultHint(MzCell cell) {
        return R.string.cell_hint_photo;
    }

    @Override
    public int getType() {
        return 14;
    }

    /**
     * onLayout calls this on every pass. The work is posted so that the measured width read by
     * getSpanCount is available, and once the runnable has created the adapter, later passes do
     * nothing.
     */
    private void initRecyclerView() {
        if (photoGridAdapter == null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    recyclerView.setLayoutManager(new GridLayoutManager(context, getSpanCount()));
                    photoGridAdapter = new PhotoGridAdapter(context);
                    photoGridAdapter.setItemClickListener(photoGridListen);
                    recyclerView.setAdapter(photoGridAdapter);

                    // Covers the case where initData ran before the adapter existed.
                    loadData();
                }
            });
        }
    }

    private void loadData() {
        // Does nothing until both the model and the adapter exist.
        if (adjunctModel != null && photoGridAdapter != null) {
            adjunctModel.getAdjuncts(new UniCallBack<List<IAdjunct>>() {
                @Override
                protected void onResult_try(int statusCode, String msg, final List<IAdjunct> adjuncts) throws Exception {
                    if (statusCode == 0) {
                        // A status of 0 is taken as success. Setting the data and the refresh
                        // are both posted to the UI thread.
                        MzPhotoView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                photoGridAdapter.setData(adjuncts);
                                photoGridAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Any other status shows the callback's message through showError.
                        showError(msg);
                    }
                }
            });
        }
    }

    public void initData(IDataBean dataBean) {
        this.dataBean = dataBean;
        // dataBean must not be null here. Its model replaces any earlier one, and the load is
        // tried again.
        this.adjunctModel = dataBean.getAdjunctModel();
        loadData();
    }

    /**
     * 布局完成后初始化图片列表
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        initRecyclerView();
    }

    /**
     * Columns of 116dp after 16dp of padding, rounded down: a 1080px width at density 3 gives
     * (1080 - 48) / 348 = 2.96, so 2 columns.
     */
    private int getSpanCount() {
        int measuredWidth = this.getMeasuredWidth();
        float density = this.getResources().getDisplayMetrics().density;
        int spanCount = (int) ((measuredWidth - 16 * density) / (116 * density));
        return spanCount;
    }

    /**
     * 设置控件属性
     *
     * @param cell
     */
    @Override
    public void setCell(MzCell cell) {
        super.setCell(cell);
    }

    /**
     * 照片控件无法设置text
     * @param text
     */
    @Override
    public void setText(String text) {

    }

    @Override
    public String getText() {
        return "";
    }

    // ================================特殊控件处理==============================================
    private PhotoGridAdapter.PhotoGridListen photoGridListen = new PhotoGridAdapter.PhotoGridListen() {

        @Override
        public void takePhoto() {
            // The context must be an Activity, because it is used both for the permission request
            // and to start the camera.
            Activity activity = (Activity) getContext();

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Asks for microphone and camera together with request code 1324, then returns.
                // The camera opens only on a later tap, once permission has been granted.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 1324);
                return;
            }

            Intent intent = new Intent(getContext(), CameraActivity.class);
            DefaultRecord takePhotoRecord = new DefaultRecord(dataBean);
            // The record for this data bean is set on the singleton before the activity starts.
            AdjunctBusinessManager.getInstance().setTakePhotoRecord(takePhotoRecord);
            activity.startActivity(intent);
        }

        @Override
        public void browsePicture() {

        }
    };
}
