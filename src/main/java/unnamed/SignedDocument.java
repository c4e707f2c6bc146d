/*
 * Holds a fixed list of signer informations. The constructor and getSigners both copy, so the
 * caller's collection and the returned one stay separate from this list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The signers of a signed content.
 */
public class SignedDocument {

    public final List<SignerInformation> signers;

    public SignedDocument(Collection<SignerInformation> signers) {
        this.signers = new ArrayList<>(signers);
    }

    public Collection<SignerInformation> getSigners() {
        return new ArrayList<>(signers);
    }

    public int size() {
        return signers.size();
    }
}
