/*
 * Base for mail, calendar and contact sync tasks run on their own threads: subclasses supply the
 * request, the sync step and the target, while this class runs the loop, maps results to status
 * codes and reports them. Certificate and header state is static and shared by all tasks: accepted
 * certificates are loaded into one keystore that each SSL context trusts, and the hostname
 * verifier's trusted hosts come from the stored host decisions. When a connection fails on an
 * untrusted certificate or hostname, the account's policy decides whether to store an accept or
 * reject decision or show a notification. Per-account locks and latches order work across tasks of
 * the same account.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.zalrenex.maas360.exchange.ExchangeService;
import com.zalrenex.maas360.exchange.InvalidCertConfirmationActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.time.FastDateFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EasSyncTask implements Runnable {
    public static final String logTag = "E1";
    public static String serverUrl;
    /**
     * Replaced together with acceptedCertStore, only inside the class-locked reloadAcceptedCerts,
     * so the list always describes the certificates in that keystore.
     */
    public static List<Pair<String, byte[]>> acceptedCerts = new ArrayList<>();
    public static KeyStore acceptedCertStore;
    public String schemeOverride = null;
    public static String fallbackHeadersJson;
    /**
     * The pattern gives 14 digits, with kk as hours 1 to 24, always in GMT so every device yields
     * the same prefix for the same instant.
     */
    public static final FastDateFormat timestampFormat = FastDateFormat.getInstance("MMddyyyykkmmss", TimeZone.getTimeZone("GMT"), Locale.ENGLISH);
    public String hostname;
    /**
     * Result code of the last sync: 0 success, and 1, 2, 4, 5 and 6 each pick their own status in
     * run(), while any other value reports the generic error status.
     */
    public int syncResult = 0;
    public int syncFlags;
    public int errorCount = 0;
    /**
     * When this reaches 6 or more run() reports the start to the callback even if the target
     * doesn't match, and at 7 a failed sync also reports every queued folder item.
     */
    public volatile int retryCount = 0;
    public EmailAccount account;
    public String accountName;
    public long mailboxId;
    public Mailbox2 mailbox;
    public ContentResolver contentResolver;
    public Context context;
    public volatile boolean stopped = false;
    public final Object syncLock = new Object();
    /**
     * Nonzero while a user request is pending; run() clears it before each pass and repeats the
     * pass if it is set again during performSync.
     */
    public volatile long userRequestFlag = 0;
    public LinkedBlockingQueue<TimestampedEvent> requestQueue = new LinkedBlockingQueue<>();
    public boolean valid = true;
    public boolean useHttps = true;
    public boolean allowUntrusted = false;
    public AccountConfig policy = null;
    public KeyManager keyManager = null;
    public byte[] keyManagerHash = null;
    public String syncRequestId = null;
    public volatile Thread syncThread;
    public boolean upsyncFailed = false;
    public int upsyncFailureCount = 0;
    public String userName;
    public String accountEmail;
    public String password;
    public static final HostnameVerifier hostnameVerifier = new CertHostnameVerifier();
    /**
     * One lock per account id, made on first use in manageConnectionLock and never removed, so
     * every task of an account shares the same lock.
     */
    public static final HashMap<Long, ReentrantLock> connectionLocks = new HashMap<>();
    public static HashMap<Long, Object> unusedLockMap = new HashMap<>();
    /**
     * At most one latch per account, made by createSyncLatch and taken out by releaseSyncLatch,
     * which lets awaitSyncLatch callers go on.
     */
    public static ConcurrentHashMap<Long, CountDownLatch> syncLatches = new ConcurrentHashMap<>();

    /**
     * A User-Agent from the configured headers wins; only when none is found is one built from the
     * app name and version, which is empty if the version lookup fails.
     */
    public static String getUserAgent(EasSyncTask task) {
        String userAgent = getUserAgentFromHeaders(task.context);
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "MaaS360-" + task.context.getString(R.string.english_app_name) + "-Android/" + getAppVersion(task.context);
        }
        return userAgent;
    }

    /**
     * Stored headers take precedence over the fallback set by setFallbackHeadersJson. Each entry
     * of the array is itself a JSON string of a one-key object, and only that first key is read;
     * the first key equal to User-Agent in any case gives the result, and bad JSON is logged and
     * yields null.
     */
    public static String getUserAgentFromHeaders(Context context) {
        String headersJson = SyncOptions.getHeadersJson(context);
        if (headersJson == null) {
            headersJson = fallbackHeadersJson;
        }
        if (headersJson != null) {
            try {
                JSONObject headersObjectJson = new JSONObject(headersJson);
                if (headersObjectJson.has("headers")) {
                    JSONArray headersJsonArray = headersObjectJson.getJSONArray("headers");
                    for (int i = 0; i < headersJsonArray.length(); i++) {
                        JSONObject headerJson = new JSONObject(headersJsonArray.getString(i));
                        String headerKey = headerJson.keys().next();
                        if (!TextUtils.isEmpty(headerKey) && headerKey.equalsIgnoreCase("User-Agent")) {
                            return headerJson.getString(headerKey);
                        }
                    }
                }
            } catch (JSONException e) {
                FileLogger.logError(logTag, e);
            }
        }
        return null;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * The verifier's state from the previous host is cleared so its last check result can't apply
     * to the new server.
     */
    public static void setServerUrl(String serverUrl) {
        EasSyncTask.serverUrl = serverUrl;
        ((CertHostnameVerifier) hostnameVerifier).reset();
    }

    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.logError(logTag, e, "Could not retrieve package version.");
        }
        return versionName;
    }

    /**
     * Compares by count and containment, so order doesn't matter: old [A, B] and new [B, A] have
     * the same size and new contains all of old, giving false. A null list counts as empty on the
     * other side, so null against an empty list gives false.
     */
    public static boolean certListChanged(List<Pair<String, byte[]>> oldList, List<Pair<String, byte[]>> newList) {
        if (oldList == null) {
            return newList != null && !newList.isEmpty();
        } else {
            if (newList == null) {
                return !oldList.isEmpty();
            } else if (oldList.size() != newList.size()) {
                return true;
            } else {
                return !newList.containsAll(oldList);
            }
        }
    }

    public static void ensureOutbox(Context context, long accountId, Account2.EmailMessage2 message) {
        Mailbox2 outbox;
        // Only the outbox's making holds the class's lock: the sync service builds tasks (reloadAcceptedCerts) while
        // it holds syncLock, which the save (its change listener) and the request below wait for
        synchronized (EasSyncTask.class) {
            outbox = Mailbox2.findMailbox(context, accountId, 4);
            if (outbox == null) {
                outbox = Mailbox2.createOfType(accountId, 4, context.getString(R.string.mailbox_name_server_outbox));
                outbox.save(context);
            }
        }
        // Moving the message into the outbox of the given account before saving is what lets the
        // outbox sync below pick it up.
        message.mailboxKey = outbox.id;
        message.accountKey = accountId;
        message.save(context);
        // The sync service doesn't hear a saved message (syncedMessage): it is asked to send, as for a composed mail
        ExchangeService.startManualSync(outbox.id, 2, null);
    }

    public static void setFallbackHeadersJson(String jsonString) {
        fallbackHeadersJson = jsonString;
    }

    /**
     * An existing latch is kept, not replaced, so threads already waiting on it are still released
     * by the next releaseSyncLatch.
     */
    public static void createSyncLatch(EmailAccount account) {
        synchronized (syncLatches) {
            if (!syncLatches.containsKey(account.id)) {
                syncLatches.put(account.id, new CountDownLatch(1));
            }
        }
    }

    public static void releaseSyncLatch(EmailAccount account) {
        synchronized (syncLatches) {
            if (syncLatches.containsKey(account.id)) {
                FileLogger.logInfo(logTag, "Signaling completion of folder sync for account:" + account.id);
                // Removing and counting down under the same monitor means a later createSyncLatch
                // makes a fresh latch rather than reusing one that has already opened.
                syncLatches.remove(Long.valueOf(account.id)).countDown();
            }
        }
    }

    /**
     * Rebuilds the shared keystore only when none exists yet or the stored list changed, so most
     * calls cost one load of the list. Each entry's bytes are parsed as X.509 under its alias; if
     * any step throws, the error is logged and the previous list and keystore stay, so the next
     * call tries again.
     */
    public static synchronized void reloadAcceptedCerts(Context context) {
        List<Pair<String, byte[]>> certs = Account2.CertStore.load(context);
        if (acceptedCertStore == null || certListChanged(acceptedCerts, certs)) {
            FileLogger.logInfo(logTag,
                    "Updating accepted certs keystore. Total accepted certs=" + (certs != null ? Integer.valueOf(certs.size()) : "null"));
            String keystoreType = KeyStore.getDefaultType();
            try {
                KeyStore keystore = KeyStore.getInstance(keystoreType);
                // Loading with null creates an empty keystore, which must happen before entries
                // can be set.
                keystore.load(null, null);
                for (Pair<String, byte[]> newCert : certs) {
                    keystore.setCertificateEntry(newCert.first, (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(newCert.second)));
                }
                acceptedCerts = certs;
                acceptedCertStore = keystore;
            } catch (Exception e) {
                FileLogger.logError(logTag, e);
            }
        }
    }

    /**
     * Builds a throwaway task through the no-argument constructor just to call onInitialSync; a
     * class that can't be built gives null rather than an exception.
     */
    public static Bundle runInitialSync(Class<? extends EasSyncTask> clazz, AccountConfig policy, Context context) {
        try {
            return clazz.newInstance().onInitialSync(policy, context, null);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InstantiationException e2) {
            return null;
        }
    }

    /**
     * Both null and empty fall back to the fixed default server.
     */
    public static final String withDefaultUrl(String url) {
        return !TextUtils.isEmpty(url) ? url : "https://outlook.office365.com/";
    }

    public EasSyncTask(String target) {
    }

    /**
     * A task missing its account or receive settings is marked invalid and leaves its SSL settings
     * at their defaults. Flag bit 1 turns on HTTPS and bit 8 allows untrusted certificates, so
     * flags 9 set both and flags 8 gives plain HTTP with untrusted allowed.
     */
    public EasSyncTask(Context _context, Mailbox2 mailbox) {
        boolean allowUntrusted = false;
        this.context = _context;
        this.mailbox = mailbox;
        this.mailboxId = mailbox.id;
        this.accountName = mailbox.displayName;
        this.account = EmailAccount.getAccountById(_context, mailbox.accountKey);
        this.contentResolver = _context.getContentResolver();
        if (this.account == null) {
            this.valid = false;
            return;
        }
        AccountConfig accountConfig = AccountConfig.loadById(_context, this.account.hostAuthKeyRecv);
        if (accountConfig == null) {
            this.valid = false;
            return;
        }
        this.useHttps = (accountConfig.flags & 1) != 0;
        if ((accountConfig.flags & 8) != 0) {
            allowUntrusted = true;
        }
        this.allowUntrusted = allowUntrusted;
        // Shared certificate and trusted host state is refreshed here so the first connection of
        // this task sees decisions stored since the last task was built.
        reloadAcceptedCerts(this.context);
        updateHostnameVerifier();
    }

    /**
     * Waits at most ten minutes for the account's folder sync latch; with no latch it returns at
     * once, and an interrupt is logged and the caller goes on as if the wait ended.
     */
    public static final void awaitSyncLatch(EmailAccount account) {
        CountDownLatch latch;
        synchronized (syncLatches) {
            latch = syncLatches.get(account.id);
        }
        if (latch != null) {
            FileLogger.logInfo(logTag,
                    "Found account latch for id: " + account.id + " will wait for until account sync to complete for maximum of 10 minutes");
            try {
                latch.await(10, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                FileLogger.logError(logTag, "waiting on latch interrupted");
            }
            FileLogger.logInfo(logTag, "Finished waiting, now proceeding to sync");
        }
    }

    public Object getSyncLock() {
        return this.syncLock;
    }

    /**
     * Builds the task for the account's root mailbox (type 0), picking the class by whether the
     * account uses web services; no root mailbox gives null.
     */
    public static EasSyncTask createForAccount(Context context, long accountId) {
        boolean isNonWebServiceAccount = EmailAccount.getAccountById(context, accountId).isNonEwsAccount();
        Mailbox2 rootMailbox = Mailbox2.findMailbox(context, accountId, 0);
        if (rootMailbox != null) {
            return isNonWebServiceAccount ? new ReaderOptions(context, rootMailbox) : new EwsSyncService(context, rootMailbox);
        } else {
            return null;
        }
    }

    /**
     * Picks the subclass by mailbox type: 4 gets an outbox sender, 68 a mailbox sync, any other
     * type the general sync service, each in a web-service and a non-web-service form.
     */
    public static EasSyncTask createSyncTask(Context context, Mailbox2 target) {
        EmailAccount account = EmailAccount.getAccountById(context, target.accountKey);
        boolean isNonWebServiceAccount = account.isNonEwsAccount();
        boolean isDelegate = account.hasDelegateParent();
        switch (target.type) {
            case 4:
                return isNonWebServiceAccount ? new ActiveSyncOutboxService(context, target) : new EwsOutboxService(context, target);
            case 68:
                return isNonWebServiceAccount ? new ActiveSyncMailboxSync(context, target) : isDelegate ? new EwsMailboxSync(context, target) : new EwsMailboxSync(context, target);
            default:
                return isNonWebServiceAccount ? new ReaderOptions(context, target) : new EwsSyncService(context, target);
        }
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public void clearRequestQueue() {
        this.requestQueue.clear();
    }

    public boolean hasPendingRequests() {
        return !this.requestQueue.isEmpty();
    }

    /**
     * Duplicates are dropped by equals, so an event already queued is not queued twice; the check
     * and offer are two steps, not one atomic one.
     */
    public void enqueueRequest(TimestampedEvent event) {
        if (!this.requestQueue.contains(event)) {
            this.requestQueue.offer(event);
        }
    }

    /**
     * Flow: shouldSync and stopped gate the run, then traffic is tagged by mailbox type, one
     * request is built and performSync runs, repeating while a user request arrives mid-pass. Each
     * exception type maps to a result code; the inner finally always reports the result, and the
     * outer finally frees the sync thread even on the early returns.
     */
    @Override
    public void run() {
        try {
            if (!shouldSync()) {
                return;
            }
            if (this.stopped) {
                return;
            }
            BatchOperation request = null;
            try {
                // The reserved-id account passes a null address, so its request id carries no
                // email address.
                this.syncRequestId = ExchangeService.createSyncRequestId(this.context, this.account.isReservedId() ? null : this.account.emailAddress);
                int transportFlag = TrafficTags.forAccount(this.context, this.account);
                if (this.mailbox != null && this.account != null) {
                    // Each mailbox type gets its own bit OR'd onto the account's tag so traffic
                    // per data kind can be told apart in traffic stats.
                    if (this.mailbox.type == 66 || this.mailbox.type == 72) {
                        TrafficStats.setThreadStatsTag(transportFlag | 262144);
                    } else if (this.mailbox.type == 73) {
                        TrafficStats.setThreadStatsTag(transportFlag | 4194304);
                    } else if (this.mailbox.type == 65) {
                        TrafficStats.setThreadStatsTag(transportFlag | 524288);
                    } else if (this.mailbox.type == 67) {
                        TrafficStats.setThreadStatsTag(transportFlag | 1048576);
                    } else if (this.mailbox.type == 71) {
                        TrafficStats.setThreadStatsTag(transportFlag | 2097152);
                    } else {
                        TrafficStats.setThreadStatsTag(transportFlag);
                    }
                    request = createRequest(this.mailbox);
                    do {
                        if (this.userRequestFlag != 0) {
                            FileLogger.logDebug(logTag, "Looping for user request...");
                            this.userRequestFlag = 0;
                        }
                        String target = request.getCurrentTarget();
                        // A start status is reported on the final retries or when the request's
                        // target is this task's target, so other passes start quietly.
                        if (this.retryCount >= 6 || matchesTarget(target)) {
                            try {
                                ExchangeService.getCallbackProxy().syncMailboxStatus(this.mailboxId, 1, 0);
                            } catch (RemoteException e5) {
                            }
                        }
                        Intent startIntent = request.getSyncStartedIntent();
                        if (startIntent != null) {
                            startIntent.setPackage(this.context.getPackageName());
                            this.context.sendBroadcast(startIntent);
                        }
                        // The notification is cleared only after a pass that returns normally;
                        // failures go to the handlers below, which decide whether to clear it.
                        this.syncResult = performSync(request);
                        clearNotification();
                    } while (this.userRequestFlag != 0);
                }
            } catch (ProtocolException e) {
                // Provisioning errors get result 4, so the finally block either syncs again or
                // asks for provisioning; every other protocol error is 3, the generic error.
                if (ProtocolException.Status.isProvisioningError(e.code)) {
                    FileLogger.logWarning(logTag, "Caught provisioning error");
                    this.syncResult = 4;
                } else {
                    this.syncResult = 3;
                }
            } catch (TransferException e) {
                clearNotification();
                FileLogger.logWarning(logTag, "Caught authentication error");
                // The result comes from the account's logon rules and failure count, with 6, 1 or
                // 2 chosen in handleUnauthorized.
                this.syncResult = handleUnauthorized();
            } catch (IOException e) {
                // The IOException is checked for certificate or hostname causes first, which may
                // store a decision or show a notification, before the sync is marked as failed
                // with 1.
                handleIOException(e, this.mailboxId, true);
                FileLogger.logWarning(logTag, e, "Caught IOException: ");
                this.syncResult = 1;
            } catch (Exception e) {
                clearNotification();
                FileLogger.logError(logTag, e, "Caught uncaught exception in EasSyncService:  ");
                this.syncResult = 3;
            } finally {
                // Report the final sync status for the mailbox
                ExchangeService.onSyncFinished(this);
                int code;
                // A stopped task sends no done broadcast and always reports status 0, whatever its
                // result was.
                if (!this.stopped) {
                    if (request != null) {
                        Intent finishIntent = request.getSyncDoneIntent();
                        if (finishIntent != null) {
                            finishIntent.setPackage(this.context.getPackageName());
                            this.context.sendBroadcast(finishIntent);
                        }
                    }
                    FileLogger.logInfo(logTag, "Sync finished");
                    switch (this.syncResult) {
                        case 0:
                            ContentValues cv = new ContentValues();
                            cv.put("syncTime", Long.valueOf(System.currentTimeMillis()));
                            // The status string joins retry and error counts: retryCount 0 and
                            // errorCount 2 give S0:0:2.
                            cv.put("syncStatus", "S" + this.retryCount + ":0:" + this.errorCount);
                            this.contentResolver.update(ContentUris.withAppendedId(Mailbox2.CONTENT_URI, this.mailboxId), cv, null,
                                    null);
                            code = 0;
                            break;
                        case 1:
                            code = 32;
                            break;
                        case 2:
                            code = 22;
                            break;
                        case 4:
                            // A 449 to the key the account had before another sync provisioned it again: this sync
                            // goes again with the new key (a new provisioning would replace the key the others use now)
                            EmailAccount current = EmailAccount.getAccountById(this.context, this.account.id);
                            // The account is read again from the database, since another sync may
                            // have replaced the security key after this task loaded its copy.
                            if (this instanceof ReaderOptions && current != null
                                    && !TextUtils.equals(current.securitySyncKey, this.account.securitySyncKey)) {
                                ExchangeService.startManualSync(this.mailboxId, 0, null);
                            } else {
                                ExchangeService.onProvisioningRequired(this.context, this.account.id, false, true);
                            }
                            code = 23;
                            break;
                        case 5:
                            code = 25;
                            break;
                        case 6:
                            code = 38;
                            break;
                        default:
                            FileLogger.logError(logTag, "Sync ended due to an exception.");
                            code = 21;
                            break;
                    }
                } else {
                    FileLogger.logInfo(logTag, "Stopped sync finished.");
                    code = 0;
                }
                try {
                    // Only on the seventh retry does a failure reach each queued folder item, with
                    // the same code the mailbox gets.
                    if (this.retryCount == 7 && code != 0) {
                        for (TimestampedEvent event : this.requestQueue.toArray(new TimestampedEvent[this.requestQueue.size()])) {
                            if (event instanceof FolderEvent) {
                                ExchangeService.getCallbackProxy().reportItemStatus(((FolderEvent) event).itemId, code);
                            }
                        }
                    }
                    // A failure with code 32 before the last retry is reported as 35: retryCount 3
                    // and result 1 give code 32 and status 35, while retryCount 7 reports 32
                    // itself.
                    int status = this.retryCount != 7 && code == 32 ? 35 : code;
                    ExchangeService.getCallbackProxy().syncMailboxStatus(this.mailboxId, status, 0);
                } catch (RemoteException e6) {
                }
                // The sync service is woken whatever the outcome, so it can plan the next run.
                ExchangeService.kick("sync finished");
            }
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Sync ended due to exception");
        } finally {
            if (this.account != null) {
                ExchangeService.releaseSyncThread(this.account.id, this.syncThread);
            }
        }
    }

    /**
     * Three cases by cause: a CertificateException whose own cause is a path validation error goes
     * to handleCertException, a CodedException with code 18 (made by checkHostnameMismatch) goes
     * to handleHostnameException, and any other cause, or none, just clears the notification.
     */
    public void handleIOException(IOException e, long mailboxId, boolean isNotificationVisible) {
        Throwable cause = e.getCause();
        if (cause == null || !(cause instanceof CertificateException)) {
            if (cause == null || !(cause instanceof CodedException)) {
                clearNotification();
            } else if (18 == ((CodedException) cause).getCode()) {
                FileLogger.logWarning(logTag, e, "hostnameverifyexception caught: ");
                handleHostnameException(cause.getMessage(), mailboxId, isNotificationVisible);
            }
        } else {
            FileLogger.logWarning(logTag, e, "CertificateException caught: ");
            Throwable t = cause.getCause();
            if (t instanceof CertPathValidatorException) {
                try {
                    handleCertException((CertPathValidatorException) t, mailboxId, isNotificationVisible);
                } catch (CertificateEncodingException e2) {
                    FileLogger.logError(logTag, e2, "CertificateEncodingException caught: ");
                }
            }
        }
    }

    /**
     * After a failed HTTPS call, turns the error into an SSLException wrapping code 18 and the
     * certificate's names when the verifier rejected the host, so handleIOException can later spot
     * it. The verifier is reset so the next connection starts without this result; otherwise the
     * original error is returned.
     */
    public IOException checkHostnameMismatch(IOException e, HttpsURLConnection connection) {
        CertHostnameVerifier verifier = (CertHostnameVerifier) connection.getHostnameVerifier();
        String certificateNames = verifier.getCertificateNames();
        if (!verifier.isVerified() && certificateNames != null) {
            e = new SSLException("hostname in certificate didn't match: <" + this.hostname + "> !=" + certificateNames,
                    new CodedException(18, certificateNames));
            verifier.reset();
        }
        return e;
    }

    /**
     * Acts on the account's untrusted certificate policy: accept-all stores status 1, prompt shows
     * a notification or stores status 2 when none may be shown, and any other policy, including
     * null from a failed lookup, stores status 3. A prompt for a certificate already in the store
     * does nothing, so the user isn't asked twice.
     */
    public final void handleCertException(CertPathValidatorException e, long mailboxId, boolean isNotificationVisible) throws CertificateEncodingException {
        UntrustedCertPolicy certHandlingConfig = null;
        X509Certificate cert = findUntrustedCert(e);
        if (cert != null) {
            try {
                certHandlingConfig = AccountAuthStore.getInstance(false).getPimAppConfig().getUntrustedCertHandlingConfig();
            } catch (AuthException2 e2) {
                FileLogger.logError("getCertHandlingConfig", e2);
            }
            if (certHandlingConfig == UntrustedCertPolicy.ACCEPT_ALL) {
                storeCertDecision(cert, 1);
            } else if (certHandlingConfig == UntrustedCertPolicy.PROMPT) {
                if (Account2.CertStore.isAccepted(this.context, cert)) {
                    FileLogger.logDebug("handleCertException", "Not doing anything. Cert for DN " + cert.getSubjectDN().getName() + " overridden");
                } else if (isNotificationVisible) {
                    showCertNotification(null, cert, mailboxId);
                } else {
                    storeCertDecision(cert, 2);
                }
            } else {
                storeCertDecision(cert, 3);
            }
        }
    }

    /**
     * Same policy handling as handleCertException but for host names, stored as one
     * comma-separated string. Under prompt, any one of the names already in the store ends the
     * call; null names do nothing.
     */
    public final void handleHostnameException(String certificateNames, long mailboxId, boolean isNotificationVisible) {
        if (certificateNames != null) {
            UntrustedCertPolicy certHandlingConfig = null;
            try {
                certHandlingConfig = AccountAuthStore.getInstance(false).getPimAppConfig().getUntrustedCertHandlingConfig();
            } catch (AuthException2 e) {
                FileLogger.logError("getCertHandlingConfig", e);
            }
            if (certHandlingConfig == UntrustedCertPolicy.ACCEPT_ALL) {
                Account2.HostnameStore.store(this.context, certificateNames, 1);
            } else if (certHandlingConfig == UntrustedCertPolicy.PROMPT) {
                for (String trustedHost : certificateNames.split(",")) {
                    if (Account2.HostnameStore.isAccepted(this.context, trustedHost)) {
                        FileLogger.logInfo("handleHostnameException: ", certificateNames + " is accepted/rejected");
                        return;
                    }
                }
                if (isNotificationVisible) {
                    showCertNotification(certificateNames, null, mailboxId);
                } else {
                    Account2.HostnameStore.store(this.context, certificateNames, 2);
                }
            } else {
                Account2.HostnameStore.store(this.context, certificateNames, 3);
            }
        }
    }

    // Returns the last X.509 certificate of the rejected path
    public X509Certificate findUntrustedCert(CertPathValidatorException e) {
        X509Certificate cert = null;
        // Entries that aren't X.509 leave the earlier choice in place, and an empty path returns
        // null, which makes handleCertException do nothing.
        for (Certificate crt : e.getCertPath().getCertificates()) {
            List<X509Certificate> certs = new ArrayList<>();
            if (crt instanceof X509Certificate) {
                certs.add((X509Certificate) crt);
            }
            if (!certs.isEmpty()) {
                cert = certs.get(0);
            }
        }
        return cert;
    }

    /**
     * Exactly one of hostname and untrustedCert is expected; the certificate wins when both are
     * given. The activity gets the mailbox id as a string, and FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent so the notification opens with the latest extras.
     */
    public final void showCertNotification(String hostname, X509Certificate untrustedCert, long mailboxId) {
        Intent i;
        NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (untrustedCert != null) {
            i = new Intent(this.context, InvalidCertConfirmationActivity.class);
            i.putExtra("Certificate", untrustedCert);
        } else {
            i = new Intent(this.context, InvalidCertConfirmationActivity.class);
            i.putExtra("Hostname", hostname);
        }
        i.putExtra("Mailbox", String.valueOf(mailboxId));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntents.getActivity(this.context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new NotificationCompat.Builder(this.context,
                 "M360IMP").setContentTitle(this.context.getString(R.string.cert_verification_error_title)).setContentText(
                this.context.getString(R.string.cert_verification_error_body)).setSmallIcon(17301543).setContentIntent(pendingIntent).build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // The same tag and id as clearNotification, under the same lock, so showing and clearing
        // never interleave and only one such notification exists at a time.
        synchronized (getSyncLock()) {
            NotificationHelper2.notify(nm, "EMAIL", 1, notification);
        }
    }

    /**
     * Inserts a row with the subject DN, the DER encoding and the status; getEncoded can throw, so
     * callers must handle CertificateEncodingException.
     */
    public final void storeCertDecision(X509Certificate cert, int status) throws CertificateEncodingException {
        String commonName = cert.getSubjectDN().getName();
        byte[] certData = cert.getEncoded();
        ContentValues cv = new ContentValues();
        cv.put("commonName", commonName);
        cv.put("certData", certData);
        cv.put("status", Integer.valueOf(status));
        this.context.getContentResolver().insert(Account2.CertStore.CONTENT_URI, cv);
    }

    public void clearNotification() {
        NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (getSyncLock()) {
            NotificationHelper2.cancel(nm, "EMAIL", 1);
        }
    }

    public final boolean matchesTarget(String target) {
        // Null-safe: a null target matches only when getTarget() is also null.
        return getTarget() == null ? target == null : getTarget().equals(target);
    }

    /**
     * Checks for an active network once; with none it sleeps ten seconds and returns false without
     * checking again. An interrupt just ends the sleep early.
     */
    public boolean waitForNetwork() {
        boolean hasConnectivity = false;
        int count = 0;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        while (count < 1) {
            if (cm.getActiveNetworkInfo() != null) {
                hasConnectivity = true;
                break;
            } else {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
                count++;
            }
        }
        return hasConnectivity;
    }

    /**
     * With shouldManage false nothing happens. Acquire takes the per-account lock and holds it,
     * except that a ping takes and drops it at once, so it waits for a running command but holds
     * nothing; release unlocks only for non-ping calls. ReentrantLock requires the unlock to come
     * from the thread that locked.
     */
    public void manageConnectionLock(boolean shouldManage, boolean shouldAcquire, boolean isPing) {
        if (shouldManage) {
            ReentrantLock connectionLock;
            synchronized (connectionLocks) {
                connectionLock = connectionLocks.get(this.account.id);
                if (connectionLock == null) {
                    connectionLock = new ReentrantLock();
                    connectionLocks.put(this.account.id, connectionLock);
                }
            }
            if (shouldAcquire) {
                FileLogger.logDebug(logTag, "acquiring connection lock");
                connectionLock.lock();
                FileLogger.logDebug(logTag, "connection lock acquired");
                if (isPing) {
                    FileLogger.logDebug(logTag, "connection lock released because this is a Ping command");
                    connectionLock.unlock();
                }
            } else if (!isPing) {
                FileLogger.logDebug(logTag, "releasing connection lock");
                connectionLock.unlock();
                FileLogger.logDebug(logTag, "connection lock released");
            }
        }
    }

    public String getBaseUrl() {
        return getScheme(this.useHttps, this.allowUntrusted, this.schemeOverride) + "://" + this.hostname;
    }

    /**
     * Any non-null override forces https whatever useHttps says; allowUntrusted plays no part in
     * the choice.
     */
    public final String getScheme(boolean useHttps, boolean allowUntrusted, String schemeOverride) {
        if (schemeOverride != null) {
            return "https";
        }
        return !useHttps ? "http" : "https";
    }

    public String withScheme(String url) {
        // URLs that already carry a scheme pass through unchanged; others get the scheme
        // getBaseUrl would use.
        return !url.contains("://") ? getScheme(this.useHttps, this.allowUntrusted, this.schemeOverride) + "://" + url : url;
    }

    /**
     * Reloads the account so logon windows and failure counts are current. A restricted period
     * gives 6 (status 38 in run), the tolerance period 1 without counting a failure, and otherwise
     * the failure is recorded and 2 (status 22) is returned once too many have built up.
     */
    public int handleUnauthorized() {
        int result;
        this.account.reloadFromDatabase(this.context);
        if (this.account.isLogonRestricted()) {
            FileLogger.logWarning(logTag, "401 error received during logon restricted time period, dropping");
            result = 6;
        } else if (this.account.isWithinLogonTolerance()) {
            FileLogger.logWarning(logTag, "401 error received during logon restricted tolerance time period, dropping");
            result = 1;
        } else {
            this.account.reportAuthFailure(this.context);
            if (this.account.hasExceededAuthFailures(this.context)) {
                result = 2;
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Allows five failures: with count 4 the call raises it to 5 and returns true, and the next
     * call returns false and leaves the count at 5.
     */
    public boolean recordUpsyncFailure() {
        if (this.upsyncFailureCount < 5) {
            this.upsyncFailed = true;
            this.upsyncFailureCount++;
            FileLogger.logInfo(logTag, "Reported upsync failure, current count " + this.upsyncFailureCount);
            return true;
        }
        FileLogger.logInfo(logTag, "Maximum upsync failure count reached, upsync will be dropped.");
        return false;
    }

    /**
     * Clears the flags and key only in the database row; the loaded account object keeps its old
     * values until reloaded.
     */
    public void resetSecurityKey() {
        ContentValues cv = new ContentValues();
        cv.put("securityFlags", Integer.valueOf(0));
        cv.putNull("securitySyncKey");
        this.contentResolver.update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, this.account.id), cv, null, null);
    }

    public void updateHostnameVerifier() {
        CertHostnameVerifier.setTrustedHosts(Account2.HostnameStore.load(this.context));
    }

    /**
     * Takes the connection settings from the given policy, then refreshes the shared certificate
     * and host state so the next connection uses current decisions.
     */
    public void updateFromPolicy(AccountConfig policy) throws CertificateException {
        this.useHttps = policy.isSsl();
        this.allowUntrusted = policy.allowUntrusted();
        this.schemeOverride = policy.schemeOverride;
        this.syncFlags = policy.flags;
        reloadAcceptedCerts(this.context);
        updateHostnameVerifier();
    }

    public void resetSyncInterval() {
        // The database gets -3 but the loaded mailbox still holds -2, so the trash check below
        // sees the old value.
        if (this.mailbox.syncInterval == -2) {
            FileLogger.logDebug(logTag, "Changing " + this.mailbox.displayName + " from push to ping");
            ContentValues cv = new ContentValues();
            cv.put("syncInterval", Integer.valueOf(-3));
            this.contentResolver.update(ContentUris.withAppendedId(Mailbox2.CONTENT_URI, this.mailbox.id), cv, null, null);
        }
        // Only servers whose name holds the given text and whose protocol version is below 14.1
        // have their trash mailbox (type 6) set to never sync (-1).
        boolean shouldSetSyncIntervalNever = this.account.serverName != null && this.account.serverName.toLowerCase(Locale.US).contains("lotus") && ExchangeUtils.parseProtocolVersion(this.account.protocolVersion).doubleValue() < 14.1d;
        if (this.mailbox.type == 6 && this.mailbox.syncInterval != -1 && shouldSetSyncIntervalNever) {
            FileLogger.logWarning(logTag, "Changing trash mailbox " + this.mailbox.displayName + " from " + this.mailbox.syncInterval + " to never");
            ContentValues cv2 = new ContentValues();
            cv2.put("syncInterval", Integer.valueOf(-1));
            this.contentResolver.update(ContentUris.withAppendedId(Mailbox2.CONTENT_URI, this.mailbox.id), cv2, null, null);
        }
    }

    /**
     * With a wake lock, the service is told to expect this mailbox asleep for five seconds more
     * than the sleep, and runAwake in finally always ends that, even after an interrupt, which is
     * swallowed.
     */
    public void sleepWithWakeLock(long millis, boolean hasWakeLock) {
        if (hasWakeLock) {
            ExchangeService.runAsleep(this.mailboxId, 5000 + millis);
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        } finally {
            if (hasWakeLock) {
                ExchangeService.runAwake(this.mailboxId);
            }
        }
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Needs policy set. A client certificate unlike keyManagerHash is Base64-decoded and loaded as
     * PKCS#12; no client certificate gives a key manager that offers none, and otherwise the
     * current key manager is kept. Accepted certificates are reloaded, and when a keystore exists
     * its trust manager wraps the default one; a null keystore passes null, so SSLContext uses the
     * platform's default trust managers.
     */
    public SSLContext createSslContext(URL url) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        byte[] keyManagerData;
        if (!Arrays.equals(this.keyManagerHash, this.policy.clientCert) && (keyManagerData = this.policy.clientCert) != null) {
            byte[] decoded = Base64.decode(keyManagerData, Base64.DEFAULT);
            this.keyManager = SslFactoryCache.CertKeyManager.fromPkcs12(this.context, decoded, this.policy.certPassword);
        } else if (this.policy.clientCert == null) {
            this.keyManager = new SslFactoryCache.NullKeyManager();
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        reloadAcceptedCerts(this.context);
        RemoteHostTracker.setRemoteHost(url);
        CertificateTrustManager defaultTrustManager = new CertificateTrustManager(null, false);
        KeyStore certStore = acceptedCertStore;
        KeyManager manager = this.keyManager;
        sslContext.init(manager == null ? null : new KeyManager[]{manager},
                certStore == null ? null : new TrustManager[]{new CustomTrustManager(certStore, defaultTrustManager)}, null);
        return sslContext;
    }

    public void applyHeaders(HttpURLConnection conn) {
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    /**
     * Plain value when encryption is off or the key is null. Otherwise the value is timestamped
     * and encrypted, with the last argument true only for a key other than the default; any
     * failure is logged and gives an empty string, so the header is still sent, but empty.
     */
    public final String encryptHeader(boolean shouldEncrypt, String key, String value) {
        if (!shouldEncrypt || key == null) {
            return value;
        }
        try {
            return HeaderEncryptor.encrypt(timestampPrefix(value), key, !HeaderEncryptor.defaultKey().equals(key));
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Error encrypting header value");
            return "";
        }
    }

    /**
     * Reads the same JSON as getUserAgentFromHeaders. With encryption on but no key, optString
     * gives null and values go out in plain text; with encryption off the empty key is never used.
     * A key seen twice keeps its last value, and a JSON error keeps the headers read before it.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<>();
        String headersJson = SyncOptions.getHeadersJson(this.context);
        if (headersJson == null) {
            headersJson = fallbackHeadersJson;
        }
        try {
            if (headersJson != null) {
                JSONObject headersObjectJson = new JSONObject(headersJson);
                boolean shouldEncryptHeaders = headersObjectJson.optBoolean("shouldEncryptHeaders", false);
                String encryptionKey = "";
                if (shouldEncryptHeaders) {
                    encryptionKey = headersObjectJson.optString("encryptionKey", null);
                }
                if (headersObjectJson.has("headers")) {
                    JSONArray headersJsonArray = headersObjectJson.getJSONArray("headers");
                    for (int i = 0; i < headersJsonArray.length(); i++) {
                        JSONObject headerJson = new JSONObject(headersJsonArray.getString(i));
                        String key = headerJson.keys().next();
                        map.put(key, encryptHeader(shouldEncryptHeaders, encryptionKey, headerJson.getString(key)));
                    }
                }
            } else {
                FileLogger.logDebug(logTag, "Additional HTTP headers not set");
            }
        } catch (JSONException e) {
            FileLogger.logError(logTag, e);
        }
        return map;
    }

    public final String timestampPrefix(String requestId) {
        // Fourteen digits of GMT time, then ###, then the value, so each encrypted header differs
        // even for the same value.
        return timestampFormat.format(System.currentTimeMillis()) + "###" + requestId;
    }

    /**
     * Each reset bit clears its mailbox types: bit 1 the mail types, bit 2 calendar, bit 4 the
     * contact types plus contact groups and their next sync time, bit 8 tasks and bit 16 notes.
     * Flags are cleared before the refresh, so a refresh can't see and repeat the reset.
     */
    public void resetAccount() {
        if (this.account.hasResetFlags()) {
            FileLogger.logInfo(logTag, "Resetting account: ", this.account.emailAddress);
            if (this.account.hasResetFlagBit1()) {
                FileLogger.logInfo(logTag, "Resetting email for account: ", this.account.emailAddress);
                MailboxResetter.resetMailbox(this.context, this.account, 0);
                MailboxResetter.resetMailbox(this.context, this.account, 1);
                MailboxResetter.resetMailbox(this.context, this.account, 3);
                MailboxResetter.resetMailbox(this.context, this.account, 4);
                MailboxResetter.resetMailbox(this.context, this.account, 5);
                MailboxResetter.resetMailbox(this.context, this.account, 6);
                MailboxResetter.resetMailbox(this.context, this.account, 7);
                MailboxResetter.resetMailbox(this.context, this.account, 8);
            }
            if (this.account.hasResetFlagBit2()) {
                FileLogger.logInfo(logTag, "Resetting calendar for account: ", this.account.emailAddress);
                MailboxResetter.resetMailbox(this.context, this.account, 65);
            }
            if (this.account.hasResetFlagBit4()) {
                FileLogger.logInfo(logTag, "Resetting contacts for account: ", this.account.emailAddress);
                MailboxResetter.resetMailbox(this.context, this.account, 66);
                MailboxResetter.resetMailbox(this.context, this.account, 72);
                MailboxResetter.resetMailbox(this.context, this.account, 73);
                ContactGroupSync.deleteForAccount(this.context, this.account.emailAddress);
                ContentValues cv = new ContentValues();
                cv.put("nextEwsContactGroupsSyncTime", Integer.valueOf(0));
                this.account.nextEwsContactGroupsSyncTime = 0;
                this.account.update(this.context, cv);
            }
            if (this.account.hasResetFlagBit8()) {
                FileLogger.logInfo(logTag, "Resetting tasks for account: ", this.account.emailAddress);
                MailboxResetter.resetMailbox(this.context, this.account, 67);
            }
            if (this.account.hasResetFlagBit16()) {
                FileLogger.logInfo(logTag, "Resetting notes for account: ", this.account.emailAddress);
                MailboxResetter.resetMailbox(this.context, this.account, 71);
            }
            FileLogger.logInfo(logTag, "Account reset complete");
            this.account.clearAccountResetFlags(this.context);
            if (ExchangeService.getInstance() != null) {
                // Refresh and reload are posted to the main thread rather than run on this sync
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ExchangeService.getInstance().refresh();
                        ExchangeService.reloadAccounts();
                    }
                });
            }
        }
    }

    /**
     * Finds the calendar row marked primary for this account; no row or a null cursor gives -1.
     * The cursor is always closed once it exists.
     */
    public long getPrimaryMailboxId(Context context, EmailAccount account) {
        Cursor c = context.getContentResolver().query(CalendarTables.CalendarsTable.CONTENT_URI, new String[]{"_id"},
                "account_name=? AND account_type=? AND isPrimary=1", new String[]{account.emailAddress, "com.zalrenex.maas360.exchange"}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Called once per run() before the loop; every pass reuses the same request.
     */
    public abstract BatchOperation createRequest(Mailbox2 mailbox);

    public abstract void stop();

    public abstract boolean applyRemoteItem(Context context, String name, MessageRecord item);

    public abstract boolean shouldSync();

    public abstract boolean isReady();

    public abstract void cleanup();

    /**
     * The returned code is what run() maps to a status, so it must use the codes its switch knows.
     */
    public abstract int performSync(BatchOperation request) throws IOException, ProtocolException;

    public abstract Bundle onInitialSync(AccountConfig policy, Context context, String name);

    public abstract boolean downloadFile(Account2.EmailMessage2 message, File file);

    /**
     * Compared by matchesTarget with the request's current target to decide whether run() reports
     * a start.
     */
    public abstract String getTarget();

    public abstract MessageRecord fetchRemoteItem(Context context, String name);

    public abstract RecipientInfoResponse[] fetchItems(Context context, String target, boolean includeCertificates, boolean includeAvailability, String[] recipients, long startTime, long endTime);
}
