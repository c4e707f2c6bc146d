package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SmimeGenerator {
    public boolean enabled = true;

    public String encoding = "base64";

    // Cipher id to algorithm name
    public static Map algorithms = new HashMap();

    static {
        // Three cipher ids share the name AES, so the name alone cannot tell them apart.
        algorithms.put(CipherConstants.DESEDE_CIPHER_ID, "DESEDE");
        algorithms.put(CipherConstants.AES_CIPHER_ID, "AES");
        algorithms.put(CipherConstants.SECOND_AES_CIPHER_ID, "AES");
        algorithms.put(CipherConstants.THIRD_AES_CIPHER_ID, "AES");
    }

    public CipherOutput makeContentPart(CipherInput input) {
        throw null;
    }
}
