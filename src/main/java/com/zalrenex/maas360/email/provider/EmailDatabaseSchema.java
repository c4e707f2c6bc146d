/*
 * Defines and upgrades the SQLCipher schema of two encrypted databases. The main one holds
 * accounts, host credentials, mailboxes, messages with their two mirror tables, attachments,
 * policies, conversations, certificates and smaller lookup tables; the second holds only message
 * bodies. Each nested helper gives EncryptedDatabaseHelper its target version. onCreate builds the
 * full current schema through the static create methods, while onUpgrade runs a chain of version
 * steps that alter tables or call a static migration routine and then advance oldVersion so the
 * next step runs. Much of the bookkeeping lives in SQLite triggers: deleting an account, mailbox
 * or message removes dependent rows, and inserts, moves, flag changes and deletes on Message keep
 * Mailbox counts and Conversation totals in step.
 */
package com.zalrenex.maas360.email.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.email.service.UpgradeToConversationService;
import com.zalrenex.maas360.emailcommon.batterysaver.BatterySaverInfo;
import com.zalrenex.maas360.emailcommon.logonhours.LogonHoursInfo;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.MailPreferences;
import unnamed.Analytics;
import unnamed.AttachmentFlagUpdater;
import unnamed.AuthException2;
import unnamed.CertOverride;
import unnamed.CollatorProvider;
import unnamed.ContactPair;
import unnamed.Account2;
import unnamed.EncryptedDatabaseHelper;
import unnamed.FileLogger;
import unnamed.LegacyPasswordCrypto;
import unnamed.MailboxSyncHelper;
import unnamed.PasswordCipher;
import unnamed.PermissionRegistry;
import unnamed.PimDataMigrator;
import unnamed.SyncOptions;
import unnamed.SecurityPolicy;
import unnamed.StringConverter;
import unnamed.UnverifiedHostName;
import unnamed.UpgradeNotice;
import unnamed.AgentNotifier;

/**
 * Every member is static, so the nested helpers and any caller share one set of table builders and
 * migration routines. The plain create methods build the full current shape of a table for
 * onCreate. The Legacy variants build a narrower shape that later upgrade steps extend with ALTER
 * TABLE. A new column therefore belongs both in the plain creator and in a new step at the end of
 * onUpgrade.
 */
public final class EmailDatabaseSchema {

    /**
     * Schema version given to the superclass for the main database. The last step in onUpgrade
     * starts from 70, so raising this value only takes effect once a matching `oldVersion == 71`
     * block is appended. Fresh installs see a change only when the create methods called from
     * onCreate are updated as well.
     */
    private static final int EXCHANGE_PROVIDER_DATABASE_VERSION = 71;
    /**
     * Schema version for the separate body database. Its onUpgrade ends with the step that starts
     * from 8, and createBodyTable already declares every column those steps add.
     */
    private static final int EXCHANGE_PROVIDER_BODY_DATABASE_VERSION = 9;
    /**
     * One log tag shared by both helpers and every static routine, so upgrade logs from either
     * database appear under a single name.
     */
    private static final String DATABASE_TAG = "EmailProvider";

    /**
     * Projection for migrateAccountsToAccountManager, read by position. Index 0 is bound as the
     * HostAuth row id and index 1 is used as the email address, so the order must not change.
     */
    public static final String[] ACCOUNT_HOST_AUTH_EMAIL_COLUMNS = {"hostAuthKeyRecv", "emailAddress"};
    /**
     * Read by position in migrateAccountsToAccountManager. Index 0 selects the branch by protocol
     * string, and index 1 is passed to AccountManager as the password.
     */
    public static final String[] HOST_AUTH_PROTOCOL_PASSWORD_COLUMNS = {"protocol", "password"};
    /**
     * Read by position in setImapAccountFlags. Index 0 is the account id used in the update, 1 is
     * the current flags that get bit 0x800 ORed in, and 2 is the HostAuth id to look up.
     */
    public static final String[] ACCOUNT_ID_FLAGS_HOST_COLUMNS = {"_id", "flags", "hostAuthKeyRecv"};
    /**
     * Only the protocol is needed to decide whether an account's receiving host is "imap".
     */
    public static final String[] HOST_AUTH_PROTOCOL_COLUMNS = {"protocol"};
    /**
     * Pairs with MESSAGE_ADDRESS_COLUMNS by index. splitMessageAddressLists reads position
     * ADDRESS_COLUMN_INDEXES[i] of Account2.EmailMessage2.CONTENT_PROJECTION and writes the
     * repacked value into MESSAGE_ADDRESS_COLUMNS[i]. For i = 0, projection position 17 is read
     * and written back as bccList. Both arrays must keep the same length and order.
     */
    public static final int[] ADDRESS_COLUMN_INDEXES = {17, 16, 14, 18, 15};
    /**
     * Target column names for the repacked address lists, in the same order as
     * ADDRESS_COLUMN_INDEXES.
     */
    public static final String[] MESSAGE_ADDRESS_COLUMNS = {"bccList", "ccList", "fromList", "replyToList", "toList"};

    /**
     * Open helper for the main encrypted database. onCreate lays down every current table, index
     * and trigger at once; onUpgrade replays the version steps from the stored version up to the
     * current one.
     */
    public static class EmailProviderDatabaseHelper extends EncryptedDatabaseHelper {

        /**
         * Kept for upgrade steps that reach outside the database: AccountManager, MailPreferences,
         * shared preferences, override files, PermissionRegistry and the conversation upgrade
         * service.
         */
        public Context context;

        /**
         * The name and the extra object go to EncryptedDatabaseHelper unchanged, together with the
         * fixed main-database version.
         */
        public EmailProviderDatabaseHelper(Context context, String name, Object paramObject) {
            super(context, name, EXCHANGE_PROVIDER_DATABASE_VERSION, paramObject);
            this.context = context;
        }

        /**
         * Builds the schema for a brand-new database. The Message tables come first because
         * createMtdPhishingUrlTable and createConversationTriggers attach triggers to Message, and
         * SQLite cannot create a trigger on a table that does not exist. updateKeyStatus runs only
         * after every table has been created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            FileLogger.logDebug(DATABASE_TAG, "Creating EmailProvider database");
            createMessageTables(db);
            createAttachmentTable(db);
            createMailboxTable(db);
            createHostAuthTable(db);
            createAccountTable(db);
            createPolicyTable(db);
            createQuickResponseTable(db);
            createSubjectLineTable(db);
            createConversationTable(db);
            createConversationTriggers(db);
            createUntrustedServerCertTable(db);
            createUnverifiedHostNameTable(db);
            createCertificateTable(db);
            createRecentsTable(db);
            createExternalAccountTable(db);
            createMtdPhishingUrlTable(db);
            updateKeyStatus();
        }

        /**
         * Moves the stored version forward one step at a time. Each block matches one oldVersion,
         * applies its changes and then assigns the next version, so the blocks cascade: a database
         * at 40 runs the 40 block, which sets 41, which triggers the 41 block, and so on to the
         * end. Most blocks catch an SQLException, log it and still advance, so one failed
         * statement skips the rest of its own block but not the later blocks. newVersion is only
         * logged and passed along.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            FileLogger.logUpgrade(DATABASE_TAG, "Email database upgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
            // Databases older than version 5 are not migrated. Every AccountManager account of the
            // type also used for "eas" accounts in migrateAccountsToAccountManager is removed, the
            // five core tables are dropped and rebuilt in their current shape, and the method
            // returns without running any later step.
            if (oldVersion < 5) {
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.zalrenex.maas360.exchange");
                for (Account acc : accounts) {
                    AccountManager.get(context).removeAccount(acc, null, null);
                }
                recreateMessageTables(db, oldVersion, newVersion);
                recreateAttachmentTable(db, oldVersion, newVersion);
                recreateMailboxTable(db, oldVersion, newVersion);
                recreateHostAuthTable(db, oldVersion, newVersion);
                recreateAccountTable(db, oldVersion, newVersion);
                return;
            }
            // Message_Updates and Message_Deletes share Message's column list (see
            // createMessageTables). A column added to Message in one step is therefore added to
            // the other two as well, here and in most later steps.
            if (oldVersion == 5) {
                // New columns in the Message table, for service use
                try {
                    db.execSQL("alter table Message add column syncServerTimeStamp integer;");
                    db.execSQL("alter table Message_Updates add column syncServerTimeStamp integer;");
                    db.execSQL("alter table Message_Deletes add column syncServerTimeStamp integer;");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from v5 to v6");
                }
                // Assigned outside the try, so the chain moves on to the next step even when an
                // ALTER above failed and was only logged.
                oldVersion = 6;
            }
            // Neither statement is inside a try, so an SQLException here propagates out of
            // onUpgrade. The recreated trigger body is the same one createMailboxTable installs:
            // deleting a mailbox deletes its rows from all three message tables.
            if (oldVersion == 6) {
                db.execSQL("drop trigger mailbox_delete;");
                db.execSQL("create trigger mailbox_delete before delete on Mailbox begin delete from Message  where mailboxKey=old._id; delete from Message_Updates  where mailboxKey=old._id; delete from Message_Deletes  where mailboxKey=old._id; end");
                oldVersion = 7;
            }
            if (oldVersion == 7) {
                // Add 'security' bits
                try {
                    // securityFlags is read again at the 18 step, where
                    // migrateSecurityFlagsToPolicy turns every positive value into a Policy row.
                    db.execSQL("alter table Account add column securityFlags integer;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 7 to 8 " + e);
                }
                oldVersion = 8;
            }
            if (oldVersion == 8) {
                // Add 'security sync key' and 'signature' to Account table
                try {
                    db.execSQL("alter table Account add column securitySyncKey text;");
                    db.execSQL("alter table Account add column signature text;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 8 to 9 " + e);
                }
                oldVersion = 9;
            }
            if (oldVersion == 9) {
                // Add "meeting info" to Message table
                try {
                    // meetingInfo matters beyond storage: the conversation triggers count a
                    // message as a calendar invite whenever this column is not null.
                    db.execSQL("alter table Message add column meetingInfo text;");
                    db.execSQL("alter table Message_Updates add column meetingInfo text;");
                    db.execSQL("alter table Message_Deletes add column meetingInfo text;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 9 to 10 " + e);
                }
                oldVersion = 10;
            }
            if (oldVersion == 10) {
                // Add "content" and "flags" to Attachment table
                try {
                    db.execSQL("alter table Attachment add column content text;");
                    db.execSQL("alter table Attachment add column flags integer;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 10 to 11 " + e);
                }
                oldVersion = 11;
            }
            if (oldVersion == 11) {
                // Add "content_bytes" to Attachment table
                try {
                    db.execSQL("alter table Attachment add column content_bytes blob;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 11 to 12 " + e);
                }
                oldVersion = 12;
            }
            if (oldVersion == 12) {
                // Create a column "messageCount," and then count existing messages
                try {
                    // not null default 0 gives every existing row a value of 0 at once.
                    // updateMailboxMessageCounts then replaces that value with the real number of
                    // Message rows per mailbox.
                    db.execSQL("alter table Mailbox add column messageCount integer not null default 0;");
                    updateMailboxMessageCounts(db);
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 12 to 13 " + e);
                }
                oldVersion = 13;
            }
            if (oldVersion == 13) {
                // Message table gets a "snippet" column for a portion of the text body
                try {
                    // snippet reaches Message in this step; the two mirror tables get it one step
                    // later.
                    db.execSQL("alter table Message add column snippet text;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 13 to 14 " + e);
                }
                oldVersion = 14;
            }
            if (oldVersion == 14) {
                // snippet missing from update/delete tables
                try {
                    db.execSQL("alter table Message_Deletes add column snippet text;");
                    db.execSQL("alter table Message_Updates add column snippet text;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 14 to 15 " + e);
                }
                oldVersion = 15;
            }
            if (oldVersion == 15) {
                // accountKey added to attachment
                try {
                    // The new column starts as NULL on old attachments. The correlated update then
                    // copies accountKey from the Message row whose _id equals the attachment's
                    // messageKey. Example: an attachment with messageKey 42, where Message 42 has
                    // accountKey 3, gets accountKey 3. An attachment whose message no longer
                    // exists gets NULL from the empty subquery.
                    db.execSQL("alter table Attachment add column accountKey integer;");
                    // Update all existing attachments to add the accountKey data
                    db.execSQL("update Attachment set accountKey= (SELECT Message.accountKey from Message where Message._id = Attachment.messageKey)");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 15 to 16 " + e);
                }
                oldVersion = 16;
            }
            if (oldVersion == 16) {
                try {
                    // parentKey is what the next step reads: migrateMailboxServerIds treats a
                    // mailbox with parentKey NULL or 0 as top level.
                    db.execSQL("alter table Mailbox add column parentKey integer;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 16 to 17 " + e);
                }
                oldVersion = 17;
            }
            if (oldVersion == 17) {
                // Not wrapped here because migrateMailboxServerIds catches its own SQLException.
                // It then calls MailboxSyncHelper.refreshMailboxes whatever the outcome of its
                // update.
                migrateMailboxServerIds(db);
                oldVersion = 18;
            }
            if (oldVersion == 18) {
                try {
                    // Order inside this block matters. policyKey must exist on Account, and
                    // createPolicyTable must have run, before migrateSecurityFlagsToPolicy inserts
                    // Policy rows and writes their ids back into policyKey. The account_delete
                    // trigger is replaced so that deleting an account also removes the Policy row
                    // its policyKey points to.
                    db.execSQL("alter table Account add column policyKey integer;");
                    // We need to change the deletion trigger on Account...
                    db.execSQL("drop trigger account_delete;");
                    db.execSQL("create trigger account_delete before delete on Account begin delete from Mailbox where accountKey=old._id; delete from HostAuth where _id=old.hostAuthKeyRecv; delete from HostAuth where _id=old.hostAuthKeySend; delete from Policy where _id=old.policyKey; end");
                    createPolicyTable(db);
                    // Create policies from the old security flags
                    migrateSecurityFlagsToPolicy(db);
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 18 to 19 " + e);
                }
                oldVersion = 19;
            }
            if (oldVersion == 19) {
                try {
                    // The policy columns share one try, so the first ALTER that fails skips every
                    // later ALTER in this block.
                    db.execSQL("alter table Policy add column requireManualSyncRoaming integer;");
                    db.execSQL("alter table Policy add column dontAllowCamera integer;");
                    db.execSQL("alter table Policy add column dontAllowAttachments integer;");
                    db.execSQL("alter table Policy add column dontAllowHtml integer;");
                    db.execSQL("alter table Policy add column maxAttachmentSize integer;");
                    db.execSQL("alter table Policy add column maxTextTruncationSize integer;");
                    db.execSQL("alter table Policy add column maxHTMLTruncationSize integer;");
                    db.execSQL("alter table Policy add column maxEmailLookback integer;");
                    db.execSQL("alter table Policy add column maxCalendarLookback integer;");
                    db.execSQL("alter table Policy add column passwordRecoveryEnabled integer;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 19 to 20 " + e);
                }
                oldVersion = 20;
            }
            if (oldVersion == 20) {
                try {
                    // lastSeenMessageKey is read at the 54 step by
                    // resetNotifiedFlagForUnseenMessages, which only acts on mailboxes where the
                    // value is above 0.
                    db.execSQL("alter table Mailbox add column lastSeenMessageKey integer;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 20 to 21 " + e);
                }
                oldVersion = 21;
            }
            if (oldVersion == 21) {
                // Registers existing accounts with AccountManager. The method catches its own
                // SQLException, so a database error there does not stop the chain.
                migrateAccountsToAccountManager(db, context);
                oldVersion = 22;
            }
            if (oldVersion == 22) {
                // Steps 22 to 25 each call a forwarder whose target catches and logs its own
                // SQLException, which is why none of them is wrapped here.
                runLastTouchedTimeMigration(db);
                oldVersion = 23;
            }
            if (oldVersion == 23) {
                runCertAliasMigration(db);
                oldVersion = 24;
            }
            if (oldVersion == 24) {
                migrateQuickResponseTable(db);
                oldVersion = 25;
            }
            if (oldVersion == 25) {
                migrateImapFlags(db);
                oldVersion = 26;
            }
            if (oldVersion == 26) {
                try {
                    //add protocolSearchInfo in Message tables
                    db.execSQL("alter table Message add column protocolSearchInfo text;");
                    db.execSQL("alter table Message_Deletes add column protocolSearchInfo text;");
                    db.execSQL("alter table Message_Updates add column protocolSearchInfo text;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 26 to 27 " + e);
                }
                oldVersion = 27;
            }
            if (oldVersion == 27) {
                try {
                    // notifiedMessageId and notifiedMessageCount are copied into each account's
                    // type 0 mailboxes at the 48 step by copyNotifiedMessageFieldsToMailboxes.
                    db.execSQL("alter table Account add column notifiedMessageId integer;");
                    db.execSQL("alter table Account add column notifiedMessageCount integer;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 27 to 28 " + e);
                }
                oldVersion = 28;
            }
            if (oldVersion == 28) {
                try {
                    // add protocolPoliciesEnforced and protocolPoliciesUnsupported in Policy table
                    db.execSQL("alter table Policy add column protocolPoliciesEnforced text;");
                    db.execSQL("alter table Policy add column protocolPoliciesUnsupported text;");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 28 to 29 " + e);
                }
                oldVersion = 29;
            }
            if (oldVersion == 29) {
                // Rewrites fromList, toList, ccList, bccList and replyToList of every message
                // through ContactPair parse and pack; the called method logs its own SQLException.
                migrateAddressLists(db);
                oldVersion = 30;
            }
            if (oldVersion == 30) {
                try {
                    // Each ALTER from this step on is followed by a logUpgrade line, so the
                    // upgrade log shows how far a block got before a failure.
                    db.execSQL("alter table Mailbox add column uiSyncStatus integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add S ");
                    db.execSQL("alter table Mailbox add column uiLastSyncResult integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add LS ");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 30 to 31 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 30 to 31 " + e);
                }
                oldVersion = 31;
            }
            if (oldVersion == 31) {
                try {
                    // Both columns are added without a default, so existing rows start as NULL.
                    // The two updates below turn those NULLs into 0, matching createMailboxTable's
                    // not null default 0 for new databases.
                    db.execSQL("alter table Mailbox add column lastNotifiedMessageKey integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add MK");
                    db.execSQL("alter table Mailbox add column lastNotifiedMessageCount integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add MC");
                    db.execSQL("update Mailbox set lastNotifiedMessageKey=0 where lastNotifiedMessageKey IS NULL");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox set MK");
                    db.execSQL("update Mailbox set lastNotifiedMessageCount=0 where lastNotifiedMessageCount IS NULL");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox set MC");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 31 to 32 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 31 to 32 " + e);
                }
                oldVersion = 32;
            }
            if (oldVersion == 32) {
                try {
                    // The three download-state columns have no default and start as NULL on
                    // existing attachments.
                    db.execSQL("alter table Attachment add column uiState integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Attachment add US");
                    db.execSQL("alter table Attachment add column uiDestination integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Attachment add UD");
                    db.execSQL("alter table Attachment add column uiDownloadedSize integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Attachment add DS");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 32 to 33 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 32 to 33 " + e);
                }
                oldVersion = 33;
            }
            if (oldVersion == 33) {
                try {
                    db.execSQL("alter table Mailbox add column totalCount integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add TC");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 33 to 34 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 33 to 34 " + e);
                }
                oldVersion = 34;
            }
            // Versions 34, 35 and 36 carry no schema work. These blocks only move oldVersion
            // forward so the chain reaches 37.
            if (oldVersion == 34) {
                oldVersion = 35;
            }
            if (oldVersion == 35 || oldVersion == 36) {
                oldVersion = 37;
            }
            if (oldVersion == 37) {
                try {
                    //add threadTopic in Message tables
                    db.execSQL("alter table Message add column threadTopic text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add TT");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 37 to 38 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 37 to 38 " + e);
                }
                oldVersion = 38;
            }
            if (oldVersion == 38) {
                try {
                    //add threadTopic in Message tables
                    db.execSQL("alter table Message_Deletes add column threadTopic text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message D add TT");
                    db.execSQL("alter table Message_Updates add column threadTopic text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message UT add TT");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 38 to 39 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 38 to 39 " + e);
                }
                oldVersion = 39;
            }
            if (oldVersion == 39) {
                try {
                    // This block mixes Policy and Account columns in one try, so a failing ALTER
                    // skips every statement after it, including the Account columns near the end.
                    // Column names here must match the spelling in createPolicyTable and
                    // createAccountTable exactly, so that upgraded and fresh databases share one
                    // schema.
                    db.execSQL("alter table Policy add column externalDonainsRestricted integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add EDR ");
                    db.execSQL("alter table Policy add column allowedDomains text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add AD");
                    db.execSQL("alter table Policy add column docTypesForwardingAllowed text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add DTFA ");
                    db.execSQL("alter table Policy add column dontAllowAttachmentForwarding integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add DAAF ");
                    db.execSQL("alter table Policy add column internalDomainAllowed integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add IDA ");
                    // When a column is added with a default, SQLite gives that default to every
                    // existing row, so all current policies read 1 here without a separate update.
                    db.execSQL("alter table Policy add column dontAllowExportContacts integer default 1;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add DAEC ");
                    db.execSQL("alter table Policy add column dontAllowAttachmentSharing integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add DAAS ");
                    db.execSQL("alter table Policy add column secureBrowserEnforced integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add SBE ");
                    db.execSQL("alter table Policy add column secureViewerEnforced integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add SVE ");
                    db.execSQL("alter table Policy add column minSyncInterval integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add MSI ");
                    db.execSQL("alter table Account add column calendarSyncLookback integer default 5;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add CSL ");
                    db.execSQL("alter table Policy add column personalPolicy integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add PP ");
                    db.execSQL("alter table Policy add column dontAllowCopyPaste integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add DACP ");
                    db.execSQL("alter table Policy add column dontAllowNotification integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add DAN ");
                    db.execSQL("alter table Policy add column supportEmailAddress text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add SE");
                    db.execSQL("alter table Policy add column attachmentAllowedDomains text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add AAD ");
                    db.execSQL("alter table Account add column serverName text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add SN ");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 39 to 40 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 39 to 40 " + e);
                }
                oldVersion = 40;
            }
            if (oldVersion == 40) {
                try {
                    db.execSQL("alter table Policy add column policyEmailSignature text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add ES ");
                    db.execSQL("alter table Account add column policySignature text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add PS ");
                    // certPassword and clientCert are stored per host. The 62 step later adds
                    // certPasscode and certLastExpiryCheckTime next to them.
                    db.execSQL("alter table HostAuth add column certPassword text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table HostAuth add CCP ");
                    db.execSQL("alter table HostAuth add column clientCert blob;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table HostAuth add CC ");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 40 to 41 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 40 to 41 " + e);
                }
                oldVersion = 41;
            }
            if (oldVersion == 41) {
                try {
                    // Builds Conversation in its earlier, narrower shape; the 42, 43, 48 and 52
                    // steps add the remaining count columns with ALTER TABLE. Each conversationId
                    // index gets its name from buildCreateIndexSql, for example
                    // message_conversationId.
                    createConversationTableLegacy(db);
                    db.execSQL("alter table Message add column conversationId integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add column conversationId");
                    db.execSQL(buildCreateIndexSql("Message", "conversationId"));
                    FileLogger.logUpgrade(DATABASE_TAG, "create index conversationId on Message");
                    db.execSQL("alter table Message_Updates add column conversationId integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updates add column conversationId");
                    db.execSQL(buildCreateIndexSql("Message_Updates", "conversationId"));
                    FileLogger.logUpgrade(DATABASE_TAG, "create index conversationId on Message_Updates");
                    db.execSQL("alter table Message_Deletes add column conversationId integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deletes add column conversationId");
                    db.execSQL(buildCreateIndexSql("Message_Deletes", "conversationId"));
                    FileLogger.logUpgrade(DATABASE_TAG, "create index conversationId on Message_Deletes");
                    // The flag is stored in MailPreferences and the check after the try reads it
                    // back from there, not from a local variable.
                    MailPreferences.getInstance(context).setConversationBuildRequired(true);
                    FileLogger.logUpgrade(DATABASE_TAG, "set conversation build required flag in preferences");
                    db.execSQL("alter table Attachment add column cachedFile text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "add cached file path in attachment table");
                    db.execSQL("alter table Policy add column policyNativeContactsLookUpAllowed integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "add native contacts lookup in policy table");
                } catch (SQLException e) {
                    FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 41 to 42 " + e);
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 41 to 42 " + e);
                }
                // Outside the try: the service starts whenever the preference reads true, even if
                // an ALTER after the flag was set failed.
                if (MailPreferences.getInstance(context).isConversationBuildRequired()) {
                    FileLogger.logInfo(DATABASE_TAG, "Conversation build is required, starting upgrade service");
                    FileLogger.logUpgrade(DATABASE_TAG, "Conversation build is required, starting upgrade service");
                    UpgradeToConversationService.startUpgrade(context);
                }
                oldVersion = 42;
            }
            if (oldVersion == 42) {
                try {
                    // Existing policies take the value 1 for allowWidgets at once, because SQLite
                    // applies an ADD COLUMN default to current rows.
                    db.execSQL("alter table Policy add column allowWidgets integer default 1;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add WA");
                    db.execSQL("alter table Policy add column trustedURLSettings text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add TUS");
                    db.execSQL("alter table Mailbox add column userEnabledAutoSync integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add AS");
                    // The new Conversation count column is added before the triggers are rebuilt
                    // below, in the same try.
                    db.execSQL("alter table Conversation add column numRecurrentCalInvites integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Conversations add NRCI");
                    // The conversation triggers are dropped and then created, not only created.
                    // Most of them use create trigger if not exists, which would keep an older
                    // body in place. unread_message_read has no if not exists clause and would
                    // fail if it still existed. The same drop-then-create pair recurs at the 43,
                    // 48 and 52 steps.
                    dropConversationTriggers(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "dropped conversation triggers on message table");
                    createConversationTriggers(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "created conversation triggers on message table");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 42 to 43 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 42 to 43 ", e);
                }
                oldVersion = 43;
            }
            if (oldVersion == 43) {
                try {
                    // icsFileMeeting and the three forwarded-meeting columns go into Message,
                    // Message_Deletes and Message_Updates in turn; only the columns that declare a
                    // default get a value on existing rows.
                    db.execSQL("alter table Message add column icsFileMeeting integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add ICS");
                    db.execSQL("alter table Message_Deletes add column icsFileMeeting integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message deleted add ICS");
                    db.execSQL("alter table Message_Updates add column icsFileMeeting integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message updated add ICS");
                    db.execSQL("alter table Message add column forwardedMeetingServerId text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add FMSI");
                    db.execSQL("alter table Message_Deletes add column forwardedMeetingServerId text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message deleted add FMSI");
                    db.execSQL("alter table Message_Updates add column forwardedMeetingServerId text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message updated add FMSI");
                    db.execSQL("alter table Message add column forwardedMeetingCalendarId integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add FMCI");
                    db.execSQL("alter table Message_Updates add column forwardedMeetingCalendarId integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message updated add FMCI");
                    db.execSQL("alter table Message_Deletes add column forwardedMeetingCalendarId integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message deleted add FMCI");
                    // snooze flag and snooze time
                    db.execSQL("alter table Message add column flagSnoozed integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added snooze flag column on message table");
                    db.execSQL("alter table Message add column snoozeTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added snooze time column on message table");
                    db.execSQL("alter table Message_Updates add column flagSnoozed integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added snooze flag column on message updates table");
                    db.execSQL("alter table Message_Deletes add column flagSnoozed integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added snooze flag column on message deletes table");
                    db.execSQL("alter table Message_Deletes add column snoozeTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added snooze time column on message_deletes table");
                    db.execSQL("alter table Message_Updates add column snoozeTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added snooze time column on message_updates table");
                    db.execSQL("alter table Conversation add column numSnoozed integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added numSnoozed column on conversation table");
                    // inline attachment flag
                    db.execSQL("alter table Message add column flagInlineAttachments integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added inline attachment column on message table");
                    db.execSQL("alter table Message_Deletes add column flagInlineAttachments integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added inline attachment column on message_deletes table");
                    db.execSQL("alter table Message_Updates add column flagInlineAttachments integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added inline attachment column on message_updates table");
                    // important flag
                    db.execSQL("alter table Message add column flagImportant integer default 1;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added important flag column on message table");
                    db.execSQL("alter table Message_Deletes add column flagImportant integer default 1;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added important flag column on message_deletes table");
                    db.execSQL("alter table Message_Updates add column flagImportant integer default 1;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added important flag column on message_updates table");
                    db.execSQL("alter table Conversation add column numImportant integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added num important flag column on conversations table");
                    // Stored so that the check after the try can decide whether to pass an
                    // AttachmentFlagUpdater to Analytics.submit.
                    MailPreferences.getInstance(context).setUpdateAttachmentRequired(true);
                    FileLogger.logUpgrade(DATABASE_TAG, "set update Attachment required flag in preferences");
                    dropConversationTriggers(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "dropped conversation triggers on message table");
                    createConversationTriggers(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "created conversation triggers on message table");

                    db.execSQL("alter table Message add column flagSavedAsFile integer default 0");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message add SAFF");
                    db.execSQL("alter table Message_Deletes add column flagSavedAsFile integer default 0");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message deleted add SAFF");
                    db.execSQL("alter table Message_Updates add column flagSavedAsFile integer default 0");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message updated add SAFF");

                    // The table is created first, and migrateUntrustedServerCerts then fills it
                    // from the file-based overrides and deletes that file. The same pair of calls
                    // follows for unverified host names.
                    createUntrustedServerCertTable(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "create UntrustedServerCert table");
                    migrateUntrustedServerCerts(context, db);

                    createUnverifiedHostNameTable(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "create UnverifiedHostName table");
                    migrateUnverifiedHostNames(context, db);

                    // Policy and maxEmailLookback already exist at this point. When the stored
                    // lookback preference reads "all", this call rewrites that column on every
                    // policy.
                    updateEmailSyncLookback(context, db);
                    FileLogger.logUpgrade(DATABASE_TAG, "check email sync look back");

                    // Both values are computed first and concatenated into the ALTERs, because ADD
                    // COLUMN accepts only a constant default. Example: if the first Account row
                    // has bit 0x100 set, wifi gets "102400" and the other three "-1". If that bit
                    // is clear, all four columns default to "-1". With no Account rows, wifi keeps
                    // "102400".
                    String attachment_download_size_on_wifi = getDefaultAttachmentSizeLimit(db, true);
                    String attachment_download_size_on_others = getDefaultAttachmentSizeLimit(db, false);
                    db.execSQL("alter table Account add column maxAttachmentAutoLoadSizeOnWifi integer default "
                            + attachment_download_size_on_wifi);
                    FileLogger.logUpgrade(DATABASE_TAG, "alter account table add aadslw");
                    db.execSQL("alter table Account add column maxAttachmentAutoLoadSizeOnSlowNetwork integer default "
                            + attachment_download_size_on_others);
                    FileLogger.logUpgrade(DATABASE_TAG, "alter account table add aadslsn");
                    db.execSQL("alter table Account add column maxAttachmentAutoLoadSizeOnFastNetwork integer default "
                            + attachment_download_size_on_others);
                    FileLogger.logUpgrade(DATABASE_TAG, "alter account table add aadslfn");
                    db.execSQL("alter table Account add column maxAttachmentAutoLoadSizeOnRoaming integer default "
                            + attachment_download_size_on_others);
                    FileLogger.logUpgrade(DATABASE_TAG, "alter account table add aadslr");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 43 to 44 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 43 to 44 ", e);
                }

                // Checked after the try, so the updater is submitted whenever the preference is
                // true, even if a later statement in the block failed.
                if (MailPreferences.getInstance(context).isUpdateAttachmentRequired()) {
                    FileLogger.logInfo(DATABASE_TAG, "update attachment flag is required, starting udpate service");
                    FileLogger.logUpgrade(DATABASE_TAG, "update attachment flag is required, starting udpate service");
                    Analytics.submit("Init", new AttachmentFlagUpdater("UAFHT"), null);
                }
                oldVersion = 44;
            }

            // A range test rather than equality, so a database at 44, 45, 46 or 47 runs this one
            // block and lands on 48.
            if (oldVersion < 48) {
                try {
                    db.execSQL("alter table Mailbox add column ignoreBgSyncRestrictions integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add IBSR");
                    // add a new column in message tables to track upload retry count
                    db.execSQL("alter table Message add column numUploadRetries integer default 0;");
                    db.execSQL("alter table Message_Updates add column numUploadRetries integer default 0;");
                    db.execSQL("alter table Message_Deletes add column numUploadRetries integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add UR");
                    // Runs after the new Mailbox and Message columns are added. Its WHERE clause
                    // reads Mailbox.userEnabledAutoSync, which exists since the 42 step.
                    migrateFolderSyncIntervals(db);
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 44 to 45 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 44 to 45 ", e);
                }
                oldVersion = 48;
            }
            // Split into two tries so that a failure among the contact policy columns does not
            // stop the second group of changes. The upgrade notice after them is sent whatever
            // happened in either try.
            if (oldVersion == 48) {
                try {
                    db.execSQL("alter table Policy add column syncContactsToGooglePolicy integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter policy table add sctgp");
                    db.execSQL("alter table Policy add column syncContactsToGoogleUserValue integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter policy table add sctguv");
                    db.execSQL("alter table Policy add column dontAllowExportContactsUserValue integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter policy table add daecuv");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading adding policy columns for contacts changes ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading adding policy columns for contacts changes ", e);
                }

                try {
                    db.execSQL("alter table Mailbox add column syncLookbackChanged integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add SLC");
                    db.execSQL("alter table Message add column rightsManagementInfo text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add RMI");
                    db.execSQL("alter table Message_Updates add column rightsManagementInfo text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add RMI");
                    db.execSQL("alter table Message_Deletes add column rightsManagementInfo text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add RMI");

                    //Add the full download content state to all message tables
                    db.execSQL("alter table Message add column flagFullDownloadState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add FDS");
                    db.execSQL("alter table Message_Updates add column flagFullDownloadState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add FDS");
                    db.execSQL("alter table Message_Deletes add column flagFullDownloadState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add FDS");

                    db.execSQL("alter table Message add column contentExpiryTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add CET");
                    db.execSQL("alter table Message_Updates add column contentExpiryTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add CET");
                    db.execSQL("alter table Message_Deletes add column contentExpiryTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add CET");

                    // Add the rights management info to the Account table
                    db.execSQL("alter table Account add column rightsManagementInfo text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add RMI");

                    db.execSQL("alter table Conversation add column numRightsManaged integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Conversations add NRM");

                    //Add the HTTP headers information to the Policy table
                    db.execSQL("alter table Policy add column additionalHttpRequestHeaders text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Policy add CAHRH");

                    dropConversationTriggers(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "dropped conversation triggers on message table");
                    createConversationTriggers(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "created conversation triggers on message table");

                    // updateLastNotifiedMessageFields copies each account's notified message id
                    // and count into its type 0 mailboxes; migrateTasksAndNotesFlags then ORs
                    // 0x6000000 into the flags of every account.
                    updateLastNotifiedMessageFields(db);
                    migrateTasksAndNotesFlags(db);
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 48 to 49 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 48 to 49 ", e);
                }
                try {
                    // Only AuthException2 is caught here; any other exception from these two calls
                    // propagates out of onUpgrade.
                    AgentNotifier.setUpgradeComplete(true);
                    AgentNotifier.send(new UpgradeNotice(new String[1]));
                } catch (AuthException2 e) {
                    FileLogger.logError(DATABASE_TAG, "exception calling upgrade complete " + e.getMessage());
                }
                oldVersion = 49;
            }
            if (oldVersion == 49) {
                onDatabaseOpen(db);
                try {
                    // lastAuthFailureTime and consecutiveAuthFailures start at 0 on existing
                    // accounts through their defaults. batterySaverInfo has no default, so
                    // initBatterySaverInfo below writes a default JSON into every account once the
                    // column exists.
                    db.execSQL("alter table Account add column lastAuthFailureTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add LAFT");

                    //Add the consecutive authentication failures for account
                    db.execSQL("alter table Account add column consecutiveAuthFailures integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add CAF");

                    // Add the battery saver info to the Account table
                    db.execSQL("alter table Account add column batterySaverInfo text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add BSI");

                    migrateBatterySaverInfo(db);
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 49 to 50 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 49 to 50 ", e);
                }
                oldVersion = 50;
            }
            if (oldVersion == 50) {
                try {
                    //Add for attachment calendar event key
                    db.execSQL("alter table Attachment add column eventKey integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Attachment add EK");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 50 to 51 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 50 to 51 ", e);
                }
                oldVersion = 51;
            }
            if (oldVersion == 51) {
                // Encrypts every stored HostAuth password with PasswordCipher. The called method
                // catches any Exception itself, so this step is not wrapped.
                runHostAuthPasswordMigration(db);
                oldVersion = 52;
            }

            if (oldVersion == 52) {
                try {
                    // Creates Certificate without lastRefreshTime, which the 56 step adds.
                    // notifyOnNewEmail below gets default 1 on every account, and
                    // migrateNotifyOnNewEmail then overwrites it per account with bit 0x1 of
                    // flags.
                    createCertificateTableLegacy(db);

                    // add the enable notification setting to the Account table
                    db.execSQL("alter table Account add column notifyOnNewEmail integer default 1;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add email notifications");

                    // add the favorite settings to the Account table
                    db.execSQL("alter table Account add column favoriteSettings integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add favorite notifications");

                    // add the favorite ringtone uri to the Account table
                    db.execSQL("alter table Account add column favoriteRingtoneUri text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add favorite ringtone");

                    // add the favorite vibrate to the Account table
                    db.execSQL("alter table Account add column favoriteVibrate integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add whether vibrate is enabled for favorite emails");

                    // add the ringtone title to the Account table
                    db.execSQL("alter table Account add column ringtoneTitle text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add ringtone title");

                    // add the favorite ringtone title to the Account table
                    db.execSQL("alter table Account add column favoriteRingtoneTitle text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add favorite ringtone title");

                    //set notify on new email for existing accounts
                    migrateNotifyOnNewEmail(db);

                    // smimeSettings is filled right after its ALTER by migrateSmimeSettings, which
                    // writes a default SMIMESettingsInfo JSON into every account.
                    db.execSQL("alter table Account add column smimeSettings text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add SS");

                    //insert smime information for existing accounts
                    migrateSmimeSettings(db);

                    //Add Encryption column to message tables
                    db.execSQL("alter table Message add column SMIMEEncrypted integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add FSE");
                    db.execSQL("alter table Message_Updates add column SMIMEEncrypted integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add FSE");
                    db.execSQL("alter table Message_Deletes add column SMIMEEncrypted integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add FSE");

                    //Add Signed column to message tables
                    db.execSQL("alter table Message add column SMIMESigned integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add FSS");
                    db.execSQL("alter table Message_Updates add column SMIMESigned integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add FSS");
                    db.execSQL("alter table Message_Deletes add column SMIMESigned integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add FSS");

                    //Add Signature Verification column to message tables
                    db.execSQL("alter table Message add column SMIMESignatureVerified integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add FSSV");
                    db.execSQL("alter table Message_Updates add column SMIMESignatureVerified integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add FSSV");
                    db.execSQL("alter table Message_Deletes add column SMIMESignatureVerified integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add FSSV");

                    db.execSQL("alter table Message add column SMIMESignatureKey text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add SSK");
                    db.execSQL("alter table Message_Updates add column SMIMESignatureKey text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add SSK");
                    db.execSQL("alter table Message_Deletes add column SMIMESignatureKey text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add SSK");

                    db.execSQL("alter table Message add column flagMimeLoaded integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add FML");
                    db.execSQL("alter table Message_Updates add column flagMimeLoaded integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add FML");
                    db.execSQL("alter table Message_Deletes add column flagMimeLoaded integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add FML");

                    // These counts mirror the SMIMEEncrypted and SMIMESigned message columns added
                    // above; the triggers rebuilt at the end of this block increment and decrement
                    // them. Before that, clearAllSnoozedFlags resets flagSnoozed only where it
                    // equals 1.
                    db.execSQL("alter table Conversation add column numSMIMEEncrypted integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Conversations add NSE");
                    db.execSQL("alter table Conversation add column numSMIMESigned integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Conversations add NSS");

                    // clear all previous snoozed flags
                    clearAllSnoozedFlags(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "Cleared snoozed flag from all message tables");

                    // drop all triggers and create them again
                    dropConversationTriggers(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "dropped conversation triggers on message table");
                    createConversationTriggers(db);
                    FileLogger.logUpgrade(DATABASE_TAG, "created conversation triggers on message table");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 52 to 53 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 52 to 53 ", e);
                }
                oldVersion = 53;
            }
            if (oldVersion == 53) {
                try {
                    db.execSQL("alter table Account add column flagsExtra integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add FE");

                    db.execSQL("alter table Account add column ewsUrl text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add EU");

                    db.execSQL("alter table Account add column lastSyncTime integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add LST");

                    db.execSQL("alter table Account add column errorCount integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add EC");

                    db.execSQL("alter table Account add column lastErrorTime integer;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add LET");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 53 to 54 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 53 to 54 ", e);
                }
                oldVersion = 54;
            }
            if (oldVersion == 54) {
                try {
                    // From here on, an account with delegateParentId 0 owns its HostAuth and
                    // Policy rows, and any other value marks it as a delegate. The old single
                    // trigger is split: mailboxes are deleted for every account, and host and
                    // policy rows only for accounts that are not delegates.
                    db.execSQL("alter table Account add column delegateParentId integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add DPI");

                    //We need to change the deletion trigger on Account...
                    db.execSQL("drop trigger if exists account_delete");
                    db.execSQL("create trigger account_delete_mailbox before delete on Account begin delete from Mailbox where accountKey=old._id; end");
                    db.execSQL("create trigger account_delete_host_policy before delete on Account when (old.delegateParentId == 0) begin delete from HostAuth where _id=old.hostAuthKeyRecv; delete from HostAuth where _id=old.hostAuthKeySend; delete from Policy where _id=old.policyKey; end");

                    db.execSQL("alter table Mailbox add column ewsFolderSyncKey text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox EFSK");
                    db.execSQL("alter table Message add column sentByList text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add SBL");
                    db.execSQL("alter table Message_Updates add column sentByList text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Updated add SBL");
                    db.execSQL("alter table Message_Deletes add column sentByList text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Message_Deleted add SBL");

                    //Adding the column for message notification flag on Message tables
                    db.execSQL("alter table Message add column messageNotified integer default 2;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added message notified flag column on message table");
                    db.execSQL("alter table Message_Deletes add column messageNotified integer default 2;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added message notified flag column on message_deletes table");
                    db.execSQL("alter table Message_Updates add column messageNotified integer default 2;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added message notified flag column on message_updates table");

                    // Every existing message took messageNotified 2 from the default above. This
                    // call sets 0 on unread messages newer than their mailbox's
                    // lastSeenMessageKey, and migrateAutoSyncFlag then ORs 0x200000 into every
                    // account's flags.
                    migrateMessageNotifiedFlags(db);
                    migrateAutoSyncFlag(db);
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 54 to 55 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 54 to 55 ", e);
                }
                oldVersion = 55;
            }
            if (oldVersion == 55) {
                try {
                    // Every account first takes the default 10; setDefaultReminderTime then
                    // overwrites all accounts with the value read from the calendar preferences.
                    db.execSQL("alter table Account add column defaultReminderTimeMins integer default 10;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add DRTM");

                    setDefaultReminderTime(context, db);

                    // Runs before the triggers are swapped. The new account_delete_mailbox_policy
                    // trigger deletes the Policy of any deleted account, delegate or not, so
                    // copyDelegatePolicies first gives each delegate whose Policy row exists its
                    // own freshly inserted copy.
                    copyDelegatePolicies(db);

                    // Both earlier triggers are dropped by name before their replacements are
                    // created; if exists keeps the drop from failing when one is absent.
                    db.execSQL("drop trigger if exists account_delete_mailbox");
                    db.execSQL("drop trigger if exists account_delete_host_policy");

                    db.execSQL("create trigger account_delete_mailbox_policy before delete on Account begin delete from Mailbox where accountKey=old._id; delete from Policy where _id=old.policyKey; end");
                    db.execSQL("create trigger account_delete_host before delete on Account when (old.delegateParentId == 0) begin delete from HostAuth where _id=old.hostAuthKeyRecv; delete from HostAuth where _id=old.hostAuthKeySend; end");

                    db.execSQL("alter table Mailbox add column permissionFlags integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add PF");

                    db.execSQL("alter table Mailbox add column filterFlags integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Mailbox add FF");

                    db.execSQL("alter table Message add column flagSourceBodySavedAsFile integer default 0");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message add SBSAFF");
                    db.execSQL("alter table Message_Deletes add column flagSourceBodySavedAsFile integer default 0");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message deleted add SBSAFF");
                    db.execSQL("alter table Message_Updates add column flagSourceBodySavedAsFile integer default 0");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message updated add SBSAFF");

                    db.execSQL("alter table Attachment add column protectedFile integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Attachment add pro col");

                    db.execSQL("alter table Message add column inviteResponse integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added IR column on message table");
                    db.execSQL("alter table Message_Deletes add column inviteResponse integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added IR column on message_deletes table");
                    db.execSQL("alter table Message_Updates add column inviteResponse integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added IR column on message_updates table");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 55 to 56 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 55 to 56 ", e);
                }
                oldVersion = 56;
            }

            if (oldVersion == 56) {
                try {
                    // Recents is created without the collation columns, which the 58 step adds.
                    // Certificate gets lastRefreshTime here, and fixSmimeSettings resets
                    // smimeSettings on every account other than _id 1.
                    createRecentsTableLegacy(db);
                    db.execSQL("alter table Account add column resetFlags integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add RF");
                    db.execSQL("alter table Certificate add column lastRefreshTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Certificates add LRF");
                    fixSmimeSettings(db);
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 56 to 57 ");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 56 to 57 ", e);
                }
                oldVersion = 57;
            }
            if (oldVersion == 57) {
                try {
                    // ExternalAccount is built in its current shape. runUnstableNetworkMigration
                    // copies one flag from account 1's batterySaverInfo into MailPreferences and
                    // logs its own failures.
                    createExternalAccountTable(db);
                    runUnstableNetworkMigration(context, db);
                    FileLogger.logUpgrade(DATABASE_TAG, "Migrated UND setting");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 57 to 58");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 57 to 58", e);
                }
                oldVersion = 58;
            }

            if (oldVersion == 58) {
                try {
                    // The collation columns on Recents are filled afterwards by
                    // populateRecentsCollationKeys. That call sits outside this try, so an
                    // exception it raises is not caught in this step.
                    db.execSQL("alter table Account add column nextEwsContactGroupsSyncTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add NECGRST");

                    //add collation key column
                    db.execSQL("ALTER TABLE Recents ADD COLUMN collation_key BLOB");

                    //add collation first character or pound column
                    db.execSQL("ALTER TABLE Recents ADD COLUMN collation_first_char TEXT");

                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Recents add CK and CFCP");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 58 to 59");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 58 to 59", e);
                }
                populateRecentsCollationKeys(db);

                oldVersion = 59;
            }

            if (oldVersion == 59) {
                try {
                    db.execSQL("alter table Account add column pendingConfigurationInfo text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add PCI");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 59 to 60");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 59 to 60", e);
                }
                oldVersion = 60;
            }

            if (oldVersion == 60) {
                try {
                    // The Account columns come first so that migrateLogonHoursInfo can write a
                    // default LogonHoursInfo JSON into each account. The SubjectLine table is
                    // created before the trigger that deletes an account's saved subjects.
                    db.execSQL("alter table Account add column logonHoursInfo text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add LHI");

                    db.execSQL("alter table Account add column subjectSettings integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add SBN");

                    db.execSQL("alter table Account add column subjectRingtoneUri text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add SBNR");

                    db.execSQL("alter table Account add column subjectVibrate integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add SBNV ");

                    db.execSQL("alter table Account add column subjectRingtoneTitle text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add SBRT");

                    db.execSQL("alter table Account add column userFullName text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add UFN");

                    migrateLogonHoursInfo(db);
                    createSubjectLineTable(db);

                    //add the trigger to delete saved subjects when account is deleted
                    db.execSQL("create trigger account_delete_subject_line before delete on Account begin delete from SubjectLine where accountKey=old._id; end");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 60 to 61");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 60 to 61", e);
                }
                oldVersion = 61;
            }

            if (oldVersion == 61) {
                try {
                    // Two HostAuth columns: the flag defaults to 0 on existing rows, and the text
                    // column stays NULL.
                    db.execSQL("alter table HostAuth add column useAzureSSO integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table HA add UAS");

                    db.execSQL("alter table HostAuth add column azureClientId text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table HA add ACI");

                    //Add the draft synced flag to all message tables
                    db.execSQL("alter table Message add column syncedDraftState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added SDS column on message table");
                    db.execSQL("alter table Message_Deletes add column syncedDraftState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added SDS column on message_deletes table");
                    db.execSQL("alter table Message_Updates add column syncedDraftState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added SDS column on message_updates table");

                    //Add the outbox sending status to all message tables
                    db.execSQL("alter table Message add column sendingState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added ST column on message table");
                    // sendingState is added to Message above and to the two mirror tables here.
                    // runOutboxMigration, which runs right after, writes sendingState on Message
                    // rows, so it must come after these ALTERs.
                    db.execSQL("alter table Message_Deletes add column sendingState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added ST column on message_deletes table");
                    db.execSQL("alter table Message_Updates add column sendingState integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "added ST column on message_updates table");

                    //set outbox messages for new format
                    runOutboxMigration(db);

                    db.execSQL("alter table Account add column draftSyncEnabled integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add DSE");

                    db.execSQL("alter table Account add column addSelfToBcc integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add ASTB");

                    db.execSQL("alter table Attachment add column ewsAttachmentType integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Attachment add EAT");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 61 to 62");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 61 to 62", e);
                }

                oldVersion = 62;
            }

            if (oldVersion == 62) {
                try {
                    // certPasscode and certLastExpiryCheckTime join the HostAuth certificate
                    // columns; the expiry check time starts at 0 on existing rows.
                    db.execSQL("alter table HostAuth add column certPasscode text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table HA add CCP");

                    db.execSQL("alter table HostAuth add column certLastExpiryCheckTime integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table HA add CCLEC");

                    PermissionRegistry.getInstance(context).reload();

                    db.execSQL("alter table Message add column forwardedMeetingInstanceId text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message add FMII");
                    db.execSQL("alter table Message_Deletes add column forwardedMeetingInstanceId text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message deleted add FMII");
                    db.execSQL("alter table Message_Updates add column forwardedMeetingInstanceId text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message updated add FMII");

                    // Writes logonHoursInfo for account 1 and its delegates from
                    // LogonHoursInfo.fromPolicies, or NULL when that returns null.
                    upgradeLogonHoursInfoFromPolicies(context, db);
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 62 to 63");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 62 to 63", e);
                }
                oldVersion = 63;
            }

            if (oldVersion == 63) {
                try {
                    // Re-encrypts each HostAuth password from the legacy scheme to PasswordCipher.
                    // A failure on one row is logged inside the method and leaves that row as it
                    // was.
                    runPasswordEncryptionMigration(context, db);
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 63 to 64");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 63 to 64", e);
                }
                oldVersion = 64;
            }

            // This step and the three after it catch Exception rather than only SQLException, so a
            // runtime failure inside them is logged instead of propagating out of onUpgrade.
            if (oldVersion == 64) {
                try {
                    resetMailboxSyncTime(context, db);

                    db.execSQL("alter table Account add column favoritePersistent integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add FP");

                    db.execSQL("alter table Account add column subjectPersistent integer default 0;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table Account add SP");
                } catch (Exception e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 64 to 65");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 64 to 65", e);
                }
                oldVersion = 65;
            }

            if (oldVersion == 65) {
                try {
                    // Three search columns, each added to all three message tables; they start as
                    // NULL on existing rows.
                    db.execSQL("alter table Message add column searchFrom text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message add SF");
                    db.execSQL("alter table Message_Deletes add column searchFrom text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message deleted add SF");
                    db.execSQL("alter table Message_Updates add column searchFrom text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message updated add SF");

                    db.execSQL("alter table Message add column searchToCcBcc text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message add STCB");
                    db.execSQL("alter table Message_Deletes add column searchToCcBcc text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message deleted add STCB");
                    db.execSQL("alter table Message_Updates add column searchToCcBcc text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message updated add STCB");

                    db.execSQL("alter table Message add column searchSubject text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message add SS");
                    db.execSQL("alter table Message_Deletes add column searchSubject text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message deleted add SS");
                    db.execSQL("alter table Message_Updates add column searchSubject text");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table message updated add SS");
                } catch (Exception e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 65 to 66");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 65 to 66", e);
                }
                oldVersion = 66;
            }

            if (oldVersion == 66) {
                // The call below sets resetFlags to 1031 on accounts whose serverName is one of
                // two fixed values.
                try {
                    //Reset flags on EWS accounts
                    runEwsResetFlagsMigration(db);
                } catch (Exception e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 66 to 67");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 66 to 67", e);
                }
                oldVersion = 67;
            }

            if (oldVersion == 67) {
                try {
                    db.execSQL("alter table HostAuth add column azureResourceEndpoint text;");
                    FileLogger.logUpgrade(DATABASE_TAG, "alter table HA add ARE");
                } catch (Exception e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProvider.db from 67 to 68");
                    FileLogger.logUpgrade(DATABASE_TAG, "Exception upgrading EmailProvider.db from 67 to 68", e);
                }
                oldVersion = 68;
            }

            // The 68, 69 and 70 steps have no try, so an SQLException from any of their statements
            // propagates out of onUpgrade.
            if (oldVersion == 68) {
                db.execSQL("alter table Message add column alreadyWarnedExternalAttachments integer default 0;");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table Message add warn external attachment");

                db.execSQL("alter table Message_Deletes add column alreadyWarnedExternalAttachments integer default 0;");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table Message deleted add warn external attachment");

                db.execSQL("alter table Message_Updates add column alreadyWarnedExternalAttachments integer default 0;");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table Message updated add warn external attachment");

                oldVersion = 69;
            }

            // The phishing URL table is created in its current shape, together with the Message
            // trigger that deletes a message's URL rows when the message is deleted.
            if (oldVersion == 69) {
                //Create a new phishing urls table
                EmailDatabaseSchema.createMtdPhishingUrlTable(db);
                FileLogger.logUpgrade(DATABASE_TAG, "create phishing url table");

                //add phishing related column to message tables
                db.execSQL("alter table Message add column mtdPhishingState integer default 0");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table message add MPS");

                db.execSQL("alter table Message_Deletes add column mtdPhishingState integer default 0");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table message deleted, add MPS");

                db.execSQL("alter table Message_Updates add column mtdPhishingState integer default 0");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table message updated, add MPS");

                oldVersion = 70;
            }
            // Last step of the chain; nothing assigns 71 because no later block reads oldVersion.
            if (oldVersion == 70) {
                db.execSQL("alter table Message add column alreadyShownNetworkImages integer default 0");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table message add ASNI");

                db.execSQL("alter table Message_Deletes add column alreadyShownNetworkImages integer default 0");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table message deleted, add ASNI");

                db.execSQL("alter table Message_Updates add column alreadyShownNetworkImages integer default 0");
                FileLogger.logUpgrade(DATABASE_TAG, "alter table message updated, add ASNI");
            }
        }

        /**
         * Overrides the open hook with an empty body.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }

    /**
     * Open helper for the separate body database, which has its own version and holds only the
     * Body table.
     */
    public static class EmailProviderBodyDatabaseHelper extends EncryptedDatabaseHelper {
        public EmailProviderBodyDatabaseHelper(Context context, String name, Object paramObject) {
            super(context, name, EXCHANGE_PROVIDER_BODY_DATABASE_VERSION, paramObject);
        }

        /**
         * A new body database gets the current Body table and its messageKey index, then
         * updateKeyStatus, as the main helper does.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            FileLogger.logDebug(DATABASE_TAG, "Creating EmailProviderBody database");
            createBodyTable(db);
            updateKeyStatus();
        }

        /**
         * Same cascading pattern as the main helper, on a much shorter chain.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Below 5, the Body table is dropped and rebuilt in its current shape. The catch is
            // empty and oldVersion is set inside the try, so if the drop or the create throws,
            // oldVersion stays below 5 and none of the following blocks match.
            if (oldVersion < 5) {
                try {
                    db.execSQL("drop table Body");
                    createBodyTable(db);
                    oldVersion = 5;
                } catch (SQLException e) {
                }
            }
            if (oldVersion == 5) {
                try {
                    db.execSQL("alter table Body add introText text");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProviderBody.db from v5 to v6");
                }
                oldVersion = 6;
            }
            // Versions 6 and 7 share this step and both land on 8.
            if (oldVersion == 6 || oldVersion == 7) {
                try {
                    db.execSQL("alter table Body add quotedTextStartPos integer");
                } catch (SQLException e) {
                    FileLogger.logWarning(DATABASE_TAG, e, "Exception upgrading EmailProviderBody.db from v6 to v8");
                }
                oldVersion = 8;
            }

            // The last step only calls onDatabaseOpen; nothing advances oldVersion past 8.
            if (oldVersion == 8) {
                onDatabaseOpen(db);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }

    /**
     * Called from the 21 step. For each account, it looks up the HostAuth row named by
     * hostAuthKeyRecv and branches on its protocol. "imap" and "pop3" accounts get a full
     * AccountManager account with the stored password. "eas" accounts only get their syncable and
     * automatic-sync settings. Any other protocol, or a missing HostAuth row, is skipped. Only
     * SQLException is caught.
     */
    public static void migrateAccountsToAccountManager(SQLiteDatabase db, Context context) {
        try {
            Cursor accountCursor = db.query("Account", ACCOUNT_HOST_AUTH_EMAIL_COLUMNS, null, null, null, null, null);
            try {
                while (accountCursor.moveToNext()) {
                    // Holds the account's hostAuthKeyRecv value, bound to _id=? in the HostAuth
                    // query.
                    String hostName[] = {accountCursor.getString(0)};
                    Cursor hostAuthCursor = db.query("HostAuth", HOST_AUTH_PROTOCOL_PASSWORD_COLUMNS, "_id=?", hostName, null, null, null);
                    try {
                        if (hostAuthCursor.moveToFirst()) {
                            String protocol = hostAuthCursor.getString(0);
                            // Create the appropriate AccountManager account
                            if ("imap".equals(protocol) || "pop3".equals(protocol)) {
                                if (FileLogger.isVerboseEnabled()) {
                                    // The email address is logged only when verbose logging is on.
                                    FileLogger.logDebug(DATABASE_TAG, "Create AccountManager account for " + protocol + "account: " + accountCursor.getString(1));
                                }
                                createAccountManagerAccount(context, accountCursor.getString(1), hostAuthCursor.getString(1));
                            } else if ("eas".equals(protocol)) {
                                // Setup sync intervals
                                Account amAccount = new Account(accountCursor.getString(1), "com.zalrenex.maas360.exchange");
                                // No addAccountExplicitly call here: an "eas" account is only set
                                // up for syncing under its account type, not added.
                                ContentResolver.setIsSyncable(amAccount, "com.zalrenex.maas360.email.provider", 1);
                                ContentResolver.setSyncAutomatically(amAccount, "com.zalrenex.maas360.email.provider", true);
                            }
                        }
                    } finally {
                        // The inner finally closes each HostAuth cursor before the next account is
                        // read; the outer one closes the Account cursor even if the loop throws.
                        hostAuthCursor.close();
                    }
                }
            } finally {
                accountCursor.close();
            }
        } catch (SQLException e) {
            FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 20 to 21 " + e);
        }
    }

    /**
     * Create an AccountManager account
     *
     * @param emailAddress
     *            emailAddress for the account
     * @param password
     *            password for the account
     */
    public static void createAccountManagerAccount(Context context, String emailAddress, String password) {
        AccountManager accountManager = AccountManager.get(context);
        Account amAccount = new Account(emailAddress, "com.zalrenex.maas360.email");
        // Adds the account with the password and no user data. The email provider authority is
        // then marked syncable with automatic sync, while the contacts and calendar authorities
        // are marked not syncable (0).
        accountManager.addAccountExplicitly(amAccount, password, null);
        ContentResolver.setIsSyncable(amAccount, "com.zalrenex.maas360.email.provider", 1);
        ContentResolver.setSyncAutomatically(amAccount, "com.zalrenex.maas360.email.provider", true);
        ContentResolver.setIsSyncable(amAccount, "com.zalrenex.maas360.providers.contacts", 0);
        ContentResolver.setIsSyncable(amAccount, "com.zalrenex.maas360.calendar", 0);
    }

    // adding LastTouchedTime to Mailbox table
    public static void addMailboxLastTouchedTime(SQLiteDatabase db) {
        try {
            // Existing mailboxes take lastTouchedTime 0 from the default. An SQLException, such as
            // the column already existing, is logged and swallowed.
            db.execSQL("alter table Mailbox add column lastTouchedTime integer default 0;");
        } catch (SQLException e) {
            FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 22 to 23 " + e);
        }
    }

    public static void addHostAuthCertAlias(SQLiteDatabase db) {
        try {
            // Existing rows get NULL in certAlias. An SQLException is logged and swallowed, so the
            // 23 step is not interrupted.
            db.execSQL("alter table HostAuth add column certAlias text;");
        } catch (SQLException e) {
            FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 23 to 24 " + e);
        }
    }

    public static void addQuickResponseTable(SQLiteDatabase db) {
        try {
            // Uses the current QuickResponse shape; an SQLException is logged and swallowed.
            createQuickResponseTable(db);
        } catch (SQLException e) {
            FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 24 to 25 " + e);
        }
    }

    /** Sets flag 0x800 on every account whose receiving host uses IMAP. */
    public static void setImapAccountFlags(SQLiteDatabase db) {
        try {
            Cursor accountCursor = db.query("Account", ACCOUNT_ID_FLAGS_HOST_COLUMNS, null, null, null, null, null);
            // One ContentValues is reused for every account. It only ever holds the flags key,
            // which is overwritten on each match. Example: flags 0x21 becomes 0x821, and a value
            // that already has 0x800 set stays the same.
            ContentValues values = new ContentValues();
            try {
                while (accountCursor.moveToNext()) {
                    String[] hostAuthId = {accountCursor.getString(2)};
                    Cursor hostAuthCursor = db.query("HostAuth", HOST_AUTH_PROTOCOL_COLUMNS, "_id=?", hostAuthId, null, null, null);
                    try {
                        if (hostAuthCursor.moveToFirst() && "imap".equals(hostAuthCursor.getString(0))) {
                            String[] accountId = {accountCursor.getString(0)};
                            values.put("flags", accountCursor.getInt(1) | 0x800);
                            db.update("Account", values, "_id=?", accountId);
                        }
                    } finally {
                        hostAuthCursor.close();
                    }
                }
            } finally {
                accountCursor.close();
            }
        } catch (SQLException e) {
            FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 25 to 26 " + e);
        }
    }

    /**
     * Builds Account in its current shape together with its three delete triggers. Fresh databases
     * get the same trigger split that the 54, 55 and 60 steps produce on upgrade.
     */
    public static void createAccountTable(SQLiteDatabase db) {
        // Defaults for the auto-load size columns: 102400 on wifi and -1 on the other three
        // networks. getDefaultAttachmentSizeLimit starts from the same two values.
        String wifiSizeLimit = String.valueOf(102400);
        String noSizeLimit = String.valueOf(-1);
        String address = " (_id integer primary key autoincrement, displayName text, emailAddress text, syncKey text, syncLookback integer, syncInterval text, hostAuthKeyRecv integer, hostAuthKeySend integer, flags integer, isDefault integer, compatibilityUuid text, senderName text, ringtoneUri text, protocolVersion text, newMessageCount integer, securityFlags integer, securitySyncKey text, signature text, policyKey integer, notifiedMessageId integer, notifiedMessageCount integer, calendarSyncLookback integer default 5, serverName text, policySignature text, maxAttachmentAutoLoadSizeOnWifi integer default "
                + wifiSizeLimit + ", maxAttachmentAutoLoadSizeOnSlowNetwork integer default " + noSizeLimit
                + ", maxAttachmentAutoLoadSizeOnFastNetwork integer default " + noSizeLimit
                + ", maxAttachmentAutoLoadSizeOnRoaming integer default " + noSizeLimit
                + ", rightsManagementInfo text, lastAuthFailureTime integer default 0, consecutiveAuthFailures integer default 0, batterySaverInfo text, notifyOnNewEmail integer default 1, favoriteSettings integer default 0, favoriteRingtoneUri text, favoriteVibrate integer default 0, ringtoneTitle text, favoriteRingtoneTitle text,smimeSettings text,flagsExtra integer,ewsUrl text, lastSyncTime integer, errorCount integer default 0, lastErrorTime integer, delegateParentId integer default 0, defaultReminderTimeMins integer default 10, resetFlags integer default 0,nextEwsContactGroupsSyncTime integer default 0, pendingConfigurationInfo text, logonHoursInfo text, subjectSettings integer default 0, subjectRingtoneUri text, subjectVibrate integer default 0, subjectRingtoneTitle text, userFullName text, draftSyncEnabled integer default 0, addSelfToBcc integer default 0, favoritePersistent integer default 0, subjectPersistent integer default 0);";
        db.execSQL("create table Account" + address);
        // Deleting an account deletes associated Mailboxes and its Policy
        db.execSQL("create trigger account_delete_mailbox_policy before delete on Account begin delete from Mailbox where accountKey=old._id; delete from Policy where _id=old.policyKey; end");

        // Deleting a non-delegate account also deletes associated HostAuth entries
        db.execSQL("create trigger account_delete_host before delete on Account when (old.delegateParentId == 0) begin delete from HostAuth where _id=old.hostAuthKeyRecv; delete from HostAuth where _id=old.hostAuthKeySend; end");

        // Deleting an account deletes its saved subject lines
        db.execSQL("create trigger account_delete_subject_line before delete on Account begin delete from SubjectLine where accountKey=old._id; end");
    }

    /**
     * Find all accounts with security flags and create policies for them
     * @param db the EmailProvider database
     */
    public static void migrateSecurityFlagsToPolicy(SQLiteDatabase db) {
        // Only accounts whose securityFlags is above 0 get a Policy; accounts with 0 or NULL are
        // left unchanged.
        Cursor c = db.query("Account", new String[] {"_id", "securityFlags"}, "securityFlags>0", null, null, null, null);
        ContentValues cv = new ContentValues();
        try {
            while (c.moveToNext()) {
                // Each row's flags are turned into a Policy by SecurityPolicy.fromSecurityFlags
                // and inserted. The returned row id becomes the account's policyKey, and
                // securityFlags is set to NULL in the same update. cv holds the same two keys for
                // every row, so reusing it carries nothing over from the previous account.
                long policyId = db.insert("Policy", null, SecurityPolicy.fromSecurityFlags(c.getLong(1)).toContentValues());
                cv.put("policyKey", policyId);
                cv.putNull("securityFlags");
                db.update("Account", cv, "_id=?", new String[] {Long.toString(c.getLong(0))});
            }
        } finally {
            c.close();
        }
    }

    public static void updateEmailSyncLookback(Context context, SQLiteDatabase db) {
        // Only a stored lookback of exactly "all" triggers the rewrite, and then every Policy row
        // gets maxEmailLookback 6. Any other value leaves the policies unchanged.
        if ("all".equals(PimDataMigrator.getSyncLookback(context))) {
            db.execSQL("update Policy set maxEmailLookback = " + String.valueOf(6));
            FileLogger.logUpgrade(DATABASE_TAG, "update email sync look back to all");
        }
    }

    /**
     * Current Policy shape, used by onCreate and by the 18 step.
     */
    public static void createPolicyTable(SQLiteDatabase db) {
        db.execSQL("create table Policy"
                + " (_id integer primary key autoincrement, passwordMode integer, passwordMinLength integer, passwordExpirationDays integer, passwordHistory integer, passwordComplexChars integer, passwordMaxFails integer, maxScreenLockTime integer, requireRemoteWipe integer, requireEncryption integer, requireEncryptionExternal integer, requireManualSyncRoaming integer, dontAllowCamera integer, dontAllowAttachments integer, dontAllowHtml integer, maxAttachmentSize integer, maxTextTruncationSize integer, maxHTMLTruncationSize integer, maxEmailLookback integer, maxCalendarLookback integer, passwordRecoveryEnabled integer, protocolPoliciesEnforced text, protocolPoliciesUnsupported text, externalDonainsRestricted integer, allowedDomains text, docTypesForwardingAllowed text, dontAllowAttachmentForwarding integer, internalDomainAllowed integer, dontAllowExportContacts integer, dontAllowAttachmentSharing integer, secureBrowserEnforced integer, secureViewerEnforced integer, minSyncInterval integer,personalPolicy integer, dontAllowCopyPaste integer, dontAllowNotification integer, supportEmailAddress text, attachmentAllowedDomains text, policyEmailSignature text, policyNativeContactsLookUpAllowed integer, allowWidgets integer, trustedURLSettings text,additionalHttpRequestHeaders text, syncContactsToGooglePolicy integer default 0, syncContactsToGoogleUserValue integer default 0, dontAllowExportContactsUserValue integer default 0 );");
    }

    public static void migrateMailboxServerIds(SQLiteDatabase db) {
        try {
            // Rewrites serverId to displayName for top-level mailboxes only: parentKey NULL or 0,
            // owned by an account whose receiving HostAuth uses "imap" or "pop3". Example: a
            // top-level mailbox of an "imap" account shown as "Work" gets serverId "Work", while a
            // child mailbox, or any mailbox of an "eas" account, keeps its serverId.
            db.execSQL("UPDATE Mailbox SET serverId=displayName WHERE Mailbox._id IN ( SELECT Mailbox._id FROM Mailbox,Account,HostAuth WHERE (Mailbox.parentKey isnull OR Mailbox.parentKey=0 ) AND Mailbox.accountKey=Account._id AND Account.hostAuthKeyRecv=HostAuth._id AND ( HostAuth.protocol='imap' OR HostAuth.protocol='pop3' ) )");
        } catch (SQLException e) {
            FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 17 to 18 " + e);
        }
        // Called after the try, so it runs whether the update succeeded or was only logged.
        MailboxSyncHelper.refreshMailboxes();
    }

    /* Creates the Mailbox table in the EmailProvider database*/
    public static void createMailboxTable(SQLiteDatabase db) {
        // messageCount is declared not null default 0, so the message_count triggers in
        // createMessageTables start counting from 0; in SQL, NULL+1 stays NULL.
        db.execSQL("create table Mailbox"
                + " (_id integer primary key autoincrement, displayName text, serverId text, parentServerId text, parentKey integer, accountKey integer, type integer, delimiter integer, syncKey text, syncLookback integer, syncInterval integer, syncTime integer, unreadCount integer, flagVisible integer, flags integer, visibleLimit integer, syncStatus text, messageCount integer not null default 0, lastTouchedTime integer default 0, uiSyncStatus integer default 0, uiLastSyncResult integer default 0, lastNotifiedMessageKey integer not null default 0, lastNotifiedMessageCount integer not null default 0, totalCount integer, lastSeenMessageKey integer, userEnabledAutoSync integer default 0, ignoreBgSyncRestrictions integer default 0, syncLookbackChanged integer default 0, ewsFolderSyncKey text, permissionFlags integer default 0, filterFlags integer default 0);");
        // accountKey is the column that the account delete triggers and several migration updates
        // filter on.
        db.execSQL("create index mailbox_serverId on Mailbox (serverId)");
        db.execSQL("create index mailbox_accountKey on Mailbox (accountKey)");
        // Deleting a Mailbox deletes associated Messages and Updates
        db.execSQL("create trigger mailbox_delete before delete on Mailbox begin delete from Message  where mailboxKey=old._id; delete from Message_Updates  where mailboxKey=old._id; delete from Message_Deletes  where mailboxKey=old._id; end");
    }

    /** Create the Message tables (and triggers)
     * @param db the EmailProvider database
     */
    public static void createMessageTables(SQLiteDatabase db) {
        // Message gets its own autoincrement _id. The two mirror tables below declare _id integer
        // unique instead, so a row there keeps the id it is given, and each of those tables holds
        // at most one row per id.
        String message_table_create = " (_id integer primary key autoincrement, syncServerId text, syncServerTimeStamp integer, numUploadRetries integer default 0, "
                + "displayName text, timeStamp integer, subject text, flagRead integer, flagLoaded integer, flagFavorite integer, flagAttachment integer, flags integer, clientId integer, messageId text, mailboxKey integer, accountKey integer, fromList text, toList text, ccList text, bccList text, replyToList text, meetingInfo text, snippet text, protocolSearchInfo text, threadTopic text, conversationId integer, icsFileMeeting integer default 0, forwardedMeetingServerId text, forwardedMeetingCalendarId integer, flagSnoozed integer default 0, snoozeTime integer, flagInlineAttachments integer default 0, flagImportant integer default 1, flagSavedAsFile integer default 0,contentExpiryTime integer default 0,rightsManagementInfo text, flagFullDownloadState integer default 0,SMIMEEncrypted integer default 0,SMIMESigned integer default 0,SMIMESignatureVerified integer default 0,SMIMESignatureKey text,flagMimeLoaded integer default 0, sentByList text,messageNotified integer default 2,flagSourceBodySavedAsFile integer default 0, inviteResponse integer default 0, syncedDraftState integer default 0, sendingState integer default 0, forwardedMeetingInstanceId text, searchFrom text, searchToCcBcc text, searchSubject text, alreadyWarnedExternalAttachments integer default 0, mtdPhishingState integer default 0, alreadyShownNetworkImages integer default 0);";
        String message_updates_table_create = " (_id integer unique, syncServerId text, syncServerTimeStamp integer, numUploadRetries integer default 0, "
                + "displayName text, timeStamp integer, subject text, flagRead integer, flagLoaded integer, flagFavorite integer, flagAttachment integer, flags integer, clientId integer, messageId text, mailboxKey integer, accountKey integer, fromList text, toList text, ccList text, bccList text, replyToList text, meetingInfo text, snippet text, protocolSearchInfo text, threadTopic text, conversationId integer, icsFileMeeting integer default 0, forwardedMeetingServerId text, forwardedMeetingCalendarId integer, flagSnoozed integer default 0, snoozeTime integer, flagInlineAttachments integer default 0, flagImportant integer default 1, flagSavedAsFile integer default 0,contentExpiryTime integer default 0,rightsManagementInfo text, flagFullDownloadState integer default 0,SMIMEEncrypted integer default 0,SMIMESigned integer default 0,SMIMESignatureVerified integer default 0,SMIMESignatureKey text,flagMimeLoaded integer default 0, sentByList text,messageNotified integer default 2,flagSourceBodySavedAsFile integer default 0, inviteResponse integer default 0, syncedDraftState integer default 0, sendingState integer default 0, forwardedMeetingInstanceId text, searchFrom text, searchToCcBcc text, searchSubject text, alreadyWarnedExternalAttachments integer default 0, mtdPhishingState integer default 0, alreadyShownNetworkImages integer default 0);";
        db.execSQL("create table Message" + message_table_create);
        db.execSQL("create table Message_Updates" + message_updates_table_create);
        // Message_Deletes reuses exactly the Message_Updates definition.
        db.execSQL("create table Message_Deletes" + message_updates_table_create);

        // Create indices for the messages table
        String[] columns = new String[] {"timeStamp", "flagRead", "flagLoaded", "mailboxKey", "syncServerId", "conversationId"};
        // Indexes are built on Message only, named by buildCreateIndexSql, for example
        // message_timeStamp and message_conversationId. The loop bound 6 must match the length of
        // the columns array.
        for (int i = 0; i < 6; i++) {
            db.execSQL(buildCreateIndexSql("Message", columns[i]));
        }
        // Deleting a Message deletes all associated Attachments
        db.execSQL("create trigger message_delete before delete on Message begin delete from Attachment  where messageKey=old._id; end");

        // Unread count maintenance when adding a Message
        db.execSQL("create trigger unread_message_insert before insert on Message when NEW.flagRead=0 begin update Mailbox set unreadCount=unreadCount+1  where _id=NEW.mailboxKey; end");

        // Unread count maintenance when deleting a Message
        db.execSQL("create trigger unread_message_delete before delete on Message when OLD.flagRead=0 begin update Mailbox set unreadCount=unreadCount-1  where _id=OLD.mailboxKey; end");

        // Unread count maintenance when moving a Message
        db.execSQL("create trigger unread_message_move before update of mailboxKey on Message when OLD.flagRead=0 begin update Mailbox set unreadCount=unreadCount-1  where _id=OLD.mailboxKey; update Mailbox set unreadCount=unreadCount+1 where _id=NEW.mailboxKey; end");

        // Message count maintenance on insert, delete and move
        db.execSQL("create trigger message_count_message_insert after insert on Message begin update Mailbox set messageCount=messageCount+1  where _id=NEW.mailboxKey; end");
        db.execSQL("create trigger message_count_message_delete after delete on Message begin update Mailbox set messageCount=messageCount-1  where _id=OLD.mailboxKey; end");
        // Example for the count triggers: moving an unread message from mailbox 4 to mailbox 9
        // lowers unreadCount and messageCount of mailbox 4 by one and raises both on mailbox 9.
        // Moving a read message only shifts messageCount.
        db.execSQL("create trigger message_count_message_move after update of mailboxKey on Message begin update Mailbox set messageCount=messageCount-1  where _id=OLD.mailboxKey; update Mailbox set messageCount=messageCount+1 where _id=NEW.mailboxKey; end");
    }

    /** Create the MTDPhishingUrl table (and triggers)
     * @param db the EmailProvider database
     */
    public static void createMtdPhishingUrlTable(SQLiteDatabase db) {
        // messageId holds the Message _id that the URL belongs to; the trigger below deletes rows
        // by it.
        db.execSQL("create table MTDPhishingUrl"
                + " (_id integer primary key autoincrement, messageId integer, url string, timestamp integer, status integer );");

        // Deleting a Message deletes its phishing urls
        db.execSQL("create trigger message_delete_phishing_urls before delete on Message begin delete from MTDPhishingUrl where messageId=old._id; end");
    }

    public static void createAttachmentTable(SQLiteDatabase db) {
        // Current Attachment shape. The attachment_messageKey index serves lookups of a message's
        // attachments, including the delete in the message_delete trigger.
        db.execSQL("create table Attachment"
                + " (_id integer primary key autoincrement, fileName text, mimeType text, size integer, contentId text, contentUri text, messageKey integer, location text, encoding text, content text, flags integer, content_bytes blob, accountKey integer, uiState integer, uiDestination integer, uiDownloadedSize integer, cachedFile text, eventKey integer default 0, protectedFile integer default 0, ewsAttachmentType integer default 0);");
        // Index for message key count queries
        db.execSQL(buildCreateIndexSql("Attachment", "messageKey"));
    }

    /**
     * Returns the default auto-load size as a string for the ALTERs in the 43 step. It starts from
     * "102400" for wifi or "-1" otherwise, and switches to "-1" when the first Account row
     * returned has bit 0x100 of flags clear. With no accounts, or on any exception, the starting
     * value is returned.
     */
    public static String getDefaultAttachmentSizeLimit(SQLiteDatabase db, boolean isWiFi) {
        String defaultValue = String.valueOf(isWiFi ? 102400 : -1);

        Cursor accountCursor = null;
        try {
            accountCursor = db.query("Account", new String[] {"flags"}, null, null, null, null, null);
            // Only the first row of the unordered query is examined, so with several accounts the
            // row SQLite returns first decides the result.
            if (accountCursor != null && accountCursor.moveToFirst() && (accountCursor.getInt(0) & 0x100) == 0) {
                defaultValue = String.valueOf(-1);
            }
        } catch (Exception e) {
            FileLogger.logUpgrade(DATABASE_TAG, "getting Default Attachment AutoDownload Size Limit is failed, and set it to " + defaultValue, e);
        } finally {
            if (accountCursor != null)
                accountCursor.close();
        }
        return defaultValue;
    }

    /**
     * The index name is the lowercased table name, an underscore and the column as given:
     * ("Message_Updates", "conversationId") yields create index message_updates_conversationId on
     * Message_Updates (conversationId);. Two calls with the same pair produce the same name, so
     * the second create would fail.
     */
    public static String buildCreateIndexSql(String tblName, String column) {
        return "create index " + tblName.toLowerCase() + "_" + column + " on " + tblName + " (" + column + ");";
    }

    public static void createBodyTable(SQLiteDatabase db) {
        // Body lives in the separate body database. Its messageKey refers to a Message _id in the
        // main database, with no trigger linking the two databases.
        db.execSQL("create table Body"
                + " (_id integer primary key autoincrement, messageKey integer, htmlContent text, textContent text, htmlReply text, textReply text, sourceMessageKey text, introText text, quotedTextStartPos integer);");
        db.execSQL(buildCreateIndexSql("Body", "messageKey"));
    }

    public static void createConversationTable(SQLiteDatabase db) {
        // unique (mailboxKey, threadTopic) on conflict ignore makes a duplicate insert silently do
        // nothing. SQLite treats NULLs as distinct under UNIQUE, and = never matches NULL, so the
        // triggers test threadTopic is null explicitly when the message's topic is NULL.
        db.execSQL("create table Conversation"
                + " (_id integer primary key autoincrement, mailboxKey integer default 0, numAttachments integer default 0, numCalInvites integer default 0, numMessages integer default 0, repMessageId integer default 0, threadTopic text, timeStamp integer default 0, unreadCount integer default 0, numRecurrentCalInvites integer default 0, numSnoozed integer default 0, numImportant integer default 0, numRightsManaged integer default 0, numSMIMEEncrypted integer default 0, numSMIMESigned integer default 0,  unique (mailboxKey,threadTopic) on conflict ignore );");
        db.execSQL(buildCreateIndexSql("Conversation", "mailboxKey"));
    }

    public static void createConversationTableLegacy(SQLiteDatabase db) {
        // Shape used by the 41 step, without the count columns that the 42, 43, 48 and 52 steps
        // add.
        db.execSQL("create table Conversation"
                + " (_id integer primary key autoincrement, mailboxKey integer default 0, numAttachments integer default 0, numCalInvites integer default 0, numMessages integer default 0, repMessageId integer default 0, threadTopic text, timeStamp integer default 0, unreadCount integer default 0,  unique (mailboxKey,threadTopic) on conflict ignore );");
        db.execSQL(buildCreateIndexSql("Conversation", "mailboxKey"));
    }

    /**
     * Called from the 29 step. Each of the five address columns of every message is parsed with
     * ContactPair.parseList and written back in ContactPair.pack form, then the row is updated by
     * _id. Only SQLException is caught, and the cursor is closed in finally.
     */
    public static void splitMessageAddressLists(SQLiteDatabase db) {
        // Get all of the messages and convert the To, Cc, From, Reply-To to new-style.
        try {
            Cursor cursor = db.query("Message", Account2.EmailMessage2.CONTENT_PROJECTION, null, null, null, null, null);
            ContentValues values = new ContentValues();
            // messageID and values are reused across rows. All five address keys are overwritten
            // for each message, so nothing from the previous row reaches the next update.
            String[] messageID = new String[1];
            try {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < ADDRESS_COLUMN_INDEXES.length; i++) {
                        String addressString = cursor.getString(ADDRESS_COLUMN_INDEXES[i]);
                        ContactPair[] addressPairs = ContactPair.parseList(addressString);
                        String packedPair = ContactPair.pack(addressPairs);
                        values.put(MESSAGE_ADDRESS_COLUMNS[i], packedPair);
                    }

                    messageID[0] = cursor.getString(0);
                    db.update("Message", values, "_id=?", messageID);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            FileLogger.logError(DATABASE_TAG, "Exception upgrading EmailProvider.db from 29 to 30 " + e);
        }
    }

    public static void createCertificateTable(SQLiteDatabase db) {
        // Current Certificate shape. Both fingerprints are unique and not null, so inserting the
        // same certificate twice fails on the constraint.
        FileLogger.logDebug(DATABASE_TAG, "Creating MaasCertificate database");
        db.execSQL("create table Certificate"
                + " (_id integer primary key autoincrement, sha1fingerprint text unique not null, sha256fingerprint text unique not null, sha256privateKeyFingerprint text, invalidBefore integer, invalidAfter integer, serialNumber text, subjectEmailAddress text, subjectCommonName text, subjectOrganization text, subjectOrganizationUnit text, issuerCommonName text, issuerOrganization text, issuerOrganizationUnit text, binaryCertificate blob not null, binaryPrivateKey blob, userTrusted integer default 0, adminTrusted integer default 0, revocationState integer default 0, lastRefreshTime integer default 0);");
    }

    public static void createCertificateTableLegacy(SQLiteDatabase db) {
        FileLogger.logDebug(DATABASE_TAG, "Creating MaasCertificate database");
        // Shape used by the 52 step, identical to the current one except for lastRefreshTime,
        // which the 56 step adds.
        db.execSQL("create table Certificate"
                + " (_id integer primary key autoincrement, sha1fingerprint text unique not null, sha256fingerprint text unique not null, sha256privateKeyFingerprint text, invalidBefore integer, invalidAfter integer, serialNumber text, subjectEmailAddress text, subjectCommonName text, subjectOrganization text, subjectOrganizationUnit text, issuerCommonName text, issuerOrganization text, issuerOrganizationUnit text, binaryCertificate blob not null, binaryPrivateKey blob, userTrusted integer default 0, adminTrusted integer default 0, revocationState integer default 0);");
    }

    public static void createExternalAccountTable(SQLiteDatabase db) {
        FileLogger.logDebug(DATABASE_TAG, "Creating ExternalAccount database");
        // Used both by onCreate and by the 57 step, so fresh and upgraded databases share this
        // shape.
        db.execSQL("create table ExternalAccount"
                + " (_id integer primary key autoincrement, email text, type integer, credentials text);");
    }

    public static void createQuickResponseTable(SQLiteDatabase db) {
        // Used by onCreate and, through addQuickResponseTable, by the 24 step.
        db.execSQL("create table QuickResponse"
                + " (_id integer primary key autoincrement, quickResponse text, accountKey integer);");
    }

    public static void createUntrustedServerCertTable(SQLiteDatabase db) {
        FileLogger.logDebug(DATABASE_TAG, "Creating UntrustedServerCert database");
        // migrateUntrustedServerCerts writes status 1 for a trusted certificate and 3 otherwise.
        db.execSQL("create table Untrustedservercert"
                + " (_id integer primary key autoincrement, commonName text, certData blob, status integer);");
    }

    public static void createUnverifiedHostNameTable(SQLiteDatabase db) {
        FileLogger.logDebug(DATABASE_TAG, "Creating UnverifiedHostName database");
        // migrateUnverifiedHostNames writes status 1 for accepted host names and 3 otherwise, and
        // stores hostName lowercased.
        db.execSQL("create table Unverifiedhostname"
                + " (_id integer primary key autoincrement, hostName text, status integer);");
    }

    /**
     * Every drop uses if exists, so the method succeeds whether or not a given trigger was ever
     * created. Each call in onUpgrade is followed directly by createConversationTriggers.
     */
    public static void dropConversationTriggers(SQLiteDatabase db) {
        db.execSQL("drop trigger if exists on_message_insert_insert_conv");
        db.execSQL("drop trigger if exists on_message_insert_update_conv");
        db.execSQL("drop trigger if exists on_message_update_read_flag_changed_update_conversation");
        db.execSQL("drop trigger if exists on_message_update_encrypted_changed_update_conversation");
        db.execSQL("drop trigger if exists on_message_update_signed_changed_update_conversation");
        db.execSQL("drop trigger if exists on_message_update_attachment_flag_changed_update_conversation");
        db.execSQL("drop trigger if exists on_message_update_mailbox_key_changed_single_message_conv_add_new_conversation_and_delete_existing_conversation");
        db.execSQL("drop trigger if exists on_message_update_mailbox_key_changed_single_message_conv_update_existing_conversation_and_delete_existing_conversation");
        db.execSQL("drop trigger if exists on_message_update_mailbox_key_changed_group_message_conv_add_new_conversation_and_update_existing_conversation");
        db.execSQL("drop trigger if exists on_message_update_mailbox_key_changed_group_message_conv_update_existing_conversation_and_update_existing_conversation");
        db.execSQL("drop trigger if exists on_message_delete_update_conversation");
        db.execSQL("drop trigger if exists on_message_delete_delete_conversation");
        db.execSQL("drop trigger if exists on_message_flag_snoozed_changed_update_conversation");
        db.execSQL("drop trigger if exists unread_message_read");
        db.execSQL("drop trigger if exists trigger_on_message_flag_attachment_changed");
        db.execSQL("drop trigger if exists trigger_on_message_flag_snoozed_changed");
    }

    /**
     * Installs the Message triggers that keep Conversation rows in step with their messages. A
     * message belongs to the Conversation with the same mailboxKey and threadTopic, where a NULL
     * threadTopic matches only a NULL threadTopic. Every insert or move ends by writing that row's
     * _id into the message's conversationId.
     */
    public static void createConversationTriggers(SQLiteDatabase db) {
        // Insert into a new conversation: when no row matches, one is created from the new message
        // alone. Example: an unread message in mailbox 7 with threadTopic "Q3", flagAttachment 1
        // and non-null meetingInfo yields numMessages 1, unreadCount 1, numAttachments 1 and
        // numCalInvites 1, with repMessageId and timeStamp taken from that message.
        // numRecurrentCalInvites is 1 only if flags bit 16777216 is set, and numImportant is 1
        // only if flagImportant is 2.
        db.execSQL("create trigger if not exists on_message_insert_insert_conv after insert on Message when not exists (select _id from Conversation where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end) BEGIN  insert into Conversation(threadTopic, numMessages, numAttachments, numCalInvites, numRecurrentCalInvites, numRightsManaged, numSMIMEEncrypted, numSMIMESigned, timeStamp, mailboxKey, unreadCount, repMessageId, numImportant) values (new.threadTopic, 1, new.flagAttachment, (case when new.meetingInfo is null then 0 else 1 end), (case when (new.flags & 16777216) is 0 then 0 else 1 end), (case when new.rightsManagementInfo is null then 0 else 1 end), (case when new.SMIMEEncrypted is 0 then 0 else 1 end), (case when new.SMIMESigned is 0 then 0 else 1 end), new.timeStamp, new.mailboxKey, (case when new.flagRead is 0 then 1 else 0 end), new._id, (case when new.flagImportant==2 then 1 else 0 end));  update Message set conversationId=(select _id from Conversation where case when new.threadTopic is null then Conversation.threadTopic is null and Conversation.mailboxKey=new.mailboxKey else Conversation.threadTopic=new.threadTopic and Conversation.mailboxKey=new.mailboxKey end) where Message._id=new._id; END");
        // Insert into an existing conversation: the counters grow by the new message's attributes,
        // and timeStamp keeps the larger value. repMessageId switches to the new message unless
        // the stored timeStamp is strictly newer. With a stored 1000, a new message at 900 leaves
        // it unchanged, while one at 1000 or later takes over.
        db.execSQL("create trigger if not exists on_message_insert_update_conv after insert on Message  when exists (select _id from Conversation where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end) BEGIN  update Conversation set repMessageId=(case when timeStamp > new.timeStamp then repMessageId else new._id end), numMessages=numMessages+1, timeStamp=(case when timeStamp > new.timeStamp then timeStamp else new.timeStamp end), unreadCount=(case when new.flagRead is 0 then unreadCount+1 else unreadCount end), numAttachments=(case when new.flagAttachment==1 then numAttachments+1 else numAttachments end), numCalInvites=(case when new.meetingInfo is null then numCalInvites else numCalInvites+1 end), numRecurrentCalInvites=(case when (new.flags & 16777216) is 0 then numRecurrentCalInvites else numRecurrentCalInvites+1 end), numRightsManaged=(case when new.rightsManagementInfo is null then numRightsManaged else numRightsManaged+1 end), numSMIMEEncrypted=(case when new.SMIMEEncrypted is 0 then numSMIMEEncrypted else numSMIMEEncrypted+1 end), numSMIMESigned=(case when new.SMIMESigned is 0 then numSMIMESigned else numSMIMESigned+1 end), numImportant=(case when new.flagImportant==2 then numImportant+1 else numImportant end) where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end; update Message set conversationId=(select _id from Conversation where case when new.threadTopic is null then Conversation.threadTopic is null and Conversation.mailboxKey=new.mailboxKey else Conversation.threadTopic=new.threadTopic and Conversation.mailboxKey=new.mailboxKey end) where Message._id=new._id; END");
        // unreadCount changes by one only on a real change and stays between 0 and numMessages.
        // With numMessages 3 and unreadCount 3, marking another message unread leaves 3; with
        // unreadCount 0, marking a message read leaves 0.
        db.execSQL("create trigger if not exists on_message_update_read_flag_changed_update_conversation after update of flagRead on Message  BEGIN  update Conversation set unreadCount=(case when new.flagRead is 0 and old.flagRead is 1 and unreadCount<numMessages then unreadCount+1 when new.flagRead is 1 and old.flagRead is 0 and unreadCount>0 then unreadCount-1 else unreadCount end) where _id=new.conversationId; END");
        // The encrypted, signed and attachment triggers follow one pattern: a change from 1 to 0
        // decrements only while the count is above 0, and a change from 0 to 1 increments. Any
        // other change, such as from 2 to 1, leaves the count alone.
        db.execSQL("create trigger if not exists on_message_update_encrypted_changed_update_conversation after update of SMIMEEncrypted on Message  BEGIN  update Conversation set numSMIMEEncrypted=(case when new.SMIMEEncrypted is 0 and old.SMIMEEncrypted is 1 and numSMIMEEncrypted>0 then numSMIMEEncrypted-1 when new.SMIMEEncrypted is 1 and old.SMIMEEncrypted is 0 then numSMIMEEncrypted+1 else numSMIMEEncrypted end) where _id=new.conversationId; END");
        db.execSQL("create trigger if not exists on_message_update_signed_changed_update_conversation after update of SMIMESigned on Message  BEGIN  update Conversation set numSMIMESigned=(case when new.SMIMESigned is 0 and old.SMIMESigned is 1 and numSMIMESigned>0 then numSMIMESigned-1 when new.SMIMESigned is 1 and old.SMIMESigned is 0 then numSMIMESigned+1 else numSMIMESigned end) where _id=new.conversationId; END");
        db.execSQL("create trigger if not exists on_message_update_attachment_flag_changed_update_conversation after update of flagAttachment on Message  BEGIN  update Conversation set numAttachments=(case when new.flagAttachment is 0 and old.flagAttachment is 1 and numAttachments>0 then numAttachments-1 when new.flagAttachment is 1 and old.flagAttachment is 0 then numAttachments+1 else numAttachments end) where _id=new.conversationId; END");

        // Create a conversation if the mailbox key changes for the only message of a conversation and no
        // conversation with the same subject exists in the destination mailbox
        db.execSQL("create trigger if not exists on_message_update_mailbox_key_changed_single_message_conv_add_new_conversation_and_delete_existing_conversation after update of mailboxKey on Message  when ((select count(*) from Message where conversationId=old.conversationId) == 1)  and (not exists (select _id from Conversation where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end))  and ((select conversationId from Message where _id=old._id) == old.conversationId)  BEGIN  delete from Conversation where _id=old.conversationId; insert into Conversation(threadTopic, numMessages, numAttachments, numCalInvites, numRecurrentCalInvites, numRightsManaged, numSMIMEEncrypted, numSMIMESigned, timeStamp, mailboxKey, unreadCount, repMessageId, numImportant) values (new.threadTopic,1, new.flagAttachment, (case when new.meetingInfo is null then 0 else 1 end), (case when (new.flags & 16777216) is 0 then 0 else 1 end), (case when new.rightsManagementInfo is null then 0 else 1 end), (case when new.SMIMEEncrypted is 0 then 0 else 1 end), (case when new.SMIMESigned is 0 then 0 else 1 end), new.timeStamp, new.mailboxKey, (case when new.flagRead is 0 then 1 else 0 end), new._id, (case when new.flagImportant==2 then 1 else 0 end));  update Message set conversationId=(select _id from Conversation where case when new.threadTopic is null then Conversation.threadTopic is null and Conversation.mailboxKey=new.mailboxKey else Conversation.threadTopic=new.threadTopic and Conversation.mailboxKey=new.mailboxKey end) where Message._id=new._id; END ");

        // The moved message was the only one in its conversation, and a matching conversation
        // already exists in the destination: the old row is deleted and the destination grows as
        // on insert. In all four move triggers, the last WHEN test compares the message's current
        // conversationId with the old one, so once one trigger has reassigned the message the
        // others no longer act. count(*) still includes the moved row, because only its mailboxKey
        // changed.
        db.execSQL("create trigger if not exists on_message_update_mailbox_key_changed_single_message_conv_update_existing_conversation_and_delete_existing_conversation after update of mailboxKey on Message  when ((select count(*) from Message where conversationId=old.conversationId) == 1)  and (exists (select _id from Conversation where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end))  and ((select conversationId from Message where _id=old._id) == old.conversationId) BEGIN  delete from Conversation where _id=old.conversationId; update Conversation set repMessageId=(case when timeStamp > new.timeStamp then repMessageId else new._id end), numMessages=numMessages+1, timeStamp=(case when timeStamp > new.timeStamp then timeStamp else new.timeStamp end), unreadCount=(case when new.flagRead is 0 then unreadCount+1 else unreadCount end), numAttachments=(case when new.flagAttachment==1 then numAttachments+1 else numAttachments end), numCalInvites=(case when new.meetingInfo is null then numCalInvites else numCalInvites+1 end), numRecurrentCalInvites=(case when (new.flags & 16777216) is 0 then numRecurrentCalInvites else numRecurrentCalInvites+1 end), numRightsManaged=(case when new.rightsManagementInfo is null then numRightsManaged else numRightsManaged+1 end), numSMIMEEncrypted=(case when new.SMIMEEncrypted is 0 then numSMIMEEncrypted else numSMIMEEncrypted+1 end), numSMIMESigned=(case when new.SMIMESigned is 0 then numSMIMESigned else numSMIMESigned+1 end), numImportant=(case when new.flagImportant==2 then numImportant+1 else numImportant end) where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end; update Message set conversationId=(select _id from Conversation where case when new.threadTopic is null then Conversation.threadTopic is null and Conversation.mailboxKey=new.mailboxKey else Conversation.threadTopic=new.threadTopic and Conversation.mailboxKey=new.mailboxKey end) where Message._id=new._id; END ");

        // Group move with no destination conversation. The source loses this message's
        // contributions, its timeStamp and repMessageId are taken from the newest remaining
        // message, numSnoozed is reset to 0, and a new conversation is inserted for the message.
        // Example: moving the newest of three messages makes the second newest the source's
        // representative.
        db.execSQL("create trigger if not exists on_message_update_mailbox_key_changed_group_message_conv_add_new_conversation_and_update_existing_conversation after update of mailboxKey on Message  when ((select count(*) from Message where conversationId=old.conversationId) > 1)  and (not exists (select _id from Conversation where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end))  and ((select conversationId from Message where _id=old._id) == old.conversationId) BEGIN  update Conversation set numSnoozed=0, repMessageId=(select _id from Message where conversationId=old.conversationId and _id != old._id order by timeStamp DESC Limit 1), numMessages=numMessages-1, timeStamp=(select timeStamp from Message where conversationId=old.conversationId and _id != old._id order by timeStamp DESC Limit 1), unreadCount=(case when old.flagRead==0 and unreadCount>0 then unreadCount-1 else unreadCount end), numAttachments=(case when old.flagAttachment==1 then numAttachments-1 else numAttachments end), numCalInvites=(case when old.meetingInfo is null then numCalInvites else numCalInvites-1 end), numRecurrentCalInvites=(case when (old.flags & 16777216) is 0 then numRecurrentCalInvites else numRecurrentCalInvites-1 end), numRightsManaged=(case when old.rightsManagementInfo is null then numRightsManaged else numRightsManaged-1 end), numSMIMEEncrypted=(case when old.SMIMEEncrypted is 0 then numSMIMEEncrypted else numSMIMEEncrypted-1 end), numSMIMESigned=(case when old.SMIMESigned is 0 then numSMIMESigned else numSMIMESigned-1 end), numImportant=(case when old.flagImportant==2 then numImportant-1 else numImportant end)  where _id=old.conversationId; insert into Conversation(threadTopic, numMessages, numAttachments, numCalInvites, numRecurrentCalInvites, numRightsManaged, numSMIMEEncrypted, numSMIMESigned, timeStamp, mailboxKey, unreadCount, repMessageId, numImportant) values (new.threadTopic,1, new.flagAttachment, (case when new.meetingInfo is null then 0 else 1 end), (case when (new.flags & 16777216) is 0 then 0 else 1 end), (case when new.rightsManagementInfo is null then 0 else 1 end), (case when new.SMIMEEncrypted is 0 then 0 else 1 end), (case when new.SMIMESigned is 0 then 0 else 1 end), new.timeStamp, new.mailboxKey, (case when new.flagRead is 0 then 1 else 0 end), new._id, (case when new.flagImportant==2 then 1 else 0 end));  update Message set conversationId=(select _id from Conversation where case when new.threadTopic is null then Conversation.threadTopic is null and Conversation.mailboxKey=new.mailboxKey else Conversation.threadTopic=new.threadTopic and Conversation.mailboxKey=new.mailboxKey end) where Message._id=new._id; END ");

        // Group move into an existing conversation: the source is reduced as in the previous
        // trigger, then the destination is increased as on insert.
        db.execSQL("create trigger if not exists on_message_update_mailbox_key_changed_group_message_conv_update_existing_conversation_and_update_existing_conversation after update of mailboxKey on Message  when ((select count(*) from Message where conversationId=old.conversationId) > 1)  and (exists (select _id from Conversation where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end))  and ((select conversationId from Message where _id=old._id) == old.conversationId) BEGIN  update Conversation set numSnoozed=0, repMessageId=(select _id from Message where conversationId=old.conversationId and _id != old._id order by timeStamp DESC Limit 1), numMessages=numMessages-1, timeStamp=(select timeStamp from Message where conversationId=old.conversationId and _id != old._id order by timeStamp DESC Limit 1), unreadCount=(case when old.flagRead==0 and unreadCount>0 then unreadCount-1 else unreadCount end), numAttachments=(case when old.flagAttachment==1 then numAttachments-1 else numAttachments end), numCalInvites=(case when old.meetingInfo is null then numCalInvites else numCalInvites-1 end), numRecurrentCalInvites=(case when (old.flags & 16777216) is 0 then numRecurrentCalInvites else numRecurrentCalInvites-1 end), numRightsManaged=(case when old.rightsManagementInfo is null then numRightsManaged else numRightsManaged-1 end), numSMIMEEncrypted=(case when old.SMIMEEncrypted is 0 then numSMIMEEncrypted else numSMIMEEncrypted-1 end), numSMIMESigned=(case when old.SMIMESigned is 0 then numSMIMESigned else numSMIMESigned-1 end), numImportant=(case when old.flagImportant==2 then numImportant-1 else numImportant end)  where _id=old.conversationId; update Conversation set repMessageId=(case when timeStamp > new.timeStamp then repMessageId else new._id end), numMessages=numMessages+1, timeStamp=(case when timeStamp > new.timeStamp then timeStamp else new.timeStamp end), unreadCount=(case when new.flagRead is 0 then unreadCount+1 else unreadCount end), numAttachments=(case when new.flagAttachment==1 then numAttachments+1 else numAttachments end), numCalInvites=(case when new.meetingInfo is null then numCalInvites else numCalInvites+1 end), numRecurrentCalInvites=(case when (new.flags & 16777216) is 0 then numRecurrentCalInvites else numRecurrentCalInvites+1 end), numRightsManaged=(case when new.rightsManagementInfo is null then numRightsManaged else numRightsManaged+1 end), numSMIMEEncrypted=(case when new.SMIMEEncrypted is 0 then numSMIMEEncrypted else numSMIMEEncrypted+1 end), numSMIMESigned=(case when new.SMIMESigned is 0 then numSMIMESigned else numSMIMESigned+1 end), numImportant=(case when new.flagImportant==2 then numImportant+1 else numImportant end) where case when new.threadTopic is null then threadTopic is null and mailboxKey=new.mailboxKey else threadTopic=new.threadTopic and mailboxKey=new.mailboxKey end;  update Message set conversationId=(select _id from Conversation where case when new.threadTopic is null then Conversation.threadTopic is null and Conversation.mailboxKey=new.mailboxKey else Conversation.threadTopic=new.threadTopic and Conversation.mailboxKey=new.mailboxKey end) where Message._id=new._id; END ");

        // Runs before the delete while at least two messages of the conversation are in that
        // mailbox, counting the one being deleted. The counters shrink by its attributes, with
        // unreadCount never below 0, numSnoozed is reset, and timeStamp and repMessageId come from
        // the newest other message. When only one message is left, this trigger is skipped and the
        // next one removes the row.
        db.execSQL("create trigger if not exists on_message_delete_update_conversation before delete on Message  when (select count(*) from Message where conversationId=old.conversationId and mailboxKey=old.mailboxKey) > 1 BEGIN  update Conversation set numImportant=(case when old.flagImportant==2 then numImportant-1 else numImportant end), numSnoozed=0, numCalInvites=(case when old.meetingInfo is not null then numCalInvites-1 else numCalInvites end), numRecurrentCalInvites=(case when (old.flags & 16777216) is 0 then numRecurrentCalInvites else numRecurrentCalInvites-1 end), numRightsManaged=(case when old.rightsManagementInfo is null then numRightsManaged else numRightsManaged-1 end), numSMIMEEncrypted=(case when old.SMIMEEncrypted is 0 then numSMIMEEncrypted else numSMIMEEncrypted-1 end), numSMIMESigned=(case when old.SMIMESigned is 0 then numSMIMESigned else numSMIMESigned-1 end), unreadCount=(case when old.flagRead is 0 and unreadCount>0 then unreadCount-1 else unreadCount end), numAttachments=(case when old.flagAttachment==1 then numAttachments-1 else numAttachments end), numMessages=numMessages-1,timeStamp=(select timeStamp from Message where _id != old._id and conversationId = old.conversationId order by timeStamp DESC Limit 1),repMessageId=(select _id from Message where _id != old._id and conversationId=old.conversationId order by timeStamp DESC Limit 1) where _id=old.conversationId and mailboxKey=old.mailboxKey; END ");

        // After a delete, a conversation with no remaining message of the same conversationId and
        // mailboxKey is removed.
        db.execSQL("create trigger if not exists on_message_delete_delete_conversation after delete on Message when not exists (select conversationId from Message where conversationId = old.conversationId and mailboxKey = old.mailboxKey)  BEGIN  delete from Conversation where _id=old.conversationId and mailboxKey=old.mailboxKey; END ");

        // Created without if not exists, so calling this method again without
        // dropConversationTriggers first raises an SQLException. The trigger fires before a
        // flagRead update whose value actually differs, and adds the result of its CASE to the
        // owning Mailbox's unreadCount.
        db.execSQL("create trigger unread_message_read before update of flagRead on Message when ((OLD.flagRead!=NEW.flagRead)) begin update Mailbox set unreadCount=unreadCount+ case OLD.flagRead when 0 and unreadCount>0 then -1 when OLD.flagRead is 1 then 1 else 0 end  where _id=OLD.mailboxKey; end");
    }

    /**
     * Creates the Host Auth Table in EmailProvider database
     * @param db the EmailProvider database
     */
    public static void createHostAuthTable(SQLiteDatabase db) {
        // Current HostAuth shape; after the 51 and 63 steps, the password column holds the value
        // written by PasswordCipher.encrypt.
        db.execSQL("create table HostAuth"
                + " (_id integer primary key autoincrement, protocol text, address text, port integer, flags integer, login text, password text, domain text, accountKey integer,certAlias text,certPassword text,clientCert blob,useAzureSSO integer,azureClientId text,certPasscode text, certLastExpiryCheckTime integer default 0, azureResourceEndpoint text);");
    }

    public static void createRecentsTableLegacy(SQLiteDatabase db) {
        // Shape used by the 56 step; the collation columns come in at the 58 step.
        FileLogger.logDebug(DATABASE_TAG, "Creating Recents database");
        db.execSQL("create table Recents"
                + " (_id integer primary key autoincrement, displayName text, email text, photoThumbnailUri text, lastUsedTime integer default 0);");
    }

    public static void createRecentsTable(SQLiteDatabase db) {
        // Current Recents shape. populateRecentsCollationKeys fills collation_key and
        // collation_first_char for rows that existed before the 58 step.
        FileLogger.logDebug(DATABASE_TAG, "Creating Recents database");
        db.execSQL("create table Recents"
                + " (_id integer primary key autoincrement, displayName text, email text, photoThumbnailUri text, lastUsedTime integer default 0, collation_key BLOB, collation_first_char text);");
    }

    public static void createSubjectLineTable(SQLiteDatabase db) {
        // accountKey links a saved subject to its account; the account_delete_subject_line trigger
        // deletes rows by it.
        db.execSQL("create table SubjectLine"
                + " (_id integer primary key autoincrement, subjectLine text, accountKey integer);");
    }

    /** Sets the tasks and notes flags (0x6000000) on every account. */
    public static final void addTasksAndNotesFlags(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("Account", new String[] {"_id", "flags"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String[] accountId = {cursor.getString(0)};
                // ORs 0x6000000 into the current flags, so every existing bit survives: flags 0x1
                // becomes 0x6000001. A fresh ContentValues per row holds only flags, and the log
                // reports the update's row count, which is 1 for each account found.
                long flags = cursor.getLong(1) | 0x6000000L;
                ContentValues values = new ContentValues();
                values.put("flags", flags);
                String message = "Updated tasks and notes flags for "
                        + db.update("Account", values, "_id=?", accountId) + " accounts";
                FileLogger.logUpgrade(DATABASE_TAG, message);
                FileLogger.logInfo(DATABASE_TAG, message);
            }
        } catch (Exception e) {
            // Any exception ends the loop early; accounts already updated keep their new flags.
            FileLogger.logWarning(DATABASE_TAG, e, "Exception updating tasks and notes flags");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Resets the SMIME settings of every account except the primary one. */
    public static void resetAdditionalAccountsSmimeSettings(SQLiteDatabase db) {
        try {
            // One default SMIMESettingsInfo JSON is built once and written in a single update to
            // every account whose _id is not 1, so account 1 keeps its settings. The logged number
            // is the count of rows changed.
            String smimeSettings = new SMIMESettingsInfo().toJson();
            ContentValues values = new ContentValues();
            values.put("smimeSettings", smimeSettings);
            String message = "Fixed SMIME settings info for "
                    + db.update("Account", values, "_id!=?", new String[] {String.valueOf(1L)})
                    + " additional accounts";
            FileLogger.logInfo(DATABASE_TAG, message);
        } catch (Exception e) {
            FileLogger.logWarning(DATABASE_TAG, e, "Exception updating SMIME settings info");
        }
    }

    /** Clears the sync time of mailboxes of type 68. */
    public static void resetMailboxSyncTime(Context context, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("syncTime", 0);
        // Android binds every selection argument as text. Because type has integer affinity,
        // SQLite converts "68" to a number before comparing; the same rule lets the string ids
        // bound throughout this class match integer _id columns.
        db.update("Mailbox", values, "type=?", new String[] {String.valueOf(68)});
    }

    /**
     * The methods from here to migrateAddressLists are one-line forwarders that give each upgrade
     * step a single entry point; their targets hold the logic and any error handling.
     * copyParentPoliciesToDelegates has no catch, so its failures reach the try of the 55 step.
     */
    public static void copyDelegatePolicies(SQLiteDatabase db) {
        copyParentPoliciesToDelegates(db);
    }

    public static void clearAllSnoozedFlags(SQLiteDatabase db) {
        clearSnoozedFlags(db);
    }

    public static void migrateTasksAndNotesFlags(SQLiteDatabase db) {
        addTasksAndNotesFlags(db);
    }

    public static void fixSmimeSettings(SQLiteDatabase db) {
        resetAdditionalAccountsSmimeSettings(db);
    }

    public static void runHostAuthPasswordMigration(SQLiteDatabase db) {
        encryptHostAuthPasswords(db);
    }

    public static void runPasswordEncryptionMigration(Context context, SQLiteDatabase db) {
        migratePasswordEncryption(context, db);
    }

    /**
     * Called from the 61 step. migrateOutboxMessages has no catch of its own, so its failures
     * reach that step's try.
     */
    public static void runOutboxMigration(SQLiteDatabase db) {
        migrateOutboxMessages(db);
    }

    public static void runUnstableNetworkMigration(Context context, SQLiteDatabase db) {
        migrateUnstableNetworkSetting(context, db);
    }

    public static void runEwsResetFlagsMigration(SQLiteDatabase db) {
        resetEwsAccountFlags(db);
    }

    public static void migrateBatterySaverInfo(SQLiteDatabase db) {
        initBatterySaverInfo(db);
    }

    public static void migrateLogonHoursInfo(SQLiteDatabase db) {
        initLogonHoursInfo(db);
    }

    public static void migrateSmimeSettings(SQLiteDatabase db) {
        initSmimeSettings(db);
    }

    public static void migrateNotifyOnNewEmail(SQLiteDatabase db) {
        initNotifyOnNewEmail(db);
    }

    public static void migrateAutoSyncFlag(SQLiteDatabase db) {
        enableAutoSyncFlag(db);
    }

    public static void migrateFolderSyncIntervals(SQLiteDatabase db) {
        updateFolderSyncIntervals(db);
    }

    /**
     * Called from the 48 step. copyNotifiedMessageFieldsToMailboxes has no catch, so its failures
     * reach that step's second try.
     */
    public static void updateLastNotifiedMessageFields(SQLiteDatabase db) {
        copyNotifiedMessageFieldsToMailboxes(db);
    }

    /**
     * Called from the 54 step. resetNotifiedFlagForUnseenMessages wraps its updates in its own
     * transaction.
     */
    public static void migrateMessageNotifiedFlags(SQLiteDatabase db) {
        resetNotifiedFlagForUnseenMessages(db);
    }

    public static void runLastTouchedTimeMigration(SQLiteDatabase db) {
        addMailboxLastTouchedTime(db);
    }

    public static void runCertAliasMigration(SQLiteDatabase db) {
        addHostAuthCertAlias(db);
    }

    public static void migrateQuickResponseTable(SQLiteDatabase db) {
        addQuickResponseTable(db);
    }

    public static void migrateImapFlags(SQLiteDatabase db) {
        setImapAccountFlags(db);
    }

    public static void migrateAddressLists(SQLiteDatabase db) {
        splitMessageAddressLists(db);
    }

    /**
     * Reads preferences_default_reminder as a string, defaulting to "10", and writes it to every
     * account with no WHERE clause. The text lands in an integer column, where SQLite's affinity
     * stores a numeric string such as "15" as the integer 15.
     */
    public static void setDefaultReminderTime(Context context, SQLiteDatabase db) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zalrenex.maas360.calendar_preferences", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String reminderTime = sharedPreferences.getString("preferences_default_reminder", String.valueOf(10));
            ContentValues values = new ContentValues();
            values.put("defaultReminderTimeMins", reminderTime);
            db.update("Account", values, null, null);
        }
    }

    /**
     * Called from the 51 step. Each HostAuth password is replaced with PasswordCipher.encrypt of
     * the stored value, one update per row by _id. The catch sits outside the loop, so one
     * exception ends the pass: rows already updated keep the new value, and later rows keep the
     * old one.
     */
    public static void encryptHostAuthPasswords(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("HostAuth", new String[] {"_id", "password"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                while (cursor.moveToNext()) {
                    // Column positions are looked up by name on each row. One ContentValues
                    // holding only password is reused for every update.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    values.put("password", PasswordCipher.encrypt(cursor.getString(cursor.getColumnIndex("password"))));
                    db.update("HostAuth", values, "_id=?", new String[] {String.valueOf(id)});
                }
            }
            FileLogger.logUpgrade(DATABASE_TAG, "Migrated passwords for 5.32");
        } catch (Exception e) {
            FileLogger.logError(DATABASE_TAG, e, "Error migrating passwords");
            FileLogger.logUpgrade(DATABASE_TAG, "Error migrating passwords");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Decrypts the stored passwords with the old scheme and stores them with the current one. */
    public static void migratePasswordEncryption(Context context, SQLiteDatabase db) {
        FileLogger.logInfo(DATABASE_TAG, "Migrating password encryption");
        Cursor cursor = null;
        try {
            cursor = db.query("HostAuth", new String[] {"_id", "password"}, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // A try per row keeps one bad row from stopping the others: that row keeps its
                    // old value and its id is logged.
                    try {
                        // The stored value is Base64-decoded and decrypted by LegacyPasswordCrypto
                        // with "PBKDF2WithHmacSHA1", 256 and the LegacyPasswordCrypto secret. The
                        // result becomes a String in the platform default charset, which is UTF-8
                        // on Android, and is encrypted again with PasswordCipher.
                        byte[] encrypted = Base64.decode(cursor.getString(cursor.getColumnIndex("password")), Base64.DEFAULT);
                        values.put("password", PasswordCipher.encrypt(new String(LegacyPasswordCrypto.decrypt(context, encrypted,
                                LegacyPasswordCrypto.getSecret(), "PBKDF2WithHmacSHA1", 256, LegacyPasswordCrypto.getSecret()))));
                        db.update("HostAuth", values, "_id=?", new String[] {String.valueOf(id)});
                    } catch (Exception e) {
                        FileLogger.logError(DATABASE_TAG, e, "Error migrating password encryption for HostAuth " + id);
                        FileLogger.logUpgrade(DATABASE_TAG, "Error migrating password encryption for HostAuth " + id);
                    }
                }
            }
            FileLogger.logUpgrade(DATABASE_TAG, "Migrated password encryption");
        } catch (Exception e) {
            FileLogger.logError(DATABASE_TAG, e, "Error migrating password encryption");
            FileLogger.logUpgrade(DATABASE_TAG, "Error migrating password encryption");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Moves failed outbox messages to the sending state and clears the server id of all outbox messages. */
    public static void migrateOutboxMessages(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // The two updates must run in this order. The first picks failed outbox messages by
        // syncServerId "1" among messages in type 4 mailboxes and sets sendingState 1. The second
        // clears syncServerId on every message in those mailboxes, which would erase the marker
        // the first update relies on.
        values.put("sendingState", 1);
        String message = "Moved " + db.update("Message", values,
                "syncServerId=? AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=?)",
                new String[] {"1", String.valueOf(4)}) + " failed outbox messages to new format";
        values.clear();
        values.put("syncServerId", (String) null);
        // The log line joins both row counts, for example "Moved 2 failed outbox messages to new
        // format and 5 total outbox messages reset serverId to null."
        message = message + " and " + db.update("Message", values,
                "mailboxKey IN (SELECT _id FROM Mailbox WHERE type=?)", new String[] {String.valueOf(4)})
                + " total outbox messages reset serverId to null.";
        FileLogger.logUpgrade(DATABASE_TAG, message);
        FileLogger.logInfo(DATABASE_TAG, message);
    }

    /**
     * Reads batterySaverInfo of account 1 only and copies its mShowUnstableNetworkNotification
     * into MailPreferences. With no account 1, nothing changes. Any exception, including one while
     * parsing the JSON, is logged and the cursor is closed.
     */
    public static void migrateUnstableNetworkSetting(Context context, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("Account", new String[] {"batterySaverInfo"}, "_id=?",
                    new String[] {String.valueOf(1L)}, null, null, null);
            if (cursor.moveToFirst()) {
                BatterySaverInfo info = BatterySaverInfo.fromJson(cursor.getString(0));
                MailPreferences.getInstance(context).setUnstableNetworkDetectionEnabled(info.mShowUnstableNetworkNotification);
            }
        } catch (Exception e) {
            FileLogger.logWarning(DATABASE_TAG, e, "Exception migrating unstable network detection setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Moves file-based certificate overrides into Untrustedservercert. If loading fails, the map
     * stays empty and no rows are inserted. commonName stores the certificate's subject DN name,
     * not the override's host. status is 1 for trusted and 3 otherwise, and a certificate whose
     * encoding fails is logged and skipped. The override file is deleted after the loop.
     */
    public static void migrateUntrustedServerCerts(Context context, SQLiteDatabase db) {
        Map<String, CertOverride> certs = new HashMap<>();
        try {
            certs = CertOverride.load(context);
        } catch (Exception e) {
            FileLogger.logUpgrade(DATABASE_TAG, "migrateUntrustedServerCertToDb:", e);
        }
        Iterator<CertOverride> iterator = certs.values().iterator();
        while (iterator.hasNext()) {
            CertOverride cert = iterator.next();
            FileLogger.logDebug(DATABASE_TAG, "old cn is " + cert.host + " and new cn is " + cert.certificate.getSubjectDN().getName());
            ContentValues values = new ContentValues();
            values.put("commonName", cert.certificate.getSubjectDN().getName());
            try {
                values.put("certData", cert.certificate.getEncoded());
            } catch (CertificateEncodingException e) {
                FileLogger.logUpgrade(DATABASE_TAG, "failed to read cert data from file: cn: " + cert.host + ", "
                        + (cert.trusted ? "accepted" : "rejected") + " Skip it");
                continue;
            }
            values.put("status", cert.trusted ? 1 : 3);
            db.insert("Untrustedservercert", null, values);
        }
        PimDataMigrator.deleteUserCertOverrideFile(context);
    }

    /**
     * Each stored entry may list several host names joined by commas, and every name becomes its
     * own row. Names are lowercased with Locale.ENGLISH so the result does not depend on the
     * device locale. Example: hostNames "A,B" with accepted true inserts "a" and "b", both with
     * status 1; accepted false gives status 3. The override file is deleted after the loop.
     */
    public static void migrateUnverifiedHostNames(Context context, SQLiteDatabase db) {
        Map<String, UnverifiedHostName> hosts = new HashMap<>();
        try {
            hosts = UnverifiedHostName.loadAll(context);
        } catch (Exception e) {
            FileLogger.logUpgrade(DATABASE_TAG, "migrateUnverifiedHostNameToDb:", e);
        }
        Iterator<UnverifiedHostName> iterator = hosts.values().iterator();
        while (iterator.hasNext()) {
            UnverifiedHostName host = iterator.next();
            ContentValues values = new ContentValues();
            FileLogger.logDebug(DATABASE_TAG, "host name is " + host.hostNames);
            String[] names = host.hostNames.split(",");
            for (String name : names) {
                FileLogger.logDebug(DATABASE_TAG, "name is " + name);
                values.put("hostName", name.toLowerCase(Locale.ENGLISH));
                values.put("status", host.accepted ? 1 : 3);
                db.insert("Unverifiedhostname", null, values);
            }
        }
        PimDataMigrator.deleteHostnameOverrideFile(context);
    }

    /** Fills the collation columns of existing recents. */
    public static void populateRecentsCollationKeys(SQLiteDatabase db) {
        Cursor cursor = db.query("Recents", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                String email = cursor.getString(cursor.getColumnIndex("email"));
                if (TextUtils.isEmpty(displayName)) {
                    displayName = email;
                }
                String firstChar;
                byte[] collationKey;
                if (!TextUtils.isEmpty(displayName)) {
                    firstChar = StringConverter.normalize(displayName.substring(0, 1)).toUpperCase();
                    if (!Character.isLetter(firstChar.codePointAt(0))) {
                        firstChar = "#";
                    }
                    collationKey = CollatorProvider.getCollator().getCollationKey(firstChar + displayName).toByteArray();
                } else {
                    firstChar = null;
                    collationKey = null;
                }
                ContentValues values = new ContentValues();
                values.put("collation_key", collationKey);
                values.put("collation_first_char", firstChar);
                db.update("Recents", values, "_id=?", new String[] {Long.toString(id)});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts with a correlated subquery per mailbox: a mailbox whose _id appears as mailboxKey on
     * 12 Message rows gets messageCount 12, and one with none gets 0. Only Message is counted, not
     * the mirror tables.
     */
    public static void updateMailboxMessageCounts(SQLiteDatabase db) {
        db.execSQL("update Mailbox set messageCount= (select count(*) from Message where mailboxKey = Mailbox._id)");
    }

    /**
     * Called from the 62 step. LogonHoursInfo.fromPolicies(context, false) supplies the value. Its
     * JSON, or NULL when it returns null, is written to account 1 and to every account whose
     * delegateParentId is 1.
     */
    public static void upgradeLogonHoursInfoFromPolicies(Context context, SQLiteDatabase db) {
        LogonHoursInfo info = LogonHoursInfo.fromPolicies(context, false);
        String logonHoursJson;
        if (info != null) {
            logonHoursJson = info.toJson();
            FileLogger.logInfo(DATABASE_TAG, "Upgrading logon hours info to new format: " + info);
        } else {
            FileLogger.logInfo(DATABASE_TAG, "Logon hours info was null in policy");
            logonHoursJson = null;
        }
        ContentValues values = new ContentValues();
        values.put("logonHoursInfo", logonHoursJson);
        db.update("Account", values, "_id=? OR delegateParentId=?",
                new String[] {String.valueOf(1L), String.valueOf(1L)});
    }

    /**
     * Used by the pre-5 path of onUpgrade. An SQLException from the drop is swallowed so that a
     * missing table does not block the create; the same pattern holds for the other recreate
     * methods.
     */
    public static void recreateAccountTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table Account");
        } catch (SQLException e) {
        }
        createAccountTable(db);
    }

    /**
     * Drops Attachment if possible and rebuilds it with its messageKey index.
     */
    public static void recreateAttachmentTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table Attachment");
        } catch (SQLException e) {
        }
        createAttachmentTable(db);
    }

    /**
     * Sets resetFlags to 1031 on every account whose serverName equals either of the two fixed
     * names; other accounts are untouched.
     */
    public static void resetEwsAccountFlags(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("resetFlags", 1031);
        db.update("Account", values, "serverName=? OR serverName=?",
                new String[] {"MaaS360_Microsoft_EWS_Office365", "MaaS360_Microsoft_EWS_ExchangeOnPrem"});
    }

    /**
     * Drops HostAuth if possible and rebuilds it in its current shape.
     */
    public static void recreateHostAuthTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table HostAuth");
        } catch (SQLException e) {
        }
        createHostAuthTable(db);
    }

    /**
     * Drops Mailbox if possible and rebuilds it with its indexes and delete trigger.
     */
    public static void recreateMailboxTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table Mailbox");
        } catch (SQLException e) {
        }
        createMailboxTable(db);
    }

    /**
     * The three drops share one try: if the first one throws, the other two are not attempted
     * before createMessageTables runs.
     */
    public static void recreateMessageTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table Message");
            db.execSQL("drop table Message_Updates");
            db.execSQL("drop table Message_Deletes");
        } catch (SQLException e) {
        }
        createMessageTables(db);
    }

    /**
     * Called from the 49 step. Every account gets a freshly built default BatterySaverInfo JSON,
     * one update per _id, so the logged count is 1 per account. An exception stops the loop and is
     * logged, and accounts updated before it keep their value.
     */
    public static void initBatterySaverInfo(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("Account", new String[] {"_id"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String[] accountId = {cursor.getString(0)};
                String batterySaverInfo = new BatterySaverInfo().toJson();
                ContentValues values = new ContentValues();
                values.put("batterySaverInfo", batterySaverInfo);
                String message = "Updated battery saver info for "
                        + db.update("Account", values, "_id=?", accountId) + " accounts";
                FileLogger.logUpgrade(DATABASE_TAG, message);
                FileLogger.logInfo(DATABASE_TAG, message);
            }
        } catch (Exception e) {
            FileLogger.logWarning(DATABASE_TAG, e, "Exception updating battery saver info");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same per-account pattern with a default LogonHoursInfo JSON, called from the 60 step right
     * after logonHoursInfo is added.
     */
    public static void initLogonHoursInfo(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("Account", new String[] {"_id"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String[] accountId = {cursor.getString(0)};
                String logonHoursInfo = new LogonHoursInfo().toJson();
                ContentValues values = new ContentValues();
                values.put("logonHoursInfo", logonHoursInfo);
                String message = "Updated logon hours info for "
                        + db.update("Account", values, "_id=?", accountId) + " accounts";
                FileLogger.logUpgrade(DATABASE_TAG, message);
                FileLogger.logInfo(DATABASE_TAG, message);
            }
        } catch (Exception e) {
            FileLogger.logWarning(DATABASE_TAG, e, "Exception updating logon hours info");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same per-account pattern with a default SMIMESettingsInfo JSON, called from the 52 step.
     * resetAdditionalAccountsSmimeSettings later writes the same default to every account except
     * _id 1 in one update.
     */
    public static void initSmimeSettings(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("Account", new String[] {"_id"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String[] accountId = {cursor.getString(0)};
                String smimeSettings = new SMIMESettingsInfo().toJson();
                ContentValues values = new ContentValues();
                values.put("smimeSettings", smimeSettings);
                String message = "Updated SMIME settings info for "
                        + db.update("Account", values, "_id=?", accountId) + " accounts";
                FileLogger.logUpgrade(DATABASE_TAG, message);
                FileLogger.logInfo(DATABASE_TAG, message);
            }
        } catch (Exception e) {
            FileLogger.logWarning(DATABASE_TAG, e, "Exception updating SMIME settings info");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Sets notifyOnNewEmail from bit 0x1 of the account flags. */
    public static void initNotifyOnNewEmail(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("Account", new String[] {"_id", "flags"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String[] accountId = {cursor.getString(0)};
                long flags = cursor.getLong(1);
                ContentValues values = new ContentValues();
                // Keeps only the lowest bit, replacing the default 1 set by the ALTER in the 52
                // step: flags 0x5 stores 1 and flags 0x4 stores 0.
                values.put("notifyOnNewEmail", flags & 1L);
                String message = "Updated notifyOnNewEmail field for "
                        + db.update("Account", values, "_id=?", accountId) + " accounts";
                FileLogger.logUpgrade(DATABASE_TAG, message);
                FileLogger.logInfo(DATABASE_TAG, message);
            }
        } catch (Exception e) {
            FileLogger.logWarning(DATABASE_TAG, e, "Exception updating notifyOnNewEmail field");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Sets the auto sync flag (0x200000) on every account. */
    public static final void enableAutoSyncFlag(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("Account", new String[] {"_id", "flags"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String[] accountId = {cursor.getString(0)};
                long flags = cursor.getLong(1);
                ContentValues values = new ContentValues();
                // The OR keeps every other bit: flags 0x1 becomes 0x200001, and an account that
                // already carries 0x200000 is rewritten with the same value.
                values.put("flags", flags | 0x200000L);
                String message = "Updated enableAutoSync field for "
                        + db.update("Account", values, "_id=?", accountId) + " accounts";
                FileLogger.logUpgrade(DATABASE_TAG, message);
                FileLogger.logInfo(DATABASE_TAG, message);
            }
        } catch (Exception e) {
            FileLogger.logWarning(DATABASE_TAG, e, "Exception updating auto sync master setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Copies each account's sync interval to its automatically synced folders. */
    public static final void updateFolderSyncIntervals(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // syncInterval is declared text on Account but integer on Mailbox; here it is read
            // with getInt and written back as an int. For each account, the match covers mailboxes
            // of types 0, 65, 66, 67, 71, 72 and 73, plus any mailbox with userEnabledAutoSync 1.
            cursor = db.query("Account", new String[] {"_id", "syncInterval"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String[] accountId = {cursor.getString(0)};
                int syncInterval = cursor.getInt(1);
                ContentValues values = new ContentValues();
                values.put("syncInterval", syncInterval);
                String message = "Updated folder sync intervals for " + db.update("Mailbox", values,
                        "accountKey=? and (type=0 or type=66 or type=72 or type=73 or type=65 or type=71 or type=67 or userEnabledAutoSync=1)",
                        accountId) + " folders";
                FileLogger.logUpgrade(DATABASE_TAG, message);
                FileLogger.logInfo(DATABASE_TAG, message);
            }
        } catch (Exception e) {
            FileLogger.logWarning(DATABASE_TAG, e, "Exception updating folder sync intervals");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Copies the notified message id and count of each account to its inbox. */
    public static void copyNotifiedMessageFieldsToMailboxes(SQLiteDatabase db) {
        // limit is null, so every account is read. values is cleared per account and filled with
        // that account's two values, which go to its type 0 mailboxes. Example: account 3 with
        // notifiedMessageId 880 and count 2 sets lastNotifiedMessageKey 880 and
        // lastNotifiedMessageCount 2 on mailboxes with type 0 and accountKey 3.
        Cursor cursor = db.query("Account", new String[] {"_id", "notifiedMessageId", "notifiedMessageCount"},
                null, null, null, null, null, null);
        ContentValues values = new ContentValues();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long accountId = cursor.getLong(0);
                        long notifiedMessageId = cursor.getLong(1);
                        int notifiedMessageCount = cursor.getInt(2);
                        values.clear();
                        values.put("lastNotifiedMessageKey", notifiedMessageId);
                        values.put("lastNotifiedMessageCount", notifiedMessageCount);
                        db.update("Mailbox", values, "type=0 AND accountKey=?", new String[] {Long.toString(accountId)});
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /** Gives each delegate account its own copy of its policy. */
    public static void copyParentPoliciesToDelegates(SQLiteDatabase db) {
        // Delegates are accounts with delegateParentId above 0. For each one, the Policy row named
        // by its policyKey is loaded into a SyncOptions through SyncOptions.CONTENT_PROJECTION and
        // inserted again as a new row, and the new id becomes the delegate's policyKey. A delegate
        // whose policy row is missing keeps its policyKey, and the original Policy row stays in
        // place.
        Cursor accountCursor = db.query("Account", new String[] {"_id", "policyKey"}, "delegateParentId>0", null, null,
                null, null);
        while (accountCursor.moveToNext()) {
            Cursor policyCursor = db.query("Policy", SyncOptions.CONTENT_PROJECTION, "_id=?",
                    new String[] {accountCursor.getString(1)}, null, null, null);
            if (policyCursor.moveToFirst()) {
                SyncOptions policy = new SyncOptions();
                policy.loadFromCursor(policyCursor);
                long policyId = db.insert("Policy", null, policy.toContentValues());
                ContentValues values = new ContentValues();
                values.put("policyKey", policyId);
                db.update("Account", values, "_id=?", new String[] {accountCursor.getString(0)});
            }
            policyCursor.close();
        }
        accountCursor.close();
    }

    /** Marks unread messages newer than the last seen message of their mailbox as not notified. */
    public static final void resetNotifiedFlagForUnseenMessages(SQLiteDatabase db) {
        // A mailbox whose lastSeenMessageKey reads as 0 or less is skipped. Otherwise, in all
        // three message tables, unread rows of that mailbox with _id above the key get
        // messageNotified 0. Example: lastSeenMessageKey 120 marks unread message 121, but not
        // message 119 or a read message 125.
        ContentValues values = new ContentValues();
        values.put("messageNotified", 0);
        Cursor cursor = db.query("Mailbox", new String[] {"_id", "lastSeenMessageKey"}, null, null, null, null, null);
        try {
            // All updates run in one transaction. setTransactionSuccessful is reached only after
            // the whole loop, so an exception makes endTransaction in finally roll back every
            // update made here. The query itself runs before the transaction begins.
            db.beginTransaction();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long mailboxId = cursor.getLong(0);
                    long lastSeenMessageKey = cursor.getLong(1);
                    if (lastSeenMessageKey > 0L) {
                        String[] args = {Long.toString(mailboxId), Long.toString(lastSeenMessageKey)};
                        db.update("Message", values, "mailboxKey=? AND _id>? AND flagRead=0", args);
                        db.update("Message_Updates", values, "mailboxKey=? AND _id>? AND flagRead=0", args);
                        db.update("Message_Deletes", values, "mailboxKey=? AND _id>? AND flagRead=0", args);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Only rows whose flagSnoozed is exactly 1 are reset. The three updates are not in a
     * transaction, so a failure midway leaves the earlier tables cleared.
     */
    public static final void clearSnoozedFlags(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        try {
            values.put("flagSnoozed", 0);
            db.update("Message", values, "flagSnoozed=?", new String[] {"1"});
            db.update("Message_Updates", values, "flagSnoozed=?", new String[] {"1"});
            db.update("Message_Deletes", values, "flagSnoozed=?", new String[] {"1"});
        } catch (Exception e) {
            FileLogger.logUpgrade(DATABASE_TAG, "Cleared snoozed flag failed");
            FileLogger.logError(DATABASE_TAG, e, "Cleared snoozed flag failed");
        }
    }
}
