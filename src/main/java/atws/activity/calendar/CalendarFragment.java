package atws.activity.calendar;

import android.content.Intent;
import android.provider.CalendarContract;

import atws.activity.base.BaseActivity;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;
import calendar.CalendarSubscription;
import calendar.CalendarWebAppHost;

/**
 * The calendar web app's page. Its title follows the page's, and its events go to the device's
 * calendar.
 */
public class CalendarFragment extends RestWebAppFragment<CalendarSubscription> implements CalendarWebAppHost {

    @Override
    public CalendarSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        return new CalendarSubscription(key, data == null ? new WebAppDataHolder() : data);
    }

    /**
     * The toolbar shows the page's title.
     */
    public void updateTitle() {
        CalendarSubscription subscription = getSubscription();
        if (getActivity() instanceof BaseActivity && subscription != null && subscription.getTitle() != null) {
            ((BaseActivity<?>) getActivity()).setTitle(subscription.getTitle(), 0);
        }
    }

    /**
     * Opens the device's calendar on a new event with the title, notes and start time.
     */
    @Override
    public void exportToCalendar(String title, String notes, long epochTime) {
        startActivity(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, notes)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, epochTime));
    }
}
