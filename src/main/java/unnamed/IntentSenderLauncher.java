package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * An interface to launch IntentSenders through
 * {@link #startIntentSender(IntentSender, int, Intent, int, int, int, Bundle)}.
 */
public interface IntentSenderLauncher {
	/**
	 * Launches the given intent sender for a result.
	 *
	 * @param intent        The IntentSender to launch.
	 * @param requestCode   Request code for this call.
	 * @param fillInIntent  Intent to populate with fillInIntent data
	 * @param flagsMask     Intent flags in the original IntentSender that you would
	 *                      like to change.
	 * @param flagsValues   Desired values for any bits set in flagsMask
	 * @param extraFlags    Extra flags.
	 * @param options       additional options for how the Activity should be started.
	 */

	void startIntentSender(IntentSender intent, int requestCode, Intent fillInIntent,
	                       int flagsMask, int flagsValues, int extraFlags, Bundle options
	) throws IntentSender.SendIntentException;
}
