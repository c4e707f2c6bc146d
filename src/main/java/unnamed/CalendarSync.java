/*
 * Keeps a device calendar in step with an Exchange mailbox calendar folder in both directions.
 * Inbound, applyChange routes each item change to addOrUpdateEvent or deleteEvent. Those queue
 * content-provider operations in the shared batch, which flushIfNeeded writes once it grows large
 * and needsResync writes at the end. Outbound, sync first settles dirty exception rows and then
 * runs sendChanges, which creates, updates, deletes or answers appointments on the server.
 * sendChanges records the ids it handled in syncedIds and deletedIds, and cleanup later clears
 * their dirty flags or deletes the rows. The constructor has to find the calendar row first,
 * because every query filters on calendarId.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;

import lombok.SneakyThrows;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.LegacyFreeBusyStatus;
import microsoft.exchange.webservices.data.core.enumeration.property.MeetingResponseType;
import microsoft.exchange.webservices.data.core.enumeration.property.Sensitivity;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsOrCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceObjectPropertyException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceValidationException;
import microsoft.exchange.webservices.data.core.response.GetItemResponse;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.response.CalendarResponseMessage;
import microsoft.exchange.webservices.data.core.service.response.CancelMeetingMessage;
import microsoft.exchange.webservices.data.core.service.response.DeclineMeetingInvitationMessage;
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.Attendee;
import microsoft.exchange.webservices.data.property.complex.AttendeeCollection;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import microsoft.exchange.webservices.data.property.complex.DeletedOccurrenceInfo;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.OccurrenceInfo;
import microsoft.exchange.webservices.data.property.complex.StringList;
import microsoft.exchange.webservices.data.property.complex.time.OlsonTimeZoneDefinition;
import microsoft.exchange.webservices.data.property.complex.time.TimeZoneDefinition;
import microsoft.exchange.webservices.data.sync.Change;
import microsoft.exchange.webservices.data.sync.ItemChange;
import microsoft.exchange.webservices.data.util.TimeZoneUtils;

public class CalendarSync extends ExchangeSyncSource {
    /**
     * Log tag passed to every FileLogger call in this class; it is assigned in the static
     * initializer.
     */
    public static final String TAG11;
    /**
     * Captured once at construction. It is the fallback zone when an appointment has no start
     * zone, or a zone that cannot be mapped, and when a local event has no zone id.
     */
    public final TimeZone defaultTimeZone;
    /**
     * Decimal form of calendarId, used as a selection argument. It is set only when the calendar
     * query returns a cursor, so it stays null if that query returns null.
     */
    public String calendarIdString;
    /**
     * Pending inbound operations for this sync. needsResync applies it and replaces it with a new,
     * empty batch.
     */
    public CalendarEventMatcher.OperationBatch batch;
    /**
     * Provider row id of this mailbox's calendar, or -1 until the constructor finds a matching
     * row.
     */
    public long calendarId;
    public String[] unusedArgs;
    public String accountName;
    /**
     * One-element argument array holding calendarIdString, for the "calendar_id=?" selections in
     * sync and sendChanges.
     */
    public String[] calendarIdArgs;
    /**
     * Local ids of recurring masters or plain events whose deletion was sent to the server.
     * cleanup deletes each of these rows together with the exception rows that point at it through
     * original_id.
     */
    public ArrayList<Long> deletedIds;
    /**
     * Local ids whose outbound handling is finished. cleanup resets dirty and sync_data8 on each
     * of them.
     */
    public ArrayList<Long> syncedIds;
    public Uri calendarUri;
    /**
     * Events URI carrying the account name and account type as sync-adapter parameters. Inbound
     * inserts and the calendar update in adjustLookbackBeforeSync go through it.
     */
    public final Uri syncUri;
    
    public CalendarSync(final EwsSyncService ewsSyncService) {
        super(ewsSyncService);
        this.defaultTimeZone = TimeZone.getDefault();
        this.calendarId = -1L;
        this.unusedArgs = new String[1];
        this.calendarUri = CalendarProviderUris.EventsTable.CONTENT_URI;
        this.deletedIds = new ArrayList<Long>();
        this.syncedIds = new ArrayList<Long>();
        this.accountName = this.emailAccount.emailAddress;
        this.batch = new CalendarEventMatcher.OperationBatch(this.contentResolver, this.accountName);
        this.syncUri = CalendarEventMatcher.buildSyncAdapterUri(this.calendarUri, this.accountName, "com.zalrenex.maas360.exchange");
        // Finds the calendar row whose account name and type match this account and whose _sync_id
        // equals the mailbox server id. If the cursor itself is null the constructor returns
        // early, which leaves calendarId at -1 and calendarIdString and calendarIdArgs null.
        final Cursor cursor = this.account.contentResolver.query(CalendarProviderUris.CalendarsTable.CONTENT_URI, new String[] { "_id" }, "account_name=? AND account_type=? AND _sync_id=?", new String[] { this.accountName, "com.zalrenex.maas360.exchange", this.mailbox.serverId }, (String)null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                this.calendarId = cursor.getLong(0);
            }
            else {
                FileLogger.logWarning(CalendarSync.TAG11, "Unable to find calendar for mailbox serverId=" + this.mailbox.serverId + " name=" + this.mailbox.displayName);
            }
            // This also runs when no row matched, so the arguments then hold "-1". The assignment
            // sets the string field and the array in a single step.
            this.calendarIdArgs = new String[] { this.calendarIdString = Long.toString(this.calendarId) };
        }
        finally {
            cursor.close();
        }
    }
    
    @Override
    public void applyChange(final Change change) throws Exception {
        if (change == null) {
            FileLogger.logWarning(CalendarSync.TAG11, "Null change received");
            return;
        }
        // The id is read before any type check because a delete is handled by id alone and may
        // carry no service object.
        final String uniqueId = change.getId().getUniqueId();
        if (!(change instanceof ItemChange)) {
            FileLogger.logWarning(CalendarSync.TAG11, "Change received is not an item change");
            return;
        }
        // Deletes skip this filter. For creates and updates, a service object that is present has
        // to be an Appointment, or the change is logged and dropped.
        if (change.getChangeType() != ChangeType.Delete && change.getServiceObject() != null && !(change.getServiceObject() instanceof Appointment)) {
            FileLogger.logWarning(CalendarSync.TAG11, "Change received is not a calendar change");
            return;
        }
        // Create and Update share one path, because addOrUpdateEvent replaces any local row that
        // already has the same server id.
        switch (change.getChangeType()) {
            case Create:
            case Update: {
                this.addOrUpdateEvent(this.batch, (Appointment)change.getServiceObject());
                break;
            }
            case Delete: {
                this.deleteEvent(this.batch, uniqueId);
                break;
            }
            default: {
                FileLogger.logWarning(CalendarSync.TAG11, "The change with type=" + change.getChangeType() + " cannot be processed by CalendarSync");
                break;
            }
        }    
    }
    
    @Override
    public boolean sync(final ExchangeService service) throws Exception {
        final ContentResolver resolver = this.account.contentResolver;
        final ArrayList<Long> orphanIds = new ArrayList<Long>();
        // Selects dirty exception rows in this calendar, meaning rows whose original_id is set.
        final Cursor cursor = resolver.query(CalendarProviderUris.EventsTable.CONTENT_URI, CalendarEventMatcher.ORIGINAL_ID_PROJECTION, "dirty=1 AND original_id NOTNULL AND calendar_id=?", this.calendarIdArgs, (String)null);
        try {
            final ContentValues values = new ContentValues();
            // Every row that the update below touches gets sync_data8 reset to "0".
            values.put("sync_data8", "0");
            while (cursor.moveToNext()) {
                // The update only touches the row when it has no original_sync_id. When it touches
                // nothing, the value in the second projected column is queued for deletion. For
                // example, a dirty exception whose original_sync_id is "A" updates 0 rows, so its
                // second column is collected.
                if (resolver.update(CalendarEventMatcher.buildSyncAdapterUri(CalendarProviderUris.EventsTable.CONTENT_URI, this.accountName, "com.zalrenex.maas360.exchange"), values, "_id=? AND original_sync_id ISNULL AND calendar_id=?", new String[] { Long.toString(cursor.getLong(0)), this.calendarIdString }) == 0) {
                    orphanIds.add(cursor.getLong(1));
                }
            }
        }
        finally {
            cursor.close();
        }
        for (final long orphanId : orphanIds) {
            FileLogger.logInfo(CalendarSync.TAG11, "Deleted orphaned exception: " + orphanId);
            // Each collected id is deleted as a whole event row through the sync-adapter URI,
            // before any upsync starts.
            resolver.delete(CalendarEventMatcher.buildSyncAdapterUri(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, orphanId), this.accountName, "com.zalrenex.maas360.exchange"), (String)null, (String[])null);
        }
        orphanIds.clear();
        // Local edits are pushed only after the cleanup above, so the deleted rows never reach
        // sendChanges. The method always returns false.
        this.sendChanges(service, resolver);
        return false;
    }
    
    static {
        TAG11 = "Oy";
    }
    
    public void addOrUpdateEvent(CalendarEventMatcher.OperationBatch mOps, Appointment appointment) throws Exception {
        // When validation fails the method returns before queueing anything, so the batch and any
        // existing local row stay unchanged.
        if (!this.isValidAppointment(appointment)) {
            return;
        }
        // The privacy flag decides whether subject, body, location, reminders, categories,
        // attendees and attachments are read, or fixed placeholder strings are stored instead.
        final boolean privateEvent = this.isPrivate(appointment);
        final String uniqueId = appointment.getId().getUniqueId();
        final ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("_sync_id", uniqueId);
        values.put("hasAttendeeData", 1);
        // The placeholder "0" is always overwritten further down with the iCal UID, and
        // sendChanges later reads that value as the uid.
        values.put("sync_data2", "0");
        final int allDay = appointment.getIsAllDayEvent() ? 1 : 0;
        final String name = appointment.getOrganizer().getName();
        final String address = appointment.getOrganizer().getAddress();
        // Both statuses are stored as enum ordinals and handed to the CalendarEvents converters.
        // The attendee-status choice below treats a response ordinal of 0 specially.
        final int busyStatus = appointment.getLegacyFreeBusyStatus().ordinal();
        final int responseType = appointment.getMyResponseType().ordinal();
        final long startTime = appointment.getStart().getTime();
        final long endTime = appointment.getEnd().getTime();
        TimeZone androidTimeZone;
        // A zone id that is missing or cannot be mapped leaves this null, and it is replaced by
        // defaultTimeZone once the content fields are parsed.
        if (appointment.getStartTimeZone() != null) {
            androidTimeZone = ExchangeSyncSource.getAndroidTimeZone(appointment.getStartTimeZone().getId());
        }
        else {
            androidTimeZone = null;
        }
        ArrayList<Account2.CalendarAttachment> attachments = new ArrayList<Account2.CalendarAttachment>();
        ArrayList<ContentValues> attendeeValues = new ArrayList<ContentValues>();
        // Formatted once and used twice: in the log line, and as the "dtstamp" extended property
        // when the insert is kept.
        final String timeStamp = CollectionUtils.formatDateTime(appointment.getICalDateTimeStamp());
        // Collects one log line for the whole event. Verbose logging adds personal fields such as
        // subject, location, organizer and attendee details.
        final StringBuffer buffer = new StringBuffer("calendarId=" + this.calendarId + " serverId=" + uniqueId);
        // Gets the original instance time of every exception that addException writes on this
        // pass. It is compared with oldExceptionTimes to remove attachments of exceptions that no
        // longer exist.
        final HashSet<Long> exceptionTimes = new HashSet<Long>();
        // Looks up an existing local row with the same server id in this calendar. Only the first
        // match's id is used.
        final Cursor queryByServerIdAndCalendar = CalendarEventMatcher.queryByServerIdAndCalendar(this.contentResolver, this.calendarUri, this.calendarIdString, uniqueId);
        long localEventId = -1L;
        if (queryByServerIdAndCalendar != null) {
            try {
                if (queryByServerIdAndCalendar.moveToFirst()) {
                    localEventId = queryByServerIdAndCalendar.getLong(0);
                }
            }
            finally {
                queryByServerIdAndCalendar.close();
            }
        }
        Set<Long> oldExceptionTimes;
        final int addWithBackRef;
        final int deleteEventAndGetIndex;
        // An existing row is replaced by a queued delete followed by a new insert. The delete
        // index comes before the placeholder slot, and the rollback below relies on that order.
        if (localEventId > 0L) {
            FileLogger.logInfo(CalendarSync.TAG11, "[Sync / Receive] Changing (delete/add) calendar event " + uniqueId);
            deleteEventAndGetIndex = mOps.deleteEventAndGetIndex(localEventId, uniqueId, true);
            // The old exception times are read from the provider now. This works because the
            // queued delete has not been applied yet.
            oldExceptionTimes = CalendarEventMatcher.getExceptionTimes(this.context, this.calendarIdString, uniqueId);
            // The empty placeholder reserves the parent insert's index before any reminder,
            // property, attendee or exception operation is queued. It is filled in once values are
            // complete.
            addWithBackRef = mOps.addWithBackRef(CalendarEventMatcher.EMPTY_OPERATION);
        }
        else {
            addWithBackRef = mOps.addWithBackRef(CalendarEventMatcher.EMPTY_OPERATION);
            oldExceptionTimes = new HashSet<Long>();
            FileLogger.logInfo(CalendarSync.TAG11, "[Sync / Receive] Creating calendar event " + uniqueId);
            deleteEventAndGetIndex = -1;
        }
        buffer.append(" allDayEvent=" + allDay);
        values.put("allDay", allDay);
        int reminderMinutes;
        boolean isReminderSet;
        if (!privateEvent) {
            values.put("title", appointment.getSubject());
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" subject=" + values.getAsString("title"));
            }
            values.put("eventLocation", appointment.getLocation());
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" location=" + values.getAsString("eventLocation"));
            }
            values.put("description", this.getBodyText(appointment));
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" base_body:size=" + (values.getAsString("description") != null ? values.getAsString("description").length() : 0));
            }
            // Reminder properties that were not loaded throw ServiceObjectPropertyException. That
            // case is treated as "no reminder" rather than failing the event.
            try {
                isReminderSet = appointment.getIsReminderSet();
                if (isReminderSet) {
                    reminderMinutes = appointment.getReminderMinutesBeforeStart();
                    // A negative lead time queues no reminder and leaves hasAlarm unset, although
                    // isReminderSet stays true in the log.
                    if (reminderMinutes >= 0) {
                        mOps.addReminder(reminderMinutes);
                        values.put("hasAlarm", 1);
                    }
                }
                else {
                    reminderMinutes = -1;
                }
            }
            catch (ServiceObjectPropertyException e) {
                FileLogger.logWarning(CalendarSync.TAG11, e, "Could not read reminder properties, ignoring");
                isReminderSet = false;
                reminderMinutes = -1;
            }
            final StringList categories = appointment.getCategories();
            // A categories property is queued only when the list has at least one entry. The log
            // still shows a null or empty list.
            if (categories != null && categories.getSize() > 0) {
                mOps.addExtendedProperty("categories", categories.toString());
            }
            buffer.append(" categories=" + categories);
            attendeeValues = this.getAttendeeValues(appointment);
            if (!FileLogger.isVerboseEnabled()) {
                buffer.append(" attendeeValues.size=" + attendeeValues.size());
            }
            else {
                for (final ContentValues contentValues : attendeeValues) {
                    buffer.append(" [Attendee name=");
                    buffer.append(contentValues.getAsString("attendeeName"));
                    buffer.append(" email=");
                    buffer.append(contentValues.getAsString("attendeeEmail"));
                    buffer.append(" status=");
                    buffer.append(contentValues.getAsString("attendeeStatus"));
                    buffer.append(" type=");
                    buffer.append(contentValues.getAsString("attendeeType"));
                    buffer.append("] ");
                }
            }
            attachments = ExchangeSyncSource.parseAttachments(this.account, this.cache, appointment, null);
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" attachments:" + attachments);
            }
        }
        else {
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" attachments:<not parsed>");
            }
            buffer.append(" attendeeValues:<not parsed>");
            values.put("description", this.context.getString(R.string.private_appointment_view_error));
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" base_body:<not parsed>");
            }
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" location=<not parsed>");
            }
            values.put("title", this.context.getString(R.string.private_appointment));
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" subject=" + values.getAsString("title"));
            }
            isReminderSet = false;
            reminderMinutes = -1;
        }
        buffer.append(" reminderMins=" + reminderMinutes + " isReminderSet=" + isReminderSet);
        // The organizer's name and address go to addAttendee after the privacy split, so this
        // happens for private and non-private events alike.
        CalendarEventMatcher.addAttendee(attendeeValues, name, address);
        if (androidTimeZone == null) {
            androidTimeZone = this.defaultTimeZone;
        }
        values.put("eventTimezone", androidTimeZone.getID());
        buffer.append(" timeZone=" + androidTimeZone.getDisplayName());
        buffer.append(" startTimeParsed=" + startTime);
        buffer.append(" endTimeParsed=" + endTime);
        // When the conversion yields an rrule it is stored. setStartAndEnd then writes a duration
        // instead of dtend and lastDate.
        final CalendarEvents.RecurrenceRule recurrence = CalendarEvents.toRecurrenceRule(appointment.getLastOccurrence(), appointment.getRecurrence());
        if (recurrence != null) {
            final String rrule = recurrence.rrule;
            if (rrule != null) {
                values.put("rrule", rrule);
                buffer.append(" rrule=" + recurrence.rrule);
            }
        }
        values.put("organizer", address);
        if (FileLogger.isVerboseEnabled()) {
            buffer.append(" organizerEmail=" + address);
        }
        // Maps Normal to 0, Confidential to 1, Private to 2 and Personal to 3. intToSensitivity
        // reverses this when changes are sent back.
        values.put("accessLevel", this.sensitivityToInt(appointment.getSensitivity()));
        buffer.append(" sensitivity=" + appointment.getSensitivity());
        if (FileLogger.isVerboseEnabled()) {
            buffer.append(" organizerName=" + name);
        }
        values.put("sync_data2", appointment.getICalUid());
        buffer.append(" calendarUid=" + appointment.getICalUid());
        buffer.append(" dtStamp=" + timeStamp);
        buffer.append(" busyStatus=" + busyStatus);
        buffer.append(" responseType=" + responseType);
        // Exceptions copy _sync_id, organizer and allDay from these parent values, so this call
        // must stay after those keys are set. It queues the exception inserts after the parent's
        // placeholder.
        this.processOccurrences(mOps, appointment, values, buffer, exceptionTimes, privateEvent);
        FileLogger.logInfo(CalendarSync.TAG11, "Calendar event parsed: " + buffer.toString());
        // For all-day events this moves the zone id into sync_data1 and sets eventTimezone to UTC.
        // That happens after the log line, so the log shows the original zone.
        this.setStartAndEnd(values, startTime, endTime, allDay);
        values.put("availability", CalendarEvents.busyToAvailability(busyStatus));
        final boolean myMeeting = appointment.getMyResponseType() == MeetingResponseType.Organizer;
        // addAttendees stops at 51 entries, so a size above 50 means the cap was reached. For
        // example, 80 required attendees leave 51 entries and take the redaction branch.
        final int attendeesRedacted = attendeeValues.size();
        // When redacting, no attendee rows are inserted. If the user organizes the meeting, upsync
        // is also prohibited and the organizer is replaced by a placeholder address, so local
        // edits are not pushed.
        if (attendeesRedacted > 50) {
            mOps.addExtendedProperty("attendeesRedacted", "1");
            if (myMeeting) {
                mOps.addExtendedProperty("upsyncProhibited", "1");
            }
            if (myMeeting) {
                values.put("organizer", "upload_disallowed@uploadisdisallowed.aaa");
            }
            values.put("hasAttendeeData", "0");
            FileLogger.logWarning(CalendarSync.TAG11, "Maximum number of attendees exceeded; redacting");
        }
        else if (attendeesRedacted > 0) {
            // Joins attendee emails with a backslash after each one. For example, two attendees
            // give "a@x\b@y\".
            final StringBuilder sb = new StringBuilder();
            for (final ContentValues attendee : attendeeValues) {
                final String attendeeEmail = attendee.getAsString("attendeeEmail");
                sb.append(attendeeEmail);
                sb.append("\\");
                // The account's own row takes its status from the response type, or from the busy
                // status when the response ordinal is 0. userAttendeeStatus is written only when
                // the account is not the organizer, and sendChanges reads it back as the previous
                // status.
                if (this.accountName.equalsIgnoreCase(attendeeEmail)) {
                    int attendeeStatus;
                    if (responseType != 0) {
                        attendeeStatus = CalendarEvents.responseToAttendeeStatus(responseType);
                    }
                    else {
                        attendeeStatus = CalendarEvents.busyToAttendeeStatus(busyStatus);
                    }
                    attendee.put("attendeeStatus", attendeeStatus);
                    if (address == null || !address.equalsIgnoreCase(attendeeEmail)) {
                        mOps.addExtendedProperty("userAttendeeStatus", Integer.toString(attendeeStatus));
                    }
                }
                mOps.insertAttendee(attendee);
            }
            mOps.addExtendedProperty("attendees", sb.toString());
            mOps.addExtendedProperty("attendeesRedacted", "0");
            mOps.addExtendedProperty("upsyncProhibited", "0");
        }
        if (addWithBackRef >= 0) {
            if (timeStamp != null) {
                mOps.addExtendedProperty("dtstamp", timeStamp);
            }
            // A valid event fills the reserved slot with an insert through syncUri. Attachments
            // are then reconciled against the old local id, and attachments of exceptions missing
            // from this pass are removed.
            if (CalendarEventMatcher.isValidEvent(values)) {
                mOps.set(addWithBackRef, new BatchOperation.BatchEntry(ContentProviderOperation.newInsert(this.syncUri).withValues(values)));
                CalendarEventMatcher.reconcileAttachments(this.context, this.emailAccount.id, localEventId, attachments, mOps, deleteEventAndGetIndex >= 0, addWithBackRef);
                CalendarEventMatcher.removeStaleAttachments(this.context, this.emailAccount.id, oldExceptionTimes, exceptionTimes, mOps);
            }
            else {
                // An invalid event undoes everything queued from the placeholder on. For example,
                // with the placeholder at index 10 and operationCount 14, four removals at index
                // 10 drop it and the three operations queued after it.
                final int removeCount = mOps.operationCount - addWithBackRef;
                FileLogger.logDebug(CalendarSync.TAG11, "Removing " + removeCount + " inserts from mOps");
                for (int i = 0; i < removeCount; ++i) {
                    mOps.remove(addWithBackRef);
                }
                mOps.operationCount = addWithBackRef;
                // If a delete was queued, the two operations starting at its index are removed as
                // well, and the count is rewound to that index. The existing local row then stays
                // unchanged.
                if (deleteEventAndGetIndex >= 0) {
                    mOps.remove(deleteEventAndGetIndex);
                    mOps.remove(deleteEventAndGetIndex);
                    FileLogger.logDebug(CalendarSync.TAG11, "Removing deletion ops from mOps");
                    mOps.operationCount = deleteEventAndGetIndex;
                }
            }
        }
        // Checked after every event, so the batch is written in parts during large syncs.
        this.flushIfNeeded(mOps, CalendarProviderUris.EventsTable.CONTENT_URI);
    }
    
    /**
     * A match needs the same null-ness of name and of address, and equal values ignoring case
     * where they are present. For example, ("Ann", null) matches ("ann", null) but not ("Ann",
     * "a@x").
     */
    public final boolean containsAttendee(final Iterable<Attendee> attendees, final Attendee attendee) {
        for (final Attendee other : attendees) {
            if ((attendee.getName() != null || other.getName() == null)
                    && (attendee.getName() == null || other.getName() != null)
                    && (attendee.getAddress() != null || other.getAddress() == null)
                    && (attendee.getAddress() == null || other.getAddress() != null)
                    && (attendee.getName() == null
                    || attendee.getName().toLowerCase().equals(other.getName().toLowerCase()))
                    && (attendee.getAddress() == null
                    || attendee.getAddress().toLowerCase().equals(other.getAddress().toLowerCase()))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Maps 0 to Normal, 1 to Confidential and 3 to Personal. Any other value, 2 included, gives
     * Private.
     */
    public final Sensitivity intToSensitivity(final int accessLevel) {
        Sensitivity sensitivity = Sensitivity.Private;
        if (accessLevel == 0) {
            sensitivity = Sensitivity.Normal;
        }
        else if (accessLevel == 1) {
            sensitivity = Sensitivity.Confidential;
        }
        else if (accessLevel == 3) {
            sensitivity = Sensitivity.Personal;
        }
        return sensitivity;
    }
    
    public final void deleteEvent(final CalendarEventMatcher.OperationBatch mOps, final String serverId) {
        final Cursor cursor = CalendarEventMatcher.queryByServerIdAndCalendar(this.contentResolver, this.calendarUri, this.calendarIdString, serverId);
        try {
            if (cursor.moveToFirst()) {
                FileLogger.logInfo(CalendarSync.TAG11, "[Sync / Receive] Deleting calendar event " + serverId);
                // The delete is queued with its flag set to false, unlike the replacement delete
                // in addOrUpdateEvent. Attachment files are removed right away, not through the
                // batch.
                mOps.deleteEventAndGetIndex(cursor.getLong(0), serverId, false);
                AttachmentUtils.deleteCalendarAttachments(this.context, this.emailAccount.id, this.calendarId, cursor.getLong(0), serverId);
            }
            else {
                FileLogger.logInfo(CalendarSync.TAG11, "[Sync / Receive] Calendar event " + serverId + " deleted by server but does not exist locally");
            }
        }
        finally {
            cursor.close();
        }
    }
    
    /**
     * Starts at 1 so that Confidential keeps 1. Personal gives 3, Private gives 2, and the default
     * branch gives 0 to Normal and any other value.
     */
    public final int sensitivityToInt(final Sensitivity sensitivity) {
        int accessLevel = 1;
        switch (sensitivity) {
            case Personal: {
                accessLevel = 3;
                break;
            }
            case Private: {
                accessLevel = 2;
                break;
            }
            case Confidential: {
                break;
            }
            default: {
                accessLevel = 0;
                break;
            }
        }
        return accessLevel;
    }
    
    /**
     * Returns the running count so that calls for required attendees, optional attendees and
     * resources can be chained over one list. The organizer is skipped either by response type or
     * by an exact, case-sensitive address match.
     */
    public final int addAttendees(final Appointment appointment, int count, final ArrayList<ContentValues> list, final AttendeeCollection collection, final int attendeeType) throws Exception {
        if (collection != null) {
            for (final Attendee attendee : collection) {
                if (attendee.getResponseType() != MeetingResponseType.Organizer && (attendee.getAddress() == null
                        || !attendee.getAddress().equals(appointment.getOrganizer().getAddress()))) {
                    final ContentValues values = new ContentValues();
                    values.put("attendeeEmail", attendee.getAddress());
                    values.put("attendeeName", attendee.getName());
                    // Accept gives 1, Decline 2, Tentative 4, and Unknown or NoResponseReceived 3.
                    // Any other response type leaves attendeeStatus unset.
                    switch (attendee.getResponseType()) {
                        case Accept: {
                            values.put("attendeeStatus", 1);
                            break;
                        }
                        case Decline: {
                            values.put("attendeeStatus", 2);
                            break;
                        }
                        case Tentative: {
                            values.put("attendeeStatus", 4);
                            break;
                        }
                        case Unknown:
                        case NoResponseReceived: {
                            values.put("attendeeStatus", 3);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    values.put("attendeeRelationship", 1);
                    values.put("attendeeType", attendeeType);
                    // One attendee past the limit of 50 is kept so that callers can detect the overflow
                    if (++count <= 51) {
                        list.add(values);
                        continue;
                    }
                    return count;
                }
            }
            return count;
        }
        return count;
    }
    
    public final ArrayList<ContentValues> getAttendeeValues(final Appointment appointment) {
        final ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        try {
            // The nesting runs required (type 1), then optional (type 2), then resources (type 3).
            // Those type codes are what updateAppointmentFromEntity maps back.
            this.addAttendees(appointment,
                    this.addAttendees(appointment, this.addAttendees(appointment, 0, list, appointment.getRequiredAttendees(), 1), list,
                    appointment.getOptionalAttendees(), 2), list, appointment.getResources(), 3);
        }
        catch (Exception e) {
            FileLogger.logError(CalendarSync.TAG11, e);
        }
        return list;
    }
    
    public final String getBodyText(final Appointment appointment) {
        String text = null;
        try {
            if (appointment.getBody() != null) {
                text = MessageBody.getStringFromMessageBody(appointment.getBody());
                // HTML bodies are reduced to plain text with Html.fromHtml, even though
                // getPropertySet requests text bodies.
                if (appointment.getBody().getBodyType() == BodyType.HTML) {
                    text = Html.fromHtml(text).toString();
                }
            }
        }
        catch (Exception e) {
            // An unreadable body is treated as empty
        }
        if (text == null) {
            return "";
        }
        // CRLF line ends become LF, and a missing body gives an empty string.
        return text.replace("\r\n", "\n");
    }
    
    /**
     * Builds one exception row. When deletedInstanceTime is -1, the appointment is a bound
     * modified occurrence. Otherwise the appointment is the recurring master and the row marks
     * that instance as deleted.
     */
    public final void addException(final CalendarEventMatcher.OperationBatch mOps, final Appointment appointment, final ContentValues parentValues, final StringBuffer buffer, final Set<Long> exceptionTimes, final long deletedInstanceTime, final boolean parentPrivate) throws Exception {
        final ContentValues values = new ContentValues();
        values.put("calendar_id", this.calendarId);
        // A private parent forces placeholder content even for an occurrence that is not marked
        // private itself.
        final boolean privateEvent = parentPrivate || this.isPrivate(appointment);
        values.put("organizer", parentValues.getAsString("organizer"));
        values.put("originalAllDay", parentValues.getAsInteger("allDay"));
        final int allDay = appointment.getIsAllDayEvent() ? 1 : 0;
        ArrayList<Account2.CalendarAttachment> attachments = new ArrayList<Account2.CalendarAttachment>();
        // original_sync_id links the exception to the parent's server id, and originalAllDay
        // carries the parent's all-day flag for setStartAndEnd.
        values.put("original_sync_id", parentValues.getAsString("_sync_id"));
        buffer.append(" Exception[");
        ArrayList<ContentValues> attendeeValues = new ArrayList<ContentValues>();
        int reminderMinutes = -1;
        boolean isReminderSet;
        if (!privateEvent) {
            values.put("title", appointment.getSubject());
            if (!FileLogger.isVerboseEnabled()) {
                buffer.append(" title:received");
            }
            else {
                buffer.append(" title=" + appointment.getSubject());
            }
            values.put("description", this.getBodyText(appointment));
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" base_body:received");
            }
            values.put("eventLocation", appointment.getLocation());
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" location=" + values.getAsString("eventLocation"));
            }
            try {
                isReminderSet = appointment.getIsReminderSet();
                if (isReminderSet) {
                    final int minutes = appointment.getReminderMinutesBeforeStart();
                    if (minutes >= 0) {
                        values.put("hasAlarm", 1);
                    }
                    reminderMinutes = minutes;
                }
            }
            catch (ServiceObjectPropertyException e) {
                FileLogger.logWarning(CalendarSync.TAG11, e, "Could not read reminder properties, ignoring");
                isReminderSet = false;
            }
            attendeeValues = this.getAttendeeValues(appointment);
            if (!FileLogger.isVerboseEnabled()) {
                buffer.append(" attendeeValues.size=" + attendeeValues.size());
            }
            else {
                for (final ContentValues contentValues : attendeeValues) {
                    buffer.append(" [Attendee name=");
                    buffer.append(contentValues.getAsString("attendeeName"));
                    buffer.append(" email=");
                    buffer.append(contentValues.getAsString("attendeeEmail"));
                    buffer.append(" status=");
                    buffer.append(contentValues.getAsString("attendeeStatus"));
                    buffer.append(" type=");
                    buffer.append(contentValues.getAsString("attendeeType"));
                    buffer.append("] ");
                }
            }
            attachments = ExchangeSyncSource.parseAttachments(this.account, this.cache, appointment, null);
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" attachments:" + attachments);
            }
        }
        else {
            values.put("description", this.context.getString(R.string.private_appointment_view_error));
            values.put("title", this.context.getString(R.string.private_appointment));
            if (FileLogger.isVerboseEnabled()) {
                buffer.append(" title=" + values.getAsString("title"));
            }
            else {
                buffer.append(" title:<not parsed>");
            }
            buffer.append(" attachments:<not parsed>");
            buffer.append(" base_body:<not parsed>");
            buffer.append(" location:<not parsed>");
            buffer.append(" attendeeValues=<not parsed>");
            reminderMinutes = -1;
            isReminderSet = false;
        }
        buffer.append(" reminderMins=" + reminderMinutes + " isReminderSet=" + isReminderSet);
        final int responseType = appointment.getMyResponseType().ordinal();
        final long instanceTime;
        // A modified occurrence uses its own original start. A deleted one uses the time passed in
        // by processOccurrences.
        if (deletedInstanceTime == -1L) {
            instanceTime = appointment.getOriginalStart().getTime();
        }
        else {
            instanceTime = deletedInstanceTime;
        }
        values.put("originalInstanceTime", instanceTime);
        buffer.append(" instanceId=" + instanceTime);
        TimeZone androidTimeZone;
        if (appointment.getStartTimeZone() != null) {
            androidTimeZone = ExchangeSyncSource.getAndroidTimeZone(appointment.getStartTimeZone().getId());
        }
        else {
            androidTimeZone = null;
        }
        if (androidTimeZone == null) {
            androidTimeZone = this.defaultTimeZone;
        }
        values.put("eventTimezone", androidTimeZone.getID());
        buffer.append(" timeZone=" + androidTimeZone.getDisplayName());
        long startTime = deletedInstanceTime;
        final long endTime;
        // A deleted instance becomes a cancelled row (eventStatus 2) that lasts zero time. Its
        // synthetic server id is the parent id, "_" and the instance time; for example, parent "X"
        // at 5000 gives "X_5000".
        if (deletedInstanceTime > -1L) {
            values.put("eventStatus", 2);
            buffer.append(" exceptionIsDeleted=true");
            values.put("_sync_id", parentValues.getAsString("_sync_id") + "_" + instanceTime);
            endTime = deletedInstanceTime;
        }
        else {
            startTime = appointment.getStart().getTime();
            buffer.append(" startTime=" + startTime);
            endTime = appointment.getEnd().getTime();
            buffer.append(" endTime=" + endTime);
            values.put("_sync_id", appointment.getId().getUniqueId());
        }
        values.put("allDay", allDay);
        buffer.append(" allDayEvent=" + allDay);
        // A private parent forces access level 2. Otherwise the occurrence's own sensitivity is
        // mapped.
        values.put("accessLevel", parentPrivate ? 2 : this.sensitivityToInt(appointment.getSensitivity()));
        buffer.append(" sensitivity=" + appointment.getSensitivity());
        final int busyStatus = appointment.getLegacyFreeBusyStatus().ordinal();
        buffer.append(" busyStatus=" + busyStatus);
        buffer.append("]");
        values.put("availability", CalendarEvents.busyToAvailability(busyStatus));
        this.setStartAndEnd(values, startTime, endTime, allDay);
        // An invalid exception returns before anything is queued, so it adds no operations and no
        // entry to exceptionTimes.
        if (!CalendarEventMatcher.isValidEvent(values)) {
            return;
        }
        // Taken before insertEvent, so this index is the exception's insert, which its attendees
        // and reminder point at.
        final int exceptionIndex = mOps.operationCount;
        mOps.insertEvent(values);
        CalendarEventMatcher.addAttendee(attendeeValues, appointment.getOrganizer().getName(), appointment.getOrganizer().getAddress());
        boolean redacted = false;
        if (attendeeValues != null) {
            for (final ContentValues attendee : attendeeValues) {
                final String email = attendee.getAsString("attendeeEmail");
                if (this.accountName.equalsIgnoreCase(email)) {
                    attendee.put("attendeeStatus", responseType != 0 ? CalendarEvents.responseToAttendeeStatus(responseType) : CalendarEvents.busyToAttendeeStatus(busyStatus));
                    mOps.insertAttendeeAt(attendee, exceptionIndex);
                    continue;
                }
                // The account's own row is always inserted. Other attendees are dropped once the
                // batch holds 500 operations, and the drop is only logged.
                if (mOps.size() < 500) {
                    mOps.insertAttendeeAt(attendee, exceptionIndex);
                    continue;
                }
                redacted = true;
            }
        }
        if (isReminderSet && reminderMinutes >= 0) {
            mOps.addReminderAt(reminderMinutes, exceptionIndex);
        }
        if (redacted) {
            FileLogger.logWarning(CalendarSync.TAG11, "Attendees redacted in this exception");
        }
        // Finds any existing local row for this instance, so attachments can be compared against
        // it.
        final long exceptionId = CalendarEventMatcher.findExceptionEventId(this.context, this.calendarIdString, parentValues.getAsString("_sync_id"), instanceTime);
        CalendarEventMatcher.reconcileAttachments(this.context, this.emailAccount.id, exceptionId, attachments, mOps, exceptionId > 0L, exceptionIndex);
        // Read back after setStartAndEnd, so for an all-day parent this is the time already
        // truncated to UTC midnight.
        exceptionTimes.add(values.getAsLong("originalInstanceTime"));
    }
    
    @SneakyThrows
    public final void processOccurrences(final CalendarEventMatcher.OperationBatch mOps, final Appointment appointment, final ContentValues values, final StringBuffer buffer, final Set<Long> exceptionTimes, final boolean privateEvent) throws Exception {
        try {
            // Modified occurrences are fetched in a single bindToItems call using the same
            // property set. Returned items that are not appointments are skipped.
            final ComplexPropertyCollection<OccurrenceInfo> modifiedOccurrences = appointment.getModifiedOccurrences();
            final ComplexPropertyCollection<DeletedOccurrenceInfo> deletedOccurrences = appointment.getDeletedOccurrences();
            if (modifiedOccurrences != null) {
                final List<ItemId> itemIds = new ArrayList<ItemId>();
                for (final OccurrenceInfo info : modifiedOccurrences) {
                    itemIds.add(info.getItemId());
                }
                for (final GetItemResponse response : appointment.getService().bindToItems(itemIds, this.getPropertySet())) {
                    final Item item = response.getItem();
                    if (item instanceof Appointment) {
                        this.addException(mOps, (Appointment)item, values, buffer, exceptionTimes, -1L, privateEvent);
                    }
                }
            }
            if (deletedOccurrences != null) {
                for (final DeletedOccurrenceInfo info : deletedOccurrences) {
                    // Deleted occurrences have no item of their own, so the master appointment is
                    // passed with each original start time.
                    this.addException(mOps, appointment, values, buffer, exceptionTimes, info.getOriginalStart().getTime(), privateEvent);
                }
            }
        }
        catch (IOException e) {
            throw e;
        }
        catch (ServiceLocalException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException(e);
        }
    }
    
    /**
     * Collects both differences before changing anything, so the collection is not changed while
     * it is being iterated. Afterwards it matches the local set under the containsAttendee rule.
     */
    public final void mergeAttendees(final AttendeeCollection collection, final Set<Attendee> attendees) throws Exception {
        final List<Attendee> toAdd = new ArrayList<Attendee>();
        final List<Attendee> toRemove = new ArrayList<Attendee>();
        for (final Attendee attendee : collection) {
            if (!this.containsAttendee(attendees, attendee)) {
                toRemove.add(attendee);
            }
        }
        for (final Attendee attendee : attendees) {
            if (!this.containsAttendee(collection, attendee)) {
                toAdd.add(attendee);
            }
        }
        for (final Attendee attendee : toAdd) {
            collection.add(attendee);
        }
        for (final Attendee attendee : toRemove) {
            collection.remove(attendee);
        }
    }
    
    public final void updateAppointmentFromEntity(final Entity entity, final boolean isException, final Appointment appointment, final int selfAttendeeStatus) throws Exception {
        if (appointment == null) {
            return;
        }
        final ContentValues entityValues = entity.getEntityValues();
        final boolean allDay = CalendarEvents.getBoolean(entityValues, "allDay");
        final String uid = entityValues.getAsString("uid2445");
        int busyStatus = 0;
        final boolean hasUid = uid != null;
        // The organizer column is dereferenced directly, so entities passed here need a non-null
        // organizer.
        final boolean isOrganizer = entityValues.getAsString("organizer").equalsIgnoreCase(this.accountName);
        long start = entityValues.getAsLong("dtstart");
        long end;
        // The end comes from dtend, or else from the parsed duration. A missing or unparseable
        // duration gives one hour; for example, dtstart 1000 with no duration gives an end of
        // 3601000.
        if (entityValues.containsKey("dtend")) {
            end = entityValues.getAsLong("dtend");
        }
        else {
            long duration;
            if (entityValues.containsKey("duration")) {
                final DurationParser eventDuration = new DurationParser();
                try {
                    eventDuration.parse(entityValues.getAsString("duration"));
                    duration = eventDuration.getMillis();
                }
                catch (DurationParseException e) {
                    duration = 3600000L;
                }
            }
            else {
                duration = 3600000L;
            }
            end = duration + start;
        }
        // All-day rows keep their real zone in sync_data1, because setStartAndEnd set
        // eventTimezone to UTC. Other rows use eventTimezone, and null falls back to
        // defaultTimeZone.
        final String timeZoneId = entityValues.getAsString(allDay ? "sync_data1" : "eventTimezone");
        final TimeZone timeZone = TimeZone.getTimeZone(timeZoneId == null ? this.defaultTimeZone.getID() : timeZoneId);
        final TimeZoneDefinition definition = new OlsonTimeZoneDefinition(timeZone);
        // The Olson definition is renamed with the Microsoft zone name, and the same definition is
        // used for start and end.
        definition.setId(TimeZoneUtils.getMicrosoftTimeZoneName(timeZone));
        // Turns the UTC-midnight storage back into times in the event's zone before they are sent.
        if (allDay) {
            start = CalendarEvents.fromUtcAllDay(start, timeZone);
            end = CalendarEvents.fromUtcAllDay(end, timeZone);
        }
        appointment.setStartTimeZone(definition);
        appointment.setEndTimeZone(definition);
        appointment.setStart(new Date(start));
        appointment.setEnd(new Date(end));
        appointment.setIsAllDayEvent(allDay);
        final String location = entityValues.getAsString("eventLocation");
        final String title = entityValues.getAsString("title");
        appointment.setLocation(location);
        appointment.setSubject(title);
        appointment.setBody(new MessageBody(BodyType.Text, entityValues.getAsString("description")));
        final ArrayList<Entity.NamedContentValues> subValues = entity.getSubValues();
        int reminderMinutes = -1;
        // Categories are split on backslashes. Reminders take the largest lead time, and a
        // negative value counts as 30; for example, reminders of 10 and -1 give 30.
        for (final Entity.NamedContentValues namedValues : subValues) {
            final Uri uri = namedValues.uri;
            final ContentValues subValue = namedValues.values;
            if (uri.equals(CalendarProviderUris.ExtendedPropertiesTable.CONTENT_URI)) {
                final String propertyName = subValue.getAsString("name");
                final String propertyValue = subValue.getAsString("value");
                if (TextUtils.isEmpty(propertyValue) || !propertyName.equals("categories")) {
                    continue;
                }
                final StringTokenizer tokenizer = new StringTokenizer(propertyValue, "\\");
                if (tokenizer.countTokens() > 0) {
                    final StringList list = new StringList();
                    while (tokenizer.hasMoreTokens()) {
                        list.add(tokenizer.nextToken());
                    }
                    appointment.setCategories(list);
                }
                continue;
            }
            if (uri.equals(CalendarProviderUris.RemindersTable.CONTENT_URI)) {
                Integer minutes = subValue.getAsInteger("minutes");
                if (minutes != null) {
                    if (minutes < 0) {
                        minutes = 30;
                    }
                    if (minutes > reminderMinutes) {
                        reminderMinutes = minutes;
                    }
                }
            }
        }
        if (reminderMinutes >= 0) {
            appointment.setIsReminderSet(Boolean.TRUE);
            appointment.setReminderMinutesBeforeStart(reminderMinutes);
        }
        else {
            appointment.setIsReminderSet(Boolean.FALSE);
        }
        // Only masters carry a recurrence, built from the rrule and the start time after all-day
        // conversion.
        if (!isException) {
            final String rrule = entityValues.getAsString("rrule");
            if (rrule != null) {
                appointment.setRecurrence(CalendarEvents.toRecurrence(rrule, start, false));
            }
        }
        // Type 2 goes to optional and type 3 to resources. Types 0 and 1, or no type, go to
        // required, and any other type is dropped. The name falls back to the email address.
        final Set<Attendee> required = new HashSet<Attendee>();
        final Set<Attendee> optional = new HashSet<Attendee>();
        final Set<Attendee> resources = new HashSet<Attendee>();
        for (final Entity.NamedContentValues namedValues : subValues) {
            final Uri uri = namedValues.uri;
            final ContentValues subValue = namedValues.values;
            if (uri.equals(CalendarProviderUris.AttendeesTable.CONTENT_URI) && subValue.getAsInteger("attendeeRelationship") != null
                    && subValue.containsKey("attendeeEmail")) {
                final String email = subValue.getAsString("attendeeEmail");
                // The account's own attendee row is left out when the event has a uid2445 value.
                if (this.accountName.equalsIgnoreCase(email) && hasUid) {
                    continue;
                }
                String attendeeName = subValue.getAsString("attendeeName");
                if (attendeeName == null) {
                    attendeeName = email;
                }
                final Integer attendeeType = subValue.getAsInteger("attendeeType");
                if (attendeeType != null && !attendeeType.equals(1) && !attendeeType.equals(0)) {
                    if (attendeeType.equals(2)) {
                        optional.add(new Attendee(attendeeName, email));
                        continue;
                    }
                    if (attendeeType.equals(3)) {
                        resources.add(new Attendee(attendeeName, email));
                    }
                    continue;
                }
                required.add(new Attendee(attendeeName, email));
            }
        }
        this.mergeAttendees(appointment.getRequiredAttendees(), required);
        this.mergeAttendees(appointment.getOptionalAttendees(), optional);
        this.mergeAttendees(appointment.getResources(), resources);
        // An organizer with an availability value keeps the mapped value. Otherwise self status 2
        // gives 0, 4 gives 1 and anything else gives 2, used as an index into the
        // LegacyFreeBusyStatus constants.
        if (isOrganizer && entityValues.containsKey("availability")) {
            busyStatus = CalendarEvents.availabilityToBusy(entityValues.getAsInteger("availability"));
        }
        else if (selfAttendeeStatus == 2) {
            busyStatus = 0;
        }
        else if (selfAttendeeStatus == 4) {
            busyStatus = 1;
        }
        else {
            busyStatus = 2;
        }
        appointment.setLegacyFreeBusyStatus(LegacyFreeBusyStatus.values()[busyStatus]);
        // A missing access level is sent as Private.
        final Integer accessLevel = entityValues.getAsInteger("accessLevel");
        if (accessLevel != null) {
            appointment.setSensitivity(this.intToSensitivity(accessLevel));
        }
        else {
            appointment.setSensitivity(Sensitivity.Private);
        }
        // New appointments are saved into this mailbox's folder with invitations to all. Existing
        // ones overwrite server conflicts and send updates only when the item is a meeting.
        if (appointment.isNew()) {
            appointment.save(new FolderId(this.mailbox.serverId), SendInvitationsMode.SendOnlyToAll);
        }
        else {
            appointment.update(ConflictResolutionMode.AlwaysOverwrite,
                    appointment.getIsMeeting() ? SendInvitationsOrCancellationsMode.SendOnlyToAll
                    : SendInvitationsOrCancellationsMode.SendToNone);
        }
    }
    
    public final void sendChanges(final ExchangeService service, final ContentResolver resolver) throws Exception {
        EntityIterator iterator = null;
        try {
            // Walks every dirty event of this calendar as an entity, with its attendees, reminders
            // and extended properties as sub-values.
            iterator = CalendarProviderUris.EventsEntity.newEntityIterator(resolver.query(CalendarEventMatcher.buildSyncAdapterUri(CalendarProviderUris.EventsTable.CONTENT_URI, this.accountName, "com.zalrenex.maas360.exchange"), null,
                    "(dirty=1) AND calendar_id=?", this.calendarIdArgs, null));
            final ContentValues values = new ContentValues();
            if (iterator.hasNext()) {
                FileLogger.logInfo(CalendarSync.TAG11, "Sending Calendar changes to the server");
            }
            while (iterator.hasNext()) {
                values.clear();
                final Entity entity = iterator.next();
                final ContentValues entityValues = entity.getEntityValues();
                final Long instanceTime = entityValues.getAsLong("originalInstanceTime");
                final boolean isException = instanceTime != null;
                final Long id = entityValues.getAsLong("_id");
                final long eventId = id;
                final String serverId = entityValues.getAsString("_sync_id");
                final String uid;
                final String originalServerId;
                if (!isException) {
                    // A master keeps its stored iCal UID or gets a random one. The uid is written
                    // locally only when the event is created on the server.
                    String newUid = entityValues.getAsString("sync_data2");
                    if (newUid == null) {
                        newUid = UUID.randomUUID().toString();
                    }
                    uid = newUid;
                    originalServerId = null;
                }
                else {
                    // The parent is looked up by the exception's original_sync_id across this
                    // account's events, without a calendar filter.
                    originalServerId = entityValues.getAsString("original_sync_id");
                    final EntityIterator parentIterator = CalendarProviderUris.EventsEntity.newEntityIterator(resolver.query(CalendarEventMatcher.buildSyncAdapterUri(CalendarProviderUris.EventsTable.CONTENT_URI, this.accountName,
                            "com.zalrenex.maas360.exchange"), null, "_sync_id=?", new String[] { originalServerId }, null));
                    try {
                        // Exceptions take the organizer and sub-values of their parent event
                        while (parentIterator.hasNext()) {
                            final Entity parent = parentIterator.next();
                            entityValues.put("organizer", parent.getEntityValues().getAsString("organizer"));
                            for (final Entity.NamedContentValues parentValues : parent.getSubValues()) {
                                entity.addSubValue(parentValues.uri, parentValues.values);
                            }
                        }
                    }
                    finally {
                        parentIterator.close();
                    }
                    uid = null;
                }
                final boolean isOrganizer = entityValues.getAsString("organizer").equalsIgnoreCase(this.accountName);
                // Prohibited rows are marked synced without contacting the server, so cleanup
                // clears their dirty flag.
                if (CalendarEventMatcher.isUpsyncProhibited(entity)) {
                    this.syncedIds.add(id);
                    continue;
                }
                // Defaults to sending replies. A userAttendeeHasResponse property of 0 makes
                // replies save-only and makes deletes skip the cancel or decline messages.
                int sendResponse = 1;
                for (final Entity.NamedContentValues namedValues : entity.getSubValues()) {
                    if (namedValues.uri.equals(CalendarProviderUris.ExtendedPropertiesTable.CONTENT_URI)) {
                        final ContentValues property = namedValues.values;
                        if (property.getAsString("name").equals("userAttendeeHasResponse")) {
                            sendResponse = property.getAsInteger("value");
                        }
                    }
                }
                Appointment appointment;
                if (serverId != null || originalServerId != null) {
                    try {
                        // A row that cannot be matched on the server is skipped and never added to
                        // syncedIds, so it stays dirty for the next sync.
                        appointment = CalendarEventMatcher.findAppointmentMatch(service, serverId, originalServerId, instanceTime, this.getPropertySet());
                        if (appointment == null) {
                            FileLogger.logError(CalendarSync.TAG11, "Could not find existing appointment or occurrence for serverId ",
                                    serverId, " originalServerId ", originalServerId, " instanceId " + instanceTime);
                            continue;
                        }
                    }
                    catch (Exception e) {
                        FileLogger.logError(CalendarSync.TAG11, e, "Could not find existing appointment or occurrence for serverId ",
                                serverId, " originalServerId ", originalServerId, " instanceId " + instanceTime);
                        continue;
                    }
                    final Integer deleted = entityValues.getAsInteger("deleted");
                    final boolean isDeleted = deleted != null && deleted == 1;
                    final Integer eventStatus = entityValues.getAsInteger("eventStatus");
                    final boolean isCanceled = eventStatus != null && eventStatus.equals(2);
                    if (!isDeleted && !isCanceled) {
                        if (isException) {
                            FileLogger.logInfo(CalendarSync.TAG11, "[Sync / Send] Upsync change to calendar exception with originalServerId: ",
                                    originalServerId, " instanceId: " + instanceTime);
                        }
                        else {
                            FileLogger.logInfo(CalendarSync.TAG11, "[Sync / Send] Upsync change to calendar event with serverId: ",
                                    serverId);
                        }
                        // The incremented version goes into sync_data4, both in the provider and
                        // in the entity values.
                        final String syncVersion = CalendarEventMatcher.incrementSyncVersion(entityValues);
                        values.put("sync_data4", syncVersion);
                        entityValues.put("sync_data4", syncVersion);
                        resolver.update(CalendarEventMatcher.buildSyncAdapterUri(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId), this.accountName,
                                "com.zalrenex.maas360.exchange"), values, null, null);
                    }
                    else {
                        FileLogger.logInfo(CalendarSync.TAG11, "[Sync / Send] Deleting calendar event with serverId: ", serverId);
                        // Meetings with any attendee or resource send a cancellation when the user
                        // organizes them and a decline otherwise. Everything else is hard-deleted
                        // on the server without notices.
                        if (sendResponse == 1 && (appointment.getRequiredAttendees().getCount() > 0
                                || appointment.getOptionalAttendees().getCount() > 0
                                || appointment.getResources().getCount() > 0)) {
                            if (isOrganizer) {
                                final CancelMeetingMessage message = appointment.createCancelMeetingMessage();
                                message.setBody(new MessageBody(BodyType.Text,
                                        CalendarEvents.buildMessageText(this.context, entity, null)));
                                message.calendarSendAndSaveCopy();
                            }
                            else {
                                final DeclineMeetingInvitationMessage message = appointment.createDeclineMessage();
                                message.setBody(new MessageBody(BodyType.Text,
                                        CalendarEvents.buildMessageText(this.context, entity, null)));
                                message.calendarSendAndSaveCopy();
                            }
                        }
                        else {
                            appointment.delete(DeleteMode.HardDelete, SendCancellationsMode.SendToNone);
                        }
                        // A deleted row that is not yet cancelled is marked as cancelled locally.
                        if (isDeleted && !isCanceled) {
                            final ContentValues statusValues = new ContentValues();
                            statusValues.put("eventStatus", 2);
                            this.account.contentResolver.update(CalendarEventMatcher.buildSyncAdapterUri(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId), this.accountName,
                                    "com.zalrenex.maas360.exchange"), statusValues, null, null);
                        }
                        // Masters go to deletedIds, so cleanup deletes them with their exceptions.
                        // Exceptions go to syncedIds and only lose their dirty flag.
                        if (!isException) {
                            this.deletedIds.add(id);
                        }
                        else {
                            this.syncedIds.add(id);
                        }
                        AttachmentUtils.deleteCalendarAttachments(this.context, this.emailAccount.id, this.calendarId, eventId, serverId);
                        continue;
                    }
                }
                else {
                    FileLogger.logInfo(CalendarSync.TAG11, "[Sync / Send] Creating new calendar event with uid: " + uid);
                    // The uid and a version of "0" are stored locally before the new appointment
                    // is saved.
                    appointment = new Appointment(service);
                    values.put("sync_data2", uid);
                    values.put("sync_data4", "0");
                    resolver.update(CalendarEventMatcher.buildSyncAdapterUri(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId), this.accountName,
                            "com.zalrenex.maas360.exchange"), values, null, null);
                }
                final int selfAttendeeStatus = entityValues.getAsInteger("selfAttendeeStatus");
                // Only the organizer pushes the event's fields. Attendees only update reminders
                // and send responses further down.
                if (isOrganizer) {
                    this.updateAppointmentFromEntity(entity, isException, appointment, selfAttendeeStatus);
                    this.syncedIds.add(id);
                }
                final ContentValues idValues = new ContentValues();
                // Writes the server item id back as _sync_id. This is how a newly saved
                // appointment gets linked to its local row.
                idValues.put("_sync_id", appointment.getId().getUniqueId());
                resolver.update(CalendarEventMatcher.buildSyncAdapterUri(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId), this.accountName,
                        "com.zalrenex.maas360.exchange"), idValues, null, null);
                long statusPropertyId = -1L;
                String savedStatus = null;
                // Finds the stored userAttendeeStatus value and its row id. If there are several,
                // the last one wins.
                for (final Entity.NamedContentValues namedValues : entity.getSubValues()) {
                    if (namedValues.uri.equals(CalendarProviderUris.ExtendedPropertiesTable.CONTENT_URI)) {
                        final ContentValues property = namedValues.values;
                        if (property.getAsString("name").equals("userAttendeeStatus")) {
                            savedStatus = property.getAsString("value");
                            statusPropertyId = property.getAsLong("_id");
                        }
                    }
                }
                if (!isOrganizer) {
                    final int newStatus = entityValues.getAsInteger("selfAttendeeStatus");
                    int oldStatus;
                    if (savedStatus != null) {
                        try {
                            oldStatus = Integer.parseInt(savedStatus);
                        }
                        catch (NumberFormatException e) {
                            oldStatus = 0;
                        }
                    }
                    else {
                        oldStatus = 0;
                    }
                    // The reminder is pushed first, and the id is marked synced even if no
                    // response follows.
                    this.updateReminder(entity, appointment, newStatus, oldStatus);
                    this.syncedIds.add(id);
                    // A change to status 1 sends an accept, 2 a decline and 4 a tentative accept.
                    // For example, a saved "1" and a new 2 send a decline and store "2".
                    if (newStatus != oldStatus && newStatus != 0) {
                        CalendarResponseMessage message;
                        int responseFlag;
                        if (newStatus == 1) {
                            message = appointment.createAcceptMessage(false);
                            if (sendResponse == 1) {
                                message.setBody(new MessageBody(BodyType.Text, CalendarEvents.buildMessageText(this.context, entity, null)));
                            }
                            responseFlag = 64;
                        }
                        else if (newStatus == 2) {
                            message = appointment.createDeclineMessage();
                            if (sendResponse == 1) {
                                message.setBody(new MessageBody(BodyType.Text, CalendarEvents.buildMessageText(this.context, entity, null)));
                            }
                            responseFlag = 128;
                        }
                        else if (newStatus == 4) {
                            message = appointment.createAcceptMessage(true);
                            if (sendResponse == 1) {
                                message.setBody(new MessageBody(BodyType.Text, CalendarEvents.buildMessageText(this.context, entity, null)));
                            }
                            responseFlag = 256;
                        }
                        else {
                            message = null;
                            responseFlag = 0;
                        }
                        // A response goes out only when a userAttendeeStatus row exists. That row
                        // is updated before the message is saved or sent.
                        if (responseFlag != 0 && statusPropertyId >= 0L) {
                            values.clear();
                            values.put("value", Integer.toString(newStatus));
                            resolver.update(CalendarEventMatcher.buildSyncAdapterUri(ContentUris.withAppendedId(CalendarProviderUris.ExtendedPropertiesTable.CONTENT_URI, statusPropertyId), this.accountName,
                                    "com.zalrenex.maas360.exchange"), values, null, null);
                            if (sendResponse == 0) {
                                FileLogger.logInfo(CalendarSync.TAG11, "Not sending calendar event reply to attendees");
                                message.calendarSave();
                            }
                            else {
                                FileLogger.logInfo(CalendarSync.TAG11, "Sending calendar event reply to attendees");
                                message.calendarSendAndSaveCopy();
                            }
                        }
                    }
                }
            }
        }
        finally {
            if (iterator != null) {
                iterator.close();
            }
        }
    }
    
    public void setStartAndEnd(final ContentValues values, long startTime, long endTime, final int allDay) {
        // A start of -1 writes no times at all.
        if (startTime == -1L) {
            return;
        }
        if (endTime == -1L || endTime < startTime) {
            FileLogger.logWarning(CalendarSync.TAG11, "endTime is less than startTime, setting to default 30 mins");
            // For example, start 1000 with end 500 gives an end of 1801000.
            endTime = 1800000L + startTime;
        }
        // All-day times are stored as UTC using the event's zone. The event's zone is kept
        // in sync_data1 so updateAppointmentFromEntity can restore it.
        if (allDay != 0) {
            final TimeZone eventZone = TimeZone.getTimeZone(values.getAsString("eventTimezone"));
            startTime = CalendarEvents.toUtcAllDay(startTime, eventZone);
            endTime = CalendarEvents.toUtcAllDay(endTime, eventZone);
            values.put("sync_data1", values.getAsString("eventTimezone"));
            values.put("eventTimezone", CalendarEventMatcher.UTC.getID());
        }
        // For exceptions of all-day parents, the original instance time has its hour, minute and
        // second set to zero in UTC.
        if (values.containsKey("originalInstanceTime") && values.containsKey("originalAllDay")) {
            final Integer originalAllDay = values.getAsInteger("originalAllDay");
            if (originalAllDay != null && originalAllDay != 0) {
                final long originalInstanceTime = values.getAsLong("originalInstanceTime");
                final Calendar calendar = new GregorianCalendar(CalendarEventMatcher.UTC);
                calendar.setTimeInMillis(originalInstanceTime);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                values.put("originalInstanceTime", calendar.getTimeInMillis());
            }
        }
        values.put("dtstart", startTime);
        // Recurring rows get a duration in whole days for all-day events and in whole minutes
        // otherwise, rounded down. For example, 172800000 ms gives "P2D" and 5400000 ms gives
        // "P90M".
        if (values.containsKey("rrule")) {
            if (allDay != 0) {
                values.put("duration", "P" + (endTime - startTime) / 86400000L + "D");
            }
            else {
                values.put("duration", "P" + (endTime - startTime) / 60000L + "M");
            }
        }
        else {
            values.put("dtend", endTime);
            values.put("lastDate", endTime);
        }
    }
    
    public final void updateReminder(final Entity entity, final Appointment appointment, final int newStatus, final int oldStatus) throws Exception {
        int reminderMinutes = -1;
        // Uses the same rule as updateAppointmentFromEntity: the largest lead time wins and a
        // negative one counts as 30.
        for (final Entity.NamedContentValues namedValues : entity.getSubValues()) {
            final Uri uri = namedValues.uri;
            final ContentValues subValue = namedValues.values;
            if (uri.equals(CalendarProviderUris.RemindersTable.CONTENT_URI)) {
                Integer minutes = subValue.getAsInteger("minutes");
                if (minutes != null) {
                    if (minutes < 0) {
                        minutes = 30;
                    }
                    if (minutes > reminderMinutes) {
                        reminderMinutes = minutes;
                    }
                }
            }
        }
        if (reminderMinutes >= 0) {
            appointment.setIsReminderSet(Boolean.TRUE);
            appointment.setReminderMinutesBeforeStart(reminderMinutes);
        }
        else {
            appointment.setIsReminderSet(Boolean.FALSE);
        }
        // The update overwrites server conflicts and sends no notices.
        appointment.update(ConflictResolutionMode.AlwaysOverwrite, SendInvitationsOrCancellationsMode.SendToNone);
    }
    
    public final boolean isValidAppointment(final Appointment appointment) {
        String uniqueId = null;
        try {
            uniqueId = appointment.getId().getUniqueId();
            // Touch every property that is read later so that missing ones fail here
            appointment.getIsAllDayEvent();
            appointment.getOrganizer();
            appointment.getLegacyFreeBusyStatus();
            appointment.getMyResponseType();
            appointment.getStart();
            appointment.getEnd();
            appointment.getStartTimeZone();
            appointment.getICalDateTimeStamp();
            appointment.getLocation();
            appointment.getLastOccurrence();
            appointment.getRecurrence();
            appointment.getSubject();
            appointment.getSensitivity();
            appointment.getICalUid();
            appointment.getCategories();
            if (appointment.getOrganizer() != null) {
                return true;
            }
        }
        catch (ServiceLocalException e) {
            FileLogger.logError(CalendarSync.TAG11, e, "Meeting id ", uniqueId, " could not be processed.");
            return false;
        }
        // Without an organizer the appointment is rejected. The details are logged, and a failure
        // while logging also gives false.
        try {
            FileLogger.logError(CalendarSync.TAG11, "Dropping appointment without organizer because it cannot be processed: " + uniqueId + " subject="
                    + appointment.getSubject() + " location=" + appointment.getLocation() + " startTime="
                    + appointment.getStart() + " endTime=" + appointment.getEnd() + " myResponseType="
                    + appointment.getMyResponseType() + " iCalUid=" + appointment.getICalUid());
            return false;
        }
        catch (Exception e) {
            FileLogger.logError(CalendarSync.TAG11, e);
            return false;
        }
    }
    
    @Override
    public void cleanup() {
        if (!this.syncedIds.isEmpty()) {
            final ContentValues values = new ContentValues();
            // Clears the dirty flag and resets sync_data8 for every finished row.
            values.put("dirty", 0);
            values.put("sync_data8", "0");
            for (final Long id : this.syncedIds) {
                final long longValue = id;
                this.contentResolver.update(CalendarEventMatcher.buildSyncAdapterUri(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, longValue), this.accountName, "com.zalrenex.maas360.exchange"),
                        values, null, null);
            }
        }
        if (!this.deletedIds.isEmpty()) {
            for (final Long id : this.deletedIds) {
                final long longValue = id;
                final Uri eventsUri = CalendarProviderUris.EventsTable.CONTENT_URI;
                // Exception rows that point at the master through original_id are deleted first,
                // then the master row itself.
                this.contentResolver.delete(CalendarEventMatcher.buildSyncAdapterUri(eventsUri, this.accountName, "com.zalrenex.maas360.exchange"), "original_id=?", new String[] { String.valueOf(longValue) });
                this.contentResolver.delete(CalendarEventMatcher.buildSyncAdapterUri(ContentUris.withAppendedId(eventsUri, longValue), this.accountName, "com.zalrenex.maas360.exchange"),
                        null, null);
            }
        }
        // Both lists are emptied so the next pass starts fresh.
        this.deletedIds.clear();
        this.syncedIds.clear();
    }
    
    @Override
    public Intent getSyncDoneIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.CALENDAR_SYNC_DONE");
        // setPackage limits delivery of the broadcast to this application's own receivers.
        intent.setPackage(this.context.getPackageName());
        return intent;
    }
    
    @Override
    public Intent getSyncInProgressIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.CALENDAR_SYNC_IN_PROGRESS");
        // Uses the same package restriction as the completion intent.
        intent.setPackage(this.context.getPackageName());
        return intent;
    }
    
    @Override
    public Intent getSyncStartedIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.CALENDAR_SYNC_STARTED");
        // Uses the same package restriction as the completion intent.
        intent.setPackage(this.context.getPackageName());
        return intent;
    }
    
    /**
     * Applies the queued operations once the batch holds a sync window's worth of events (its
     * operations past 100), so a large sync is written in parts.
     */
    public final void flushIfNeeded(final CalendarEventMatcher.OperationBatch ops, final Uri uri) throws IOException {
        if (ops.size() < 100) {
            return;
        }
        // After applying, the list, operationCount and lastBackRef are all reset, so the next
        // reserved slot index starts again at zero.
        CalendarEventMatcher.applyServerChanges(this.contentResolver, uri, this, ops);
        ops.clear();
        ops.operationCount = 0;
        ops.lastBackRef = 0;
    }

    @Override
    public void adjustLookbackBeforeSync() {
        // Passes the calendar row id along with the sync-adapter URI, the account and the mailbox.
        CalendarEventMatcher.updateCalendar(this.context, this.syncUri, this.emailAccount, this.mailbox, this.calendarId);
    }
    
    @Override
    public boolean needsResync(final String syncKey) throws IOException {
        // The whole pending batch is applied before the new sync key is stored. The batch is then
        // replaced, and the result is true when the apply returned results.
        final CalendarEventMatcher.SyncResult2 result = CalendarEventMatcher.applyServerChanges(this.contentResolver, this.syncUri, this, this.batch);
        this.setSyncKey(syncKey);
        this.batch = new CalendarEventMatcher.OperationBatch(this.contentResolver, this.accountName);
        return result.results != null;
    }
    
    @Override
    public PropertySet getPropertySet() {
        // Lists every property that isValidAppointment touches, with OriginalStart for modified
        // occurrences and the attendee collections for getAttendeeValues.
        final PropertySet set = new PropertySet(BasePropertySet.IdOnly, AppointmentSchema.Organizer,
                AppointmentSchema.LegacyFreeBusyStatus, AppointmentSchema.MyResponseType,
                AppointmentSchema.OriginalStart, AppointmentSchema.Start, AppointmentSchema.StartTimeZone,
                AppointmentSchema.End, AppointmentSchema.EndTimeZone, AppointmentSchema.IsAllDayEvent,
                ItemSchema.ReminderMinutesBeforeStart, ItemSchema.IsReminderSet, AppointmentSchema.Recurrence,
                AppointmentSchema.LastOccurrence, AppointmentSchema.IsCancelled, AppointmentSchema.IsMeeting,
                ItemSchema.IsFromMe, ItemSchema.Sensitivity, AppointmentSchema.ModifiedOccurrences,
                AppointmentSchema.DeletedOccurrences, ItemSchema.Attachments, AppointmentSchema.RequiredAttendees,
                AppointmentSchema.OptionalAttendees, AppointmentSchema.Resources, AppointmentSchema.ICalUid,
                AppointmentSchema.ICalDateTimeStamp, ItemSchema.Subject, AppointmentSchema.Location,
                ItemSchema.Categories, ItemSchema.Body);
        set.setRequestedBodyType(BodyType.Text);
        return set;
    }
}
