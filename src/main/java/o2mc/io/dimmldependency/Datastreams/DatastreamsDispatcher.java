package o2mc.io.dimmldependency.Datastreams;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This class queues the tracked entries and sends them with a DatastreamsPost, one post at a
 * time, when the queue reaches the dispatch threshold and every dispatch interval.
 * */

public class DatastreamsDispatcher {
    /**
     * Ten queued entries send a post at once; fewer wait for the tick, which runs every 10000 ms.
     */
    public static final int DEFAULT_DISPATCH_THRESHOLD = 10;
    public static final long DEFAULT_DISPATCH_INTERVAL = 10000;

    /** Set while a DatastreamsPost runs; DatastreamsPost clears it when it is done. */
    public boolean postInProgress = false;

    private DatastreamsHandler datastreamsHandler;
    private Activity activity;
    private JSONObject applicationInfo = new JSONObject();
    private ArrayList<JSONObject> queue = new ArrayList<JSONObject>();
    private int dispatchThreshhold = DEFAULT_DISPATCH_THRESHOLD;
    private long dispatchInterval = DEFAULT_DISPATCH_INTERVAL;
    /**
     * Ticks run on the main looper, which is why the tests drive them with ShadowLooper.
     */
    private Handler timer = new Handler(Looper.getMainLooper());
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The tick reschedules itself even when send skips because a post is in progress or
            // the queue is empty.
            send();
            timer.postDelayed(this, dispatchInterval);
        }
    };

    public DatastreamsDispatcher(DatastreamsHandler datastreamsHandler) {
        this.datastreamsHandler = datastreamsHandler;
        // The first tick is due one interval after construction; until update gives an application
        // info, the empty object is used.
        this.timer.postDelayed(tick, dispatchInterval);
    }

    /**
     * Keeps the current activity and the application info that goes out with every post.
     * */
    public void update(Activity activity, JSONObject applicationInfo) {
        this.activity = activity;
        this.applicationInfo = applicationInfo;
    }

    public void dispatch(DataContainer dataContainer) {
        this.dispatch(dataContainer.toJSON());
    }

    public synchronized void dispatch(JSONObject entry) {
        this.queue.add(entry);
        // With a post in progress, send returns and the entries wait for callback or the next
        // tick. With threshold 2, entries 1 and 2 are posted, and 3 and 4 go when that post is
        // done.
        if (this.queue.size() >= this.dispatchThreshhold) {
            this.send();
        }
    }

    /**
     * Called by DatastreamsPost when a post is done: sends what reached the threshold meanwhile.
     * */
    public synchronized void callback() {
        if (this.queue.size() >= this.dispatchThreshhold) {
            this.send();
        }
    }

    private synchronized void send() {
        if (this.postInProgress || this.queue.isEmpty()) {
            return;
        }
        this.postInProgress = true;
        // The post gets a copy, so clearing the queue right after does not empty what is being
        // sent.
        new DatastreamsPost(this, this.applicationInfo).execute(new ArrayList<JSONObject>(this.queue));
        this.queue.clear();
    }

    /**
     * A threshold of 1 or less makes every dispatch call send, unless a post is in progress.
     */
    public void setDispatchThreshhold(int dispatchThreshhold) {this.dispatchThreshhold = dispatchThreshhold;}

    public void setDispatchInterval(long millis) {
        this.dispatchInterval = millis;
        // Removing the pending tick first keeps a single tick scheduled; the new interval counts
        // from this call.
        this.timer.removeCallbacks(tick);
        this.timer.postDelayed(tick, millis);
    }

    public JSONObject getApplicationInfo() {return this.applicationInfo;}

    public DatastreamsSettings getSettings() {return this.datastreamsHandler.getSettings();}

    public DatastreamsHandler getDatastreamsHandler() {return this.datastreamsHandler;}
}
