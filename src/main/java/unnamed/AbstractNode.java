/*
 * Passes either a RootStorage or a PoifsReader straight to BaseNode's constructor.
 */
package unnamed;

public abstract class AbstractNode extends BaseNode {

    public AbstractNode(final RootStorage document) {
        super(document);
    }

    public AbstractNode(final PoifsReader reader) {
        super(reader);
    }


}
