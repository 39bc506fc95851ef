package o2mc.io.dimmldependency.viewMapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that initialises the layout mapping and will call DatastreamsViewmapperPost to publish
 * the data to the flow which is running on DIMML.
 */

public class DatastreamsViewmapper {

    private Activity activity;
    private String activityName;


    public DatastreamsViewmapper(Activity activity) {
        this.activity = activity;
        activityName = activity.getClass().getSimpleName();
        initMapping();
    }

    /**
     * Initialises the mapping of the layout at the moment a certain view is fully rendered
     */
    private void initMapping() {
        // Only one key, the activity's simple name, is ever used, so the map holds a single list
        // of view entries.
        final HashMap<String, ArrayList<JSONObject>> mappedList = new HashMap<>();
        final ArrayList<View> viewList;
        viewList = getViews();
        //removing most bottom view which represents the navigation buttons
        viewList.remove(viewList.size()-1);
        // The listener hangs on the last remaining leaf, so at least two leaf views must exist.
        final View trackedView = viewList.get(viewList.size()-1);


        // The views are measured only once layout has run, since before that their visible rects
        // are still empty.
        trackedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int counter =0;
                // counter grows only when an entry is added, so indexWithinActivity has no gaps
                // even if a JSONException skips a view.
                for (View view : viewList) {
                        JSONObject root = new JSONObject();
                        JSONObject child =new JSONObject();
                        Rect rect = new Rect();
                        view.getGlobalVisibleRect(rect);
                        try
                        {
                            // Every value is divided by 3 with integer division; for example a
                            // 1080 by 1920 rect is stored as 360 by 640.
                            child.put("width", rect.width() / 3);
                            child.put("height", rect.height() / 3);
                            child.put("left", rect.left / 3);
                            child.put("top", rect.top / 3);
                            try {
                                // Views with no id or a generated id cannot be resolved and throw
                                // here; the entry is then kept without an "id" field.
                                root.put("id", activity.getResources().getResourceEntryName(view.getId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            root.put("indexWithinActivity", counter);
                            if (view.getTag() != null) {
                                root.put("tag", view.getTag().toString());
                            }
                            root.put("type", view.getClass().getSimpleName());
                            root.put("location",child);

                            if (mappedList.get(activityName) == null) {
                                mappedList.put(activityName, new ArrayList<JSONObject>());
                            }
                            mappedList.get(activityName).add(root);
                            counter++;

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                }
                // Screenshot and upload run inside the first layout pass, and the listener removes
                // itself, so each activity reports once.
                new DatastreamsViewmapperPost(activity).execute(new DataStore(new JSONObject(mappedList),encodeTobase64(takeScreenshot())));
                trackedView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


    }


    /**
     * Returns the complete layout within an activity.
     * @return an ArrayList with all views.
     */
    public ArrayList<View> getViews() {
        ArrayList<View> views = new ArrayList<>();
        ViewGroup viewGroup = (ViewGroup)activity.getWindow().getDecorView();
        findViews(viewGroup,views);
        return views;
    }

    /**
     * Walks the layout below the given viewGroup recursively and collects its leaf views.
     * @param viewGroup The parent viewGroup within the activity.
     * @param views the list the found views are added to.
     */
    public static void findViews(ViewGroup viewGroup, ArrayList<View> views) {
        // Recurses depth first and keeps only leaf views, so containers are never recorded and
        // ViewStub placeholders are left out.
        int N = viewGroup.getChildCount();
        for (int i = 0; i < N; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                findViews((ViewGroup)child,views);
            } else {
                if (!(child instanceof ViewStub))
                    views.add(child);
            }
        }
    }

    /**
     * Remaps the screenshot bitmap image back to an String within the Base64 encode format.
     * @param bitmap the screenshot passed as bitmap image.
     * @return String that represents the image in Base64 encode format.
     */
    private String encodeTobase64(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG ignores alpha; quality 100 makes the Base64 string large, about 4/3 of the
        // compressed byte count.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

        // Turns off the drawing cache that takeScreenshot enabled. This must come after compress,
        // since the cached bitmap is still read above.
        activity.getWindow().getDecorView().setDrawingCacheEnabled(false);

        // Prefix makes the string usable directly as an image data URI.
        return "data:image/jpeg;base64,"+imageEncoded;
    }

    /**
     * Takes a screnshot of the active activity and returns it as bitmap image.
     * @return bitmap image of the last rendered layout.
     */
    private Bitmap takeScreenshot() {
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        return activity.getWindow().getDecorView().getDrawingCache();
    }

}
