/*
 * Gathers X.509 CRLs that match a selector from the stores listed in PKIX parameters. findCrls
 * fetches the store list and hands it to collectCrls, which queries each store and merges the
 * results into a HashSet, so a CRL found in several stores appears once. Store errors are
 * tolerated as long as at least one store answers.
 */
package unnamed;

import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509CRLSelector;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CrlCollector
{
    /**
     * Each element must be a CrlStore or a CertStore; anything else fails the cast with
     * ClassCastException. Only the last CertStoreException is kept. Example: [failing, working]
     * returns the working store's CRLs, [failing, failing] throws the second failure, and an empty
     * list returns an empty set.
     */
    public final Collection collectCrls(X509CRLSelector selector, List certStores)
        throws WrappedException
    {
        WrappedException storeEx;
        HashSet crls;
        storeEx = null;
        boolean foundValidStore = false;
        crls = new HashSet();

        for(Iterator it = certStores.iterator(); it.hasNext();)
        {
            Object crlStoreOrCertStore = it.next();
            if(crlStoreOrCertStore instanceof CrlStore)
            {
                CrlStore crlStore = (CrlStore)crlStoreOrCertStore;
                crls.addAll(crlStore.getMatches(selector));
                foundValidStore = true;
            } else
            {
                CertStore crlStore = (CertStore)crlStoreOrCertStore;
                try
                {
                    crls.addAll(crlStore.getCRLs(selector));
                    foundValidStore = true;
                }
                catch(CertStoreException e)
                {
                    storeEx = new WrappedException("Exception searching in X.509 CRL store.", e);
                }
            }
        }

        // Only fail when no store could be searched at all
        if(!foundValidStore && storeEx != null)
        {
            throw storeEx;
        } else
        {
            return crls;
        }
    }

    public Set findCrls(X509CRLSelector selector, PKIXParameters pkixParams)
        throws WrappedException
    {
        HashSet crls = new HashSet();
        try
        {
            List crlAndCertStores = pkixParams.getCertStores();
            crls.addAll(collectCrls(selector, crlAndCertStores));
        }
        catch(WrappedException e)
        {
            // Wraps the failure once more as a complete-CRL lookup error and passes the original
            // along.
            throw new WrappedException("Exception obtaining complete CRLs.", e);
        }
        return crls;
    }
}
