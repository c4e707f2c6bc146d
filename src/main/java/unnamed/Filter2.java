package unnamed;

import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserMatcher;

/**
 * Decides whether a browser, described by its package, signatures and version, may be used for
 * sign-in. As a BrowserMatcher it hands the library's browser description to matchesNone.
 */
public interface Filter2 extends BrowserMatcher {

    boolean matchesNone(AppSignatureInfo appSignatureInfo);

    @Override
    default boolean matches(BrowserDescriptor descriptor) {
        return matchesNone(new AppSignatureInfo(descriptor.packageName, descriptor.signatureHashes,
                descriptor.version, descriptor.useCustomTab));
    }
}
