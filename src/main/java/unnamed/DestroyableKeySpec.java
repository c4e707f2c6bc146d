/*
 * Holds parameters for a PIV key: a password, slot, PIN and touch policies, and key type. It
 * supports wiping the password through Destroyable.
 */
package unnamed;

import com.yubico.yubikit.piv.KeyType;
import com.yubico.yubikit.piv.PinPolicy;
import com.yubico.yubikit.piv.Slot;
import com.yubico.yubikit.piv.TouchPolicy;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.security.auth.Destroyable;

public class DestroyableKeySpec implements AlgorithmParameterSpec, Destroyable {
    public char[] password;
    public Slot keyStoreRef;
    public PinPolicy pinPolicy;
    public TouchPolicy touchPolicy;
    public KeyType keyConfig;
    public boolean destroyed;

    @Override
    public void destroy() {
        char[] password = this.password;
        // Zeroes the array in place, so every holder of this reference sees it wiped; a null
        // password still marks the spec destroyed.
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
