/*
 * Sends one batch of tracked-interaction JSON objects, on a background thread, to the endpoint
 * named in the dispatcher's settings, as a single form field "data". That field holds a JSON
 * object built from the handler's identity and alias, the batch under "tracked", and the
 * application info given to the constructor. When the task ends, onPostExecute clears the
 * dispatcher's postInProgress flag and calls its callback. This happens whether the post
 * succeeded, failed or was skipped.
 */
package o2mc.io.dimmldependency.Datastreams;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for posting the data to the endpoint that was set in the datastreams configstore.
 * */

public class DatastreamsPost extends AsyncTask<ArrayList<JSONObject>, Void, ArrayList<JSONObject>> {

    private DatastreamsDispatcher datastreamsDispatcher;
    private String environmentID = "exampleuser";
    private JSONObject generalInfo;

    public DatastreamsPost(DatastreamsDispatcher datastreamsDispatcher, JSONObject generalInfo) {
        this.datastreamsDispatcher = datastreamsDispatcher;
        this.generalInfo = generalInfo;
    }
    @Override
    protected ArrayList<JSONObject> doInBackground(ArrayList<JSONObject>... datacontainers) {
        // Only the first list passed to execute is read; any further arguments are ignored.
        JSONArray jArray = new JSONArray(datacontainers[0]);
        //http post
        HttpClient httpclient = new DefaultHttpClient();
        String endpoint = this.datastreamsDispatcher.getSettings().getEndpoint();
        // With no endpoint set, nothing is sent, but the batch is still returned and the
        // dispatcher is still released in onPostExecute.
        if (endpoint != null) {
            HttpPost httppost = new HttpPost(endpoint);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                JSONObject json = new JSONObject();
                try {
                    json.put("identity", this.datastreamsDispatcher.getDatastreamsHandler().getIdentity());
                    json.put("alias", this.datastreamsDispatcher.getDatastreamsHandler().getAlias());
                    json.put("tracked", jArray);
                    json.put("application", generalInfo);
                    Log.e("Object", json.toString());


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If any put above threw, the partly filled object is still sent.
                nameValuePairs.add(new BasicNameValuePair("data", json.toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);

                Log.e("STATUS ", "Status line : " + response.getStatusLine().toString());

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This closes the connection, whose response body is never read.
                httpclient.getConnectionManager().shutdown();
            }
        }

        // The same list goes to onPostExecute, which does not use it.
        return datacontainers[0];
    }
    @Override
    protected void onPostExecute(ArrayList<JSONObject> datacontainers){
        Log.e("POSTING", "Clearing memory");
        // Cleared before the callback so the flag is already false when the dispatcher resumes.
        this.datastreamsDispatcher.postInProgress = false;
        this.datastreamsDispatcher.callback();
    }
}
