package com.evratra.os;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;

import com.getcapacitor.BridgeActivity;

/**
 * The shell. The app itself lives in the WebView (Capacitor); behaviour lives in plugins.
 *
 * What is handled here is the Android intent layer (incoming shares) and picture-in-picture
 * during calls.
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate(), which builds the bridge.
        registerPlugin(ShareInboxPlugin.class);
        registerPlugin(CallSessionPlugin.class);
        super.onCreate(savedInstanceState);
    }

    /**
     * A share arriving while the app is running lands here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent(), getIntent() would keep returning the launch intent instead of this
        // share.
        setIntent(intent);
        // Once the share has been taken in, change the action so it is not handled as a share again.
        if (ShareInboxPlugin.receive(this, intent)) {
            intent.setAction("com.evratra.os.SHARE_TAKEN");
        }
    }

    /**
     * Leaving the app during a call enters picture-in-picture (Android 8 to 11).
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Both an active call and API 26 are required, since PiP parameters do not exist below
        // Android 8.
        if (!CallSessionPlugin.active || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // From Android 12 the system enters PiP itself, as set by setAutoEnterEnabled() below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return;
        // A failed PiP entry is ignored, and leaving the app simply proceeds without PiP.
        try { enterPictureInPictureMode(pipParams()); } catch (Exception ignored) { }
    }

    /** Re-read what the call screen currently wants — called when a call starts or stops. */
    void updatePictureInPicture() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        try { setPictureInPictureParams(pipParams()); } catch (Exception ignored) { }
    }

    /**
     * This reads the volatile flags fresh each time. A ratio of 9:16 = 0.5625 fits portrait video,
     * and 1:1 fits audio-only; both lie inside the platform's allowed PiP range.
     */
    private PictureInPictureParams pipParams() {
        PictureInPictureParams.Builder b = new PictureInPictureParams.Builder()
            .setAspectRatio(CallSessionPlugin.video ? new Rational(9, 16) : new Rational(1, 1));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Let the system enter PiP by itself while a call is active (e.g. on the home gesture).
            b.setAutoEnterEnabled(CallSessionPlugin.active);
            b.setSeamlessResizeEnabled(true);
        }
        return b.build();
    }
}
