/*
 * Turns the default display's rotation and size into a fixed ActivityInfo orientation, so an
 * activity can be locked the way it is currently shown.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;

public class ScreenOrientation {
    public static final String TAG = "F3";

    public static int getScreenOrientation(Activity activity) {
        Display display = null;
        int displayRotation;
        Point point;

        display = activity.getWindowManager().getDefaultDisplay();
        displayRotation = display.getRotation();
        point = new Point();
        display.getSize(point);

        if (displayRotation == Surface.ROTATION_0
                || displayRotation == Surface.ROTATION_180) {
            // At rotation 0 or 180, a tall size means portrait is the natural orientation; 180
            // flips it to reverse portrait, and a wide size gives landscape or reverse landscape.
            if (point.x <= point.y) {
                return displayRotation == Surface.ROTATION_0
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            return displayRotation == Surface.ROTATION_0
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        // any other rotation (90 or 270 degrees)
        if (point.x <= point.y) {
            // At 90 or 270 the axes are swapped. Example: rotation 90 with size 800x1280 gives
            // reverse portrait, and rotation 270 with 1280x800 gives reverse landscape.
            return displayRotation == Surface.ROTATION_90
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return displayRotation == Surface.ROTATION_90
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

	/**
	 * Failures are only logged: an IllegalStateException as a warning with its message, anything
	 * else as an error.
	 */
	public static void lockScreenOrientation(Activity activity) {
		try {
			activity.setRequestedOrientation(getScreenOrientation(activity));
		} catch(IllegalStateException e) {
			FileLogger.logWarning(TAG, e.getMessage());
		} catch(Exception e) {
			FileLogger.logError(TAG, e);
		}
	}
}
