/*
 * Shows the details of the current tile login and lets the user sign out of it. initViews fills
 * four text views from LoginSet.tileLogin's login info, so that info must be set before this
 * screen opens. Confirming the exit dialog clears the stored encrypted login JSON, drops the
 * in-memory login, hides a fixed set of tile layers on the main map and closes the screen.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;

public class TileLoginInfoActivity  extends MzTitleBarActivity {

    private TextView userIDView;
    private TextView userNameView;
    private TextView loginNameView;
    private TextView loginzqNameView;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.tilelogininfo_layout);
        setTitle("国家局森林资源智慧平台");
        initViews();
    }

    private void initViews() {
        userIDView = (TextView) findViewById(R.id.logininfo_userid);
        userNameView = (TextView) findViewById(R.id.logininfo_username);
        loginNameView = (TextView) findViewById(R.id.logininfo_loginname);
        loginzqNameView = (TextView) findViewById(R.id.logininfo_zqname);

        // Each line fetches getLoginInfo again and shows user ID, user name, login account and
        // zone info in turn; a null login info makes these calls throw.
        userIDView.setText(LoginSet.tileLogin.getLoginInfo().getUserID());
        userNameView.setText(LoginSet.tileLogin.getLoginInfo().getUserName());
        loginNameView.setText(LoginSet.tileLogin.getLoginInfo().getUser());
        loginzqNameView.setText(LoginSet.tileLogin.getLoginInfo().getZqInfo());

        // The exit button asks for confirmation first; nothing is cleared until the dialog is
        // answered.
        findViewById(R.id.btn_exit_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogs.getInstance().showCustomViewDialog(TileLoginInfoActivity.this, Constances.app_name,
                        "是否退出国家局森林资源智慧平台账号?",
                        false, new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View view, Dialog dialog) {
                                dialog.dismiss();
                                // The dialog is dismissed before the button is checked, and any
                                // view other than the cancel button counts as confirmation.
                                if (view.getId() == R.id.dialog_cancel) {
                                    return;
                                }
                                // Both the persisted login (overwritten with an empty string under
                                // its key) and the in-memory login (set to null) are reset, so
                                // neither survives sign-out.
                                MapzoneConfig.getInstance().putString(LoginSet.tileLogin.LOGININFO_ENCRYPT_JSON, "");
                                LoginSet.tileLogin.setLoginInfo(null);
                                // Layers are hidden one by one through the main map control's tile
                                // layer manager: the five LINDIXB year layers, the GUOJIAJU layers
                                // and YAMI. This requires the main map control to already exist in
                                // the application.
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.LINDIXB_2010, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.LINDIXB_2017, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.LINDIXB_2018, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.LINDIXB_2019, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.LINDIXB_2020, false);

                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_10, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_13, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_16, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_17, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_18, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_19, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_20, false);
                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.GUOJIAJU_JISHI, false);

                                MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(TileLayerManager.YAMI,false);
                                // The screen closes only after sign-out completes; choosing cancel
                                // leaves it open with the login unchanged.
                                finish();
                            }
                        });

            }
        });

    }
}
