package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The values captured for one side (start or end) of a scene change, by view.
 */
public class TransitionValuesMaps {
    public final Map<View, TransitionValues> viewValues = new HashMap<>();
}
