/*
 * Screen for binding, unbinding and checking a patrol card that talks to the phone over Bluetooth,
 * and for gating its firmware upgrade. The numeric code from BlueToothManage.connectionBlueTooth
 * selects which state label, MAC text and icon colours initData shows. A callback registered on
 * every resume keeps those views current as link results and firmware versions arrive. Binding
 * runs through a reusable input dialog that either a barcode scan or the bind row opens, and
 * startBind turns the entered number into a colon-separated MAC. initVersion downloads a remote
 * version file and shows a new-firmware badge when that version differs from the card's.
 */
package com.zallabex.zmnmodule.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.bean.ToolBarMenu;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.ToastUtil;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.network.wget.DownloadListener;
import com.zallabex.zmnmodule.network.wget.DownloadUtil;
import com.zallabex.zmnmodule.patrolcards.BlueToothManage;
import com.zallabex.zmnmodule.patrolcards.BlueToothStateManage;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsCallback;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;
import com.zallabex.zmnmodule.patrolcards.bean.PatrolCardsBean;
import com.zallabex.zmnmodule.utils.SystemUtil;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;

import org.json.JSONException;
import org.json.JSONObject;

import yangxixi.zxinglib.CaptureActivity;

public class XhCardActivity extends MzTitleBarActivity {

    /**
     * The input field, title and content views of the bind dialog most recently built by
     * showLinkDialog; all three are reassigned each time that dialog opens.
     */
    private EditText      editMac;
    private TextView      title;
    private TextView      content;
    private LinearLayout  ll_bind;
    private LinearLayout  llScanCode;
    private LinearLayout  llFirmwareUpdate;
    private LinearLayout  llClearCache;
    private LinearLayout  llFactoryReset;
    private LinearLayout  llInstructions, llUnbind;
    private TextView      version_text;
    private TextView      tvBluetoothState;//蓝牙连接状态
    private TextView      bluetoothInfo;//蓝牙连接信息
    /**
     * Icon and label views for the upgrade and unbind rows: grey drawables with xh_camera_border
     * text mark an action as unavailable, and the normal drawables with contents_text mark it as
     * usable.
     */
    private ImageView     upgradeImg;
    private TextView      upgradeText;
    private ImageView     unbindImg;
    private TextView      unbindText;
    private ImageView     explainImg;
    private TextView      explainText;


    /**
     * Badge made visible by initVersion when the downloaded firmware version differs from the
     * card's version.
     */
    private ImageView ishaveNewOta;
    /**
     * Hint views shown only when no card is bound: by the -2 branch of initData and after a
     * confirmed unbind.
     */
    private ImageView pointToHintImg;
    private TextView  pointToHintText;

    /**
     * Loading dialog created on first use by showLoadingDialog and then reused; in this class it
     * is dismissed only from the link-result callback.
     */
    private CustomProgressDialog2 dialog;


    /**
     * One listener is shared by every action row and dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ll_scan_code) {
                //////////////////////////////////////开启蓝牙////
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // When Bluetooth is off, this tap only turns it on and returns without scanning,
                // so the user has to tap again to open the scanner.
                if (!adapter.isEnabled()) {
                    adapter.enable();
                } else {
                    //////////////////////////////////////扫描条形码/////////////
                    Intent startIntent = new Intent(context, CaptureActivity.class);
                    startIntent.setAction("com.google.zxing.client.android.SCAN");
                    // Limits the scanner to one-dimensional barcode formats, because the card's
                    // number is printed under a barcode on its body.
                    startIntent.putExtra("SCAN_FORMATS", "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED");
                    // Request code 0 is the one onActivityResult_try checks to read the scanned
                    // number.
                    XhCardActivity.this.startActivityForResult(startIntent, 0);
                }
            } else if (view.getId() == R.id.ll_firmware_update) {
                // The checks run in order: the card must be linked, no card patrol may be running,
                // and a network must be available; the first failing check shows its own toast and
                // the upgrade screen is not opened.
                if (!BlueToothStateManage.getInstance().isBlueToothLinkState()) {
                    ToastUtil.showToastTop(context, "检测到您未连接到巡护卡，无法进行固件升级");
                } else if (TrackStatusManager.getInstance().isCardsPatroling()) {
                    ToastUtil.showToastTop(context, "请先结束巡护，再尝试进行固件升级");
                } else if (!isNetworkAvailable(context)) {
                    ToastUtil.showToastTop(context, "请您检测网络状态，再尝试进行固件升级");
                } else {
                    Intent intent = new Intent(XhCardActivity.this, OtaActivity.class);
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.ll_clear_cache) {
                ToastUtil.showToastTop(context, "功能正在开发，敬请期待。");
            } else if (view.getId() == R.id.ll_factory_reset) {
                ToastUtil.showToastTop(context, "功能正在开发，敬请期待。");
            } else if (view.getId() == R.id.ll_get_log) {
                if (BlueToothStateManage.getInstance().isBlueToothLinkState()) {
                    // The waiting dialog stays up until a Bluetooth link result arrives, because
                    // dismissLoadingDialog is called only from that callback.
                    showLoadingDialog();
                    PatrolCardsModel.getInstance().getAllLog();
                } else {
                    ToastUtil.showToastTop(context, "未连接巡护卡");
                }
            } else if (view.getId() == R.id.ll_unbind) {
                // While the track pattern is 1, unbinding is refused with a dialog asking the user
                // to finish patrolling first.
                if (TrackStatusManager.getInstance().getTrackPattern() == 1) {
                    AlertDialogs.showCustomViewDialog(context, "请先结束巡护，再尝试解绑巡护卡");
                    return;
                }
                String bluetoothMac = BlueToothStateManage.getInstance().getBlueToothMac(context);
                // An empty stored MAC means no card is bound, so there is nothing to unbind.
                if (TextUtils.isEmpty(bluetoothMac)) {
                    ToastUtil.showToastTop(context, "未绑定巡护卡");
                } else {
                    MZLog.MZStabilityLog(System.currentTimeMillis() + "蓝牙解除绑定卡：" + bluetoothMac);
                    AlertDialogs.showDialog(context, "提示", "巡护卡解绑后将不会进行自动连接",
                            "取消", "确认解绑", new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener_try(View view, Dialog mDialog) throws Exception {
                                    // Only the confirm button changes state: it clears the stored
                                    // MAC and its info, stops Bluetooth, and moves the views to
                                    // the same unbound look as the -2 branch of initData.
                                    if (view.getId() == R.id.dialog_sure) {
                                        BlueToothStateManage.getInstance().setBlueToothMac(context, "", "");
                                        PatrolCardsModel.getInstance().stopBlueTooth();
                                        tvBluetoothState.setText("未绑定");
                                        bluetoothInfo.setText("");
                                        upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengjihui));
                                        upgradeText.setTextColor(getResources().getColor(R.color.xh_camera_border));
                                        unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebanghui));
                                        unbindText.setTextColor(getResources().getColor(R.color.xh_camera_border));
                                        pointToHintImg.setVisibility(View.VISIBLE);
                                        pointToHintText.setVisibility(View.VISIBLE);
                                        mDialog.dismiss();
                                    }
                                }
                            });
                }
            } else if (view.getId() == R.id.ll_instructions) {
                Intent intent = new Intent(XhCardActivity.this, CardExplainActivity.class);
                intent.putExtra("type", "explain");
                startActivity(intent);
            } else if (view.getId() == R.id.ll_bind) {
                // State 1 opens the bind dialog with an empty number field for manual entry.
                showLinkDialog(1, "");
            }
        }
    };

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state; it returns false when the service or its network list is null, or when no network is
     * connected.
     */
    public boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.xh_activity_card);
        setTitle("我的巡护卡");
        // The toolbar scan button behaves like the scan row: if Bluetooth is off it only enables
        // it, otherwise it starts the barcode scanner with request code 0.
        addMenuButton(new ToolBarMenu(R.drawable.img_saoyisao, new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (!adapter.isEnabled()) {
                    adapter.enable();
                } else {
                    Intent startIntent = new Intent(context, CaptureActivity.class);
                    startIntent.setAction("com.google.zxing.client.android.SCAN");
                    startIntent.putExtra("SCAN_FORMATS", "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED");
                    XhCardActivity.this.startActivityForResult(startIntent, 0);
                }
            }
        }));

        setActionInfo("我的巡护卡界面");
        // initView has to run first, because initData uses the hint and status views that initView
        // looks up.
        initView();
        initData();

    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // The callback is registered again on every resume so link and firmware events reach this
        // screen whenever it returns to the front.
        setPatrolCardsListening();
        // Shows the firmware version already cached from the card, if any, before the remote
        // version check finishes.
        if (BlueToothStateManage.getInstance().getPatrolCardsBean() != null &&
                !TextUtils.isEmpty(BlueToothStateManage.getInstance().getPatrolCardsBean().getVER())) {
            version_text.setText(BlueToothStateManage.getInstance().getPatrolCardsBean().getVER());
        }
        initVersion();
    }

    /**
     * Downloads the remote version file to a local path under the app's root folder, then compares
     * it with the card's firmware version on the UI thread.
     */
    private void initVersion() {
        String downPath = "/lht/dradavo/patrolcard/version.txt";
        String sv_filepath = MapzoneConfig.getInstance().getMZRootPath() + "/巡护卡固件信息/version.txt";
        DownloadUtil.download(downPath, sv_filepath, new DownloadListener() {
            @Override
            public void onStart() {
                Log.i("download", "onStart: ");
            }

            @Override
            public void onProgress(final int currentLength) {
                Log.i("download", "onProgress: " + currentLength);
            }

            @Override
            public void onFinish(final String localPath) {
                runOnUiThread(() -> {
                    String s = DownloadUtil.readTxt(localPath);
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(s);
                        String version = jObject.getString("version");
                        if (BlueToothStateManage.getInstance().getPatrolCardsBean() != null &&
                                !TextUtils.isEmpty(BlueToothStateManage.getInstance().getPatrolCardsBean().getVER())) {
                            // The version string must be at least six characters long, and the
                            // characters at indexes 1 to 5 must leave only digits once dots are
                            // removed. For example "V1.2.3" becomes "1.2.3", then "123", then 123.
                            String currentVersion = BlueToothStateManage.getInstance().getPatrolCardsBean().getVER().substring(1, 6).replace(".", "");
                            int currentVersionInt = Integer.valueOf(currentVersion);
                            String newVersion = version.substring(1, 6).replace(".", "");
                            int newVersionInt = Integer.valueOf(newVersion);
                            // Any difference, older or newer, shows the badge; only equal numbers
                            // hide it. If the card's version is unknown, the badge is left as it
                            // was.
                            if (currentVersionInt == newVersionInt) {
                                ishaveNewOta.setVisibility(View.GONE);
                            } else {
                                ishaveNewOta.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

            }

            @Override
            public void onFail(String errorInfo) {
                // A failed download only shows the error text as a toast and leaves the badge
                // unchanged.
                runOnUiThread(() -> {
                    Log.i("download", "onProgress: " + errorInfo);
                    ToastUtil.showToastTop(context, errorInfo);
                });
            }
        });
    }

    /**
     * Looks up the views and attaches the shared click listener to every action row, including the
     * log row, which is not kept in a field.
     */
    private void initView() {
        ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
        llScanCode = (LinearLayout) findViewById(R.id.ll_scan_code);
        llFirmwareUpdate = (LinearLayout) findViewById(R.id.ll_firmware_update);
        llClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
        llFactoryReset = (LinearLayout) findViewById(R.id.ll_factory_reset);
        tvBluetoothState = (TextView) findViewById(R.id.tv_bluetooth_state);
        bluetoothInfo = (TextView) findViewById(R.id.bluetooth_info);
        version_text = (TextView) findViewById(R.id.version_text);
        ishaveNewOta = (ImageView) findViewById(R.id.ishave_new_ota);
        llInstructions = (LinearLayout) findViewById(R.id.ll_instructions);
        llUnbind = (LinearLayout) findViewById(R.id.ll_unbind);

        upgradeImg = (ImageView) findViewById(R.id.upgrade_img);
        upgradeText = (TextView) findViewById(R.id.upgrade_text);
        unbindImg = (ImageView) findViewById(R.id.unbind_img);
        unbindText = (TextView) findViewById(R.id.unbind_text);
        explainImg = (ImageView) findViewById(R.id.explain_img);
        explainText = (TextView) findViewById(R.id.explain_text);
        pointToHintImg = (ImageView) findViewById(R.id.point_to_hint_img);
        pointToHintText = (TextView) findViewById(R.id.point_to_hint_text);

        ll_bind.setOnClickListener(onClickListener);
        llScanCode.setOnClickListener(onClickListener);
        llFirmwareUpdate.setOnClickListener(onClickListener);
        llClearCache.setOnClickListener(onClickListener);
        llFactoryReset.setOnClickListener(onClickListener);
        llInstructions.setOnClickListener(onClickListener);
        llUnbind.setOnClickListener(onClickListener);
        findViewById(R.id.ll_get_log).setOnClickListener(onClickListener);
    }

    /**
     * State picks the dialog's wording: 1 is manual entry, 2 is confirming a scanned number, and 3
     * is a failed bind shown again with the rejected text for editing. Other values leave the
     * layout's default title and content.
     */
    private void showLinkDialog(int state, String mMac) {
        View view = LayoutInflater.from(context).inflate(R.layout.xh_eidtview_popup, null);
        title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        editMac = (EditText) view.findViewById(R.id.edit_mac);
        editMac.setText(mMac);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //    自定义对话框样式
        builder.setView(view);
        // Closing the dialog without binding only dismisses it.
        builder.setNegativeButton("关闭", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setPositiveButton("绑定", (dialogInterface, i) -> {
            // The text is upper-cased before it is parsed, so lowercase hex typed by the user
            // gives the same MAC.
            startBind(editMac.getText().toString().toUpperCase(), state, dialogInterface);
            dialogInterface.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        // The window attributes are changed after show(), and the width is set to nine tenths of
        // the screen; on a 1080-pixel-wide screen that is 972 pixels.
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        params.width = SystemUtil.getScreenWidth(context) * 9 / 10;
        params.gravity = Gravity.CENTER;
        alert.getWindow().setAttributes(params);
        // The title and content views belong to the dialog just shown, so setting their text after
        // show still updates the visible dialog.
        switch (state) {
            case 1:
                //绑定巡护卡
                title.setText("绑定巡护卡");
                content.setText("请输入巡护卡机身条形码下方编号,然后进行绑定");
                break;
            case 2:
                //绑定确认
                title.setText("绑定确认");
                content.setText("请确认输入框中编号和巡护卡机身条形码下方编号是否一致，可进行编辑修改");
                break;
            case 3:
                //绑定失败,请确认输入框中编号和巡护卡机身条形码下方编号是否一致，可进行编辑修改。
                title.setText("绑定失败!");
                content.setText("请确认输入框中编号和巡护卡机身条形码下方编号是否一致，可进行编辑修改");
                break;
        }

    }

    /**
     * Rebuilds the status area from the code that BlueToothManage.connectionBlueTooth returns; the
     * hint views are hidden first and shown again only in the -2 branch.
     */
    private void initData() {
        upgradeImg = (ImageView) findViewById(R.id.upgrade_img);
        upgradeText = (TextView) findViewById(R.id.upgrade_text);
        unbindImg = (ImageView) findViewById(R.id.unbind_img);
        unbindText = (TextView) findViewById(R.id.unbind_text);
        explainImg = (ImageView) findViewById(R.id.explain_img);
        explainText = (TextView) findViewById(R.id.explain_text);

        pointToHintImg.setVisibility(View.GONE);
        pointToHintText.setVisibility(View.GONE);

        int blueToothState = BlueToothManage.getInstance().connectionBlueTooth(context);
        // In the branches shown, only code 1 gives the firmware upgrade row its active look. The
        // unbind row is greyed only in the -2 branch. Any code not listed leaves the labels and
        // icons as they were, apart from the hidden hint.
        if (blueToothState == -2) {
            //未绑定巡护卡，蓝牙未连接
            tvBluetoothState.setText("未绑定");
            bluetoothInfo.setText("");
            upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengjihui));
            upgradeText.setTextColor(getResources().getColor(R.color.xh_camera_border));
            unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebanghui));
            unbindText.setTextColor(getResources().getColor(R.color.xh_camera_border));
            pointToHintImg.setVisibility(View.VISIBLE);
            pointToHintText.setVisibility(View.VISIBLE);

        } else if (blueToothState == -4) {
            upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengjihui));
            upgradeText.setTextColor(getResources().getColor(R.color.xh_camera_border));
            unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebang));
            unbindText.setTextColor(getResources().getColor(R.color.contents_text));
            String blueToothMac = BlueToothStateManage.getInstance().getBlueToothMacInfo(context);
            tvBluetoothState.setText("等待连接");
            bluetoothInfo.setText(blueToothMac);

        } else if (blueToothState == -3) {
            upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengjihui));
            upgradeText.setTextColor(getResources().getColor(R.color.xh_camera_border));
            unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebang));
            unbindText.setTextColor(getResources().getColor(R.color.contents_text));
            tvBluetoothState.setText("未连接");
            bluetoothInfo.setText("");

        } else if (blueToothState == 0) {
            upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengjihui));
            upgradeText.setTextColor(getResources().getColor(R.color.xh_camera_border));
            unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebang));
            unbindText.setTextColor(getResources().getColor(R.color.contents_text));
            String blueToothMac = BlueToothStateManage.getInstance().getBlueToothMacInfo(context);
            tvBluetoothState.setText("正在连接");
            bluetoothInfo.setText(blueToothMac);

        } else if (blueToothState == 1) {
            upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengji));
            upgradeText.setTextColor(getResources().getColor(R.color.contents_text));
            unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebang));
            unbindText.setTextColor(getResources().getColor(R.color.contents_text));
            String blueToothMac = BlueToothStateManage.getInstance().getBlueToothMacInfo(context);
            tvBluetoothState.setText("已连接");
            bluetoothInfo.setText(blueToothMac);

        }

    }

    /**
     * The callback's methods may be called off the UI thread, so each view update is posted with
     * runOnUiThread.
     */
    private void setPatrolCardsListening() {
        PatrolCardsModel.getInstance().setBlueToothStataCallBack(new PatrolCardsCallback() {
            @Override
            public void blueToothLinkResult(boolean blueToothLinkState) {
                //蓝牙连接结果回调
                runOnUiThread(() -> {
                    // Returns before touching any view while isCodeConnectionAwait is true, so
                    // these link results do not overwrite the status during that wait.
                    if (BlueToothStateManage.getInstance().isCodeConnectionAwait()) {
                        return;
                    }
                    // A positive result still shows "connecting" until isBlueToothLinkState
                    // confirms the link. Both the connecting and disconnected paths clear the
                    // version text, because the card's firmware version is not known yet.
                    if (blueToothLinkState) {
                        //已连接
                        if (BlueToothStateManage.getInstance().isBlueToothLinkState()) {
                            upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengji));
                            upgradeText.setTextColor(getResources().getColor(R.color.contents_text));
                            unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebang));
                            unbindText.setTextColor(getResources().getColor(R.color.contents_text));
                            tvBluetoothState.setText("已连接");
                            bluetoothInfo.setText(BlueToothStateManage.getInstance().getBlueToothMacInfo(context));
                        } else {
                            //正在连接
                            upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengjihui));
                            upgradeText.setTextColor(getResources().getColor(R.color.xh_camera_border));
                            unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebang));
                            unbindText.setTextColor(getResources().getColor(R.color.contents_text));
                            tvBluetoothState.setText("正在连接");
                            bluetoothInfo.setText(BlueToothStateManage.getInstance().getBlueToothMacInfo(context));
                            version_text.setText("");
                        }
                        dismissLoadingDialog();
                    } else {
                        //未连接
                        upgradeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_gujianshengjihui));
                        upgradeText.setTextColor(getResources().getColor(R.color.xh_camera_border));
                        unbindImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiebang));
                        unbindText.setTextColor(getResources().getColor(R.color.contents_text));
                        tvBluetoothState.setText("未连接");
                        bluetoothInfo.setText(BlueToothStateManage.getInstance().getBlueToothMacInfo(context));
                        version_text.setText("");
                        dismissLoadingDialog();

                    }
                });
            }

            @Override
            public void gainFirmwareVersion(PatrolCardsBean mPatrolCardsBean) {
                //获取到固件版本的回调
                runOnUiThread(() -> version_text.setText(mPatrolCardsBean.getVER()));
                initVersion();
            }
        });
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
        super.onActivityResult_try(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // resultCode is not checked; any returned Intent is treated as a scan, and its
                // codedContent extra fills the confirmation dialog in state 2.
                showLinkDialog(2, bundle.getString("codedContent"));
            }
        }
    }

    /**
     * Expects at least 16 characters and drops the first four. The rest is split into pairs joined
     * by colons, and the trailing colon is removed. For example "ABCD112233445566" becomes
     * "112233445566", then "11:22:33:44:55:66:", then "11:22:33:44:55:66".
     */
    private void startBind(String macCode, int state, DialogInterface dialogInterface) {
        //处理结果 以及扫描失败的处理
        if (!TextUtils.isEmpty(macCode) && macCode.length() >= 16) {
            String mac1 = macCode.substring(4, macCode.length());
            String mac2 = mac1.replaceAll("(.{2})", "$1:");
            String mac = mac2.substring(0, mac2.length() - 1);
            try {
                // getRemoteDevice throws IllegalArgumentException when the string is not a valid
                // Bluetooth address, for example when an odd-length remainder leaves
                // "11:22:33:44:55:66:". Any exception reopens the dialog in state 3 with the
                // entered text.
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            } catch (Exception e) {
                showLinkDialog(3, macCode);
                return;
            }
            // Both the MAC and the entered text are passed to the connect call, and initData then
            // refreshes the status area from the new connection state.
            BlueToothManage.getInstance().codeConnectionBlueTooth(context, mac, macCode);
            runOnUiThread(() -> initData());
        } else {
            // Input that is empty or shorter than 16 characters gets a toast and is shown again in
            // the failure dialog for editing.
            ToastUtil.showToastTop(context, "验证失败，请确认条形码是否正确");
            showLinkDialog(3, macCode);
        }
    }

    //     ======================显示及取消显示加载等待框
    public void showLoadingDialog() {
        // The dialog is built once, on the first call, and reused by every later call.
        if (dialog == null) {
            dialog = new CustomProgressDialog2(this, "等待...", R.anim.frame);
        }
        dialog.show();
    }


    public void dismissLoadingDialog() {
        // Safe to call when no loading dialog was ever shown, because it checks both for null and
        // for isShowing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
