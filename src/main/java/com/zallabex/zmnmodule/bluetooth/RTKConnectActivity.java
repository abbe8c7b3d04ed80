/*
 * Lists Bluetooth devices in two lists: bonded devices read once at creation, and named devices
 * found by a background discovery loop. The user picks one device to connect to. A pick from the
 * bonded list connects through TopDeviceManage, and a pick from the discovered list connects
 * through PatrolCardsModel. Both paths first store the chosen bean in TopDeviceManage, where the
 * labels and callbacks read it back. The volatile isSaomiao flag is shared by the UI thread and
 * the scan thread, and clearing it ends the scan loop; connection results come back through
 * connectChangedListener, which moves each callback onto the UI thread.
 */
package com.zallabex.zmnmodule.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;
import com.zallabex.zmnmodule.patrolcards.bean.BlueToothBean;
import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RTKConnectActivity extends FragmentActivity {

    private BluetoothAdapter bluetoothAdapter;

    /**
     * The selected index in each adapter is -1 when nothing is picked. itemListener keeps at most
     * one of the two lists selected at a time.
     */
    private RTKBlueToothAdapter adapter_peidui;
    private RTKBlueToothAdapter adapter_sousuo;

    private ListView listView_peidui;
    private ListView listView_sousuo;


    private Button saomiao;
    /**
     * The bonded list is filled once in onCreate, and the discovered list grows from ACTION_FOUND
     * broadcasts. refView moves an entry from the discovered list into the bonded list.
     */
    private List<RTKBlueToothBean> blueToothBeans_peidui = new ArrayList<>();
    private List<RTKBlueToothBean> blueToothBeans_sousuo = new ArrayList<>();
    private TextView connectName;
    /**
     * This listener is registered with TopDeviceManage in onCreate, and with PatrolCardsModel only
     * just before connecting from the discovered list. Each callback body is posted with
     * runOnUiThread before it touches views.
     */
    private TopDeviceManage.RTKConnectChangedListener connectChangedListener = new TopDeviceManage.RTKConnectChangedListener() {
        @Override
        public void onChange(boolean change) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both outcomes stop scanning. On success the label shows the MAC of the
                    // stored bean. On failure the stored bean is cleared, so later getBean checks
                    // see null and the label reads as failed.
                    if (change) {
                        isSaomiao = false;
                        bluetoothAdapter.cancelDiscovery();
                        saomiaoImage.setVisibility(View.GONE);
                        Toast.makeText(RTKConnectActivity.this, "扫描已关闭", Toast.LENGTH_LONG).show();
                        if (TopDeviceManage.GetInstance(null).getBean() != null) {
                            connectName.setText("已连接设备" + TopDeviceManage.GetInstance(null).getBean().getMac());
                        }
                    } else {
                        isSaomiao = false;
                        bluetoothAdapter.cancelDiscovery();
                        saomiaoImage.setVisibility(View.GONE);
                        Toast.makeText(RTKConnectActivity.this, "扫描已关闭", Toast.LENGTH_LONG).show();
                        TopDeviceManage.GetInstance(null).setBean(null);
                        connectName.setText("连接失败");
                    }
                }
            });
        }

        @Override
        public void read(String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RTKConnectActivity.this, json, Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void showService(List<String> texing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Copies the characteristic list into an array for the list dialog; an empty
                    // list shows an empty dialog. The item click handler is empty, so the dialog
                    // only displays.
                    String[] items = new String[texing.size()];
                    for (int i = 0; i < texing.size(); i++) {
                        items[i] = texing.get(i);
                    }
                    AlertDialogs.showListDialog(RTKConnectActivity.this, "展示特性", items,
                            new MzDialogOnClickListener(RTKConnectActivity.this) {
                                @Override
                                public void onClick_try(DialogInterface dialog, int which) throws Exception {

                                }
                            });
                }
            });
        }

        @Override
        public void showLocation(LocationBean bean) {
            runOnUiThread(() -> connectName.setText("当前位置" + bean.getLat() + "," + bean.getLon()));
        }
    };
    /**
     * Starts true so that the startDiscovery call in initView begins looping at once. It is
     * cleared by the scan toggle, by both connection outcomes and by onDestroy. It is volatile so
     * the scan thread sees those writes.
     */
    private volatile boolean isSaomiao = true;
    private ImageView saomiaoImage;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bluetooth_connect) {
                // The bonded list's selection wins. The discovered list is checked only when the
                // bonded index is -1, and if both are -1 the user is asked to choose a device.
                int peidui = adapter_peidui.getSelect();
                if (peidui == -1) {
                    int sousuo = adapter_sousuo.getSelect();
                    if (sousuo == -1) {
                        AlertDialogs.getInstance().showAlertDialog(RTKConnectActivity.this, "请选择连接设备");
                        return;
                    }
                    RTKBlueToothBean rtkBlueToothBean = adapter_sousuo.getItem(sousuo);
                    // The bean is stored before connecting so that onChange can read its MAC, or
                    // clear it on failure.
                    TopDeviceManage.GetInstance(null).setBean(rtkBlueToothBean);
                    // The listener is attached to PatrolCardsModel before connectBluetooth, so its
                    // callbacks for this connection reach this screen.
                    PatrolCardsModel.getInstance().setConnectChangedListener(connectChangedListener);
                    PatrolCardsModel.getInstance().connectBluetooth(RTKConnectActivity.this, new BlueToothBean(rtkBlueToothBean.getMac(), rtkBlueToothBean.getName(), rtkBlueToothBean.getDevice()));
                } else {
                    RTKBlueToothBean rtkBlueToothBean = adapter_peidui.getItem(peidui);
                    TopDeviceManage.GetInstance(null).setBean(rtkBlueToothBean);
                    TopDeviceManage.GetInstance(null).connectBluetooth(RTKConnectActivity.this);
                }
            } else if (v.getId() == R.id.bluetooth_close) {
                TopDeviceManage.GetInstance(null).close(RTKConnectActivity.this);
            } else if (v.getId() == R.id.checkbox_saomiao) {
                // Toggles scanning. Turning it off clears the flag so the scan thread exits;
                // turning it on starts a new scan thread.
                if (isSaomiao) {
                    isSaomiao = false;
                    bluetoothAdapter.cancelDiscovery();
                    saomiaoImage.setVisibility(View.GONE);
                    Toast.makeText(RTKConnectActivity.this, "扫描已关闭", Toast.LENGTH_LONG).show();
                } else {
                    isSaomiao = true;
                    startDiscovery();
                    saomiaoImage.setVisibility(View.VISIBLE);
                    Toast.makeText(RTKConnectActivity.this, "正在扫描附近设备", Toast.LENGTH_LONG).show();
                }

            } else if (v.getId() == R.id.bluetooth_showtx) {
                // Service discovery runs only when a device bean is stored. Its results arrive
                // through showService as a list dialog.
                if (TopDeviceManage.GetInstance(null).getBean() != null) {
                    TopDeviceManage.GetInstance(null).discoverServices();
                }
            }
        }
    };
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a row in one list clears the other list's selection, so the connect button
            // sees exactly one choice or none.
            if (parent.getId() == R.id.bluetooth_list) {
                adapter_peidui.setSelect(position);
                adapter_peidui.notifyDataSetChanged();
                adapter_sousuo.setSelect(-1);
                adapter_sousuo.notifyDataSetChanged();
            } else if (parent.getId() == R.id.bluetooth_list_keyong) {
                adapter_peidui.setSelect(-1);
                adapter_peidui.notifyDataSetChanged();
                adapter_sousuo.setSelect(position);
                adapter_sousuo.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Ends the scan loop and stops the active discovery round. The receiver registered in
        // onCreate is unregistered after super.onDestroy().
        isSaomiao = false;
        bluetoothAdapter.cancelDiscovery();
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices are collected before initView builds the adapters, so they appear as soon
        // as the layout is shown.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                //得到远程设备的蓝牙类
                device.getBluetoothClass();
                Log.i("123123", device.getName() + " android123 " + device.getAddress());
                RTKBlueToothBean rtkBlueToothBean = new RTKBlueToothBean(device.getAddress(), device.getName(), device);
                blueToothBeans_peidui.add(rtkBlueToothBean);
            }
        }
        setContentView(R.layout.activity_rtk_connect);
        setTitle("RTK连接");
        initView();
        //注册广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        //注册监听
        registerReceiver(bluetoothReceiver, filter);
        TopDeviceManage.GetInstance(null).setConnectChangedListener(connectChangedListener);
        MapzoneConfig.getInstance().getString("CONNECT_RTK_MAC");


    }

    private void initView() {
        connectName = findViewById(R.id.connect_name);
        // If a bean is already stored from an earlier connection, its name is shown when the
        // screen opens.
        if (TopDeviceManage.GetInstance(null).getBean() != null) {
            connectName.setText("已连接设备：" + TopDeviceManage.GetInstance(null).getBean().getName());
        }
        listView_peidui = findViewById(R.id.bluetooth_list);
        adapter_peidui = new RTKBlueToothAdapter(this, blueToothBeans_peidui);
        adapter_sousuo = new RTKBlueToothAdapter(this, blueToothBeans_sousuo);
        saomiao = findViewById(R.id.checkbox_saomiao);
        saomiao.setOnClickListener(clickListener);
        listView_peidui.setAdapter(adapter_peidui);
        listView_peidui.setOnItemClickListener(itemListener);
        listView_sousuo = findViewById(R.id.bluetooth_list_keyong);
        listView_sousuo.setAdapter(adapter_sousuo);
        listView_sousuo.setOnItemClickListener(itemListener);
        saomiaoImage = findViewById(R.id.saomiao_image);
        findViewById(R.id.bluetooth_connect).setOnClickListener(clickListener);
        findViewById(R.id.bluetooth_close).setOnClickListener(clickListener);
        findViewById(R.id.bluetooth_showtx).setOnClickListener(clickListener);
        // The first scan starts here because isSaomiao starts out true.
        startDiscovery();
    }

    private void startDiscovery() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // While the flag is set, the loop sleeps 3 s whenever discovery is running and
                // starts a new round as soon as one ends. When a round ends, startDiscovery is
                // called on the next pass with no pause. Once the flag is cleared, the loop exits
                // and cancels any round still running.
                while (isSaomiao) {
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
            }
        }.start();
    }

    /**
     * Resyncs the screen after a connection. With a stored bean, a pick from the bonded list just
     * clears both selections. A pick from the discovered list moves that entry into the bonded
     * list: for example, discovered index 2 is appended to the bonded list and removed from the
     * discovered list, and both selections are cleared. Without a stored bean, the label is reset
     * and both lists are redrawn.
     */
    public void refView() {
        if (TopDeviceManage.GetInstance(null).getBean() != null) {
            connectName.setText("已连接设备：" + TopDeviceManage.GetInstance(null).getBean().getName());
            if (adapter_peidui.getSelect() != -1) {
                adapter_peidui.setSelect(-1);
                adapter_peidui.notifyDataSetChanged();
                adapter_sousuo.setSelect(-1);
                adapter_sousuo.notifyDataSetChanged();
            } else {
                int sousuo = adapter_sousuo.getSelect();
                if (sousuo != -1) {
                    // The entry is read and appended before remove(int) drops it by index from the
                    // discovered list.
                    RTKBlueToothBean rtkBlueToothBean = blueToothBeans_sousuo.get(sousuo);
                    blueToothBeans_peidui.add(rtkBlueToothBean);
                    adapter_peidui.setmData(blueToothBeans_peidui);
                    adapter_peidui.setSelect(-1);
                    adapter_peidui.notifyDataSetChanged();
                    blueToothBeans_sousuo.remove(sousuo);
                    adapter_sousuo.setmData(blueToothBeans_sousuo);
                    adapter_sousuo.setSelect(-1);
                    adapter_sousuo.notifyDataSetChanged();
                }
            }
        } else {
            connectName.setText("已连接设备：");
            adapter_peidui.notifyDataSetChanged();
            adapter_sousuo.notifyDataSetChanged();
        }
    }


    // removeBond is a hidden API, so it is invoked through reflection
    private void unpairDevice(BluetoothDevice device) {
        try {
            // Looks up the no-argument removeBond method on the device's runtime class and invokes
            // it.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            // Any failure in the lookup or the call is only logged under the "ble" tag, and
            // nothing is rethrown.
            Log.e("ble", e.toString());
        }
    }

    /**
     * Registered in onCreate for ACTION_FOUND only and unregistered in onDestroy. Because it is
     * registered without a handler, onReceive runs on the main thread, so it can change the lists
     * and adapters directly.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //找到一个设别后的动作
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //得到蓝牙设备参数
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                device.getBluetoothClass();
                // Devices that report no name are skipped and never listed.
                if (TextUtils.isEmpty(device.getName())) {
                    return;
                }
                RTKBlueToothBean rtkBlueToothBean = new RTKBlueToothBean(device.getAddress(), device.getName(), device);
                // The duplicate test uses List.contains, so what counts as the same device is
                // decided by RTKBlueToothBean's equals. A device already bonded is not added again
                // to the discovered list.
                if (!blueToothBeans_sousuo.contains(rtkBlueToothBean) && !blueToothBeans_peidui.contains(rtkBlueToothBean)) {
                    blueToothBeans_sousuo.add(rtkBlueToothBean);
                    // The adapter is handed the same list again and then told to redraw.
                    adapter_sousuo.setmData(blueToothBeans_sousuo);
                    adapter_sousuo.notifyDataSetChanged();
                }
            }
        }
    };
}
