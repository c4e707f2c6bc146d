/*
 * Pushes local email changes to an Exchange mailbox through the EWS client library and applies
 * server changes to the local email provider. On the outbound side, sync() reads the updated and
 * pending-delete rows for the mailbox, binds each changed message to send read and favorite flags,
 * deletes items on the server, and queues moves as one account request. On the inbound side,
 * applyChange() sends each server change to an add, update, delete or read-flag handler. Those
 * handlers only collect work into the four public list fields. needsResync() must run afterwards:
 * it writes that collected work as one provider batch under the account's sync lock, advances the
 * sync key only on success, and empties the lists. getChanges() and collectItems() group server
 * items into fetch batches, and buildMessage() with loadMimeBody() and addMeetingInfo() turns a
 * fetched EWS item into a provider message.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertyBag;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.MessageDisposition;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AffectedTaskOccurrence;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceValidationException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.core.service.ServiceObject;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.MeetingRequest;
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.core.service.schema.MeetingMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.MeetingRequestSchema;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.ExtendedProperty;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.MimeContent;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.sync.Change;
import microsoft.exchange.webservices.data.sync.ChangeCollection;
import microsoft.exchange.webservices.data.sync.ItemChange;
import microsoft.exchange.webservices.data.util.TimeZoneUtils;

/**
 * Syncs email messages, read flags, and calendar data.
 */
public class EmailSyncAdapter extends ExchangeSyncSource {

    /**
     * Log tag passed to every FileLogger call in this class.
     */
    public static final String TAG = "Ty";

    /** The list of messages to add in this sync. */
    public final ArrayList<Account2.EmailMessage2> addedMessages =
            new ArrayList<Account2.EmailMessage2>();

    /** The list of message IDs to delete in this sync. */
    public final ArrayList<Long> deletedItemIds = new ArrayList<Long>();

    /** The list of messages to change read flag in this sync. */
    public final ArrayList<MessageSyncHelper.ReadFlagChange> readFlagChanges =
            new ArrayList<MessageSyncHelper.ReadFlagChange>();

    /** The list of messages to change favorite flag in this sync. */
    public final ArrayList<MessageSyncHelper.FavoriteFlagChange> favoriteFlagChanges =
            new ArrayList<MessageSyncHelper.FavoriteFlagChange>();

    /** This would be used for querying emails in email provider */
    public final String mailboxKeyFilter;

    /** The extended property for favorite messages. */
    public static final ExtendedPropertyDefinition favoriteDefinition =
            new ExtendedPropertyDefinition(4240, MapiPropertyType.Integer);

    /**
     * Creates an adapter that syncs emails for the given sync service.
     * 
     * @param service - service for which emails need to be synced.
     */
    public EmailSyncAdapter(EwsSyncService service) {
        super(service);
        // Decimal form of the mailbox id, used to limit server-id lookups to this mailbox. For
        // example, mailbox 42 gives "42". It reads mailbox, so it must come after
        // super(service).
        mailboxKeyFilter = Long.toString(mailbox.id);
    }

    /**
     * Outbound pass for this mailbox: flag changes, deletes and moves made locally are sent to the
     * server, then local bookkeeping is updated. The result is false on every path through the
     * method.
     */
    @Override
    public boolean sync(ExchangeService service) {
        // Mailboxes of type 3 or 4 are skipped entirely: nothing is queried or sent for them and
        // the method just returns false.
        if (mailbox.type != 3
                && mailbox.type != 4) {
            ContentResolver resolver = context.getContentResolver();

            Uri messagesUri = Account2.EmailMessage2.UPDATED_CONTENT_URI;
            // Rows from the updated table hold a snapshot of each changed message for this
            // mailbox. The loop below reads the local id from column 0, the snapshot read flag
            // from column 4, the favorite flag from column 6 and the mailbox key from column 9.
            Cursor c =
                    resolver.query(messagesUri, Account2.EmailMessage2.SYNC_STATE_PROJECTION,
                            "mailboxKey=" + mailbox.id, null,
                            null);

            // Messages that are pending deletion on the server.
            Uri pendingDeletesUri = Account2.EmailMessage2.DELETED_CONTENT_URI;
            // Pending-delete rows give the local id in column 0 and the server id in column 11.
            Cursor d =
                    resolver.query(pendingDeletesUri, Account2.EmailMessage2.SYNC_STATE_PROJECTION,
                            "mailboxKey=" + mailbox.id, null,
                            null);

            // Flag records that go to MessageSyncHelper after both loops. Each message that was
            // not moved adds exactly two entries, read then favorite, and the failure handler
            // below relies on that pair being last.
            ArrayList<MessageSyncHelper.MessageChange> changeList =
                    new ArrayList<MessageSyncHelper.MessageChange>();
            // Local ids whose pending-delete rows are removed in the batch at the end of the
            // method.
            List<Long> deleteList = new ArrayList<Long>();

            // Move requests as (message id, target mailbox) pairs, sent to the account as one
            // request after the cursors are closed.
            HashSet<EntrySetHolder.Interval> moveRequestList = new HashSet<EntrySetHolder.Interval>();

            try {
                // For each updated row, the current message row is loaded and compared with the
                // snapshot to decide what to send.
                while (c.moveToNext()) {
                    long messageId = c.getLong(0);
                    Uri uri =
                            ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI,
                                    messageId);
                    // The current row is read by position: column 0 is the read flag, 1 the
                    // mailbox key, 2 the server id and 3 the favorite flag.
                    Cursor updateCursor =
                            resolver.query(uri, EmailMessageUtils.SYNC_FIELDS, null, null, null);

                    try {
                        if (updateCursor.moveToFirst()) {
                            String serverId = updateCursor.getString(2);
                            // Without a server id nothing can be bound on the server, so only a
                            // favorite record of 0 is queued. The continue still runs the finally
                            // below, so updateCursor is closed.
                            if (serverId == null) {
                                // No server id: record the favorite flag as cleared.
                                changeList
                                        .add(new MessageSyncHelper.FavoriteFlagChange(messageId, 0));
                                continue;
                            }
                            ItemId edItemId = new ItemId(serverId);
                            int localFavorite = updateCursor.getInt(3);
                            // A flag counts as changed when the current value differs from the
                            // snapshot. For example, current read 1 against snapshot read 0 sets
                            // readChanged to true.
                            boolean favoriteChanged = localFavorite != c.getInt(6);
                            int localRead = updateCursor.getInt(0);
                            boolean readChanged = localRead != c.getInt(4);
                            long cachedMBId = updateCursor.getLong(1);
                            long localMBId = c.getLong(9);
                            // Different mailbox keys mean the message was moved locally. The
                            // current key, cachedMBId, becomes the move target.
                            if (cachedMBId != localMBId) {
                                // This message was moved.
                                if (MessageSyncHelper.hasSourceMessage(contentResolver, messageId)) {
                                    FileLogger
                                            .logInfo(
                                                    TAG,
                                                    "[Sync / Send] Postponing move of message id="
                                                            + messageId
                                                            + " serverId="
                                                            + serverId
                                                            + " newMailbox="
                                                            + cachedMBId
                                                            + " because it is referenced by a forward or reply");
                                } else {
                                    moveRequestList.add(new EntrySetHolder.Interval(messageId, cachedMBId));
                                    FileLogger.logInfo(TAG,
                                            "[Sync / Send] Queuing move on message id=" + messageId
                                                    + " serverId=" + serverId + " newMailbox="
                                                    + cachedMBId);
                                }
                            } else {
                                // Unmoved messages record their current read and favorite values,
                                // always as two entries in this order.
                                changeList.add(new MessageSyncHelper.ReadFlagChange(messageId,
                                        localRead));
                                changeList.add(new MessageSyncHelper.FavoriteFlagChange(messageId,
                                        localFavorite));
                            }
                            // The server is contacted only when at least one flag differs from the
                            // snapshot. Otherwise no bind or update is made.
                            if (favoriteChanged || readChanged) {
                                // The bind loads only the id, IsRead and the favorite extended
                                // property. Each flag is then compared with the live server value,
                                // so an update is sent only when the server really differs.
                                try {

                                // Load the current flags from the server.
                                EmailMessage message =
                                        EmailMessage.bind(service, edItemId, new PropertySet(
                                                BasePropertySet.IdOnly, EmailMessageSchema.IsRead,
                                                favoriteDefinition));
                                if (readChanged) {
                                    boolean currentRead = message.getIsRead();
                                    // IsRead is set only when the server value differs from the
                                    // local one. Local 1 maps to true and any other value to
                                    // false.
                                    if (currentRead != (localRead == 1)) {
                                        message.setIsRead(localRead == 1);
                                        FileLogger
                                                .logInfo(TAG,
                                                        "[Sync / Send] Sending read flag change on message id="
                                                                + messageId + " serverId="
                                                                + serverId + " newRead="
                                                                + localRead);
                                    } else {
                                        FileLogger.logInfo(TAG,
                                                "Not updating read flag: " + localRead
                                                        + " for message: " + edItemId);
                                    }
                                }
                                if (favoriteChanged) {
                                    boolean currentFavorite = isFavorite(message);
                                    // isFavorite counts only the value 2 as favorite, so local 1
                                    // writes 2 and local 0 writes 0 to keep the two sides
                                    // comparable.
                                    if (currentFavorite != (localFavorite == 1)) {
                                        if (localFavorite == 1) {
                                            message.setExtendedProperty(favoriteDefinition,
                                                    2); // Mark as Favorite (flagStatus=2)
                                        } else {
                                            message.setExtendedProperty(favoriteDefinition, 0); // Mark as Not Favorite (flagStatus=0)
                                        }
                                        FileLogger
                                                .logInfo(TAG,
                                                        "[Sync / Send] Sending favorite flag change on message id="
                                                                + messageId + " serverId="
                                                                + serverId + " newFavorite="
                                                                + localFavorite);
                                    } else {
                                        FileLogger.logInfo(TAG,
                                                "Not updating favorite flag: " + localFavorite
                                                        + " for message: " + edItemId);
                                    }
                                }
                                // updateItem runs only when a setter above made the message dirty.
                                // It saves without sending, overwrites server-side conflicts, and
                                // targets this mailbox's folder.
                                if (message.isDirty() && !message.isNew()) {
                                    FolderId folderId = new FolderId(mailbox.serverId);
                                    service.updateItem(message, folderId,
                                            ConflictResolutionMode.AlwaysOverwrite,
                                            MessageDisposition.SaveOnly, null);
                                }
                                } catch (Exception ex) {
                                    // Reached when the bind, a setter or the update throws, after
                                    // at least one flag was seen as changed.
                                    FileLogger.logError(TAG, ex, "Exception in updating item id ", serverId);
                                    // Keep the local flags unsynced so they are sent again next sync.
                                    if (cachedMBId == localMBId) {
                                        // For an unmoved message the last two entries are exactly
                                        // the read and favorite records added above, so two
                                        // removals from the end drop only them. A moved message
                                        // added no records, so nothing is removed.
                                        changeList.remove(changeList.size() - 1);
                                        changeList.remove(changeList.size() - 1);
                                    }
                                }

                            }
                        } else {
                            // When the message row no longer exists, only a favorite record of 0
                            // is queued for that id.
                            changeList
                                    .add(new MessageSyncHelper.FavoriteFlagChange(messageId, 0));
                        }
                    } finally {
                        // Runs on every exit from the row, including the continue for a missing
                        // server id.
                        updateCursor.close();
                    }
                }

                // Server deletes: each pending-delete row that has a server id is deleted on the
                // server.
                while (d.moveToNext()) {
                    long messageId = d.getLong(0);
                    String serverId = d.getString(11);
                    // Rows without a server id are not added to deleteList, so their
                    // pending-delete rows stay and are read again on the next call.
                    if (serverId == null) {
                        continue;
                    }
                    try {
                        FileLogger.logInfo(TAG, "[Sync / Send] Sending delete for message id="
                                + messageId + " serverId=" + serverId);
                        ItemId itemId = new ItemId(serverId);
                        DeleteMode mode;
                        // Mailbox type 6, or an account whose security mode is 2, gets a permanent
                        // delete. All other mailboxes move the item to Deleted Items.
                        if (mailbox.type == 6
                                || emailAccount.getSecurityMode() == 2) {
                            mode = DeleteMode.HardDelete;
                        } else {
                            mode = DeleteMode.MoveToDeletedItems;
                        }
                        // No meeting cancellations are sent, and every occurrence of a recurring
                        // task is affected.
                        service.deleteItem(itemId, mode, SendCancellationsMode.SendToNone,
                                AffectedTaskOccurrence.AllOccurrences);
                        deleteList.add(messageId);
                    } catch (ServiceResponseException ex) {
                        // An error answer from the server still counts as handled for the local
                        // row.
                        FileLogger.logError(TAG, ex, "Exception in deleting item id ", serverId);
                        // Even if item is not deleted from server proceed with local deletion.
                        deleteList.add(messageId);
                    } catch (Exception ex) {
                        // Any other failure leaves the id out of deleteList, so the pending-delete
                        // row stays for a later sync.
                        FileLogger.logError(TAG, ex, "Exception in deleting item id ", serverId);
                    }
                }
            } catch (Exception ex) {
                // An exception that escapes the per-row handlers ends both loops early. The
                // records and ids collected so far are still processed below.
                FileLogger.logError(TAG, ex);
            } finally {
                // Both cursors are closed on every path, including the early exit for a failed
                // row.
                c.close();
                d.close();
            }

            // All queued moves go to the account as a single EntrySetHolder request, and only when
            // at least one was queued.
            if (!moveRequestList.isEmpty()) {
                // enqueue a move request.
                EntrySetHolder setHolder = new EntrySetHolder(moveRequestList);
                account.enqueueRequest(setHolder);
            }
            // The collected flag records go to MessageSyncHelper with this mailbox, even when the
            // list is empty.
            MessageSyncHelper.processPendingChanges(contentResolver, mailbox, changeList);

            // Delete the items from PENDING_DELETE_URI locally.
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<ContentProviderOperation>();
            // Each delete targets the row under DELETED_CONTENT_URI, which is the pending-delete
            // record, not the message row.
            for (long messageid : deleteList) {
                operations.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(Account2.EmailMessage2.DELETED_CONTENT_URI,
                                messageid)).build());
            }
            try {
                // Batch failures are ignored. Any rows left behind are queried again on the next
                // sync.
                context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", operations);
            } catch (RemoteException e) {
                // do nothing really.
            } catch (OperationApplicationException e) {
                // this too.
            }

        }
        // Every path through sync returns false.
        return false;
    }

    /**
     * Translates the importance enumeration from the EWS client library to the
     * Android provider value.
     * 
     * @param message The EWS message.
     * @return The Android provider value.
     */
    public final int getImportanceValue(EmailMessage message) {
        // Stays Normal if reading the importance throws, which maps to 1 below.
        Importance importance = Importance.Normal;

        try {
            importance = message.getImportance();
        } catch (Exception ex) {
        }

        // Low maps to 0, Normal and any other value to 1, High to 2.
        switch (importance) {
            case Low:
                return 0;

            case High:
                return 2;

            case Normal:
            default:
                return 1;
        }
    }

    /**
     * getPropertySet() builds a new set on each call, so adding Body here does not change the set
     * used for other batches.
     */
    public PropertySet getBodyPropertySet() throws Exception {
        PropertySet propSet = getPropertySet();
        propSet.add(ItemSchema.Body);
        return propSet;
    }

    /**
     * Determines whether this meeting is an all day event.
     * 
     * @param meetingRequest The meeting request.
     * @return True if this is an all day event; otherwise, false.
     */
    public final boolean isAllDayEvent(MeetingRequest meetingRequest) {
        // Stays false when reading the property throws ServiceLocalException.
        boolean allDayEvent = false;
        try {
            allDayEvent = meetingRequest.getPropertyBag()
                    .<Boolean>getObjectFromPropertyDefinition(AppointmentSchema.IsAllDayEvent);
        } catch (ServiceLocalException ex) {
        }

        return allDayEvent;
    }

    /**
     * Determines whether this item is flagged as a favorite by looking for the
     * {@code PidTagFlagStatus} MAPI property.
     * 
     * @param item The item to check.
     * @return True if this item is flagged as a favorite; otherwise, false.
     */
    public final boolean isFavorite(Item item) {
        // Any exception while reading the extended properties counts as not favorite.
        ComplexPropertyCollection<ExtendedProperty> extendedProperties = null;
        try {
            extendedProperties = (ComplexPropertyCollection<ExtendedProperty>) item
                    .getExtendedProperties();
        } catch (Exception e) {
            return false;
        }

        boolean flagValue = false;
        if (extendedProperties == null) {
            return false;
        } else {
            // Only the first property matching favoriteDefinition is checked. A value of exactly 2
            // means favorite, and any other value, such as 0 or 1, leaves the result false.
            for (ExtendedProperty property : extendedProperties) {
                if (favoriteDefinition.equals(property.getPropertyDefinition())) {
                    if (2 == (Integer) property.getValue())
                        flagValue = true;
                    break;
                }
            }
        }

        return flagValue;
    }

    /**
     * Determines whether the Item object is a valid email with a unique id.
     * 
     * @param item The Item object.
     * @return True if this item is a valid email; otherwise, false.
     */
    public final boolean isValidEmail(Item item) {
        // A null item also fails instanceof and returns false.
        if (!(item instanceof EmailMessage)) {
            return false;
        } else {
            try {
                EmailMessage message = (EmailMessage) item;
                // getId() can throw an exception
                String uniqueId = message.getId().getUniqueId();
                if (uniqueId == null) {
                    FileLogger.logError(TAG, "unique id missing for email, not loading");
                    return false;
                }
                return true;
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Failed to load email message");
                return false;
            }
        }

    }

    /**
     * Determines if this service object is an item.
     * 
     * @param serviceObject The service object obtained through bind.
     * @return True if the service object is an item; otherwise, false.
     */
    public final boolean isItem(ServiceObject serviceObject) {
        // instanceof is false for null, so a change without a service object is rejected here.
        if (!(serviceObject instanceof Item)) {
            return false;
        }
        return true;
    }

    /**
     * Builds an Email provider message object from an EWS server item.
     * 
     * @param item The EWS server item.
     * @return An Email provider message object.
     * @throws ServiceValidationException
     */
    public Account2.EmailMessage2 buildMessage(Item item) throws Exception {

        // Non-email items and items with no unique id produce null, which addEmail checks before
        // saving.
        if (!isValidEmail(item)) {
            return null;
        }
        EmailMessage message = (EmailMessage) item;
        Account2.EmailMessage2 result = new Account2.EmailMessage2();
        result.accountKey = emailAccount.id;
        result.mailboxKey = mailbox.id;
        result.serverId = message.getId().getUniqueId();
        EmailAddress emailAddress;
        // Each header field is read in its own try, so a property that fails to load only logs a
        // warning and leaves that one field at its default.
        try {
            emailAddress = message.getFrom();
            if (emailAddress != null) {
                result.fromList = new ContactPair(emailAddress).toString();
                result.displayName = emailAddress.getName();
            }
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get From address for email: " + result.serverId);
        }
        try {
            result.toList =
                    ContactPair.pack(ContactPair.toPairs(message.getToRecipients()));
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get To address for email: " + result.serverId);
        }
        try {
            emailAddress = message.getSender();
            // sentBy is set only when the Sender differs from the From address, for a message sent
            // on someone's behalf.
            if (emailAddress != null && !ContactPair.isSameAddress(emailAddress, message.getFrom())) {
                result.sentBy = new ContactPair(emailAddress).toString();
            }
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get Sender address for email: " + result.serverId);
        }
        try {
            result.ccList =
                    ContactPair.pack(ContactPair.toPairs(message.getCcRecipients()));
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get CC address for email: " + result.serverId);
        }
        try {
            result.bccList =
                    ContactPair.pack(ContactPair.toPairs(message.getBccRecipients()));
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get BCC address for email: " + result.serverId);
        }
        try {
            result.replyToList =
                    ContactPair.pack(ContactPair.toPairs(message.getReplyTo()));
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get ReplyTo address for email: " + result.serverId);
        }
        try {
            result.timeStamp = message.getDateTimeReceived().getTime();
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get Timestamp for email: " + result.serverId);
        }
        try {
            result.subject = message.getSubject();
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get Subject for email: " + result.serverId);
        }
        // Unlike the fields above, this read is not guarded, so a failure here propagates out of
        // buildMessage.
        result.flagRead = message.getIsRead();

        result.importance = getImportanceValue(message);
        result.flagFavorite = isFavorite(message);
        try {
            result.threadTopic = message.getConversationTopic();
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get ThreadTopic for email: " + result.serverId);
        }
        try {
            String itemClass = message.getItemClass();
            // Canceled meetings set bit 8 and meeting requests set bit 4, ORed in so any other
            // bits stay. A null class makes equals throw, and the catch logs it.
            if (itemClass.equals("IPM.Schedule.Meeting.Canceled")) {
                result.flags |= 8;
            } else if (itemClass.equals("IPM.Schedule.Meeting.Request")) {
                result.flags |= 4;
            }
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex,
                    "Exception trying to get ItemClass for email: " + result.serverId);
        }

        // When the server gives no conversation topic, the thread topic is derived from the
        // subject with its reply prefix stripped.
        if (!TextUtils.isEmpty(result.subject) && TextUtils.isEmpty(result.threadTopic)) {
            result.threadTopic = EmailMessageUtils.stripReplyPrefix(result.subject);
        }

        // Collect the attachment information of the message
        result.attachments =
                parseAttachments(account, cache, message, result);

        // The body is loaded after attachments are parsed. When MIME content exists, loadMimeBody
        // replaces result.attachments with a fresh list.
        loadMimeBody(message, result);
        // Meeting info comes last because addMeetingInfo reads the subject and the loaded text or
        // html.
        if (message instanceof MeetingRequest) {
            addMeetingInfo((MeetingRequest) message, result);
        }
        return result;
    }

    /**
     * Fills the body of emailMessage from the EWS body and from the MIME content. Both are read
     * independently, and a successful MIME parse runs last, so it overrides the body type and file
     * flag.
     */
    public void loadMimeBody(EmailMessage message, Account2.EmailMessage2 emailMessage) {
        MessageBody messageBody = null;
        try {
            // Left null when the body was not loaded or could not be read.
            messageBody = message.getBody();
        } catch (ServiceLocalException e1) {
        }
        MimeContent mimeContent = null;
        try {
            mimeContent = message.getMimeContent();
        } catch (ServiceLocalException e2) {

        }
        // Check if we got body or nothing
        if (messageBody == null && mimeContent == null) {
            // The body was not downloaded
            emailMessage.flagLoaded = 2;
            emailMessage.text =
                    context.getString(R.string.mime_message_not_downloaded);
            return;
        }

        // An HTML body fills html and a text body fills text, each setting flagLoaded to 1. Any
        // other body type leaves the message unchanged.
        if (messageBody != null) {

            // An HTML body indicates rich text formatting; otherwise, it's
            // plain
            switch (messageBody.getBodyType()) {
                case HTML:
                    emailMessage.html = messageBody.toString();
                    emailMessage.flagLoaded = 1;
                    break;
                // Else we consider body to be PlainText
                case Text:
                    emailMessage.text = messageBody.toString();
                    emailMessage.flagLoaded = 1;
                    break;
            }
        }

        // The raw MIME bytes are parsed into a message, and MessageSyncHelper extracts its parts
        // into emailMessage.
        if (mimeContent != null) { // Mime part
            try {
                Properties props = System.getProperties();
                MailSession session = MailSession.getInstance(props, null);
                InputStream stream = new ByteArrayInputStream(mimeContent.getContent());

                CipherInput mimeMessage = new CipherInput(session, stream);
                // Starts an empty attachment list that the MIME part processing fills, replacing
                // the list built by parseAttachments.
                emailMessage.attachments = new ArrayList<>();
                MessageSyncHelper.processMimePart(context, emailAccount, emailMessage, mimeMessage,
                        true);
                emailMessage.flagLoaded = 1;
                // Next two lines to overwrite any other bodytype or bodyflag set earlier by other
                // parser
                emailMessage.bodyType = 1;
                emailMessage.flagSavedAsFile = 0;

            } catch (Exception e) {
                FileLogger.logError(TAG, e);
                emailMessage.flagLoaded = 2;
                emailMessage.text =
                        context.getString(R.string.mime_message_not_downloaded);
            } catch (OutOfMemoryError oe) { // this could be a very large message
                // Out of memory while parsing: the message is reloaded from its existing local
                // row, found by server id, and then marked loaded with a too-large notice as its
                // text.
                String serverId = emailMessage.serverId;

                FileLogger.logInfo(TAG, "OutofMemoryError during parsing mime body: message ID: "
                        + serverId);
                ContentResolver resolver = context.getContentResolver();

                String where = "syncServerId=?";
                String[] selectionArgs = {
                    serverId
                };
                // lets query the message and read cursor.
                Cursor c =
                        resolver.query(Account2.EmailMessage2.CONTENT_URI,
                                Account2.EmailMessage2.CONTENT_PROJECTION, where,
                                selectionArgs, null);
                // If no local row exists, the message keeps the fields built so far and still gets
                // the too-large notice.
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            emailMessage.loadFromCursor(c);
                        }
                    } finally {
                        c.close();
                    }
                }

                FileLogger.logInfo(TAG,
                        "mark this message as loaded completed, setting FLAG_LOADED_COMPLETE");
                emailMessage.flagLoaded = 1;
                emailMessage.text =
                        context.getString(R.string.mime_message_too_large);
            }
        }
    }

    /**
     * Adds the email provider version of an EWS server email.
     * 
     * @param change The item change.
     * @throws ServiceVersionException
     * @throws ServiceValidationException
     */
    public final void addEmail(ItemChange change) throws Exception {
        // Called for Create changes and when an update finds no local copy. Non-items and items
        // that isPrivate rejects are dropped.
        ServiceObject serviceObject = change.getServiceObject();
        if (!(isItem(serviceObject))) {
            return;
        }
        Item item = (Item) serviceObject;
        String id = item.getId().getUniqueId();
        if (isPrivate(item)) {
            FileLogger.logInfo(TAG,
                    "[Sync / Receive] Not adding email id=" + id + " because it is private.");
            return;
        }

        Cursor cursor = null;
        try {
            // Only the syncServerId column is needed, since the query just tests whether this
            // server id already exists in this mailbox.
            cursor =
                    EmailMessageUtils.queryByServerId(contentResolver, id,
                            new String[] {
                                "syncServerId"
                            },
                            mailboxKeyFilter);
            if (cursor.moveToFirst()) {
                // A Create for a message that already exists locally is handled as an update.
                // updateEmail runs the same query and calls back here only when nothing is found,
                // so the two cannot loop.
                updateEmail(change);
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A null result means the item failed isValidEmail and nothing is added.
        Account2.EmailMessage2 emailMessage = buildMessage(item);
        if (emailMessage != null) {
            int attachmentSize = 0;
            // The total attachment size is used only for the log line below.
            for (Attachment a : item.getAttachments()) {
                attachmentSize += a.getSize();
            }
            FileLogger.logInfo(TAG, "[Sync / Receive] Adding email id=" + emailMessage.serverId
                    + " loaded=" + emailMessage.flagLoaded + " read=" + emailMessage.flagRead
                    + " itemSize=" + item.getSize() + " totalAttachmentSize=" + attachmentSize
                    + " sent=" + new Date(emailMessage.timeStamp));
            // Held here until needsResync writes it to the provider.
            addedMessages.add(emailMessage);
        }
    }

    /**
     * Deletes an email in the Email provider.
     * 
     * @param change The item change.
     */
    public final void deleteEmail(ItemChange change) {
        // Looks up the local id in column 0 of BASIC_PROJECTION, limited to this mailbox. A
        // missing message only logs a warning.
        String id = change.getId().getUniqueId();
        Cursor cursor =
                EmailMessageUtils.queryByServerId(contentResolver, id,
                        EmailMessageUtils.BASIC_PROJECTION,
                        mailboxKeyFilter);
        try {
            if (cursor.moveToFirst()) {
                // Only the id is queued here; the row, its attachments and its body files are
                // removed in needsResync.
                deletedItemIds.add(cursor.getLong(0));
                FileLogger.logInfo(TAG, "[Sync / Receive] Deleting email " + id);
            } else {
                FileLogger.logWarning(TAG,
                        "[Sync / Receive] Cannot delete email " + id
                                + " because it does not exist locally");
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the iCalendar data of the EWS meeting request to the email provider email message.
     * 
     * @param meeting The meeting request.
     * @param message The email provider email message.
     * @throws ServiceValidationException
     */
    public final void addMeetingInfo(MeetingRequest meeting, Account2.EmailMessage2 message)
            throws Exception {
        // Builds a key/value record of the meeting and stores it as the message's meetingInfo
        // string.
        ICalBuilder.ICalBuilderEntry builder = new ICalBuilder.ICalBuilderEntry();

        builder.put("DTSTAMP",
                CollectionUtils.formatDateTime(meeting.getICalDateTimeStamp()));
        builder.put("DTSTART", CollectionUtils.formatDateTime(meeting.getStart()));
        builder.put("DTEND", CollectionUtils.formatDateTime(meeting.getEnd()));
        builder.put("ORGMAIL", new ContactPair(meeting.getOrganizer()).toString());
        builder.put("LOC", meeting.getLocation());
        builder.put("UID", meeting.getICalUid());
        builder.put("RESPONSE", meeting.getIsResponseRequested() ? "1" : "0");

        // A missing start time zone, or one that getAndroidTimeZone cannot map, leaves out the
        // TIMEZONE key.
        TimeZone tz =
                (meeting.getStartTimeZone() != null) ? ExchangeSyncSource
                        .getAndroidTimeZone(meeting.getStartTimeZone().getId()) : null;

        if (tz != null) {
            builder.put("TIMEZONE", tz.getID());
        }

        if (meeting.getIsRecurring()) {
            CalendarEvents.RecurrenceRule recurrenceRule =
                    CalendarEvents.toRecurrenceRule(null,
                            meeting.getRecurrence());
            // RRULE is written, and bit 0x1000000 is set on the message flags, only when the
            // recurrence converts to a non-null rule.
            if ((recurrenceRule != null) && (recurrenceRule.rrule != null)) {
                FileLogger.logDebug(TAG, "EMAIL_RECURRENCE rrule=" + recurrenceRule.rrule);
                builder.put("RRULE", recurrenceRule.rrule);
                message.flags |= 0x1000000;
            }
        }
        boolean allDayEvent = isAllDayEvent(meeting);
        if (allDayEvent) {
            builder.put("ALLDAY", "1");
        }
        // The subject is stored as a custom TITLE field.
        String subject = message.subject;
        // A null subject adds no TITLE key.
        if (subject != null) {
            builder.put("TITLE", subject);
        }

        String iCalRecord = builder.toString();
        message.meetingInfo = iCalRecord;

        // The plain text is used for the snippet when present, otherwise the html.
        String body = message.text;
        if (body == null) {
            body = message.html;
        }
        String snippet = SnippetBuilder.build(body);
        // With no usable body text, the record is parsed back and the location, start, all-day and
        // time zone values are turned into readable event text. That text replaces both text and
        // html.
        if (TextUtils.isEmpty(snippet)) {
            // Create a fake event that contains the info we know
            // Pull out some data we have stashed there
            ICalBuilder ibuilder = new ICalBuilder(iCalRecord);
            ContentValues values = new ContentValues();
            EmailMessageUtils.putNonEmptyString(ibuilder, "LOC", values,
                    "eventLocation");
            String dtstart = ibuilder.get("DTSTART");
            if (!TextUtils.isEmpty(dtstart)) {
                values.put("dtstart",
                        CollectionUtils.parseDateTime(dtstart));
            }
            EmailMessageUtils.putNonEmptyString(ibuilder, "ALLDAY", values,
                    "allDay");
            EmailMessageUtils.putNonEmptyString(ibuilder, "TIMEZONE", values,
                    "eventTimezone");
            Entity entity = new Entity(values);
            String infoString = CalendarEvents.buildMessageText(context, entity, null);
            message.text = infoString;
            message.html =
                    Html.toHtml(new SpannedString(message.text));
        }

        // Only mailbox type 0, with a calendar invite and calendar sync enabled for the account,
        // is checked against local calendar events. A match sets bit 0x40000000.
        if ((mailbox.type == 0)
                && message.hasCalendarInvite() && ExchangeUtils.isCalendarEnabled(emailAccount)) {
            if (CalendarEventMatcher.matches(context, emailAccount, message,
                    true)) {
                message.flags |= 0x40000000;
            }
        }

    }

    /**
     * Changes the read flag of a locally existing email.
     * 
     * @param change The item change.
     * @throws ServiceVersionException
     * @throws ServiceValidationException
     */
    public final void updateReadFlag(ItemChange change) throws Exception {
        // Handles read-flag changes: the server read state is compared with the local flag and a
        // change is queued only when they differ.
        String id = change.getId().getUniqueId();
        boolean read = change.getIsRead();
        int readVal = read ? 1 : 0;
        Cursor cursor =
                EmailMessageUtils.queryByServerId(contentResolver, id,
                        Account2.EmailMessage2.SYNC_STATE_PROJECTION, mailboxKeyFilter);
        try {
            if (cursor.moveToFirst()) {
                FileLogger.logInfo(TAG, "[Sync / Receive] Changing email " + id);
                long messageId = cursor.getLong(0);
                // A message that has become private is queued for local deletion instead of a flag
                // change.
                if (isPrivate(change.getItem())) {
                    FileLogger
                            .logInfo(TAG,
                                    "[Sync / Receive] Deleting email id="
                                            + id
                                            + " because it is private after an update.");
                    deletedItemIds.add(messageId);
                    return;
                }
                // Any local value other than 1 counts as unread. For example, 2 becomes 0, so
                // server unread against local 2 queues nothing.
                int localRead = cursor.getInt(4) == 1 ? 1 : 0;
                if (localRead != readVal) {
                    readFlagChanges
                            .add(new MessageSyncHelper.ReadFlagChange(messageId, readVal));
                }
            } else {
                FileLogger.logWarning(TAG, "[Sync / Receive] Email " + id
                        + " does not exist locally, adding it");
                // A read change for an unknown message falls back to adding it from the change's
                // service object.
                addEmail(change);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Updates an existing email in the Email provider. If the email does not
     * already exist, it is added.
     * 
     * @param change The item change.
     * @throws ServiceVersionException
     * @throws ServiceValidationException
     */
    public final void updateEmail(ItemChange change) throws Exception {
        // Handles Update changes. Only the favorite flag is compared with the local row; other
        // fields of an existing message are not rewritten here.
        ServiceObject serviceObject = change.getServiceObject();
        if (!(isItem(serviceObject))) {
            return;
        }
        Item item = (Item) serviceObject;
        String id = item.getId().getUniqueId();
        boolean favorite = isFavorite(item);
        int favoriteVal = favorite ? 1 : 0;
        Cursor cursor =
                EmailMessageUtils.queryByServerId(contentResolver, id,
                        Account2.EmailMessage2.SYNC_STATE_PROJECTION, mailboxKeyFilter);
        try {
            if (cursor.moveToFirst()) {
                FileLogger.logInfo(TAG, "[Sync / Receive] Changing email " + id);
                long messageId = cursor.getLong(0);
                if (isPrivate(item)) {
                    FileLogger
                            .logInfo(TAG,
                                    "[Sync / Receive] Deleting email id="
                                            + id
                                            + " because it is private after an update.");
                    deletedItemIds.add(messageId);
                    return;
                }
                // Column 6 of the sync-state projection is the local favorite flag. Any value
                // other than 1 counts as 0.
                int localFavorite = cursor.getInt(6) == 1 ? 1 : 0;
                if (localFavorite != favoriteVal) {
                    favoriteFlagChanges.add(new MessageSyncHelper.FavoriteFlagChange(messageId,
                            favoriteVal));
                }
            } else {
                FileLogger.logWarning(TAG, "[Sync / Receive] Email " + id
                        + " does not exist locally, adding it");
                // An update for a message missing locally adds it. addEmail queries by the same
                // server id and filter, so it will not call back into updateEmail.
                addEmail(change);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Applies a change from the EWS server.
     * 
     * @param change The change to apply.
     * @throws ServiceVersionException
     * @throws ServiceValidationException
     */
    @Override
    public void applyChange(Change change) throws Exception {
        // Null changes and non-item changes are logged and dropped. Item changes are dispatched by
        // change type, and the handlers only fill the pending lists.
        if (change == null) {
            FileLogger.logWarning(TAG, "Null change received");
            return;
        }

        if (!(change instanceof ItemChange)) {
            FileLogger.logWarning(TAG, "Change received is not an item change");
            return;
        }

        ItemChange itemChange = (ItemChange) change;
        switch (change.getChangeType()) {
            case Create:
                addEmail(itemChange);
                break;
            case Update:
                updateEmail(itemChange);
                break;
            case Delete:
                deleteEmail(itemChange);
                break;
            case ReadFlagChange:
                updateReadFlag(itemChange);
                break;
            default:
                FileLogger.logWarning(TAG, "The change with type=" + change.getChangeType()
                        + " cannot be processed by EmailSync");
        }
    }

    /**
     * Email sync makes no lookback adjustment before syncing.
     */
    @Override
    public void adjustLookbackBeforeSync() {
    }

    @Override
    public Intent getSyncDoneIntent() {
        // setPackage limits delivery of the broadcast to components in this app's own package.
        Intent intent = new Intent("com.zalrenex.maas360.exchange.EMAIL_SYNC_DONE");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    @Override
    public Intent getSyncInProgressIntent() {
        Intent intent = new Intent("com.zalrenex.maas360.exchange.EMAIL_SYNC_IN_PROGRESS");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    @Override
    public Intent getSyncStartedIntent() {
        Intent intent = new Intent("com.zalrenex.maas360.exchange.EMAIL_SYNC_STARTED");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    @Override
    public void resetSyncState() {
        // Removes this mailbox's local data through MessageSyncHelper.
        MessageSyncHelper.deleteMailboxData(context, emailAccount, mailbox, account);
    }

    /**
     * Writes the work collected by applyChange as one provider batch, then advances the sync key
     * on success. It returns false on every path.
     */
    @Override
    public boolean needsResync(String newSyncKey) {
        boolean success = false;

        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        for (Account2.EmailMessage2 message : addedMessages) {
            // Bodies over 400000 characters are saved to a file and truncated to their first 10000
            // characters. For example, 500000 characters of html are stored in a file, html keeps
            // 10000 characters and flagSavedAsFile becomes 1. Text is checked only when html is
            // null and gives flag 2.
            if ((message.html != null && message.html.length() > 400000)
                    || (message.html == null && message.text != null
                            && message.text.length() > 400000)) {
                EmailBodyStore.saveBody(context, message);

                if (message.html != null) {
                    message.flagSavedAsFile = 1;
                    message.html = message.html.substring(0, 10000);
                } else {
                    message.flagSavedAsFile = 2;
                    message.text = message.text.substring(0, 10000);
                }
            } else {
                message.flagSavedAsFile = 0;
            }
            message.addSaveOps(operations);
        }

        // Collects deleted ids and ids marked read, which are passed to UnreadCountUpdater after a
        // successful batch.
        ArrayList<Long> markDeletedIds = new ArrayList<Long>();
        // The row delete joins the batch, while attachments and body files for the id are removed
        // right away, outside the batch.
        for (Long deletedItemId : deletedItemIds) {
            operations.add(ContentProviderOperation.newDelete(

            ContentUris.withAppendedId(

            Account2.EmailMessage2.CONTENT_URI, deletedItemId)).build());
            AttachmentUtils.deleteAttachmentsByUri(context, emailAccount.id,
                    deletedItemId, Account2.CalendarAttachment.MESSAGE_ID_URI);
            EmailBodyStore.deleteBodyFiles(context, emailAccount.id,
                    deletedItemId);
            markDeletedIds.add(deletedItemId);
        }

        for (MessageSyncHelper.ReadFlagChange read : readFlagChanges) {
            ContentValues cv = new ContentValues();
            cv.put("flagRead", read.flagRead);
            // Marking a message read also sets messageNotified to 2 and adds its id to the
            // unread-count update.
            if (read.flagRead == 1) {
                markDeletedIds.add(read.messageKey);
                cv.put("messageNotified", 2);
            }
            operations.add(ContentProviderOperation
                    .newUpdate(
                            ContentUris.withAppendedId(
                                    Account2.EmailMessage2.CONTENT_URI,
                                    read.messageKey)).withValues(cv).build());
        }
        for (MessageSyncHelper.FavoriteFlagChange favorite : favoriteFlagChanges) {
            ContentValues cv = new ContentValues();
            cv.put("flagFavorite", favorite.flagFavorite);
            operations.add(ContentProviderOperation
                    .newUpdate(
                            ContentUris.withAppendedId(
                                    Account2.EmailMessage2.CONTENT_URI,
                                    favorite.messageKey)).withValues(cv).build());
        }
        // Holding the account sync lock keeps the stopped check and the batch together. A stopped
        // account returns before the lists are cleared and before the sync key moves.
        synchronized (account.getSyncLock()) {
            if (account.isStopped()) {
                return false;
            }

            try {
                // One batch for all adds, deletes and flag updates. RemoteException and
                // OperationApplicationException leave success false.
                contentResolver.applyBatch("com.zalrenex.maas360.email.provider", operations);
                success = true;

            } catch (TransactionTooLargeException e) {
                // Retry the operations in smaller chunks.
                FileLogger.logWarning(TAG,
                        "Transaction failed on fetched messages; retrying...");
                // On a too-large transaction the success of EmailMessageUtils.applyBatch decides
                // the outcome.
                success =
                        EmailMessageUtils.applyBatch(contentResolver, operations);
            } catch (RemoteException e) {
                FileLogger.logError(TAG, e, "Saving fetched changes failed");
            } catch (OperationApplicationException e) {
                FileLogger.logError(TAG, e, "Saving fetched changes failed");
            }
        }

        if (success) {
            // Unread counts are refreshed only after the batch succeeded, using the ids gathered
            // above.
            UnreadCountUpdater tracker = new UnreadCountUpdater(context);
            tracker.update(ArrayConversions.toLongArray(markDeletedIds));
        }

        // The sync key advances only when the batch above succeeded, so failed changes are
        // fetched again on the next sync.
        if (success) {
            setSyncKey(newSyncKey);
        }
        // The lists are cleared whether or not the batch succeeded, so the next round starts
        // empty.
        addedMessages.clear();
        deletedItemIds.clear();
        readFlagChanges.clear();
        favoriteFlagChanges.clear();
        return false;
    }

    @Override
    public List<ChangeBatch> getChanges(ChangeCollection<ItemChange> itemChanges)
            throws Exception {
        // Picks the changed items that still need a body: items with a body or MIME content
        // already loaded are skipped, along with null items.
        List<ChangeBatch> result = new ArrayList<ChangeBatch>();
        List<Item> itemsForBatch = new ArrayList<Item>();
        if (itemChanges != null) {
            for (ItemChange change : itemChanges) {
                Item item = change.getItem();
                if (item == null) {
                    continue;
                }

                PropertyBag propertyBag = item.getPropertyBag();
                // Skip the items for which body or mime content is present.
                if (propertyBag.contains(ItemSchema.Body)
                        || propertyBag.contains(ItemSchema.MimeContent)) {
                    continue;
                }
                int attachmentSize = 0;
                for (Attachment a : item.getAttachments()) {
                    attachmentSize += a.getSize();
                }

                // skip too large files.
                if ((item.getSize() - attachmentSize) < 50000) {
                    itemsForBatch.add(item);
                }
            }
        }
        // All chosen items share one batch fetched with the body property set. With none chosen,
        // the list is empty.
        if (itemsForBatch.size() > 0) {
            ChangeBatch batch = new ChangeBatch(itemsForBatch, getBodyPropertySet());
            result.add(batch);
        }
        return result;
    }

    @Override
    public PropertySet getPropertySet() {
        // Covers every field buildMessage, isFavorite, isAllDayEvent and addMeetingInfo read,
        // including the favorite extended property and Sensitivity. A new set is built on each
        // call.
        return new PropertySet(BasePropertySet.IdOnly, EmailMessageSchema.ToRecipients,
                EmailMessageSchema.From, EmailMessageSchema.Sender,
                EmailMessageSchema.CcRecipients, EmailMessageSchema.BccRecipients,
                EmailMessageSchema.ReplyTo, ItemSchema.DateTimeReceived,
                ItemSchema.Subject, EmailMessageSchema.IsRead, ItemSchema.Importance,
                EmailMessageSchema.ConversationTopic, ItemSchema.ItemClass, ItemSchema.Size,
                ItemSchema.Attachments, favoriteDefinition,
                MeetingMessageSchema.ICalDateTimeStamp, MeetingRequestSchema.Start,
                MeetingRequestSchema.End, MeetingRequestSchema.StartTimeZone,
                MeetingRequestSchema.Organizer, MeetingRequestSchema.Location,
                MeetingMessageSchema.ICalUid, EmailMessageSchema.IsResponseRequested,
                MeetingRequestSchema.IsAllDayEvent, MeetingRequestSchema.IsRecurring,
                MeetingRequestSchema.Recurrence, ItemSchema.Sensitivity);
    }

    @Override
    public List<ChangeBatch> collectItems(ChangeCollection<ItemChange> itemChanges)
            throws Exception {
        // Splits new items by total size: items over 50000 are fetched without a body, and the
        // rest with one. An item of exactly 50000 counts as small.
        List<ChangeBatch> result = new ArrayList<ChangeBatch>();
        List<Item> largeItemsToCreate = new ArrayList<Item>();
        List<Item> smallItemsToCreate = new ArrayList<Item>();

        if (itemChanges != null) {
            for (ItemChange change : itemChanges) {
                if (change.getItem() != null) {
                    if (change.getItem().getSize() > 50000) {
                        largeItemsToCreate.add(change.getItem());
                    } else {
                        smallItemsToCreate.add(change.getItem());
                    }
                }
            }
        }
        // The large-item batch, when present, comes before the small-item batch in the result.
        if (largeItemsToCreate.size() > 0) {
            ChangeBatch batch = new ChangeBatch(largeItemsToCreate, getPropertySet());
            result.add(batch);
        }

        if (smallItemsToCreate.size() > 0) {
            ChangeBatch batch = new ChangeBatch(smallItemsToCreate, getBodyPropertySet());
            result.add(batch);
        }

        return result;
    }
}
