/*
 * Binder interface that reports a service call's success or failure as a Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface ServiceCallback2 extends IInterface {
    void onSuccess(Bundle bundle);

    void onFailure(Bundle bundle);
}
