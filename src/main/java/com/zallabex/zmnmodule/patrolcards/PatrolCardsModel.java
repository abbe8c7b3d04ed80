/*
 * Runs a BLE link to a patrol card over GATT, with one shared instance. A connection requests an
 * MTU, discovers a data service and an OTA service, and then reports the link state to the
 * registered callbacks. Commands go out through writeRXCharacteristic as frames of FF FE, type, a
 * two-byte length, the payload, an XOR checksum and FF FD. Replies come back as read results,
 * parsed by characteristicReadDispose, or as notifications that are joined in characteristicByte
 * and dispatched by characteristicDispose on the type byte. Firmware update is a separate chain of
 * write callbacks: two hash packets, a start command, then each 4096-byte sector sent as segments,
 * checked against an ACK bitmap read back from the card, and finally an integrity request.
 */
package com.zallabex.zmnmodule.patrolcards;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.ToastUtil;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bluetooth.TopDeviceManage;
import com.zallabex.zmnmodule.patrolcards.bean.BlueToothBean;
import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;
import com.zallabex.zmnmodule.patrolcards.bean.LogBean;
import com.zallabex.zmnmodule.patrolcards.bean.PatrolCardsBean;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * All GATT handles, reassembly buffers, retry counters and OTA progress are instance fields, so
 * every caller of getInstance shares one connection and one set of in-flight state.
 */
public class PatrolCardsModel implements PatrolCardsInterfaces {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PatrolCardsInterfaces mPatrolCardsModel;
    private String TAG = "PatrolCardsModel";

    //    通知数据分包拼接缓存
    private byte[] characteristicByte = new byte[0];
    /**
     * Holds log payload pieces from successive 0x0b replies until the last piece arrives; logParse
     * empties it after each full parse.
     */
    private byte[] log = new byte[0];
    /**
     * The same list is cleared and refilled by each logAnalysis, so syncAllLog always receives
     * this one list instance.
     */
    private List<LogBean> logBeans = new ArrayList<>();
    //    是否打开了巡护
    private boolean isOpenPatrol = true;
    //    定位信息缓存集合
    private List<LocationBean> locationBeans = new ArrayList<>();

    /**
     * Created on the thread that builds the singleton, so that thread needs a Looper; read and
     * write retries are posted here.
     */
    private Handler handler = new Handler();
    //    读写失败次数
    private int readWriteCount = 0;

    /**
     * Used only to turn millisecond timestamps into 14-digit text for log messages.
     */
    private DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

    private PatrolCardsModel() {
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from each creating one.
     */
    public static PatrolCardsInterfaces getInstance() {
        if (mPatrolCardsModel == null) {
            synchronized (PatrolCardsModel.class) {
                if (mPatrolCardsModel == null) {
                    mPatrolCardsModel = new PatrolCardsModel();
                }
            }
        }
        return mPatrolCardsModel;
    }

    @Override
    public void stopBlueTooth() {
        // Auto-connection is switched off before the GATT client is closed and the link flag is
        // cleared; the link callbacks are not told here.
        BlueToothStateManage.getInstance().setOpenAutoConnection(false);
        connectClose();
        BlueToothStateManage.getInstance().setBlueToothLinkState(false);
    }

    //    巡护卡操作的回调接口
    private PatrolCardsCallback mPatrilCardsCallBack = new PatrolCardsCallback() {
    };
    //    ota升级的回调接口
    private PatrolCardsCallback mPatrilOtaCallBack = new PatrolCardsCallback() {
    };

    @Override
    public void setPatrilCardsCallBack(PatrolCardsCallback mPatrilCardsCallBack, Context context) {
        // This context is the one used later for toasts and retry dialogs;
        // connectBluetooth(Context) does not replace it.
        this.mPatrilCardsCallBack = mPatrilCardsCallBack;
        this.context = context;
    }

    //    蓝牙状态的回调接口
    private PatrolCardsCallback mPatrilBlueToothStateBack = new PatrolCardsCallback() {
    };

    @Override
    public void setBlueToothOtaCallBack(PatrolCardsCallback mPatrilOtaCallBack) {
        this.mPatrilOtaCallBack = mPatrilOtaCallBack;
    }

    @Override
    public void setBlueToothStataCallBack(PatrolCardsCallback mPatrilBlueToothStateBack) {
        this.mPatrilBlueToothStateBack = mPatrilBlueToothStateBack;
    }

    /**
     * When set, this takes precedence over mPatrilCardsCallBack for reporting all-location sync
     * results.
     */
    private PatrolCardsSyncCallback mPatrolCardsSyncCallback = null;

    @Override
    public void setPatrolCardsSyncCallback(PatrolCardsSyncCallback mPatrolCardsSyncCallback) {
        this.mPatrolCardsSyncCallback = mPatrolCardsSyncCallback;
    }

    /**
     * 当前的上下文
     */
    private Context context;

    /**
     * 巡护卡蓝牙连接
     *
     * @param context
     */
    @Override
    public void connectBluetooth(Context context) {
        // The running flag is cleared again on any connection state callback, or in the catch
        // below if the device cannot be built.
        BlueToothStateManage.getInstance().setSystemConnectionRunning(true);
        String blueToothMac = BlueToothStateManage.getInstance().getBlueToothMac(context);
        try {
            // getRemoteDevice rejects a malformed MAC with an exception, and a missing adapter
            // gives a null dereference; both end in the catch, which clears the running flag and
            // shows a toast.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(blueToothMac);
            BlueToothBean blueToothBean = new BlueToothBean(blueToothMac, device.getName(), device);
            connectBluetooth(context, blueToothBean);
        } catch (Exception e) {
            BlueToothStateManage.getInstance().setSystemConnectionRunning(false);
            ToastUtil.showToastTop(context, "Mac地址不合法");
        }
    }

    /**
     * 断开链接
     */
    @Override
    public void connectClose() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            MZLog.MZStabilityLog(System.currentTimeMillis() + "_蓝牙主动断开");
        }
    }

    private BluetoothGatt mBluetoothGatt;

    /**
     * 蓝牙连接方法
     *
     * @param blueToothBean
     */
    @Override
    public void connectBluetooth(Context context, BlueToothBean blueToothBean) {
        // Any earlier GATT client is closed first so only one is live; autoConnect false asks for
        // a direct connection attempt.
        connectClose();
        mBluetoothGatt = blueToothBean.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                // A successful status with STATE_CONNECTED only requests the MTU; service
                // discovery waits until onMtuChanged fires.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        MZLog.MZStabilityLog("蓝牙连接" + BlueToothStateManage.getInstance().getBlueToothMac(context));
                        gatt.requestMtu(mtu);
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        MZLog.MZStabilityLog(System.currentTimeMillis() + "_蓝牙断开");
                        // 断开连接
                        BlueToothStateManage.getInstance().setBlueToothLinkState(false);
                        blueToothStateChange(false);
                        TopDeviceManage.GetInstance(null).setBean(null);
                        BlueToothManage.getInstance().autoConnectionBlueTooth(context);
                        gatt.close();
                    }
                } else {
                    // Any non-success status is treated as a failed or lost link, with the same
                    // recovery as a disconnect except the device bean is left unchanged.
                    MZLog.MZStabilityLog(System.currentTimeMillis() + "_蓝牙连接失败" + status);
                    BlueToothStateManage.getInstance().setBlueToothLinkState(false);
                    blueToothStateChange(false);
                    BlueToothManage.getInstance().autoConnectionBlueTooth(context);
                    gatt.close();
                }
                // Reached for every state callback, so the running flag is cleared whether the
                // connection succeeded or failed.
                BlueToothStateManage.getInstance().setSystemConnectionRunning(false);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                List<BluetoothGattService> gattServices = gatt.getServices();

                List<String> uuids = new ArrayList<>();

                // Logs each service and characteristic pair found, for diagnostics only.
                for (BluetoothGattService gattService : gattServices) {

                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                        String uuid = "service:" + gattService.getUuid() + "\n" + "characteristic:" + gattCharacteristic.getUuid();

                        MZLog.MZStabilityLog(uuid);
                        uuids.add(uuid);
                    }
                }

                // Both services must be present; if either is missing the link flag is never set
                // to true, so every read and write helper keeps returning false.
                service = mBluetoothGatt.getService(UUID.fromString(SERVER_UUID));
                otaService = mBluetoothGatt.getService(UUID.fromString(otaUuid1));
                if (service == null || otaService == null) {
                    MZLog.MZStabilityLog(TAG + "获取服务失败");
                    blueToothStateChange(false);
                    return;
                }

                // This is the only place the link flag becomes true, and readRXCharacteristic,
                // writeRXCharacteristic and the OTA helpers all require it.
                BlueToothStateManage.getInstance().setBlueToothLinkState(true);
                blueToothStateChange(true);
            }

            /**
             * 特性写入结果
             * @param gatt
             * @param characteristic
             * @param status
             */
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Log.i(TAG, "writeOtaCharacteristic: 写入结果" + status);
                // A failed write on either OTA characteristic is sent again at once with the value
                // the characteristic still holds.
                if (status != BluetoothGatt.GATT_SUCCESS && (characteristic.getUuid().toString().equals(otaUuid2) || characteristic.getUuid().toString().equals(otaUuid3))) {
                    gatt.writeCharacteristic(characteristic);
                } else {
                    // On success, getValue returns the packet just written, so its first bytes
                    // choose the next step: {01,00,...} sends the second hash half, {01,01,...}
                    // sends the start command, and {04,...} starts sending segments. The start
                    // command {02,...} and the one-byte integrity request {05} do nothing here;
                    // their progress comes from notifications instead.
                    if (characteristic.getUuid().toString().equals(otaUuid2)) {
//                        固件升级时用到
                        if (characteristic.getValue().length > 2) {
                            if (characteristic.getValue()[0] == 0x01 && characteristic.getValue()[1] == 0x00 && sha256 != null) {
                                writeOtaInfo(sha256, 1);
                            } else if (characteristic.getValue()[0] == 0x01 && characteristic.getValue()[1] == 0x01) {
                                startReqSend();
                            } else if (characteristic.getValue()[0] == 0x04) {
                                segment_data_send();
                            }
                            return;
                        }
                    } else if (characteristic.getUuid().toString().equals(otaUuid3)) {
                        // Each acknowledged segment write triggers the next segment, so segments
                        // go out one at a time.
                        segment_data_send();
                        return;
                    }
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                // The ATT header takes 3 bytes of the MTU and each segment carries a 1-byte index,
                // which leaves mtu minus 4 bytes of data; a granted MTU of 247 gives 243.
                seg_data_length_max = mtu - 4;
                Log.i("writeOtaCharacteristic", "onMtuChanged: " + seg_data_length_max);
                // Discovery starts only after the MTU is set, so seg_data_length_max is already
                // correct before any OTA can begin.
                mBluetoothGatt.discoverServices();
            }


            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                try {
                    byte[] value = characteristic.getValue();
                    MZLog.MZStabilityLog(System.currentTimeMillis() + "writeOtaCharacteristic：" + characteristic.getUuid().toString() + "监听参数：" + byteToArray(value));
                    // ACK bitmap reads from the OTA data characteristic skip the FF FE / FF FD
                    // frame check used for data service replies.
                    if (characteristic.getUuid().toString().equals(otaUuid3)) {
                        characteristicReadOtaDispose(value);
                        return;
                    }
                    // A read must start with FF FE and end with FF FD (the signed values -1,-2 and
                    // -1,-3); any other read is dropped without a callback.
                    if (value[0] != -1 || value[1] != -2 || value[value.length - 1] != -3 || value[value.length - 2] != -1) {
                        return;
                    }
                    characteristicReadDispose(value);
                } catch (Exception e) {
                    MZLog.MZStabilityLog("解析崩溃:" + e.toString());
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] value = characteristic.getValue();
                MZLog.MZStabilityLog(System.currentTimeMillis() + "writeOtaCharacteristic：" + characteristic.getUuid().toString() + "监听参数：" + byteToArray(value));
                // Notifications on otaUuid2 are OTA replies (start and integrity results) and
                // never reach the frame buffer.
                if (characteristic.getUuid().toString().equals(otaUuid2)) {
                    characteristicOtaDispose(value);
                    return;
                }

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < value.length; i++) {
                    sb.append(value[i]);
                    sb.append(",");
                }

                MZLog.MZStabilityLog(System.currentTimeMillis() + "UUID：" + characteristic.getUuid().toString() + "监听参数：" + byteToArray(value));

                sb.delete(0, sb.length());
                // Notifications may arrive in pieces, so each one is appended to
                // characteristicByte until a whole frame is present.
                characteristicByte = BytesUtils.byteMerger(characteristicByte, value);
                try {
                    // A buffer that does not begin with FF FE is thrown away, so a stray piece
                    // with no frame start is dropped; a one-byte buffer throws here and is reset
                    // in the catch.
                    if (characteristicByte[0] != -1 || characteristicByte[1] != -2) {
                        characteristicByte = new byte[0];
                        return;
                    }
                    if (characteristicByte[characteristicByte.length - 1] == -3 && characteristicByte[characteristicByte.length - 2] == -1) {
                        // The frame is copied before the buffer is reset, so characteristicDispose
                        // works on its own array.
                        byte[] vs = Arrays.copyOfRange(characteristicByte, 0, characteristicByte.length);
                        characteristicDispose(vs);
                        characteristicByte = new byte[0];
                    }
                } catch (Exception e) {
                    MZLog.MZStabilityLog("解析崩溃:" + e.toString());
                    characteristicByte = new byte[0];
                }
            }
        });
        Log.i(TAG, "connectBluetooth: " + mBluetoothGatt);
    }

    private void characteristicReadOtaDispose(byte[] value) {
        // The raw ACK is kept because segment_data_send uses its bits to skip segments the card
        // already has.
        ack = value;
        // A complete ACK moves on to the next sector, and after the last sector the integrity
        // request {05} is sent. An incomplete ACK goes back to segment sending from the first
        // segment with the device's bitmap.
        if (ack_check(value)) {
            sector_idx = sector_idx + 1;
            mPatrilCardsCallBack.fotaProgress(sector_idx + "/" + sector_max);
            // Sends an integer percentage; after sector 3 of 10 this gives 30, while the card
            // callback gets "3/10".
            mPatrilOtaCallBack.fotaProgress(String.valueOf((int) (((float) sector_idx / (float) sector_max) * 100)));
            if (sector_idx == sector_max) {
                integrity_check_req_send();
            } else {
                image_sector_send();
            }
        } else {
            seg_idx = 0;
            segment_data_send();
        }
    }

    private void integrity_check_req_send() {
        // A single 0x05 byte asks the card to check the whole image; its reply comes back as
        // notification code 6.
        byte[] data = {5};
        writeOtaCharacteristic(data, otaUuid2);
    }

    private boolean ack_check(byte[] value) {
        if (value.length > 0) {
            // With more than one ACK byte, or a segment count that is a multiple of 8, every
            // segment bit must be set. With one byte and a partial count, it must equal a mask of the
            // low count%8 bits; 5 segments need 0x1F. An empty ACK counts as complete.
            if (ack_buf_length - 1 != 0 || Math.ceil((double) SECTOR_SIZE / seg_data_length_max) % 8 == 0) {
                if (ack_buf_length <= 0 || ack_full(value)) {
                    return true;
                }
            } else if ((1 << ((int) Math.ceil((double) SECTOR_SIZE / seg_data_length_max)) % 8) - 1 == value[0]) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }


    private boolean ack_full(byte[] value) {
        // Bit i sits in byte i/8, least significant bit first; segment 9 is bit 1 of byte 1. An
        // ACK shorter than ceil(segs/8) bytes throws, which the read callback catches.
        int segs = (int) Math.ceil((double) SECTOR_SIZE / seg_data_length_max);
        for (int i = 0; i < segs; i++) {
            if ((value[i / 8] & (1 << (i % 8))) == 0) {
                return false;
            }
        }
        return true;
    }

    //        固件升级
    private void characteristicOtaDispose(byte[] value) {
        // Byte 0 is the reply code and byte 1 its status, where 0 means success; codes other than
        // 3 and 6 are ignored.
        byte code = value[0];
        switch (code) {
//            开始命令数据包回复
            case 3:
                if (value[1] == (byte) 0x00) {
                    image_send();
                } else {
                    // On a non-zero start status nothing more is sent, so the update stops after
                    // this toast.
                    ToastUtil.showToastTop(context, "固件升级失败，开始命令数据包回复错误码" + value[1]);
                }
                break;
//            完整性检验数据包回复
            case 6:
                if (value[1] == (byte) 0x00) {
                    // Both callbacks get the same completion text; on failure only the card
                    // callback also receives the status byte.
                    mPatrilCardsCallBack.fotaProgress("完成");
                    mPatrilOtaCallBack.fotaProgress("完成");
                } else {
                    mPatrilCardsCallBack.fotaProgress("失败" + value[1]);
                    mPatrilOtaCallBack.fotaProgress("失败");
                }
                break;
        }
    }

    /**
     * 蓝牙状态改变时回调
     */
    private void blueToothStateChange(boolean state) {
        // Both link listeners are told; they start as empty callbacks, so these calls happen even
        // when no listener was registered.
        mPatrilCardsCallBack.blueToothLinkResult(state);
        mPatrilBlueToothStateBack.blueToothLinkResult(state);
    }


    /**
     * 解析写入的返回数据
     *
     * @param vs
     */
    private void characteristicDispose(byte[] vs) {
        // Frame layout: FF FE, type at index 2, length at 3..4, payload, checksum, FF FD; the
        // payload runs from index 5 to three bytes before the end, so a 10-byte frame yields
        // indices 5..6.
        byte[] values = Arrays.copyOfRange(vs, 5, vs.length - 3);
        switch (vs[2]) {
//            定位轨迹查询应答
            case 0x01:
            // Both reply types carry one 46-byte location record, parsed by locationInfoParse.
            case 0x05:
                mPatrilCardsCallBack.gainLocation(locationInfoParse(values));
                break;
//            查询结果应答和查询时间应答
            case 0x02:
                Log.i("gainPatrolState", "characteristicDispose: ");
                // Status byte 0 means success; isOpenPatrol, saved by setQueryState, then decides
                // whether an open or a close result is reported.
                if (changeResultsParse(values)) {
                    if (isOpenPatrol) {
                        mPatrilCardsCallBack.patrolStateSetResult(1, BytesUtils.bytesToHexString(new byte[]{values[1], values[2], values[3], values[4], values[5]}));
                        // After a successful open, a location interval of 3 is written straight
                        // away as another framed command.
                        setLocationFrequency(3);
                    } else {
                        mPatrilCardsCallBack.patrolStateSetResult(0, "");
                    }
                } else {
                    mPatrilCardsCallBack.patrolStateSetResult(-1, "");
                }
                break;
//            反馈全部位置信息
            case 0x06:
                Log.i(TAG, locationBeans.size() + "allLocationInfoParse: " + df.format((System.currentTimeMillis())));
                allLocationInfoParse(values);
                break;
//            删除数据的响应指令
            case 0x07:
                // Location and log deletion share one characteristic, so this one result callback
                // answers both deleteAllLocationInfo and deleteAllLog.
                mPatrilCardsCallBack.deleteRecordResult(changeResultsParse(values));
                break;
//            logs的响应
            case 0x0b:
                logParse(values);
                break;
        }
    }

    /**
     * One handler and one runnable field serve both the log and the location sync timeouts; each
     * new reply piece cancels the pending timeout before maybe posting a new one.
     */
    private Handler overtimeHandler = new Handler();
    private Runnable runnable;

    private void logParse(byte[] values) {
        overtimeHandler.removeCallbacks(runnable);
        // A log piece starts with an FF marker, holds two 2-byte counters at 2..3 and 4..5, and
        // has its data from index 6; when the counters match (for example 00 05 and 00 05) the
        // piece is the last one and the buffer is parsed.
        if (values[0] == (byte) 0xff) {
            byte[] temp = Arrays.copyOfRange(values, 6, values.length);
            log = BytesUtils.byteMerger(log, temp);
            if (values[2] == values[4] && values[3] == values[5]) {
                logAnalysis(Arrays.copyOfRange(log, 0, log.length));
                log = new byte[0];
                return;
            }
        }

        // After any non-final piece, or a piece without the FF marker, a 30-second timeout reports
        // null to syncAllLog unless another piece arrives first.
        overtimeHandler.postDelayed(runnable = () -> {
            MZLog.MZStabilityLog(System.currentTimeMillis() + "获取巡护卡日志失败，主动弹出");
            mPatrilCardsCallBack.syncAllLog(null);
        }, 30 * 1000);
    }

    /**
     * 解析日志信息，每条为 类型(1字节) + 长度(1字节) + 内容
     *
     * @param logValues
     */
    private void logAnalysis(byte[] logValues) {
        // Entries are type, one length byte, then data; 01 03 AA BB CC 02 00 gives two entries,
        // the second with no data. A last entry shorter than its length comes back zero-padded by
        // Arrays.copyOfRange.
        logBeans.clear();
        for (int i = 0; i < logValues.length; ) {
            byte type = logValues[i];
            int length = BytesUtils.bytesToInt8(new byte[]{logValues[i + 1]});
            byte[] bytes = Arrays.copyOfRange(logValues, i + 2, i + 2 + length);
            i += 2 + length;

            LogBean logBean = new LogBean(type, bytes);
            logBeans.add(logBean);
        }
        mPatrilCardsCallBack.syncAllLog(logBeans);
    }

    //    同步位置信息时的进度条
    private ProgressBar processBar;

    /**
     * A location piece holds a total counter at 0..1, a sent counter at 2..3, then 46-byte
     * records; a trailing partial record is ignored, so a 96-byte payload gives two records.
     */
    private void allLocationInfoParse(byte[] values) {
        overtimeHandler.removeCallbacks(runnable);

        if (processBar != null) {
            int fullSize = BytesUtils.bytesToInt16(new byte[]{values[0], values[1]});
            int sendSize = BytesUtils.bytesToInt16(new byte[]{values[2], values[3]});
            if (sendSize != 0 && fullSize != 0) {
                // Example: 50 sent of 200 gives 25. GATT callbacks do not run on the UI thread, so
                // the progress update is posted to mHandler.
                float p = (float) sendSize / (float) fullSize * 100;
                mHandler.post(() -> {
                    processBar.setProgress((int) p);
                });
            }
        }

        int size = (values.length - 4) / 46;
        for (int i = 0; i < size; i++) {
            LocationBean info = locationInfoParse(Arrays.copyOfRange(values, 4 + (i * 46), 4 + ((i + 1) * 46)));
            locationBeans.add(info);
        }
        // Matching counters mark the last piece and report success with the full list. Otherwise a
        // 15-second timeout reports the records so far with false, unless another piece cancels
        // it.
        if (values[0] == values[2] && values[1] == values[3]) {
            if (mPatrolCardsSyncCallback != null) {
                mPatrolCardsSyncCallback.syncAllLocationSucceed(locationBeans, true);
            } else {
                mPatrilCardsCallBack.syncAllLocationSucceed(locationBeans, true);
            }
        } else {
            overtimeHandler.postDelayed(runnable = () -> {
                MZLog.MZStabilityLog(System.currentTimeMillis() + "未获取到巡护卡全部位置信息，主动弹出");
                if (mPatrolCardsSyncCallback != null) {
                    mPatrolCardsSyncCallback.syncAllLocationSucceed(locationBeans, false);
                } else {
                    mPatrilCardsCallBack.syncAllLocationSucceed(locationBeans, false);
                }
            }, 15 * 1000);
        }
    }

    private Handler mHandler = new Handler();

    /**
     * A status byte of 0 means the command succeeded.
     */
    private boolean changeResultsParse(byte[] values) {
        return values[0] == 0;
    }

    /**
     * Set by getQueryState; it picks which callback receives the next 0x02 read reply.
     */
    private boolean isShowPatrolState;


    /**
     * 解析读取的返回数据
     *
     * @param vs
     */
    private void characteristicReadDispose(byte[] vs) {
        byte[] values = Arrays.copyOfRange(vs, 5, vs.length - 3);
        switch (vs[2]) {
//            固件版本
            case 0x03:
                // The payload is turned into hex text and then decoded as text. It must hold at
                // least eight comma-separated fields, each cut past a fixed-length prefix; a
                // shorter or differently shaped reply throws, and the read callback catches it.
                String info = BytesUtils.hexStringToString(BytesUtils.bytesToHexString(values));

                String[] split = info.split(",");
                String finNo = split[0].substring(4, split[0].length());
                String ProductType = split[1].substring(5, split[1].length() - 1);
                String HardVer = split[2].substring(4, split[2].length());
                String FirmVer = split[3].substring(5, split[3].length());
                String BuildDate = split[4].substring(11, split[4].length() - 2);
                String BuildTime = split[5].substring(10, split[5].length() - 2);
                String BuildGit = split[6].substring(5, split[6].length());
                String SystemTime = split[7].substring(4, split[7].length());
                // A zeroed card clock gets the phone's current Unix time in seconds, written as a
                // 0x8E command to the time characteristic.
                if (SystemTime.equals("0/0/0 0:0:0")) {
                    writeRXCharacteristic(BytesUtils.intToByteArray((int) (System.currentTimeMillis() / 1000)), SERVER_UUID14, (byte) 0x8E);
                }
                PatrolCardsBean bean = new PatrolCardsBean(finNo, ProductType, HardVer, FirmVer, BuildDate, BuildTime, BuildGit, SystemTime);
                // The parsed version is stored in BlueToothStateManage and passed to all three
                // callbacks.
                BlueToothStateManage.getInstance().setPatrolCardsBean(bean);
                mPatrilCardsCallBack.gainFirmwareVersion(bean);
                mPatrilBlueToothStateBack.gainFirmwareVersion(bean);
                mPatrilOtaCallBack.gainFirmwareVersion(bean);
                break;
//            电量
            case 0x04:
                mPatrilCardsCallBack.gainElectricQuantity(BytesUtils.bytesToInt8(new byte[]{values[0]}));
                break;
//            定位信息
            case 0x05:
                // Byte 13 of the payload is the same offset that locationInfoParse reads as Posms
                // in a 46-byte record.
                mPatrilCardsCallBack.gainLocationState(BytesUtils.bytesToInt8(new byte[]{values[13]}));
                break;
//            定位频率
            case 0x08:
                mPatrilCardsCallBack.gainLocationFrequency(BytesUtils.bytesToInt16(new byte[]{values[0], values[1]}));
                break;
//            剩余空间
            case 0x0A:
                mPatrilCardsCallBack.gainResidualSpace(BytesUtils.bytesToInt16(new byte[]{values[0], values[1]})
                        , BytesUtils.bytesToInt16(new byte[]{values[2], values[3]}));
                break;
//         查询巡护卡巡护状态
            case 0x02:
                if (isShowPatrolState) {
                    // A first byte of 1 reports patrol as on; bytes 1..5 go along as hex text.
                    mPatrilCardsCallBack.gainPatrolStateShow(values[0] == 1, BytesUtils.bytesToHexString(new byte[]{values[1], values[2], values[3], values[4], values[5]}));
                } else {
                    mPatrilCardsCallBack.gainPatrolState(values[0] == 1, BytesUtils.bytesToHexString(new byte[]{values[1], values[2], values[3], values[4], values[5]}));
                }
                break;
            case 0x0E:
                // A 32-bit card time of 0 leads to the same clock-setting write that the
                // firmware-version reply uses.
                int i = BytesUtils.bytesToInt32(new byte[]{values[0], values[1], values[2], values[3]});
                if (i == 0) {
                    writeRXCharacteristic(BytesUtils.intToByteArray((int) (System.currentTimeMillis() / 1000)), SERVER_UUID14, (byte) 0x8E);
                }
                break;
        }
    }

    /**
     * Reads a fixed 46-byte record: id 0..3, type 4, timestamp 5..12, Posms 13, lon 14..21, lat
     * 22..29, speed, height and accuracy as three 4-byte floats at 30..41, Pdop 42, Hdop 43 and Sn
     * 45; byte 44 is not read. A shorter array throws.
     */
    private LocationBean locationInfoParse(byte[] vs) {
//        id
        int id = BytesUtils.bytesToInt32(new byte[]{vs[0], vs[1], vs[2], vs[3]});
//        locationType
        int locationType = BytesUtils.bytesToInt8(new byte[]{vs[4]});
//        timeStamp
        long timeStamp = BytesUtils.longFrom8Bytes(new byte[]{vs[5], vs[6], vs[7], vs[8], vs[9], vs[10], vs[11], vs[12]}, 0, true);
//        Posms
        int Posms = BytesUtils.bytesToInt8(new byte[]{vs[13]});
//        lon
        double lon = BytesUtils.bytesToDouble(new byte[]{vs[14], vs[15], vs[16], vs[17], vs[18], vs[19], vs[20], vs[21]});
//        lat
        double lat = BytesUtils.bytesToDouble(new byte[]{vs[22], vs[23], vs[24], vs[25], vs[26], vs[27], vs[28], vs[29]});
//        speed
        float speed = BytesUtils.byteTofloat(new byte[]{vs[30], vs[31], vs[32], vs[33]});
//        height
        float height = BytesUtils.byteTofloat(new byte[]{vs[34], vs[35], vs[36], vs[37]});
//        accuracy
        float accuracy = BytesUtils.byteTofloat(new byte[]{vs[38], vs[39], vs[40], vs[41]});
//        Pdop
        int Pdop = BytesUtils.bytesToInt8(new byte[]{vs[42]});
//        Hdop
        int Hdop = BytesUtils.bytesToInt8(new byte[]{vs[43]});
//        Sn
        int Sn = BytesUtils.bytesToInt8(new byte[]{vs[45]});
        LocationBean info = new LocationBean(id, locationType, timeStamp, Posms, lon, lat, speed, height, accuracy, Pdop, Hdop, Sn);
        // The timestamp is formatted as milliseconds, the same as the current time beside it.
        MZLog.MZStabilityLog("卡位置信息接收:位置时间" + df.format(timeStamp) + "当前时间" + df.format((System.currentTimeMillis())) + "id" + info.getId() + "id2" + info.getId2() + "lon" + info.getLon() + "lat" + info.getLat());
        return info;
    }

    @Override
    public boolean setQueryState(boolean isOpenPatrol) {
        // The flag is saved before the write because the 0x02 reply handler reads it to tell an
        // open result from a close result.
        this.isOpenPatrol = isOpenPatrol;
        byte[] vs = {(byte) 0xff};
        boolean b = setCharacteristicNotification(SERVER_UUID2);
        if (b) {
            // If notifications cannot be enabled the payload stays {FF} and is still written;
            // otherwise it is {1} to open or {0} to close.
            vs = isOpenPatrol ? new byte[]{1} : new byte[]{0};
        }
        return writeRXCharacteristic(vs, SERVER_UUID2, (byte) 0x82);
    }

    @Override
    public boolean getQueryState(boolean isShowPatrolState) {
        // The read result itself arrives later in characteristicReadDispose under type 0x02.
        this.isShowPatrolState = isShowPatrolState;
        return readRXCharacteristic(SERVER_UUID2);
    }

    @Override
    public void getFirmwareVersion() {
        readRXCharacteristic(SERVER_UUID3);
    }

    @Override
    public void getElectricQuantity() {
        readRXCharacteristic(SERVER_UUID4);
    }

    @Override
    public boolean getAllLocationInfo(String fTime, ProgressBar pb) {
        // The bar may be null, and then the chunks are only collected; it stays referenced for
        // later chunks.
        processBar = pb;
        MZLog.MZStabilityLog("走到了同步巡护轨迹1" + fTime);

        // Results from an earlier sync are cleared only once notifications are on; fTime is hex
        // text turned into the payload bytes.
        if (setCharacteristicNotification(SERVER_UUID6)) {
            MZLog.MZStabilityLog("走到了同步巡护轨迹2" + fTime);
            Log.i(TAG, "开始写入allLocationInfoParse: " + df.format((System.currentTimeMillis())));
            locationBeans.clear();
            return writeRXCharacteristic(BytesUtils.hexStringToByteArray(fTime), SERVER_UUID6, (byte) 0x86);
        }

        return false;
    }

    @Override
    public boolean deleteAllLocationInfo() {
        setCharacteristicNotification(SERVER_UUID7);
        // Payload 0 clears location data; deleteAllLog sends 1 to the same characteristic.
        return writeRXCharacteristic(new byte[]{0}, SERVER_UUID7, (byte) 0x87);
    }

    @Override
    public boolean deleteAllLog() {
        setCharacteristicNotification(SERVER_UUID7);
        return writeRXCharacteristic(new byte[]{1}, SERVER_UUID7, (byte) 0x87);
    }

    @Override
    public boolean setLocationFrequency(int interval) {
        // Values above 32767 are refused because only two bytes are sent.
        if (interval > 32767) return false;
        boolean characteristicNotification = setCharacteristicNotification(SERVER_UUID8);
        if (characteristicNotification) {
            // Only the first two bytes are sent, the same convention as the two-byte length field
            // in writeInfoParse.
            byte[] b = BytesUtils.intToByteArray(interval);
            return writeRXCharacteristic(new byte[]{b[0], b[1]}, SERVER_UUID8, (byte) 0x88);
        }
        return false;
    }

    @Override
    public boolean getLocationFrequency() {
        return readRXCharacteristic(SERVER_UUID8);
    }

    @Override
    public boolean getResidualSpace() {
        return readRXCharacteristic(SERVER_UUID10);
    }

    @Override
    public boolean getAllLog() {
        setCharacteristicNotification(SERVER_UUID11);
        // The card answers with 0x0b pieces that logParse joins and logAnalysis splits into
        // entries.
        return writeRXCharacteristic(new byte[]{1}, SERVER_UUID11, (byte) 0x8B);
    }

    @Override
    public boolean openLocationListener() {
        // Turns on notifications for the location characteristic without writing anything to the
        // card.
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(SERVER_UUID5));
        if (characteristic != null) {
            return mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        }
        return false;
    }

    @Override
    public void getCurrentLocationState() {
        readRXCharacteristic(SERVER_UUID5);
    }

    /**
     * 开启某些UUID监听
     *
     * @param uuid
     */
    private boolean setCharacteristicNotification(String uuid) {
        // Returns false before a successful service discovery; setCharacteristicNotification only
        // changes the local Android setting.
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
        if (characteristic != null) {
            return mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        } else {
            return false;
        }
    }

    private BluetoothGattService service;
    private BluetoothGattService otaService;

    //    读取数据
    private synchronized boolean readRXCharacteristic(String uuid) {
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
        if (characteristic != null) {
            // Reads are refused until onServicesDiscovered has set the link flag.
            if (!BlueToothStateManage.getInstance().isBlueToothLinkState()) return false;

            // readWriteCount is shared with writes. After eleven failed attempts in a row the next
            // call resets it and shows a dialog in place of a read; choosing a view other than
            // dialog_sure starts the read again.
            if (readWriteCount > 10) {
                readWriteCount = 0;
                if (context != null) {
                    String errorInfo = "获取巡护卡信息失败，请检查设备";
                    switch (uuid) {
//                            当前巡护状态
                        case SERVER_UUID2:
                            errorInfo = "获取巡护卡巡护状态失败, 是否重新尝试";
                            break;
//                            蓝牙信息uuid
                        case SERVER_UUID3:
                            errorInfo = "获取巡护卡信息失败, 是否重新尝试";
                            break;
//                            蓝牙电量
                        case SERVER_UUID4:
                            errorInfo = "获取巡护卡电量失败, 是否重新尝试";
                            break;
//                            蓝牙定位频率
                        case SERVER_UUID8:
                            errorInfo = "获取巡护卡定位频率失败, 是否重新尝试";
                            break;
//                            蓝牙剩余空间
                        case SERVER_UUID10:
                            errorInfo = "获取巡护卡剩余空间失败, 是否重新尝试";
                            break;
//                            巡护卡时间
                        case SERVER_UUID14:
                            errorInfo = "获取巡护卡时间失败, 是否重新尝试";
                            break;
                    }
                    MZLog.MZStabilityLog("巡护卡读取失败：" + errorInfo);
                    String finalErrorInfo = errorInfo;
                    AlertDialogs.showDialog(context, "提示", finalErrorInfo, "重试", "取消", new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View view, Dialog dialog) throws Exception {
                            if (view.getId() != R.id.dialog_sure) {
                                readRXCharacteristic(uuid);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                return false;
            }
            // Android allows one GATT operation at a time, so this returns false while another is
            // pending; each failure raises the count and tries again after 300 ms.
            boolean readCharacteristic = mBluetoothGatt.readCharacteristic(characteristic);
            Log.i("gainPatrolState", "readRXCharacteristic: ");
            MZLog.MZStabilityLog("读取信息UUID：" + uuid + "读取结果：" + readCharacteristic);
            if (!readCharacteristic) {
                readWriteCount++;
                handler.postDelayed(() -> {
                    readRXCharacteristic(uuid);
                }, 300);
                return false;
            }
            // Any successful read resets the shared failure count, including one that writes had
            // raised.
            readWriteCount = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 写入数据
     *
     * @param values
     * @param uuid
     */
    private synchronized boolean writeRXCharacteristic(byte[] values, String uuid, byte type) {
        // Writes need both a GATT client and a discovered data service.
        if (mBluetoothGatt == null) return false;
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));

        if (characteristic != null) {
            if (!BlueToothStateManage.getInstance().isBlueToothLinkState()) return false;

            // Same eleven-failure rule as reads; the retry dialog resends the same bytes, uuid and
            // type.
            if (readWriteCount > 10) {
                readWriteCount = 0;
                if (context != null) {

                    String errorInfo = "巡护卡交互失败，请检查设备";
                    switch (uuid) {
//                            当前巡护状态
                        case SERVER_UUID2:
                            errorInfo = "开启巡护失败，是否重新尝试";
                            // For the patrol characteristic the message depends on the payload:
                            // {1} is an open, anything else a close.
                            if (values[0] != 1) {
                                errorInfo = "结束巡护失败，是否重新尝试";
                            }
                            break;
//                            同步全部位置信息
                        case SERVER_UUID6:
                            errorInfo = "结束巡护失败，是否重新尝试";
                            break;
//                            删除数据
                        case SERVER_UUID7:
                            errorInfo = "清空巡护信息失败，是否重新尝试";
                            break;
//                            蓝牙定位频率
                        case SERVER_UUID8:
                            errorInfo = "设置定位频率失败，是否重新尝试";
                            break;
//                            全部日志
                        case SERVER_UUID11:
                            errorInfo = "获取全部日志失败，是否重新尝试";
                            break;
//                            巡护卡时间
                        case SERVER_UUID14:
                            errorInfo = "蓝牙校时设置失败，是否重新尝试";
                            break;
                    }
                    MZLog.MZStabilityLog("巡护卡写入失败：" + errorInfo);
                    String finalErrorInfo = errorInfo;
                    AlertDialogs.showDialog(context, "提示", finalErrorInfo, "重试", "取消", new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View view, Dialog dialog) throws Exception {
                            if (view.getId() != R.id.dialog_sure) {
                                writeRXCharacteristic(values, uuid, type);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                return false;
            }


            // Every data-service write goes out framed; OTA writes use writeOtaCharacteristic and
            // are not framed.
            byte[] bytes = writeInfoParse(values, type);
            characteristic.setValue(bytes);
            boolean writeCharacteristic = mBluetoothGatt.writeCharacteristic(characteristic);
            Log.i("gainPatrolState", "writeRXCharacteristic: ");
            MZLog.MZStabilityLog(writeCharacteristic + "UUID：" + uuid + "写入参数：" + byteToArray(bytes));
            if (!writeCharacteristic) {
                readWriteCount++;

                // A refused write is retried after 200 ms, and the method still returns true
                // because a retry is pending.
                handler.postDelayed(() -> {
                    writeRXCharacteristic(values, uuid, type);
                }, 200);
            } else {
                readWriteCount = 0;
            }

            return true;
        } else {
            return false;
        }
    }

    //将字节数组转为十六进制字符串 例如：5E,00,03,
    public static String byteToArray(byte[] bytes) {
        // OR-ing with 256 forces three hex digits so chars 1 and 2 are always two padded digits:
        // 0x05 becomes "105" giving "05", and -1 becomes "1FF" giving "FF".
        String st = "";
        for (int i = 0; i < bytes.length; i++) {
            int parseInt = bytes[i] & 255 | 256;
            char[] chars = Integer.toHexString(parseInt).toUpperCase().toCharArray();
            String s = chars[1] + "" + chars[2];
            st += (s + ",");
        }
        return st;
    }

    /**
     * 包数据封装
     *
     * @param values
     * @return byte[]
     */
    private byte[] writeInfoParse(byte[] values, byte type) {
        // The checksum XORs type, both length bytes and every payload byte; the frame is FF FE,
        // type, length, payload, checksum, FF FD.
        byte[] length = BytesUtils.intToByteArray(values.length);
        byte[] vs = BytesUtils.byteMerger(new byte[]{type, length[0], length[1]}, values);
        byte check = vs[0];
        for (int i = 1; i < vs.length; i++) {
            check = (byte) (check ^ vs[i]);
        }
        BytesUtils.isVerifyYes(vs, check);
        byte[] types = BytesUtils.byteMerger(new byte[]{(byte) 0xff, (byte) 0xfe, type, length[0], length[1]}, values, new byte[]{check, (byte) 0xff, (byte) 0xfd});
        return types;
    }

    /**
     * Stays 19 until onMtuChanged replaces it with the granted MTU minus 4; image_send and
     * segment_data_send read it.
     */
    private int seg_data_length_max = 19;
    /**
     * Every sector is 4096 bytes; the last one is padded with 0xFF to this size.
     */
    private int SECTOR_SIZE = 4096;
    private byte[] fileByte;
    /**
     * The MTU asked for right after connecting; the card may grant less.
     */
    private int mtu = 511;

    TopDeviceManage.RTKConnectChangedListener connectChangedListener;
    private long interval;
    /**
     * sector_idx is the sector being sent out of sector_max; seg_idx is the next segment within
     * it; ack is the bitmap with one bit per segment, ack_buf_length bytes long.
     */
    private int sector_idx = 0;
    private int seg_idx = 0;
    private byte[] sector_data;
    private int sector_max;
    private int ack_buf_length;
    private byte[] ack;

    /**
     * 设置RTK连接回调
     *
     * @param connectChangedListener
     */

    @Override
    public boolean setConnectChangedListener(TopDeviceManage.RTKConnectChangedListener connectChangedListener) {
        this.connectChangedListener = connectChangedListener;
        return true;
    }

    @Override
    public boolean verificationPatrolCardsTime() {
        // The card time arrives as a read reply of type 0x0E, and a value of 0 triggers a clock
        // write.
        return readRXCharacteristic(SERVER_UUID14);
    }

    /**
     * SERVER_UUID names the data service; the numbered constants are looked up as characteristics
     * of it.
     */
    private final String SERVER_UUID = "69400001-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID2 = "69400002-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID3 = "69400003-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID4 = "69400004-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID5 = "69400005-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID6 = "69400006-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID7 = "69400007-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID8 = "69400008-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID9 = "69400009-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID10 = "69400010-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID11 = "69400011-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID12 = "69400012-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID13 = "69400013-b5a3-f393-e0a9-e50e24dcca99";
    private final String SERVER_UUID14 = "69400014-b5a3-f393-e0a9-e50e24dcca99";

    /**
     * otaUuid1 names the OTA service; otaUuid2 carries OTA commands and their notified replies,
     * and otaUuid3 carries segment data and the ACK read.
     */
    private final String otaUuid1 = "00002600-0000-1000-8000-00805f9b34fb";
    private final String otaUuid2 = "00007000-0000-1000-8000-00805f9b34fb";
    private final String otaUuid3 = "00007001-0000-1000-8000-00805f9b34fb";

    private byte[] sha256;
    private String path;
    private File otaFile;

    /**
     * ota升级
     *
     * @param sha256 固件校验码
     * @param path   固件文件路径
     */
    @Override
    public boolean patrilCardsFota(byte[] sha256, String path) {
        // The hash is kept because onCharacteristicWrite sends its second half once the first is
        // acknowledged.
        this.sha256 = sha256;
        this.path = path;
        otaFile = new File(path);
        if (otaService == null) {
            ToastUtil.showToastTop(context, "蓝牙未连接");
            return false;
        }
        BluetoothGattCharacteristic characteristic = otaService.getCharacteristic(UUID.fromString(otaUuid2));
        if (characteristic != null) {
            // Notifications on otaUuid2 must be on to receive the start (3) and integrity (6)
            // replies; then the first hash packet goes out.
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            return writeOtaInfo(sha256, 0);
        }
        return false;
    }

    private boolean writeOtaInfo(byte[] sha256, int i) {
        // The packet is 0x01, the index i, then 16 hash bytes: i=0 sends bytes 0..15 and i=1 sends
        // 16..31. A shorter hash is zero-padded by copyOfRange.
        byte[] data = BytesUtils.byteMerger(new byte[]{(byte) 0x01, (byte) i}, Arrays.copyOfRange(sha256, i * 16, (i + 1) * 16));
        writeOtaCharacteristic(data, otaUuid2);
        return false;
    }

    /**
     * 开始命令数据包
     */
    private void startReqSend() {
        byte[] c = {0x02};
        String imageaddr = "18058000";
        // The address is parsed from hex text; the packet is 0x02, address, image size and segment
        // length, each encoded by intToByteArray.
        int addr = Integer.parseInt(imageaddr, 16);
        int imagesize = (int) otaFile.length();
        byte[] data = BytesUtils.byteMerger(c, BytesUtils.intToByteArray(addr), BytesUtils.intToByteArray(imagesize), BytesUtils.intToByteArray(seg_data_length_max));
        writeOtaCharacteristic(data, otaUuid2);
    }

    /**
     * 读取数据
     *
     * @param uuid
     */
    private synchronized boolean readOtaRXCharacteristic(String uuid) {
        // A single attempt with no retry or failure counting; the ACK arrives in
        // onCharacteristicRead.
        if (otaService == null) return false;
        BluetoothGattCharacteristic characteristic = otaService.getCharacteristic(UUID.fromString(uuid));
        if (characteristic != null) {
            if (!BlueToothStateManage.getInstance().isBlueToothLinkState()) return false;

            boolean readCharacteristic = mBluetoothGatt.readCharacteristic(characteristic);
            MZLog.MZStabilityLog("writeOtaCharacteristic：" + uuid + "读取结果：" + readCharacteristic);
            return readCharacteristic;
        } else {
            return false;
        }
    }

    /**
     * 写入数据
     *
     * @param values
     * @param uuid
     */
    private synchronized boolean writeOtaCharacteristic(byte[] values, String uuid) {
        // Not framed and not retried here; a write the stack reports as failed is resent by
        // onCharacteristicWrite.
        if (mBluetoothGatt == null) return false;
        if (otaService == null) return false;
        BluetoothGattCharacteristic characteristic = otaService.getCharacteristic(UUID.fromString(uuid));

        if (characteristic != null) {
            if (!BlueToothStateManage.getInstance().isBlueToothLinkState()) return false;
            characteristic.setValue(values);
            boolean writeCharacteristic = mBluetoothGatt.writeCharacteristic(characteristic);
            Log.i(TAG, writeCharacteristic + "writeOtaCharacteristic: " + byteToArray(values));
            return writeCharacteristic;
        } else {
            return false;
        }
    }

    private void image_send() {
        // With 507-byte segments: ceil(4096/507)=9 segments, so a 2-byte ACK; a 10000-byte file
        // gives ceil(10000/4096)=3 sectors. The whole file is loaded into memory at once.
        ack_buf_length = (int) Math.ceil(Math.ceil((double) SECTOR_SIZE / seg_data_length_max) / 8);
        sector_idx = 0;
        sector_max = (int) Math.ceil((double) otaFile.length() / SECTOR_SIZE);
        fileByte = BytesUtils.fileConvertToByteArray(otaFile);
        image_sector_send();
    }

    //    扇区发送
    private void image_sector_send() {
        // The last sector takes the rest of the file; for 10000 bytes that is 1808 bytes from
        // offset 8192, padded with 2288 bytes of 0xFF.
        if (sector_idx == sector_max - 1) {
            sector_data = Arrays.copyOfRange(fileByte, SECTOR_SIZE * sector_idx, fileByte.length);
            if (sector_data.length < SECTOR_SIZE) {
                byte[] bytes = new byte[SECTOR_SIZE - sector_data.length];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) 0xFF;
                }
                sector_data = BytesUtils.byteMerger(sector_data, bytes);
            }
        } else {
            sector_data = Arrays.copyOfRange(fileByte, SECTOR_SIZE * sector_idx, SECTOR_SIZE * (sector_idx + 1));
        }

        // A new sector starts at segment 0 with an empty ACK, so every segment is sent once before
        // the first ACK read.
        seg_idx = 0;
        ack = new byte[ack_buf_length];
        new_sector_cmd_send();
    }

    //    发送新扇区指令
    private void new_sector_cmd_send() {
        // The packet is 0x04 and two bytes of the sector index; its write echo in
        // onCharacteristicWrite starts segment sending.
        byte[] bytes = BytesUtils.intToByteArray(sector_idx);
        byte[] data = {0x04, bytes[0], bytes[1]};
        writeOtaCharacteristic(data, otaUuid2);
    }

    /**
     * 段数据包发送
     */
    private void segment_data_send() {
        // Skips segments whose ACK bit is set. Walking past the last ACK byte throws, and the
        // empty catch stops the walk there; with a full 2-byte ACK seg_idx reaches 16, which is
        // beyond 9 segments, so the ACK is read again.
        try {
            while ((ack[seg_idx / 8] & (1 << ((seg_idx % 8)))) != 0) {
                seg_idx++;
            }
        } catch (Exception e) {

        }
        // Once every segment of the sector has been tried, the ACK bitmap is read back and handled
        // by characteristicReadOtaDispose.
        if (seg_idx < Math.ceil((double) SECTOR_SIZE / seg_data_length_max)) {
            // Only the last segment can be short: with 507-byte segments, segment 8 carries 4096 -
            // 8*507 = 40 bytes; if SECTOR_SIZE divides evenly, it is full length.
            int seg_length = (seg_idx == Math.ceil((double) SECTOR_SIZE / seg_data_length_max) - 1) ? ((SECTOR_SIZE % seg_data_length_max) > 0 ? (SECTOR_SIZE % seg_data_length_max) : seg_data_length_max) : seg_data_length_max;
            byte[] data;

            if (seg_length == seg_data_length_max) {
                byte[] bytes = Arrays.copyOfRange(sector_data, seg_data_length_max * seg_idx, seg_data_length_max * (seg_idx + 1));
                // Each segment is its index as one byte followed by its data; with the default
                // 19-byte segments the highest index is 215, which still fits in one unsigned
                // byte.
                data = BytesUtils.byteMerger(new byte[]{(byte) seg_idx}, bytes);
            } else {
                byte[] bytes = Arrays.copyOfRange(sector_data, seg_data_length_max * seg_idx, sector_data.length);
                data = BytesUtils.byteMerger(new byte[]{(byte) seg_idx}, bytes);
            }

            // The next segment is sent when this write's success reaches onCharacteristicWrite.
            writeOtaCharacteristic(data, otaUuid3);
            ++seg_idx;
        } else {
            // The ACK read completes the sector: a full ACK moves to the next sector, and a
            // partial one resends only the missing segments.
            readOtaRXCharacteristic(otaUuid3);
        }
    }
}
