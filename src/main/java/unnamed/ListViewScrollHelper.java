/*
 * Auto-scroll helper bound to a ListView. It allows scrolling only vertically and passes the
 * vertical scroll delta to scrollListBy.
 */
package unnamed;

import androidx.core.widget.AutoScrollHelper;

import android.widget.ListView;

public class ListViewScrollHelper extends AutoScrollHelper {
    public final ListView listView;

    public ListViewScrollHelper(ListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public boolean canTargetScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canTargetScrollVertically(int direction) {
        ListView listView = this.listView;
        int count = listView.getCount();
        // An empty list has nothing to scroll, and returning here also avoids calling getChildAt
        // when there are no children.
        if (count == 0) {
            return false;
        }
        int childCount = listView.getChildCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // Adapter position just past the last visible child; for example, a first visible position
        // of 10 with 5 children gives 15.
        int lastPosition = firstVisiblePosition + childCount;
        if (direction > 0) {
            // Scrolling down is possible while items remain below the visible ones, or while the
            // last child extends past the bottom edge. For example, 15 < 20 items returns true.
            if (lastPosition < count || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight()) {
                return true;
            }
        } else if (direction >= 0) {
            return false;
        } else {
            // Scrolling up is possible if the first item is off screen, or if the top child starts
            // above the list's top edge.
            if (firstVisiblePosition > 0 || listView.getChildAt(0).getTop() < 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void scrollTargetBy(int deltaX, int deltaY) {
        // The horizontal delta is dropped, which matches canTargetScrollHorizontally always
        // returning false.
        this.listView.scrollListBy(deltaY);
    }
}
