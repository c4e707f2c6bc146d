package unnamed;

import android.os.IInterface;

/**
 * Certificate data passed over a binder as an interface.
 */
public interface CertDataWrapper extends IInterface {
}
