/*
 * Represents a tagged ASN.1 name choice as a tag number plus its payload. getInstance turns a
 * TaggedObject, or encoded bytes parsed into one, into a GeneralName by reading the payload type
 * that the tag number calls for. getPrimitive reverses this by wrapping the payload under the same
 * tag again. toString renders the tag followed by a readable form of the payload.
 */
package unnamed;

import java.io.IOException;

public class GeneralName
    extends Asn1Encodable
    implements Holder
{
    public Payload name;
    public int tag;

    public GeneralName(
        int         tag,
        Payload name)
    {
        this.name = name;
        this.tag = tag;
    }
    public static GeneralName getInstance(
        Object  obj)
    {
        // A null argument returns null, and an existing GeneralName is returned unchanged.
        if (obj == null || obj instanceof GeneralName)
        {
            return (GeneralName)obj;
        }

        if (obj instanceof TaggedObject)
        {
            TaggedObject tagObj = (TaggedObject)obj;
            int tag = tagObj.getTagNo();

            // Tags 0 and 5 hold sequences, and tags 1, 2 and 6 hold ASCII strings. Tags 7 and 8
            // hold their own implicitly tagged types, and tag 4 is read with explicit tagging. Tag
            // 3 is rejected. Any other tag number falls out of the switch and ends at the final
            // exception.
            switch (tag)
            {
            case 5:
                return new GeneralName(tag, ASN1Sequence.getInstance(tagObj, false));
            case 0:
                return new GeneralName(tag, ASN1Sequence.getInstance(tagObj, false));
            case 1:
                return new GeneralName(tag, AsciiString.getInstance(tagObj, false));
            case 2:
                return new GeneralName(tag, AsciiString.getInstance(tagObj, false));
            case 3:
                throw new IllegalArgumentException("unknown tag: " + tag);
            case 4:
                return new GeneralName(tag, Name.getInstance(tagObj, true));
            case 6:
                return new GeneralName(tag, AsciiString.getInstance(tagObj, false));
            case 7:
                return new GeneralName(tag, IssuerSerialObject.getInstance(tagObj, false));
            case 8:
                return new GeneralName(tag, ObjectIdentifier.getInstance(tagObj, false));
            }
        }
        if (obj instanceof byte[])
        {
            try
            {
                // The bytes must decode to a TaggedObject, since anything else reaches the final
                // exception through this recursive call. A decoding failure becomes
                // IllegalArgumentException and the IOException is dropped.
                return getInstance(Asn1Object.fromByteArray((byte[])obj));
            }
            catch (IOException e)
            {
                throw new IllegalArgumentException("unable to parse encoded general name");
            }
        }
        // obj cannot be null here, because the first check already returned for null.
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    @Override
    public Asn1Object getPrimitive()
    {
        if (tag == 4)    // directoryName is explicitly tagged
        {
            return new TaggedObjectWrapper(true, tag, name);
        }
        else
        {
            // implicitly tagged
            return new TaggedObjectWrapper(false, tag, name);
        }
    }

    public int getTagNo()
    {
        return tag;
    }

    public Payload getName3()
    {
        return name;
    }

    @Override
    public String toString()
    {
        StringBuffer   buf = new StringBuffer();

        buf.append(tag);
        buf.append(": ");

        // Tag 3 is printed with plain toString, although getInstance never yields it; only the
        // constructor can create one. Tags 1, 2 and 6 are read back through AsciiString, so a tag
        // 2 payload holding text t prints as "2: t".
        switch (tag)
        {
        case 5:
        case 0:
        case 3:
            buf.append(name.toString());
            break;
        case 2:
        case 1:
        case 6:
            buf.append(AsciiString.getInstance(name).getString());
            break;
        case 4:
            buf.append(Name.getInstance(name).toString());
            break;
        default:
            buf.append(name.toString());
        }

        return buf.toString();
    }

}
