package com.evratra.os;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

/**
 * Keeps an Insert Fuel call alive while the user is on another app or the lock screen.
 *
 * This is a foreground service with an ongoing notification, so the user sees that the call is
 * supposed to carry on.
 */
public class CallService extends Service {

    /**
     * Key for the notification title. CallSessionPlugin.start() writes it; a missing or empty
     * value falls back to "Insert Fuel call".
     */
    static final String EXTRA_TITLE = "title";

    private static final String CHANNEL = "calls";
    // A fixed id for the ongoing call notification.
    private static final int NOTIFICATION_ID = 4152;

    /**
     * Start-only service: binding returns no interface, and the call's lifetime is driven by
     * startForegroundService() and stopService().
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is guarded for null, so the title falls back to the default instead of
        // throwing.
        String title = intent != null ? intent.getStringExtra(EXTRA_TITLE) : null;
        if (title == null || title.isEmpty()) title = "Insert Fuel call";

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8. The lookup makes creation a one-time
        // step, so later starts reuse the channel as it stands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL) == null) {
            NotificationChannel ch = new NotificationChannel(
                CHANNEL,
                "Calls in progress",
                NotificationManager.IMPORTANCE_LOW // persistent, but silent
            );
            ch.setDescription("Shown while you are on a call, so it keeps going when you switch apps.");
            ch.setShowBadge(false);
            nm.createNotificationChannel(ch);
        }

        // Tapping the notification brings the call back on screen.
        Intent open = new Intent(this, MainActivity.class);
        // These flags bring the running MainActivity forward instead of stacking a second copy.
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across starts. An
        // explicit mutability flag is required from Android 12.
        PendingIntent tap = PendingIntent.getActivity(
            this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The fixed NOTIFICATION_ID means a repeat start replaces this one notification.
        // setOnlyAlertOnce keeps that replacement from alerting again.
        Notification n = new NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText("Call in progress. Tap to return.")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(tap)
            .build();

        // Declare microphone / camera as foreground service types (Android 11+). Types must follow
        // the permissions actually held, or startForeground() throws.
        int types = 0;
        // Service types apply only from Android 11. Below that, types stays 0 and the plain
        // startForeground() branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (CallSessionPlugin.canUseMicrophone(this)) types |= ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            if (CallSessionPlugin.canUseCamera(this)) types |= ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
        }

        try {
            if (types != 0) {
                ServiceCompat.startForeground(this, NOTIFICATION_ID, n, types);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Nothing held to attach a type to: decline instead of running untyped. The start
                // promised to startForegroundService() comes first, or the system ends the app.
                startForeground(NOTIFICATION_ID, n);
                stopSelf();
                return START_NOT_STICKY;
            } else {
                startForeground(NOTIFICATION_ID, n);
            }
        } catch (Exception e) {
            // A foreground service that cannot be promoted cannot do its job: stop instead of
            // running as a plain background service.
            stopSelf();
            return START_NOT_STICKY;
        }

        // If the system kills the service, it does not come back on its own.
        return START_NOT_STICKY;
    }

    /**
     * Swiping the app off the recents list ends the call session and stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // This clears the flag MainActivity reads, so PiP is no longer offered once the task is
        // gone.
        CallSessionPlugin.active = false;
        stopSelf();
    }
}
