package com.zallabex.zmnmodule.activity;

import android.app.Dialog;
import android.view.View;

import com.calvira.dradavo.utils.ToastUtil;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.patrolcards.BlueToothStateManage;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;

/**
 * Handles the track sync dialog. "Sure" pulls the track from the patrol card over Bluetooth, and
 * "cancel" ends the track locally without syncing.
 */
class XHMainActivity$3$1 extends AlertDialogs.DialogOnClickListener {
    final XHMainActivity$3 parent;

    XHMainActivity$3$1(XHMainActivity$3 parent) {
        this.parent = parent;
    }

    public void onClickListener_try(View v, Dialog d) throws Exception {
        if (v.getId() == R.id.dialog_sure) {
            if (BlueToothStateManage.getInstance().isBlueToothLinkState()) {
                // The dialog closes before syncing so that the progress bar is visible. It is
                // dismissed again on success.
                d.dismiss();
                this.parent.this$0.showProcessBar("正在同步轨迹，请不要关闭巡护卡");
                String trackId = BlueToothStateManage.getInstance().getTrackId(((XHMainActivity) this.parent.this$0).context);
                // On failure the progress bar is hidden and a failure dialog is shown.
                if (!PatrolCardsModel.getInstance().getAllLocationInfo(trackId, this.parent.this$0.processBar)) {
                    this.parent.this$0.dismissProcessBar();
                    AlertDialogs.showCustomViewDialog(this.parent.this$0, "轨迹同步失败");
                } else {
                    d.dismiss();
                }
            } else {
                // Without a Bluetooth link nothing is synced, and the dialog stays open.
                ToastUtil.showToastTop(((XHMainActivity) this.parent.this$0).context, "请检查巡护卡是否保持连接!");
            }
        }

        if (v.getId() == R.id.dialog_cancel) {
            this.parent.this$0.updateTrackEndTime();
            this.parent.this$0.closeTrackService();
            // An empty string clears the stored track ID for the card.
            BlueToothStateManage.getInstance().setTrackId(((XHMainActivity) this.parent.this$0).context, "");
            TrackStatusManager.getInstance().setTrackPattern(3, this.parent.this$0.homeFragment);
        }

    }
}
