/*
 * Decides when and how to connect to the patrol card's Bluetooth device, with every decision read
 * from and written to the shared BlueToothStateManage singleton. connectionBlueTooth is the common
 * check: it returns a status code (1, 0, -2, -3, -4), and openAutoConnection and
 * autoConnectionBlueTooth turn that code into a toast, an immediate connect, or a connect delayed
 * by 5 s. codeConnectionBlueTooth binds a scanned MAC and forces a fresh connect, cancelling any
 * pending delayed connect first. queryBlueTooth is a separate path: it registers a receiver for
 * discovery results and starts a background thread that repeats discovery for 30 s before
 * unregistering.
 */
package com.zallabex.zmnmodule.patrolcards;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.ToastUtil;
import com.zallabex.zmnmodule.patrolcards.bean.BlueToothBean;

public class BlueToothManage {

    private BluetoothAdapter bluetoothAdapter;
    private long runThreadDuration;
    private long runThreadTime;
    /**
     * Lazily created in getInstance with double-checked locking; volatile keeps other threads from
     * seeing a half-built instance.
     */
    private static volatile BlueToothManage mBlueToothManage;
    private String bluetoothMac = "";
    private Context context = null;
    public interface BlueToothConnectListening {
        void onConnectSucceed();
    }

    public static BlueToothManage getInstance() {
        if (mBlueToothManage == null) {
            synchronized (BlueToothManage.class) {
                if (mBlueToothManage == null) {
                    mBlueToothManage = new BlueToothManage();
                }
            }
        }
        return mBlueToothManage;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * delayed connects run on that thread.
     */
    private Handler timedHandler = new Handler();
    /**
     * Holds the last delayed connect posted by autoConnectionBlueTooth, so that
     * codeConnectionBlueTooth can cancel it with removeCallbacks.
     */
    private Runnable runnable;
    //自动连接
    public void openAutoConnection(Context context) {
        //允许自动连接或系统未在连接时才执行
        if (BlueToothStateManage.getInstance().isOpenAutoConnection()
                || !BlueToothStateManage.getInstance().isSystemConnectionRunning()) {
            // Code -4 has no case, so nothing happens while a QR-code connection is waiting.
            int result = connectionBlueTooth(context);
            switch (result) {
                case -3:
                    ToastUtil.showToastTop(context, "拒绝蓝牙开启，需要手动开启");
                    break;
                case -2:
                    ToastUtil.showToastTop(context, "没有默认MAC地址");
                    break;
                case 0:
                    // autoConnectionBlueTooth sets this flag before it schedules its delayed
                    // connect, so skipping here avoids starting a second connect.
                    if (!BlueToothStateManage.getInstance().isAutoConnection()) {
                        //开启连接
                        PatrolCardsModel.getInstance().connectBluetooth(context);
                    }
                    break;
                case 1:
                    ToastUtil.showToastTop(context, "已成功连接蓝牙");
                    break;
            }
        }
    }

    /**
     * 二维码连接
     *
     * @param context
     */
    public void codeConnectionBlueTooth(Context context, String mac, String macinfo) {
        // Auto connection stays disabled while the new MAC is stored, then is turned back on just
        // before connecting.
        BlueToothStateManage.getInstance().setOpenAutoConnection(false);
        timedHandler.removeCallbacks(runnable);
        // While a system connection is running, the MAC is saved and the await flag is set so
        // connectionBlueTooth returns -4. The method then calls itself again every 5000 ms until
        // the system connection has stopped.
        if (BlueToothStateManage.getInstance().isSystemConnectionRunning()) {
            BlueToothStateManage.getInstance().setCodeConnectionAwait(true);
            BlueToothStateManage.getInstance().setBlueToothMac(context, mac, macinfo);
            MZLog.MZStabilityLog("二维码扫描绑定卡流程1：");
            new Handler().postDelayed(() -> {
                codeConnectionBlueTooth(context, mac, macinfo);
            }, 5000);
            return;
        }
        BlueToothStateManage.getInstance().setCodeConnectionAwait(false);
        BlueToothStateManage.getInstance().setBlueToothMac(context, mac, macinfo);
        MZLog.MZStabilityLog("二维码扫描绑定卡流程2：");
        // Clearing the link state makes any later connectionBlueTooth call return 0 rather than 1,
        // so the new card is not mistaken for an existing link.
        BlueToothStateManage.getInstance().setBlueToothLinkState(false);
        MZLog.MZStabilityLog("二维码扫描绑定卡流程3：");
        BlueToothStateManage.getInstance().setOpenAutoConnection(true);
        MZLog.MZStabilityLog("二维码扫描绑定卡流程4：");
        PatrolCardsModel.getInstance().connectBluetooth(context);
    }


    /**
     * 在能连接到巡查卡的情况下，延时5秒后自动连接
     */
    public synchronized void autoConnectionBlueTooth(Context context) {
        Log.i("蓝牙自动连接", "autoConnectionBlueTooth: " + BlueToothStateManage.getInstance().isSystemConnectionRunning());
        if (BlueToothStateManage.getInstance().isOpenAutoConnection() || !BlueToothStateManage.getInstance().isSystemConnectionRunning()) {
            // Set before the check; it is reset only on -2 and -3, so it stays true for 0, 1 and
            // -4.
            BlueToothStateManage.getInstance().setAutoConnection(true);
            //判断蓝牙是否连接
            int result = connectionBlueTooth(context);
            Log.i("蓝牙自动连接", "autoConnectionBlueTooth: " + result);
            switch (result) {
                case -3:
                case -2:
                    BlueToothStateManage.getInstance().setAutoConnection(false);
                    return;
                case 0:
                    // Assigning to the field lets a later QR-code binding cancel this connect
                    // before its 5000 ms delay runs out.
                    timedHandler.postDelayed(runnable = () -> {
                        PatrolCardsModel.getInstance().connectBluetooth(context);
                    }, 5000);
                    break;
                case 1:
                    return;
            }
        }


    }

    /**
     * 返回 1已连接，0可连接，-2没有预设MAC地址，-3蓝牙未开启，-4等待二维码连接
     */
    public int connectionBlueTooth(Context context) {
        //是否连接成功
        if (BlueToothStateManage.getInstance().isBlueToothLinkState()) {
            // Checks run in a fixed order: link state, then stored MAC, then adapter power, then
            // QR-code wait. An existing link returns 1 even when no MAC is stored.
            return 1;
        }
        //连接MAC地址
        bluetoothMac = BlueToothStateManage.getInstance().getBlueToothMac(context);
        if (TextUtils.isEmpty(bluetoothMac)) {
            return -2;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {    //蓝牙未打开
            if (BlueToothStateManage.getInstance().isBlueToothOpenConsent()) {
                if (bluetoothAdapter.enable()) {
                    return 0;
                }
                // Once enable() returns false, consent is cleared. Later calls then return -3
                // without trying again, until setBlueToothLinkState(true) restores consent.
                BlueToothStateManage.getInstance().setBlueToothOpenConsent(false);
            }
            return -3;
        }
        if (BlueToothStateManage.getInstance().isCodeConnectionAwait()) {
            return -4;
        }
        return 0;
    }

    /**
     * 搜索预设MAC地址的蓝牙设备并连接
     *
     * @param context
     */
    public void queryBlueTooth(Context context) {
        // The context is kept so that the discovery thread can unregister the receiver with it
        // when the 30 s window ends.
        this.context = context;
        this.bluetoothMac = BlueToothStateManage.getInstance().getBlueToothMac(context);
        // 注册广播接收器
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered only after the MAC check, so an empty MAC returns without
        // registering it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (TextUtils.isEmpty(bluetoothMac)) {
            return;
        }
        context.registerReceiver(bluetoothReceiver, filter);
        //开启蓝牙查询
        startDiscovery();
    }

    // 广播接收器
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // 获取设备信息
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices reported without a name are skipped, even if their address matches.
                if (TextUtils.isEmpty(device.getName())) {
                    return;
                } else {
                    //获取到蓝牙名称
                    if (device.getAddress().equals(bluetoothMac)) {
                        BlueToothBean blueToothBean = new BlueToothBean(device.getAddress(), device.getName(), device);
                        PatrolCardsModel.getInstance().connectBluetooth(context, blueToothBean);
                    }
                }
            }
        }
    };

    // 开始搜索设备
    private void startDiscovery() {
        runThreadDuration = SystemClock.elapsedRealtime();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The 30 s window is measured from the start time of the latest startDiscovery
                // call.
                while (SystemClock.elapsedRealtime() - runThreadDuration < 30 * 1000) {
                    // Throttles the loop to one pass every 3 s. For example, with the last pass at
                    // 10000 ms and now at 10500 ms, the thread sleeps 2500 ms and checks again.
                    // runThreadTime starts at 0, so the first pass runs right away.
                    if ((SystemClock.elapsedRealtime() - runThreadTime) < (3 * 1000)) {
                        SystemClock.sleep(3 * 1000 - (SystemClock.elapsedRealtime() - runThreadTime));
                        continue;
                    }
                    runThreadTime = SystemClock.elapsedRealtime();
                    // When discovery is still running, the thread waits another 3 s; otherwise it
                    // starts a new discovery round.
                    if (bluetoothAdapter.isDiscovering()) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        bluetoothAdapter.startDiscovery();
                    }
                }
                bluetoothAdapter.cancelDiscovery();
                // 取消接收器
                context.unregisterReceiver(bluetoothReceiver);
            }
        }.start();
    }
}
