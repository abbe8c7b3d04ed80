package main.com.mapzone_utils_camera.audio;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Tells the recorder screen when a call rings or is taken, so it can pause.
 */
public class CustomPhoneStateListener extends PhoneStateListener {
    private final IPhoneState phoneState;

    public CustomPhoneStateListener(IPhoneState phoneState) {
        this.phoneState = phoneState;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (phoneState != null) {
                phoneState.phone();
            }
        }
    }
}
