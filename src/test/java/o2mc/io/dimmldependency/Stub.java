package o2mc.io.dimmldependency;

import static org.junit.Assert.assertNotNull;

import configstore.ConfigstoreStub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o2mc.io.dimmldependency.Datastreams.DatastreamsHandler;
import o2mc.io.example.ExampleApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the configstore stub of stubs/ once for all tests, before the example app starts, on
 * the port that the example's configuration names as its endpoint, and reads what it received.
 */
public abstract class Stub {
    private static boolean started;

    @BeforeClass
    public static void start() throws IOException {
        if (!started) {
            // Port 8765 is also the port of the endpoint that ExampleTest hands to ReactTracker.
            ConfigstoreStub.start(8765, new File("example/configstore"));
            started = true;
        }
    }

    /** The example app's O2MC, once its configuration has loaded. */
    public static O2MC startedO2mc() throws InterruptedException {
        O2MC o2mc = ((ExampleApplication) RuntimeEnvironment.getApplication()).o2mc;
        awaitConfiguration(o2mc.datastream.getDatastreamsHandler());
        return o2mc;
    }

    /** Runs the main looper until the handler's configuration has loaded. */
    public static void awaitConfiguration(DatastreamsHandler handler) throws InterruptedException {
        // At most 500 rounds of about 10 ms each, around five seconds, before assertNotNull fails.
        for (int i = 0; i < 500 && handler.getTrackers() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(handler.getTrackers());
    }

    /** Runs the main looper's clock through the interval, then waits for a post on the path. */
    public static JSONObject awaitPost(String path, long interval) throws Exception {
        // The clock is moved first, so that a tick due within the interval runs before the polling
        // starts.
        ShadowLooper.idleMainLooper(interval, TimeUnit.MILLISECONDS);
        // The stub's posts are polled for about five seconds, running the looper between tries.
        for (int i = 0; i < 500; i++) {
            for (String post : ConfigstoreStub.posts) {
                // The space after the path keeps a longer path with the same start from matching.
                if (post.startsWith(path + " ")) {
                    // Removing during the loop is followed straight away by the return, so the
                    // iteration never continues. The removal lets the next call find the next
                    // post.
                    ConfigstoreStub.posts.remove(post);
                    return new JSONObject(post.substring(path.length() + 1));
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        throw new AssertionError("Nothing was posted on " + path);
    }

    /** Each entry of the post's tracked list as its values joined by commas. */
    public static List<String> tracked(JSONObject post) throws JSONException {
        List<String> entries = new ArrayList<>();
        JSONArray tracked = post.getJSONArray("tracked");
        for (int i = 0; i < tracked.length(); i++) {
            List<String> values = new ArrayList<>();
            JSONObject entry = tracked.getJSONObject(i);
            // Keys with a null value are absent, so they add no empty value to the joined string.
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                values.add(entry.get(keys.next()).toString());
            }
            entries.add(String.join(",", values));
        }
        return entries;
    }
}
