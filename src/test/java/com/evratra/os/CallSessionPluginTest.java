/*
 * Drives the CallSession plug-in through the bridge of a launched MainActivity, the way the web
 * page calls it. It then checks the side effects: the service intent started or stopped, the
 * static active and video flags on CallSessionPlugin, and the picture-in-picture parameters
 * MainActivity builds. Every call must resolve, and a rejection fails the test with its message.
 * The picture-in-picture parameters are read by reflection by method name, so renaming that method
 * breaks these tests when they run, not when they compile.
 */
package com.evratra.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.util.Rational;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The CallSession plug-in, called through the bridge as the web page calls it. */
@RunWith(RobolectricTestRunner.class)
public class CallSessionPluginTest {

    /**
     * setup() takes the activity through its launch lifecycle, so the bridge is built and both
     * plug-ins are loaded before any call.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private PluginCall call(String method, JSObject args) {
        PluginCall call = new PluginCall(args);
        activity.getBridge().callPluginMethod("CallSession", method, call);
        // getResult stays null until the method resolves; on failure the assertion message
        // includes the rejection reason.
        assertNotNull(method + " did not resolve: " + call.getErrorMessage(), call.getResult());
        return call;
    }

    /** The settings MainActivity hands Android, as they stand now. */
    private PictureInPictureParams pipParams() throws Exception {
        // Looked up by name with no parameters; setAccessible lets the test invoke it whatever its
        // access modifier.
        Method pipParams = MainActivity.class.getDeclaredMethod("pipParams");
        pipParams.setAccessible(true);
        return (PictureInPictureParams) pipParams.invoke(activity);
    }

    @Test
    public void startRunsTheCallServiceWithTheTitle() {
        // RECORD_AUDIO is granted so the service built from the captured intent does not stop
        // itself for lack of a permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        call("start", new JSObject().put("title", "Call with Ada").put("video", Boolean.FALSE));

        // Robolectric records the service start instead of running it, so the test builds the
        // service from that intent to check the title reached the notification.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        CallService service = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Call with Ada", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(CallSessionPlugin.active);
        assertFalse(CallSessionPlugin.video);

        // No video argument at all must set the video flag to true, so the plug-in defaults to
        // video.
        call("start", new JSObject());
        assertTrue(CallSessionPlugin.video);
    }

    @Test
    public void stopEndsTheCallService() {
        // A session is started first so that stop has something to end.
        call("start", new JSObject());

        call("stop", new JSObject());

        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(CallService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(CallSessionPlugin.active);
    }

    @Test
    public void pictureInPictureFollowsTheCall() throws Exception {
        call("start", new JSObject().put("video", Boolean.FALSE));
        // pipParams() is read again after each call: an audio call gives a square 1:1 ratio with
        // auto-enter on, video switches to a 9:16 portrait ratio, and stop turns auto-enter off.
        assertEquals(new Rational(1, 1), pipParams().getAspectRatio());
        assertTrue(pipParams().isAutoEnterEnabled());

        call("start", new JSObject().put("video", Boolean.TRUE));
        assertEquals(new Rational(9, 16), pipParams().getAspectRatio());

        call("stop", new JSObject());
        assertFalse(pipParams().isAutoEnterEnabled());
    }
}
