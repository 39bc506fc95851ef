package o2mc.io.dimmldependency.Datastreams;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import o2mc.io.dimmldependency.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Datastream starts the tracking of an application: it keeps the application key for the
 * configuration, creates the handler and the tracker, and hands every resumed activity on to
 * the handler.
 * */

public class Datastream {
    /**
     * Static, so the last Datastream that is created sets the key for all of them.
     */
    private static String applicationKey;
    public final Tracker tracker;
    private DatastreamsHandler datastreamsHandler;

    /**
     * The example builds this in Application.onCreate, so the callbacks are registered before any
     * activity resumes; an activity resumed earlier is never handed on.
     */
    public Datastream(Application application, String key) {
        // The key is read by the configuration fetch that the handler starts.
        applicationKey = key;
        this.datastreamsHandler = new DatastreamsHandler(application);
        this.tracker = new Tracker(this.datastreamsHandler);

        // The application info is sent as "application" with every post.
        final JSONObject applicationInfo = this.datastreamsHandler.getDispatcher().getApplicationInfo();
        try {
            // These go into the dispatcher's own object, so setTrackingId and these fields end up
            // in the same application info.
            applicationInfo.put("id", application.getPackageName())
                    .put("operatingSystem", "Android " + Build.VERSION.RELEASE)
                    .put("device", DeviceName.getDeviceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Every resume passes this same object, so the dispatcher keeps one application
                // info for all activities.
                datastreamsHandler.update(activity, "onResume", applicationInfo);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public static String getApplicationKey() {return applicationKey;}

    public Tracker getTracker() {return this.tracker;}

    public DatastreamsHandler getDatastreamsHandler() {return this.datastreamsHandler;}
}
