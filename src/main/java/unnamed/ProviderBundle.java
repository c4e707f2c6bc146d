/*
 * Groups a name resolver, a provider lookup, a store repository and a Resolver2 so callers can
 * reach a store through one object. resolveEntry chains three of them: the session pair is
 * resolved to a provider name, that name is looked up, and the result is opened as a store entry.
 * Revocation data and readiness come straight from the checker and the repository.
 */
package unnamed;

public class ProviderBundle {

	public NameResolver nameResolver;
	public NameLookup providerLookup;
	public StoreRepository storeRepository;
	public Resolver2 revocationChecker;

	public ProviderBundle(NameResolver iNameResolver, NameLookup iProviderLookup, StoreRepository iStoreRepository, Resolver2 iRevocationChecker) {
		nameResolver = iNameResolver;
		providerLookup = iProviderLookup;
        storeRepository = iStoreRepository;
        revocationChecker = iRevocationChecker;
    }

	public X509CertificateHolder getStoreProvider() {
		return storeRepository.getProvider();
	}

	public StoreEntry resolveEntry(ClientSession reference, ClientSession name) throws ResolveException {
		final String providerName = nameResolver.resolveName(name, reference);
		return storeRepository.openEntry(providerLookup.findByName(providerName));
	}

	public StreamBundle getRevocationInfo(ClientSession reference) throws ResolveException {
		return revocationChecker.resolve(reference);
	}

    public boolean isInitialized() {
        return storeRepository.isReady();
    }
}
