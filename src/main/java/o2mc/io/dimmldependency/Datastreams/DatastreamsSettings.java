package o2mc.io.dimmldependency.Datastreams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of the configuration: the endpoint the tracked data is posted to, and the
 * settings of each activity.
 * */

public class DatastreamsSettings {
    private String endpoint;
    /**
     * One entry per activity name; a later put replaces the earlier settings.
     */
    private HashMap<String, JSONObject> activitySettings = new HashMap<String, JSONObject>();

    /**
     * Takes the endpoint of the configuration's settings when it names one.
     * */
    public void set(JSONObject settings) throws JSONException {
        // Settings without an endpoint keep the endpoint already set, including one from
        // setEndpoint.
        if (settings.has("endpoint")) {
            this.endpoint = settings.getString("endpoint");
        }
    }

    public void setDatastreamsActivitySettings(String activity, JSONObject settings) {
        this.activitySettings.put(activity, settings);
    }

    /**
     * Null until the configuration or setEndpoint gives one.
     */
    public String getEndpoint() {return this.endpoint;}

    public void setEndpoint(String endpoint) {this.endpoint = endpoint;}
}
