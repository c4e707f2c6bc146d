/*
 * Encodes an add-request message, made of a root name and a collection of named datasets with
 * their values, as nested tag-length-value elements in a ByteBuffer. computeLength walks the
 * delegate's collection once and stores the encoded root name, each dataset's name bytes and the
 * content lengths of every SEQUENCE and SET in instance fields. encode then walks the same
 * collection in the same order and writes tags and lengths from those stored values. computeLength
 * must therefore run before encode, and the collection must not change between the two calls.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Wraps an AddRequestMessage and encodes it in two passes. encodedLength sizes every element and caches the
 * pieces, and encodeTo then writes those cached pieces.
 */
public final class EntryPduEncoder extends DelegatingWrapper<AddRequestMessage>
    implements AddRequestMessage
{

    public EntryPduEncoder(Codec codec, AddRequestMessage entrypdu)
    {
        super(codec, entrypdu);
    }

    /**
     * Reuses the dataset already stored under s; otherwise it creates a ModificationAttribute
     * named s, passes it to the collection's getAll and keeps it as current. setValue, addValue
     * and getValue all use currentEntry, so calling them before any selectEntry throws
     * NullPointerException.
     */
    public void selectEntry(String s)
    {
        if(getDelegate().getEntry().get(s) != null)
        {
            currentEntry = getDelegate().getEntry().get(s);
        } else
        {
            currentEntry = new ModificationAttribute(s);
            getDelegate().getEntry().getAll(currentEntry);
        }
    }

    public void setValue(String s)
    {
        currentEntry.countLabels(s);
    }

    public void addValue(byte abyte0[])
    {
        currentEntry.countBytes(new byte[][] {
            abyte0
        });
    }

    @Override
    public AddRequestMessage withProperty(CriticalMessage criticalmessage)
    {
        return (AddRequestMessage)super.withProperty(criticalmessage);
    }

    public String getValue()
    {
        return currentEntry.getId();
    }

    @Override
    public HeaderCollection getEntry()
    {
        return getDelegate().getEntry();
    }

    /**
     * Returns this wrapper rather than the delegate, so chained calls keep going through the
     * encoder.
     */
    @Override
    public AddRequestMessage applyOption(AttributeType attributetype)
    {
        getDelegate().applyOption(attributetype);
        return this;
    }

    // Computes the encoded sizes (tag + length + value) and caches them for encodeTo
    @Override
    public int computeLength()
    {
        HeaderCollection headercollection = getDelegate().getEntry();
        if(headercollection == null)
        {
            throw new IllegalArgumentException(ErrorMessages.getMessage(ErrorMessages.ERR_04481_ENTRY_NULL_VALUE));
        }
        // Each element costs one tag byte, Tlv.encodedLength(n) bytes of length field and n value
        // bytes, hence the recurring n + Tlv.encodedLength(n) + 1.
        rootNameBytes = ByteUtils2.toUtf8Bytes(headercollection.getHeaderSet().getName());
        int i = rootNameBytes.length;
        contentLength = i + Tlv.encodedLength(i) + 1;
        entriesLength = 0;
        if(headercollection.size() != 0)
        {
            entryLengths = new LinkedList<>();
            entryNameBytes = new LinkedList<>();
            attributeLengths = new LinkedList<>();
            for(Iterator iterator = headercollection.iterator(); iterator.hasNext();)
            {
                Dataset dataset = (Dataset)iterator.next();
                byte abyte0[] = ByteUtils2.toUtf8Bytes(dataset.getId());
                entryNameBytes.add(abyte0);
                int j = abyte0.length;
                int k = j + Tlv.encodedLength(j) + 1;
                int l = 0;
                if(dataset.size() != 0)
                {
                    Iterator iterator1 = dataset.iterator();
                    while(iterator1.hasNext()) 
                    {
                        ValueHolder2 valueholder2 = (ValueHolder2)iterator1.next();
                        // A value with no bytes is counted as 2: one tag byte plus a one-byte zero
                        // length.
                        if(valueholder2.getBytes() == null)
                        {
                            l += 2;
                        } else
                        {
                            int i1 = valueholder2.getBytes().length;
                            l += i1 + Tlv.encodedLength(i1) + 1;
                        }
                    }
                    k += l + Tlv.encodedLength(l) + 1;
                } else
                {
                    // An empty dataset still gets a SET holding one empty value: l is that value's
                    // 2 bytes, and k gains those 2 plus 2 for the SET's tag and one-byte length.
                    k += 4;
                    l = 2;
                }
                // The dataset's content length k and its SET length l go into lists in iteration
                // order; encode reads them back by index i.
                entriesLength += k + Tlv.encodedLength(k) + 1;
                entryLengths.add(Integer.valueOf(k));
                attributeLengths.add(Integer.valueOf(l));
            }

        }
        contentLength += entriesLength + Tlv.encodedLength(entriesLength) + 1;
        // Adds the outer tag and length field, giving the total bytes encode writes, so this is
        // the buffer size to allocate. With an empty collection entriesLength stays 0, and the
        // result covers only the root name and an empty SEQUENCE.
        return contentLength + Tlv.encodedLength(contentLength) + 1;
    }

    @Override
    public ByteBuffer encode(ByteBuffer bytebuffer)
        throws EncodeException
    {
        try
        {
            // The outer tag is the fixed byte 104; every length written below comes from fields
            // that computeLength filled.
            bytebuffer.put((byte)104);
            bytebuffer.put(Tlv.encodeInt(contentLength));
            AttributeValue2.encode(bytebuffer, rootNameBytes);
            bytebuffer.put(DerTag.SEQUENCE.getValue());
            bytebuffer.put(Tlv.encodeInt(entriesLength));
            HeaderCollection headercollection = getEntry();
            if(headercollection.size() != 0)
            {
                Iterator iterator = headercollection.iterator();
                for(int i = 0; iterator.hasNext(); i++)
                {
                    Dataset dataset = (Dataset)iterator.next();
                    bytebuffer.put(DerTag.SEQUENCE.getValue());
                    bytebuffer.put(Tlv.encodeInt(entryLengths.get(i).intValue()));
                    AttributeValue2.encode(bytebuffer, entryNameBytes.get(i));
                    bytebuffer.put(DerTag.SET.getValue());
                    bytebuffer.put(Tlv.encodeInt(attributeLengths.get(i).intValue()));
                    // Mirrors computeLength: an empty dataset is written as one empty value,
                    // matching the 4 bytes counted there.
                    if(dataset.size() != 0)
                    {
                        Iterator iterator1 = dataset.iterator();
                        while(iterator1.hasNext()) 
                        {
                            ValueHolder2 valueholder2 = (ValueHolder2)iterator1.next();
                            AttributeValue2.encode(bytebuffer, valueholder2.getBytes());
                        }
                    } else
                    {
                        AttributeValue2.encode(bytebuffer, ByteUtils2.EMPTY_BYTES);
                    }
                }

            }
        }
        catch(BufferOverflowException bufferoverflowexception)
        {
            // A buffer smaller than computeLength's result ends here as EncodeException, with the
            // bytes already put left in the buffer.
            throw new EncodeException("The PDU buffer size is too small !", bufferoverflowexception);
        }
        return bytebuffer;
    }

    @Override
    public AddRequestMessage withFlags(int i)
    {
        super.withFlags(i);
        return this;
    }

    public int contentLength;
    public int entriesLength;
    public List<Integer> entryLengths;
    public List<byte[]> entryNameBytes;
    public List<Integer> attributeLengths;
    public Dataset currentEntry;
    public byte rootNameBytes[];

}
