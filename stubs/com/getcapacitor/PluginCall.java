// Stand-in for Capacitor's Android runtime (the hybrid-app host): one call from the web page to a
// plug-in method, with its arguments and what the method answers.
package com.getcapacitor;

public class PluginCall {

    private final JSObject data;
    private JSObject result;
    private String errorMessage;

    /** A call carrying the page's arguments. */
    public PluginCall(JSObject data) {
        this.data = data;
    }

    /** The string argument, or the default when it is absent or not a string. */
    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The boolean argument, or the default when it is absent or not a boolean. */
    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        result = data;
    }

    public void reject(String message) {
        errorMessage = message;
    }

    /** What the method resolved with; null while it has not resolved. */
    public JSObject getResult() {
        return result;
    }

    /** Why the method rejected the call; null while it has not. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
