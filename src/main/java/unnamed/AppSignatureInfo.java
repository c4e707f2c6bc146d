/*
 * Holds an app's identity for comparison: package name, version name, debug flag, and a set of
 * SHA-512 digests of its signatures, each Base64-encoded. The PackageInfo constructor hashes the
 * package's signatures through hashSignatures and then hands off to the field constructor. equals
 * and hashCode use all four fields, so two instances match only when name, version, flag and
 * digest set all agree.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class AppSignatureInfo {
    public final String                 packageName;
    /**
     * One digest string per distinct signature; identical signatures collapse into a single entry.
     */
    public final Set<String>            signatureHashes;
    public final String                  versionName;
    public final Boolean                 debuggable;

    public AppSignatureInfo(final PackageInfo packageInfo, final boolean debuggable) {
        this(packageInfo.packageName, hashSignatures(packageInfo.signatures),
                packageInfo.versionName, debuggable);
    }

    public static String hashSignature(final Signature signature) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            final byte[] hash = messageDigest.digest(signature.toByteArray());
            // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP drops line breaks, so each
            // 64-byte digest becomes one 88-character string including "==" padding.
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (final NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no checked-exception handling.
            throw new IllegalStateException("Platform does not supportSHA-512 hashing");
        }
    }

    public static Set<String> hashSignatures(final Signature[] signatures) {
        // An empty signature array yields an empty set.
        final Set<String> result = new HashSet<>();
        for (final Signature signature : signatures) {
            result.add(hashSignature(signature));
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || !(obj instanceof AppSignatureInfo)) {
            return false;
        }

        final AppSignatureInfo info = (AppSignatureInfo) obj;
        return packageName.equals(info.packageName)
                && versionName.equals(info.versionName)
                && debuggable == info.debuggable
                && signatureHashes.equals(info.signatureHashes);
    }

    @Override
    public int hashCode() {
        int hash = packageName.hashCode();
        // Each field is folded in by multiplying the running hash by 92821 before adding; int
        // overflow wraps silently.
        hash = hash * 92821 + versionName.hashCode();
        hash = hash * 92821 + (debuggable ? 1 : 0);
        for (final String signatureHash : signatureHashes) {
            hash = hash * 92821 + signatureHash.hashCode();
        }
        return hash;
    }

    public AppSignatureInfo(
            final String packageName,
            final Set<String> signatureHashes,
            final String versionName,
            final boolean debuggable
    ) {
        this.packageName = packageName;
        this.signatureHashes = signatureHashes;
        this.versionName = versionName;
        this.debuggable = debuggable;
    }
}
