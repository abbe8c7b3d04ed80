/*
 * Manages a single Bluetooth Low Energy GATT link to an RTK positioning device and shows the
 * positions it reports on the map. A caller sets the device bean and the listener, calls
 * connectBluetooth, then calls setmtu or discoverServices; service discovery turns on
 * notifications for one characteristic of a device-specific service. Notification chunks are
 * appended to a shared byte buffer until the buffer ends with 0xFF 0xFD, and then the whole frame
 * is parsed. Types 1 and 5 place a WGS84 point on a BlueToothLayer overlay and center the map, and
 * type 2 shows a success or failure toast. Commands go out through writeRXCharacteristic, and
 * static helpers convert little-endian byte groups to and from numbers.
 */
package com.zallabex.zmnmodule.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.lorvetec.api.geometry.mzPoint;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

/**
 * Process-wide singleton. The connection, the discovered service, the receive buffer and the
 * listener live in instance fields shared by the GATT callback and the public methods.
 */
public class TopDeviceManage {
    /**
     * 最后一次连接的bluetooth设备的mac地址
     */
    public static final String CONNECT_RTK_MAC = "CONNECT_RTK_MAC";

    /**
     * Set by connectBluetooth and set back to null by a disconnect callback or by close. Most
     * methods use it without a null check, so they need a live connection.
     */
    BluetoothGatt mBluetoothGatt;
    /**
     * Assigned in onServicesDiscovered and not reset by close or disconnect, so
     * readRXCharacteristic and writeRXCharacteristic also check mBluetoothGatt.
     */
    BluetoothGattService service;
    /**
     * volatile so that the double-checked locking in GetInstance publishes a fully built instance.
     */
    private static volatile TopDeviceManage mTopDevice = null;
    private boolean isConnect = false;
    private Context mContext = null;
    BlueToothLayer bchLayer = null;
    private RTKBlueToothBean bean;
    /**
     * Reassembly buffer for notification chunks. It holds the bytes of the frame in progress and
     * is cleared after each parsed frame or on a parse exception.
     */
    List<Byte> characteristicByte = new ArrayList<Byte>();
    /**
     * Keeps a repeated service discovery on the same connection from enabling notifications again;
     * reset when the link disconnects.
     */
    boolean notificationEnabled = false;

    /**
     * Only the application context is kept, so the singleton holds no Activity; a null context
     * leaves mContext null.
     */
    private TopDeviceManage(Context mContext) {
        if (mContext != null)
            this.mContext = mContext.getApplicationContext();

        // Reuses a BlueToothLayer already on the map (the last one if there are several), so
        // creating the manager never adds a second overlay.
        List<ILayer> arrayLayers = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getOverlayLayers();
        for (ILayer layer : arrayLayers) {
            if (layer instanceof BlueToothLayer) {
                bchLayer = (BlueToothLayer) layer;
            }
        }
        if (bchLayer == null) {
            bchLayer = new BlueToothLayer();
            MapzoneApplication.getInstance().getMainMapControl().getGeoMap().addOverlayLayer(bchLayer);
        }
    }

    /**
     * 获取实例对象
     *
     * @param mContext
     * @return
     */
    public static TopDeviceManage GetInstance(Context mContext) {
        // The unsynchronized check skips the lock once the instance exists, and the inner check
        // stops two threads from each building one. Only the first caller's context is used; later
        // arguments are ignored.
        if (mTopDevice == null) {
            synchronized (TopDeviceManage.class) {
                if (mTopDevice == null) {
                    mTopDevice = new TopDeviceManage(mContext);
                }
            }
        }
        return mTopDevice;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public RTKBlueToothBean getBean() {
        return bean;
    }

    public void setBean(RTKBlueToothBean bean) {
        this.bean = bean;
    }

    //蓝牙连接通知回调接口
    RTKConnectChangedListener connectChangedListener;

    /*
     * 连接蓝牙设备
     */
    public void connectBluetooth(Activity activity) {
        // Needs setBean and setConnectChangedListener first, since bean and the listener are
        // dereferenced without checks. autoConnect false asks for a direct connection. Services
        // are not discovered here, so call setmtu or discoverServices after the connected
        // callback.
        mBluetoothGatt = bean.getDevice().connectGatt(activity, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // GATT callbacks run on a background thread, not the UI thread, so the listener is
                // called from that thread.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    isConnect = true;
                    connectChangedListener.onChange(true);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Clears the connection state and releases the GATT client so a later
                    // connectBluetooth starts fresh. bean becomes null, so setBean must be called
                    // again before reconnecting.
                    notificationEnabled = false;
                    isConnect = false;
                    bean = null;
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                    connectChangedListener.onChange(false);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Each service/characteristic pair is logged and given to the listener as one
                // two-line string, e.g. one service with three characteristics yields three
                // entries.
                List<BluetoothGattService> mBluetoothGattServices = gatt.getServices();
                List<String> sarrays = new ArrayList<>();
                for (BluetoothGattService bgs : mBluetoothGattServices) {
                    for (BluetoothGattCharacteristic cs : bgs.getCharacteristics()) {
                        sarrays.add("service:" + bgs.getUuid() + "\n" + "characteristic:" + cs.getUuid());
                        String str = "service:" + bgs.getUuid() + "\n" + "characteristic:" + cs.getUuid();
                        MZLog.MZStabilityLog(str);
                    }
                }
                connectChangedListener.showService(sarrays);
                // Looks up the device's data service and its notify characteristic. If either is
                // missing, only a log line is written and no frames will arrive.
                service = mBluetoothGatt.getService(UUID.fromString("69400001-b5a3-f393-e0a9-e50e24dcca99"));
                BluetoothGattCharacteristic c;
                if (service != null) {
                    c = service.getCharacteristic(UUID.fromString("69400005-b5a3-f393-e0a9-e50e24dcca99"));
                    if (c != null) {
                        if (!notificationEnabled) {
                            // Enabling takes two steps: setCharacteristicNotification registers
                            // locally, and writing ENABLE_NOTIFICATION_VALUE to the client
                            // characteristic configuration descriptor (0x2902) tells the device to
                            // send. Without the write, onCharacteristicChanged is never called.
                            notificationEnabled = mBluetoothGatt.setCharacteristicNotification(c, true);
                            BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (notificationEnabled && d != null) {
                                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                mBluetoothGatt.writeDescriptor(d);
                            }
                        }
                    } else {
                        MZLog.MZStabilityLog("characteristic=null");
                    }

                } else {
                    MZLog.MZStabilityLog("service=null");
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Bytes are logged as signed decimals, so 0xFF appears as -1 and 0xFD as -3.
                byte[] bytes = characteristic.getValue();
                StringBuffer sb = new StringBuffer();
                for (int x = 0; x < bytes.length; x++) {
                    sb.append(bytes[x]);
                    sb.append(",");
                }
                MZLog.MZStabilityLog("UUID：" + characteristic.getUuid().toString() + "监听参数：" + sb.toString());
                sb.delete(0, sb.length());
                try {
                    for (byte b : bytes) {
                        // A frame may span several notifications. Each chunk is appended, and the
                        // frame is complete once the buffer ends with -1, -3 (0xFF 0xFD). Example:
                        // chunks of 20, 20 and 14 bytes are parsed together as one 54-byte frame
                        // when the last one arrives.
                        characteristicByte.add(b);

                    }
                    // An empty first chunk or a one-byte buffer makes get(size - 2) throw; the
                    // catch below then clears the buffer, as it does when parsing a short frame
                    // throws.
                    if (characteristicByte.get(characteristicByte.size() - 1) == -3 && characteristicByte.get(characteristicByte.size() - 2) == -1) {
                        parseMonitorContent(characteristicByte.toArray(new Byte[0]));
                        characteristicByte.clear();
                    }
                } catch (Exception e) {
                    // Any failure drops the whole buffer, so the next frame starts clean instead
                    // of being appended to bad bytes.
                    MZLog.MZStabilityLog("解析崩溃:" + e.toString());
                    characteristicByte.clear();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                characteristic.getValue();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    connectChangedListener.read("mtu设置成功");
                } else {
                    connectChangedListener.read("mtu设置失败");
                }
            }
        });
    }

    /**
     * 解析返回的数据
     *
     * @param getStrs
     */
    private void parseMonitorContent(Byte[] getStrs) {
        // Bytes 0-1 are the start marker, byte 2 is the type, and bytes 3-4 are two more header
        // bytes (startXH puts the payload length there, low byte first), so the payload starts at
        // index 5. The trailing bytes stay at the end of hexs and are not read.
        Byte[] hexs = Arrays.copyOfRange(getStrs, 5, getStrs.length);
        // The Byte is unboxed for the switch; types other than 1, 2 and 5 are ignored.
        switch (getStrs[2]) {
            case 1:
            case 5:
                int header = 0;
                double smQ = 0.0;
                int chnNum = 0;
                long utcTime = 0;
                double overlook = 0.0;
                double longitude = 0.0;
                double heightM = 0f;
                float tiltolX = 0f;
                float tiltolY = 0f;
                byte Warn1 = (byte) 0;
                byte Warn2 = (byte) 0;
                byte bBKstate = (byte) 0;
                byte state = (byte) 0;

                // Payload offsets: a 4-byte int at 0, a byte at 4, eight bytes at 5, a byte at 13,
                // doubles at 14 and 22, floats at 30, 34 and 38, and single bytes at 42 to 45. At
                // least 46 payload bytes are therefore needed; a shorter frame throws
                // ArrayIndexOutOfBoundsException, which onCharacteristicChanged catches.
                header = bytesToInt32(new byte[]{hexs[0], hexs[1], hexs[2], hexs[3]});
                smQ = bytesToInt8(new byte[]{hexs[4]});
                utcTime = byte8ToInt64(new byte[]{hexs[5], hexs[6], hexs[7], hexs[8], hexs[9], hexs[10], hexs[11], hexs[12]});
                chnNum = bytesToInt8(new byte[]{hexs[13]});
                overlook = bytes2Double(new byte[]{hexs[14], hexs[15], hexs[16], hexs[17], hexs[18], hexs[19], hexs[20], hexs[21]});
                longitude = bytes2Double(new byte[]{hexs[22], hexs[23], hexs[24], hexs[25], hexs[26], hexs[27], hexs[28], hexs[29]});
                heightM = byte2float(new byte[]{hexs[30], hexs[31], hexs[32], hexs[33]});
                tiltolX = byte2float(new byte[]{hexs[34], hexs[35], hexs[36], hexs[37]});
                tiltolY = byte2float(new byte[]{hexs[38], hexs[39], hexs[40], hexs[41]});
                Warn1 = (byte) bytesToInt8(new byte[]{hexs[42]});
                Warn2 = (byte) bytesToInt8(new byte[]{hexs[43]});
                bBKstate = (byte) bytesToInt8(new byte[]{hexs[44]});
                state = (byte) bytesToInt8(new byte[]{hexs[45]});
                // Only the doubles at payload offsets 14 and 22 reach the map: they become X and Y
                // of a WGS84 point on the overlay, and the map is centered on the same pair and
                // redrawn from cache.
                mzPoint mzPoint = new mzPoint();
                mzPoint.setX(overlook);
                mzPoint.setY(longitude);
                mzPoint.setSrid(CoordinateSystem.createWGS84().getSrid());
                GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createWGS84(), mzPoint);
                bchLayer.setGeoPoint(geoPoint);
                MapzoneApplication.getInstance().getMainMapControl().setMapCenter(overlook, longitude);
                MapzoneApplication.getInstance().getMainMapControl().refreshByCache();
                break;
            case 2:
                // The first payload byte reports the command result, with 0 meaning success. The
                // toast is posted with runOnUiThread because this code runs in a GATT callback.
                if (getStrs[5] == 0) {
                    MapzoneApplication.getInstance().getShowActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MapzoneApplication.getInstance().getShowActivity(), "操作成功", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    MapzoneApplication.getInstance().getShowActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MapzoneApplication.getInstance().getShowActivity(), "操作失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Registers local notification on the notify characteristic again. It needs
                // service from a finished discovery; otherwise the NullPointerException is caught
                // by onCharacteristicChanged.
                BluetoothGattCharacteristic c;
                c = service.getCharacteristic(UUID.fromString("69400005-b5a3-f393-e0a9-e50e24dcca99"));
                mBluetoothGatt.setCharacteristicNotification(c, true);
                break;
        }
    }


    /*
     *断开蓝牙连接
     */
    public void close(Activity mContext) {
        try {
            // If no connection was ever made, mBluetoothGatt is null, and the catch shows a dialog
            // built on the passed Activity instead of throwing.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            isConnect = false;
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true).setMessage("RTK连接关闭失败：" + e.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        // Runs whether or not closing succeeded, so the listener hears about the disconnect and a
        // new bean must be set before reconnecting.
        bean = null;
        connectChangedListener.onChange(false);
    }

    public boolean readRXCharacteristic() {
        // Returns false until services have been discovered, and after a disconnect.
        if (null == service || null == mBluetoothGatt) {
            return false;
        }
        // Reads from the same discovered service; the value arrives later in onCharacteristicRead.
        BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString("00002a32-0000-1000-8000-00805f9b34fb"));
        return mBluetoothGatt.readCharacteristic(c);
    }

    /**
     * 写入指令
     *
     * @param bytes
     * @return
     */
    public boolean writeRXCharacteristic(byte[] bytes, String UUID) {
        if (service == null || mBluetoothGatt == null) {
            AlertDialogs.showAlertDialog(MapzoneApplication.getInstance().getShowActivity(), "未连接蓝牙设备");
            return false;
        }
        // The parameter named UUID hides the java.util.UUID class, which is why the fully
        // qualified name is used here.
        BluetoothGattCharacteristic c = service.getCharacteristic(java.util.UUID.fromString(UUID));
        if (c == null) {
            AlertDialogs.showAlertDialog(MapzoneApplication.getInstance().getShowActivity(), "未获取到特征 UUID：" + UUID);
            return false;
        }
        StringBuffer sb = new StringBuffer();
        for (int x = 0; x < bytes.length; x++) {
            sb.append(bytes[x]);
            sb.append(",");
        }
        MZLog.MZStabilityLog("UUID：" + UUID + "写入参数：" + sb.toString());
        sb.delete(0, sb.length());
        c.setValue(bytes);
        // The boolean only says whether Android started the write, not whether the device accepted
        // it.
        return mBluetoothGatt.writeCharacteristic(c);
    }

    /**
     * 开启星环
     */
    public void startXH() {
        if (service == null || mBluetoothGatt == null) {
            AlertDialogs.showAlertDialog(MapzoneApplication.getInstance().getShowActivity(), "未连接蓝牙设备");
            return;
        }
        // Command frame: 0xFF 0xFE, type 0x82, two length bytes, one payload byte, an XOR check
        // byte, then 0xFF 0xFD.
        BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString("69400002-b5a3-f393-e0a9-e50e24dcca99"));
        if (c == null) {
            AlertDialogs.showAlertDialog(MapzoneApplication.getInstance().getShowActivity(), "未获取到特征 UUID：" + "69400002-b5a3-f393-e0a9-e50e24dcca99");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(c, true);
        byte header[] = intToByteArray(1);
        // XOR of the type, both length bytes and the payload: 0x82 ^ 0x01 ^ 0x00 ^ 0x01 = 0x82,
        // giving FF FE 82 01 00 01 82 FF FD.
        byte verifyDigit = (byte) (header[0] ^ (byte) 0x82 ^ header[1] ^ 1);
        writeRXCharacteristic(new byte[]{(byte) 0xff, (byte) 0xfe, (byte) 0x82, header[0],
                header[1], (byte) 0x01, verifyDigit, (byte) 0xff, (byte) 0xfd}, "69400002-b5a3-f393-e0a9-e50e24dcca99");

    }

    /**
     * Feeds four fixed chunks through the same end-marker check as onCharacteristicChanged and
     * parses at the first chunk that completes a frame.
     */
    public void test() {
        byte[] bytes = new byte[]{
                (byte) 0xFF, (byte) 0xFE, (byte) 0x01, (byte) 0x2E, (byte) 0x00, (byte) 0xC8, (byte) 0x8A, (byte) 0x34, (byte) 0x01
        };
        byte[] bytes1 = new byte[]{
                (byte) 0x05, (byte) 0x6B, (byte) 0xFE, (byte) 0x84, (byte) 0x6F, (byte) 0x81, 0x01, 0x00, 0x00, (byte) 0x05,
                (byte) 0x20, (byte) 0x51, (byte) 0x57, (byte) 0x2D};
        byte[] bytes2 = new byte[]{
                (byte) 0x9F, (byte) 0x5B, (byte) 0x5C, 0x40, 0x1F, (byte) 0xA8, 0x09, (byte) 0x91, (byte) 0xC2, 0x2B, 0x37, 0x40,
                (byte) 0xCD, (byte) 0xCC, (byte) 0x84, 0x42};
        byte[] bytes3 = new byte[]{
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x1c, 0x1f, 0x03, 0x5f, 0x5C, (byte) 0xFF, (byte) 0xFD
        };
        for (byte b : bytes) {
            characteristicByte.add(b);
        }
        if (characteristicByte.get(characteristicByte.size() - 1) == -3 && characteristicByte.get(characteristicByte.size() - 2) == -1) {
            parseMonitorContent(characteristicByte.toArray(new Byte[0]));
            return;
        }
        for (byte b : bytes1) {
            characteristicByte.add(b);
        }
        if (characteristicByte.get(characteristicByte.size() - 1) == -3 && characteristicByte.get(characteristicByte.size() - 2) == -1) {
            parseMonitorContent(characteristicByte.toArray(new Byte[0]));
            return;
        }
        for (byte b : bytes2) {
            characteristicByte.add(b);
        }
        if (characteristicByte.get(characteristicByte.size() - 1) == -3 && characteristicByte.get(characteristicByte.size() - 2) == -1) {
            parseMonitorContent(characteristicByte.toArray(new Byte[0]));
            return;
        }
        for (byte b : bytes3) {
            characteristicByte.add(b);
        }
        if (characteristicByte.get(characteristicByte.size() - 1) == -3 && characteristicByte.get(characteristicByte.size() - 2) == -1) {
            parseMonitorContent(characteristicByte.toArray(new Byte[0]));
        }
    }

    public void setmtu() {
        // requestMtu exists from API 21, so older devices go straight to discovery. Needs a live
        // mBluetoothGatt from connectBluetooth; the MTU result arrives in onMtuChanged.
        if (Build.VERSION.SDK_INT >= 21) {
            mBluetoothGatt.requestMtu(512);
        }
        mBluetoothGatt.discoverServices();
    }

    public void discoverServices() {
        // Triggers onServicesDiscovered, which enables notifications; needs mBluetoothGatt to be
        // set.
        mBluetoothGatt.discoverServices();
    }

    //byte[]（字节数组）转 Double 小段模式
    public static double bytes2Double(byte[] arr) {
        // arr[0] is the lowest byte, and masking with 0xff stops negative bytes from
        // sign-extending. Example: 00 00 00 00 00 00 F0 3F assembles to 0x3FF0000000000000, which
        // is 1.0.
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (arr[i] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(value);
    }

    /**
     * 四个字节转int
     * 此方法适用于大部分数据类型的转换（Byte、Short、Char也可以使用，只是在数据转换时进行一下强制转换就行）
     *
     * @param bb
     * @return
     */
    public static int bytesToInt32(byte[] bb) {
        // arr[0] is the lowest byte and the result is signed, e.g. FF FF FF FF gives -1 and 2E 00
        // 00 00 gives 46.
        return (((bb[0] & 0xff)) | ((bb[1] & 0xff) << 8) | ((bb[2] & 0xff) << 16) | ((bb[3] & 0xff) << 24));
    }

    /**
     * 两个字节转int
     * 此方法适用于大部分数据类型的转换（Byte、Short大部分适用，只是在数据转换时进行一下强制转换就行）
     *
     * @param bb
     * @return
     */
    public static int bytesToInt16(byte[] bb) {
        // The result is always 0 to 65535, e.g. 34 12 gives 0x1234 = 4660.
        return (((bb[0] & 0xff)) | ((bb[1] & 0xff) << 8));
    }

    /**
     * 一个字节转int
     * 此方法适用于大部分数据类型的转换（Byte、Short大部分适用，只是在数据转换时进行一下强制转换就行）
     *
     * @param bb
     * @return
     */
    public static int bytesToInt8(byte[] bb) {
        // Unsigned: 0xFF gives 255. parseMonitorContent casts such values back to byte, which
        // gives -1 again.
        return (bb[0] & 0xff);
    }

    /**
     * 八个字节按小段模式以int运算相加
     *
     * @param bb
     * @return
     */
    public static int byte8ToInt64(byte[] bb) {
        // The return type is int, so utcTime in parseMonitorContent receives this int widened to
        // long.
        return (((bb[0] & 0xff)) +
                ((bb[1] & 0xff) << 8) +
                ((bb[2] & 0xff) << 16) +
                ((bb[3] & 0xff) << 24) +
                ((bb[4] & 0xff) << 32) +
                ((bb[5] & 0xff) << 40) +
                ((bb[6] & 0xff) << 48) +
                ((bb[7] & 0xff) << 56));
    }

    //  字节bytes[] 转换为 float 小段模式
    public static float byte2float(byte[] b) {
        int l;
        // Assembled low byte first; each compound |= narrows the long term back to int. Example:
        // 00 00 80 3F gives 0x3F800000, which is 1.0f.
        l = b[0] & 0xff;
        l |= ((long) (b[1] & 0xff) << 8);
        l |= ((long) (b[2] & 0xff) << 16);
        l |= ((long) (b[3] & 0xff) << 24);
        return Float.intBitsToFloat(l);
    }

    /**
     * onChange, read and showService are called from GATT callbacks on a background thread;
     * onChange is also called from close.
     */
    public interface RTKConnectChangedListener {
        void onChange(boolean isconnect);

        void read(String str);

        void showService(List<String> sarrays);

        void showLocation(LocationBean bean);
    }

    public void setConnectChangedListener(RTKConnectChangedListener connectChangedListener) {
        // Must be set before connectBluetooth, because the callbacks use it without a null check;
        // a later call replaces the previous listener.
        this.connectChangedListener = connectChangedListener;
    }

    //  小段模式
    public static byte[] intToByteArray(int a) {
        // Low byte first: 1 gives 01 00 00 00 and 0x1234 gives 34 12 00 00. startXH uses the first
        // two bytes as the length field.
        return new byte[]{
                (byte) (a & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 24) & 0xFF)
        };
    }

    public static byte[] longTobyte8L(long a) {
        // Low byte first. After masking with 0xFF, >> and >>> select the same bits, so the mixed
        // shifts give the same bytes.
        return new byte[]{
                (byte) (a & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >>> 24) & 0xFF),
                (byte) ((a >>> 32) & 0xFF),
                (byte) ((a >>> 40) & 0xFF),
                (byte) ((a >>> 48) & 0xFF),
                (byte) ((a >>> 56) & 0xFF)
        };
    }
}
