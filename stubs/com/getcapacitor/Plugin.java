// Stand-in for Capacitor's Android runtime (the hybrid-app host): the base of a plug-in, which the
// bridge creates and hands the activity.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {

    Activity activity;

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Called once the bridge has created the plug-in; plug-ins override it. */
    public void load() {
    }
}
