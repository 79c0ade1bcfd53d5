/*
 * Tests the foreground call service under Robolectric. Each test builds the service from a start
 * intent after granting a chosen set of permissions. It then reads back, through Robolectric
 * shadows, the foreground notification, the foreground service type and whether the service
 * stopped itself. Permissions are granted on the shared application before the service is created,
 * so each service sees only the grants made in that call to start. One test also writes the static
 * CallSessionPlugin.active flag.
 */
package com.evratra.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    /**
     * Grants made on this application are seen by any service or activity the same test creates
     * afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs CallService with the intent CallSessionPlugin.start() sends. */
    private CallService start(String title, String... granted) {
        // Grants must come before the build so the service's create and start steps see them; an
        // empty list grants nothing, which the self-stop test relies on.
        shadowOf(app).grantPermissions(granted);
        Intent intent = new Intent(app, CallService.class);
        if (title != null) intent.putExtra(CallService.EXTRA_TITLE, title);
        // create() then startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and
        // start id 1, in the order Android uses for a started service.
        return Robolectric.buildService(CallService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void keepsTheCallAliveInTheForeground() {
        CallService service = start("Call with Ada", Manifest.permission.RECORD_AUDIO);

        // The notification must carry the title from the extra, use the "calls" channel, be the
        // only channel created, and carry the ongoing flag.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Call with Ada", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call in progress. Tap to return.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("calls", n.getChannelId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, nm.getNotificationChannels().size());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, so this
        // checks that a tap opens MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Checks both the resource id and that the drawable really loads with a non-zero width,
        // not just that an id was set.
        int icon = n.getSmallIcon().getResId();
        assertEquals(R.mipmap.ic_launcher_foreground, icon);
        assertEquals("ic_launcher_foreground", app.getResources().getResourceEntryName(icon));
        assertTrue(app.getResources().getDrawable(icon, null).getIntrinsicWidth() > 0);
    }

    @Test
    public void missingOrEmptyTitleFallsBackToTheDefault() {
        // A null title skips putExtra entirely, while an empty string is sent; both must end up
        // with the same default title.
        for (String title : new String[] {null, ""}) {
            Notification n = shadowOf(start(title, Manifest.permission.RECORD_AUDIO)).getLastForegroundNotification();
            assertEquals("Insert Fuel call", n.extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void foregroundTypesFollowTheGrantedPermissions() {
        // CAMERA alone gives only the camera type; adding RECORD_AUDIO gives the bitwise OR of the
        // microphone and camera types.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
            start("Call", Manifest.permission.CAMERA).getForegroundServiceType());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
            start("Call", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).getForegroundServiceType());
    }

    @Test
    public void stopsItselfWhenNeitherMicrophoneNorCameraIsGranted() {
        ShadowService service = shadowOf(start("Call"));
        assertTrue(service.isStoppedBySelf());
        // The promised foreground start still happens before the stop.
        assertNotNull(service.getLastForegroundNotification());
    }

    @Test
    public void swipingTheAppAwayEndsTheSession() {
        CallService service = start("Call", Manifest.permission.RECORD_AUDIO);
        // The flag is set by hand first so that the assertFalse below can only pass if
        // onTaskRemoved clears it.
        CallSessionPlugin.active = true;

        // onTaskRemoved is called directly with an intent for MainActivity, as Android would call
        // it when the app's task is removed.
        service.onTaskRemoved(new Intent(app, MainActivity.class));

        assertFalse(CallSessionPlugin.active);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
