package unnamed;

import android.os.RemoteException;

/**
 * An operation on two arguments that hands back nothing; a call on a remote service may fail with a
 * RemoteException.
 */
public interface PairConsumer<T, U> {

    void accept(T first, U second) throws RemoteException;
}
