package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import lombok.SneakyThrows;

public class RemoteServiceProxy implements IInterface {

  public final IBinder binder;
  public final String descriptor;

  public RemoteServiceProxy(IBinder binder, String str) {
    this.binder = binder;
    this.descriptor = str;
  }

  public final Parcel obtainParcel() {
    Parcel obtain = Parcel.obtain();
    // The interface token goes first; callers append arguments after it.
    obtain.writeInterfaceToken(this.descriptor);
    return obtain;
  }

  @Override // android.os.IInterface
  public final IBinder asBinder() {
    return this.binder;
  }

  /**
   * Both parcels are recycled even on failure, so the caller must not touch the parcel afterwards.
   * readException rethrows an error reported by the remote side.
   */
  public final void transactAndRead(int i, Parcel parcel) throws RemoteException {
    Parcel obtain = Parcel.obtain();
    try {
      this.binder.transact(i, parcel, obtain, 0);
      obtain.readException();
    } finally {
      parcel.recycle();
      obtain.recycle();
    }
  }

  /**
   * Lets RemoteException pass without being declared.
   */
  @SneakyThrows
  public final void transactOneway(int i, Parcel parcel) {
    try {
      // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait and there is no reply parcel.
      this.binder.transact(i, parcel, null, 1);
    } finally {
      parcel.recycle();
    }
  }
}
