package unnamed;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.security.auth.Destroyable;

public class DestroyableKeySpec implements AlgorithmParameterSpec, Destroyable {
    public char[] password;
    public KeyStoreRef keyStoreRef;
    public PinPolicy pinPolicy;
    public TouchPolicy touchPolicy;
    public KeyConfig keyConfig;
    public boolean destroyed;

    @Override
    public void destroy() {
        // Zeroing the array in place clears it for every holder of this same array, but only the
        // password is wiped: the key store, policies and config fields are left as they are.
        char[] password = this.password;
        if (password != null) {
            Arrays.fill(password, (char) 0);
        }
        this.destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return this.destroyed;
    }
}
