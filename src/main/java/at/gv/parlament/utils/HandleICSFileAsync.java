/*
 * Downloads an iCalendar file and parses it with ical4j in the background. On the main thread it
 * opens the calendar editor once per VEVENT, prefilled with title, begin and end times, all-day
 * flag, recurrence rule, location and description. A null Calendar or any failure while building
 * the intents shows a failure toast, while a missing calendar app shows its own toast.
 */
package at.gv.parlament.utils;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.RRule;

public class HandleICSFileAsync extends AsyncTask<Void, Integer, Calendar> {

    protected static String LOG_TAG = HandleICSFileAsync.class.getSimpleName();

    protected Context context;
    private String urlToDownload;

    public HandleICSFileAsync(Context c, String urlToDownload) {
        this.context = c;
        this.urlToDownload = urlToDownload;
    }

    @Override
    protected Calendar doInBackground(Void... params) {
        // Stays null on any download or parse error, which onPostExecute reports as a failure
        // toast.
        Calendar cal = null;
        try {
            URL url = new URL(urlToDownload);

            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /* Define InputStreams to read from the URLConnection; they are closed after the build. */
            try (InputStream is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is)) {

                CalendarBuilder builder = new CalendarBuilder();

                cal = builder.build(bis);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "error downloading: " + e.getMessage());
        }

        return cal;

    }

    /**
     * CalendarContract and its Events columns exist from API 14, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onPostExecute(Calendar cal) {
        Log.d(".ics Download", "Async Download completed for " + urlToDownload );

        try {

            if (cal != null) {
                for (Iterator i = cal.getComponents("VEVENT").iterator(); i
                        .hasNext(); ) {
                    // Each event starts its own ACTION_EDIT activity, so a file with three events
                    // opens three editor screens.
                    VEvent event = (VEvent) i.next();

                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");

                    // Uses the device's default time zone, so the hour and minute checked below
                    // are local clock values.
                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    calendar.setTime(event.getStartDate().getDate());

                    long start = event.getStartDate().getDate().getTime();
                    long end = event.getEndDate().getDate().getTime();

                    long difference = end - start;

                    // 86,400,000 fits in an int, so the multiplication does not overflow before
                    // widening to long.
                    final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

                    int minuteField = calendar.get(java.util.Calendar.MINUTE);
                    int hourField = calendar.get(java.util.Calendar.HOUR_OF_DAY);

                    // All-day means a duration of zero or whole days that starts at local
                    // midnight. 00:00 to 00:00 the next day gives 86,400,000 % 86,400,000 == 0
                    // with hour 0 and minute 0, so true; 09:00 to 10:00 gives 3,600,000, not a
                    // whole day, so false.
                    boolean isAllDayEvent = false;

                    // Set All Day flag
                    if (difference == 0 || (difference % ONE_DAY_IN_MILLIS == 0)) {
                        if (minuteField == 0 && hourField == 0) {
                            isAllDayEvent = true;
                        }
                    }

                    // Title, location, description and recurrence are added only when present; a
                    // missing start or end date throws instead, and the generic catch turns that
                    // into the failure toast.
                    if (event.getSummary() != null)
                        intent.putExtra(Events.TITLE, event.getSummary().getValue());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDate()
                            .getDate().getTime());

                    if (isAllDayEvent)
                        intent.putExtra(Events.ALL_DAY, true);

                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDate().getDate()
                            .getTime());

                    // RRULE:FREQ=WEEKLY;INTERVAL=1;WKST=MO
                    RRule rrule = (RRule) event.getProperty(RRule.RRULE);
                    if (rrule != null) {
                        intent.putExtra(Events.RRULE, rrule.getRecur()
                                .toString());
                    }

                    if (event.getLocation() != null)
                        intent.putExtra(Events.EVENT_LOCATION, event
                                .getLocation().getValue());
                    if (event.getDescription() != null)
                        intent.putExtra(Events.DESCRIPTION, event
                                .getDescription().getValue());
                    context.startActivity(intent);
                }
            } else {
                Toast.makeText(context, "Öffnen des Termins fehlgeschlagen!",
                        Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException a) {
            // Thrown by startActivity when no app handles the edit intent; events earlier in the
            // loop have already been opened.
            Toast.makeText(context, "Keine Kalender App installiert!",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(context, "Öffnen des Termins fehlgeschlagen!",
                    Toast.LENGTH_LONG).show();
        }

    }
}
