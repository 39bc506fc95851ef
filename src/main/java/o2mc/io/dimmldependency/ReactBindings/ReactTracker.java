/*
 * Exposes a tracker to React Native JavaScript under the module name "o2mcTracker". The
 * constructor builds one Datastream and configures it once: dispatch threshold, endpoint, dispatch
 * interval, then tracking id. Every @ReactMethod then forwards its arguments unchanged to that
 * Datastream's tracker, so the JavaScript side and the constructor share the same tracker state.
 */
package o2mc.io.dimmldependency.ReactBindings;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import o2mc.io.dimmldependency.Datastreams.Datastream;

public class ReactTracker extends ReactContextBaseJavaModule {

    /**
     * Created once in the constructor and never reassigned, so every bridge call reaches the same
     * tracker.
     */
    private Datastream ds;

    public ReactTracker(ReactApplicationContext reactContext, String key, String endpoint, int dispatchInterval) {
        super(reactContext);

        // The cast to Application relies on the application context being an Application instance.
        // The same key is passed here and again as the tracking id below.
        ds = new Datastream((Application)reactContext.getApplicationContext(),key);

        // Set before the endpoint and interval, and only here, so JavaScript callers cannot change
        // this threshold through the bridge.
        ds.getDatastreamsHandler().getDispatcher().setDispatchThreshhold(9999);
        // Reuses the bridge methods, so the constructor configures the tracker the same way a
        // later JavaScript call would.
        setEndpoint(endpoint);
        setDispatchInterval(dispatchInterval);
        ds.tracker.setTrackingId(key);
    }


    @ReactMethod
    public void track(String event) {
        ds.tracker.track(event);
    }


    @ReactMethod
    public void trackWithProperties(String event, String json) {
        ds.tracker.trackWithProperties(event,json);
    }

    @ReactMethod
    public void createAlias(String aliasName) {
        ds.tracker.createAlias(aliasName);
    }


    @ReactMethod
    public void identify(String distinctId) {
        ds.tracker.identify(distinctId);
    }


    @ReactMethod
    public void timeEventStart(String event) {
        ds.tracker.timeEventStart(event);
    }


    @ReactMethod
    public void timeEventStop(String event) {
        ds.tracker.timeEventStop(event);
    }


    @ReactMethod
    public void timeEventStartWithProps(String event, String json) {
        ds.tracker.timeEventStart(event,json);
    }

    @ReactMethod
    public void timeEventStopWithProps(String event, String json) {
        ds.tracker.timeEventStop(event,json);
    }

    /**
     * A JavaScript number arrives here as a double.
     */
    @ReactMethod
    public void trackCharge(double amount, String json) {
        ds.tracker.trackCharge(amount, json);
    }

    @ReactMethod
    public void trackLocation(String location) {
        ds.tracker.trackLocation(location);
    }

    @ReactMethod
    public void reset() {
        ds.tracker.reset();
    }

    @ReactMethod
    public void setEndpoint(String endpoint) {
        ds.tracker.setEndpoint(endpoint);
    }

    @ReactMethod
    public void setDispatchInterval(int millis) {
        ds.tracker.setDispatchInterval(millis);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, so changing it breaks existing callers.
        return "o2mcTracker";
    }
}
