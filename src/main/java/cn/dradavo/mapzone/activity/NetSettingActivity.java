/*
 * Edits the service address held by Constances. The box starts with the current address, and the
 * menu button stores the trimmed text and closes the screen. Empty text shows a toast and keeps
 * the screen open.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.Constances;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * Setting of the server address that login and data exchange use (Constances.SERVICE_IP).
 */
public class NetSettingActivity extends MzTitleBarActivity {
    private EditText etServiceIp;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_net_setting);
        setTitle("网络设置");
        setActionInfo("网络设置");
        etServiceIp = findViewById(R.id.et_service_ip_net_setting_activity);
        etServiceIp.setText(Constances.getSERVICE_IP());
        addMenuButton("确定", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // Trimming makes input of spaces only count as empty and keeps surrounding spaces
                // out of the stored address.
                String value = etServiceIp.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(NetSettingActivity.this, "请输入服务地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The address is stored only here. Leaving the screen any other way keeps the old
                // one.
                Constances.setSERVICE_IP(value);
                finish();
            }
        });
    }
}
