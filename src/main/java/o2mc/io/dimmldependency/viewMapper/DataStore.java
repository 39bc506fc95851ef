package o2mc.io.dimmldependency.viewMapper;

import org.json.JSONObject;

/**
 * Pojo to store the JsonOBject that represents the layout and the screenshot summary.
 */

public class DataStore {

    /**
     * Layout map keyed by activity name, paired with the screenshot as a JPEG data URI string.
     */
    private JSONObject map;
    private String base64;

    public DataStore(JSONObject map, String base64) {
        this.map = map;
        this.base64 = base64;
    }

    public JSONObject getMap() {
        return map;
    }

    public String getBase64() {
        return base64;
    }
}
