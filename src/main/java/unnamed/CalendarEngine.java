package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Works out how a set of events sits on the calendar.
 */
public class CalendarEngine {

    /**
     * @return how many of the events start before an earlier-starting one has ended
     */
    public int countConflicts(List<CalendarEvents.EventItem> events) {
        List<CalendarEvents.EventItem> sorted = new ArrayList<CalendarEvents.EventItem>(events);
        Collections.sort(sorted, new Comparator<CalendarEvents.EventItem>() {
            @Override
            public int compare(CalendarEvents.EventItem a, CalendarEvents.EventItem b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
        int conflicts = 0;
        long latestEnd = Long.MIN_VALUE;
        for (CalendarEvents.EventItem event : sorted) {
            if (event.startTime < latestEnd) {
                conflicts++;
            }
            latestEnd = Math.max(latestEnd, event.endTime);
        }
        return conflicts;
    }
}
