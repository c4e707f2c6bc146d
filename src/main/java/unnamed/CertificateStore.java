package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A store of certificates, indexed by their selectors.
 */
public class CertificateStore implements Iterable {

    /**
     * Maps each selector to the list of holders carrying it, in collection order. Lookups rely on
     * the selector's equals and hashCode.
     */
    public final Map indexMap = new HashMap();

    public final List certificates;

    /**
     * Creates a certificate store from a certificate collection.
     *
     * @param certList    the collection of certificates to setup. Must not
     *                    be null (throws NullPointerException). Note that duplicates in the collection are
     *                    allowed. The collection is copied.
     */
    public CertificateStore(Collection<CertificateHolder> certList) {

        //index by selector
        for (Iterator i = certList.iterator(); i.hasNext(); ) {
            // Duplicates are kept, so the same holder can appear twice under one selector.
            CertificateHolder ch = (CertificateHolder) i.next();
            CertificateSelector c = ch.getSelector();
            ArrayList ch_ent = (ArrayList) indexMap.get(c);
            if (ch_ent == null) {
                ch_ent = new ArrayList(1);
                indexMap.put(c, ch_ent);
            }
            ch_ent.add(ch);
        }

        // The list is copied after indexing, so later changes to certList do not reach the store.
        certificates = new ArrayList(certList);
    }

    /**
     * Returns first of matched certificates.
     *
     * @param selector the selector to use. Cannot be null.
     * @return the first certificate, or null if none selected
     */
    public CertificateHolder getFirstMatch(CertificateSelector selector) {
        Collection<CertificateHolder> results = getMatches(selector);
        // For a name-plus-key-identifier selector, the first result comes from the name and serial
        // lookup.
        if (results.size() == 0)
            return null;
        else
            return results.iterator().next();
    }


    /**
     * Returns all certificates from the store.
     *
     * @return all certificate holders in a new collection of CertificateHolder instances.
     */
    public Collection<CertificateHolder> getAll() {
        // Each call returns a new list. Changing it, or removing through iterator(), leaves the
        // store untouched.
        return new ArrayList(certificates);
    }


    /**
     * Returns all the certificates that match the specified selector.
     *
     * @param selector the selection criteria. Cannot be null.
     * @return the collection with results. Never null, can have zero size
     */
    public Collection<CertificateHolder> getMatches(CertificateSelector selector) {
        if (selector instanceof IdentifierSelector) {
            final IdentifierSelector ms = (IdentifierSelector) selector;
            final Name name = ms.getName();
            final byte[] id = ms.getKeyIdentifier();
            // with both a name and a key identifier, combine the matches of each part
            if (name != null && id != null) {
                final List selection = new ArrayList();

                // Name-and-serial matches are added first, then key-identifier matches. A holder
                // matching both parts is returned twice.
                final Collection sub_group_nm = getMatches(new IdentifierSelector(name, ms.getSerialNumber()));
                if (sub_group_nm != null)
                    selection.addAll(sub_group_nm);

                final Collection sub_group_id = getMatches(new IdentifierSelector(id));
                if (sub_group_id != null)
                    selection.addAll(sub_group_id);

                return selection;
            }
        }


        // Exact key lookup. A copy is returned so that callers cannot alter the index.
        final Collection results = (ArrayList) indexMap.get(selector);
        if (results == null)
            return new ArrayList();
        else
            return new ArrayList(results);
    }

    /**
     * Returns iterator that enumerates all certificates from the store.
     *
     * @return the iterator that returns all certificates from the store.
     */
    @Override
    public Iterator<CertificateHolder> iterator() {
        return getAll().iterator();
    }
}
