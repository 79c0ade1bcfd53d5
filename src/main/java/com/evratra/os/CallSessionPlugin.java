package com.evratra.os;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Starts and stops the foreground service a call runs behind, and keeps MainActivity's
 * picture-in-picture settings in step with the call.
 */
@CapacitorPlugin(name = "CallSession")
public class CallSessionPlugin extends Plugin {

    // Read by MainActivity, which is the thing that actually enters picture-in-picture.
    static volatile boolean active = false;

    // Whether the call has video decides the PiP aspect ratio (9:16 vs square).
    static volatile boolean video = true;

    /**
     * The call is marked active before the service starts, so MainActivity's PiP settings can
     * follow it.
     */
    @PluginMethod
    public void start(PluginCall call) {
        active = true;
        // Video defaults to true. Boolean.TRUE.equals turns a null into false rather than throwing
        // on unboxing.
        video = Boolean.TRUE.equals(call.getBoolean("video", true));
        String title = call.getString("title", "Insert Fuel call");

        try {
            Intent intent = new Intent(getContext(), CallService.class);
            intent.putExtra(CallService.EXTRA_TITLE, title);
            // From Android 8 the started service must call startForeground() promptly. CallService
            // either does that or stops itself.
            ContextCompat.startForegroundService(getContext(), intent);
        } catch (Exception e) {
            active = false;
            call.reject("Could not start the call service: " + e.getMessage());
            return;
        }

        if (getActivity() instanceof MainActivity) {
            // PiP parameters are applied on the UI thread, since a plugin method may not run
            // there.
            getActivity().runOnUiThread(() -> ((MainActivity) getActivity()).updatePictureInPicture());
        }
        call.resolve();
    }

    @PluginMethod
    public void stop(PluginCall call) {
        // The flag is cleared first, so PiP auto-entry stops even if the service had already
        // ended.
        active = false;
        getContext().stopService(new Intent(getContext(), CallService.class));

        if (getActivity() instanceof MainActivity) {
            getActivity().runOnUiThread(() -> ((MainActivity) getActivity()).updatePictureInPicture());
        }
        call.resolve();
    }

    // --- what the runtime has granted ----------

    static boolean granted(Context ctx, String permission) {
        // This reports the runtime grant only. CallService uses it to choose foreground service
        // types.
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean canUseCamera(Context ctx) { return granted(ctx, Manifest.permission.CAMERA); }
    static boolean canUseMicrophone(Context ctx) { return granted(ctx, Manifest.permission.RECORD_AUDIO); }

    static boolean atLeast(int api) { return Build.VERSION.SDK_INT >= api; }
}
