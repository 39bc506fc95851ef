package o2mc.io.example;

import android.app.Application;

import o2mc.io.dimmldependency.O2MC;

/**
 * The example app starts the library in its Application, with the app id that its
 * configuration is stored under in the configstore.
 * */

public class ExampleApplication extends Application {
    /**
     * Public so that tests reach it through the running Application.
     */
    public O2MC o2mc;

    @Override
    public void onCreate() {
        super.onCreate();
        // The id must match a configuration in the configstore; an unknown id tracks nothing, as
        // DatastreamsTest shows.
        o2mc = new O2MC(this, "example-app");
    }
}
