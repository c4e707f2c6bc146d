package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a SEQUENCE or SET being built, in the order added.
 */
public class ASN1EncodableVector {

    public final List<Payload> elements = new ArrayList<>();

    public void add(Payload element) {
        if (element == null) {
            throw new NullPointerException("'element' cannot be null");
        }
        elements.add(element);
    }

    public Payload get(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }

    public Payload[] toArray() {
        return elements.toArray(new Payload[0]);
    }
}
