package unnamed;

import android.text.format.Time;

/**
 * Callbacks of the availability scheduler to the screen that opened it.
 */
public class SchedulerCallbacks {

    /**
     * The fragment that opened the scheduler as its target: it gets the chosen start.
     */
    public interface TargetListener {
        /**
         * @param time the day of the chosen start
         * @param timeSlot the chosen start's half hour of that day (0 to 47)
         */
        void onTimeSlotSelected(Time time, int timeSlot);
    }
}
