package unnamed;

import android.os.IInterface;

/**
 * The Play-services service broker (IGmsServiceBroker): the same-process object itself, or a
 * ServiceProxy over the broker's binder.
 */
public interface IRemoteService extends IInterface {
}
