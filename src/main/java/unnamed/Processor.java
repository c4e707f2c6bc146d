/*
 * YubiKey connection that turns one byte array into another through process. It also exposes its
 * Transport and whether it is ready.
 */
package unnamed;

import com.yubico.yubikit.core.Transport;
import com.yubico.yubikit.core.YubiKeyConnection;
import java.io.IOException;

public interface Processor extends YubiKeyConnection {
    byte[] process(byte[] bytes) throws IOException;
    Transport getHandler();
    boolean isReady();
}
