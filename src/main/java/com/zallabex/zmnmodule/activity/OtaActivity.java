/*
 * Screen that checks whether the connected patrol card's firmware can be upgraded. At start it
 * registers a card-data callback, asks the card for its firmware version and downloads a version
 * file. Both results arrive asynchronously and switch to the UI thread. The callback fills in the
 * current version, the link state and the battery label. The download handler parses the latest
 * version and file name into the BlueToothStateManage singleton, compares them with the card's
 * version and shows or hides the upgrade button, which leads to OtaProcessActivity.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.ToastUtil;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.network.wget.DownloadListener;
import com.zallabex.zmnmodule.network.wget.DownloadUtil;
import com.zallabex.zmnmodule.patrolcards.BlueToothStateManage;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsCallback;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;
import com.zallabex.zmnmodule.patrolcards.bean.PatrolCardsBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @decribe Ota升级界面
 */

public class OtaActivity extends MzTitleBarActivity {

    private TextView isNewVersion;
    private TextView currentVersion;
    private TextView newVersion;
    private TextView checkLog;
    private TextView linkMac;
    private ImageView linkMacState;
    private TextView electricQuantity;
    private ImageView electricQuantityState;
    private Button downloadUpdate;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {

        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_ota);

        setTitle("巡护卡固件升级");
        setActionInfo("巡护卡固件升级界面");

        initView();
        initData();
    }

    private void initView() {

        isNewVersion = findViewById(R.id.is_new_version);
        currentVersion = findViewById(R.id.current_version);
        newVersion = findViewById(R.id.new_version);
        checkLog = findViewById(R.id.check_log);
        linkMac = findViewById(R.id.link_mac);
        linkMacState = findViewById(R.id.link_mac_state);
        electricQuantity = findViewById(R.id.electric_quantity);
        electricQuantityState = findViewById(R.id.electric_quantity_state);
        downloadUpdate = findViewById(R.id.download_update);

        checkLog.setOnClickListener(view -> startActivity(new Intent(this, OtaLogActivity.class)));

        downloadUpdate.setOnClickListener(v -> {

            // The link check comes first, so a card that is not connected gets this toast whatever
            // the battery label says.
            if (!BlueToothStateManage.getInstance().isBlueToothLinkState()) {
                ToastUtil.showToastTop(context, "检测到您未连接到巡护卡，无法进行固件升级");
                return;
            }

            // The battery check compares the label text set by gainFirmwareVersion, so only the
            // exact over-30% message passes. Any other label text gets the low-battery toast.
            if (electricQuantity.getText().equals("剩余电量大于30%")) {
                Intent intent = new Intent(this, OtaProcessActivity.class);
                startActivity(intent);
                // This screen is finished so that it is not returned to from the upgrade process.
                finish();
            } else {
                ToastUtil.showToastTop(context, "检测到电量小于30%，为保证升级成功，请充电后再进行升级");
            }
        });
    }


    /**
     * The listener is registered before the version request, so the card's reply has a callback
     * waiting for it.
     */
    private void initData() {

        //数据监听
        setPatrolCardsListening();

        //获取当前巡护卡的版本号
        PatrolCardsModel.getInstance().getFirmwareVersion();

        //下载最新版本文件，确定最新版本号
        DownloadUtil.download("/lht/acme/patrolcard/" +
                        "version.txt",
                MapzoneConfig.getInstance().getMZRootPath() + "/" + "巡护卡固件信息" + "/" + "version.txt", new DownloadListener() {
                    @Override
                    public void onStart() {
                        Log.i("download", "onStart: ");
                    }

                    @Override
                    public void onProgress(final int curr) {
                        Log.i("download", "onProgress: " + curr);
                    }

                    @Override
                    public void onFinish(final String path) {

                        OtaActivity.this.runOnUiThread(() -> {

                            // The file must hold a JSON object with string fields "version" and
                            // "fileName". Bad JSON or a missing key goes to the catch block.
                            String s = DownloadUtil.readTxt(path);
                            try {
                                JSONObject object = new JSONObject(s);
                                String version = object.getString("version");
                                String fileName = object.getString("fileName");

                                // The file name and the newest version are stored on the shared
                                // singleton rather than in this activity.
                                BlueToothStateManage.getInstance().setOtaFileName(fileName);
                                BlueToothStateManage.getInstance().setNewVersion(version);

                                newVersion.setText(version);

                                // Characters 1 to 5 are taken and the dots removed. For example,
                                // "V1.2.3" gives "1.2.3", then 123. Both strings must be at least
                                // six characters long. The card's version is read from the
                                // singleton's stored bean, not from the callback.
                                int currentVersion = Integer.valueOf(BlueToothStateManage.getInstance().getPatrolCardsBean().getVER()
                                                        .substring(1, 6)
                                                        .replace(".",""));

                                int newNersion = Integer.valueOf(version.substring(1, 6).replace(".",""));

                                // With the card at 123 and the file at 124, the button is shown.
                                // Equal values hide it. If the card is newer, neither branch runs
                                // and the button keeps its current visibility.
                                if (newNersion == currentVersion) {
                                    isNewVersion.setText("已更新至最新版!");
                                    downloadUpdate.setVisibility(View.GONE);
                                } else if (newNersion > currentVersion) {
                                    isNewVersion.setText("发现新版本!");
                                    downloadUpdate.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse failure the stored file name is cleared and the
                                // upgrade button is hidden.
                                BlueToothStateManage.getInstance().setOtaFileName("");
                                downloadUpdate.setVisibility(View.GONE);
                                ToastUtil.showToastTop(OtaActivity.this.context, "固件版本信息解析失败，请稍后重试");
                            }
                        });
                    }

                    @Override
                    public void onFail(final String errorInfo) {

                        OtaActivity.this.runOnUiThread(() -> {
                            Log.i("download", "onProgress: " + errorInfo);
                            // The download error text is shown to the user as a top toast.
                            ToastUtil.showToastTop(OtaActivity.this.context, errorInfo);
                        });
                    }
                });
    }


    private void setPatrolCardsListening() {

        PatrolCardsModel.getInstance().setBlueToothStataCallBack(new PatrolCardsCallback() {

            @Override
            public void gainFirmwareVersion(PatrolCardsBean t) {
                OtaActivity.this.runOnUiThread(() -> {

                    // Every version report also marks the card as linked, because such a report
                    // only comes from a connected card.
                    currentVersion.setText("当前版本：" + t.getVER());
                    linkMac.setText("巡护卡已连接");

                    // VBAT is parsed as a whole number and 30 counts as low. For example, "31"
                    // shows the over-30% label and "30" shows the low label.
                    if (Integer.valueOf(t.getVBAT()) > 30) {

                        electricQuantity.setText("剩余电量大于30%");
                        electricQuantity.setTextColor(getResources().getColor(R.color.listview_division_color));
                        electricQuantityState.setImageDrawable(getResources().getDrawable(R.drawable.img_gou));

                    } else {

                        electricQuantity.setText("剩余电量小于30%");
                        electricQuantity.setTextColor(getResources().getColor(R.color.solid_red));
                        electricQuantityState.setImageDrawable(getResources().getDrawable(R.drawable.img_weilianjie));
                    }
                });
            }
        });
    }
}
