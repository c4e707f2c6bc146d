/*
 * Turns each element of an ASN.1 set into a holder object and gathers the holders into a
 * CertificateStore. build and buildList walk the set in order and parse each element as
 * ElementInfo. addElement then picks the holder type from the payload's class, passing the same
 * session, stream source and signature provider (null when called from build) to each one.
 * SourceAdapter lets a StreamSource be used where an InputStreamSource is expected.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ElementListBuilder
{
    public static CertificateStore build(ASN1Set certSet, ClientSession context, InputStreamSource provider)
    {
        return buildList(certSet, context, provider, null);
    }

    public static CertificateStore buildList(ASN1Set certSet, ClientSession context, InputStreamSource provider, SignatureProvider sigProv)
    {
        ArrayList<CertificateHolder> certList = new ArrayList<>();

        // The store keeps the order of the set, and an empty set yields an empty store.
        for (int i = 0; i != certSet.size(); i++)
        {
            ElementInfo struct = ElementInfo.getInstance(certSet.getObjectAt(i));

            addElement(certList, struct, context, provider, sigProv);
        }
        
        return new CertificateStore(certList);
    }

    /**
     * A payload matching none of the four types adds nothing. An AgreementPayload is passed to
     * AgreementEntry.addEntries together with the list itself, rather than producing a single new
     * entry.
     */
    public static void addElement(List certList, ElementInfo info, ClientSession context, InputStreamSource provider, SignatureProvider sigProv)
    {
        Payload obj = info.getPayload();

        if (obj instanceof SignedRequest)
        {
            certList.add(new KeyAgreementProvider((SignedRequest)obj, context, provider, sigProv));
        }
        else if (obj instanceof KeyPayload)
        {
            certList.add(new KeyEntry((KeyPayload)obj, context, provider, sigProv));
        }
        else if (obj instanceof AgreementPayload)
        {
            AgreementEntry.addEntries(certList, (AgreementPayload)obj, context, provider, sigProv);
        }
        else if (obj instanceof SecretPayload)
        {
            certList.add(new SecretEntry((SecretPayload)obj, context, provider, sigProv));
        }
    }

    public static class SourceAdapter
        implements InputStreamSource
    {
        public ClientSession context;
        public StreamSource source;

        public SourceAdapter(ClientSession context, StreamSource source)
        {
            this.context = context;
            this.source = source;
        }

        @Override
        public InputStream openInputStream()
        {
            // The stored session plays no part in opening the stream.
            return source.openStream();
        }
    }
}
