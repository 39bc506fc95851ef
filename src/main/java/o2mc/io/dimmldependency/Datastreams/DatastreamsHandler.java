package o2mc.io.dimmldependency.Datastreams;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import o2mc.io.dimmldependency.viewMapper.DatastreamsViewmapper;

import org.json.JSONObject;

/**
 * This is the handler for the Datastreams part.
 * All interactions run through this file, from the configuration up until the
 * dispatching of interactions.
 * */

public class DatastreamsHandler {
    private String alias;
    private String identity;
    private Activity context;
    private HashMap trackers = null;
    private DatastreamsConfiguration datastreamsConfiguration;
    private DatastreamsDispatcher datastreamsDispatcher;

    /**
     * Here we create the configuration and the dispatcher and start loading the configuration.
     * */
    public DatastreamsHandler(Application context) {
        // The client id and secret are passed as empty strings.
        this.datastreamsConfiguration = new DatastreamsConfiguration("","", this, context);
        this.datastreamsDispatcher = new DatastreamsDispatcher(this);
        // The fetch runs asynchronously, so trackers remain null until its callback arrives.
        this.datastreamsConfiguration.execute();
    }


    /**
     * This function returns the dispatcher
     * */
    public DatastreamsDispatcher getDispatcher() {return this.datastreamsDispatcher;}

    /**
     * This function returns the settings for the Datastreams
     * */
    public DatastreamsSettings getSettings() {
        return this.datastreamsConfiguration.getSettings();
    }

    /**
     * This update function sets the current activity, updates the dispatcher and applies the trackers.
     * */
    public void update(Activity a, String activityCycleType, JSONObject generalInfo) {
        this.context = a;
        this.datastreamsDispatcher.update(a, generalInfo);
        this.listen(activityCycleType);
    }

    /**
     * For now this function does nothing except calling the trackActivities and setClickListeners functions.
     * */
    private void listen(String activityCycleType) {
        // Until the configuration has loaded, activity events are ignored and nothing is tracked.
        if (this.trackers != null) {
            Class<?> c = this.context.getClass();

            // Trackers are looked up by the activity's simple class name, which must match the
            // "activity" key in the configuration.
            this.trackActivities(c.getSimpleName(), this.context, activityCycleType);
            this.setClicklisteners(c.getSimpleName(), this.context);
        }
    }
    /**
     * This call back function handles the set trackers function.
     * */
    public void callback (HashMap trackers) {
        // Store the tracker configuration.
        this.setTrackers(trackers);
    }

    /**
     * This trackActivities function dispatches the "view" trackers of an activity for an activity cycle event.
     * */
    private void trackActivities(String activity, Activity context, String activityCycleType) {
        ArrayList<View> views = new ArrayList<View>();
        ViewGroup viewGroup = (ViewGroup) context.getWindow().getDecorView();
        // Only trackers of type "view" are dispatched on activity cycle events.
        HashMap<String, ArrayList<TrackingData>> activityTrackers = (HashMap<String, ArrayList<TrackingData>>)this.trackers.get(activity);
        View helpView = null;
        if (activityTrackers != null) {
            ArrayList<TrackingData> trackerlist = activityTrackers.get("view");
            if (trackerlist != null) {
                for (TrackingData trackingData : trackerlist) {
                    // IF ID IS SET TO UNDEFINED:
                    if (Objects.equals(trackingData.getId().toLowerCase(), "undefined")) {
                        // Prepare for map my views, and forget the view of the tracker before.
                        views.clear();
                        helpView = null;
                        DatastreamsViewmapper.findViews(viewGroup, views);
                        // With the id "undefined", the view is picked by its position in the order
                        // that findViews lists it.
                        int indexCounter = 0;
                        // loop through the views
                        for(View dynamicView: views) {
                            if (indexCounter == trackingData.getIndexInActivity()) {
                                // if the index is the same as the index of the tracker
                                helpView = dynamicView;
                            }
                            indexCounter++;
                        }
                    }
                    else {
                        // Otherwise the configured id is resolved as an "id" resource in the app's
                        // package.
                        helpView = context.findViewById(this.context.getResources().getIdentifier(trackingData.getId(), "id", this.context.getPackageName()));
                    }
                    if (helpView != null) {
                        DataContainer dc = DataContainerFactory.build(helpView, activityCycleType, trackingData);
                        dc.setActivity(activity);
                        this.datastreamsDispatcher.dispatch(dc);
                        // Chain links are sent only after the tracked element itself.
                        this.dispatchChainLinks(trackingData, context);
                    }
                }
            }
        }
    }

    /**
     * This function sets the list of trackers that the client will track.
     * */
    public void setTrackers(HashMap t) {
        this.trackers = t;
    }

    /**
     * This function returns the list of trackers that the client will track.
     * */
    public HashMap getTrackers() {
        return this.trackers;
    }

    /**
     * This function sets the correct clicklisteners based on the configuration in the configstore.
     * */
    private void setClicklisteners(String activity, Activity context) {
        HashMap<String, ArrayList<TrackingData>> activityTrackers = (HashMap<String, ArrayList<TrackingData>>) this.trackers.get(activity);
        View helpView = null;
        ArrayList<View> views = new ArrayList<View>();
        ViewGroup viewGroup = (ViewGroup) context.getWindow().getDecorView();
        if (activityTrackers != null) {
            // Only trackers of type "click" get a wrapping listener.
            ArrayList<TrackingData> trackerlist = activityTrackers.get("click");

            if (trackerlist != null) {
                for (TrackingData trackingData : trackerlist) {
                    // IF THE ID IS SET TO UNDEFINED:
                    if (Objects.equals(trackingData.getId().toLowerCase(), "undefined")) {
                        // Prepare for map my views, and forget the view of the tracker before.
                        views.clear();
                        helpView = null;
                        DatastreamsViewmapper.findViews(viewGroup, views);
                        int indexCounter = 0;
                        // loop through the views
                        for(View dynamicView: views) {
                            if (indexCounter == trackingData.getIndexInActivity()) {
                                // if the index is the same as the index of the tracker
                                helpView = dynamicView;
                            }
                            indexCounter++;
                        }
                    }
                    else {
                        helpView = context.findViewById(this.context.getResources().getIdentifier(trackingData.getId(), "id", this.context.getPackageName()));
                    }
                    if (helpView != null) {
                        // Wrap the view's current clicklistener in a tracking one.
                        try {
                            // The existing listener is read first, so the wrapper can hand the
                            // click on to it.
                            helpView.setOnClickListener(this.getOnClickListener(helpView, activity, this.getCurrentClickListener(helpView), trackingData, context));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * This function gets the current clicklistener on a view.
     * */
    public View.OnClickListener getCurrentClickListener(View view)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException
    {
        Field listenerInfoField = null;

        // Reflection reads the private listener fields of View, since the platform has no getter
        // for the current click listener.
        Class<?> c = Class.forName("android.view.View");

        listenerInfoField = c.getDeclaredField("mListenerInfo");

        if (listenerInfoField != null) {
            listenerInfoField.setAccessible(true);
        }

        Object listenerInfo = null;

        listenerInfo = listenerInfoField.get(view);

        View.OnClickListener myListener = null;

        Field listenerField = null;

        c = Class.forName("android.view.View$ListenerInfo");

        listenerField = c.getDeclaredField("mOnClickListener");

        // A view that never had a listener has no ListenerInfo, so null is returned.
        if (listenerField != null && listenerInfo != null) {
            myListener = (View.OnClickListener)listenerField.get(listenerInfo);
        }
        return myListener;
    }

    /**
     * This function is responsible for intercepting the current clicklisteners so that the framework can work together with the application.
     * */
    public View.OnClickListener getOnClickListener(final View view, final String activity, final View.OnClickListener oldListener, final TrackingData trackingData, final Activity ac) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracked view captured here is used, not the click argument.
                DataContainer dc = DataContainerFactory.build(view, "click", trackingData);
                dc.setActivity(activity);
                datastreamsDispatcher.dispatch(dc);
                dispatchChainLinks(trackingData, ac);
                if (oldListener != null) {
                    // The original listener is restored and re-run, so after the first click the
                    // view no longer carries the tracking wrapper. A view without an original
                    // listener keeps the wrapper.
                    v.setOnClickListener(oldListener);
                    v.performClick();
                }


            }
        };
    }
    /**
     * Every chain link is sent with the parent tracker's alias, and its view is looked up by
     * resource id in the given activity.
     */
    public void dispatchChainLinks(TrackingData trackingData, Activity ac) {
        for (TrackingData t : trackingData.getChainLinks()) {

            View chain = ac.findViewById(this.context.getResources().getIdentifier(t.getId(), "id", this.context.getPackageName()));
            // This overwrites the link's alias each time the parent is dispatched.
            t.setAlias(trackingData.getAlias());
            datastreamsDispatcher.dispatch(DataContainerFactory.build(chain, "chain", t));

        }
    }

    /**
     * Getters and setters identity and alias
     * */
    public void setAlias(String alias) {this.alias = alias;}

    public void setIdentity(String identity) {this.identity = identity;}

    public String getAlias() {return this.alias;}

    public String getIdentity() {return this.identity;}
}
