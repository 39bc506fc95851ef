/*
 * Uploads one captured layout in a background AsyncTask. It reads only the first DataStore passed
 * to execute. Its layout map goes under "activities", next to an "info" object that holds the
 * package name, display size, Android release, device name and the screenshot string. The JSON is
 * sent as the single form field "data" in a POST to a URL fixed when the object is built. The
 * activity is needed on the worker thread, because the window and display sizes are read from it
 * there.
 */
package o2mc.io.dimmldependency.viewMapper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import o2mc.io.dimmldependency.Datastreams.DeviceName;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will publish the acquired data an desired format to the target flow.
 */
public class DatastreamsViewmapperPost extends AsyncTask<DataStore,Void,Void> {

    private String environmentID = "demo-env";
    private String url = System.getProperty("o2mc.flow", "https://flow.example") + "/flow/code.js?dimml.concept=//"+environmentID+"@datastreams.viewmapper/Global";
    Activity activity;

    public DatastreamsViewmapperPost(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(DataStore... params) {

        JSONObject root = new JSONObject();

        // Any extra DataStore arguments are ignored. Calling execute with none makes this index
        // throw.
        JSONObject param = params[0].getMap();

        try {
            root.put("info",new JSONObject()
                    .put("id",activity.getPackageName())
                    .put("resolution",new JSONObject()
                            .put("width",activity.getWindow().getWindowManager().getDefaultDisplay().getWidth())
                            .put("height",activity.getWindow().getWindowManager().getDefaultDisplay().getHeight()))
                    .put("operatingSystem","Android "+Build.VERSION.RELEASE)
                    .put("device", DeviceName.getDeviceName())
                    .put("screen",params[0].getBase64()));
            root.put("activities", param);

        } catch (JSONException e) {
            // After a JSONException, the partly built root is still serialized and posted.
            e.printStackTrace();
        }

        String data = root.toString();
        // Logs the whole payload, including the Base64 screenshot, at error level.
        Log.e("data",data);

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
        postParams.add(new BasicNameValuePair("data", data));
        try
        {
            // The JSON is URL-encoded as UTF-8 into a form body of the shape data=<encoded JSON>.
            httppost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            // The response body is never read: shutting the client down below closes its
            // connection. All failures are only printed, so nothing reports an upload failure.
            HttpResponse response = httpclient.execute(httppost);
            Log.e("POSTING", url);
            Log.e("STATUS ", "Status line : " + response.getStatusLine().toString());

        }

        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on both the success path and the failure path, so each task releases its
            // connection manager.
            httpclient.getConnectionManager().shutdown();
        }

        // Void result, so onPostExecute receives nothing.
        return null;
    }

    /**
     * Reads the response body line by line and joins the lines without separators, so a body
     * "a\nb" becomes "ab". It uses the platform default charset.
     */
    private String getHTTPResult(HttpResponse response) throws IOException
    {
        String result = "";
        InputStream stream = response.getEntity().getContent();
        BufferedReader in = new BufferedReader(new InputStreamReader(stream));
        String line = "";

        while ((line = in.readLine()) != null)
        {
            result += line;
        }

        return result;
    }

}
