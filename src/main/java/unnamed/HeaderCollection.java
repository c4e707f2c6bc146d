/*
 * Contract for a cloneable, externalizable, iterable collection of Dataset entries, looked up by
 * key or by given entries, which accepts added attributes.
 */
package unnamed;

import java.io.Externalizable;
import java.util.Iterator;
import java.util.List;

public interface HeaderCollection extends Cloneable, Iterable<Dataset>, Externalizable {

    public Dataset get(String key);

    List<Dataset> getAll(Dataset... headers);

    @Override
    Iterator<Dataset> iterator();

    AttributeType getHeaderSet();

    void addHeader(AttributeType attribute);

    int size();
}
