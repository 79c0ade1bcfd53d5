/*
 * Launches MainActivity through the full Robolectric lifecycle and checks that both plug-ins are
 * registered with its bridge by calling one method on each.
 */
package com.evratra.os;

import static org.junit.Assert.assertNotNull;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does; the README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchLoadsBothPluginsIntoTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each pair is a plug-in name and a method that needs no arguments; an unregistered name
        // or an unknown method leaves the result null.
        for (String[] pluginMethod : new String[][] {{"ShareInbox", "take"}, {"CallSession", "stop"}}) {
            PluginCall call = new PluginCall(new JSObject());
            activity.getBridge().callPluginMethod(pluginMethod[0], pluginMethod[1], call);
            assertNotNull(pluginMethod[0] + " did not answer: " + call.getErrorMessage(), call.getResult());
        }
    }
}
