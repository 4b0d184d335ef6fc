package calendar;

import atws.activity.webdrv.WebAppHost;

/**
 * Hosts the calendar web app: it puts an event of the page into the device's calendar.
 */
public interface CalendarWebAppHost extends WebAppHost {
    void exportToCalendar(String title, String notes, long epochTime);
}
