// Stand-in for React Native's ReactApplicationContext, which the React Native host hands to its
// native modules; React Native does not run on these machines. Only what ReactTracker calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

    public ReactApplicationContext(Context context) {
        // Like React Native's, it wraps the application context, so getApplicationContext()
        // gives back the Application.
        super(context.getApplicationContext());
    }
}
