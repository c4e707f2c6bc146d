/*
 * Decides whether the local certificate store holds a certificate for the sender and current ones
 * for each recipient, and, when it does not, guides the user through dialogs and a background
 * directory lookup. searchMissingCerts checks the sender first and then the recipients, and either
 * reports success by returning false or shows a message or progress dialog, always under one
 * shared tag. Showing the progress dialog starts the static CertSearchTask. That task queries the
 * GAL service and/or an LDAP server as the policy directs and stores each parsed X.509 certificate
 * with a fresh refresh time. Its onPostExecute then replaces the progress dialog with a failure
 * message or reports success to the host. The host activity must implement SearchResultListener,
 * and the static sTask is the one piece of state that every dialog instance and the task share.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * One fragment class draws three dialog kinds, chosen by the ARG_TYPE argument. The factories put
 * all inputs into the argument Bundle, which the fragment manager keeps when it recreates the
 * fragment.
 */
public class SmimeSearchDialog extends DialogFragment {
    /**
     * Bundle keys that the factory methods write and that onCreateDialog and onCancel read back.
     */
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_OWNER_ACCOUNT = "ARG_OWNER_ACCOUNT";
    private static final String ARG_QUERIES = "ARG_QUERIES";
    private static final String ARG_RESULT = "ARG_RESULT";
    private static final String ARG_UNENCRYPTED_ALLOWED = "ARG_UNENCRYPTED_ALLOWED";
    /**
     * Dialog kinds stored under ARG_TYPE; onCreateDialog switches on these values.
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_SEARCH_PROGRESS_DIALOG = 1;
    private static final int TYPE_PRE_SEARCH_COFIRMATION = 2;
    public static final String TAG = "oo0";
    /**
     * Every dialog from this class is shown under this single tag, so CertSearchTask can find the
     * progress dialog by tag and dismiss it before it shows the next dialog.
     */
    private static final String DIALOG_TAG = "smimeSearchDialog";
    /**
     * One day and one week in milliseconds (24*60*60*1000 and seven times that); needsCertRefresh
     * compares a certificate's age against multiples of these.
     */
    private static final long MILLIS_PER_DAY = 86400000;
    private static final long MILLIS_PER_WEEK = 604800000;
    /**
     * The one running lookup, shared by all instances, so a recreated progress dialog reattaches
     * to it instead of starting a second search. onCancel clears it, and so does the end of
     * onPostExecute.
     */
    public static SmimeSearchDialog.CertSearchTask sTask;

    /**
     * Static pass-throughs used by CertSearchTask; each returns exactly what the helper it names
     * below returns.
     */
    public static String getLogTag() {
        return TAG;
    }

    public static void setSearchTask(SmimeSearchDialog.CertSearchTask task) {
        sTask = task;
    }

    public static List<String> listMissingCerts(Context context, String[] queries, boolean sOnly, boolean refresh) {
        return SmimeSearchDialog.collectMissingCerts(context, queries, sOnly, refresh);
    }

    public static String buildCertMessage(Context context, int msgId, List<String> missingEntries) {
        return SmimeSearchDialog.formatAddressList(context, msgId, missingEntries);
    }

    public static boolean isGalSupported(Context context, String ownerAccount) {
        return SmimeSearchDialog.isGalSupportedForAccount(context, ownerAccount);
    }

    public static boolean isGalAvailable()
    {
        return SmimeSearchDialog.isGalPolicyEnabled();
    }

    public static boolean isLdapFirst() {
        return SmimeSearchDialog.isPolicyActive();
    }

    /**
     * True only when a policy exists and its LDAP lookup preference is nonzero; through
     * isLdapFirst, the search task reads this as querying LDAP before GAL.
     */
    public static boolean isPolicyActive() {
        PimAppPolicy pimPolicy = AgentRegistry.getPolicy();
        return null != pimPolicy && pimPolicy.getLdapLookUpPreference() != 0;
    }

    /**
     * Returns the policy's LDAP-lookup-enabled flag, or false when no policy is registered;
     * searchMissingCerts and CertSearchTask use it as the switch for LDAP.
     */
    public static boolean isGalPolicyEnabled() {
        PimAppPolicy pimPolicy = AgentRegistry.getPolicy();
        if (pimPolicy != null) {
            return pimPolicy.isLdapLookupEnabled();
        } else {
            return false;
        }
    }

    /**
     * Public names for the factory methods below; searchMissingCerts, onCreateDialog and
     * CertSearchTask build their dialogs through these.
     */
    public static SmimeSearchDialog newMessageDialog(String message, boolean result, boolean unencryptedAllowed)
    {
        return SmimeSearchDialog.createMessageDialog(message, result, unencryptedAllowed);
    }

    public static SmimeSearchDialog newSearchDialog(String ownerAccount, String[] queries, String message, boolean unencryptedAllowed) {
        return SmimeSearchDialog.createSearchDialog(ownerAccount, queries, message, unencryptedAllowed);
    }

    /**
     * This method checks if the specified queries can be satisfied by locally available certificates or not. The method would initiate GAL
     * or LDAP search for the specified queries. In case the queries cannot be satisfied, a dialog is displayed.
     *
     * @param host activity in which the result would be notified.
     * @param fragmentManager the fragment manager to manage the result notification.
     * @param ownerAccount the currently logged-in account.
     * @param queries the recipients for which certificates are required.
     * @param unencryptedAllowed whether the message can be sent unencrypted or not.
     *
     * @return true if the request is invalid or a dialog was displayed, false otherwise.
     */
    public static boolean searchMissingCerts(Context context, BaseActivity2 host, FragmentManager fragmentManager, String ownerAccount, List<String> queries,
            boolean unencryptedAllowed) {
        FileLogger.logInfo(TAG, "Owner: " + ownerAccount + " Queries: " + queries);
        // A blank owner or a null list returns true, so the caller stops just as it would after a
        // dialog has been shown.
        if (TextUtils.isEmpty(ownerAccount) || null == queries) {
            FileLogger.logError("Invalid certificates request");
            return true;
        }

        // Duplicates are dropped but first-seen order is kept, so each address is looked up once
        // and listed once in any message.
        LinkedHashSet<String> uniqueQueries = new LinkedHashSet<>(queries);
        String[] querysToCheck = new String[uniqueQueries.size()];
        uniqueQueries.toArray(querysToCheck);

        // search for the sender's certificate.
        List<String> missingEntries = SmimeSearchDialog.collectMissingCerts(host, new String[] {ownerAccount}, true, false);

        // The sender check uses sOnly=true and refresh=false, so only presence matters. A missing
        // own certificate ends the flow with a message dialog whose result is false, so it has no
        // plain send button.
        if (missingEntries.size() > 0) {
            String message = SmimeSearchDialog.formatAddressList(context, R.string.smime_missing_own_certificate, missingEntries);
            DialogFragment dialog = SmimeSearchDialog.newMessageDialog(message, false, unencryptedAllowed);
            dialog.show(fragmentManager, DIALOG_TAG);
            return true;
        }

        // search for recipients' certificates.
        missingEntries = SmimeSearchDialog.collectMissingCerts(host, querysToCheck, false, true);

        // Recipients are checked with refresh=true, so a certificate that is present but stale by
        // needsCertRefresh counts as missing and triggers a lookup.
        if (missingEntries.size() == 0) {
            // everything is present just continue
            return false;
        }

        // If GAL applies to this account or LDAP lookup is enabled, the progress dialog is shown.
        // Its onCreateDialog starts CertSearchTask with only the missing or stale addresses.
        if (SmimeSearchDialog.isGalSupportedForAccount(context, ownerAccount) || SmimeSearchDialog.isGalPolicyEnabled()) {
            FileLogger.logInfo(TAG, "Requesting GAL or LDAP refresh for emails: " + missingEntries);
            String[] missingEmails = new String[missingEntries.size()];
            missingEntries.toArray(missingEmails);
            String message = host.getString(R.string.smime_gal_searching);
            DialogFragment dialog = SmimeSearchDialog.newSearchDialog(ownerAccount, missingEmails, message, unencryptedAllowed);
            dialog.show(fragmentManager, DIALOG_TAG);
            return true;
        } else {
            FileLogger.logInfo(TAG, "GAL and LDAP lookups are not supported.");

            // With no lookup available, stale certificates cannot be refreshed, so the check runs
            // again with refresh=false and only addresses with no certificate at all block the
            // send. Example: a recipient whose certificate is two days old under the daily policy
            // code was missing above but passes here.
            missingEntries = SmimeSearchDialog.collectMissingCerts(host, querysToCheck, false, false);
            if (missingEntries.size() > 0) {
                FileLogger.logInfo(TAG, "Missing certs for: " + missingEntries + " so aborting.");
                // The message text depends on whether an unencrypted send is allowed; the same
                // flag decides in onCreateDialog whether a send-unencrypted button appears.
                String message = SmimeSearchDialog.formatAddressList(context, unencryptedAllowed
                        ? R.string.smime_gal_search_not_supported
                        : R.string.smime_gal_search_not_supported_force_encryption, missingEntries);

                DialogFragment dialog = SmimeSearchDialog.newMessageDialog(message, false, unencryptedAllowed);
                dialog.show(fragmentManager, DIALOG_TAG);
                return true;
            } else {
                FileLogger.logInfo(TAG, "We have the needed certs but unable to refresh them, proceeding anyway.");
                return false;
            }
        }
    }

    /**
     * Returns, in input order, the queries that have no certificate of the requested kind in the
     * store. When refresh is true it also returns those with at least one entry due for refresh.
     * The break adds each query at most once.
     */
    public static List<String> collectMissingCerts(Context context, String[] queries, boolean sOnly, boolean refresh) {
        SmimeCertificateStore certStore = ContextSingleton.getInstance(context);
        List<String> missingCerts = new ArrayList<String>();

        for (String query : queries) {
            // The store is asked for kind 3 when sOnly is set and kind 2 otherwise; these codes
            // pass through unchanged.
            int certType = sOnly ? 3 : 2;
            List<StoredCertificate> entries = certStore.findByEmail(query, certType);
            if (entries.size() == 0) {
                missingCerts.add(query);
            } else if (refresh) {
                for (StoredCertificate entry : entries) {
                    if (SmimeSearchDialog.needsCertRefresh(entry)) {
                        missingCerts.add(query);
                        break;
                    }
                }
            }
        }
        return missingCerts;
    }

    /**
     * Joins the addresses one per line and puts the result into the format string resource msgId.
     * Every caller shown passes a non-empty list, so there is always a trailing newline for
     * deleteCharAt to drop; for [a, b] the inserted text is "a\nb".
     */
    public static String formatAddressList(Context context, int msgId, List<String> missingEntries) {
        StringBuffer buffer = new StringBuffer();
        for (String address : missingEntries) {
            buffer.append(address);
            buffer.append('\n');
        }
        buffer.deleteCharAt(buffer.length() - 1);
        return String.format(context.getString(msgId), buffer.toString());
    }

    public static boolean isGalSupportedForAccount(Context context, String ownerAccount) {
        PimAppPolicy pimPolicy = AgentRegistry.getPolicy();
        // GAL is ruled out when the policy enables LDAP lookup with preference 2; otherwise the
        // answer depends on the stored account for ownerAccount.
        if (pimPolicy != null && pimPolicy.isLdapLookupEnabled() && pimPolicy.getLdapLookUpPreference() == 2)
        {
            return false;
        } else {
            // Finds the account row whose emailAddress equals ownerAccount, with -1 as the
            // fallback when no row matches; if no account object comes back, the result is false.
            long accountId = CollectionUtils.getFirstRowLong(context, EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION, "emailAddress=?",
                    new String[] {ownerAccount}, null, 0, -1L);
            EmailAccount account = EmailAccount.getAccountById(context, accountId);
            if (account != null) {
                FileLogger.logInfo(TAG, "Protocol version for account " + accountId + " is " + account.protocolVersion + " and server name is "
                        + account.serverName);
                // The server name is lowercased before the substring test, so the match ignores
                // case; a server name containing the tested substring makes GAL unsupported for
                // this account.
                if (!account.serverName.toLowerCase().contains("lotus")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * The negative parameter is stored as ARG_RESULT. When it is true, onCreateDialog adds a plain
     * send button; when it is false, the buttons depend on unencryptedAllowed.
     */
    public static final SmimeSearchDialog createMessageDialog(String msg, boolean negative, boolean unencryptedAllowed) {
        Bundle args = new Bundle();
        args.putInt(SmimeSearchDialog.ARG_TYPE, SmimeSearchDialog.TYPE_MESSAGE);
        args.putString(SmimeSearchDialog.ARG_MESSAGE, msg);
        args.putBoolean(SmimeSearchDialog.ARG_RESULT, negative);
        args.putBoolean(SmimeSearchDialog.ARG_UNENCRYPTED_ALLOWED, unencryptedAllowed);
        SmimeSearchDialog dialog = new SmimeSearchDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Builds the progress variant. Showing it is what starts CertSearchTask, so queries should
     * hold only the addresses that still need a lookup.
     */
    public static final SmimeSearchDialog createSearchDialog(String ownerAccount, String[] queries, String msg, boolean unencryptedAllowed) {
        Bundle args = new Bundle();
        args.putInt(SmimeSearchDialog.ARG_TYPE, SmimeSearchDialog.TYPE_SEARCH_PROGRESS_DIALOG);
        args.putString(SmimeSearchDialog.ARG_MESSAGE, msg);
        args.putString(SmimeSearchDialog.ARG_OWNER_ACCOUNT, ownerAccount);
        args.putStringArray(SmimeSearchDialog.ARG_QUERIES, queries);
        args.putBoolean(SmimeSearchDialog.ARG_UNENCRYPTED_ALLOWED, unencryptedAllowed);
        SmimeSearchDialog dialog = new SmimeSearchDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * This method determines whether a stored certificate is due for a refresh based on the expiry days policy.
     *
     * @param entry the certificate entry.
     * @return true, if the certificate's last refresh is older than the policy allows, false otherwise.
     */
    public static boolean needsCertRefresh(StoredCertificate entry) {
        PimAppPolicy pimPolicy = AgentRegistry.getPolicy();

        // The policy value is a code, not a day count. 0 never refreshes, 1 always refreshes, and
        // 2 to 5 compare the age since the last refresh against one day, three days, one week and
        // thirty days. Example: code 3 with a refresh four days ago gives 345600000 > 259200000,
        // so true.
        if (null != pimPolicy) {
            int expiryDays = pimPolicy.getSmimePublicCertExpiryDays();
            long aTime = System.currentTimeMillis();
            switch (expiryDays) {
                case 0:
                    return false;
                case 1:
                    return true;
                case 2:
                    return (aTime - entry.getLastRefreshTime()) > (MILLIS_PER_DAY);
                case 3:
                    return (aTime - entry.getLastRefreshTime()) > (3 * MILLIS_PER_DAY);
                case 4:
                    return (aTime - entry.getLastRefreshTime()) > (1 * MILLIS_PER_WEEK);
                case 5: // monthly
                    return (aTime - entry.getLastRefreshTime()) > (30 * MILLIS_PER_DAY);
                // An unknown code falls through to false, as a missing policy does, so no refresh
                // is requested.
                default:
                    FileLogger.logError(TAG, "Unknown policy cert expiry days value: " + pimPolicy.getSmimePublicCertExpiryDays());
                    break;
            }
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not every argument exists for every type. Message dialogs carry no owner or queries;
        // these read back as null and only the other types use them.
        Bundle args = getArguments();
        int type = args.getInt(SmimeSearchDialog.ARG_TYPE);
        String message = args.getString(SmimeSearchDialog.ARG_MESSAGE);
        final String ownerAccount = args.getString(SmimeSearchDialog.ARG_OWNER_ACCOUNT);
        final String[] queries = args.getStringArray(SmimeSearchDialog.ARG_QUERIES);
        boolean result = args.getBoolean(SmimeSearchDialog.ARG_RESULT);
        final boolean unencryptedAllowed = args.getBoolean(SmimeSearchDialog.ARG_UNENCRYPTED_ALLOWED);
        // we assume here that all the dialogs can be shown by a Host activity that implements the listener.
        final BaseActivity2 host = (BaseActivity2) getActivity();
        // Each button listener also casts the host to SearchResultListener, so a host that does
        // not implement it throws ClassCastException on the first click.
        final FragmentManager fragmentManager = host.getSupportFragmentManager();

        // prepare common listeners.
        DialogInterface.OnClickListener negativeResultListener = new DialogInterface.OnClickListener() {
            // The three shared listeners dismiss the dialog and then report (false,false) for
            // cancel or OK, (true,false) for send, and (false,true) for send unencrypted.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((SearchResultListener) host).onDialogResult(false, false);
            }
        };

        DialogInterface.OnClickListener positiveResultListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((SearchResultListener) host).onDialogResult(true, false);
            }
        };

        DialogInterface.OnClickListener unencryptedResultListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((SearchResultListener) host).onDialogResult(false, true);
            }
        };

        switch (type) {
            // The confirmation dialog only hands off: Yes replaces it with the progress dialog for
            // the same owner and queries, and No reports (false,false).
            case TYPE_PRE_SEARCH_COFIRMATION: {
                DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DialogFragment searchDialog = SmimeSearchDialog
                                .newSearchDialog(ownerAccount, queries, host.getString(R.string.smime_gal_searching),
                                        unencryptedAllowed);
                        searchDialog.show(fragmentManager, DIALOG_TAG);
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(host);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, onYes);
                builder.setNegativeButton(R.string.no, negativeResultListener);
                return builder.create();
            }
            case TYPE_SEARCH_PROGRESS_DIALOG:
                // A null sTask means no search is running, so a new task starts. Otherwise the
                // dialog is being recreated during a search, and only the task's activity is
                // updated so that onPostExecute uses the live one.
                if (null == SmimeSearchDialog.sTask) {
                    SmimeSearchDialog.sTask = new CertSearchTask(host, ownerAccount, queries, unencryptedAllowed);
                    SmimeSearchDialog.sTask.execute();
                } else {
                    SmimeSearchDialog.sTask.setActivity(host);
                }

                // Indeterminate because the task reports no progress; cancelling it goes through
                // onCancel, which stops the task.
                ProgressDialog prgDialog = new ProgressDialog(host);
                prgDialog.setIndeterminate(true);
                prgDialog.setMessage(message);
                return prgDialog;
            case TYPE_MESSAGE:
                AlertDialog.Builder builder = new AlertDialog.Builder(host);
                builder.setMessage(message);
                builder.setCancelable(false);
                // A true result offers Cancel and Send. Otherwise there is Cancel and
                // Send-unencrypted when that is allowed, or else a single OK that reports the same
                // (false,false) as cancel.
                if (result) {
                    builder.setNegativeButton(R.string.cancel, negativeResultListener);
                    builder.setPositiveButton(R.string.smime_gal_search_send, positiveResultListener);
                } else if (unencryptedAllowed) {
                    builder.setNegativeButton(R.string.cancel, negativeResultListener);
                    builder.setPositiveButton(host.getString(R.string.smime_gal_search_send_unencrypted), unencryptedResultListener);
                } else // no choice
                {
                    builder.setNegativeButton(R.string.ok, negativeResultListener);
                }
                return builder.create();
            default:
                // An unknown type logs a warning and yields no dialog.
                FileLogger.logWarning(TAG, "Unknown dialog type: " + type);
                return null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Bundle args = getArguments();
        int type = args.getInt(SmimeSearchDialog.ARG_TYPE);

        // Only the progress dialog owns the task. Cancelling cancels the task with interruption
        // and clears sTask so the next search starts fresh; onPostExecute also returns early for a
        // cancelled task.
        if (type == SmimeSearchDialog.TYPE_SEARCH_PROGRESS_DIALOG && null != SmimeSearchDialog.sTask) {
            SmimeSearchDialog.sTask.cancel(true);
            SmimeSearchDialog.sTask = null;
        }

        super.onCancel(dialog);
    }

    /**
     * Runs the directory lookup off the main thread. doInBackground fills the certificate store
     * and mMissingAddresses, then onPostExecute runs on the main thread and turns that field into
     * the next dialog or a result for the host.
     */
    public static class CertSearchTask extends AsyncTask<Object, Void, Void> {
        /**
         * setActivity replaces mActivity when the dialog is recreated; doInBackground writes
         * mMissingAddresses and onPostExecute reads it.
         */
        public BaseActivity2 mActivity;
        public String mOwnerAccount;
        public String[] mQueries;
        public List<String> mMissingAddresses;
        public boolean mUnencryptedAllowed;

        public CertSearchTask(BaseActivity2 activity, String ownerAccount, String[] queries, boolean unencryptedAllowed) {
            mActivity = activity;
            mOwnerAccount = ownerAccount;
            mQueries = queries;
            mUnencryptedAllowed = unencryptedAllowed;
        }

        /**
         * Looks up the recipient certificate(s) on the GAL and stores them.
         * GAL certificate(s) are Base64 encoded whereas the LDAP ones are binary.
         */
        public final void searchGal() {
            // One service call resolves every query for the owner account; storing also stamps
            // refresh times on the matching entries.
            RecipientInfoResponse[] result = GalService.getServiceProxy(mActivity).resolveRecipients(mOwnerAccount, mQueries);
            storeGalCerts(mActivity, result);
        }

        public final void searchLdap() {
            // queryLdapEntries returns null on any configuration or connection failure, and
            // storeLdapCerts skips a null list, so a failed LDAP lookup simply stores nothing.
            List<Dataset> certAttrs = queryLdapEntries();
            storeLdapCerts(mActivity, certAttrs);
        }

        @Override
        public Void doInBackground(Object... data) {
            /*
             * Searches GAL and/or LDAP depending on whether LDAP lookup is enabled by policy,
             * whether the account supports GAL and which of the two the policy prefers first.
             */

            if (!SmimeSearchDialog.isGalAvailable()) {
                /*
                 * LDAP lookup is disabled. check whether we should search against GAL or not
                 */
                if (SmimeSearchDialog.isGalSupported(mActivity, mOwnerAccount))
                {
                    FileLogger.logInfo(SmimeSearchDialog.getLogTag(), "Searching GAL only for: " + Arrays.toString(mQueries));
                    /* search against GAL */
                    searchGal();
                } else {
                    FileLogger.logError(SmimeSearchDialog.getLogTag(), "Neither GAL or LDAP is supported, search aborted.");
                }
            } else {
                // Worked cases with LDAP enabled: preference 2 makes isGalSupported false, so only
                // LDAP runs; preference 1 with a GAL-capable account runs LDAP then GAL;
                // preference 0 runs GAL then LDAP.
                if (SmimeSearchDialog.isGalSupported(mActivity, mOwnerAccount)) {
                    if (SmimeSearchDialog.isLdapFirst()) {
                        FileLogger.logInfo(SmimeSearchDialog.getLogTag(), "Searching LDAP then GAL for: " + Arrays.toString(mQueries));
                        /* search against LDAP first */
                        searchLdap();
                        // The second source runs only if this recheck, with refresh=true, still
                        // finds missing or stale certificates. Even then it is asked for every
                        // address in mQueries, not just those this list returns.
                        List<String> missingCerts = SmimeSearchDialog.listMissingCerts(mActivity, mQueries, false, true);
                        if (null != missingCerts && missingCerts.size() > 0) {
                            FileLogger.logInfo(SmimeSearchDialog.getLogTag(),
                                    "Searching LDAP then GAL: doing GAL search because still certs are missing or require refresh for: "
                                            + missingCerts);
                            searchGal();
                        }
                    } else {
                        FileLogger.logInfo(SmimeSearchDialog.getLogTag(), "Searching GAL then LDAP for: " + Arrays.toString(mQueries));
                        /* search against GAL */
                        searchGal();
                        List<String> missingCerts = SmimeSearchDialog.listMissingCerts(mActivity, mQueries, false, true);
                        if (null != missingCerts && missingCerts.size() > 0) {
                            FileLogger.logInfo(SmimeSearchDialog.getLogTag(),
                                    "Searching GAL then LDAP: doing LDAP search because still certs are missing or require refresh for: "
                                            + missingCerts);
                            searchLdap();
                        }
                    }
                } else {
                    FileLogger.logInfo(SmimeSearchDialog.getLogTag(), "Searching LDAP only for: " + Arrays.toString(mQueries));
                    /* search against LDAP only */
                    searchLdap();
                }
            }

            // The final check uses refresh=false, so a certificate that is present but still stale
            // after the lookups does not block the send; only addresses with no certificate are
            // reported.
            mMissingAddresses = SmimeSearchDialog.listMissingCerts(mActivity, mQueries, false, false);
            if (null != mMissingAddresses && mMissingAddresses.size() > 0) {
                FileLogger.logInfo(SmimeSearchDialog.getLogTag(), "Certificate searches completed. Still missing entries for: " + mMissingAddresses);
            }

            return null;
        }

        public final List<Dataset> queryLdapEntries() {
            // Reads host, port, base DN and certificate attribute from the policy, binds, runs one
            // subtree search for all queries and collects the attribute from each entry. Every
            // failure path returns null; a search that succeeds with no matches returns an empty
            // list.
            List<Dataset> certs = new ArrayList<Dataset>();
            PimAppPolicy pimPolicy = AgentRegistry.getPolicy();

            if (null == pimPolicy) {
                FileLogger.logError(SmimeSearchDialog.getLogTag(), "PIM Policy not available");
                return null;
            }

            String serverAddress = pimPolicy.getLdapPublicUrl();
            String port = pimPolicy.getLdapPort();
            String rootDN = pimPolicy.getLdapDistinguishedName();
            String certAttribute = pimPolicy.getLdapCertAttributeName();

            FileLogger.logInfo(SmimeSearchDialog.getLogTag(), "Server Address " + serverAddress + " Port " + port + " Root DN " + rootDN + " Cert Attribute " + certAttribute);

            // The port is not checked here. An empty or non-numeric port makes parseInt throw
            // below, and that is handled as a bad parameter.
            if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(rootDN) || TextUtils.isEmpty(certAttribute)) {
                FileLogger.logError(SmimeSearchDialog.getLogTag(), "Incorrect parameters found from policy");
                return null;
            }

            int nport;
            try {
                nport = Integer.parseInt(port);
                // the connection needs the bare host name, so strip an ldap:// or ldaps:// scheme prefix.
                if (serverAddress.startsWith("ldap://")) {
                    serverAddress = serverAddress.substring("ldap://".length());
                } else if (serverAddress.startsWith("ldaps://")) {
                    serverAddress = serverAddress.substring("ldaps://".length());
                }
            } catch (Exception ex) {
                FileLogger.logError(SmimeSearchDialog.getLogTag(), ex, "Incorrect parameters found from policy");
                return null;
            }

            // getLdapTimeout returns milliseconds, so that is the unit passed to setTimeout.
            TransportConnection con = new LdapClient(serverAddress, nport);
            int timeout = getLdapTimeout();
            FileLogger.logInfo(SmimeSearchDialog.getLogTag(), "LDAP Timeout is " + timeout);
            con.setTimeout(timeout);

            ItemLoader results = null;
            try {
                // A bind that returns without connecting is treated as a failure: the connection
                // is closed and null returned.
                con.bind();
                if (!con.isConnected()) {
                    FileLogger.logError(SmimeSearchDialog.getLogTag(), "LDAP connection unsuccessful");
                    con.close();
                    return null;
                }

                AttributeType subtree = new AttributeType(rootDN);
                // One OR filter covers all recipients, with each value escaped. For queries a@x
                // and b@y it reads (|(mail=a@x)(mail=b@y)).
                StringBuilder buf = new StringBuilder("(|");
                for (String query : mQueries) {
                    buf.append("(mail=").append(escapeFilterValue(query)).append(")");
                }
                buf.append(")");
                results = con.execute(subtree, buf.toString(), RequestParams.SUBTREE);

                // extract the certificates
                if (null != results) {
                    // Entries without the configured attribute are skipped; each collected Dataset
                    // is later turned into bytes and parsed by storeLdapCerts.
                    while (results.next()) {
                        HeaderCollection recipientInfo = results.get();
                        Dataset attr = recipientInfo.get(certAttribute);
                        if (attr != null) {
                            certs.add(attr);
                        }
                    }
                    results.close();
                }

                con.close();
            } catch (Exception ex) {
                // On any failure, the results and the connection are closed in separate try
                // blocks, so a failing close neither hides the logged error nor skips the other
                // close. Partial results are dropped by returning null.
                FileLogger.logError(SmimeSearchDialog.getLogTag(), ex, "LDAP connection failed");
                try {
                    if (null != results) {
                        results.close();
                    }
                } catch (Exception closeEx) {
                    FileLogger.logWarning(SmimeSearchDialog.getLogTag(), closeEx, "Failed to close LDAP results");
                }
                try {
                    con.close();
                } catch (Exception closeEx) {
                    FileLogger.logWarning(SmimeSearchDialog.getLogTag(), closeEx, "Failed to close LDAP connection");
                }
                return null;
            }

            return certs;
        }

        // escapes the characters that have a special meaning in an LDAP search filter (RFC 4515)
        private static String escapeFilterValue(String value) {
            // Each special character becomes a backslash plus its two-digit hex code, and
            // everything else is copied as is; a*b(c) becomes a\2ab\28c\29.
            if (value == null) {
                return null;
            }
            StringBuilder escaped = new StringBuilder();
            for (char ch : value.toCharArray()) {
                switch (ch) {
                    case '\\':
                        escaped.append("\\5c");
                        break;
                    case '*':
                        escaped.append("\\2a");
                        break;
                    case '(':
                        escaped.append("\\28");
                        break;
                    case ')':
                        escaped.append("\\29");
                        break;
                    case '\0':
                        escaped.append("\\00");
                        break;
                    default:
                        escaped.append(ch);
                }
            }
            return escaped.toString();
        }

        public final int getLdapTimeout() {

            // The policy gives seconds and the result is milliseconds. It defaults to 30000 when
            // there is no policy or the value is zero or negative. Example: 45 gives 45000, and
            // 900 gives 900000, which the cap lowers to 600000.
            int iLdapTimeout = 30000;    //default

            if (AgentRegistry.getPolicy() == null || AgentRegistry.getPolicy().getAndroidLdapCertLookupTimeout() <= 0) {
                return iLdapTimeout;
            }

            iLdapTimeout = 1000 * AgentRegistry.getPolicy().getAndroidLdapCertLookupTimeout();
            if (iLdapTimeout > 600000)    //Exceed maximum timeout so set to 10 minute
            {
                iLdapTimeout = 600000;
            }
            return iLdapTimeout;
        }

        @Override
        public void onPostExecute(Void result) {
            // A cancelled task shows nothing; onCancel has already cleared sTask.
            if (isCancelled()) {
                return;
            }

            try {
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();

                // While addresses are still missing, the progress dialog is swapped for a message
                // dialog under the same tag with result false, so its buttons depend only on
                // mUnencryptedAllowed. Otherwise the host receives (true,false).
                if (null != mMissingAddresses && mMissingAddresses.size() > 0) {
                    DialogFragment waitDialog = (DialogFragment) fragmentManager.findFragmentByTag(SmimeSearchDialog.DIALOG_TAG);
                    if (null != waitDialog) {
                        waitDialog.dismiss();
                    }
                    String message = SmimeSearchDialog
                            .buildCertMessage(mActivity, R.string.smime_gal_search_failed, mMissingAddresses);
                    DialogFragment dialog = SmimeSearchDialog.newMessageDialog(message, false, mUnencryptedAllowed);
                    dialog.show(fragmentManager, SmimeSearchDialog.DIALOG_TAG);
                } else {
                    DialogFragment waitDialog = (DialogFragment) fragmentManager.findFragmentByTag(SmimeSearchDialog.DIALOG_TAG);
                    if (null != waitDialog) {
                        waitDialog.dismiss();
                    }
                    SearchResultListener activity = (SearchResultListener) mActivity;
                    activity.onDialogResult(true, false);
                }
            } catch (Exception e) {
                // Any failure while showing or reporting is logged instead of thrown on the main
                // thread, and sTask is still cleared below.
                FileLogger.logError(SmimeSearchDialog.getLogTag(), e, "Failed to deliver certificate search result");
            }
            // Clearing sTask lets the next progress dialog start a new search instead of
            // reattaching to this finished one.
            SmimeSearchDialog.setSearchTask(null);
        }

        /**
         * onCreateDialog calls this when a recreated progress dialog finds the task running, so
         * the result goes to the current activity.
         */
        public void setActivity(BaseActivity2 activity) {
            mActivity = activity;
        }

        /**
         * Parses the GAL certificates and stores them in the certificate store.
         *
         * @param context The context
         * @param response GAL query response
         */
        public final void storeGalCerts(Context context, RecipientInfoResponse[] response) {
            try {
                SmimeCertificateStore certStore = ContextSingleton.getInstance(context);
                // The X.509 factory uses the platform default provider or the one registered as
                // BC, depending on PlatformCheck. If the factory cannot be created, the outer
                // handler catches it and nothing is stored.
                CertificateFactory certFactory = PlatformCheck.useDefaultProvider() ? CertificateFactory.getInstance("X.509")
                        : CertificateFactory.getInstance("X.509", "BC");

                // A null response, recipient list or certificate list is skipped, not treated as
                // an error.
                if (null != response) {
                    for (RecipientInfoResponse recipientInfos : response) {
                        List<GalEntry> infoList = recipientInfos.recipientInfos;

                        if (infoList == null) {
                            continue;
                        }

                        for (GalEntry entry : infoList) {
                            List<String> certs = entry.certificates;
                            if (certs == null) {
                                continue;
                            }

                            for (String cert : certs) {
                                // Each certificate has its own try, so one value that cannot be
                                // decoded or parsed is logged and the rest are still stored.
                                try {
                                    byte[] data = Base64.decode(cert, Base64.DEFAULT);
                                    ByteArrayInputStream stream = new ByteArrayInputStream(data);
                                    Certificate x509Cert = certFactory.generateCertificate(stream);
                                    if (null != x509Cert) {
                                        StoredCertificate storeCert;
                                        storeCert = new StoredCertificate(x509Cert);
                                        // After the add, every stored entry for each address named
                                        // in the new certificate gets the current time, which
                                        // restarts the needsCertRefresh clock for those addresses.
                                        certStore.addEntry(storeCert);
                                        // update the certificate's last refresh time
                                        refreshCertTimestamps(storeCert.getEmailAddresses());
                                    }
                                } catch (Exception e) {
                                    FileLogger.logWarning(SmimeSearchDialog.getLogTag(), e, "Failed to parse certificate");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.logWarning(SmimeSearchDialog.getLogTag(), e, "Failed to update keystore with certificates");
            }
        }

        /**
         * Parses the LDAP certificates and stores them in the certificate store.
         *
         * @param context The context
         * @param infos LDAP query response
         */
        public final void storeLdapCerts(Context context, List<Dataset> infos) {
            try {
                SmimeCertificateStore certStore = ContextSingleton.getInstance(context);
                CertificateFactory certFactory = PlatformCheck.useDefaultProvider() ? CertificateFactory.getInstance("X.509")
                        : CertificateFactory.getInstance("X.509", "BC");

                // A null list from a failed LDAP query stores nothing. There is no per-entry try
                // here, so an exception on one entry ends the loop and later entries are not
                // stored.
                if (null != infos) {
                    for (Dataset info : infos) {
                        byte[] data = info.toBytes();
                        ByteArrayInputStream stream = new ByteArrayInputStream(data);
                        Certificate x509Cert = certFactory.generateCertificate(stream);

                        if (null != x509Cert) {
                            StoredCertificate storeCert;
                            storeCert = new StoredCertificate(x509Cert);
                            certStore.addEntry(storeCert);
                            // update the certificate's last refresh time
                            refreshCertTimestamps(storeCert.getEmailAddresses());
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.logWarning(SmimeSearchDialog.getLogTag(), e, "Failed to update keystore with LDAP certificates");
            }
        }

        /**
         * Update last refresh time for certificates associated with the given addresses.
         *
         * @param emailAddresses the addresses whose certificates are updated
         */
        public final void refreshCertTimestamps(String[] emailAddresses) {
            // Gets the store from mActivity; every entry that findByEmail returns for kind 0 is
            // stamped with the current time and written back with updateEntry.
            SmimeCertificateStore certStore = ContextSingleton.getInstance(mActivity);

            for (String email : emailAddresses) {
                List<StoredCertificate> entries = certStore.findByEmail(email, 0);
                for (StoredCertificate entry : entries) {
                    entry.setLastRefreshTime(System.currentTimeMillis());
                    certStore.updateEntry(entry);
                }
            }
        }
    }

    /**
     * The pair matches the action taken: (true,false) from the send button or a search that found
     * everything, (false,true) from send-unencrypted, and (false,false) from cancel, No or OK.
     */
    public interface SearchResultListener {
        void onDialogResult(boolean defaultAction, boolean alternateAction);
    }
}
