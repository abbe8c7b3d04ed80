package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;

import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;

public class AboutActivity extends MzTitleBarActivity {
    private TextView appname;
    private TextView appVersion;
    private long[] mHits;

    private String sharedModel;
    private SharedPreferences preferences;
    private SharedPreferences.Editor edit;
    private String apkPath;
    private TextView mapzone_version_and_copright_tv;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        setActionInfo("关于界面初始化");
        setContentView(R.layout.activity_mapzone_about);
        setTitle("关于");
        init();
    }


    private void init() {
        // Mode 0 is MODE_PRIVATE. A missing key yields "", which initData treats like official.
        preferences = getSharedPreferences("upgrade", 0);
        sharedModel = preferences.getString("SWITCHMODEL", "");

        appname = ((TextView) findViewById(R.id.appname));
        appVersion = (TextView) findViewById(R.id.tv_app_version_code);
        // 版本信息及版权信息
        this.mapzone_version_and_copright_tv = (TextView) findViewById(R.id.mapzone_version_and_copright_tv);
        // 关于界面logo点击事件
        ImageView img_ic_lucher = findViewById(R.id.about_iclucher);
        // Holds the uptime of the last seven logo taps, with the oldest at index 0; zeros mean no
        // tap has been recorded.
        this.mHits = new long[7];
        img_ic_lucher.setOnClickListener(mzClickListener);
        initData();
    }

    private void initData() {
        // 应用的版本号
        this.appVersion.setText("v " + MapzoneApplication.getInstance().getVersionName());

        // 平台版本及版权信息
        String stringBuffer = "平台版本：" + getResources().getString(R.string.mapzone_version) + "   " +
                "内核版本：" + InitGISCore.getMapzoneAPIVersion() +
                "<br/><br/>" +
                getResources().getString(R.string.about_copright_name) + "<br/>" +
                getResources().getString(R.string.about_copright_date);
        // The text uses <br/> tags, so it goes through Html.fromHtml for the line breaks to
        // render.
        this.mapzone_version_and_copright_tv.setText(Html.fromHtml(stringBuffer));

        // 应用的名称
        if (sharedModel.equals("test")) {
            appname.setText(getResources().getString(R.string.app_name)
                    + getResources().getString(R.string.test));
        } else {
            appname.setText(getResources().getString(R.string.app_name)
                    + getResources().getString(R.string.official));
        }
    }

    public MapzoneApplication getMapzoneApplication() {
        return (MapzoneApplication) this.getApplication();
    }


    MzOnClickListener mzClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            if (v.getId() == R.id.about_iclucher) {
                // Drops the oldest tap by shifting every entry one slot left. Example: taps at
                // 10000, 10300 … 11800 ms leave mHits[0]=10000 on the seventh tap, and 10000 >=
                // 11800-2000 = 9800, so the switch fires.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                // 为数组最后一位赋值
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // 因为mHits的长度是固定7，现在相当于 mHits[6]=SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {//如果7次点击都在2000毫秒内
                    // Re-reads the stored mode at the moment of switching rather than relying on
                    // the value loaded in init.
                    sharedModel = preferences.getString("SWITCHMODEL", "");
                    edit = preferences.edit();

                    // An empty value counts as official here, as it does in initData, so the first
                    // unlock on a fresh install switches to test.
                    if (sharedModel.equals("official") || TextUtils.isEmpty(sharedModel)) {//如果是正式版，切换成测试版
                        setActionInfo("进入测试模式");
                        getMapzoneApplication().setModel("test");
                        edit.putString("SWITCHMODEL", "test");
                        appname.setText(getResources().getText(R.string.about_version) +
                                getResources().getString(R.string.test));
                        // commit writes the preference synchronously before the dialog opens.
                        edit.commit();
                        showUpdateDialog();
                    } else if (sharedModel.equals("test")) {//测试版切换成正式版
                        setActionInfo("进入正式模式");
                        getMapzoneApplication().setModel("official");
                        edit.putString("SWITCHMODEL", "official");
                        appname.setText(R.string.about_version);
                        edit.commit();
                    }
                    // Clearing the history means the next switch needs seven fresh taps instead of
                    // firing again on every further tap.
                    mHits = new long[7];
                }
            }
        }
    };


    private void showUpdateDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("已切换到测试模式，会自动到测试服务器获取最新测试版本，此功能需要重启程序后才可生效。")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

}
