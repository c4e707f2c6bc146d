package unnamed;

import java.util.Map;

/**
 * Makes the signed (or unsigned) attributes of a signer. The parameters hold "contentType"
 * (the content type identifier), "digestAlgID" and "digest" (the content digest).
 */
public interface SignedAttributeGenerator {

    MultiValueTable toSignedAttributes(Map parameters);
}
