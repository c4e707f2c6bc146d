/*
 * Exposes the events drawn by a calendar view as touch-explorable accessibility nodes. Each
 * virtual id is the event's index in the events list. getVisibleVirtualViews reloads that list
 * from the host, so the hit tests and node contents use the list from the latest visibility query.
 * Integer.MIN_VALUE is ExploreByTouchHelper's value for "no virtual view".
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.ArrayList;
import java.util.List;

public class EventNodeHelper extends ExploreByTouchHelper {

	public CalendarEventsView host;

	public ArrayList<CalendarEvent> events;
	
	public EventNodeHelper(View host) {
		super(host);
		this.host = (CalendarEventsView) host;
	}

	@Override
	public int getVirtualViewAt(float x, float y) {
		// Builds a 20-pixel box around the touch point. Example: a touch at (100, 50) gives x 90
		// to 110 and y 40 to 60. An event with left 105 and right 200 overlaps it on x, because
		// 105 < 110 and 200 >= 90.
		Rect eventRect = new Rect();
		eventRect.left = (int) x - 10;
		eventRect.right = (int) x + 10;
		eventRect.top = (int) y - 10;
		eventRect.bottom = (int) y + 10;

		if (events != null) {
			for (int i = 0; i < events.size(); i++) {
				CalendarEvent event = events.get(i);
				if (event.left < eventRect.right
						&& event.right >= eventRect.left
						&& event.top < eventRect.bottom
						&& event.bottom >= eventRect.top) {
					// The first overlapping event in list order wins, even if later events also
					// overlap.
					return i;
				}
			}
			return Integer.MIN_VALUE;
		}
		// Integer.MIN_VALUE is also returned before the first visibility query has loaded events.
		return Integer.MIN_VALUE;
	}

	@Override
	public void getVisibleVirtualViews(List<Integer> virtualViewIds) {
		events = host.getEventsForAccessibility();
		if (events != null) {
		    for (int i = 0; i < events.size(); i++) {
		    	virtualViewIds.add(i);
		    }
		}
	}

	@Override
	public void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat event) {
		// An id past the end of the list, or a null event, still gets empty text and empty bounds.
		// The helper requires bounds to be set on every populated node.
		if (events != null && virtualViewId < events.size()) {
			CalendarEvent eventCal = events.get(virtualViewId);
			if (eventCal != null) {
				StringBuilder event1 = new StringBuilder();
				host.appendEventDescription(event1, eventCal);
				event.setText(event1);
				event.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
				Rect rect = new Rect();
				// The event's coordinates are cast to int, so fractional positions are truncated.
				rect.top = (int) eventCal.top;
				rect.bottom = (int) eventCal.bottom;
				rect.left = (int) eventCal.left;
				rect.right = (int) eventCal.right;
				event.setBoundsInParent(rect);
			} else {
				event.setText("");
				event.setBoundsInParent(new Rect());
			}
		} else {
			event.setText("");
			event.setBoundsInParent(new Rect());
		}
	}

	@Override
	public boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
		// No action is handled here, so false is returned for every request.
		return false;
	}

}
