/*
 * Builds a Datastream from the application and app key, and exposes it and its tracker as final
 * fields set once.
 */
package o2mc.io.dimmldependency;

import android.app.Application;

import o2mc.io.dimmldependency.Datastreams.Datastream;

public class O2MC {
    private Application context;
    public final Datastream datastream;
    public final Tracker tracker;

    public O2MC(Application ctx, String mAppKey) {
        context = ctx;
        datastream = new Datastream(ctx, mAppKey);
        tracker = datastream.getTracker();
    }
}
