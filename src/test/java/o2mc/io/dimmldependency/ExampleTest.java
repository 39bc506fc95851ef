package o2mc.io.dimmldependency;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

import o2mc.io.dimmldependency.Datastreams.DatastreamsDispatcher;
import o2mc.io.dimmldependency.ReactBindings.ReactTracker;
import o2mc.io.example.ExampleActivity;
import o2mc.io.example.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example's host: the example app is started, used and mapped as a person and a JavaScript
 * app would, and what reached the configstore stub is checked. The stub prints it too.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest extends Stub {

    @Test
    public void tracksViewsAndClicksAsConfigured() throws Exception {
        startedO2mc();
        // setup runs create, start and resume, so the resume callback records the view entries
        // before the fields are filled; that is why name is sent with an empty value.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("Ada");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        // The click is tracked with the button's text, and its chain links read the fields at
        // click time, giving Ada and the masked password.
        activity.findViewById(R.id.greet).performClick();
        assertEquals("Hello Ada", ((TextView) activity.findViewById(R.id.greeting)).getText().toString());

        // Six entries stay below the threshold of 10, so the post comes from the tick that the
        // default interval lets run.
        JSONObject post = awaitPost("/collect", DatastreamsDispatcher.DEFAULT_DISPATCH_INTERVAL);
        assertEquals("o2mc.io.example", post.getJSONObject("application").getString("id"));
        // Values follow DataContainer's key order: event type, value, alias, index, element id,
        // view type, activity. Chain entries carry the clicked tracker's alias greet, with the
        // linked field's index, id and type, and no activity.
        assertEquals(asList(
                "onResume,,name,0,name,EditText,ExampleActivity",
                "onResume,<HIDDEN>,password,1,password,EditText,ExampleActivity",
                "onResume,,greeting,3,greeting,TextView,ExampleActivity",
                "click,Greet,greet,2,greet,Button,ExampleActivity",
                "chain,Ada,greet,0,name,EditText",
                "chain,<HIDDEN>,greet,1,password,EditText"), tracked(post));
    }

    @Test
    public void trackerSendsTheAppsOwnEvents() throws Exception {
        Tracker tracker = startedO2mc().tracker;
        tracker.identify("user-1");
        tracker.createAlias("Ada");
        tracker.track("signup");
        tracker.trackWithProperties("plan", "{\"name\":\"pro\"}");
        // Properties that do not parse are dropped, but the event is not; it arrives as plain
        // "track,broken".
        tracker.trackWithProperties("broken", "{not json");
        tracker.trackLocation("52.37,4.89");

        JSONObject post = awaitPost("/collect", DatastreamsDispatcher.DEFAULT_DISPATCH_INTERVAL);
        // Identity and alias sit at the top level of the post, not inside the tracked entries.
        assertEquals("user-1", post.getString("identity"));
        assertEquals("Ada", post.getString("alias"));
        assertEquals(asList("track,signup", "track,plan,{\"name\":\"pro\"}", "track,broken", "location,52.37,4.89"),
                tracked(post));
    }

    @Test
    public void reactTrackerHandsOnJavaScriptCalls() throws Exception {
        // The post is awaited on /react after the 1000 ms passed here, and the app id given here
        // comes back as the application's tracking id.
        ReactTracker module = new ReactTracker(new ReactApplicationContext(RuntimeEnvironment.getApplication()),
                "react-app", "http://127.0.0.1:8765/react", 1000);
        module.identify("user-2");
        module.trackWithProperties("opened", "{\"screen\":\"home\"}");
        module.timeEventStartWithProps("checkout", "{\"step\":1}");
        // The clock does not move between start and stop, so the timed entry carries a duration of
        // 0 and only the start's properties.
        module.timeEventStop("checkout");
        module.trackCharge(9.5, "{\"currency\":\"EUR\"}");

        JSONObject post = awaitPost("/react", 1000);
        assertEquals("react-app", post.getJSONObject("application").getString("trackingId"));
        assertEquals("user-2", post.getString("identity"));
        assertEquals(asList("track,opened,{\"screen\":\"home\"}", "timed,checkout,{\"step\":1},0",
                "charge,9.5,{\"currency\":\"EUR\"}"), tracked(post));
    }

    @Test
    public void viewMapperPostsTheLayoutAndScreen() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();

        // The mapping post does not wait for a dispatch interval, so 0 is passed and only the
        // looper is run.
        JSONObject post = awaitPost("/flow/code.js", 0);
        JSONObject info = post.getJSONObject("info");
        assertEquals("o2mc.io.example", info.getString("id"));
        assertEquals("Android 15", info.getString("operatingSystem"));
        assertEquals("Robolectric", info.getString("device"));
        assertTrue(info.getJSONObject("resolution").getInt("width") > 0);
        // The screenshot is a base64 JPEG data URL; the pattern allows line breaks in the encoding
        // and asks for at least 100 characters.
        assertTrue(info.getString("screen").matches("data:image/jpeg;base64,[\\w+/=\\n]{100,}"));
        // The last leaf is taken for the navigation bar, which Robolectric's window does not show.
        JSONArray views = post.getJSONObject("activities").getJSONArray("ExampleActivity");
        assertEquals(3, views.length());
        JSONObject button = views.getJSONObject(2);
        assertEquals("greet", button.getString("id"));
        // Index 2 is the same one the click entry on greet carries in
        // tracksViewsAndClicksAsConfigured.
        assertEquals(2, button.getInt("indexWithinActivity"));
        assertEquals("Button", button.getString("type"));
        assertTrue(button.getJSONObject("location").getInt("width") > 0);
    }
}
