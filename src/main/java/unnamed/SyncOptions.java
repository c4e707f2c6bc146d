/*
 * Loads and stores an account's policy row through the content resolver. forMessage turns a
 * message into its accountKey, and forAccount turns an account into its policyKey and loads that
 * row; the static checks for copy-paste, sharing, widgets and headers build on those two lookups.
 * loadFromCursor maps fields by position and toContentValues by column name, so the projection,
 * both methods and the table change together. setLinkClickListener stands apart and reroutes a
 * TextView's links to a callback.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * The mail policy of an account: a row of the Policy table, pointed at by the account's policyKey.
 * The agent's policy bundle and the server's provisioning fill it in.
 */
public class SyncOptions extends Account2 {

    public static final Uri CONTENT_URI = Uri.parse(Account2.BASE_URI + "/policy");

    /**
     * The order of this array is the read contract of loadFromCursor.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
        "_id", "requireManualSyncRoaming", "externalDonainsRestricted", "allowedDomains",
        "attachmentAllowedDomains", "docTypesForwardingAllowed", "internalDomainAllowed",
        "dontAllowAttachmentForwarding", "dontAllowExportContacts", "dontAllowExportContactsUserValue",
        "syncContactsToGooglePolicy", "syncContactsToGoogleUserValue", "dontAllowAttachmentSharing",
        "secureBrowserEnforced", "secureViewerEnforced", "minSyncInterval", "maxEmailLookback",
        "maxCalendarLookback", "personalPolicy", "dontAllowCopyPaste", "dontAllowNotification",
        "supportEmailAddress", "policyEmailSignature", "policyNativeContactsLookUpAllowed", "allowWidgets",
        "trustedURLSettings", "additionalHttpRequestHeaders"
    };

    public boolean manualSyncOnRoaming;
    public boolean restrictExternalDomains;
    public String emailOtherAllowedDomains;
    public String attachmentOtherAllowedDomains;
    public String allowedMimeTypes;
    /**
     * The defaults of true apply only until loadFromCursor, which overwrites every stored field.
     */
    public boolean allowOwnDomain = true;
    public boolean restrictAttachmentForwarding;
    public boolean restrictContactExport;
    public boolean restrictContactExportUserValue;
    public boolean exportContactsToGoogle;
    public boolean exportContactsToGoogleUser;
    public boolean restrictAttachmentSharing;
    public boolean useSecureBrowser;
    public boolean useSecureViewer;
    public int syncInterval;
    public int emailLookback;
    public int calendarLookback;
    /**
     * Stored in the personalPolicy column.
     */
    public boolean policyApplied;
    public boolean disableCopyPaste;
    /**
     * Set by the agent's out-of-compliance status; mail notifications are withheld while it holds.
     */
    public boolean oocEnabled;
    public String supportEmailAddress;
    public String policySignature;
    public boolean allowEmptyContactLookup = true;
    public boolean allowWidgets = true;
    public String trustedUrlSettings;
    public String configuredHttpHeaders;
    /**
     * The attachment download policy of the sync: with loadAll every attachment waits for a user
     * request, else those over maxSize bytes do (0: no limit). Not stored.
     */
    public transient boolean loadAll;
    public transient long maxSize;

    /**
     * Gives a new instance the policy table's URI.
     */
    public SyncOptions() {
        contentUri = CONTENT_URI;
    }

    /**
     * The policy of the account, or null when the account or its policy row does not exist.
     */
    public static SyncOptions forAccount(Context context, long accountId) {
        // The account row is queried only for its policyKey column.
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(Uri.parse(Account2.BASE_URI + "/account"), accountId),
                new String[] {"policyKey"}, null, null, null);
        // Stays 0 when the cursor is null or the account row is missing, and the check below then
        // returns null.
        long policyKey = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    policyKey = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        if (policyKey <= 0) {
            return null;
        }
        return Account2.loadContentById(context, SyncOptions.class, CONTENT_URI, CONTENT_PROJECTION, policyKey);
    }

    /**
     * The policy of the account that holds the message, or null.
     */
    public static SyncOptions forMessage(Context context, long messageId) {
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI, messageId),
                new String[] {"accountKey"}, null, null, null);
        // -1 marks a message that was not found, so no account lookup is made.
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
        return accountId == -1 ? null : forAccount(context, accountId);
    }

    /**
     * False when no policy is found for the message.
     */
    public static boolean isCopyPasteRestricted(Context context, long messageId) {
        SyncOptions options = forMessage(context, messageId);
        return options != null && options.disableCopyPaste;
    }

    /**
     * False when no policy is found for the message.
     */
    public static boolean isShareRestricted(Context context, long messageId) {
        SyncOptions options = forMessage(context, messageId);
        return options != null && options.restrictAttachmentSharing;
    }

    public static boolean areWidgetsAllowed(Context context) {
        // Checks the widget policy of the default account.
        return areWidgetsAllowed(context, EmailAccount.getDefaultAccountId(context));
    }

    /**
     * Without a policy widgets are allowed, as the column's default says.
     */
    public static boolean areWidgetsAllowed(Context context, long accountId) {
        SyncOptions options = forAccount(context, accountId);
        return options == null || options.allowWidgets;
    }

    /**
     * The additional HTTP headers (JSON) the policy of the default account asks for, or null.
     */
    public static String getHeadersJson(Context context) {
        SyncOptions options = forAccount(context, EmailAccount.getDefaultAccountId(context));
        return options == null ? null : options.configuredHttpHeaders;
    }

    @Override
    public void loadFromCursor(Cursor c) {
        // Set again so that an instance filled only through loadFromCursor also points at the
        // policy table.
        contentUri = CONTENT_URI;
        id = c.getLong(0);
        // Booleans are stored as integers and only exactly 1 reads as true: a stored 2 reads as
        // false, while toContentValues writes back only 1 or 0.
        manualSyncOnRoaming = c.getInt(1) == 1;
        restrictExternalDomains = c.getInt(2) == 1;
        // A null column gives a null string.
        emailOtherAllowedDomains = c.getString(3);
        attachmentOtherAllowedDomains = c.getString(4);
        allowedMimeTypes = c.getString(5);
        allowOwnDomain = c.getInt(6) == 1;
        restrictAttachmentForwarding = c.getInt(7) == 1;
        restrictContactExport = c.getInt(8) == 1;
        restrictContactExportUserValue = c.getInt(9) == 1;
        exportContactsToGoogle = c.getInt(10) == 1;
        exportContactsToGoogleUser = c.getInt(11) == 1;
        restrictAttachmentSharing = c.getInt(12) == 1;
        useSecureBrowser = c.getInt(13) == 1;
        useSecureViewer = c.getInt(14) == 1;
        syncInterval = c.getInt(15);
        emailLookback = c.getInt(16);
        calendarLookback = c.getInt(17);
        policyApplied = c.getInt(18) == 1;
        disableCopyPaste = c.getInt(19) == 1;
        // The value comes from the dontAllowNotification column at index 20.
        oocEnabled = c.getInt(20) == 1;
        supportEmailAddress = c.getString(21);
        policySignature = c.getString(22);
        allowEmptyContactLookup = c.getInt(23) == 1;
        allowWidgets = c.getInt(24) == 1;
        trustedUrlSettings = c.getString(25);
        configuredHttpHeaders = c.getString(26);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // _id is not written, so the id stays out of the values; booleans go out as 1 or 0 to
        // match the == 1 reads.
        cv.put("requireManualSyncRoaming", manualSyncOnRoaming ? 1 : 0);
        cv.put("externalDonainsRestricted", restrictExternalDomains ? 1 : 0);
        cv.put("allowedDomains", emailOtherAllowedDomains);
        cv.put("attachmentAllowedDomains", attachmentOtherAllowedDomains);
        cv.put("docTypesForwardingAllowed", allowedMimeTypes);
        cv.put("internalDomainAllowed", allowOwnDomain ? 1 : 0);
        cv.put("dontAllowAttachmentForwarding", restrictAttachmentForwarding ? 1 : 0);
        cv.put("dontAllowExportContacts", restrictContactExport ? 1 : 0);
        cv.put("dontAllowExportContactsUserValue", restrictContactExportUserValue ? 1 : 0);
        cv.put("syncContactsToGooglePolicy", exportContactsToGoogle ? 1 : 0);
        cv.put("syncContactsToGoogleUserValue", exportContactsToGoogleUser ? 1 : 0);
        cv.put("dontAllowAttachmentSharing", restrictAttachmentSharing ? 1 : 0);
        cv.put("secureBrowserEnforced", useSecureBrowser ? 1 : 0);
        cv.put("secureViewerEnforced", useSecureViewer ? 1 : 0);
        cv.put("minSyncInterval", syncInterval);
        cv.put("maxEmailLookback", emailLookback);
        cv.put("maxCalendarLookback", calendarLookback);
        cv.put("personalPolicy", policyApplied ? 1 : 0);
        cv.put("dontAllowCopyPaste", disableCopyPaste ? 1 : 0);
        // oocEnabled is written to dontAllowNotification, the column loadFromCursor reads it from.
        cv.put("dontAllowNotification", oocEnabled ? 1 : 0);
        cv.put("supportEmailAddress", supportEmailAddress);
        cv.put("policyEmailSignature", policySignature);
        cv.put("policyNativeContactsLookUpAllowed", allowEmptyContactLookup ? 1 : 0);
        cv.put("allowWidgets", allowWidgets ? 1 : 0);
        cv.put("trustedURLSettings", trustedUrlSettings);
        cv.put("additionalHttpRequestHeaders", configuredHttpHeaders);
        return cv;
    }

    /**
     * The links of the text go to the listener instead of straight to a browser, so that the
     * account's rules for opening links (trusted sites, the secure browser, phishing checks) apply.
     */
    public static void setLinkClickListener(TextView textView, Context context, long accountId,
            final Consumer<String> listener) {
        CharSequence text = textView.getText();
        // Text that is not Spannable, such as a plain String, is left alone: its links are not
        // rerouted and the movement method is not changed.
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        // The loop walks the array that getSpans returned, so spans can be removed and added
        // inside it without touching the array.
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // Start, end and flags are captured before removal so the replacement span covers the
            // same range with the same behaviour.
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The captured URLSpan's URL is read at click time and passed to the listener
                    // instead of being opened.
                    listener.accept(span.getURL());
                }
            }, start, end, flags);
        }
        // A ClickableSpan gets its clicks only through LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
