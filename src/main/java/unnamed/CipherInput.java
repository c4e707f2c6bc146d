package unnamed;

import java.io.InputStream;
import java.security.SecureRandom;

/**
 * A MIME message: a part with the message headers, read from a stream or built in code.
 */
public class CipherInput extends MimePart {

    public final MailSession session;

    public CipherInput(MailSession session) {
        this.session = session;
    }

    public CipherInput(MailSession session, InputStream in) {
        super(in);
        this.session = session;
    }

    /**
     * Makes the headers match the content: MIME-Version, a Message-ID when there is none, and
     * the transfer encoding of content set in code.
     */
    public void saveChanges() {
        try {
            if (getHeader("MIME-Version") == null) {
                setHeader("MIME-Version", "1.0");
            }
            if (getHeader("Message-ID") == null) {
                String host = session == null ? null : session.getProperty("mail.host");
                setHeader("Message-ID", "<" + Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE) + "."
                        + System.currentTimeMillis() + "@" + (host == null ? "localhost" : host) + ">");
            }
            updateHeaders();
        } catch (java.io.IOException e) {
            throw new MailException("cannot update headers", e);
        }
    }
}
