package com.evratra.os;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what other apps share to this one until the web page takes it.
 *
 * MainActivity hands on the shares that arrive while the app runs; a share that launches the app
 * is taken from the launch intent when the plugin loads.
 */
@CapacitorPlugin(name = "ShareInbox")
public class ShareInboxPlugin extends Plugin {

    // Filled on the UI thread and read from the plugin call's thread: every access locks it.
    private static final List<JSObject> inbox = new ArrayList<>();

    /**
     * Takes an ACTION_SEND / ACTION_SEND_MULTIPLE intent into the inbox as one share. Any other
     * intent, or none, is not taken.
     */
    static boolean receive(Context ctx, Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        JSONArray uris = new JSONArray();
        if (Intent.ACTION_SEND.equals(action)) {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) uris.put(stream.toString());
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) for (Uri stream : streams) uris.put(String.valueOf(stream));
        } else {
            return false;
        }

        JSObject share = new JSObject()
            .put("type", intent.getType())
            .put("subject", intent.getStringExtra(Intent.EXTRA_SUBJECT))
            .put("text", intent.getStringExtra(Intent.EXTRA_TEXT))
            .put("uris", uris);
        synchronized (inbox) {
            inbox.add(share);
        }
        return true;
    }

    /** A share that launched the app is in the launch intent, which onNewIntent never sees. */
    @Override
    public void load() {
        Intent intent = getActivity().getIntent();
        if (receive(getContext(), intent)) {
            intent.setAction("com.evratra.os.SHARE_TAKEN");
        }
    }

    /** Gives the web page the pending shares, oldest first, and empties the inbox. */
    @PluginMethod
    public void take(PluginCall call) {
        JSONArray shares = new JSONArray();
        synchronized (inbox) {
            for (JSObject share : inbox) shares.put(share);
            inbox.clear();
        }
        call.resolve(new JSObject().put("shares", shares));
    }
}
