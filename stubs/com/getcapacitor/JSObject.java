// Stand-in for Capacitor's Android runtime (the hybrid-app host): the JSON object that a plug-in
// call carries to and from the web page.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    /** Like JSONObject.put, without the checked exception; a null value removes the key. */
    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
