/*
 * Collects storage streams in arrival order and keeps direct references to property streams with
 * tags 2, 3 and 4 as the header, body and footer parts. getParts returns a newly allocated array
 * of the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PartCollector implements ReaderSource {
    @Override
    public StorageStream[] getParts() {
		return toArray();
	}
    public List<StorageStream> parts;
    public PropertyStream bodyPart;
    public PartCollector() {
        parts = new ArrayList<>();
    }
    @Override
    public void addPart(StorageStream storageStream) {
        // Every stream goes into the list, including those also kept as header, body or footer. A
        // later stream with the same tag replaces the earlier reference, and other tags and types
        // are only listed.
        if (storageStream.getType() == StreamType.PROPERTY) {
            switch (storageStream.getPropertyTag()) {
                case 2:
                    headerPart = (PropertyStream) storageStream;
                    break;
                case 3:
                    bodyPart = (PropertyStream) storageStream;
                    break;
                case 4:
                    footerPart = (PropertyStream) storageStream;
                    break;
            }
        }
        parts.add(storageStream);
    }
    @Override
    public void reset() {
    }
    public StorageStream[] toArray() {
        return parts.toArray(new StorageStream[0]);
    }
    public PropertyStream headerPart;
    public PropertyStream footerPart;
}
