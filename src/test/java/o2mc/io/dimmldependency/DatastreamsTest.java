/*
 * Robolectric tests against the example app and the configstore stub. They cover which input types
 * have their value masked, how the example configuration's trackers are merged per activity and
 * event, and that an unknown app id loads an empty configuration without breaking an activity.
 * They also check that the dispatcher sends at the threshold, one post at a time, and on its
 * interval.
 */
package o2mc.io.dimmldependency;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o2mc.io.dimmldependency.Datastreams.DataContainerFactory;
import o2mc.io.dimmldependency.Datastreams.DatastreamsDispatcher;
import o2mc.io.dimmldependency.Datastreams.DatastreamsHandler;
import o2mc.io.dimmldependency.Datastreams.TrackingData;
import o2mc.io.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The rules that the start and the automatic tracking rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatastreamsTest extends Stub {

    @Test
    public void passwordInputTypesAreHidden() throws Exception {
        // Each value pairs an input class with one of its password variations; the plain text
        // class checked after the loop shows that only these are masked.
        int[] hidden = {
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
        };
        for (int inputType : hidden) {
            assertEquals("<HIDDEN>", trackedValue(inputType));
        }
        assertEquals("secret", trackedValue(InputType.TYPE_CLASS_TEXT));
    }

    private static String trackedValue(int inputType) throws Exception {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setInputType(inputType);
        field.setText("secret");
        return DataContainerFactory.build(field, "view", new TrackingData("view", "field", "", "field", 0))
                .toJSON().getString("value");
    }

    @Test
    public void trackersAreMergedPerActivity() throws Exception {
        // The example's configuration has two entries for ExampleActivity, which repeat the name tracker.
        HashMap<String, List<TrackingData>> activityTrackers = (HashMap<String, List<TrackingData>>)
                startedO2mc().datastream.getDatastreamsHandler().getTrackers().get("ExampleActivity");
        // The three view trackers are name, password and greeting, each kept once even though name
        // appears in both configured entries.
        assertEquals(3, activityTrackers.get("view").size());
        assertEquals(1, activityTrackers.get("click").size());
        // The single click tracker, on greet, carries the name and password fields as its two
        // chain links.
        assertEquals(2, activityTrackers.get("click").get(0).getChainLinks().size());
    }

    @Test
    @Config(application = Application.class)
    public void appIdWithoutConfigurationTracksNothing() throws Exception {
        // With no configuration for this id the handler still ends up with a non-null, empty
        // tracker map, which is what awaitConfiguration waits for.
        O2MC o2mc = new O2MC(RuntimeEnvironment.getApplication(), "unknown-app");
        DatastreamsHandler handler = o2mc.datastream.getDatastreamsHandler();
        awaitConfiguration(handler);
        assertTrue(handler.getTrackers().isEmpty());
        // Resuming an activity with no trackers must not throw; the test passes if setup returns.
        Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    @Test
    public void dispatchesOnePostAtATimeAtTheThreshold() throws Exception {
        O2MC o2mc = startedO2mc();
        o2mc.datastream.getDatastreamsHandler().getDispatcher().setDispatchThreshhold(2);
        o2mc.tracker.track("1");
        // One entry is below the threshold of 2, so no post has started yet.
        assertFalse(o2mc.datastream.getDatastreamsHandler().getDispatcher().postInProgress);
        o2mc.tracker.track("2");
        // These reach the threshold while the first post is in progress, and go when it is done.
        o2mc.tracker.track("3");
        o2mc.tracker.track("4");
        // Two separate posts of two entries each show that the second pair waited for the first
        // post to finish instead of joining it.
        assertEquals(asList("track,1", "track,2"), tracked(awaitPost("/collect", 0)));
        assertEquals(asList("track,3", "track,4"), tracked(awaitPost("/collect", 0)));
    }

    @Test
    public void dispatchesWhatIsQueuedEveryInterval() throws Exception {
        O2MC o2mc = startedO2mc();
        DatastreamsDispatcher dispatcher = o2mc.datastream.getDatastreamsHandler().getDispatcher();
        o2mc.tracker.setDispatchInterval(500);
        o2mc.tracker.track("1");
        // 499 ms is one short of the 500 ms interval, so the tick has not run and no post has
        // started.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertFalse(dispatcher.postInProgress);
        // awaitPost's extra 1 ms reaches the interval, and the tick sends the single queued entry
        // although it is below the threshold.
        assertEquals(asList("track,1"), tracked(awaitPost("/collect", 1)));
    }
}
