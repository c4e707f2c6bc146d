package unnamed;

/**
 * A multipart/signed entity: the signed content part, then the application/pkcs7-signature
 * part; its type names the signature protocol and the digest (micalg).
 */
public class SignedMultipart extends MimeMultipart {

    public SignedMultipart(String micalg) {
        super("signed");
        this.contentType = "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=" + micalg + "; boundary=\""
                + MimePart.getParameter(contentType, "boundary") + "\"";
    }
}
