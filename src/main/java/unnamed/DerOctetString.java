/*
 * Holds a tag number, a constructed flag and raw content bytes, and writes them as one tagged
 * element through ASN1Output. The second constructor builds the contents by concatenating the DER
 * encodings of a vector's elements.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DerOctetString extends Asn1Object
{

    public DerOctetString(boolean constructed, int i, byte contents[])
    {
        this.constructed = constructed;
        tagNo = i;
        this.contents = contents;
    }

    @Override
    public int hashCode()
    {
        boolean flag = constructed;
        int i = 0;
        if(flag)
            i = 1;
        // The flag contributes 0 or 1, so constructed true with tagNo 5 gives 1 ^ 5 = 4, which is
        // then XORed with the content hash.
        return i ^ tagNo ^ ByteArrayUtils.hashCode(contents);
    }

    @Override
    public boolean asn1Equals(Asn1Object asn1object)
    {
        if(!(asn1object instanceof DerOctetString))
            return false;
        DerOctetString derOctetString1 = (DerOctetString)asn1object;
        return constructed == derOctetString1.constructed && tagNo == derOctetString1.tagNo && ByteArrayUtils.areEqual(contents, derOctetString1.contents);
    }

    @Override
    public void encode(ASN1Output ASN1Output)
        throws IOException
    {
        int i;
        // The flags argument is 96 when constructed and 64 otherwise, so this same flag also feeds
        // asn1Equals and hashCode.
        if(constructed)
            i = 96;
        else
            i = 64;
        ASN1Output.writeEncoded(i, tagNo, contents);
    }

    @Override
    public int encodedLength()
    {
        // Total size is the tag bytes plus the length-field bytes plus the contents; for example,
        // 10 content bytes add 10 on top of both header parts.
        return LengthUtils.calculateTagLength(tagNo) + LengthUtils.calculateBodyLength(contents.length) + contents.length;
    }

    @Override
    public boolean isConstructed()
    {
        return constructed;
    }

    public DerOctetString(int i, ASN1EncodableVector asn1encodablevector)
    {
        tagNo = i;
        constructed = true;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        for(int j = 0; j != asn1encodablevector.size(); j++)
            try
            {
                byte encoded[] = ((Asn1Encodable)asn1encodablevector.get(j)).encode("DER");
                bytearrayoutputstream.write(encoded);
            }
            catch(IOException ioexception)
            {
                // Any element that fails to encode aborts construction with an exception that
                // needs no throws clause.
                throw new ByteSourceException("malformed object: " + ioexception, ioexception);
            }

        contents = bytearrayoutputstream.toByteArray();
    }

    public final boolean constructed;
    public final byte contents[];
    public final int tagNo;
}
