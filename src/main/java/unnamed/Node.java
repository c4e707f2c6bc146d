/*
 * Serializable named tree node that takes child nodes and lists them as an array.
 */
package unnamed;

import java.io.Serializable;

public interface Node extends Serializable {

    String getName();

    Node append(Node... children);

    Node[] toArray();

}
