package o2mc.io.dimmldependency.Datastreams;

import android.os.Build;

/**
 * The device's manufacturer and model as a person reads them.
 * */

public class DeviceName {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Some models already start with the manufacturer's name, such as "samsung SM-G960F".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            // An empty manufacturer matches every model, so then the model alone is returned.
            return capitalize(model);
        }
        // For example, "google" and "Pixel 7" give "Google Pixel 7".
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
