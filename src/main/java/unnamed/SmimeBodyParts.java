package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Decrypted or unwrapped S/MIME content as a body part.
 */
public final class SmimeBodyParts {

    public static CipherOutput toBodyPart(byte[] content) {
        return new CipherOutput(new ByteArrayInputStream(content));
    }
}
