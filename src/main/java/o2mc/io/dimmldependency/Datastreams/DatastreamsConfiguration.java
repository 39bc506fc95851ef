package o2mc.io.dimmldependency.Datastreams;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This document handles the logic for configuring the Datastreams part.
 * The configuration is fetched from the configstore and mapped to the tracker model.
 * */

public class DatastreamsConfiguration extends AsyncTask<Void, Void, String> {

    private String clientSecret;
    private String clientID;
    private String conf;
    private HashMap trackerMap;
    private Application context = null;
    private DatastreamsHandler datastreamsHandler;
    private DatastreamsSettings settings;
    private DatastreamsConfigurationListener mListener = null;
    private Exception mError = null;

    public DatastreamsConfiguration(String clientID, String clientSecret, DatastreamsHandler datastreamsHandler, Application context) {
        this.clientID = clientID;
        this.clientSecret = clientSecret;
        this.datastreamsHandler = datastreamsHandler;
        this.context = context;
        this.settings = new DatastreamsSettings();
    }

    /* Notified when the configuration has been loaded. */
    public interface DatastreamsConfigurationListener {
        /**
         * The exception is null on success; the tracker map may be empty when fetching or parsing
         * failed.
         */
        void onComplete (String result, Exception e, HashMap trackerMap);
    }

    public DatastreamsConfiguration setListener (DatastreamsConfigurationListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * This function parses the JSON received by the Configstore and maps it to the tracker model.
     * */
    private HashMap jsonDecode (String jsonString) {
        // The result is keyed first by activity name and then by tracker type, for example "click"
        // or "view".
        HashMap<String, HashMap<String, ArrayList<TrackingData>>> trackersByActivity = new HashMap<String, HashMap<String, ArrayList<TrackingData>>>();
        try {
            JSONObject obj = new JSONObject(jsonString);

            // First pick up the settings for the datastreams.
            this.settings.set(obj.getJSONObject("settings"));

            // Pick up the trackers.
            JSONArray arr = obj.getJSONArray("trackers");
            for (int i = 0; i <  arr.length(); i++) {
                JSONObject trackerJson = arr.getJSONObject(i);
                String activity = trackerJson.getString("activity");

                // add the specific activity settings to the datastreams settings.
                this.settings.setDatastreamsActivitySettings(
                    activity,
                    trackerJson.getJSONObject("settings")
                );

                // Each activity gets its map once, so several tracker entries for the same
                // activity are merged.
                if (trackersByActivity.get(activity) == null) {
                    trackersByActivity.put(activity, new HashMap<String, ArrayList<TrackingData>>());
                }
                JSONArray trackers = trackerJson.getJSONArray("track");
                for (int trackerIndex = 0; trackerIndex < trackers.length(); trackerIndex++) {
                    JSONObject tracker = trackers.getJSONObject(trackerIndex);
                    String trackType = tracker.getString("type");

                    // Optional chain links; missing or malformed ones are ignored.
                    ArrayList<TrackingData> chainLinks = new ArrayList<>();
                    try {
                        JSONArray cLinks = tracker.getJSONArray("chainLinks");
                        if (cLinks.length() > 0) {
                            for (int linkindex = 0; linkindex < cLinks.length(); linkindex++) {
                                JSONObject clinkobj = cLinks.getJSONObject(linkindex);
                                // A chain link carries only an id and an index; its alias is
                                // filled in at dispatch time.
                                chainLinks.add(new TrackingData("", clinkobj.getString("id"),"","",clinkobj.getInt("indexWithinActivity")));
                            }
                        }
                    }
                    catch(Exception e) {}
                    // A missing id, tag, alias or index throws here and ends parsing of all
                    // remaining trackers.
                    TrackingData trackingData = new TrackingData(trackType, tracker.getString("id"), tracker.getString("tag"), tracker.getString("alias"), tracker.getInt("indexWithinActivity"));
                    trackingData.setChainLinks(chainLinks);

                    ArrayList<TrackingData> typeTrackers = trackersByActivity.get(activity).get(trackType);
                    if (typeTrackers == null) {
                        typeTrackers = new ArrayList<TrackingData>();
                        typeTrackers.add(trackingData);
                        trackersByActivity.get(activity).put(trackType, typeTrackers);

                    } else {
                        // Entries that are equal by TrackingData.equals are added only once per
                        // type.
                        if (typeTrackers.contains(trackingData) == false) {
                            typeTrackers.add(trackingData);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // On error the trackers parsed so far are still returned.
            e.printStackTrace();
        }
        return trackersByActivity;
    }
    /**
     * This function connects with the configstore and picks up the configuration.
     * */
    @Override
    protected String doInBackground(Void... none) {
        // The result stays empty if the request fails, and onPostExecute then decodes an empty
        // map.
        String result = "";

        HttpClient httpclient = new DefaultHttpClient();
        try{
            String configurationApiURL = System.getProperty("o2mc.configstore", "https://dynamic.configstore.example") + "/?dimml.concept=//exampleuser@datastreams.configstore/API" + "&appid=" + Datastream.getApplicationKey();
            HttpGet request = new HttpGet(new URI(configurationApiURL));
            request.setHeader("Content-Type", "application/json");

            HttpResponse response = httpclient.execute(request);
            Log.e("GETTING DATA", configurationApiURL);
            Log.e("STATUS ", "Status line : " + response.getStatusLine().toString());

            InputStream is = response.getEntity().getContent();

            //convert response to string
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which is harmless for JSON.
                result += line;
            }
            reader.close();
        }catch(Exception e){
            Log.e("log_tag", "Error in http connection "+e.toString());
            // The error is kept for the listener because doInBackground cannot report it directly.
            this.mError = e;
        }finally{
            httpclient.getConnectionManager().shutdown();
        }
        return result;

    }

    /**
     * This post execute function uses the JSON decode function to set the configuration.
     * */
    @Override
    protected void onPostExecute(String result){
        // This runs on the main thread, so the handler and the listener are called there.
        this.conf = result;

        // JSONify the configuration.
        this.trackerMap = this.jsonDecode(result);

        // Call the datastreamsHandler with the tracker configuration.
        this.datastreamsHandler.callback(trackerMap);

        if (this.mListener != null) {
            this.mListener.onComplete(result, mError, this.trackerMap);
        }
    }

    /**
     * This function returns a map of the configuration that is set in the Configstore.
     * */
    public HashMap getTrackerMap() {
        return this.trackerMap;
    }

    /**
     * This function returns the settings for the Datastreams to run
     * */
    public DatastreamsSettings getSettings() {
        return this.settings;
    }
}
