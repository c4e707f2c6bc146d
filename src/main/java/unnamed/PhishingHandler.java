/*
 * Runs on a handler thread and checks email messages for phishing URLs, moving each message's
 * mtdPhishingState from 0 to 1 and then to 2 or 3. handleMessage sends what 0 to checkMessage, 1
 * to resolveCompletedUrls and 2 to onPolicyChanged. checkMessage reads the subject and body,
 * extracts and normalizes URLs, stores unseen ones as PhishingUrl rows with status 1 and hands
 * them to policyStore. resolveCompletedUrls later copies the store's verdicts onto those rows and
 * settles messages whose URLs all have verdicts; for phishing messages it forwards them to admins
 * and writes a security event.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;

import com.zalrenex.maas360.email.activity.MessageCompose;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

// Message phishing states: 0 not checked, 1 being checked, 2 safe, 3 phishing.
// URL statuses: 1 being checked, 2 safe, 3 phishing.
public class PhishingHandler extends Handler {
    public static final String TAG = "RU";

    /**
     * Reputation store. It receives URLs to check, reports completed URLs with their reputation,
     * and holds the tracker as a listener while phishing is enabled.
     */
    public final MtdStore policyStore;
    /**
     * Added to policyStore as a listener when phishing is enabled and removed in the disable
     * branch of onPolicyChanged.
     */
    public final UrlTracker tracker;
    public final Context context;
    public final PeriodicTask scheduler;
    /**
     * Enabled state seen at the previous onPolicyChanged call. It starts false, so a first call
     * with phishing disabled does no reset.
     */
    public boolean lastEnabled;
    public PhishingHandler(final Context context, HandlerThread handlerThread) {
        super(handlerThread.getLooper());
        this.context = context;
        policyStore = ReputationStore.getInstance(context);
        tracker = new UrlTracker();
        // The task syncs only while PhishingChecker still holds this instance as its handler, so
        // the task of a replaced handler does nothing.
        scheduler = new PeriodicTask(context, Account2.EmailMessage2.NOTIFIER_URI, new Runnable() {
            @Override
            public void run() {
                if (PhishingChecker.getInstance(context).getHandler() == PhishingHandler.this) {
                    PhishingChecker.getInstance(context).syncPhishingEmails();
                }
            }
        }, this, 1000L);
    }
    /**
     * Returns early, leaving the state unchanged, when phishing is disabled or the message row is
     * gone. A message without URLs becomes safe (2). Unseen URLs are inserted and checked through
     * markPhishing. When every URL is already recorded, a message still at state 0 is set to 1 and
     * then settled either from known phishing URLs or by resolveCompletedUrls.
     */
    public final void checkMessage(final MessageId mailId) throws FileNotFoundException{
        if (!PhishingChecker.getInstance(context).isEnabled()) {
            FileLogger.logInfo(TAG, "Email phishing is disabled, not checking message " +
                    MessageId.getId(mailId));
            return;
        }
        long messageId = MessageId.getId(mailId);
        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
        if (message == null) {
            FileLogger.logError(TAG, "Could not retrieve message with id=" + messageId);
            return;
        }
        String body = getMessageBody(message);
        // URLs in the subject are checked as well as those in the body.
        String content = message.subject + "\n" + body;
        if (TextUtils.isEmpty(content)) {
            FileLogger.logInfo(TAG, "Empty body for message with id=" + messageId +
                    " so marking as safe");
            ContentValues cv = new ContentValues();
            cv.put("mtdPhishingState", 2);
            message.update(context, cv);
            return;
        }
        Set<String> urls = extractUrls(content);
        if (urls.size() == 0) {
            FileLogger.logInfo(TAG, "message id=" + messageId + " has no detected urls. Marking as safe");
            ContentValues cv = new ContentValues();
            cv.put("mtdPhishingState", 2);
            message.update(context, cv);
            return;
        }
        FileLogger.logDebug(TAG, "message id=" + messageId + " urls=" + urls);
        // Only URLs with no row for this message, or whose row has status 0, count as new; for
        // example, urls {a, b} with a stored at status 1 leave {b}.
        Set<String> newUrls = filterNewUrls(urls, messageId);
        FileLogger.logDebug(TAG, "message id=" + messageId + " filtered urls=" + newUrls);
        if (newUrls.size() > 0) {
            // Rows are inserted first, with status 1, so that resolveCompletedUrls can later
            // update them by URL.
            insertUrls(newUrls, messageId);
            markPhishing(message, newUrls);
        }else{
            FileLogger.logDebug(TAG, "message id=" + messageId + " no new urls found");
            // Messages already at 1, 2 or 3 are left alone; only unchecked ones are re-evaluated
            // from their existing rows.
            if(message.phishingState == 0) {
                ContentValues cv = new ContentValues();
                cv.put("mtdPhishingState", 1);
                message.update(context, cv);
                if (markUrlsFromSet(urls, message)) {
                    return;
                }
                resolveCompletedUrls();
            }
        }
    }
    /**
     * Marks the message's URLs and the message itself when one of its URLs is known to be phishing.
     * Returns true if it did so.
     */
    public final boolean markUrlsFromSet(Set<String>urls, Account2.EmailMessage2 message){
        ContentValues cv = new ContentValues();
        boolean isPhishing = false;
        for(String url:urls){
            if(PhishingChecker.getInstance(context).isPhishingUrl(url)){
                isPhishing = true;
                break;
            }
        }
        // Nothing is written unless at least one URL is already known to be phishing; otherwise
        // the caller goes on to the store lookup.
        if(isPhishing){
            //Mark each URL as safe or phishing.
            boolean allSafe = true;
            for(String url:urls){
                cv.clear();
                int state = 2;
                if(PhishingChecker.getInstance(context).isPhishingUrl(url)){
                    state = 3;
                }
                cv.put("status", state);
                cv.put("timestamp", System.currentTimeMillis());
                // Updates only this message's row for each URL, so rows of other messages with the
                // same URL are untouched.
                context.getContentResolver().update(PhishingUrl.CONTENT_URI, cv,
                        "messageId=? AND url=?", new String[] {
                        Long.toString(message.id), url
                });
                if(allSafe && PhishingChecker.getInstance(context).isPhishingUrl(url)){
                    allSafe = false;
                }
            }
            cv.clear();
            // The message gets 2 only if every per-URL recheck reported safe. A message marked 3
            // is forwarded to admins here, but no security event is written, unlike in
            // resolveCompletedUrls.
            int messageState = allSafe ? 2 : 3;
            cv.put("mtdPhishingState", messageState);
            message.update(context, cv);
            if (!allSafe) {
                forwardToAdmins(message.id);
            }
            return true;
        }
        return false;
    }

    /**
     * Filters out the new URLs that need to be phishing checked.
     * @param urls The set of URLs in the email.
     * @param messageId Row ID of the email.
     * @return Set of URLs that needs to be sent to MTD.
     */
    public final Set<String> filterNewUrls(Set<String> urls, long messageId) {
        // Runs one query for the message's rows and then scans them for each URL, so the cost is
        // the number of URLs times the number of rows.
        List<PhishingUrl> phishUrls = PhishingUrl.findByMessageId(context, messageId);
        Set<String> filtered = new HashSet<String>();
        for (final String url: urls) {
            boolean found = false;
            for (final PhishingUrl phishUrl: phishUrls) {
                // A row at status 0 does not count as present, so its URL is checked again.
                if (url.equals(phishUrl.getUrl()) && phishUrl.getStatus() != 0) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                filtered.add(url);
            }
        }
        return filtered;
    }

    public final String getMessageBody(final Account2.EmailMessage2 message) throws FileNotFoundException{
        String content = null;
        String htmlBody = null;
        String plainBody = null;

        // A non-zero flag means EmailBodyStore holds the body in a file; zero means the provider's
        // plain and HTML body columns are read instead.
        int bodyFlag = EmailBodyStore.getBodyFlag(context, message.id);
        if (bodyFlag != 0) {
            FileLogger.logDebug(TAG, "email body was saved into a file");
            content = EmailBodyStore.readBodyFromFile(context, message);
            // Flag 1 means the file holds a plain text body, 2 an HTML body
            switch (bodyFlag) {
                case 2:
                    htmlBody = content;
                    plainBody = null;
                    break;
                case 1:
                    plainBody = content;
                    htmlBody = null;
                    break;
            }
        } else {
            // Read the plain text body, falling back to the HTML body
            plainBody = Account2.MessageBodies.getPlainBody(context, message.id);
            if (TextUtils.isEmpty(plainBody)) {
                htmlBody = Account2.MessageBodies.getHtmlBody(context, message.id);
            }
        }

        //Default to plain body if present.
        if (!TextUtils.isEmpty(plainBody)) {
            // This choice replaces the file content read above. Flag 2 returns the file's HTML
            // because plainBody is null, while any flag other than 1 or 2 leaves both bodies null
            // and returns null.
            content = plainBody;
        } else {
            content = htmlBody;
        }
        return content;
    }

    /**
     * Extracts URLs in the given message body.
     * @param body Body of the email message.
     * @return Set of URLs extracted from the message body.
     */
    public final Set<String> extractUrls(final String body) {
        HashSet<String> result = new HashSet<String>();
        // Patterns.WEB_URL finds web addresses in the text. Each match is normalized by
        // PhishingChecker, so matches with the same normalized form collapse into one set entry in
        // the form used for stored rows.
        Matcher matcher = Patterns.WEB_URL.matcher(body);
        while (matcher.find()) {
            String url = PhishingChecker.getInstance(context).normalizeUrl(matcher.group());
            result.add(url);
        }
        return result;
    }
    public final void onPolicyChanged() {
        boolean phiEnabled = PhishingChecker.getInstance(context).isEnabled();
        // Teardown runs only on the change from enabled to disabled. The enable branch runs on
        // every call while phishing is enabled, so scheduler.start and observer registration
        // repeat on each policy change.
        if (phiEnabled != lastEnabled && !phiEnabled) {
            //Phishing was just disabled
            FileLogger.logInfo(TAG, "Email phishing was disabled so resetting the databases");
            // Reset all databases
            scheduler.stop();
            policyStore.unregisterObservers();
            policyStore.removeListener(tracker);
            // Deletes every PhishingUrl row for all messages.
            context.getContentResolver().delete(PhishingUrl.CONTENT_URI, null, null);

            // Clear the phishing state of all messages
            ContentValues values = new ContentValues();
            values.put("mtdPhishingState", 0);
            // Every message not at 0 goes back to 0, so each one is checked from scratch the next
            // time checkMessage runs on it while phishing is enabled.
            context.getContentResolver().update(Account2.EmailMessage2.CONTENT_URI, values,
                    "mtdPhishingState!=?", new String[] {
                            Long.toString(0L)
                    });
        } else {
            if (phiEnabled) {
                FileLogger.logInfo(TAG, "Email phishing is enabled, activate MTD SDK");
                scheduler.start();
                policyStore.registerObservers();
                policyStore.addListener(tracker);
            }
        }
        lastEnabled = phiEnabled;
    }

    /**
     * Applies ops in consecutive chunks of at most count operations against the given provider
     * authority; for example, 120 ops with count 50 go as 50, 50 and 20. count must be at least 1,
     * or the inner loop adds nothing and i never advances. Any failure, including applyBatch's
     * checked exceptions, is rethrown unchecked through sneakyThrow, and chunks already applied
     * stay applied.
     */
    public final void applyBatch2(ArrayList<ContentProviderOperation>ops, String autoAuth, int count){
        try {
            int i = 0, j = 0;
            int batchLength = ops.size();
            while (i < batchLength) {
                j = i;
                ArrayList<ContentProviderOperation> batch =
                        new ArrayList<ContentProviderOperation>();
                while (j < batchLength && (j - i) < count) {
                    ContentProviderOperation operation = ops.get(j);
                    batch.add(operation);
                    j++;
                }
                if(batch.size()>0) {
                    FileLogger.logDebug(TAG, "Applying " + batch.size() + " operations");
                    context.getContentResolver().applyBatch(autoAuth, batch);
                }
                i = j;
            }
        }catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Every Exception, including checked ones rethrown through sneakyThrow, is logged here and
        // does not propagate out of the handler.
        try {
            switch (msg.what) {
                case 0: {
                    // A what 0 message must carry a MessageId in obj.
                    MessageId mailId = (MessageId) msg.obj;
                    checkMessage(mailId);
                    break;
                }
                case 1: {
                    resolveCompletedUrls();
                    break;
                }
                case 2: {
                    onPolicyChanged();
                    break;
                }
                default:
                    FileLogger.logError(TAG, "Unknown message received: " + msg);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        }
    }
    /**
     * Sets the message to state 1 before checking, then settles it at once through markUrlsFromSet
     * if a URL is already known to be phishing. Otherwise each URL is sent to policyStore, mapped
     * to this message's id as a string, and resolveCompletedUrls later picks up the verdicts.
     */
    public final void markPhishing(final Account2.EmailMessage2 message, Set<String>urls) {
        //Mark the message as being checked.
        ContentValues cv = new ContentValues();
        cv.put("mtdPhishingState", 1);
        message.update(context, cv);
        if (markUrlsFromSet(urls, message)) {
            return;
        }
        //Hand the urls to the store, each with its message id
        Map<String, String> urlMap = new HashMap<String, String>();
        for (String url:urls) {
            urlMap.put(url, Long.toString(message.id));
        }
        policyStore.insertUrls(urlMap);
    }
    public final void resolveCompletedUrls() {
        Cursor cur = null;
        Set<String> completed = policyStore.getCompletedUrls();
        // Returns early, without touching any message, when the store has no completed URLs.
        if (completed == null || completed.size() == 0) {
            FileLogger.logInfo(TAG, "No completed urls found in db");
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (String url:completed) {
                // The reputation is looked up with the store's form of the URL, while the row
                // selection uses the normalized form, which is how checkMessage stored it.
                String serialUrl = policyStore.getReputation(url);
                url = PhishingChecker.getInstance(context).normalizeUrl(url);
                ContentProviderOperation op =
                        ContentProviderOperation.newUpdate(PhishingUrl.CONTENT_URI)
                                .withValue("status",
                                        "safe".equals(serialUrl) ? 2 : 3)
                                .withValue("timestamp", System.currentTimeMillis())
                                .withSelection("url=?", new String[] {
                                        url
                                })
                                .build();
                ops.add(op);
            }
            applyBatch2(ops, "com.zalrenex.maas360.email.provider", 50);
            ops.clear();

            //Re-evaluate the messages that are still being checked
            cur = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI,
                    new String[]{
                            "_id"
                    }, "mtdPhishingState=?",
                    new String[]{
                            Integer.toString(1)
                    }, null);
            List<Long> phishingMails = new ArrayList<Long>();
            while (cur.moveToNext()) {
                //Check the status of this message's URLs
                long messageId = cur.getLong(0);
                // A message becomes 3 when at least one URL is 3 and none is unresolved. It
                // becomes 2 when none is 3, at least one is 2 and none is unresolved. For example,
                // statuses {2, 3} give 3 and {2, 1} leave it at 1. A message with no rows sets
                // neither flag and stays at 1.
                boolean allPolicyReceived = true;
                boolean allPhishing = false;
                boolean allSafe = false;
                List<PhishingUrl> urls = PhishingUrl.findByMessageId(context, messageId);
                for (PhishingUrl url:urls) {
                    switch (url.getStatus()) {
                        case 2:
                            allSafe = true;
                            break;
                        case 3:
                            allPhishing = true;
                            break;
                        default:
                            allPolicyReceived = false;
                    }
                }
                if (allPhishing && allPolicyReceived) {
                    ops.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI)
                            .withValue("mtdPhishingState", 3)
                            .withSelection("_id=?", new String[]{
                                    Long.toString(messageId)
                            })
                            .build());
                    phishingMails.add(messageId);
                } else if (allSafe && allPolicyReceived) {
                    ops.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI)
                            .withValue("mtdPhishingState", 2)
                            .withSelection("_id=?", new String[]{
                                    Long.toString(messageId)
                            })
                            .build());
                }
            }
            if (ops.size() > 0) {
                applyBatch2(ops, "com.zalrenex.maas360.email.provider", 50);
            }
            // Forwarding and security events run only after the state updates have been applied.
            for(long phishingMailId:phishingMails) {
                forwardToAdmins(phishingMailId);
                writeSecurityEvent(phishingMailId);
            }
        } finally {
            // The cursor is closed even when a batch throws.
            if(cur!=null) {
                cur.close();
            }
        }
    }

    /**
     * Inserts one PhishingUrl row per URL, with status 1 and the current time, in chunks of 50.
     */
    public final void insertUrls(Set<String> urls, long messageId) {
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        for (String url:urls) {
            ContentProviderOperation op =
                    ContentProviderOperation.newInsert(PhishingUrl.CONTENT_URI)
                            .withValues(new PhishingUrl(messageId, url, System.currentTimeMillis(),
                                    1).toContentValues())
                            .build();
            ops.add(op);
        }
        applyBatch2(ops, "com.zalrenex.maas360.email.provider", 50);
    }

    public final void forwardToAdmins(long messageId) {
        // Each guard logs and returns: phishing disabled, admin notification off, no admin list,
        // or missing message. Empty addresses are dropped, but a list that ends up empty still
        // goes on to the send.
        if (!PhishingChecker.getInstance(context).isEnabled()) {
            FileLogger.logError(TAG, "Not forwarding to admin since turned off in policy");
            return;
        }
        if (!PhishingChecker.getInstance(context).shouldNotifyAdmin()) {
            FileLogger.logError(TAG, "Not forwarding to admin since turned off in policy");
            return;
        }
        String[] adminMailList = PhishingChecker.getInstance(context).getAdminEmails();
        if (adminMailList == null || adminMailList.length == 0) {
            FileLogger.logError(TAG, "Not forwarding to admin since no admin emails specified");
            return;
        }
        ArrayList<String> adminEmails = new ArrayList<String>();
        for (String adminEmail:adminMailList) {
            if (!TextUtils.isEmpty(adminEmail)) {
                adminEmails.add(adminEmail);
            }
        }
        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
        if (message == null) {
            FileLogger.logError(TAG, "Message id " + messageId + " was null message");
            return;
        }
        final PimAppPolicy pimAppPolicy = AgentRegistry.getPolicy();
        boolean sendAsAttachment = false;
        if (pimAppPolicy != null) {
            // A reporting setting of 2 sends the message as an attachment through
            // reportPhishingMime.
            sendAsAttachment =
                    pimAppPolicy.getReportPhishingMailAs() == 2;
        }
        FileLogger.logInfo(TAG, "Forwarding phishing mail id=" + messageId + " to admin emails "
                + adminEmails + " sendAsAttachment=" + sendAsAttachment);

        boolean success;
        if (sendAsAttachment) {
            success = PhishingReporter.reportPhishingMime(context, message.accountKey, message.id,
                    adminEmails);
        } else {
            // Otherwise a smart forward with quoted headers is tried when PhishingReporter allows
            // it, falling back to the MIME report.
            boolean canForward = PhishingReporter.canSmartForward(context, message.accountKey, message.id);
            if (canForward) {
                String quotedHeaders = MessageCompose.buildForwardHeader(context, message);
                success = PhishingReporter.reportPhishingForward(context, message.accountKey, message.id,
                        adminEmails, quotedHeaders);
            } else {
                success = PhishingReporter.reportPhishingMime(context, message.accountKey, message.id,
                        adminEmails);
            }
        }
        // Failure is only logged; the message state is not changed and nothing retries.
        if (!success) {
            FileLogger.logError(TAG, "Unable to forward phishing mail id=" + messageId + " to admin emails "
                    + adminEmails);
        }else{
            FileLogger.logInfo(TAG, "Forwarded phishing mail id=" + messageId + " to admin emails "
                    + adminEmails);
        }
    }

    public final void writeSecurityEvent(long messageId) {
        try {
            // Skips when the agent version is below 790 or when phishing is disabled.
            if (AgentAppInfo.getAgentVersion() < 790) {
                //Check the agent version
                FileLogger.logInfo(TAG, "Not writing security events as Agent App is below 7.90");
                return;
            }
            if (!PhishingChecker.getInstance(context).isEnabled()) {
                FileLogger.logError(TAG, "Not writing security events as Email Phishing is not enabled");
                return;
            }
            Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
            if (message == null) {
                FileLogger.logError(TAG, "Message could not be found");
                return;
            }
            PhishingChecker checker = PhishingChecker.getInstance(context);
            // cuid joins getDeviceCsn() and the last seven decimal digits of the message id; for
            // example, id 123456789 gives the suffix 3456789.
            String cuid = AgentAppInfo.getDeviceInfo().getDeviceCsn() + "-" +
                    (message.id % 10000000L);
            // A missing policy id or version becomes 0. A non-numeric one throws
            // NumberFormatException, which is not caught here.
            int policyId = checker.getPolicyId()!=null?Integer.parseInt(checker.getPolicyId()):0;
            int policyVersion = checker.getPolicyVersion()!=null?Integer.parseInt(checker.getPolicyVersion()):0;
            String indicatorLabel = checker.getIndicatorLabel();
            String coaLabel = checker.getCoaLabel();
            // Only URLs returned by findSentByMessageId go into the comma-joined url attribute.
            List<PhishingUrl> urls = PhishingUrl.findSentByMessageId(context, messageId);
            List<String> urlList = new ArrayList<String>();
            for (PhishingUrl url:urls) {
                urlList.add(url.getUrl());
            }
            String urlListStr = TextUtils.join(",", urlList);
            long currentTime = System.currentTimeMillis();
            SecurityEventBuilder seBuilder =
                    new SecurityEventBuilder(cuid, currentTime, policyId, policyVersion, indicatorLabel)
                            .withCoa(currentTime, coaLabel)
                            .withAttribute("url", urlListStr)
                            .withAttribute("REQUEST_TAG", Long.toString(messageId))
                            .withAttribute("sender", message.fromList);
            // The built event is handed to policyStore.getUri.
            policyStore.getUri(seBuilder);
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e, "SDK not activated");
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) throwable;
    }

    public static class MessageId{
        public long id;
        public MessageId(long id){
            this.id = id;
        }
        /**
         * Throws NullPointerException when given a null wrapper.
         */
        public static long getId(MessageId msgId){
            return msgId.id;
        }
    }
}
