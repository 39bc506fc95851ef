// Stand-in for React Native's base class of native modules; React Native does not run on these
// machines. Only what ReactTracker calls.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule {

    /**
     * The context is dropped here; React Native's keeps it for getReactApplicationContext().
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    /** The name JavaScript looks the module up under. */
    public abstract String getName();
}
