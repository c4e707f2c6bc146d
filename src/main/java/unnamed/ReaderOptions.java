/*
 * Drives the ActiveSync conversation over HttpURLConnection. setupService turns the account's
 * server settings into host, user, device id and a Basic authorization string; every command then
 * goes through sendHttpClientPost, which builds the command URL, sets headers, posts WBXML and
 * records the HTTP status. Protocol version and policy key are fields shared by all commands:
 * validation negotiates them through OPTIONS and Provision, while shouldSync restores them from
 * the stored account. activeConnection, guarded by connectionLock, lets stop on another thread
 * disconnect a request in flight. Requests are written with WbxmlWriter under numeric tags and
 * read back with WbxmlParser, skipping any element a method does not handle.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * The ActiveSync sync task of one mailbox of an EAS account: it syncs the mailbox's collection
 * (Sync, with the client's changes), runs the requests queued for it (MoveItems), fetches message
 * MIME (ItemOperations), and for the account validates its server settings (OPTIONS, Provision,
 * FolderSync), resolves recipients and reads and writes the out-of-office settings (Settings).
 * Every command goes through sendHttpClientPost.
 */
public class ReaderOptions extends EasSyncTask {
    public static final String TAG = "Eas";
    public static final int COMMAND_TIMEOUT = 30 * 1000;
    public static final int CONNECTION_TIMEOUT = 20 * 1000;
    public static final String PROVISION_POLICY_TYPE = "MS-EAS-Provisioning-WBXML";
    /**
     * Ordered newest first; setupProtocolVersion takes the first of these that the server also
     * offers.
     */
    public static final String[] SUPPORTED_VERSIONS = {"14.1", "14.0", "12.1", "12.0", "2.5"};

    /**
     * Start at 2.5 until OPTIONS or the stored account sets them. protocolVersion is used for
     * numeric feature checks, protocolVersionString is sent in the MS-ASProtocolVersion header,
     * and the two are always set together.
     */
    public Double protocolVersion = 2.5;
    public String protocolVersionString = "2.5";
    public String deviceId;
    public String authString;
    /**
     * "0" is sent until provisioning or the stored account supplies a key.
     */
    public String policyKeyHeader = "0";
    /**
     * Items the last response added, changed or deleted
     */
    public int count;
    /**
     * The HTTP status of the last command
     */
    public int status;
    public boolean moreAvailable;
    /**
     * Volatile and assigned under connectionLock, so stop running on another thread sees the
     * connection in use and can disconnect it.
     */
    public volatile HttpURLConnection activeConnection;
    public final Object connectionLock = new Object();

    /**
     * The validation task starts with no mailbox; onInitialSync supplies its context and account.
     */
    public ReaderOptions() {
        super("EAS Validation");
    }

    public ReaderOptions(Context context, Mailbox2 mailbox) {
        super(context, mailbox);
    }

    public static int getCommandTimeout() {
        return COMMAND_TIMEOUT;
    }

    public Object getConnectionLock() {
        return connectionLock;
    }

    public Integer currentStatus() {
        return status;
    }

    public boolean hasMoreAvailable() {
        return moreAvailable;
    }

    public String getAccountSyncKey() {
        return account.syncKey;
    }

    /**
     * Moves found while upsyncing go out as a MoveItems request before the next Sync.
     */
    public void queueMoveRequest(EntrySetHolder moves) {
        enqueueRequest(moves);
    }

    // ---- Connection ----

    /**
     * Takes the server settings of the account (or of the settings under validation).
     */
    public void setupService(AccountConfig config) throws CertificateException, IOException {
        policy = config;
        hostname = config.address;
        userName = config.userName;
        password = config.password;
        updateFromPolicy(config);
        deviceId = DeviceIdStore.getDeviceId(context);
        String user = TextUtils.isEmpty(config.domain) ? userName : config.domain + "\\" + userName;
        authString = "Basic " + Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public String makeUriString(String cmd) throws IOException {
        // Relies on setupService having set userName and deviceId. Both are URL-encoded; the
        // command itself goes in as given.
        return getBaseUrl() + "/Microsoft-Server-ActiveSync?Cmd=" + cmd
                + "&User=" + URLEncoder.encode(userName, "UTF-8")
                + "&DeviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&DeviceType=Android";
    }

    public HttpURLConnection openConnection(String url) throws IOException {
        URL u = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        // Only HTTPS connections get the task's own TLS socket factory and host name verifier. A
        // failure building the TLS context is rethrown as an IOException with the original as its
        // cause, where onInitialSync's cause search can find it.
        if (connection instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) connection).setSSLSocketFactory(createSslContext(u).getSocketFactory());
            } catch (Exception e) {
                throw new IOException("Cannot set up TLS for " + url, e);
            }
            ((HttpsURLConnection) connection).setHostnameVerifier(getHostnameVerifier());
        }
        return connection;
    }

    /**
     * The headers of every command: credentials, protocol version, user agent, the policy key
     * (when usePolicyKey) and the headers the agent configured.
     */
    public void setConnectionHeaders(HttpURLConnection connection, boolean usePolicyKey, int timeout) {
        connection.setRequestProperty("Authorization", authString);
        connection.setRequestProperty("MS-ASProtocolVersion", protocolVersionString);
        connection.setRequestProperty("User-Agent", getUserAgent(this));
        connection.setRequestProperty("Accept-Encoding", "gzip");
        if (usePolicyKey) {
            connection.setRequestProperty("X-MS-PolicyKey", policyKeyHeader);
        }
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        applyHeaders(connection);
    }

    /**
     * Mail sent below protocol 14 goes as plain MIME, everything else as WBXML.
     */
    public void setPostHeaders(HttpURLConnection connection, boolean sendMail, boolean hasData) {
        if (hasData) {
            // SendMail at 12.1 posts message/rfc822, while at 14.0 it posts WBXML. A request
            // without a body sets no Content-Type.
            connection.setRequestProperty("Content-Type",
                    sendMail && protocolVersion < 14.0 ? "message/rfc822" : "application/vnd.ms-sync.wbxml");
        }
    }

    public HttpResult sendHttpClientPost(String cmd, byte[] data, int timeout) throws IOException {
        // startsWith lets a command that carries extra query parameters after its name still count
        // as mail.
        boolean sendMail = cmd.startsWith("SendMail") || cmd.startsWith("SmartForward") || cmd.startsWith("SmartReply");
        HttpURLConnection connection = openConnection(makeUriString(cmd));
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        // Redirects are not followed automatically, so a redirect comes back as the response
        // status.
        connection.setInstanceFollowRedirects(false);
        // Provision is the one command posted without X-MS-PolicyKey; every other POST carries the
        // current key.
        setConnectionHeaders(connection, !cmd.equals("Provision"), timeout);
        setPostHeaders(connection, sendMail, data != null);
        // Published before the body is written, so stop can disconnect even a stalled upload.
        synchronized (connectionLock) {
            activeConnection = connection;
        }
        HttpResult result;
        try {
            if (data != null) {
                connection.setDoOutput(true);
                // Fixed-length streaming sends Content-Length up front instead of buffering the
                // whole body in the connection.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(data);
                } finally {
                    os.close();
                }
            }
            result = HttpResult.execute(this, connection, data, cmd, keyManager);
        } catch (IOException e) {
            // On an IOException the connection is disconnected before rethrowing. On success it
            // stays open, and the caller must close the HttpResult, as every caller here does in a
            // finally.
            connection.disconnect();
            throw e;
        }
        // Each POST's HTTP code overwrites status, which is then read through currentStatus.
        status = result.getResponseCode();
        return result;
    }

    public HttpResult sendHttpClientOptions() throws IOException {
        // OPTIONS goes to the bare endpoint, with no Cmd or device parameters and no policy key;
        // the server's versions come back in its response headers.
        HttpURLConnection connection = openConnection(getBaseUrl() + "/Microsoft-Server-ActiveSync");
        connection.setRequestMethod("OPTIONS");
        setConnectionHeaders(connection, false, COMMAND_TIMEOUT);
        HttpResult result = HttpResult.execute(this, connection, null, "OPTIONS", keyManager);
        status = result.getResponseCode();
        return result;
    }

    /**
     * Picks the newest protocol version both sides speak from the server's OPTIONS answer.
     */
    public void setupProtocolVersion(String versions) throws IOException {
        if (versions == null) {
            throw new IOException("No protocol versions from the server");
        }
        List<String> offered = new ArrayList<>();
        // Entries are trimmed, so "2.5, 12.0,14.1" becomes 2.5, 12.0 and 14.1, and searching
        // SUPPORTED_VERSIONS in order picks 14.1. An offer of "12.0,12.1" picks 12.1.
        for (String v : versions.split(",")) {
            offered.add(v.trim());
        }
        for (String v : SUPPORTED_VERSIONS) {
            if (offered.contains(v)) {
                protocolVersionString = v;
                protocolVersion = Double.parseDouble(v);
                return;
            }
        }
        // No common version leaves both version fields unchanged and fails validation as an
        // IOException.
        throw new IOException("No supported protocol version in " + versions);
    }

    // ---- Validation ----

    /**
     * Checks the settings against the server: OPTIONS, then a FolderSync, provisioning first when
     * the server asks for it. validate_result_code is -1 when all went through, 7 when the server
     * required policies (and they were applied), 5 for wrong credentials, 14 for access denied,
     * 10 or 18 for an untrusted certificate or host name (validate_error_exception names it), 0
     * otherwise.
     */
    @Override
    public Bundle onInitialSync(AccountConfig config, Context context, String emailAddress) {
        Bundle bundle = new Bundle();
        int resultCode;
        // The validation task was built without a mailbox, so it takes the context and a fresh
        // account here; that account, filled in below, goes back in the bundle.
        this.context = context;
        this.contentResolver = context.getContentResolver();
        account = new EmailAccount();
        // Without an email address, the user name stands in as the account's address.
        account.emailAddress = emailAddress != null ? emailAddress : config.userName;
        try {
            setupService(config);
            HttpResult options = sendHttpClientOptions();
            try {
                // authResult maps the OPTIONS status: 200 continues as -1, 401 gives 5, 403 gives
                // 14 and anything else 0.
                resultCode = authResult(options.getResponseCode());
                if (resultCode == -1) {
                    setupProtocolVersion(options.getHeader("MS-ASProtocolVersions"));
                    account.protocolVersion = protocolVersionString;
                    account.serverName = options.getHeader("MS-Server-ActiveSync");
                }
            } finally {
                // The OPTIONS result is closed even when version negotiation throws.
                options.close();
            }
            if (resultCode == -1) {
                resultCode = tryFolderSync();
                // A 7 from FolderSync means the server wants provisioning; the new key is then
                // stored on the account and FolderSync runs again. Success still reports 7, so the
                // caller knows policies apply, while a failed provision or a second failure gives
                // 0.
                if (resultCode == 7) {
                    if (provision()) {
                        account.securitySyncKey = policyKeyHeader;
                        resultCode = tryFolderSync() == -1 ? 7 : 0;
                    } else {
                        resultCode = 0;
                    }
                }
            }
        } catch (IOException e) {
            FileLogger.logWarning(TAG, e, "Validation failed: ");
            resultCode = 0;
            // The HTTPS client may nest the handshake failure in another one
            IOException failure = e;
            // Walks down through IOExceptions nested as causes, and the first non-IOException
            // cause decides the code. For example, an IOException wrapping an
            // SSLHandshakeException whose cause is a CertificateException gives 10.
            while (failure.getCause() instanceof IOException) {
                failure = (IOException) failure.getCause();
            }
            Throwable cause = failure.getCause();
            if (cause instanceof CertificateException) {
                resultCode = 10;
                // The certificate waits for the user's decision, which comes back under its name
                handleIOException(failure, -1, false);
                // When path validation failed, the certificate it points at names the error;
                // otherwise the CertificateException's message does.
                X509Certificate cert = cause.getCause() instanceof CertPathValidatorException
                        ? findUntrustedCert((CertPathValidatorException) cause.getCause()) : null;
                bundle.putSerializable("validate_error_exception",
                        cert != null ? cert.getSubjectDN().getName() : cause.getMessage());
            } else if (cause instanceof CodedException && ((CodedException) cause).getCode() == 18) {
                // A CodedException with code 18 passes through as result 18, with its message in
                // the bundle.
                resultCode = 18;
                bundle.putSerializable("validate_error_exception", cause.getMessage());
            }
        } catch (Exception e) {
            // Any other failure, runtime exceptions included, gives 0 with nothing in
            // validate_error_exception.
            FileLogger.logError(TAG, e, "Validation failed: ");
            resultCode = 0;
        }
        bundle.putInt("validate_result_code", resultCode);
        // The account goes back even on failure, holding whatever fields were filled before the
        // failure.
        bundle.putParcelable("validate_bundle_account_info", account);
        return bundle;
    }

    public static int authResult(int code) {
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return 5;
        } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            return 14;
        }
        return code == HttpURLConnection.HTTP_OK ? -1 : 0;
    }

    /**
     * A FolderSync with key 0: -1 when it goes through, 7 when the device must provision first.
     */
    public int tryFolderSync() throws IOException {
        WbxmlWriter s = new WbxmlWriter();
        // FolderSync with sync key "0" asks for the whole folder hierarchy, which is enough to
        // show that the account can sync.
        s.start(470).data(466, "0").end().done();
        HttpResult result = sendHttpClientPost("FolderSync", s.toByteArray(), COMMAND_TIMEOUT);
        try {
            int code = result.getResponseCode();
            // HTTP 449 is the server demanding provisioning before anything else.
            if (code == 449) {
                return 7;
            }
            // Any other non-200 status maps as OPTIONS does: 401 gives 5, 403 gives 14, others 0.
            if (code != HttpURLConnection.HTTP_OK) {
                return authResult(code);
            }
            WbxmlParser parser = new WbxmlParser(result.getInputStream());
            // The root element the request also opened (470) is entered rather than skipped, so
            // that its status child is seen; every other element is skipped whole.
            while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
                if (parser.tag == 460) {
                    int folderStatus = parser.getValueInt();
                    if (ProtocolException.Status.isProvisioningError(folderStatus)) {
                        return 7;
                    }
                    // Status 1 is success, a provisioning status (140, 142, 143, 144) gives 7, an
                    // access-denied one 14, and any other 0. A response with no status element
                    // counts as success.
                    if (folderStatus != 1) {
                        return ProtocolException.Status.isAccessDenied(folderStatus) ? 14 : 0;
                    }
                } else if (parser.tag != 470) {
                    parser.skipTag();
                }
            }
            return -1;
        } finally {
            result.close();
        }
    }

    /**
     * Provisions the device in the two steps of the protocol: the policy comes with a temporary
     * key, and acknowledging it gives the key that later commands carry.
     */
    public boolean provision() throws IOException {
        // The first pass sends no acknowledgement and gets a temporary key; the second sends that
        // key with status 1 and gets the final key. policyKeyHeader changes only when both passes
        // succeed.
        String tempKey = sendProvision(null);
        if (tempKey == null) {
            return false;
        }
        String finalKey = sendProvision(tempKey);
        if (finalKey == null) {
            return false;
        }
        policyKeyHeader = finalKey;
        return true;
    }

    public String sendProvision(String ackKey) throws IOException {
        WbxmlWriter s = new WbxmlWriter();
        // Both passes name the policy type, and only the acknowledgement adds the key and a
        // status. As a Provision command, neither pass carries the X-MS-PolicyKey header.
        s.start(901).start(902).start(903).data(904, PROVISION_POLICY_TYPE);
        if (ackKey != null) {
            s.data(905, ackKey).data(907, "1");
        }
        s.end().end().end().done();
        HttpResult result = sendHttpClientPost("Provision", s.toByteArray(), COMMAND_TIMEOUT);
        try {
            if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            WbxmlParser parser = new WbxmlParser(result.getInputStream());
            String key = null;
            int policyStatus = 0;
            while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
                // Container tags fall through so the parser descends into them. The key and status
                // are read wherever they appear inside, and the last one seen wins.
                switch (parser.tag) {
                    case 901:
                    case 902:
                    case 903:
                        break;
                    case 905:
                        key = parser.getValue();
                        break;
                    case 907:
                        policyStatus = parser.getValueInt();
                        break;
                    default:
                        parser.skipTag();
                }
            }
            // A key counts only with status 1; any other status, or none, gives null and stops
            // provisioning.
            return policyStatus == 1 ? key : null;
        } finally {
            result.close();
        }
    }

    // ---- Sync ----

    @Override
    public boolean shouldSync() {
        synchronized (getSyncLock()) {
            syncThread = Thread.currentThread();
        }
        // Account, mailbox and server settings are reloaded from the provider on each run, so a
        // deleted account or mailbox, or missing settings, ends the sync without an error.
        account = EmailAccount.getAccountById(context, account.id);
        if (account == null) {
            return false;
        }
        mailbox = Mailbox2.getMailboxById(context, mailboxId);
        if (mailbox == null) {
            return false;
        }
        AccountConfig config = AccountConfig.loadById(context, account.hostAuthKeyRecv);
        if (config == null) {
            return false;
        }
        try {
            setupService(config);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Cannot set up the connection");
            return false;
        }
        // The stored protocol version and policy key override the defaults, so an account
        // validated earlier resumes with what it negotiated, without another OPTIONS or Provision.
        if (account.protocolVersion != null) {
            protocolVersionString = account.protocolVersion;
            protocolVersion = ExchangeUtils.parseProtocolVersion(account.protocolVersion);
        }
        if (account.securitySyncKey != null) {
            policyKeyHeader = account.securitySyncKey;
        }
        accountEmail = account.emailAddress;
        return true;
    }

    @Override
    public boolean isReady() {
        return account != null && mailbox != null && !stopped;
    }

    @Override
    public String getTarget() {
        return mailbox == null ? null : mailbox.serverId;
    }

    /**
     * A tasks folder (67) syncs its tasks, every other mailbox its mail.
     */
    @Override
    public BatchOperation createRequest(Mailbox2 mailbox) {
        if (mailbox.type == 67) {
            return new TasksSyncAdapter(this);
        }
        return new EmailSyncAdapter2(this);
    }

    @Override
    public void stop() {
        // stopped is set before the disconnect, so performSync's loop does not start another round
        // after the interrupted request.
        stopped = true;
        synchronized (connectionLock) {
            if (activeConnection != null) {
                activeConnection.disconnect();
            }
        }
    }

    @Override
    public void cleanup() {
        synchronized (connectionLock) {
            // The reference is cleared under the lock, so a later stop does not disconnect a
            // connection that is already finished.
            activeConnection = null;
        }
    }

    /**
     * Syncs until the server has nothing more, running the queued requests between the rounds.
     * Returns 0 when done, 1 for a network failure and 2 for an authentication failure (see
     * EasSyncTask.run).
     */
    @Override
    public int performSync(BatchOperation request) throws IOException, ProtocolException {
        SyncCommand target = (SyncCommand) request;
        // Lookback adjustments bracket the loop: one before the first round, and one after a round
        // that leaves nothing more, which can ask for another round.
        target.adjustLookbackBeforeSync();
        boolean moreAvailable = true;
        // Runs while the server reports more or requests are queued; the first pass always runs
        // because moreAvailable starts true.
        while (!stopped && (moreAvailable || hasPendingRequests())) {
            // Without network the sync ends quietly with 0 rather than as a failure.
            if (!waitForNetwork()) {
                FileLogger.logInfo(TAG, "No connectivity in sync; finishing sync");
                return 0;
            }
            // Queued requests go out before the next Sync. Each is removed only after it runs, so
            // one that throws stays queued; entries other than EntrySetHolder are removed without
            // being sent.
            while (!requestQueue.isEmpty()) {
                TimestampedEvent req = requestQueue.peek();
                if (req instanceof EntrySetHolder) {
                    moveMessages((EntrySetHolder) req);
                }
                requestQueue.remove();
            }
            Intent progress = target.getSyncInProgressIntent();
            if (progress != null) {
                context.sendBroadcast(progress);
            }
            String syncKey = target.getSyncKey();
            WbxmlWriter s = new WbxmlWriter();
            s.start(5).start(28).start(15);
            // Below 12.1, the request also names the collection class.
            if (protocolVersion < 12.1) {
                s.data(16, target.getCommandName());
            }
            s.data(11, syncKey).data(18, mailbox.serverId);
            // The last argument tells the adapter this is the collection's first sync, that is,
            // the key is "0".
            target.writeCommandBody(protocolVersion, s, "0".equals(syncKey));
            target.writeRequest(s);
            s.end().end().end().done();
            count = 0;
            HttpResult result = sendHttpClientPost("Sync", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                int code = result.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream is = result.getInputStream();
                    // A 200 response with no body means there is nothing more to fetch.
                    if (is != null && !result.hasNoContent()) {
                        moreAvailable = target.parseResponse(is);
                    } else {
                        moreAvailable = false;
                    }
                    // The field keeps the server's answer even when a lookback change forces
                    // another round below.
                    this.moreAvailable = moreAvailable;
                    target.cleanup();
                    if (!moreAvailable && target.adjustLookbackAfterSync()) {
                        moreAvailable = true;
                    }
                } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // 401 becomes a TransferException, a retry-with status a ProtocolException
                    // asking for provisioning, and any other code a plain IOException.
                    throw new TransferException();
                } else if (HttpResult.isRetryWithCode(code)) {
                    throw new ProtocolException(ProtocolException.Status.NEEDS_PROVISIONING);
                } else {
                    throw new IOException("Sync failed with HTTP " + code);
                }
            } finally {
                result.close();
            }
        }
        return 0;
    }

    /**
     * Sends the queued moves of messages to other mailboxes; a refused move puts the message back.
     */
    public void moveMessages(EntrySetHolder moves) throws IOException, ProtocolException {
        WbxmlWriter s = new WbxmlWriter();
        s.start(325);
        List<EntrySetHolder.Interval> sent = new ArrayList<>();
        // move.start is the message id and move.end the destination mailbox id. A move whose
        // message, destination or server id is missing is skipped.
        for (EntrySetHolder.Interval move : moves.entries) {
            Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, move.start);
            Mailbox2 destination = Mailbox2.getMailboxById(context, move.end);
            if (message == null || destination == null || message.serverId == null) {
                continue;
            }
            s.start(326).data(327, message.serverId).data(328, mailbox.serverId).data(329, destination.serverId).end();
            sent.add(move);
        }
        s.end().done();
        // The document is finished before this check, but if no move survived, nothing is sent.
        if (sent.isEmpty()) {
            return;
        }
        HttpResult result = sendHttpClientPost("MoveItems", s.toByteArray(), COMMAND_TIMEOUT);
        try {
            if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("MoveItems failed with HTTP " + result.getResponseCode());
            }
            MovedMessageParser parser = new MovedMessageParser(result.getInputStream());
            parser.parseDocument();
            for (MovedMessageParser.MovedEntry moved : parser.getMoved()) {
                // Each moved result is matched to sent moves by the message's server id, re-read
                // from the provider. Status 1 stores the new server id, status 3 sets mailboxKey
                // back to this mailbox and so undoes the local move, and other statuses change
                // nothing.
                for (EntrySetHolder.Interval move : sent) {
                    Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, move.start);
                    if (message == null || !moved.oldID.equals(message.serverId)) {
                        continue;
                    }
                    ContentValues cv = new ContentValues();
                    if (moved.status == 1) {
                        cv.put("syncServerId", moved.newID);
                    } else if (moved.status == 3) {
                        cv.put("mailboxKey", mailbox.id);
                    }
                    // Only after a change is the message's row under UPDATED_CONTENT_URI deleted.
                    if (cv.size() > 0) {
                        contentResolver.update(ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI, move.start), cv, null, null);
                        contentResolver.delete(ContentUris.withAppendedId(Account2.EmailMessage2.UPDATED_CONTENT_URI, move.start), null, null);
                    }
                }
            }
        } finally {
            result.close();
        }
    }

    /**
     * Fetches the message's whole MIME into the file (ItemOperations); a task made for it alone
     * (createForAccount) sets its connection up first.
     */
    @Override
    public boolean downloadFile(Account2.EmailMessage2 message, File file) {
        // A task that has not been set up has no authString. shouldSync sets it up and loads the
        // account, and if it cannot, the download fails.
        if (authString == null && !shouldSync()) {
            return false;
        }
        try {
            WbxmlWriter s = new WbxmlWriter();
            s.start(1285).start(1286).data(1287, "Mailbox").data(18, mailboxServerId(message.mailboxKey)).data(13, message.serverId);
            s.start(1288);
            // From protocol 12.0 on, one more option element goes in before the body preference.
            if (protocolVersion >= 12.0) {
                s.data(34, "2");
            }
            s.start(1093).data(1094, "4").end();
            s.end().end().end().done();
            HttpResult result = sendHttpClientPost("ItemOperations", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // The parser writes the MIME into the file; a parse failure is caught below and
                // reported as false.
                new MessageDownloadParser(result.getInputStream(), file).parseResponse();
                return true;
            } finally {
                result.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Message download failed: ");
            return false;
        }
    }

    public static String utcDate(long millis) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe; 0 gives
        // "1970-01-01T00:00:00.000Z".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public String mailboxServerId(long mailboxKey) {
        Mailbox2 box = Mailbox2.getMailboxById(context, mailboxKey);
        // Null for a mailbox that no longer exists.
        return box == null ? null : box.serverId;
    }

    /**
     * The task of the account's root mailbox set up for account-level commands, or null.
     */
    public static ReaderOptions forAccount(Context context, String accountEmail) {
        // Looks the account id up by email address. Only the first match is used, and no match
        // leaves -1, which gives no task.
        Cursor c = context.getContentResolver().query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION,
                "emailAddress=?", new String[]{accountEmail}, null);
        long accountId = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    accountId = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        EasSyncTask task = accountId < 0 ? null : createForAccount(context, accountId);
        // Null unless createForAccount built a ReaderOptions and that task could load its account
        // and settings.
        if (!(task instanceof ReaderOptions) || !task.shouldSync()) {
            return null;
        }
        return (ReaderOptions) task;
    }

    // ---- Requests from the app ----

    /**
     * Fetches the whole body of a partly loaded message (ItemOperations) into its row.
     */
    public boolean fetchMessageBody(long messageId) {
        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
        if (message == null || message.serverId == null) {
            return false;
        }
        try {
            WbxmlWriter s = new WbxmlWriter();
            s.start(1285).start(1286).data(1287, "Mailbox").data(18, mailboxServerId(message.mailboxKey)).data(13, message.serverId);
            s.start(1288).start(1093).data(1094, "2").end().end();
            s.end().end().done();
            HttpResult result = sendHttpClientPost("ItemOperations", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // MailSyncParser writes the fetched body into the row of the message with this id.
                new MailSyncParser(context, this, result.getInputStream(), messageId).parseEmail();
                return true;
            } finally {
                result.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Fetching the body of message " + messageId + " failed: ");
            return false;
        }
    }

    /**
     * Fetches an attachment (ItemOperations by its file reference) into the account's attachment
     * store, encrypted as the message view's viewer reads it; the row then points at it.
     */
    public boolean loadAttachment(long attachmentId) {
        Account2.CalendarAttachment attachment = Account2.CalendarAttachment.restoreAttachmentWithId(context, attachmentId);
        if (attachment == null || attachment.location == null) {
            return false;
        }
        try {
            WbxmlWriter s = new WbxmlWriter();
            // The attachment's file reference alone identifies it; no mailbox or item id is sent.
            s.start(1285).start(1286).data(1287, "Mailbox").data(1105, attachment.location).end().end().done();
            HttpResult result = sendHttpClientPost("ItemOperations", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                WbxmlParser parser = new WbxmlParser(result.getInputStream());
                byte[] data = null;
                // Container tags are entered and the data element read, the last one winning if
                // several come. No data means failure, and nothing is written.
                while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
                    if (parser.tag == 1292) {
                        data = parser.getValueBytes();
                    } else if (parser.tag != 1285 && parser.tag != 1294 && parser.tag != 1286 && parser.tag != 1291) {
                        parser.skipTag();
                    }
                }
                if (data == null) {
                    return false;
                }
                android.net.Uri fileUri = AttachmentUtils.getAttachmentUri(attachment.accountKey, attachmentId);
                // The bytes are encrypted through a new cipher config as they are written to the
                // attachment Uri, and the config is then saved under that Uri's string. The row is
                // updated last, so it points at the file only once both are stored.
                CipherConfig secureData = KeyManager.createConfig();
                OutputStream out = new OutputStreamBase(contentResolver.openOutputStream(fileUri), secureData);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                KeyManager.saveConfig(fileUri.toString(), KeyScope.EMAIL, secureData);
                ContentValues cv = new ContentValues();
                cv.put("contentUri", fileUri.toString());
                cv.put("uiState", 3);
                cv.put("uiDownloadedSize", data.length);
                contentResolver.update(ContentUris.withAppendedId(Account2.CalendarAttachment.CONTENT_URI, attachmentId), cv, null, null);
                return true;
            } finally {
                result.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Loading attachment " + attachmentId + " failed: ");
            return false;
        }
    }

    /**
     * Answers a meeting request (MeetingResponse: 1 accept, 2 tentative, 3 decline); the server
     * puts an accepted meeting in the calendar and takes the request out of the mailbox.
     */
    public boolean sendMeetingResponse(long messageId, int response) {
        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
        if (message == null || message.serverId == null) {
            return false;
        }
        try {
            WbxmlWriter s = new WbxmlWriter();
            s.start(519).start(521).data(524, Integer.toString(response)).data(518, mailboxServerId(message.mailboxKey))
                    .data(520, message.serverId).end().end().done();
            HttpResult result = sendHttpClientPost("MeetingResponse", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                WbxmlParser parser = new WbxmlParser(result.getInputStream());
                int responseStatus = 0;
                while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
                    if (parser.tag == 523) {
                        responseStatus = parser.getValueInt();
                    } else if (parser.tag != 519 && parser.tag != 522) {
                        parser.skipTag();
                    }
                }
                // Only status 1 counts as success, and only then is the response recorded in the
                // message's inviteResponse.
                if (responseStatus == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("inviteResponse", response);
                    contentResolver.update(ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI, messageId), cv, null, null);
                }
                return responseStatus == 1;
            } finally {
                result.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Meeting response for message " + messageId + " failed: ");
            return false;
        }
    }

    /**
     * The server's rights-management (IRM) templates (Settings RightsManagementInformation).
     */
    public com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo getRightsManagementInfo() {
        try {
            WbxmlWriter s = new WbxmlWriter();
            s.start(1157).start(1195).tag(1159).end().end().done();
            HttpResult result = sendHttpClientPost("Settings", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                // Any failure, whether an HTTP status or a parse error, gives null.
                if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                RightsManagementParser parser = new RightsManagementParser(result.getInputStream());
                parser.parse();
                return parser.getRightsManagementInfo();
            } finally {
                result.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Reading the rights management templates failed: ");
            return null;
        }
    }

    // ---- Recipients and out-of-office ----

    /**
     * Resolves the recipients against the server's directory (ResolveRecipients), with their
     * certificates and their merged free/busy between startTime and endTime when asked.
     */
    @Override
    public RecipientInfoResponse[] fetchItems(Context context, String accountEmail, boolean includeCertificates,
            boolean includeAvailability, String[] recipients, long startTime, long endTime) {
        List<RecipientInfoResponse> responses = new ArrayList<>();
        // Reuses this task when it is set up for the same account; otherwise a task is built for
        // the account, and without one the result is an empty array.
        ReaderOptions task = this.context != null && accountEmail.equals(this.accountEmail) ? this : forAccount(context, accountEmail);
        if (task == null) {
            return new RecipientInfoResponse[0];
        }
        try {
            WbxmlWriter s = new WbxmlWriter();
            s.start(645);
            // All recipients go in one request, followed by the options. Certificates are asked
            // for with "2", and availability with a UTC window formatted by utcDate.
            for (String recipient : recipients) {
                s.data(656, recipient);
            }
            s.start(655);
            if (includeCertificates) {
                s.data(657, "2");
            }
            if (includeAvailability) {
                s.start(662).data(663, utcDate(startTime)).data(664, utcDate(endTime)).end();
            }
            s.end().end().done();
            HttpResult result = task.sendHttpClientPost("ResolveRecipients", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    WbxmlParser parser = new WbxmlParser(result.getInputStream());
                    RecipientInfoResponse response = null;
                    GalEntry entry = null;
                    while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
                        // Each response element starts a new RecipientInfoResponse and clears the
                        // current entry. A status read while an entry is open is not stored on the
                        // response, so only the response's own status, seen before its first
                        // entry, is kept.
                        switch (parser.tag) {
                            case 645:
                            case 652:
                            case 662:
                                break;
                            case 646:
                                response = new RecipientInfoResponse();
                                responses.add(response);
                                entry = null;
                                break;
                            case 656:
                                response.to = parser.getValue();
                                break;
                            case 647:
                                int value = parser.getValueInt();
                                if (response != null && entry == null) {
                                    response.status = value;
                                }
                                break;
                            case 658:
                                response.recipientCount = parser.getValueInt();
                                break;
                            case 649:
                                entry = new GalEntry();
                                response.recipientInfos.add(entry);
                                break;
                            case 650:
                                entry.displayName = parser.getValue();
                                break;
                            case 651:
                                entry.emailAddress = parser.getValue();
                                break;
                            case 653:
                                entry.certificates.add(parser.getValue());
                                break;
                            case 665:
                                entry.freeBusy = parser.getValue();
                                break;
                            default:
                                parser.skipTag();
                        }
                    }
                }
            } finally {
                result.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "ResolveRecipients failed: ");
        }
        // A failure partway through returns the responses parsed so far; a non-200 answer gives an
        // empty array.
        return responses.toArray(new RecipientInfoResponse[responses.size()]);
    }

    /**
     * Reads the out-of-office settings (Settings Oof Get).
     */
    @Override
    public MessageRecord fetchRemoteItem(Context context, String accountEmail) {
        ReaderOptions task = this.context != null && accountEmail.equals(this.accountEmail) ? this : forAccount(context, accountEmail);
        if (task == null) {
            return null;
        }
        try {
            WbxmlWriter s = new WbxmlWriter();
            s.start(1157).start(1161).start(1159).data(1171, "TEXT").end().end().end().done();
            HttpResult result = task.sendHttpClientPost("Settings", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                MessageRecord record = new MessageRecord();
                WbxmlParser parser = new WbxmlParser(result.getInputStream());
                OofMessage message = null;
                while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
                    switch (parser.tag) {
                        case 1157:
                        case 1161:
                        case 1159:
                            break;
                        case 1162:
                            // The state number indexes OofState by ordinal, matching
                            // applyRemoteItem, which writes ordinal().
                            record.state = MessageRecord.OofState.values()[parser.getValueInt()];
                            break;
                        case 1163:
                            record.startTime = CollectionUtils.parseDateTime(parser.getValue());
                            break;
                        case 1164:
                            record.endTime = CollectionUtils.parseDateTime(parser.getValue());
                            break;
                        case 1165:
                            // Each message element starts a new OofMessage; the audience, enabled,
                            // reply and body type tags that follow fill in the latest one.
                            message = new OofMessage();
                            record.messages.add(message);
                            break;
                        case 1166:
                            message.appliesTo = OofMessage.AppliesTo.APPLIES_TO_INTERNAL;
                            break;
                        case 1167:
                            message.appliesTo = OofMessage.AppliesTo.APPLIES_TO_EXTERNAL_KNOWN;
                            break;
                        case 1168:
                            message.appliesTo = OofMessage.AppliesTo.APPLIES_TO_EXTERNAL_UNKNOWN;
                            break;
                        case 1169:
                            message.enabled = parser.getValueInt() == 1;
                            break;
                        case 1170:
                            message.replyMessage = parser.getValue();
                            break;
                        case 1171:
                            // Any body type other than HTML, compared case-insensitively, is read
                            // as text.
                            message.bodyType = "HTML".equalsIgnoreCase(parser.getValue())
                                    ? OofMessage.BodyType2.BODY_TYPE_HTML : OofMessage.BodyType2.BODY_TYPE_TEXT;
                            break;
                        default:
                            parser.skipTag();
                    }
                }
                return record;
            } finally {
                result.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Reading the out-of-office settings failed: ");
            return null;
        }
    }

    /**
     * Writes the out-of-office settings (Settings Oof Set); true when the server took them.
     */
    @Override
    public boolean applyRemoteItem(Context context, String accountEmail, MessageRecord record) {
        ReaderOptions task = this.context != null && accountEmail.equals(this.accountEmail) ? this : forAccount(context, accountEmail);
        if (task == null) {
            return false;
        }
        try {
            WbxmlWriter s = new WbxmlWriter();
            s.start(1157).start(1161).start(1160).data(1162, String.valueOf(record.state.ordinal()));
            // Start and end times go only with the time-based state; other states send the state
            // alone ahead of the messages.
            if (record.state == MessageRecord.OofState.OOF_ENABLED_TIME_BASED) {
                s.data(1163, utcDate(record.startTime));
                s.data(1164, utcDate(record.endTime));
            }
            for (OofMessage message : record.messages) {
                s.start(1165);
                // INTERNAL and EXTERNAL_KNOWN have their own tags, and any other value, null
                // included, is written as the external-unknown audience.
                s.tag(message.appliesTo == OofMessage.AppliesTo.APPLIES_TO_INTERNAL ? 1166
                        : message.appliesTo == OofMessage.AppliesTo.APPLIES_TO_EXTERNAL_KNOWN ? 1167 : 1168);
                s.data(1169, message.enabled ? "1" : "0");
                // A null reply leaves the element out, while the body type always goes, as HTML or
                // TEXT.
                if (message.replyMessage != null) {
                    s.data(1170, message.replyMessage);
                }
                s.data(1171, message.bodyType == OofMessage.BodyType2.BODY_TYPE_HTML ? "HTML" : "TEXT");
                s.end();
            }
            s.end().end().end().done();
            HttpResult result = task.sendHttpClientPost("Settings", s.toByteArray(), COMMAND_TIMEOUT);
            try {
                if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                WbxmlParser parser = new WbxmlParser(result.getInputStream());
                int settingsStatus = 0;
                while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
                    if (parser.tag == 1158) {
                        settingsStatus = parser.getValueInt();
                    } else if (parser.tag != 1157 && parser.tag != 1161) {
                        parser.skipTag();
                    }
                }
                // True only for a Settings status of 1; a response with no status gives false.
                return settingsStatus == 1;
            } finally {
                result.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Writing the out-of-office settings failed: ");
            return false;
        }
    }
}
