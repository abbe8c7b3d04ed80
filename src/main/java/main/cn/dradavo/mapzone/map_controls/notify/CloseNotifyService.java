/*
 * Clears the app's notification under NotifyManager.NOTIFICATION_ID_CALL_SERVICE by running a
 * short-lived foreground service: start launches it, onCreate posts an empty notification under
 * that ID through startForeground, then calls stop so it is removed and the service ends at once.
 */
package main.cn.dradavo.mapzone.map_controls.notify;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class CloseNotifyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * 创建后立即关闭啊
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = NotifyManager.createNormalNotification(this, "", "");
        // On API 26+ a service launched with startForegroundService must call startForeground
        // soon, so this comes before stop.
        startForeground(NotifyManager.NOTIFICATION_ID_CALL_SERVICE, notification);
        stop(this, this);
    }

    public static void start(Context context) {
        Intent callDispatchService = new Intent(context, CloseNotifyService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(callDispatchService);
        } else {
            context.startService(callDispatchService);
        }
    }

    public static void stop(Context context, CloseNotifyService service) {
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26+ a null service makes this a no-op.
            if (service != null) {
                service.stopForeground(true);
                context.stopService(new Intent(context, CloseNotifyService.class));
            }
        } else {
            context.stopService(new Intent(context, CloseNotifyService.class));
        }
    }
}
