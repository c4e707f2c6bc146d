/*
 * Bundles a permission-screen type, a version, a list of requested permissions and four text
 * fields, and converts it to and from bytes with Java object streams. serialize writes the type's
 * ordinal and the version as ints, then the list and the strings as objects; deserialize reads
 * them back in that same order, so the two methods must change together. Null text fields are
 * written as empty strings, since serialize reads through the getters.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransferPacket implements Serializable {

    public PermissionScreen type;
    public List<String> requestPermission;
    public int version;
    public String label;
    public String description;
    public String content;
    public String extra;

    public TransferPacket(final PermissionScreen type,
                          final int version,
                          final List<String> requestPermission,
                          final String label,
                          final String description,
                          final String content,
                          final String extra) {
        this.type = type;
        this.version = version;
        this.requestPermission = requestPermission;
        this.label = label;
        this.description = description;
        this.content = content;
        this.extra = extra;
    }

    public PermissionScreen getType() {
        return type;
    }

    public List<String> getItems() {
        return requestPermission;
    }

    /**
     * Throws NullPointerException when requestPermission is null.
     */
    public String[] getItemsArray() {
        return requestPermission.toArray(new String[0]);
    }

    public int getVersion() {
        return version;
    }

    /**
     * serialize reads through this getter, so a null label becomes "" after a round trip; the same
     * holds for content, description and extra.
     */
    public String getLabel() {
        return (label != null) ? label : "";
    }

    public String getContent() {
        return (content != null) ? content : "";
    }

    public String getDescription() {
        return (description != null) ? description : "";
    }

    public String getExtra() {
        return (extra != null) ? extra : "";
    }

    public static byte[] serialize(final TransferPacket transferPacket) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bos);
        // The enum is stored by its ordinal, so reordering PermissionScreen constants changes what
        // existing bytes decode to.
        out.writeInt(transferPacket.getType().ordinal());
        out.writeInt(transferPacket.getVersion());
        // The list must be an ArrayList of Strings, because deserialize casts to ArrayList and
        // only accepts those two classes in the stream.
        out.writeObject(transferPacket.getItems());
        out.writeObject(transferPacket.getLabel());
        out.writeObject(transferPacket.getDescription());
        out.writeObject(transferPacket.getContent());
        out.writeObject(transferPacket.getExtra());
        out.flush();
        return bos.toByteArray();
    }

    public static TransferPacket deserialize(final byte[] data) throws IOException, ClassNotFoundException {
        final TransferPacket tp = new TransferPacket();
        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
        final ObjectInputStream in = new ObjectInputStream(bis) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                final String name = desc.getName();
                // Any class descriptor other than ArrayList or String raises InvalidClassException
                // before that class is resolved, so the stream can only build those two types.
                if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in transfer packet");
                }
                return super.resolveClass(desc);
            }
        };
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        tp.type = PermissionScreen.values()[in.readInt()];
        tp.version = in.readInt();
        tp.requestPermission = (ArrayList<String>) in.readObject();
        tp.label = (String) in.readObject();
        tp.description = (String) in.readObject();
        tp.content = (String) in.readObject();
        tp.extra = (String) in.readObject();
        return tp;
    }

    /**
     * Used by deserialize, which fills each field directly after reading it.
     */
    public TransferPacket() {
        // do nothing
    }

}
