package unnamed;

import android.os.IInterface;

/**
 * Gives a signing certificate's data and its hash.
 */
public interface CertInterface extends IInterface {

    CertDataWrapper getCertData();

    int getCertHash();
}
