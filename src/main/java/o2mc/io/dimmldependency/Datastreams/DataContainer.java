package o2mc.io.dimmldependency.Datastreams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked interaction with a view, as DataContainerFactory builds it; its JSON form is an
 * entry of the "tracked" list that DatastreamsPost sends.
 * */

public class DataContainer {
    private String eventType;
    private String value;
    private String alias;
    /**
     * A primitive, so it is always in the JSON, and 0 when it was never set.
     */
    private int indexWithinActivity;
    private String elementId;
    private String viewType;
    private String activity;

    public void setEventType(String eventType) {this.eventType = eventType;}

    public void setValue(String value) {this.value = value;}

    public void setAlias(String alias) {this.alias = alias;}

    public void setIndexWithinActivity(int indexWithinActivity) {this.indexWithinActivity = indexWithinActivity;}

    public void setElementId(String elementId) {this.elementId = elementId;}

    public void setViewType(String viewType) {this.viewType = viewType;}

    public void setActivity(String activity) {this.activity = activity;}

    /**
     * Text fields that were never set are left out.
     * */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, and keeps keys in this order, so a chain
            // link without an activity gives six values in the post, such as
            // "chain,Ada,greet,0,name,EditText".
            json.put("eventType", eventType)
                .put("value", value)
                .put("alias", alias)
                .put("indexWithinActivity", indexWithinActivity)
                .put("elementId", elementId)
                .put("viewType", viewType)
                .put("activity", activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
