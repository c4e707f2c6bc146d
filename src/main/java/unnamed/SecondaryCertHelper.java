/*
 * Queues renewal of the client certificate stored on the incoming server of each account, skipping
 * accounts with a reserved id or a delegate parent. checkCertExpiry uses a stored last-check time;
 * -1 means never checked and forces a renewal request. The invalidate methods write -1 back,
 * either for all accounts or for those whose cert alias is in a list, so the next check requests a
 * new cert. loadCertificateChain opens the stored PKCS12 data so the validity dates can be read.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class SecondaryCertHelper {
    public static final String TAG = "vf";

    public static void checkCertExpiry(Context context, EmailAccount mainAccount) {
        try {
            if (!mainAccount.isReservedId() && !mainAccount.hasDelegateParent()) {
                AccountConfig incomingConfig = mainAccount.getIncomingServer(context);
                long now = System.currentTimeMillis();
                // Proceeds only when a client cert exists and it was never checked (-1) or more
                // than 86,400,000 ms, one day, has passed since the last check.
                if (incomingConfig != null && incomingConfig.clientCert != null && (incomingConfig.certExpiryCheckTime == -1 || now - incomingConfig.certExpiryCheckTime > 86400000)) {
                    FileLogger.logInfo(TAG, "Secondary account " + mainAccount.emailAddress + " needs a cert expiry check.");
                    byte[] data = Base64.decode(incomingConfig.clientCert, 0);
                    boolean needsNew = true;
                    // The renewal window is 7 to 13 days and is derived from the cert bytes, so it
                    // stays the same for a given cert. A hash of 100 gives 100 % 7 = 2, so 9 days,
                    // or 777,600,000 ms.
                    long daysInMillis = (long) ((Math.abs(Arrays.hashCode(data)) % 7) + 7);
                    long checkWindow = ((long) 86400000) * daysInMillis;
                    // A cert that was checked before is only renewed when it is not yet valid or about to expire.
                    if (incomingConfig.certExpiryCheckTime != -1) {
                        needsNew = false;
                        // If the chain cannot be loaded, certs is null, no cert is tested, and
                        // needsNew stays false.
                        X509Certificate[] certs = loadCertificateChain(data, incomingConfig.certPassword);
                        if (certs != null && certs.length > 0) {
                            for (X509Certificate cert : certs) {
                                Date certValidFrom = cert.getNotBefore();
                                Date certValidTo = cert.getNotAfter();
                                // The first cert that is not yet valid, or that ends before now
                                // plus the window, triggers renewal and stops the loop.
                                if (certValidFrom != null && certValidFrom.after(new Date(now))) {
                                    FileLogger.logInfo(TAG, "Secondary account " + mainAccount.emailAddress + " has a cert that's not yet valid based on the current time.");
                                    needsNew = true;
                                    break;
                                } else if (certValidTo != null && certValidTo.before(new Date(checkWindow + now))) {
                                    FileLogger.logInfo(TAG, "Secondary account " + mainAccount.emailAddress + " has a cert that's either expired or within the expiration window of " + (checkWindow / 86400000) + " days.");
                                    needsNew = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (needsNew) {
                        SecureEmailProvider.enqueueCert(context, mainAccount.emailAddress, incomingConfig.certAlias, incomingConfig.certPasscode, false);
                    }
                    // The check time is saved whether or not renewal was queued, which holds off
                    // the next check for a day.
                    ContentValues values = new ContentValues();
                    values.put("certLastExpiryCheckTime", Long.valueOf(now));
                    incomingConfig.update(context, values);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and dropped. If it happens before the update, the check time
            // stays unchanged and the next call tries again.
            FileLogger.logError(TAG, (Throwable) e);
        }
    }

    /**
     * Returns the chain of the first alias that holds a private key, with each entry cast to
     * X509Certificate. Returns null when no alias holds a key or when loading fails. A null
     * password fails in toCharArray, and a null chain fails on its length; both are caught and
     * also give null.
     */
    public static X509Certificate[] loadCertificateChain(byte[] certData, String password) {
        KeyStore keyStore;
        try {
            InputStream fis = new ByteArrayInputStream(certData);
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(fis, password.toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    X509Certificate[] x509Certs;
                    Certificate[] certArray = keyStore.getCertificateChain(alias);
                    x509Certs = new X509Certificate[certArray.length];
                    int i = 0;
                    for (Certificate cert : certArray) {
                        x509Certs[i] = (X509Certificate) cert;
                        i++;
                    }
                    return x509Certs;
                }
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, (Throwable) e);
        }
        return null;
    }

    public static void invalidateAllCerts(Context context) {
        List<EmailAccount> mainAccounts = EmailAccount.getAllAccounts(context);
        ContentValues values = new ContentValues();
        // -1 is the never-checked marker, which makes checkCertExpiry request a new cert on its
        // next run.
        values.put("certLastExpiryCheckTime", Long.valueOf(-1));
        for (EmailAccount mainAccount : mainAccounts) {
            if (!mainAccount.isReservedId() && !mainAccount.hasDelegateParent()) {
                Account2 acc = mainAccount.getIncomingServer(context);
                if (acc != null) {
                    acc.update(context, values);
                }
            }
        }
        ExchangeService.log("Secondary certs have been invalidated");
    }

    public static void invalidateCertsFor(Context context, String serverKeys) {
        // A null or empty key list invalidates every account.
        if (TextUtils.isEmpty(serverKeys)) {
            invalidateAllCerts(context);
            return;
        }
        // The keys are split on commas and compared whole against certAlias, with no trimming, so
        // "a, b" does not match alias "b".
        List<String> serverKeysList = Arrays.asList(serverKeys.split(","));
        List<EmailAccount> mainAccounts = EmailAccount.getAllAccounts(context);
        ContentValues values = new ContentValues();
        values.put("certLastExpiryCheckTime", Long.valueOf(-1));
        for (EmailAccount mainAccount : mainAccounts) {
            if (!mainAccount.isReservedId() && !mainAccount.hasDelegateParent()) {
                AccountConfig acc = mainAccount.getIncomingServer(context);
                if (acc != null && serverKeysList.contains(acc.certAlias)) {
                    acc.update(context, values);
                }
            }
        }
        ExchangeService.log("Secondary certs have been invalidated");
    }
}
