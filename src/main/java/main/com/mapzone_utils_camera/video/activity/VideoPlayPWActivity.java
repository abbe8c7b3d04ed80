/*
 * Shows a list of picture or video adjuncts in a swipeable pager and lets the user step through
 * them, open a detail dialog, and delete the current one. The list and first position come from
 * intent extras and feed a VideoPWPagerAdapter. When a page is selected, the previous page's item
 * is stopped with destory() and the new one started with onShow(). A delete passes a permission
 * check driven by Constances.photoDeleteControl and then a confirm dialog. It then removes the
 * adjunct from the list, the disk and AdjunctManager, broadcasts the removal, and closes the
 * screen once the list is empty.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;

import main.com.mapzone_utils_camera.adapter.VideoPWPagerAdapter;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.util.Constances;
import main.com.mapzone_utils_camera.wiget.RotateButton;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

public class VideoPlayPWActivity extends CameraBaseActivity {

    /**
     * Intent extra keys: ADJUNCT_LIST carries a serializable ArrayList of AdjunctBean and
     * SHOW_INDEX an Integer position that must be inside that list.
     */
    public static final String ADJUNCT_LIST = "adjunct_list";
    public static final String SHOW_INDEX = "show_index";
    public static final String PLAY_VIDEO = "play_video";
    private ViewPager viewPager;
    private ArrayList<AdjunctBean> adjunctList;
    private int showIndex;// 默认显示的位置
    private TextView tvTitle;
    private RotateButton btnLast, btnNext;
    private VideoPWPagerAdapter pagerAdapter;
    private int deletePoint = -1;// 移除的位置


    /**
     * Stays -1 until the first onPageSelected call; getCurrentPagerIdx then falls back to
     * showIndex.
     */
    public int currentPager = -1;
    /**
     * True during the WAITING_TIME window after a last/next click; further last/next clicks in
     * that window are ignored.
     */
    private boolean isLoadImage = false;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // The layout must be set before initData, otherwise its findViewById calls return null.
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_layout_show_adjunct);
        initData();
    }

    private void initData() {
        adjunctList = (ArrayList<AdjunctBean>) getIntent().getSerializableExtra(ADJUNCT_LIST);
        // The cast unboxes the extra, so a missing SHOW_INDEX throws a NullPointerException here
        // rather than defaulting to 0.
        showIndex = (Integer) getIntent().getSerializableExtra(SHOW_INDEX);
        viewPager = (ViewPager) findViewById(R.id.vp_show_picture_and_video);
        tvTitle = (TextView) findViewById(R.id.tv_title_show_adjunct_activity);
        View closeButton = findViewById(R.id.camera_title_back);
        ViewGroup bottomBar = (ViewGroup) findViewById(R.id.bottom_bar_show_adjunct_activity);
        closeButton.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) {
                close();
            }
        });
        // The title for the first page is set by hand because the page listener is attached only
        // after setCurrentItem, so that jump fires no onPageSelected.
        String name = adjunctList.get(showIndex).getAdjunctName();
        tvTitle.setText(name);
        pagerAdapter = new VideoPWPagerAdapter(this, adjunctList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(showIndex);
        // Attached last so the initial setCurrentItem(showIndex) does not run the destroy/show
        // logic.
        viewPager.addOnPageChangeListener(pageChangeListen);
        initBottomBar(bottomBar);

    }

    private ViewPager.OnPageChangeListener pageChangeListen = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 销毁上一张，显示当前页
            int previousPager = getCurrentPagerIdx();
            // After a delete the old index can be past the end, e.g. three items, viewing index 2,
            // delete it: count becomes 2 and index 2 is skipped.
            if (previousPager < pagerAdapter.getCount()) {
                // Stops the previously shown page before showing the new one. While currentPager
                // is still -1 the previous page is the initial one at showIndex.
                pagerAdapter.getItem(previousPager).destory();
            }
            // Updated before onShow so getCurrentPagerIdx reports this page on the next selection.
            currentPager = position;
            // 标题显示
            String name = adjunctList.get(position).getAdjunctName();
            tvTitle.setText(name);
            pagerAdapter.getItem(currentPager).onShow();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    /**
     * All four buttons share viewListen, which tells them apart by view id.
     */
    private void initBottomBar(ViewGroup bottomBar) {
        btnLast = (RotateButton) bottomBar.findViewById(R.id.last_adjunct_show_adjunct_activity);
        btnNext = (RotateButton) bottomBar.findViewById(R.id.next_adjunct_show_adjunct_activity);
        RotateButton btnDetail = (RotateButton) bottomBar.findViewById(R.id.adjunct_details_show_adjunct_activity);
        RotateButton btnDelete = (RotateButton) bottomBar.findViewById(R.id.adjunct_delete_show_adjunct_activity);
        btnLast.setOnClickListener(viewListen);
        btnNext.setOnClickListener(viewListen);
        btnDetail.setOnClickListener(viewListen);
        btnDelete.setOnClickListener(viewListen);
    }

    /**
     * 设置延迟时间
     */
    private void waitLoadImage() {
        isLoadImage = true;
        // postDelayed on the button runs the reset on the UI thread, so isLoadImage is read and
        // written on one thread.
        btnLast.postDelayed(new MzRunnable(this) {
            @Override
            public void run_try() {
                isLoadImage = false;
            }
        }, MPhotoShowActivity.WAITING_TIME);
    }

    private MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) {
            int viewId = v.getId();
            if (viewId == R.id.last_adjunct_show_adjunct_activity) {
                if (!isLoadImage) {
                    waitLoadImage();
                    lastAdjunct();
                }
            } else if (viewId == R.id.next_adjunct_show_adjunct_activity) {
                if (!isLoadImage) {
                    waitLoadImage();
                    nextAdjunct();
                }
            } else if (viewId == R.id.adjunct_details_show_adjunct_activity) {
                showDetail();
            } else if (viewId == R.id.adjunct_delete_show_adjunct_activity) {
                // Reads the position from the pager itself rather than currentPager, which is
                // still -1 before any swipe.
                int selectedPosition = viewPager.getCurrentItem();
                AdjunctBean it = adjunctList.get(selectedPosition);
                //根据配置文件设置，判断是否可以删除，此处的photo也是指视频。
                if (TextUtils.isEmpty(Constances.photoDeleteControl)) {
                    deleteAdjunct();
                } else {
//                    0：有删除权限。【默认】
//                    1：登录人=作者时，有删除权限
//                    2：在任何情况都不能删除
                    if (Constances.photoDeleteControl.equalsIgnoreCase("2")) {//在任何情况都不能删除
                        AlertDialogs.getInstance().showCustomViewDialog(VideoPlayPWActivity.this, "该程序配置为不允许删除附件。");
                    } else if (Constances.photoDeleteControl.equalsIgnoreCase("1")) {//登录人=作者时，有删除权限
                        // Mode 1 needs a logged-in user; otherwise only a message is shown.
                        if (LoginSet.userLogin.isLogin()) {
                            String cUserName = LoginSet.userLogin.getLoginInfo().getUserName();
                            String userName = it.getAdjunctAuth();
                            // An adjunct with no recorded author can be deleted by any logged-in
                            // user.
                            if (!TextUtils.isEmpty(userName)) {
                                if (cUserName.equals(userName)) {
                                    deleteAdjunct();
                                } else {
                                    AlertDialogs.getInstance().showCustomViewDialog(VideoPlayPWActivity.this, "登录人员非附件作者，没有权限删除该附件。");
                                }
                            } else {
                                deleteAdjunct();
                            }
                        } else {
                            AlertDialogs.getInstance().showCustomViewDialog(VideoPlayPWActivity.this, "需要登录后才可以执行删除操作，已经配置仅附件的作者才有权限删除附件。");
                        }

                    } else if (Constances.photoDeleteControl.equalsIgnoreCase("0")) {//有删除权限。【默认】
                        deleteAdjunct();
                    } else {
                        // Any unrecognised setting value is treated like 0 and allows deletion.
                        deleteAdjunct();
                    }
                }
            }
        }
    };

    /**
     * 上一张图片，
     */
    private void lastAdjunct() {
        int selectedPosition = viewPager.getCurrentItem();
        // At index 0 only a toast is shown and the pager is left as is.
        if (selectedPosition <= 0) {
            Toast.makeText(getBaseContext(), "当前已经是第一张。", Toast.LENGTH_LONG).show();
            return;
        }
        selectedPosition--;
        viewPager.setCurrentItem(selectedPosition, true);
    }

    /**
     * 下一张图片
     */
    private void nextAdjunct() {
        int selectedPosition = viewPager.getCurrentItem();
        // The limit comes from the adapter count, so it follows the list after deletions.
        if (selectedPosition >= viewPager.getAdapter().getCount() - 1) {
            Toast.makeText(getBaseContext(), "当前已经是最后一张。", Toast.LENGTH_LONG).show();
            return;
        }
        selectedPosition += 1;
        viewPager.setCurrentItem(selectedPosition, true);
    }


    /**
     * 查看回显信息显示
     */
    private void showDetail() {
        int selectedPosition = viewPager.getCurrentItem();
        AdjunctBean it = adjunctList.get(selectedPosition);
        // The resolved storage path is passed to the detail dialog along with the bean.
        String path = getMZPicturePath(it);
        View view = MPhotoShowActivity.createDetailDialog(this, it, path);
        AlertDialogs.getInstance().showCustomViewDialog(this, "详情", view, true);
    }

    /**
     * 获取附件的存放路径
     *
     * @param it 附件对象
     * @return 路径
     */
    public String getMZPicturePath(AdjunctBean it) {
        // Picks a base folder in order: custom preference path, then fixed attachment folder when
        // no data name is set, then the data root's attachment folder.
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        String customPath = getCustomTakePhotoPath();
        if (!TextUtils.isEmpty(customPath)) {
            // With custom path "X" the result is dataRoot/X/adjunctPath.
            return mapzoneConfig.getDataRootDir() + File.separator + customPath + File.separator + it.getAdjunctPath();
        } else if (TextUtils.isEmpty(mapzoneConfig.getDataName())) {
            // In this branch the adjunct's own path is not used; every adjunct maps to the same
            // folder.
            return mapzoneConfig.getMZAttachmentPath() + "/照片/";
        } else {
            return mapzoneConfig.getDataRootDir() + File.separator + "附件" + File.separator + it.getAdjunctPath();
        }
    }

    private String getCustomTakePhotoPath() {
        // An unset CUSTOMPHOTOPATH gives an empty string, which makes getMZPicturePath use its
        // other two branches.
        SharedPreferences sp = getSharedPreferences("MAPZONE_3_SETTING", MODE_PRIVATE);
        if (sp != null) {
            return sp.getString("CUSTOMPHOTOPATH", "");
        }
        return "";
    }

    /**
     * 当前图片或者视频删除
     */
    private void deleteAdjunct() {
        int selectedPosition = viewPager.getCurrentItem();
        AdjunctBean it = adjunctList.get(selectedPosition);
        // Type 1 is labelled as a picture; every other type is labelled as a video.
        String type = it.getAdjunctType() == 1 ? "图片" : "视频";
        String content = "是否删除当前浏览的" + type + "？";
        // The bean is captured now, so confirming deletes the item shown when the dialog opened
        // even if the pager moves meanwhile.
        AlertDialogs.getInstance().showCustomViewDialog(this, "删除", content, false, new DeleteListen(it));
    }

    private class DeleteListen extends AlertDialogs.DialogOnClickListener {

        private AdjunctBean adjunct;

        public DeleteListen(AdjunctBean adjunct) {
            this.adjunct = adjunct;
        }

        @Override
        public void onClickListener_try(View v, Dialog dialog) {
            // Only the confirm button deletes; any button click dismisses the dialog.
            if (v.getId() == R.id.dialog_sure) {
                VideoPlayPWActivity.this.deleteAdjunct(adjunct);
            }
            dialog.dismiss();
        }

    }

    /**
     * 删除图片或者视频
     */
    private void deleteAdjunct(AdjunctBean adjunct) {
        // ArrayList.remove(Object) drops the first element equal to the bean, so the list is
        // already shorter before the adapter refresh below.
        adjunctList.remove(adjunct);// 删除该对象
        // The file is the adjunct name inside the folder from getMZPicturePath.
        String path = getMZPicturePath(adjunct) + "/" + adjunct.getAdjunctName();
        File file = new File(path);// 删除之前保存的图片
        if (file.exists())
            file.delete();
        // 删除adjunt库中的图片
        Condition condition = new Condition.ConditionBuilder().setAdjunctType(adjunct.getAdjunctType()).setAdjunctName(file.getName()).getCondition();
        AdjunctManager.getInstance().deleteAdjuncts(condition);
        // Refreshes the pager against the shortened list before the title is read from the current
        // item.
        pagerAdapter.notifyDataSetChanged();
        // Guards the get below, which would throw on an empty list.
        if (!adjunctList.isEmpty()) {
            tvTitle.setText(adjunctList.get(viewPager.getCurrentItem()).getAdjunctName());
        }
        // 广播通知附件已删除
        Intent intent = new Intent("groupListen");
        intent.putExtra(Constances.ACTION_CODE, Constances.VIDEO_SHOW_BACK);
        intent.putExtra(Constances.REMOVE_ADJUNCT_ID, adjunct.getMZGUID());
        intent.putExtra(Constances.REMOVE_ADJUNCT_NAME, adjunct.getAdjunctPath());
        sendBroadcast(intent);
        // Closing here keeps the pager from being left with no pages after the last adjunct is
        // deleted.
        if (adjunctList.size() == 0) {// 如果列表图片全部删除了，则退出该界面
            Toast.makeText(getBaseContext(), "无图片预览", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * 关闭界面
     */
    private void close() {
        finish();
    }

    /**
     * Index of the page shown last; before the first swipe this is the starting position from the
     * intent.
     */
    public int getCurrentPagerIdx() {
        return currentPager == -1 ? showIndex : currentPager;
    }

}
