package unnamed;

import android.os.Bundle;

/**
 * A credential of a type without its own class: the type and data as they came.
 */
public final class GenericCredential extends Credential {

    public GenericCredential(String type, Bundle data) {
        super(type, data);
    }
}
