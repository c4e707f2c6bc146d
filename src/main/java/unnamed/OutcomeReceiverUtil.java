/*
 * Casts any object to Android's raw OutcomeReceiver type without checking it first.
 */
package unnamed;

import android.os.OutcomeReceiver;

public final class OutcomeReceiverUtil {
  public static OutcomeReceiver asOutcomeReceiver(Object objectValue) {
    return (OutcomeReceiver) objectValue;
  }
}
