/*
 * Checks, within one post, that a timed event's stop properties override its start ones and that
 * its duration follows Robolectric's clock. It also checks that reset clears the identity and
 * forgets an event that was started.
 */
package o2mc.io.dimmldependency;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.Duration;

import o2mc.io.dimmldependency.Datastreams.DatastreamsDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules of the Tracker's timed events and of its reset. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends Stub {

    @Test
    public void timedEventsMergePropertiesAndResetForgetsTheirStart() throws Exception {
        Tracker tracker = startedO2mc().tracker;
        tracker.identify("user-1");
        tracker.timeEventStart("checkout", "{\"step\":1,\"paid\":false}");
        // Advancing the shadow clock by exactly 250 ms makes the expected duration exact.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        tracker.timeEventStop("checkout", "{\"paid\":true}");
        // This stop without a start, and the later stop after reset, are both logged and send
        // nothing, which leaves a single entry.
        tracker.timeEventStop("never started");
        tracker.timeEventStart("abandoned");
        tracker.reset();
        tracker.timeEventStop("abandoned");

        JSONObject post = awaitPost("/collect", DatastreamsDispatcher.DEFAULT_DISPATCH_INTERVAL);
        // reset set the identity to null after identify, so the post has no identity key.
        assertFalse(post.has("identity"));
        assertEquals(asList("timed,checkout,{\"step\":1,\"paid\":true},250"), tracked(post));
    }
}
