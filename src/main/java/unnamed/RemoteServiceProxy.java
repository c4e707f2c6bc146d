/*
 * Thin client for Binder calls. obtainParcel starts a request parcel stamped with the descriptor,
 * the caller writes the arguments, and one of the transact methods sends the parcel and recycles
 * it. A parcel must not be used after it is passed to either method.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import lombok.SneakyThrows;

public class RemoteServiceProxy implements IInterface {

  public final IBinder binder;
  public final String descriptor;

  public RemoteServiceProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  public final Parcel obtainParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(this.descriptor);
    return data;
  }

  @Override // android.os.IInterface
  public final IBinder asBinder() {
    return this.binder;
  }

  public final void transactAndRead(int code, Parcel parcel) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      this.binder.transact(code, parcel, reply, 0);
      // Rethrows any exception the remote side wrote into the reply. The finally block recycles
      // both parcels even when transact or readException throws.
      reply.readException();
    } finally {
      parcel.recycle();
      reply.recycle();
    }
  }

  /**
   * SneakyThrows lets the checked RemoteException from transact escape without a throws clause.
   */
  @SneakyThrows
  public final void transactOneway(int code, Parcel parcel) {
    try {
      // A oneway call does not wait and there is no reply parcel.
      this.binder.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
    } finally {
      parcel.recycle();
    }
  }
}
