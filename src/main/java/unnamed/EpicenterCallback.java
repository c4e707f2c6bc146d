package unnamed;

import android.graphics.Rect;

/**
 * Gives the area a transition moves from or towards.
 */
public abstract class EpicenterCallback {
    public abstract Rect onGetEpicenter(Transition2 transition);
}
