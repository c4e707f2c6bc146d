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

    /**
     * The part to sign or encrypt: the message's content, with its type and the other content
     * headers.
     */
    public CipherOutput makeContentPart(CipherInput input) {
        CipherOutput part = new CipherOutput();
        part.setDataHandler(input.getDataHandler());
        for (java.util.Enumeration e = input.getAllHeaders(); e.hasMoreElements(); ) {
            MailHeader header = (MailHeader) e.nextElement();
            if (header.getName().regionMatches(true, 0, "Content-", 0, 8)) {
                part.setHeader(header.getName(), header.getValue());
            }
        }
        return part;
    }
}
