/*
 * Turns each call into a JSON entry of eventType, value, properties and duration, and queues it on
 * the handler's dispatcher. Timed events keep their start time and start properties in two maps
 * keyed by event name until the matching stop. Identity, alias, endpoint, dispatch interval and
 * tracking id are not queued as entries; they are written straight into the handler, its settings
 * or the dispatcher's application info.
 */
package o2mc.io.dimmldependency;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import o2mc.io.dimmldependency.Datastreams.DatastreamsHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls for events that the app, or JavaScript through ReactTracker, sends itself. Every
 * entry goes through the handler's dispatcher into the same posts as the view and click events.
 * */

public class Tracker {
    private DatastreamsHandler datastreamsHandler;
    /**
     * Start times from SystemClock.elapsedRealtime, keyed by event name; a second start under the
     * same name overwrites the first, so only the latest start is timed.
     */
    private HashMap<String, Long> eventStarts = new HashMap<String, Long>();
    private HashMap<String, JSONObject> eventStartProperties = new HashMap<String, JSONObject>();

    public Tracker(DatastreamsHandler datastreamsHandler) {
        this.datastreamsHandler = datastreamsHandler;
    }

    public void track(String event) {
        this.dispatch("track", event, null, null);
    }

    public void trackWithProperties(String event, String json) {
        this.dispatch("track", event, this.parse(json), null);
    }

    public void timeEventStart(String event) {
        this.timeEventStart(event, null);
    }

    public void timeEventStart(String event, String json) {
        this.eventStarts.put(event, SystemClock.elapsedRealtime());
        this.eventStartProperties.put(event, this.parse(json));
    }

    public void timeEventStop(String event) {
        this.timeEventStop(event, null);
    }

    /**
     * Sends the time since the event's start, with the properties given at start and at stop;
     * those given at stop win.
     * */
    public void timeEventStop(String event, String json) {
        // Removing the start means a second stop for the same event finds nothing, and is logged
        // and dropped instead of being sent twice.
        Long start = this.eventStarts.remove(event);
        if (start == null) {
            Log.e("Tracker", "timeEventStop without timeEventStart for " + event);
            return;
        }
        JSONObject properties = this.eventStartProperties.remove(event);
        JSONObject stopProperties = this.parse(json);
        // Without start properties the stop's are used as they are; otherwise the stop's keys are
        // copied over the start's, so {"step":1,"paid":false} then {"paid":true} gives
        // {"step":1,"paid":true}.
        if (properties == null) {
            properties = stopProperties;
        } else if (stopProperties != null) {
            try {
                for (Iterator<String> keys = stopProperties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    properties.put(key, stopProperties.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.dispatch("timed", event, properties, SystemClock.elapsedRealtime() - start);
    }

    public void trackCharge(double amount, String json) {
        this.dispatch("charge", amount, this.parse(json), null);
    }

    public void trackLocation(String location) {
        this.dispatch("location", location, null, null);
    }

    public void createAlias(String alias) {
        this.datastreamsHandler.setAlias(alias);
    }

    public void identify(String id) {
        this.datastreamsHandler.setIdentity(id);
    }

    /**
     * Forgets the alias, the identity and the timed events that were started.
     * */
    public void reset() {
        this.datastreamsHandler.setAlias(null);
        this.datastreamsHandler.setIdentity(null);
        this.eventStarts.clear();
        this.eventStartProperties.clear();
    }

    public void setEndpoint(String url) {
        this.datastreamsHandler.getSettings().setEndpoint(url);
    }

    public void setDispatchInterval(int millis) {
        this.datastreamsHandler.getDispatcher().setDispatchInterval(millis);
    }

    public void setTrackingId(String id) {
        try {
            // The tracking id goes into the shared application info object, so it travels with
            // every later post rather than with a single entry.
            this.datastreamsHandler.getDispatcher().getApplicationInfo().put("trackingId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null gives null properties; text that is not a JSON object is logged and also gives null, so
     * the event is still dispatched.
     */
    private JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e("Tracker", "Properties are not a JSON object, the event is sent without them: " + json);
            return null;
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so an entry without properties or duration
     * holds only eventType and value; the tests rely on this when they expect "track,signup".
     */
    private void dispatch(String eventType, Object value, JSONObject properties, Long duration) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("eventType", eventType)
                 .put("value", value)
                 .put("properties", properties)
                 .put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.datastreamsHandler.getDispatcher().dispatch(entry);
    }
}
