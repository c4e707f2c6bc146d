/*
 * Talks to an Exchange server through the EWS Java API to validate account settings, sync one
 * mailbox folder, and serve one-off calls such as directory lookup, free/busy, out-of-office and
 * contact-group refresh. Static entry points find the account by email through getServiceOrThrow,
 * which builds an instance with createForAccount and loads its settings with shouldSync. Every
 * server call gets its own ExchangeService from createExchangeService, which the caller closes in
 * a finally block. Validation sets the instance fields by hand, runs autodiscoverServer and then
 * checkServerVersion, and probes the server. Syncing goes from performSync into runSyncLoop, which
 * drains requestQueue and pulls folder changes, and classifyError turns request failures into the
 * integer codes returned to callers.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.exchange.provider.GalSearchResult;
import com.microsoft.identity.client.exception.MsalClientException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import microsoft.exchange.webservices.data.autodiscover.IAutodiscoverRedirectionUrl;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.WebProxy;
import microsoft.exchange.webservices.data.core.enumeration.availability.AvailabilityData;
import microsoft.exchange.webservices.data.core.enumeration.availability.FreeBusyViewType;
import microsoft.exchange.webservices.data.core.enumeration.availability.MeetingAttendeeType;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.enumeration.notification.EventType;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.LegacyFreeBusyStatus;
import microsoft.exchange.webservices.data.core.enumeration.property.OofExternalAudience;
import microsoft.exchange.webservices.data.core.enumeration.property.OofState;
import microsoft.exchange.webservices.data.core.enumeration.property.PhoneNumberKey;
import microsoft.exchange.webservices.data.core.enumeration.property.Sensitivity;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.ResolveNameSearchLocation;
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult;
import microsoft.exchange.webservices.data.core.enumeration.service.SyncFolderItemsScope;
import microsoft.exchange.webservices.data.core.exception.http.HttpErrorException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.core.response.AttendeeAvailability;
import microsoft.exchange.webservices.data.core.response.MoveCopyItemResponse;
import microsoft.exchange.webservices.data.core.response.ServiceResponseCollection;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.Contact;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.MeetingRequest;
import microsoft.exchange.webservices.data.core.service.response.AcceptMeetingInvitationMessage;
import microsoft.exchange.webservices.data.core.service.response.DeclineMeetingInvitationMessage;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.misc.NameResolution;
import microsoft.exchange.webservices.data.misc.NameResolutionCollection;
import microsoft.exchange.webservices.data.misc.availability.AttendeeInfo;
import microsoft.exchange.webservices.data.misc.availability.AvailabilityOptions;
import microsoft.exchange.webservices.data.misc.availability.GetUserAvailabilityResults;
import microsoft.exchange.webservices.data.misc.availability.OofReply;
import microsoft.exchange.webservices.data.misc.availability.TimeWindow;
import microsoft.exchange.webservices.data.notification.PullSubscription;
import microsoft.exchange.webservices.data.notification.StreamingSubscription;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.MimeContent;
import microsoft.exchange.webservices.data.property.complex.availability.OofSettings;
import microsoft.exchange.webservices.data.sync.ChangeCollection;
import microsoft.exchange.webservices.data.sync.ItemChange;

/**
 * Reads and writes account, mailbox, policy, context, hostname, userName, password, requestQueue,
 * stopped and retryCount, none of which are declared in this class. The EWS calls below depend on
 * account.ewsUrl, account.protocolVersion and policy being set before createExchangeService runs.
 */
public class EwsSyncService extends EasSyncTask {

    public static final String LOG_TAG = "Xy";
    /**
     * Fallback when the stored or reported server version cannot be parsed; getExchangeVersion and
     * saveServerVersion both use it.
     */
    public static final ExchangeVersionUtils.ExchangeServerVersion DEFAULT_SERVER_VERSION = ExchangeVersionUtils.ExchangeServerVersion.EXCHANGE_2010_SP1;
    /**
     * Folders probed by validateDelegateAccount; the delegate passes if any one of the three can
     * be bound, not all of them.
     */
    public static final WellKnownFolderName[] SYNC_FOLDER_NAMES = {
            WellKnownFolderName.Inbox, WellKnownFolderName.Calendar, WellKnownFolderName.Contacts
    };
    public static final Integer[] SMALL_STATUS_CODES = { 0, 65, 66 };
    public static final Integer[] STATUS_CODES = { 0, 1, 72, 65, 66 };

    public EwsSyncService(Context context, Mailbox2 mailbox) {
        super(context, mailbox);
    }
    /**
     * Validation-only instance with no mailbox; onInitialSync and validateDelegateAccount fill the
     * fields they need before talking to the server.
     */
    public EwsSyncService() { this("EWS Validation"); }

    public EwsSyncService(String reason) {
        super(reason);
    }

    /**
     * Refreshes the account's contact groups at most once per stored schedule and records the next
     * due time. It returns true when the work is skipped or succeeds and false when any step
     * throws. The class lock serializes concurrent callers, so two threads cannot refresh and
     * rewrite nextEwsContactGroupsSyncTime at the same time.
     */
    public static synchronized boolean syncContactGroupsIfDue(Context context, String accountEmail, boolean isAppGlobal) {
        boolean isSuccess;
        EmailAccount accountInfo = null;
        long nextSyncTime;

        try {
            // The account id is the first matching row's id for this email address, or -1L when no
            // row matches.
            accountInfo = EmailAccount.getAccountById(context, CollectionUtils.getFirstRowLong(
                    context,
                    EmailAccount.ACCOUNT_URI,
                    Account2.ID_PROJECTION,
                    "emailAddress=?",
                    new String[]{accountEmail},
                    null,
                    0,
                    -1L
            ));
            isSuccess = true;

            if (accountInfo != null) {
                // Non-EWS accounts and accounts that don't want contact groups return true without
                // touching the schedule, because the early return skips the write at the end.
                if (!accountInfo.isEwsAccount() || !ExchangeUtils.shouldSyncContactGroups(accountInfo)) {
                    return true;
                }

                // The due-time gate only applies when isAppGlobal is false; an app-wide request
                // refreshes even before the stored time.
                if (!isAppGlobal && System.currentTimeMillis() < accountInfo.nextEwsContactGroupsSyncTime) {
                    return true;
                }
            }

            ContactGroupSync.refreshContactGroups(context,
                    getServiceOrThrow("Contact Groups", context, accountEmail)
                            .createExchangeService(ExchangeVersion.Exchange2010_SP1),
                    accountInfo.hasDelegateParent(), accountEmail);

            // Success pushes the next run a day out: with now at 1,000,000 ms the stored value is
            // 1,000,000 + 86,400,000 = 87,400,000.
            nextSyncTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);

            // Any failure retries sooner, one hour later (now + 3,600,000 ms), and makes the
            // method return false.
            nextSyncTime = System.currentTimeMillis() + 60 * 60 * 1000L;
            isSuccess = false;
        }

        // The schedule is only stored when the account row was found; the early returns above
        // never get here.
        if (accountInfo != null) {
            ContentValues values = new ContentValues();
            values.put("nextEwsContactGroupsSyncTime", nextSyncTime);
            accountInfo.update(context, values);
        }

        return isSuccess;
    }


    /**
     * Resolves searchQuery against the directory and maps each hit into a GalSearchResult.Entry
     * keyed by field name. It returns null when resolution fails, throws or returns no collection.
     * The ExchangeService is closed in every case.
     */
    public static GalSearchResult searchGal(Context context, String accountEmail, String searchQuery, int maxResults) {
        FileLogger.logDebug(LOG_TAG, "Gal Search requested with filter:" + searchQuery + " and limit "
                + maxResults + " account: " + accountEmail);
        ExchangeService service = null;
        try {
            EwsSyncService ewsSyncService = getServiceOrThrow("GAL lookup", context, accountEmail);
            service = ewsSyncService.createExchangeService(null);
            // DirectoryOnly limits the search to the directory, and true asks for full contact
            // details so the contact fields below can be filled.
            NameResolutionCollection nameResCollection = service.resolveName(
                    searchQuery,
                    ResolveNameSearchLocation.DirectoryOnly, true);

            if (nameResCollection != null) {
                GalSearchResult galResult = new GalSearchResult();

                for (NameResolution nameRes : nameResCollection) {
                    GalSearchResult.Entry galEntry = new GalSearchResult.Entry();

                    Contact contact = nameRes.getContact();
                    EmailAddress mailboxName = nameRes.getMailbox();

                    // Mailbox fields are written first; when a contact is also present its display
                    // name overwrites the mailbox's name under "displayName", while entry.name
                    // keeps the mailbox name.
                    if (mailboxName != null) {
                        galEntry.put("displayName", mailboxName.getName());
                        galEntry.name = mailboxName.getName();
                        galEntry.put("emailAddress", mailboxName.getAddress());
                        galEntry.address = mailboxName.getAddress();
                    }

                    if (contact != null) {
                        galEntry.put("displayName", contact.getDisplayName());
                        galEntry.put("company", contact.getCompanyName());
                        galEntry.put("firstName", contact.getGivenName());
                        galEntry.put("lastName", contact.getSurname());
                        galEntry.put("homePhone",
                                contact.getPhoneNumbers().getPhoneNumber(PhoneNumberKey.HomePhone));
                        galEntry.put("mobilePhone",
                                contact.getPhoneNumbers().getPhoneNumber(PhoneNumberKey.MobilePhone));
                        galEntry.put("workPhone",
                                contact.getPhoneNumbers().getPhoneNumber(PhoneNumberKey.BusinessPhone));
                        galEntry.put("office",
                                contact.getOfficeLocation());
                        galEntry.put("alias", contact.getAlias());
                    }

                    galResult.add(galEntry);

                    // The limit is checked after adding, so at least one entry is kept: maxResults
                    // of 0 or 1 both return a single entry, and 3 returns at most three.
                    if (galResult.entries.size() >= maxResults) {
                        break;
                    }
                }

                // totalCount is the server's full match count, which can exceed entries.size()
                // when the loop stopped at maxResults.
                galResult.totalCount = nameResCollection.getCount();
                return galResult;
            }
        } catch (Exception e) {
            FileLogger.logWarning(LOG_TAG, e, "GAL lookup exception ");
        } finally {
            if (service != null) {
                service.close();
            }
        }

        return null;
    }

    @Override
    public BatchOperation createRequest(Mailbox2 target) {
        // Picks the sync adapter. A target of type 66 or 72 always gets ContactSync; any other
        // target is dispatched on this instance's own mailbox type rather than the target's, with
        // email as the default.
        int targetType = target.type;
        if (targetType != 66 && targetType != 72) {
            int mailboxType = mailbox.type;
            if (mailboxType == 73) {
                return new ContactSync(this);
            }
            if (mailboxType == 65) {
                return new CalendarSync(this);
            }
            if (mailboxType == 67) {
                return new TaskSyncAdapter(this);
            }
            if (mailboxType == 71) {
                return new Type71SyncAdapter(this);
            }
            return new EmailSyncAdapter(this);
        }
        return new ContactSync(this);
    }

    @Override
    public void cleanup() {
    }

    @Override
    public Bundle onInitialSync(AccountConfig config, Context context, String callback) {

        Bundle resultBundle = new Bundle();

        ExchangeService service = null;
        int errorCode;

        try {
            FileLogger.logDebug(LOG_TAG, "Testing EWS: " + config.address + ", " + config.userName
                    + ", ssl = " + (config.isSsl() ? "1" : "0"));

            // These fields must be set first, because createExchangeService, configureCredentials
            // and autodiscoverServer all read them.
            this.context = context;
            hostname = config.address;
            userName = config.userName;
            password = config.password;
            policy = config;
            // The static server URL stays set only for the duration of validation; it is cleared
            // again before the bundle is returned.
            EasSyncTask.setServerUrl(hostname);

            updateFromPolicy(config);

            account = new EmailAccount();
            // A non-empty callback replaces the user name as the account's email address, and
            // autodiscover then runs against that address.
            account.emailAddress = TextUtils.isEmpty(callback) ? config.userName : callback;
            account.serverName = "MaaS360_Microsoft_EWS_ExchangeOnPrem";
            account.ewsUrl = hostname;

            // Order matters: autodiscover may replace account.ewsUrl, and checkServerVersion
            // stores protocolVersion, which createExchangeService(null) then turns into the
            // request version.
            autodiscoverServer();
            checkServerVersion();

            service = createExchangeService(null);

            // A throwaway subscription proves that notifications work. Servers at 2010 SP1 or
            // later get a streaming subscription on all folders; older ones get a pull
            // subscription on the Inbox with a 10-minute timeout. Both are unsubscribed at once.
            if (ExchangeVersionUtils.isSupported(account, ExchangeVersionUtils.ExchangeServerVersion.EXCHANGE_2010_SP1)) {
                StreamingSubscription subscription = service.subscribeToStreamingNotificationsOnAllFolders(
                        EventType.Created, EventType.Copied, EventType.Modified,
                        EventType.Moved, EventType.Deleted);
                FileLogger.logDebug(LOG_TAG, "Streaming subscription test ID: ", subscription.getId());
                subscription.unsubscribe();
            } else {
                List<FolderId> folders = new ArrayList<>();
                folders.add(new FolderId(WellKnownFolderName.Inbox));
                PullSubscription subscription = service.subscribeToPullNotifications(folders, 10, null,
                        EventType.Created, EventType.Copied, EventType.Modified,
                        EventType.Moved, EventType.Deleted);
                FileLogger.logDebug(LOG_TAG, "Pull subscription test ID: ", subscription.getId());
                subscription.unsubscribe();
            }

            errorCode = -1;
        } catch (ServiceRequestException e) {
            FileLogger.logError(LOG_TAG, e);

            errorCode = classifyError(service, e);
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
            errorCode = 0;
        } finally {
            if (service != null) {
                service.close();
            }
        }

        // Callers read these three keys; the account is included even on failure so the detected
        // URL and version can be shown.
        resultBundle.putInt("validate_result_code", errorCode);
        resultBundle.putString("validate_error_message", null);
        resultBundle.putParcelable("validate_bundle_account_info", this.account);
        EasSyncTask.setServerUrl(null);

        return resultBundle;
    }

    /**
     * Checks that the configured user can open emailAddress's mailbox as a delegate. It copies the
     * parent account, resets its per-account fields and probes three folders. Results: 25 for
     * logon restricted, 14 when no folder binds, -1 when any folder binds, the classifyError value
     * for request failures, and 0 for other exceptions.
     */
    public Bundle validateDelegateAccount(long accountId, String emailAddress, Context context) {
        Bundle resultBundle = new Bundle();
        int errorCode = 0;
        ExchangeService service = null;

        try {
            EmailAccount delegateAccount = EmailAccount.getAccountById(context, accountId);
            AccountConfig config = delegateAccount.getIncomingServer(context);
            FileLogger.logInfo(LOG_TAG, "Testing EWS delegate: " + delegateAccount.ewsUrl + ", " + config.userName
                    + ", ssl = " + (config.isSsl() ? "1" : "0"));

            // This return happens before the static server URL is set, so nothing needs resetting
            // on this path.
            if (delegateAccount.isLogonRestricted()) {
                FileLogger.logInfo(LOG_TAG, "Cannot validate account because logon is restricted");
                resultBundle.putInt("validate_result_code", 25);
                return resultBundle;
            }

            this.context = context;
            hostname = delegateAccount.ewsUrl;
            userName = config.userName;
            password = config.password;
            policy = config;
            EasSyncTask.setServerUrl(hostname);
            updateFromPolicy(config);

            // The delegate is validated as a new, unsaved account
            account = delegateAccount;
            long parentAccountId = account.id;
            account.id = -1L;
            account.emailAddress = emailAddress;
            account.setEmailAddress(emailAddress);
            account.policyState = null;
            account.securitySyncKey = null;
            account.isDefault = false;
            account.syncKey = null;
            account.displayName = null;
            account.senderName = null;
            account.signature = null;
            account.ringtoneUri = "content://settings/system/notification_sound";
            account.favoriteRingtoneUri = "content://settings/system/notification_sound";
            account.subjectRingtoneUri = "content://settings/system/notification_sound";
            account.policyKey = 0L;
            // A fresh UUID keeps the delegate copy from sharing the parent's compatibility id.
            account.compatibilityUuid = UUID.randomUUID().toString();
            account.userFullName = null;
            account.setSyncInterval(-1);
            account.setNotifyOnNewEmail(0);
            // The incoming server config is reloaded rather than shared and given id -1, matching
            // the unsaved account.
            account.incomingServer = AccountConfig.loadById(this.context, delegateAccount.hostAuthKeyRecv);
            account.incomingServer.id = -1L;
            account.securitySyncKey = "DummyEWSSecuritySyncKey";
            account.serverName = "MaaS360_Microsoft_EWS_ExchangeOnPrem";

            // Autodiscover and the version check are each retried once; a second failure
            // propagates to the catch blocks below.
            try {
                autodiscoverServer();
            } catch (Exception e) {
                FileLogger.logError(LOG_TAG, e, "Failed once. Trying again for exception");
                autodiscoverServer();
            }

            try {
                checkServerVersion();
            } catch (Exception e) {
                FileLogger.logError(LOG_TAG, e, "Failed once. Trying again for exception");
                checkServerVersion();
            }

            service = createExchangeService(null);

            // Each folder is bound in the delegate's mailbox; any bind failure is logged inside
            // canAccessFolder and counted as no access.
            int folderCheckCount = 0;
            for (WellKnownFolderName folderName : SYNC_FOLDER_NAMES) {
                if (canAccessFolder(emailAddress, service, folderName)) {
                    folderCheckCount++;
                }
            }

            // For example, Inbox denied but Calendar allowed gives a count of 1 and a result of
            // -1; all three denied gives 14.
            errorCode = folderCheckCount == 0 ? 14 : -1;
        } catch (ServiceRequestException e) {
            FileLogger.logError(LOG_TAG, e);
            errorCode = classifyError(service, e);
        } catch (Exception e) {
            // A non-request failure leaves errorCode at its initial 0.
            FileLogger.logError(LOG_TAG, e);
        } finally {
            if (service != null) {
                service.close();
            }
        }

        resultBundle.putInt("validate_result_code", errorCode);
        resultBundle.putString("validate_error_message", null);
        resultBundle.putParcelable("validate_bundle_account_info", this.account);
        EasSyncTask.setServerUrl(null);
        return resultBundle;
    }

    @Override
    public MessageRecord fetchRemoteItem(Context context, String accountEmail) {
        FileLogger.logInfo(LOG_TAG, "Getting OOF settings for account: ", accountEmail);
        MessageRecord messageRecord = null;
        ExchangeService service = null;
        try {
            EwsSyncService ewsSyncService = getServiceOrThrow("OOF", context, accountEmail);
            service = ewsSyncService.createExchangeService(null);

            OofSettings oofSettings = service.getUserOofSettings(accountEmail);
            messageRecord = new MessageRecord();

            // Only the three known states are mapped; any other value leaves messageRecord.state
            // unset.
            switch (oofSettings.getState()) {
                case Disabled:
                    messageRecord.state = MessageRecord.OofState.OOF_DISABLED;
                    break;
                case Enabled:
                    messageRecord.state = MessageRecord.OofState.OOF_ENABLED_ALWAYS;
                    break;
                case Scheduled:
                    messageRecord.state =
                            MessageRecord.OofState.OOF_ENABLED_TIME_BASED;
                    break;
            }
            // The window is copied whatever the state, so a disabled record still carries the
            // server's last start and end times.
            messageRecord.startTime = oofSettings.getDuration().getStartTime().getTime();
            messageRecord.endTime = oofSettings.getDuration().getEndTime().getTime();

            OofMessage internalReply = buildInternalOofReply(oofSettings);

            // The internal reply is always added. With Known or All audiences the external reply
            // comes first, tagged EXTERNAL_KNOWN or EXTERNAL_UNKNOWN, followed by the internal
            // one.
            switch (oofSettings.getExternalAudience()) {
                case None:
                    messageRecord.messages.add(internalReply);
                    break;
                case Known:
                    OofMessage knownExternalReply = buildExternalOofReply(oofSettings);
                    knownExternalReply.appliesTo = OofMessage.AppliesTo.APPLIES_TO_EXTERNAL_KNOWN;
                    messageRecord.messages.add(knownExternalReply);
                    messageRecord.messages.add(internalReply);
                    break;
                case All:
                    OofMessage allExternalReply = buildExternalOofReply(oofSettings);
                    allExternalReply.appliesTo = OofMessage.AppliesTo.APPLIES_TO_EXTERNAL_UNKNOWN;
                    messageRecord.messages.add(allExternalReply);
                    messageRecord.messages.add(internalReply);
                    break;
            }

        } catch (URISyntaxException e) {
            FileLogger.logError(LOG_TAG, e);
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception in getting user OOF settings");
        } finally {
            if (service != null) {
                service.close();
            }
        }

        return messageRecord;
    }

    @Override
    public RecipientInfoResponse[] fetchItems(Context context, String accountEmail,
                                              boolean shouldGetAvailability, boolean shouldGetCerts,
                                              String[] queries,
                                              long startTime, long endTime) {
        FileLogger.logInfo(LOG_TAG, "Get user availability for account: ", accountEmail);
        FileLogger.logDebug(LOG_TAG, "Get user availability requested with ownerAccount:" + accountEmail
                + " and queries " + Arrays.toString(queries) + " getAvailability: " + shouldGetAvailability
                + " getCertificates: " + shouldGetCerts + " startTime: " + startTime
                + " endTime: " + endTime);
        List<RecipientInfoResponse> certificateList = new ArrayList<RecipientInfoResponse>();

        RecipientInfoResponse recipientInfo = null;
        ExchangeService service = null;

        try {
            EwsSyncService ewsSyncService = getServiceOrThrow("User availability", context, accountEmail);
            service = ewsSyncService.createExchangeService(null);

            List<AttendeeInfo> attendees = new ArrayList<AttendeeInfo>();

            // Attendees are added in queries order, and the result loop pairs response i with
            // queries[i]. The owner's own address is marked as organizer.
            for (String email : queries) {
                AttendeeInfo attendee = new AttendeeInfo();
                attendee.setSmtpAddress(email);
                if (accountEmail.equals(email))
                    attendee.setAttendeeType(MeetingAttendeeType.Organizer);
                else
                    attendee.setAttendeeType(MeetingAttendeeType.Required);
                attendees.add(attendee);
            }

            AvailabilityOptions availabilityOptions = new AvailabilityOptions();
            // The slicing below treats each merged status as one 30-minute slot.
            availabilityOptions.setMeetingDuration(30);
            availabilityOptions.setRequestedFreeBusyView(FreeBusyViewType.FreeBusyMerged);

            // The library sends the window as whole days in UTC, with UTC as its time zone, so the
            // answer starts at midnight UTC of startTime's day; a day more at the end covers endTime.
            GetUserAvailabilityResults results = service.getUserAvailability(
                    attendees, new TimeWindow(
                            new Date(startTime),
                            new Date(endTime + 86400000L)),
                    AvailabilityData.FreeBusy, availabilityOptions);

            if (results != null && results.getAttendeesAvailability() != null) {
                // The loop runs to the response count, not queries.length, so it depends on the
                // server returning one response per attendee in request order.
                for (int i = 0; i < results.getAttendeesAvailability()
                        .getCount(); i++) {
                    recipientInfo = new RecipientInfoResponse();
                    List<GalEntry> recipientInfoList = new ArrayList<GalEntry>();
                    GalEntry galEntry = new GalEntry();

                    String email = queries[i];
                    AttendeeAvailability attendeeResponse = results
                            .getAttendeesAvailability().getResponseAtIndex(i);

                    StringBuilder builder = new StringBuilder();
                    // The merged string holds one getBusyStatus value per slot, starting at
                    // midnight UTC of startTime's day.
                    for (LegacyFreeBusyStatus val : attendeeResponse
                            .getMergedFreeBusyStatus()) {
                        builder.append(val.getBusyStatus());
                    }

                    galEntry.emailAddress = email;
                    // Only the half hours from startTime to endTime are kept, as ActiveSync gives them.
                    int first = Math.min(builder.length(), (int) (startTime % 86400000L / 1800000L));
                    galEntry.freeBusy = builder.substring(first, Math.min(builder.length(),
                            first + (int) ((endTime - startTime + 1799999L) / 1800000L)));
                    recipientInfoList.add(galEntry);

                    recipientInfo.to = email;
                    recipientInfo.recipientInfos = recipientInfoList;
                    certificateList.add(recipientInfo);
                }
            }
        } catch (URISyntaxException e) {
            FileLogger.logError(LOG_TAG, e);
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception in getting user availability");
        } finally {
            if (service != null) {
                service.close();
            }
        }

        return certificateList
                .toArray(new RecipientInfoResponse[certificateList.size()]);
    }

    @Override
    public boolean applyRemoteItem(Context context, String accountEmail, MessageRecord messageRecord) {
        FileLogger.logInfo(LOG_TAG, "Setting OOF settings for account: ", accountEmail);
        boolean oofSet = true;
        ExchangeService service = null;

        try {
            EwsSyncService ewsSyncService = getServiceOrThrow("OOF", context, accountEmail);
            service = ewsSyncService.createExchangeService(null);

            OofSettings oofSettings = service.getUserOofSettings(accountEmail);

            // This maps by enum position: 0 is Disabled, 1 is Enabled, 2 is Scheduled. Reordering
            // the OofState constants changes the mapping. Any other position leaves the state
            // read from the server.
            switch (messageRecord.state.ordinal()) {
                case 0:
                    oofSettings.setState(OofState.Disabled);
                    break;
                case 1:
                    oofSettings.setState(OofState.Enabled);
                    break;
                case 2:
                    oofSettings.setState(OofState.Scheduled);
                    break;
                default:
                    break;
            }

            // The window from the record is sent even when the state is Disabled.
            Date startDate = new Date(messageRecord.startTime);
            Date endDate = new Date(messageRecord.endTime);

            oofSettings.setDuration(new TimeWindow(startDate, endDate));

            for (OofMessage oofMessage: messageRecord.messages) {
                // Only messages that are both enabled and marked for upload change the replies.
                // When two messages target the same reply, the later one in the list wins.
                if (oofMessage.enabled && oofMessage.shouldUploadChanges) {
                    switch (oofMessage.appliesTo) {
                        case APPLIES_TO_INTERNAL:
                            oofSettings.setInternalReply(
                                    new OofReply(oofMessage.replyMessage));
                            break;

                        case APPLIES_TO_EXTERNAL_KNOWN:
                            oofSettings.setExternalReply(
                                    new OofReply(oofMessage.replyMessage));
                            // A known-senders reply never narrows an audience already set to All;
                            // it only raises None to Known.
                            if (oofSettings.getExternalAudience() != OofExternalAudience.All)
                                oofSettings.setExternalAudience(OofExternalAudience.Known);
                            break;

                        case APPLIES_TO_EXTERNAL_UNKNOWN:
                            oofSettings.setExternalReply(new OofReply(
                                    oofMessage.replyMessage));
                            oofSettings.setExternalAudience(OofExternalAudience.All);
                            break;

                        default:
                            break;
                    }
                }
            }

            // One write carries the state, window and reply changes together.
            service.setUserOofSettings(accountEmail, oofSettings);

        } catch (URISyntaxException e) {
            oofSet = false;
            FileLogger.logError(LOG_TAG, e);
        } catch (Exception e) {
            oofSet = false;
            FileLogger.logError(LOG_TAG, e, "Exception in getting user OOF settings");
        } finally {
            if (service != null) {
                service.close();
            }
        }

        return oofSet;
    }

    @Override
    public boolean shouldSync() {
        // Under the sync lock the running thread is recorded and moved to background priority
        // before any database work.
        synchronized (getSyncLock()) {
            syncThread = Thread.currentThread();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        account = EmailAccount.getAccountById(context, account.id);
        if (account == null) {
            return false;
        }

        mailbox = Mailbox2.getMailboxById(context, mailbox.id);
        if (mailbox == null) {
            return false;
        }

        AccountConfig conf = AccountConfig.loadById(
                context, account.hostAuthKeyRecv);
        if (conf == null) {
            return false;
        }

        hostname = conf.address;
        userName = conf.userName;
        password = conf.password;
        policy = conf;

        try {
            updateFromPolicy(conf);
        } catch (CertificateException e) {
            FileLogger.logError(LOG_TAG, "Couldn't retrieve certificate for connection");
            try {
                com.zalrenex.maas360.exchange.ExchangeService.getInstance().setSyncStatus(mailboxId, 33, 0);
            } catch (RemoteException re) {
            }
            return false;
        }

        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getTarget() {
        return null;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public final int performSync(BatchOperation bop) throws TransferException {
        ExchangeService service = null;
        try {
            service = createExchangeService(null);
            return runSyncLoop((ExchangeSyncSource) bop, service);
        } catch (ServiceRequestException e) {
            FileLogger.logError(LOG_TAG, e);
            int errorCode = classifyError(service, e);

            if (errorCode == 5) {
                throw new TransferException();
            }
            if (errorCode == 14) {
                return 5;
            }
            return 1;
        } catch (IOException e) {
            FileLogger.logError(LOG_TAG, e);
            return 1;
        } catch (ServiceResponseException e) {
            // If the server no longer knows the sync folder, the account's folder sync is reset
            // before returning 1, so a later run can start from a clean state.
            if (e.getErrorCode() == ServiceError.ErrorSyncFolderNotFound)
                com.zalrenex.maas360.exchange.ExchangeService.resetFolderSync(context, account.id, false, true);
            FileLogger.logError(LOG_TAG, e);
            return 1;
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
            return 3;
        } finally {
            if (service != null) {
                service.close();
            }
        }
    }

    @Override
    public boolean downloadFile(Account2.EmailMessage2 message, File file) {
        boolean saved = false;
        ExchangeService service = null;
        FileOutputStream out = null;
        try {
            PropertySet properties = new PropertySet(BasePropertySet.IdOnly);
            properties.add(ItemSchema.MimeContent);
            service = createExchangeService(ExchangeVersion.Exchange2010_SP1);
            MimeContent mimeContent = EmailMessage.bind(service,
                    new ItemId(message.serverId), properties).getMimeContent();
            // An empty MIME reply returns false before the file is created; the finally block
            // still closes the service.
            if (mimeContent == null || mimeContent.getContent() == null) {
                FileLogger.logError(LOG_TAG, "mimeContent was null");
                return false;
            }
            out = new FileOutputStream(file);
            StreamUtils.copy(new ByteArrayInputStream(mimeContent.getContent()), out);
            saved = true;
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
        } finally {
            if (service != null) {
                service.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    FileLogger.logError(LOG_TAG, e);
                }
            }
        }
        return saved;
    }

    /**
     * Moves local messages to other folders on the server. Each entry's message is grouped by
     * destination mailbox id and moved one item at a time. Results are written back: a moved item
     * gets its new server id and flag 0x200, and a failed item is deleted locally together with
     * its body files.
     */
    public final void moveItemsToFolder(EntrySetHolder changes, ExchangeService service) {
        Map<Long, List<ItemId>> moves = new HashMap<>();
        List<ItemId> allItemIds = new ArrayList<>();
        Map<String, Account2.EmailMessage2> messages = new HashMap<>();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (EntrySetHolder.Interval entry : changes.entries) {
            // For each entry, start is the message id and end is the destination mailbox id. The
            // delete of the UPDATED_CONTENT_URI row is queued even when the message row is missing. It is
            // applied in one batch at the end.
            operations.add(ContentProviderOperation.newDelete(
                    ContentUris.withAppendedId(Account2.EmailMessage2.UPDATED_CONTENT_URI, entry.start)).build());

            Account2.EmailMessage2 emailMessage = Account2.EmailMessage2.getMessageById(context, entry.start);
            if (emailMessage == null) {
                continue;
            }

            // Messages are keyed by their current server id so each move response can be matched
            // back to its local row.
            messages.put(emailMessage.serverId, emailMessage);
            try {
                List<ItemId> itemsByDest = moves.get(entry.end);

                if (itemsByDest == null) {
                    itemsByDest = new ArrayList<ItemId>();
                }

                ItemId itemId = new ItemId(emailMessage.serverId);
                itemsByDest.add(itemId);

                allItemIds.add(itemId);
                moves.put(entry.end, itemsByDest);
            } catch (Exception e) {
                FileLogger.logError(LOG_TAG, e);
            }
        }

        HashMap<String, Item> itemIdToItemMap = new HashMap<>();
        ArrayList<Item> itemsList = new ArrayList<>();

        try {
            // Binding failures are only logged; the moves below use the item ids directly and do
            // not depend on this bind.
            EwsItemUtils.bindItems(service, allItemIds, itemIdToItemMap, itemsList, new PropertySet(BasePropertySet.IdOnly));
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception in binding to items");
        }

        for (Long mailboxId : moves.keySet()) {
            List<ItemId> itemIds = moves.get(mailboxId);

            Mailbox2 mailbox = Mailbox2.getMailboxById(context, mailboxId);
            try {
                ServiceResponseCollection<MoveCopyItemResponse> responses =
                        new ServiceResponseCollection<MoveCopyItemResponse>();

                // Each item is moved in its own request, so response i always belongs to
                // itemIds.get(i). The true argument asks the server to return the new item, which
                // is where the new id comes from.
                for (ItemId itemId : itemIds) {
                    List<ItemId> singleMove = new ArrayList<ItemId>();
                    singleMove.add(itemId);
                    ServiceResponseCollection<MoveCopyItemResponse> response = service.moveItems(singleMove, new FolderId(mailbox.serverId), true);
                    for (MoveCopyItemResponse response1 : response) {
                        responses.add(response1);
                    }
                }

                for (int i = 0; i < responses.getCount(); i++) {
                    MoveCopyItemResponse response = responses.getResponseAtIndex(i);
                    Account2.EmailMessage2 msg = messages.get(itemIds.get(i).getUniqueId());

                    // Warning counts as success as long as the server returned the moved item. Its
                    // new unique id becomes syncServerId, and the stored body is renamed from the
                    // old server id to the new one.
                    if ((response.getResult() == ServiceResult.Success
                            || response.getResult() == ServiceResult.Warning) && response.getItem() != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("syncServerId",
                                response.getItem().getId().getUniqueId());
                        cv.put("flags", msg.flags | 0x200);

                        Account2.updateById(context, Account2.EmailMessage2.CONTENT_URI, msg.id, cv);
                        EmailBodyStore.moveBody(context, account.id, msg.serverId,
                                response.getItem().getId().getUniqueId());
                    } else {
                        // Without a returned item the local copy is dropped along with its body
                        // files, so the next folder sync can bring the message back from wherever
                        // it now lives.
                        Account2.delete(context, Account2.EmailMessage2.CONTENT_URI, msg.id);
                        EmailBodyStore.deleteBodyFiles(context, account.id, msg.id);
                    }

                    // The pending-update row is deleted per message here as well as in the final
                    // batch; the batch also covers entries whose message row was missing.
                    Account2.delete(context, Account2.EmailMessage2.UPDATED_CONTENT_URI, msg.id);
                }

            } catch (Exception e) {
                FileLogger.logError(LOG_TAG, e, "Exception in moving items to mailbox: ", String.valueOf(mailbox));
            }
        }

        try {
            // Batch failures are swallowed; the per-message deletes above have already cleared any
            // row whose move was processed.
            context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", operations);
        } catch (RemoteException | OperationApplicationException e) {
        }

    }

    /**
     * Accepts, declines or tentatively accepts the meeting invite behind a local message. It does
     * nothing when the message row is gone, and logs server failures without rethrowing.
     */
    public final void respondToMeetingRequest(MeetingResponseRequest request, ExchangeService service) {
        Account2.EmailMessage2 emailMessage = Account2.EmailMessage2.getMessageById(context, request.messageId);

        if (emailMessage == null) {
            return;
        }

        try {
            MeetingRequest meetingRequest = MeetingRequest.bind(service, new ItemId(emailMessage.serverId));

            // responseType 3 declines, 1 accepts, and every other value is treated as tentative.
            switch (request.responseType) {
                case 3:
                    // When sendResponse is true, a reply is built with the request's text body,
                    // marked Private and sent. Otherwise the library call is given false, so the
                    // organizer gets no reply.
                    if (request.sendResponse) {
                        DeclineMeetingInvitationMessage decline = meetingRequest.createDeclineMessage();
                        decline.setBody(new MessageBody(BodyType.Text, request.body));
                        decline.setSensitivity(Sensitivity.Private);
                        decline.send();
                    } else {
                        meetingRequest.decline(request.sendResponse);
                    }
                    break;

                case 1:
                    if (request.sendResponse) {
                        AcceptMeetingInvitationMessage accept = meetingRequest.createAcceptMessage(false);
                        accept.setBody(new MessageBody(BodyType.Text, request.body));
                        accept.setSensitivity(Sensitivity.Private);
                        accept.send();
                    } else {
                        meetingRequest.accept(request.sendResponse);
                    }
                    break;

                default:
                    if (request.sendResponse) {
                        AcceptMeetingInvitationMessage tentative = meetingRequest.createAcceptMessage(true);
                        tentative.setBody(new MessageBody(BodyType.Text, request.body));
                        tentative.setSensitivity(Sensitivity.Private);
                        tentative.send();
                    } else {
                        meetingRequest.acceptTentatively(request.sendResponse);
                    }
                    break;
            }
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception in sending meeting response to message: ", emailMessage.serverId);
        }
    }

    /**
     * Stores a newly discovered EWS URL on the account, but only when it differs from the current
     * one, which avoids a database write on every validation.
     */
    public final void saveServerUrl(String ewsUrl) {
        String previousUrl = account.ewsUrl;
        FileLogger.logInfo(LOG_TAG, "Received EWS server URL: ", ewsUrl);

        if (!ewsUrl.equals(previousUrl)) {
            account.setEwsUrl(context, ewsUrl);
        }
    }

    /**
     * Turns the server's version string into a numeric protocol version and a server name. It
     * updates the account in memory when either changed, and writes them to storage only when the
     * account is already saved.
     */
    public final void saveServerVersion(String serverVersion) {
        String lastServerVersion = account.protocolVersion;
        String lastServerName = account.serverName;

        FileLogger.logInfo(LOG_TAG, "Received server schema: ", serverVersion);

        ExchangeVersionUtils.ExchangeServerVersion detectedVersion =
                ExchangeVersionUtils.ExchangeServerVersion.fromVersionString(serverVersion);

        // The name is chosen before the null fallback, so an unrecognized version string yields
        // the on-premises name and the default 2010 SP1 number.
        String detectedServerName = detectedVersion == ExchangeVersionUtils.ExchangeServerVersion.EXCHANGE_OFFICE_365 ?
                "MaaS360_Microsoft_EWS_Office365" : "MaaS360_Microsoft_EWS_ExchangeOnPrem";

        if (detectedVersion == null) {
            FileLogger.logInfo(LOG_TAG, "Unable to detect server version, assuming default");
            detectedVersion = DEFAULT_SERVER_VERSION;
        }

        String detectedServerVersion = String.valueOf(detectedVersion.getNumericVersion());

        FileLogger.logInfo(LOG_TAG, "Detected server version: ", detectedServerVersion,
                " and name: ", detectedServerName);

        // Both values are compared as strings, so a stored "14" and a detected "14" cause no
        // write.
        if (!detectedServerVersion.equals(lastServerVersion) || !detectedServerName.equals(lastServerName)) {
            account.serverName = detectedServerName;
            account.protocolVersion = detectedServerVersion;

            if (account.isSaved()) {
                ContentValues values = new ContentValues();
                values.put("serverName", detectedServerName);
                values.put("protocolVersion", detectedServerVersion);
                account.update(context, values);
            }
        }
    }

    /**
     * Fetches one message body from the server, stores it locally and reports a status for the
     * request. The statuses are 16 when the message row is gone, 0 on success or content-provider
     * failure, 3 on a local EWS error, and 32 on any other error.
     */
    public final void updateMessageBody(FlaggedItemId request, ExchangeService service) {
        int webItemStatus;

        try {
            // request.timeMillis is used as the local message id, both for the lookup and for the
            // status reports.
            Account2.EmailMessage2 item = Account2.EmailMessage2.getMessageById(context, request.timeMillis);

            if (item == null) {
                com.zalrenex.maas360.exchange.ExchangeService.getInstance().setMessageStatus(request.timeMillis, 16, 0);
                return;
            }

            PropertySet properties = new PropertySet(BasePropertySet.IdOnly);
            properties.add(ItemSchema.Body);

            EmailMessage bodyMessage = EmailMessage.bind(service, new ItemId(item.serverId), properties);
                // The body fields read from item below are whatever loadMimeBody leaves on it
                // after parsing the server message.
                EmailSyncAdapter adapter = new EmailSyncAdapter(this);
                adapter.loadMimeBody(bodyMessage, item);

                long mAppId = item.id;

                // Bodies above 400000 characters are stored in a file and only a prefix is kept in the database
                if (item.html != null ? item.html.length() <= 400000
                        : (item.text == null || item.text.length() <= 400000)) {
                    item.flagSavedAsFile = 0;
                } else {
                    // Example: a 500,000-character HTML body is written out in full,
                    // flagSavedAsFile becomes 1 and the row keeps the first 10,000 characters. A
                    // text body of that size gets flag 2 instead.
                    EmailBodyStore.saveBody(context, item);

                    if (item.html != null) {
                        item.flagSavedAsFile = 1;
                        item.html = item.html.substring(0, 10000);
                    }else {
                        item.flagSavedAsFile = 2;
                        item.text = item.text.substring(0, 10000);
                    }
                }

                // The snippet prefers plain text and falls back to the HTML, built from the
                // possibly truncated value.
                if (item.text != null) {
                    item.snippet = SnippetBuilder.build(item.text);
                } else {
                    item.snippet = SnippetBuilder.build(item.html);
                }

                // All updates go in one batch keyed on the message id: message columns by _id and
                // both body columns by messageKey.
                ArrayList<ContentProviderOperation> statusOperations = new ArrayList<>();
                String[] args = {Long.toString(mAppId)};

                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("flagSavedAsFile", item.flagSavedAsFile)
                        .build());
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.MessageBodies.CONTENT_URI)
                        .withSelection("messageKey=?", args)
                        .withValue("textContent", item.text)
                        .build()
                );

                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.MessageBodies.CONTENT_URI)
                        .withSelection("messageKey=?", args)
                        .withValue("htmlContent", item.html)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("flagLoaded", item.flagLoaded)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("snippet", item.snippet)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("SMIMEEncrypted", item.smimeEncrypted)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("SMIMESigned", item.smimeSigned)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("SMIMESignatureVerified", item.smimeSignatureVerified)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("SMIMESignatureKey", item.signerFingerprint)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("flagAttachment", item.flagAttachment)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("flagInlineAttachments", item.flagInlineAttachments)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("flagMimeLoaded", item.flagMimeLoaded)
                        .build()
                );
                statusOperations.add(ContentProviderOperation
                        .newUpdate(Account2.EmailMessage2.CONTENT_URI)
                        .withSelection("_id=?", args)
                        .withValue("mtdPhishingState", item.phishingState)
                        .build()
                );

                contentResolver.applyBatch("com.zalrenex.maas360.email.provider",
                        statusOperations);
                webItemStatus = 0;

        } catch (ServiceLocalException e) {
            FileLogger.logError(LOG_TAG, e);
            // A local EWS error reports 3, while content-provider failures still report 0, the
            // same as success.
            webItemStatus = 3;
        } catch (RemoteException e) {
            FileLogger.logError(LOG_TAG, "remote exception while doing content provider operation " + e.getMessage());
            webItemStatus = 0;
        } catch (OperationApplicationException e) {
            FileLogger.logError(LOG_TAG, "exception while doing content provider operation " + e.getMessage());
            webItemStatus = 0;
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
            webItemStatus = 32;
        }
        // The status is reported on every path that reaches here, so the caller always hears back
        // once the body fetch has been attempted.
        try {
            com.zalrenex.maas360.exchange.ExchangeService.getInstance().setMessageStatus(request.timeMillis, webItemStatus, 0);
        } catch (RemoteException re) {
            FileLogger.logError(LOG_TAG, re, "error reporting message status");
        }
    }

    /**
     * Moves a contact on the server and then deletes its local raw contact row. The delete runs
     * whether or not the server move succeeded.
     */
    public final void moveContact(ContactMoveRequest request, ExchangeService service) {

        try {
            Item.bind(service, new ItemId(request.itemId), new PropertySet(BasePropertySet.IdOnly))
                    .move(new FolderId(request.folderId));

            FileLogger.logInfo(LOG_TAG, "Contact move succeeded");
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception in moving contact: ", request.itemId);
            FileLogger.logInfo(LOG_TAG, "Contact move failed");
        }

        // The delete URI is scoped to the request's account, so only that account's row with this
        // _id can be removed.
        int rowsDeleted = contentResolver
                .delete(
                        ExchangeContactSync.withAccount(ContactsContract2.RawContacts.CONTENT_URI, request.accountName),
                        "_id=?", new String[]{String.valueOf(request.rowId)});

        FileLogger.logDebug(LOG_TAG, "Rows deleted:" + rowsDeleted);
    }


    /**
     * Maps the stored numeric protocol version to an EWS request version; an unknown or null value
     * falls back to 2010 SP1.
     */
    public final ExchangeVersion getExchangeVersion() {
        ExchangeVersionUtils.ExchangeServerVersion bestVersion =
            ExchangeVersionUtils.ExchangeServerVersion.fromNumericString(account.protocolVersion);

        if (bestVersion == null) {
            bestVersion = DEFAULT_SERVER_VERSION;
        }

        return bestVersion.toExchangeVersion();
    }

    /**
     * Builds a fully configured service for this account. version null means the stored protocol
     * version. It throws on an unparseable URL or a network failure while getting a token, and the
     * caller must close what it returns.
     */
    public ExchangeService createExchangeService(ExchangeVersion version)
            throws URISyntaxException, ServiceRequestException {

        // The thread's account is set before any request, so the cookie jar keeps this account's
        // cookies.
        AccountCookieJar.setAccountIdForCurrentThread(account.id);
        if (version == null) {
            version = getExchangeVersion();
        }
        EwsExchangeService service = new EwsExchangeService(version);

        // Errors in this list are silenced by the service rather than raised to the sync code.
        ServiceError[] silenced_errors = {
                ServiceError.ErrorAccessDenied,
                ServiceError.ErrorCreateItemAccessDenied,
                ServiceError.ErrorCannotDeleteObject,
                ServiceError.ErrorCannotEmptyFolder
        };

        service.setSilencedServiceErrors(silenced_errors);

        String serverUrl = withScheme(account.ewsUrl);
        service.setUrl(new URI(serverUrl));
        configureCredentials(service);
        service.setCustomUserAgent(getUserAgent(this));
        service.getHttpHeaders().putAll(getHeaders());

        service.setTimeout(getSyncTimeoutMillis());
        service.setConnectionTimeout(getConnectionTimeoutMillis());

        service.setWebProxy(getWebProxy());

        // SSL setup failures are only logged; the service is still returned without the custom SSL
        // context or hostname verifier.
        try {
            URL url = new URL(serverUrl);
            service.setSslContext(createSslContext(url));
            service.setHostnameVerifier(getHostnameVerifier());
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException | MalformedURLException e) {
            FileLogger.logError(LOG_TAG, e);
        }

        return service;
    }

    /**
     * Puts authentication on the service from policy. It uses a bearer token from MSAL or ADAL for
     * Azure SSO, otherwise user name, password and domain credentials. In the certificate-only
     * case it sets nothing. A missing token also leaves the request unauthenticated; only an MSAL
     * network error throws.
     */
    public void configureCredentials(ExchangeService service)
            throws ServiceRequestException {

        if (policy.useAzureSso) {
            MsalAuthService idService = MsalAuthService.getInstance(context);

            MsalAuthResult msalAuthResult = null;
            AdalAuthResult adalAuthResult = null;

            // The MSAL path needs the app policy for OAuth settings and auth headers; without a
            // policy both stay off or null.
            if (idService.isMsalEnabled()) {
                try {

                    FileLogger.logDebug(LOG_TAG, "acquireTokenSync setCredentials EwsSyncService;");
                    boolean isOauthEnabled = false;
                    Map<String, String> authHeaders = null;
                    PimAppPolicy policyHolder = AgentRegistry.getPolicy();
                    if (policyHolder != null) {
                        isOauthEnabled = policyHolder.isOauthEnabled();
                        authHeaders = policyHolder.getAuthHeaders();
                    }

                    boolean skipCertCheck = policy.clientCert != null;

                    String url = EasSyncTask.withDefaultUrl(policy.azureResourceEndpoint);

                    MsalAuthRequest request = idService.buildRequest(url,
                            policy.azureClientId, "msauth://com.example.app/SIGNATURE_HASH_PLACEHOLDER", false,
                            policy.userName, isOauthEnabled, skipCertCheck, authHeaders);

                    msalAuthResult = idService.acquireToken(context, request);
                } catch (Exception e) {
                    FileLogger.logError(LOG_TAG, e, "Exception in acquiring azure auth token");
                }

                // A non-empty access token becomes an "Authorization: Bearer ..." header on every
                // request from this service.
                if (msalAuthResult != null && msalAuthResult.getResult() != null
                        && !TextUtils.isEmpty(msalAuthResult.getResult().getAccessToken())) {
                    FileLogger.logInfo(LOG_TAG, "Azure token has been acquired");
                    service.getHttpHeaders().put("Authorization", "Bearer "
                    + msalAuthResult.getResult().getAccessToken());
                } else {
                    FileLogger.logError(LOG_TAG, "Azure auth result or access token null");
                    if (msalAuthResult != null &&
                            msalAuthResult.getException() instanceof MsalClientException) {
                        MsalClientException clientException = (MsalClientException)
                                msalAuthResult.getException();
                        String errorCode = clientException.getErrorCode();
                        FileLogger.logError(LOG_TAG, "MsalClientException error code getting azure token: " + errorCode);

                        // MSAL network error codes are thrown as a ServiceRequestException caused
                        // by an IOException. getRootCause then returns that IOException,
                        // classifyError gives 1, and performSync returns 1, so the sync is retried
                        // later instead of being treated as an auth failure.
                        if (!TextUtils.isEmpty(errorCode) &&
                                (errorCode.startsWith("io_error")
                                        || errorCode.startsWith("device_network_not_available"))) {
                            throw new ServiceRequestException("Azure silent reauth failed due to no network. Will try later.", new IOException());
                        }
                    }
                }
            } else {
                // The ADAL path switches its authority to the MSAL redirect form when the policy
                // says so.
                boolean isMsalEnabled = false;
                String authority = "example://adal/auth";
                PimAppPolicy policyHolder = AgentRegistry.getPolicy();
                if (policyHolder != null) {
                    isMsalEnabled = policyHolder.isUseMsal();

                    if (isMsalEnabled) {
                        authority = "msauth://com.example.app/SIGNATURE_HASH_PLACEHOLDER";
                    }
                }

                try {

                    // The client certificate is stored Base64-encoded in policy and decoded to raw
                    // bytes for the token request.
                    byte[] decodedCert = policy.clientCert != null ? Base64.decode(policy.clientCert,
                            android.util.Base64.DEFAULT) : null;

                    adalAuthResult = AdalAuthService.getInstance(context).acquireToken(
                            EasSyncTask.withDefaultUrl(policy.azureResourceEndpoint),
                            policy.azureClientId,
                            authority,
                            false,
                            policy.userName,
                            null,
                            isMsalEnabled,
                            decodedCert,
                            policy.allowUntrusted(),
                            getUserAgent(this)
                    );
                } catch (Exception e) {
                    FileLogger.logError(LOG_TAG, e, "Exception in acquiring azure auth token");
                }

                if (adalAuthResult != null && adalAuthResult.getResult() != null
                        && !TextUtils.isEmpty(adalAuthResult.getResult().getAccessToken())) {
                    FileLogger.logInfo(LOG_TAG, "Azure token has been acquired");
                    service.getHttpHeaders().put("Authorization", "Bearer "
                            + adalAuthResult.getResult().getAccessToken());
                } else {
                    FileLogger.logError(LOG_TAG, "Azure auth result or access token null");
                }
            }

        } else {
            // With a certificate alias set, no credentials are sent when the policy disables
            // passwords for this mailbox kind. Which rule applies depends on whether the account
            // is delegated to the reserved id.
            if (!TextUtils.isEmpty(policy.certAlias)
                    && AgentRegistry.getPolicy() != null
                    && ((account.isDelegatedToReservedId() && AgentRegistry.getPolicy().isPrimaryMailboxPasswordDisabledWithCert())
                    || (!account.isDelegatedToReservedId() && AgentRegistry.getPolicy().isSecondaryMailboxPasswordDisabledWithCert()))) {
                FileLogger.logInfo(LOG_TAG,
                        "Not sending Authorization header because account isPrimaryDelegate="
                                + account.isDelegatedToReservedId() + " isDisablePrimaryMailboxPasswordWithCert="
                                + AgentRegistry.getPolicy().isPrimaryMailboxPasswordDisabledWithCert()
                                + " isDisableSecondaryMailboxPasswordWithCert="
                                + AgentRegistry.getPolicy().isSecondaryMailboxPasswordDisabledWithCert());
                return;
            }

            String username = policy.userName;
            String domain = policy.domain;

            if (TextUtils.isEmpty(domain) && !TextUtils.isEmpty(username)) {
                String[] data = policy.userName.split("\\\\");

                if (data != null && data.length == 2) {
                    domain = data[0];
                    username = data[1];
                }
            }

            FileLogger.logDebug(LOG_TAG, "Setting EWS Credentials username: ", username,
                    " domain: ", domain);

            WebCredentials credentials = new WebCredentials(username, policy.password, domain);
            service.setCredentials(credentials);
        }
    }

    /**
     * Asks Exchange autodiscover for the EWS URL and stores it through saveServerUrl. This runs
     * only when account.isReservedId() is true; otherwise the existing ewsUrl is kept. An empty
     * result throws.
     */
    public void autodiscoverServer()
            throws Exception {
        if (account.isReservedId()) {
            FileLogger.logInfo(LOG_TAG, "Performing EWS Autodiscover");
            ExchangeService service = null;

            AccountCookieJar.setAccountIdForCurrentThread(account.id);
            try {
                service = new ExchangeService(getExchangeVersion());
                configureCredentials(service);
                service.setWebProxy(getWebProxy());

                String email = account.emailAddress;

                // For a delegate, discovery uses the parent account's address when the parent can
                // be loaded.
                if (account.hasDelegateParent()) {
                    EmailAccount parentAccount = account.getDelegateParent(context);

                    if (parentAccount != null) {
                        email = parentAccount.emailAddress;
                    }
                }

                FileLogger.logInfo(LOG_TAG, "EWS Autodiscover email address: " + email);

                // Redirects are followed only to https URLs; empty, unparseable or plain-http
                // targets are refused.
                service.autodiscoverUrl(email, new IAutodiscoverRedirectionUrl() {
                    @Override
                    public boolean autodiscoverRedirectionUrlValidationCallback(
                            String redirectionUrl) {
                        if (TextUtils.isEmpty(redirectionUrl)) {
                            return false;
                        }
                        try {
                            return "https".equalsIgnoreCase(new URI(redirectionUrl.trim()).getScheme());
                        } catch (URISyntaxException e) {
                            FileLogger.logError(LOG_TAG, e);
                            return false;
                        }
                    }
                });

                String serverUrl = service.getUrl().toString();
                if (TextUtils.isEmpty(serverUrl)) {
                    throw new Exception("EWS Server URL was null");
                }
                saveServerUrl(serverUrl);

            } finally {
                if (service != null) {
                    service.close();
                }
            }
        }

    }

    /**
     * Reads the server's version and saves it through saveServerVersion, throwing when none comes
     * back. The request uses 2007 SP1 so it works before the real version is known. The IdOnly
     * inbox bind is a cheap call whose response carries the server info read next.
     */
    public void checkServerVersion()
            throws Exception {

        ExchangeService service = null;
        try {
            service = createExchangeService(ExchangeVersion.Exchange2007_SP1);
            // Bind to the inbox before reading the server info
            FolderId inboxId = new FolderId(WellKnownFolderName.Inbox);
            service.bindToFolder(inboxId,
                    PropertySet.IdOnly);

            String serverVersion = service.getServerInfo().getVersionString();
            if (TextUtils.isEmpty(serverVersion)) {
                throw new Exception("Server version was null");
            }
            saveServerVersion(serverVersion);
        } finally {
            if (service != null) {
                service.close();
            }
        }
    }

    /**
     * Runs sync passes for one folder until nothing is left or a check fails. Each pass handles
     * all queued requests, then uploads local changes and downloads one page of server changes. It
     * returns 0 on normal end or when the mailbox can't be synced, 2 on repeated auth failures,
     * and 6 when logon is restricted.
     */
    public int runSyncLoop(ExchangeSyncSource source, ExchangeService service)
            throws Exception {

        // The wait on the account latch comes before the mailbox refresh, so the refresh sees the
        // state left by whatever released the latch.
        EasSyncTask.awaitSyncLatch(this.account);
        source.mailbox.refresh(context);

        while (true) {
            /* Sync if we have any more changes, or have pending requests. */
            boolean moreAvailable = true;
            // moreAvailable starts true, so at least one download pass runs; afterwards queued
            // requests alone keep the loop going.
            while (!stopped &&
                    (moreAvailable || hasPendingRequests())) {
                FileLogger.logDebug(LOG_TAG, "Sync loop starting because mStop=" + stopped
                        + " moreAvailable=" + moreAvailable + " hasPendingRequests="
                        + hasPendingRequests());

                // Losing the network ends the sync as a normal 0 after resetting the interval.
                if (!waitForNetwork()) {
                    FileLogger.logInfo(LOG_TAG, "No connectivity in sync; finishing sync");
                    resetSyncInterval();
                    return 0;
                }

                // At retryCount 0, 5 or 7 and above, the mailbox is allowed past background sync
                // restrictions, and the flag is saved so it persists. Counts 1 to 4 and 6 leave it
                // as stored.
                if ((retryCount >= 7 || retryCount == 0 || retryCount == 5)) {
                    mailbox.ignoreBgSyncRestrictions = true;
                    ContentValues cv = new ContentValues();
                    cv.put("ignoreBgSyncRestrictions",
                            mailbox.ignoreBgSyncRestrictions);
                    mailbox.update(context, cv);
                }

                // The syncable check uses source.mailbox's sync key and type, and is skipped
                // entirely once ignoreBgSyncRestrictions is set.
                if (!mailbox.ignoreBgSyncRestrictions && !com.zalrenex.maas360.exchange.ExchangeService.isMailboxSyncable(this.account,
                        source.mailbox.syncKey, source.mailbox.type)) {
                    FileLogger.logInfo(LOG_TAG, "Mailbox is not syncable, stopping sync");
                    resetSyncInterval();
                    return 0;
                }

                if (!mailbox.canRead()) {
                    FileLogger.logInfo(LOG_TAG, "Mailbox does not have read permission, stopping sync");
                    resetSyncInterval();
                    return 0;
                }

                if (account.hasExceededAuthFailures(context)) {
                    FileLogger.logInfo(LOG_TAG, "401 error so not syncing mailbox");
                    resetSyncInterval();

                    return 2;
                }

                if (account.isLogonRestricted()) {
                    FileLogger.logInfo(LOG_TAG, "Logon restricted so not syncing mailbox");
                    resetSyncInterval();

                    return 6;
                }

                // Listeners in this app's package are told a sync started, once per pass.
                Intent intent = source.getSyncStartedIntent();

                if (intent != null) {
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }

                // downloadCount starts at -1, so after n attachment downloads it equals n - 1.
                int downloadCount = -1;
                while (!requestQueue.isEmpty()) {
                    TimestampedEvent req = requestQueue.peek();

                    if (req instanceof AccountInfo) {
                        TrafficStats.setThreadStatsTag(TrafficTags.syncTag(context, account));
                        EwsAttachmentDownloader attDownloader = new EwsAttachmentDownloader(this, service, (AccountInfo) req);
                        attDownloader.downloadAttachment();
                        downloadCount++;
                        TrafficStats.setThreadStatsTag(TrafficTags.forAccount(context, account));
                    } else if (req instanceof MeetingResponseRequest) {
                        respondToMeetingRequest((MeetingResponseRequest)req, service);
                    } else if (req instanceof EntrySetHolder) {
                        moveItemsToFolder((EntrySetHolder) req, service);
                    } else if (req instanceof ContactMoveRequest) {
                        moveContact((ContactMoveRequest) req, service);
                    } else if (req instanceof FlaggedItemId) {
                        updateMessageBody((FlaggedItemId) req, service);
                    }

                    // The request is removed only after its handler returns; a handler that throws
                    // leaves it at the head of the queue.
                    requestQueue.remove();

                    // Pause between downloads; after 50 of them run a folder sync
                    if (downloadCount >= 0 && !moreAvailable) {
                        // Once an attachment has been handled and no folder sync is pending, each
                        // later request waits one second. After the 52nd attachment downloadCount
                        // reaches 51, the waits stop and moreAvailable forces a folder sync.
                        if (downloadCount <= 50) {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                throw new IOException("Thread interrupted");
                            }
                        } else {
                            moreAvailable = true;
                        }
                    }
                }

                // A folder sync runs when the previous page said more changes were waiting or the
                // download count forced one.
                if (moreAvailable) {
                    // Some mailbox types are not synced from the server
                    if (mailbox.type == 8
                            || mailbox.type == 3
                            || mailbox.type == 4
                            || mailbox.type == 257) {
                        moreAvailable = false;
                    } else {

                        // The sync key is read before uploading, so the download below starts from
                        // the state the server had before the local changes were sent.
                        String syncKey = source.getSyncKey();

                        source.adjustLookbackBeforeSync();

                        try {
                            // Local changes are uploaded in rounds until sync reports none left,
                            // with cleanup after each round. Upload errors are only logged, so the
                            // download still runs.
                            if (!matchesTarget(mailbox.syncKey)) {
                                boolean hasLocalChanges = true;
                                while (hasLocalChanges) {
                                    hasLocalChanges = source.sync(service);
                                    source.cleanup();
                                }
                            }
                        } catch (Exception e) {
                            FileLogger.logError(LOG_TAG, e, "Failed to upsync changes");
                        }

                        // Only ids and sizes come back here, one page of at most getMaxItems
                        // changes from syncKey onward.
                        ChangeCollection<ItemChange> syncChanges = service.syncFolderItems(
                                new FolderId(mailbox.serverId),
                                new PropertySet(BasePropertySet.IdOnly, ItemSchema.Size),
                                null,
                                source.getMaxItems(),
                                SyncFolderItemsScope.NormalItems,
                                syncKey
                        );

                        // Full properties are loaded in batches, first for the new items the
                        // source collects and then for the changed items.
                        for (ExchangeSyncSource.ChangeBatch batch : source.collectItems(syncChanges)) {
                            service.loadPropertiesForItems(batch.getItems(), batch.getPropertySet());
                        }

                        for (ExchangeSyncSource.ChangeBatch batch : source.getChanges(syncChanges)) {
                            service.loadPropertiesForItems(batch.getItems(), batch.getPropertySet());
                        }

                        // handleChanges reports whether the server has more pages. An exhausted
                        // folder can still loop once more when adjustLookbackAfterSync widens the
                        // window.
                        moreAvailable = source.handleChanges(syncChanges, null);

                        if (!moreAvailable && source.adjustLookbackAfterSync()) {
                            FileLogger.logInfo(LOG_TAG, "Sync complete; email sync interval incremented and moreAvailable=true");
                            moreAvailable = true;
                        }
                    }
                }
            }

            // Reached once the pass loop ends by stop or by running out of work; the sync interval
            // is reset and 0 returned.
            resetSyncInterval();
            return 0;
        }
    }

    /**
     * Builds a service bound to the account's mailbox found with type 0, or returns null as
     * createForAccountWithConfig does.
     */
    public static EwsSyncService createForAccount(Context context, EmailAccount account) {
        return createForAccountWithConfig(
                context,
                account,
                Mailbox2.findMailbox(
                        context,
                        account.id,
                        0
                )
        );
    }

    /**
     * Returns null when the account has never recorded a protocol version, or when shouldSync
     * can't load its account, mailbox, config or certificate.
     */
    public static EwsSyncService createForAccountWithConfig(Context context, EmailAccount account, Mailbox2 mailbox) {
        if (account.protocolVersion == null) {
            return null;
        }

        EwsSyncService syncService = new EwsSyncService(context, mailbox);

        if (!syncService.shouldSync()) {
            return null;
        }

        return syncService;
    }

    /**
     * Finds the account by email and builds a ready service. It throws IllegalArgumentException,
     * prefixed with scope, when the account is missing, has too many auth failures, is logon
     * restricted, or no service can be built.
     */
    public static EwsSyncService getServiceOrThrow(String scope,
                                                   Context context, String accountEmail) {
        EmailAccount account = EmailAccount.getAccountById(context,
                CollectionUtils.getFirstRowLong(
                        context,
                        EmailAccount.ACCOUNT_URI,
                        Account2.ID_PROJECTION,
                        "emailAddress=?",
                        new String[]{accountEmail},
                        null,
                        0,
                        -1L));

        if (account == null) {
            throw new IllegalArgumentException(scope + ": Unable to find account");
        } else if (account.hasExceededAuthFailures(context)) {
            throw new IllegalArgumentException(scope + ": 401 Authentication error");
        } else if (account.isLogonRestricted()) {
            throw new IllegalArgumentException(scope + ": Logon Restricted");
        }

        EwsSyncService syncService = createForAccount(context, account);

        if (syncService == null) {
            throw new IllegalArgumentException(scope + ": Service was null for account, aborting");
        }

        return syncService;
    }

    /**
     * Reports whether the last response's Set-Cookie header carries a live MRHSession cookie whose
     * value is not "deleted". Any parsing failure is logged and yields false.
     */
    public static boolean hasF5SessionCookie(ExchangeService service) {
        boolean hasF5Cookie = false;

        Map<String, String> responseHeaders = null;

        if (service != null) {
            responseHeaders = service.getHttpResponseHeaders();
        }

        if (responseHeaders != null) {
            String cookies = responseHeaders.get("Set-Cookie");

            try {
                List<HttpCookie> cookieList = HttpCookie.parse(cookies);

                if (cookieList != null) {
                    for (HttpCookie cookie : cookieList) {
                        if (cookie != null &&
                                "MRHSession".equals(cookie.getName()) &&
                                !cookie.hasExpired() &&
                                !"deleted".equals(cookie.getValue())) {
                            FileLogger.logInfo(LOG_TAG, "F5 BIGIP APM set MRHSession " +
                                    "and 401 was received. " +
                                    "Will try again.");
                            hasF5Cookie = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                FileLogger.logError(LOG_TAG, e);
            }
        }

        return hasF5Cookie;
    }

    /**
     * Maps a request failure to a result code by its root cause. HTTP 401 gives 5, or 1 when a
     * session cookie suggests a retry will pass. HTTP 403 gives 14, any other I/O error gives 1,
     * and everything else gives 0.
     */
    public final int classifyError(ExchangeService service, ServiceRequestException e) {
        int errorCode = 0;
        Throwable rootCause = getRootCause(e);

        if (rootCause instanceof HttpErrorException) {
            int statusCode = ((HttpErrorException) rootCause).getHttpErrorCode();

            if (statusCode == HttpStatusCode.UNAUTHORIZED.getCode()) {
                if (hasF5SessionCookie(service)) {
                    errorCode = 1;
                    FileLogger.logInfo(LOG_TAG, "F5 BIGIP APM set MRHSession and 401 was " +
                            "received. Will try again.");
                } else {
                    errorCode = 5;
                }
            } else if (statusCode == HttpStatusCode.FORBIDDEN.getCode()) {
                errorCode = 14;
            }
        } else if (rootCause instanceof IOException) {
            errorCode = 1;
        }

        return errorCode;
    }

    /**
     * Starts at e's cause and walks down while the cause is still a ServiceRequestException,
     * stopping at a self-referencing cause. For example, a request exception wrapping another that
     * wraps an HttpErrorException yields the HttpErrorException, and no cause yields null.
     */
    public final Throwable getRootCause(ServiceRequestException e) {
        Throwable rootCause;
        Throwable next;
        for (rootCause = e.getCause(); rootCause instanceof ServiceRequestException; rootCause = next) {
            next = rootCause.getCause();
            if (next == rootCause) {
                break;
            }
        }

        return rootCause;
    }

    /**
     * Binds one well-known folder in accountEmail's mailbox with ids only; true means the bind
     * returned a folder, and any exception means false.
     */
    public final boolean canAccessFolder(String accountEmail, ExchangeService service, WellKnownFolderName folderName) {
        Folder folder;

        try {
            folder = service.bindToFolder(new FolderId(folderName,
                    new Mailbox(accountEmail)), PropertySet.IdOnly);
            if (folder != null) {
                FileLogger.logInfo(LOG_TAG, "Determined folder id for " + folderName + " as " + folder.getId());
            }
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
            return false;
        }

        return folder != null;
    }

    /**
     * Policy seconds become milliseconds, capped at ten minutes: 30 gives 30,000 and 900 gives
     * 600,000. A missing policy or a non-positive value gives 100,000.
     */
    public static int getSyncTimeoutMillis() {
        if (AgentRegistry.getPolicy() != null
                && AgentRegistry.getPolicy().getAndroidEwsDefaultMailOpsTimeOut() > 0) {
            int timeOut = AgentRegistry.getPolicy().getAndroidEwsDefaultMailOpsTimeOut() * 1000;

            if (timeOut > 600000) {
                timeOut = 600000;
            }
            return timeOut;
        } else {
            return 100000;
        }
    }

    /**
     * Same conversion and cap for the connect timeout, with 20,000 ms as the default.
     */
    public static int getConnectionTimeoutMillis() {
        if (AgentRegistry.getPolicy() != null
                && AgentRegistry.getPolicy().getAndroidEwsFirstConnectionTimeOut() > 0) {
            int timeOut = AgentRegistry.getPolicy().getAndroidEwsFirstConnectionTimeOut() * 1000;

            if (timeOut > 600000) {
                timeOut = 600000;
            }
            return timeOut;
        } else {
            return 20000;
        }
    }

    /**
     * Uses the JVM proxy properties; a host alone gives a proxy on the default port, and a port
     * that isn't a number is logged and yields null.
     */
    public final WebProxy getWebProxy() {
        String proxyIP = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        WebProxy proxy = null;

        try {
            if (!TextUtils.isEmpty(proxyIP) && !TextUtils.isEmpty(proxyPort)) {
                proxy = new WebProxy(proxyIP, Integer.valueOf(proxyPort));
            } else if (!TextUtils.isEmpty(proxyIP)) {
                proxy = new WebProxy(proxyIP);
            }
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception in getting Wifi proxy");
        }
        return proxy;
    }

    /**
     * Builds the internal out-of-office entry as plain text. HTML comments are removed with a
     * greedy match, so everything from the first "<!--" to the last "-->" goes, and the remaining
     * markup is converted to text.
     */
    public final OofMessage buildInternalOofReply(OofSettings oofSettings) {
        OofMessage internalReply = new OofMessage();
        internalReply.appliesTo = OofMessage.AppliesTo.APPLIES_TO_INTERNAL;
        internalReply.bodyType = OofMessage.BodyType2.BODY_TYPE_TEXT;
        internalReply.enabled = true;
        String internalMsg = oofSettings.getInternalReply().getMessage();
        if (!TextUtils.isEmpty(internalMsg)) {
            internalMsg = internalMsg.replaceAll("(?si)<!--.*-->", "");
            internalMsg = Html.fromHtml(internalMsg).toString();
        }
        internalReply.replyMessage = internalMsg;

        return internalReply;
    }

    /**
     * Same conversion for the external reply; appliesTo is left unset for the caller to choose
     * between known and all external senders.
     */
    public final OofMessage buildExternalOofReply(OofSettings oofSettings) {
        OofMessage externalReply = new OofMessage();
        externalReply.bodyType = OofMessage.BodyType2.BODY_TYPE_TEXT;
        externalReply.enabled = true;
        String externalMsg = oofSettings.getExternalReply().getMessage();
        if (!TextUtils.isEmpty(externalMsg)) {
            externalMsg = externalMsg.replaceAll("(?si)<!--.*-->", "");
            externalMsg = Html.fromHtml(externalMsg).toString();
        }
        externalReply.replyMessage = externalMsg;

        return externalReply;
    }
}
