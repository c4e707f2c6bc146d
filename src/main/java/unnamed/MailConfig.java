package unnamed;

import com.yubico.yubikit.core.YubiKeyConnection;

/**
 * Declares nothing itself; every member comes from YubiKeyConnection.
 */
public interface MailConfig extends YubiKeyConnection {}
