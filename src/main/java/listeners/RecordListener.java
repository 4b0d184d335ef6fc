package listeners;

import android.app.Activity;

/**
 * Hears of a record's updates for a screen: the activity it shows them on, null while none shows.
 */
public interface RecordListener extends control.RecordListener {
    void setActivity(Activity activity);
}
