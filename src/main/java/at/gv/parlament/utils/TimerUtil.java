/*
 * Schedules repeating tasks on one shared static Timer, replacing it when it no longer accepts
 * tasks.
 */
package at.gv.parlament.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    public static Timer timer = new Timer();

    public static void schedule(TimerTask timerTask, long delay, long period) {

        try {
            timer.schedule(timerTask, delay, period);
        } catch(IllegalStateException e) {
            // A cancelled Timer rejects new tasks; a fresh one lets the retry go through.
            timer = new Timer();
            timer.schedule(timerTask, delay, period);
        }

    }
}
