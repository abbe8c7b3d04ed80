/*
 * Drives the patrol main screen, which the JUnit rule opens, by clicking its views and idling
 * between steps so that queued work runs. Started activities are read back from the Robolectric
 * application shadow. nextCall drains that queue up to the first ACTION_CALL intent, so the
 * colleague call and the SOS call are each checked in the order they were started. The permissions
 * and the user's SOS numbers are set before the SOS button is pressed.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;

import androidx.recyclerview.widget.RecyclerView;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import standin.device.DeviceTabHost;
import standin.device.ShadowDeviceSmsManager;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * Calls from the patrol main screen: 电话 on a colleague in 通讯录 calls his number; SOS with 拨打电话
 * and 发送短信 ticked calls the emergency number and texts the SMS numbers that 用户信息 set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class, ShadowDeviceSmsManager.class})
public class XHMainActivityCallsTest {
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    // Shared by the permission grant and by nextCall, which reads the application-wide queue of
    // started activities.
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void phoneCallsAColleagueAndSosCallsAndTexts() throws Exception {
        XHMainActivity main = screen.open();
        main.findViewById(R.id.xh_address).performClick();
        PatrolMainScreen.idle();
        RecyclerView list = main.findViewById(R.id.recycler_view_address);
        // The contacts list fills in later. The test idles up to 100 times until the list has a
        // row, then uses the first row.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            PatrolMainScreen.idle();
        }
        list.getChildAt(0).findViewById(R.id.item_address_call).performClick();
        assertEquals("tel:" + PatrolMainScreen.PHONE, nextCall().getDataString());

        // SOS, with the numbers that 用户信息 sets and the permissions allowed
        main.mTabHost.getTabWidget().getChildTabViewAt(0).performClick();
        PatrolMainScreen.idle();
        // Granted before the SOS press, because the test expects both the call and the text to go
        // out as soon as the dialog is confirmed.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        XhUser user = UserManager.getInstance().getXhUser();
        user.setSos_call_phone("13800000003");
        // The SMS numbers are stored with a trailing ";" separator. The check below expects the
        // one number without it.
        user.setSos_sms_phone("13800000002;");
        main.findViewById(R.id.xh_main_page_sos_btn).performClick();
        PatrolMainScreen.idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Both types are ticked before the confirm, so one press of dialog_sure has to produce
        // both the call and the text.
        choice.findViewById(R.id.xh_main_page_sos_type_phone).performClick();
        choice.findViewById(R.id.xh_main_page_sos_type_message).performClick();
        choice.findViewById(R.id.dialog_sure).performClick();
        assertEquals("tel:13800000003", nextCall().getDataString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800000002", sms.getDestinationAddress());
        // Only the fixed prefix is compared, because the rest of the text carries the time of the
        // request.
        assertTrue(sms.getText(), sms.getText().startsWith("我是：巡护员,遇到危险，申请求救，申请时间："));
    }

    // Takes the started intents one by one and drops any that are not ACTION_CALL. A consumed
    // intent leaves the queue, so the second call to this method finds the call started after the
    // first. It throws AssertionError when the queue runs dry.
    private Intent nextCall() {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("no call started");
    }
}
