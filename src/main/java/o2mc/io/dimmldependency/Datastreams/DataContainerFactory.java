package o2mc.io.dimmldependency.Datastreams;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * This is the DataContainerFactory for the Datastreams component.
 * It builds a data container and on top of that it analyses the GUI element (android.view.View)
 * and the interaction performed.
 * */

public class DataContainerFactory {

    /**
     * This function builds the DataContainer.
     * @param view the view that the interaction took place with.
     * @param actionType the type of event, for example "click" or "chain".
     * @param trackingData the tracking data of the element.
     * @return instance of a DataContainer class.
     * */

    public static DataContainer build(View view, String actionType, TrackingData trackingData) {
        DataContainer container = new DataContainer();
        container.setEventType(actionType);

        // Views that match none of the branches below keep an empty view type and get no value.
        String viewType = "";

        // Order matters: RadioButton, ToggleButton and Switch are Buttons, and Button and EditText
        // are TextViews, so subclasses must be tested before their parents.
        if (view instanceof EditText) {
            // Input type bits that mark sensitive input; such values are not recorded.
            Integer[] doNotMatchThese = {
                InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
            };
            viewType = "EditText";
            EditText e = (EditText) view;
            Boolean safe = true;
            for (Integer i : doNotMatchThese) {
                // Any single overlapping bit is enough to mark the input as hidden.
                if ((i & e.getInputType()) > 0) {
                    safe = false;
                }
            }
            if (safe) {
                container.setValue(e.getText().toString());
            } else {
                // Only the placeholder is recorded, never the typed text.
                container.setValue("<HIDDEN>");
            }
        } else if (view instanceof RadioButton) {
            viewType = "radioButton";
            container.setValue(String.valueOf(((RadioButton) view).isChecked()));
        } else if (view instanceof ToggleButton) {
            viewType = "ToggleButton";
            container.setValue(String.valueOf(((ToggleButton) view).isChecked()));
        } else if (view instanceof Switch) {
            viewType = "Switch";
            container.setValue(String.valueOf(((Switch) view).isChecked()));
        } else if (view instanceof Button) {
            viewType = "Button";
            Button b = (Button) view;
            container.setValue(b.getText().toString());
        } else if (view instanceof TextView) {
            viewType = "TextView";
            TextView t = (TextView) view;
            container.setValue(t.getText().toString());
        } else if (view instanceof ImageView) {
            viewType = "ImageView";
        }

        // Alias and index come from the configured tracker, not from the view itself.
        container.setAlias(trackingData.getAlias());
        container.setIndexWithinActivity(trackingData.getIndexInActivity());
        try {
            // A resource name such as "com.app:id/login" splits to "login"; a view without an id
            // throws and falls back to "undefined".
            container.setElementId(view.getResources().getResourceName(view.getId()).split("id/")[1]);
        }
        catch (Exception e) {
            container.setElementId("undefined");
            e.printStackTrace();
        }
        container.setViewType(viewType);

        return container;
    }
}
