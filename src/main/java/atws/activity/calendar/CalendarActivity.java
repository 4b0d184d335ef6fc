package atws.activity.calendar;

import android.content.Context;

import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The event calendar. The app does not have its screen yet: opening it says so.
 */
public class CalendarActivity {
    public static void startCalendarActivity(Context context) {
        Toasts.showNotAvailable(context, R.string.EVENT_CALENDAR);
    }
}
