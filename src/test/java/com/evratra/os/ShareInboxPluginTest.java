/*
 * Checks that shares from other apps reach the web page through the ShareInbox plug-in. A share
 * may launch MainActivity or arrive as a new intent while it runs. The inbox is read through take,
 * which empties it, so an empty second take shows each share is handed over once. A taken intent's
 * action must be renamed to SHARE_TAKEN, while other intents keep their action. The inbox is
 * static, so the running-app test empties it first.
 */
package com.evratra.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Shares from other apps, taken by the web page through the ShareInbox plug-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareInboxPluginTest {

    /**
     * Returns the shares array from take and fails the test if the bridge rejected the call.
     */
    private static JSONArray take(MainActivity activity) {
        PluginCall call = new PluginCall(new JSObject());
        activity.getBridge().callPluginMethod("ShareInbox", "take", call);
        assertNotNull(call.getErrorMessage(), call.getResult());
        return call.getResult().optJSONArray("shares");
    }

    @Test
    public void aShareThatLaunchesTheAppIsTakenOnce() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Fuel prices")
            .putExtra(Intent.EXTRA_TEXT, "Diesel is down today");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();

        // Renaming the launch intent's action means a later load() finds no share in it and takes
        // nothing again.
        assertEquals("com.evratra.os.SHARE_TAKEN", activity.getIntent().getAction());
        JSONArray shares = take(activity);
        assertEquals(1, shares.length());
        JSONObject taken = shares.getJSONObject(0);
        assertEquals("text/plain", taken.getString("type"));
        assertEquals("Fuel prices", taken.getString("subject"));
        assertEquals("Diesel is down today", taken.getString("text"));
        // An ACTION_SEND with no EXTRA_STREAM still yields a uris key, holding an empty array.
        assertEquals(0, taken.getJSONArray("uris").length());
    }

    @Test
    public void sharesWhileRunningAreTakenAndOtherIntentsAreNot() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Drops any shares an earlier test left in the static inbox, so the counts below see only
        // this test's intents.
        take(activity);

        Intent files = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                Uri.parse("content://photos/1"), Uri.parse("content://photos/2"))));
        // newIntent delivers the intent the way Android does for a running activity; the
        // assertions expect MainActivity to hand it to the plug-in and make it the activity's
        // current intent.
        controller.newIntent(files);

        assertEquals("com.evratra.os.SHARE_TAKEN", activity.getIntent().getAction());
        JSONArray shares = take(activity);
        assertEquals(1, shares.length());
        assertEquals("image/*", shares.getJSONObject(0).getString("type"));
        JSONArray uris = shares.getJSONObject(0).getJSONArray("uris");
        assertEquals(2, uris.length());
        // The URIs keep the order of the EXTRA_STREAM list.
        assertEquals("content://photos/1", uris.getString(0));
        assertEquals("content://photos/2", uris.getString(1));
        assertEquals(0, take(activity).length());

        // ACTION_VIEW is not a share action, so receive returns false: the action stays unchanged
        // and the inbox stays empty.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")));
        assertEquals(Intent.ACTION_VIEW, activity.getIntent().getAction());
        assertEquals(0, take(activity).length());
    }
}
