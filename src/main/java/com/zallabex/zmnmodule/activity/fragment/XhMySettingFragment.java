/*
 * Builds the settings screen shown inside the host activity. It inflates the layout and fills in
 * the user's name, phone, area and two upload switches, which write straight to the "config"
 * SharedPreferences. Row taps all go through one shared click listener, which opens other
 * activities, confirms exit, or flips the patrol mode between phone and card. The fragment
 * registers with ServerStatus when its view is created and unregisters when the view is destroyed,
 * showing an offline banner while the service is down. A picture chain of pick or capture, then
 * system crop, then a rounded avatar in user_icon is tied together by request codes in
 * onActivityResult.
 */
package com.zallabex.zmnmodule.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.offline.DownloadManager;

import com.dradavo.update.UpdateCheckActivity;
import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.TianDiTuTokenSettingActivity;
import com.zallabex.zmnmodule.activity.UserSettingActivity;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.activity.XhAboutActivity;
import com.zallabex.zmnmodule.activity.XhCardActivity;
import com.zallabex.zmnmodule.activity.XhDwonLoadctivity;
import com.zallabex.zmnmodule.activity.XhKeepBackgroundActivity;
import com.zallabex.zmnmodule.activity.XhResetPasswordActivity;
import com.zallabex.zmnmodule.activity.XhSendEmailActivity;
import com.zallabex.zmnmodule.activity.XhUserInformation;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.helper.server_status.ServerStatusListener;
import com.zallabex.zmnmodule.helper.user_status.LoginStatus;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;
import com.zallabex.zmnmodule.service.XhLoopMessage;
import com.zallabex.zmnmodule.utils.more.BitmapUtils;
import com.zallabex.zmnmodule.utils.more.UriTool;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;

/**
 * Implements ServerStatusListener so the shared ServerStatus can push online and offline changes;
 * the *_try methods overridden below are declared by MzTryFragment.
 */
public class XhMySettingFragment extends MzTryFragment implements ServerStatusListener {
    private CheckBox xh_setting_just_upload_in_wifi, xh_setting_event_upload_at_save;
    private TextView setting_user_realname, setting_user_phone_number, setting_user_area;

    private LinearLayout getMap, xh_setting_about_layout, xh_setting_keep_live_layout, xh_setting_reset_password, xh_setting_user_info, xh_setting_account_exit, versionCtrl;
    private LinearLayout xh_setting_log_send, xh_setting_app_download_layout, xh_setting_check_update;
    private SharedPreferences settingData;
    private LinearLayout xh_pattern_setting_layout;
    private LinearLayout xh_my_card;
    private TextView xh_pattern_text;
    private ProgressBar getMapProgress;
    private FragmentActivity activity;
    private LinearLayout offline_tip;
    private TextView getMapMsg;
    private ImageView user_icon;
    /**
     * Both switches share this listener, which tells them apart by view id and stores the new
     * state under isWifi or isUploadEvent with commit(), a synchronous write. It relies on
     * settingData, which initData assigns before it attaches this listener.
     */
    private CompoundButton.OnCheckedChangeListener onCheckBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int checkBoxId = buttonView.getId();
            if (checkBoxId == R.id.xh_setting_just_upload_in_wifi) {
                settingData.edit().putBoolean("isWifi", isChecked).commit();
            } else if (checkBoxId == R.id.xh_setting_event_upload_at_save) {
                settingData.edit().putBoolean("isUploadEvent", isChecked).commit();
            }
        }
    };
    private Intent netServiceIntent;

    /**
     * Dispatches on the tapped view's id, and each id handled here is wired to this listener in
     * initView. Most branches only start an activity; exit and the patrol mode switch first go
     * through a confirmation dialog.
     */
    private MzOnClickListener clickEvenetListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.xh_setting_about_layout) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), XhAboutActivity.class);
                getActivity().startActivity(intent);

            } else if (id == R.id.xh_setting_keep_live_layout) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), XhKeepBackgroundActivity.class);
                getActivity().startActivity(intent);

            } else if (id == R.id.xh_setting_log_send) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), XhSendEmailActivity.class);
                getActivity().startActivity(intent);

            } else if (id == R.id.xh_setting_account_exit) {
                // The dialog is dismissed for any button, but only dialog_sure proceeds. Bluetooth
                // is stopped before exitLogin closes the data layer.
                AlertDialogs.showCustomViewDialog(getActivity(), getActivity().getString(R.string.app_name), "是否退出程序？", false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) throws Exception {
                        dialog.dismiss();
                        int id = v.getId();
                        if (id == R.id.dialog_sure) {
                            //退出程序前断开蓝牙连接
                            PatrolCardsModel.getInstance().stopBlueTooth();
                            exitLogin();
                        }
                    }
                });

            } else if (id == R.id.xh_setting_reset_password) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), XhResetPasswordActivity.class);
                startActivity(intent);

            } else if (id == R.id.xh_setting_user_info) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), XhUserInformation.class);
                startActivity(intent);

            } else if (id == R.id.xh_setting_tianditu_token_layout) {

                Intent intent = new Intent(getActivity(), TianDiTuTokenSettingActivity.class);
                getActivity().startActivity(intent);

            } else if (id == R.id.xh_setting_app_download_layout) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), XhDwonLoadctivity.class);
                getActivity().startActivity(intent);

            } else if (id == R.id.xh_setting_check_update) {
                //请求最新版本的信息
                Intent intent = new Intent(getActivity(), UpdateCheckActivity.class);
                startActivity(intent);

            } else if (id == R.id.xh_pattern_setting_layout) {
                // Switching is refused while patrol is active. Track pattern 1 always blocks, 2
                // blocks only when TRACKISOPEN in MapzoneConfig is true, and any other value
                // reaches the dialog. This check reads getTrackPattern, while the dialog flips
                // getTrackSettingPattern.
                if (TrackStatusManager.getInstance().getTrackPattern() == 1) {
                    AlertDialogs.showCustomViewDialog(getActivity(), "检测到有未结束的巡护，不能进行巡护模式切换!");
                    return;
                }

                boolean isRunning = MapzoneConfig.getInstance().getBoolean("TRACKISOPEN", false);
                if (TrackStatusManager.getInstance().getTrackPattern() == 2 && isRunning) {
                    AlertDialogs.showCustomViewDialog(getActivity(), "检测到有未结束的巡护，不能进行巡护模式切换!");
                    return;
                }
                String msg = "";
                // The prompt names the current mode and offers the opposite one: setting pattern 0
                // reads as phone mode, and any other value reads as card mode.
                if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {
                    msg = "当前使用手机模式，确认切换巡护卡模式吗?";
                } else {
                    msg = "当前使用巡护卡模式，确认切换手机模式吗?";
                }

                AlertDialogs.showDialog(getActivity(), "提示", msg, "取消", "确认", new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) throws Exception {

                        int id = v.getId();
                        if (id == R.id.dialog_sure) {
                            dialog.dismiss();

                            //0 手机 1巡护卡
                            int pattern = TrackStatusManager.getInstance().getTrackSettingPattern();
                            // Any nonzero value becomes 0 and 0 becomes 1. For example, a stored 0
                            // becomes 1, so the re-read below takes the else path: Bluetooth
                            // starts through the host, the label switches to card mode and the
                            // card entry appears. Reading the value back after setting it keeps
                            // the label tied to what was actually stored.
                            int patternResult = pattern == 0 ? 1 : 0;
                            TrackStatusManager.getInstance().setTrackSettingPattern(patternResult);

                            if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {
                                //停止蓝牙
                                PatrolCardsModel.getInstance().stopBlueTooth();

                                xh_pattern_text.setText("手机巡护");
                                xh_my_card.setVisibility(View.GONE);
                            } else {
                                //启动蓝牙
                                ((XHMainActivity) getActivity()).blueToothInit();
                                xh_pattern_text.setText("巡护卡巡护");
                                xh_my_card.setVisibility(View.VISIBLE);
                            }

                            ((XHMainActivity) getActivity()).refreshPatrolPattern();
                        }
                    }
                });

            }else if (id == R.id.xh_my_card){
                //进入我的巡护卡页面
                getActivity().startActivity(new Intent(getActivity(), XhCardActivity.class));
            }else if (id == R.id.xh_setting_user){
                //用户设置页面
                getActivity().startActivity(new Intent(getActivity(), UserSettingActivity.class));
            }
        }
    };
    /**
     * Holds the camera photo's file path; it must be set before a TAKE_PICTURE result is handled,
     * since that branch decodes and rotates this file.
     */
    protected static String tempPath;
    /**
     * Request codes 0, 1 and 2 select the branches of onActivityResult_try; CROP_SMALL_PICTURE is
     * only issued by startPhotoZoom.
     */
    protected final static int CHOOSE_PICTURE = 0;
    protected final static int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    protected int tileCounter;
    protected int totalTileCount;
    protected Handler netServiceHandler;

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
    }

    @Override
    public void onDestroyView_try() throws Exception {
        // Removes the listener added in onCreateView_try, so ServerStatus stops calling into this
        // fragment once its views are gone.
        ServerStatus.getInstance().removeServerStatusListener(this);

        super.onDestroyView_try();
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v_layout = inflater.inflate(R.layout.fragment_xh_my_setting, parent, false);
        //拦截点击，防止点击穿透到下层View
        v_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // initView must run first because initData writes into the views it looks up. The listener
        // is added last, after initData has set the banner from the login status.
        initView(v_layout);
        initData();
        ServerStatus.getInstance().addServerStatusListener(this);
        return v_layout;
    }

    /**
     * Looks up the views and attaches clickEvenetListener to each tappable row. The patrol mode
     * label is set here from the stored setting pattern, but the card entry's visibility is left
     * to onResume_try.
     */
    private void initView(View v_layout) {
        setting_user_realname = v_layout.findViewById(R.id.setting_user_realname);
        setting_user_phone_number = v_layout.findViewById(R.id.setting_user_phone_number);
        setting_user_area = v_layout.findViewById(R.id.setting_user_area);

        xh_setting_just_upload_in_wifi = v_layout.findViewById(R.id.xh_setting_just_upload_in_wifi);
        xh_setting_event_upload_at_save = v_layout.findViewById(R.id.xh_setting_event_upload_at_save);

        versionCtrl = v_layout.findViewById(R.id.xh_setting_version_ctrl);
        getMap = v_layout.findViewById(R.id.xh_setting_get_map);
        getMapProgress = v_layout.findViewById(R.id.xh_setting_get_map_progress);

        xh_setting_about_layout = v_layout.findViewById(R.id.xh_setting_about_layout);
        xh_setting_keep_live_layout = v_layout.findViewById(R.id.xh_setting_keep_live_layout);
        xh_pattern_setting_layout = v_layout.findViewById(R.id.xh_pattern_setting_layout);
        xh_pattern_text = v_layout.findViewById(R.id.xh_pattern_text);
        xh_my_card = v_layout.findViewById(R.id.xh_my_card);
        LinearLayout userLayout = v_layout.findViewById(R.id.xh_setting_user);

        DataManager.getInstance().getDataName();

        if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {
            xh_pattern_text.setText("手机巡护");
        } else {
            xh_pattern_text.setText("巡护卡巡护");
        }

        xh_setting_app_download_layout = v_layout.findViewById(R.id.xh_setting_app_download_layout);

        LinearLayout xh_setting_tianditu_token_layout = v_layout.findViewById(R.id.xh_setting_tianditu_token_layout);
        xh_setting_log_send = v_layout.findViewById(R.id.xh_setting_log_send);
        xh_setting_user_info = v_layout.findViewById(R.id.xh_setting_user_info);
        xh_setting_account_exit = v_layout.findViewById(R.id.xh_setting_account_exit);
        xh_setting_account_exit.setOnClickListener(clickEvenetListener);
        xh_setting_reset_password = v_layout.findViewById(R.id.xh_setting_reset_password);
        xh_setting_reset_password.setOnClickListener(clickEvenetListener);

        xh_setting_about_layout.setOnClickListener(clickEvenetListener);
        xh_setting_log_send.setOnClickListener(clickEvenetListener);
        xh_setting_reset_password.setOnClickListener(clickEvenetListener);
        xh_setting_user_info.setOnClickListener(clickEvenetListener);
        xh_setting_keep_live_layout.setOnClickListener(clickEvenetListener);
        xh_pattern_setting_layout.setOnClickListener(clickEvenetListener);
        xh_setting_tianditu_token_layout.setOnClickListener(clickEvenetListener);
        xh_my_card.setOnClickListener(clickEvenetListener);
        xh_setting_app_download_layout.setOnClickListener(clickEvenetListener);
        userLayout.setOnClickListener(clickEvenetListener);

        offline_tip = v_layout.findViewById(R.id.offline_tip);
        getMapMsg = v_layout.findViewById(R.id.xh_setting_get_map_msg);
        user_icon = v_layout.findViewById(R.id.user_icon);
        xh_setting_check_update = v_layout.findViewById(R.id.xh_setting_check_update);
        xh_setting_check_update.setOnClickListener(clickEvenetListener);

    }

    @Override
    public void onDestroy_try() throws Exception {

        int apiVersion = android.os.Build.VERSION.SDK_INT;

        super.onDestroy_try();
    }

    private void initData() {
        // Shows the user's real name, with null or empty replaced by an empty string before
        // setText.
        String phoneNumber = UserManager.getInstance().getXhUser().getReal_name();
        phoneNumber = TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber;
        setting_user_realname.setText(phoneNumber);
        setting_user_phone_number.setText(UserManager.getInstance().getXhUser().getUser_phone_num());

        String currentAddressInfo = MapStatusManager.getInstance().getCurrentAddressInfo();
        // The area is set only when it is non-null and non-empty; otherwise the layout's own text
        // stays.
        if (currentAddressInfo != null && !currentAddressInfo.equals("")) {
            setting_user_area.setText(currentAddressInfo);
        }

        // Both switches default to checked when their keys are absent. Their listeners are
        // attached only after setChecked, so loading the saved values does not fire the listener
        // and write them back.
        settingData = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        xh_setting_just_upload_in_wifi.setChecked(settingData.getBoolean("isWifi", true));
        xh_setting_just_upload_in_wifi.setOnCheckedChangeListener(onCheckBoxChangeListener);
        xh_setting_event_upload_at_save.setChecked(settingData.getBoolean("isUploadEvent", true));
        xh_setting_event_upload_at_save.setOnCheckedChangeListener(onCheckBoxChangeListener);

        // Shows the stored MAP_UPDATE_TIME text, or nothing if it was never saved.
        getMapMsg.setText(settingData.getString("MAP_UPDATE_TIME", ""));

        // Login status 0 counts as online, so any other status shows the offline banner.
        showOfflineStatus(LoginStatus.getInstance().getCurrentLoginStatus() == 0);
    }

    /**********************************************************************************/

    /**
     * 裁切图片
     *
     * @param uri
     */
    protected void startPhotoZoom(Uri uri, Bitmap bit) {
        // Builds a system crop request for the image and starts it with CROP_SMALL_PICTURE. A null
        // bit means the uri came from the gallery; a non-null bit means a camera photo, and the
        // uri argument is then not used for the crop data.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {     //如果是7.0 android
            // From API 24 the crop activity is granted read and write access to the uri, which a
            // FileProvider content uri otherwise withholds from other apps.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        String url = "";//这个地址是图片的真实地址
        if (bit == null) {//通过相册选取的方式,
            // From API 19 to 23 the gallery uri is resolved to a file path and passed as a file
            // uri; from API 24 the original content uri is passed as is.
            if (Build.VERSION.SDK_INT >= 19) {  // api >= 19 ){ --对于4.4及其新系统的选择后图片的地址uri的样式发生了变化，路径中出现了document需要进行解析
                url = UriTool.getFilePathByUri(getContext(), uri);
                intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? uri : Uri.fromFile(new File(url)), "image/*");
            } else { //旧版本的安卓系统
                intent.setDataAndType(uri, "image/*");
            }
        } else {//通过相机拍摄的方式，
            // The captured bitmap is saved into the MediaStore images collection, and the uri
            // string that insertImage returns becomes the crop input.
            intent.setDataAndType(Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bit, null, null)), "image/*");
        }

        /**
         * 这里是裁剪的参数设置
         */
        intent.putExtra("crop", "true");
        // Asks for a 1:1 crop scaled to 280 by 280. return-data true asks the crop activity to
        // return the bitmap in the "data" extra, which setImageToView reads.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 280);
        intent.putExtra("outputY", 280);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    @Override
    public void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
        super.onActivityResult_try(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        if (resultCode != activity.RESULT_OK) {
            return;
        } else {
            Bitmap bitmap = null;
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    Uri uri = data.getData();
                    startPhotoZoom(uri, bitmap);
                    break;
                case TAKE_PICTURE:

                    try {
                        // The stream is closed in finally even if decoding throws. A missing file
                        // only prints the trace and leaves bitmap null, and the check below turns
                        // that into an early return.
                        FileInputStream photoStream = new FileInputStream(tempPath);
                        try {
                            bitmap = BitmapFactory.decodeStream(photoStream);
                        } finally {
                            photoStream.close();
                        }
                        // The angle read from the file at tempPath is applied to the decoded
                        // bitmap before cropping, so the crop starts from the rotated image.
                        int degree = BitmapUtils.readPictureDegree(tempPath);
                        bitmap = BitmapUtils.rotaingImageView(degree, bitmap);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null) {
                        return;
                    }

                    //裁剪照相返回的图片
                    Uri photoUri = getUri(getActivity(), tempPath);
                    // The bitmap is non-null here, so startPhotoZoom ignores photoUri and crops
                    // the MediaStore copy of the bitmap instead.
                    startPhotoZoom(photoUri, bitmap);
                    break;
                case CROP_SMALL_PICTURE:
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
            }
        }
    }

    /**
     * Takes the cropped bitmap from the "data" extra, makes it round with
     * BitmapUtils.toRoundBitmap, shows it in user_icon and passes it to uploadPic. Nothing happens
     * when the result carries no extras.
     */
    protected void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap mBitmap = extras.getParcelable("data");

            mBitmap = BitmapUtils.toRoundBitmap(mBitmap);
            user_icon.setImageBitmap(mBitmap);

            uploadPic(mBitmap);
        }
    }

    /**
     * 这个方法是用于保存headImage
     *
     * @param bt123
     */
    private void uploadPic(final Bitmap bt123) {


    }

    /**
     * Tears down the session in order: track status is set to 2, XhLoopMessage.requestMessage is
     * called, and three config entries are reset so the next user starts with both visibility
     * flags off and no selected org item. Then downloads are ended, DataManager is closed and
     * TrackManager is destroyed. Only when the host is XHMainActivity is it flagged as exiting the
     * current user and its onDestroy_try called directly; with any other host the method ends
     * after this cleanup.
     */
    private void exitLogin() {
        //关闭巡护服务
        TrackStatusManager.getInstance().setCurrent_track_status(2);

        //停止消息加载
        XhLoopMessage.requestMessage();
        //移除用户关联的sharePreferences
        MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_MY_TEAMMATE", false);
        MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", false);
        MapzoneConfig.getInstance().putString("address_org_list_select_item", "");

        //删除下载任务
        DownloadManager.getInstance().exitApp(getActivity());
        // 关闭数据库
        DataManager.getInstance().close();
        TrackManager.getInstance().onDestroy();

        FragmentActivity activity = getActivity();

        //退出登录事件--登出统一入口
        if (activity instanceof XHMainActivity) {
            XHMainActivity xhMainActivity = (XHMainActivity) activity;

            xhMainActivity.setIsExitCurrentUser(true);
            xhMainActivity.onDestroy_try();
            //销毁mapzone
        }
    }

    private Uri getUri(Activity activity, String file) {
        // From API 23 the uri comes from FileProvider with the authority "<package>.fileprovider",
        // which must match a provider declared in the manifest or getUriForFile throws
        // IllegalArgumentException. Older versions use a plain file uri.
        if (Build.VERSION.SDK_INT >= 23) {
            return FileProvider.getUriForFile(
                    activity, activity.getPackageName() + ".fileprovider",
                    new File(file));
        } else {
            return Uri.fromFile(new File(file));
        }
    }

    /**
     * 展示离线icon
     *
     * @param serviceIsOnline true 联网状态 false 停止服务 断网
     */
    @Override
    public void onServerStatusChange(boolean serviceIsOnline) {
        // Called by ServerStatus on each status change. It logs whether the fragment is hidden,
        // because showOfflineStatus drops the change in that case.
        Log.i(StringUtils.TAG, "我的页面显示状态:" + isHidden());
        showOfflineStatus(serviceIsOnline);
    }

    /**
     * 展示离线icon
     *
     * @param serviceIsOnline
     */
    private void showOfflineStatus(boolean serviceIsOnline) {

        // Changes that arrive while the fragment is hidden are not applied, so the banner keeps
        // its last state until the next update.
        if (isHidden()) {
            return;
        }

        // Guards against callbacks that arrive before initView has assigned the banner.
        if (offline_tip == null) {
            return;
        }

        if (serviceIsOnline) {//当前属于联网状态
            offline_tip.setVisibility(View.GONE);
        } else {//当前网络断开
            offline_tip.setVisibility(View.VISIBLE);
            // Alpha 100 on the 0 to 255 scale makes the banner background about 39 percent opaque.
            offline_tip.getBackground().setAlpha(100);//0~255透明度值
        }
    }

    private void downloadUserPic() {

    }

    @Override
    public void onDetach_try() throws Exception {
        super.onDetach_try();
        // Hides the banner when the fragment detaches; the null check covers a detach that happens
        // before the view was built.
        if (offline_tip != null) {
            offline_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Re-reads the stored setting pattern each time the fragment resumes: 0 hides the card
        // entry and any other value shows it. This is where its visibility is first set, since
        // initView only sets the label.
        if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {
            xh_my_card.setVisibility(View.GONE);
        } else {
            xh_my_card.setVisibility(View.VISIBLE);
        }
    }
}
