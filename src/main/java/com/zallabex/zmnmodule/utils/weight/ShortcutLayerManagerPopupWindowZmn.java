/*
 * Adds three map toggles to the base shortcut layer popup: the GPS tracking line, teammate
 * positions and person-position aggregation. It also adds a create-layer action. Each toggle keeps
 * its on/off flag in MapzoneConfig. On every show, and after every click, a setShow method reads
 * that flag, sets the checkbox image, starts or stops the matching map behaviour or task, and
 * refreshes the map. A click only negates the stored flag and then calls the same setShow method,
 * so the views always follow the config value. The create-layer action first makes sure a default
 * spatial reference file exists, then starts a data download for the logged-in user and closes the
 * popup.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.net.GetTeammateTask;
import com.zallabex.zmnmodule.utils.net.PersonPositionAggregationDistributeTask;
import com.zallabex.zmnmodule.utils.net.ZMNDataTransmission;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ShortcutLayerManagerPopupWindowZmn extends ShortcutLayerManagerPopupWindow implements View.OnClickListener {

    /**
     * These views are looked up in showShortcutLayerPop, so they stay null until the popup has
     * been shown at least once; the setShow methods dereference them and must not run earlier.
     */
    private LinearLayout shortcut_tracking_ll;
    private ImageView im_tracking_tool_box;
    private LinearLayout shortcut_my_teammate_ll;
    private ImageView im_my_teammate_tool_box;

    private LinearLayout shortcut_position_aggregation_ll;
    private ImageView im_position_aggregation;


    public ShortcutLayerManagerPopupWindowZmn(BaseMainActivity mainActivity,
                                              MapControl mapControl) {
        super(mainActivity, mapControl);
    }

    @Override
    public void showShortcutLayerPop() {
        super.showShortcutLayerPop();
        // contentView is checked only after super.showShortcutLayerPop(), because these rows live
        // in the layout that the base call provides; if it is null, nothing is wired.
        if (this.contentView != null) {
            shortcut_tracking_ll = (LinearLayout) contentView.findViewById(R.id.shortcut_tracking_ll);
            im_tracking_tool_box = (ImageView) contentView.findViewById(R.id.im_tracking_tool_box);
            shortcut_my_teammate_ll = (LinearLayout) contentView.findViewById(R.id.shortcut_my_teammate_ll);
            im_my_teammate_tool_box = (ImageView) contentView.findViewById(R.id.im_my_teammate_tool_box);
            shortcut_position_aggregation_ll = (LinearLayout) contentView.findViewById(R.id.shortcut_position_aggregation_ll);
            im_position_aggregation = (ImageView) contentView.findViewById(R.id.im_position_aggregation);
            shortcut_tracking_ll.setOnClickListener(this);
            shortcut_my_teammate_ll.setOnClickListener(this);

            // Stored flags are reapplied on every show. So a task whose flag is on is started
            // again, and one whose flag is off is stopped, each time the popup opens.
            setShowGPSTrackingLine();
            setShowMyTeammate();

            // A missing user counts as role "1". Only a role equal to "2", ignoring case, shows
            // the aggregation row and applies its flag. For example, role "2" makes the row
            // visible, while null, empty or "1" hide it with GONE.
            String role = "";
            final XhUser xhUser = UserManager.getInstance().getXhUser();
            if (xhUser == null) {
                role = "1";
            } else {
                role = xhUser.getUser_role();
            }
            if (!TextUtils.isEmpty(role) && role.equalsIgnoreCase("2")) {
                shortcut_position_aggregation_ll.setVisibility(View.VISIBLE);
                shortcut_position_aggregation_ll.setOnClickListener(this);
                // 人员位置汇总
                setShowPersonPositionAggregationDistribute();
            } else {
                shortcut_position_aggregation_ll.setVisibility(View.GONE);
            }
            // The create-layer row is made visible and clickable for every role.
            LinearLayout shortcut_create_layer_ll = (LinearLayout) contentView.findViewById(R.id.shortcut_create_layer_ll);
            shortcut_create_layer_ll.setVisibility(View.VISIBLE);
            shortcut_create_layer_ll.setOnClickListener(this);
        }
    }

    /**
     * 显示所有队员位置
     */
    private void setShowMyTeammate() {
        // The default is false, so teammate positions stay off until the user first turns them on.
        boolean visibleMyTeammate = MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_MY_TEAMMATE", false);
        if (visibleMyTeammate) {
            im_my_teammate_tool_box.setImageResource(R.drawable.xh_checkbox_checked);
        } else {
            im_my_teammate_tool_box.setImageResource(R.drawable.xh_checkbox_normal);
        }
        if (visibleMyTeammate) {
            // 显示组员位置
            GetTeammateTask.getInstance(mainActivity).start();
        } else {
            // 隐藏组员位置
            GetTeammateTask.getInstance(mainActivity).stop();
        }
        mainActivity.getMapControl().refreshByCache();
    }

    /**
     * 设置显示轨迹线
     */
    private void setShowGPSTrackingLine() {
        // The default here is true, so the tracking line shows when the key was never written.
        // onClick reads the key with the same default, and the two must agree or the first tap
        // would flip the wrong value.
        boolean visibleTrackingLine = MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_GPS_TRACKING_LINE", true);
        if (visibleTrackingLine) {
            im_tracking_tool_box.setImageResource(R.drawable.xh_checkbox_checked);
        } else {
            im_tracking_tool_box.setImageResource(R.drawable.xh_checkbox_normal);
        }
        // XHMainActivity applies the tracking line itself; any other activity gets the flag passed
        // straight to the map control, followed by a redraw.
        if (mainActivity instanceof XHMainActivity) {
            ((XHMainActivity) mainActivity).setShowGPSTrackingLine();
        } else {
            mainActivity.getMapControl().setTrackStatus(visibleTrackingLine);
            mainActivity.getMapControl().refreshByCache();
        }

    }

    /**
     * 人员位置汇总
     */
    private void setShowPersonPositionAggregationDistribute() {
        // The local name says tracking line, but the value read is the aggregation flag, which
        // defaults to false.
        boolean visibleTrackingLine = MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", false);
        if (visibleTrackingLine) {
            im_position_aggregation.setImageResource(R.drawable.xh_checkbox_checked);
        } else {
            im_position_aggregation.setImageResource(R.drawable.xh_checkbox_normal);
        }
        if (visibleTrackingLine) {
            //人员位置汇总
            PersonPositionAggregationDistributeTask.getInstance(mainActivity).start();
        } else {
            PersonPositionAggregationDistributeTask.getInstance(mainActivity).stop();
        }
        mainActivity.getMapControl().refreshByCache();
    }

    @Override
    public void onClick(View v) {
        // Each branch reads the flag with the same default used by its setShow method, stores the
        // negation, and then reapplies it. For example, with the tracking key unset, true is read,
        // false is written and the checkbox turns normal.
        int id = v.getId();
        if (id == R.id.shortcut_tracking_ll || id == R.id.im_tracking_tool_box) {
            boolean visibleTrackingLine = MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_GPS_TRACKING_LINE", true);
            MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_GPS_TRACKING_LINE", !visibleTrackingLine);
            // 设置轨迹线是否显示
            setShowGPSTrackingLine();
        } else if (id == R.id.shortcut_my_teammate_ll || id == R.id.im_my_teammate_tool_box) { // 显示队员位置

            // 获取是否显示队员
            boolean visibleMyTeammate = MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_MY_TEAMMATE", false);
            MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_MY_TEAMMATE", !visibleMyTeammate);
            // 显示所有队员位置
            setShowMyTeammate();
        } else if (id == R.id.shortcut_position_aggregation_ll || id == R.id.im_position_aggregation) {      // 人员位置汇总

            // 是否显示人员位置汇总
            boolean visibleTrackingLine = MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", false);
            MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", !visibleTrackingLine);
            // 设置显示人员位置汇总
            setShowPersonPositionAggregationDistribute();
        } else if (id == R.id.shortcut_create_layer_ll) {// 创建空矢量数据，同下载同步
            // 复制缺省的空间参考配置文件
            createNewFile();
            // createNewFile runs before the user check, so the config file is prepared even with
            // no user. A null user then returns early, with no download and the popup still open.
            final XhUser xhUser = UserManager.getInstance().getXhUser();
            if (xhUser == null) {
                return;
            }
            final String userId = xhUser.getUser_id();
            final String orgId = xhUser.getOrg_id();
            final String orgBh = xhUser.getOrg_bh();
            final String zqCode = xhUser.getZqcode();
            final String mapServiceIp = Constances.getSERVICE_IP();
            final String userPhoneNum = xhUser.getUser_phone_num();

            // The download gets the user's ids, org code, zone code and phone number, plus the
            // configured service IP; the popup is dismissed right after the call.
            ZMNDataTransmission.getInstance().downloadData(mainActivity, orgId, userId, orgBh, zqCode, mapServiceIp, userPhoneNum);

            this.dismiss();
        }

    }

    /**
     * The byte length expected for the bundled default config; a file within 10 bytes of it is
     * kept as the default copy.
     */
    private int cfgFilelenght = 540672;

    /**
     * Nothing is done when the configured path is empty or null. An existing file is kept when its
     * length is close to the expected value: at 540680 bytes the difference is 8, which is within
     * 10, so the file stays. At 1000 bytes it is deleted and copied again from assets.
     */
    private void createNewFile() {
        String mzSpatialreferenceCFGPath = MapzoneConfig.getInstance().getMZSpatialreferenceCFGPath();
        if (TextUtils.isEmpty(mzSpatialreferenceCFGPath) || mzSpatialreferenceCFGPath == null) {
            return;
        }
        File file = new File(mzSpatialreferenceCFGPath);
        if (file.exists()) {
            //文件存在 判断是不是缺省文件，不是重新拷贝一份
            if (Math.abs(file.length() - cfgFilelenght) <= 10) {
                return;
            } else {
                file.delete();
            }
        }

        // The asset is copied in 1024-byte chunks until read returns -1; the stream is opened with
        // append false, so the file is overwritten. An IOException is only printed, and the caller
        // is not told.
        try {
            file.createNewFile();
            byte[] buff = new byte[1024];
            InputStream is = new BufferedInputStream(mainActivity.getAssets()
                    .open("spatialreference.cfg"));
            FileOutputStream fos = new FileOutputStream(file, false);
            int len = -1;
            while (true) {
                len = is.read(buff, 0, buff.length);
                if (len == -1) {
                    break;
                }
                fos.write(buff, 0, len);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
