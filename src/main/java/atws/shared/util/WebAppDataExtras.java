package atws.shared.util;

import android.os.Bundle;

import activity.ActivityClasses;
import atws.shared.web.WebAppDataHolder;

public class WebAppDataExtras {
    /**
     * The web app data of an intent's extras, or null.
     */
    public static WebAppDataHolder fromBundle(Bundle extras) {
        return extras == null ? null : extras.getParcelable(ActivityClasses.EXTRA_WEBAPP_DATA);
    }
}
