/* Stand-in for the device's SMS service where Robolectric differs from a device: under Robolectric
   SmsManager has no SMS service behind it, so divideMessage (which asks the service for the
   subscription) throws "Sms is not supported". Here the device has one SIM, subscription 1, and
   divides a message as a phone divides Chinese text (UCS-2): up to 70 characters go in one message,
   a longer one goes in parts of 67 (the rest of each part heads it). Sending is Robolectric's
   (ShadowSmsManager); the messages sent are kept, in order, for the runner to print. */
package standin.device;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

@Implements(SmsManager.class)
public class ShadowDeviceSmsManager extends ShadowSmsManager {
    private static final List<String> SENT = new ArrayList<>();

    @Implementation
    protected int getSubscriptionId() {
        return 1;
    }

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }
        int part = text.length() <= 70 ? 70 : 67;
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i == 0 || i < text.length(); i += part) {
            parts.add(text.substring(i, Math.min(text.length(), i + part)));
        }
        return parts;
    }

    @Implementation
    @Override
    protected void sendTextMessage(String destination, String center, String text, PendingIntent sent,
            PendingIntent delivered) {
        super.sendTextMessage(destination, center, text, sent, delivered);
        synchronized (SENT) {
            SENT.add(destination + ": " + text);
        }
    }

    /** The messages sent since the last call ("number: text"), in the order sent. */
    public static List<String> takeSent() {
        synchronized (SENT) {
            List<String> sent = new ArrayList<>(SENT);
            SENT.clear();
            return sent;
        }
    }
}
