/*
 * Matches Exchange calendar data against the Android calendar provider. It finds the local event
 * behind a meeting message or cancellation, and it finds the server appointment, or one exception
 * occurrence of it, through Exchange Web Services so that its attachments can be collected. It
 * also builds and applies batches of provider operations for a sync. OperationBatch collects
 * BatchEntry operations whose dependent rows (attendees, reminders, extended properties,
 * attachments) take their event id from an earlier entry's result by back reference.
 * applyServerChanges first prunes the entries of events deleted locally, then applies the
 * survivors one at a time. applyServerChanges, findEventIdForMessage and processCancellation all
 * hold the class monitor, so they never run at the same time as each other.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AppointmentType;
import microsoft.exchange.webservices.data.core.enumeration.service.error.ServiceErrorHandling;
import microsoft.exchange.webservices.data.core.response.FindItemResponse;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.search.CalendarView;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;
import microsoft.exchange.webservices.data.search.filter.SearchFilter.IsEqualTo;

import unnamed.BatchOperation.BatchEntry;
import unnamed.CalendarProviderUris.AttendeesTable;
import unnamed.CalendarProviderUris.EventsTable;
import unnamed.CalendarProviderUris.ExtendedPropertiesTable;
import unnamed.CalendarProviderUris.RemindersTable;
import unnamed.Account2.CalendarAttachment;
import unnamed.Account2.EmailMessage2;

public class CalendarEventMatcher {
    
	/**
	 * Columns for queryBySyncId and queryByServerIdAndCalendar: index 0 is the row id, index 1 is
	 * SYNC_DATA2, the column the lookups in this class compare with a meeting's uid.
	 */
	public static final String[] ID_SYNC_DATA_PROJECTION = new String[] {
	       BaseColumns._ID, Events.SYNC_DATA2
	};

    public static final String[] ORIGINAL_ID_PROJECTION = new String[] {
        Events.ORIGINAL_ID, Events._ID
    };

    /**
     * Single-column projection that upsertExtendedProperty uses to read the id of an existing
     * property row.
     */
    public static final String[] ID_PROJECTION = new String[] {
        Events._ID
    };
    
    public static final BatchEntry EMPTY_OPERATION = 
            new BatchEntry(ContentProviderOperation.newInsert(Uri.EMPTY));
    
    public static final TimeZone UTC = TimeZone.getTimeZone(Time.TIMEZONE_UTC);

    public static final String TAG = CalendarEventMatcher.class.getSimpleName();
    /**
     * Adds one attendee row marked as organizer, required and accepted. Nothing is added when both
     * name and email are null, and a null one of the two is left out of the row. No EVENT_ID is
     * set here, so the caller has to supply it, for example through addAttendeeForEvent or
     * insertAttendee.
     */
    public static void addAttendee(ArrayList<ContentValues> cvList, String name,
            String emailAddress) {
        if (name != null || emailAddress != null) {
            ContentValues attendee = new ContentValues();
            if (name != null) {
                attendee.put(Attendees.ATTENDEE_NAME, name);
            }
            if (emailAddress != null) {
                attendee.put(Attendees.ATTENDEE_EMAIL, emailAddress);
            }
            attendee.put(Attendees.ATTENDEE_RELATIONSHIP,
                    Attendees.RELATIONSHIP_ORGANIZER);
            attendee.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_REQUIRED);
            attendee.put(Attendees.ATTENDEE_STATUS,
                    Attendees.ATTENDEE_STATUS_ACCEPTED);
            cvList.add(attendee);
        }
    }
    
    /**
     * Marks the URI as a sync-adapter call for the given account. The calendar provider expects
     * the account name and type next to caller_is_syncadapter=true for such writes. OperationBatch
     * builds all four of its table URIs through this method.
     */
    public static Uri buildSyncAdapterUri(Uri uri, String accountName,
            String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
                        accountName
                ).appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                                accountType).build();
    }
    
    /**
     * Runs in two phases over ops and edits the list in place. First, each entry that carries an
     * event id is checked against the provider; if that row has DELETED=1, the entry and the
     * entries that follow it for the same event are dropped, so server changes do not bring back
     * an event the user deleted. Second, the surviving entries are applied one by one, and back
     * references are resolved against results already obtained.
     */
    public static synchronized SyncResult2 applyServerChanges(
            ContentResolver contentResolver, Uri uri, BatchOperation batchOperation,
            OperationBatch ops) throws IOException {
        SyncResult2 syncResult = new SyncResult2();
        Iterator<BatchEntry> i = ops.iterator();
        banana:
        // Go through the operations and see if things are as we expect
        while (i.hasNext()) {
            BatchEntry batchEntry = i.next();
            // eventId is set only when deleteEvent was called with emitEventId; zero or a negative
            // value means the entry is not checked for local deletion.
            long index = batchEntry.eventId;

            if (index > 0) {
                // Find the event in the database
                Cursor c = null;
                try {
                    // Only DELETED and the sync id are read, and the sync id is used only in the
                    // log line.
                    c = contentResolver.query(uri, new String[] {
                            Calendars.DELETED, Calendars._SYNC_ID
                    }, Events._ID + "=?", new String[] {
                        String.valueOf(index)
                    }, null);
                    // A missing row, or DELETED other than 1, leaves the entry in place.
                    if (c.moveToFirst()) {
                        if (c.getInt(0) == 1) {
                            syncResult.wasDeletedLocally = true;
                            FileLogger.logInfo(TAG,
                                    "Dropping server change to event ", c.getString(1),
                                    " because it has been deleted locally");                        
                            // The event is marked deleted locally, so drop the server's changes to it
                            i.remove();
                            // backrefOffset always equals the number of entries removed so far,
                            // starting at 1 for the event's own entry. Trace with the layout
                            // deleteEvent and an insert produce: the event delete is removed (1),
                            // the exceptions delete is removed (2), the insert is removed (3).
                            // After that, each entry with a back reference is removed too, until
                            // one without a back reference ends the run.
                            int backrefOffset = 1;
                            // Remove all operations associated with this change: the delete of its
                            // exceptions, its insert, then the entries that back-reference them
                            while (i.hasNext()) {
                                BatchEntry nextbatchEntry = i.next();
                                // An entry without a back reference can end the run only once at
                                // least two following entries are gone. That entry stays and
                                // receives the count of removed entries.
                                if (backrefOffset > 2 && !nextbatchEntry.hasBackReference) {
                                    // At the end of the operations for this event yet?
                                    nextbatchEntry.setBackReference(backrefOffset);
                                    break;
                                }
                                i.remove();
                                ++backrefOffset;
                            }
                            // Make sure that back references are adjusted downward
                            while (i.hasNext()) {
                                BatchEntry overEntry = i.next();
                                overEntry.setBackReference(backrefOffset);
                            }
                            // Start over
                            i = ops.iterator();
                            continue banana;
                        }
                    }
                } finally {
                    if (c != null) {
                    	c.close();
                    }
                }
            }

        }
        // Apply the batch
        try {
            // Only the surviving entries are applied, in list order, each by its URI's provider: an
            // attachment's row is the email provider's, its eventKey the id its event's insert got.
            // A RemoteException becomes an IOException so the caller can treat it as retryable.
            syncResult.results = ops.isEmpty() ? null : new ContentProviderResult[ops.size()];
            for (int n = 0; n < ops.size(); n++) {
                BatchEntry entry = ops.get(n);
                // A back-referenced entry reads the result at backRefIndex minus offset, and that
                // entry must already have been applied, so references can only point backwards.
                // Example: an attendee insert whose event insert ended up at position 5, with
                // offset 0, reads results[5].
                ContentProviderResult ref = entry.hasBackReference ? syncResult.results[entry.backRefIndex - entry.offset] : null;
                // The referenced result supplies the column value: the id parsed from an insert's
                // returned URI, or else the affected-row count. The value is set on the entry's
                // builder before it is built.
                ContentProviderOperation op = ref == null ? entry.build() : entry.builder.withValue(entry.columnName,
                        ref.uri != null ? ContentUris.parseId(ref.uri) : ref.count).build();
                // Each operation is its own applyBatch call, so earlier operations stay applied if
                // a later one throws.
                syncResult.results[n] = contentResolver.applyBatch(op.getUri().getAuthority(),
                        new ArrayList<>(Collections.singletonList(op)))[0];
            }
        } catch (RemoteException | OperationApplicationException e) {
            // Only the message reaches the caller; the original exception is not attached as the
            // cause.
            throw new IOException("Remote exception caught; will retry");
        }
        return syncResult;
    }

    /**
     * Searches the master's parent folder for the exception that replaced the occurrence
     * originally starting at lstOccurenceTime. The window runs from seqOffset to currOffset, in
     * epoch milliseconds, and fetches only ids and appointment types. Each Exception-type hit is
     * then bound again for its uid, attachments and original start. The first hit whose uid equals
     * the master's and whose original start equals lstOccurenceTime is returned; otherwise, or on
     * any error, the result is null. The master must already have ParentFolderId and ICalUid
     * loaded.
     */
    public static Item findExceptionItem(ExchangeService exchangeService, 
            Appointment appointment, long lstOccurenceTime, long seqOffset, long currOffset) {
        try {
            
            // A calendar view expands recurring series into their occurrences inside the window,
            // which is what makes exception items appear in the results.
            CalendarView calendarView = new CalendarView(new Date(seqOffset),
                    new Date(currOffset));
            
            calendarView.setPropertySet(new PropertySet(BasePropertySet.IdOnly, 
                    AppointmentSchema.AppointmentType));
            FindItemsResults<Appointment> findResults = exchangeService.findAppointments(
                    appointment.getParentFolderId(), calendarView);
            ArrayList<Appointment> exceptionItems = findResults.getItems();
            
            // The logged count covers every item in the window, not only exceptions.
            FileLogger.logInfo(TAG, "[EWS-EAS-Calendar] " + exceptionItems.size() +
                    " exceptions with originalStartTime=" + lstOccurenceTime);
            
            for (Appointment exceptionItem : exceptionItems) {
                // Regular occurrences and single items are skipped, so only exceptions pay for the
                // second bind.
                if (exceptionItem.getAppointmentType() == AppointmentType.Exception) {
                    Appointment resultOcccurenceItem = (Appointment) exchangeService.bindToItem(
                            exceptionItem.getId(), 
                            new PropertySet(BasePropertySet.IdOnly, 
                                    AppointmentSchema.ICalUid, ItemSchema.Attachments,
                                                AppointmentSchema.OriginalStart));

                    String exceptionUid = resultOcccurenceItem.getICalUid();                
                    long originalStart = resultOcccurenceItem.getOriginalStart().getTime();
                    // Both tests are needed: the uid ties the item to this series, and the
                    // original start picks out one occurrence.
                    if (exceptionUid != null && exceptionUid.equals(appointment.getICalUid())
                            && originalStart == lstOccurenceTime) {
                        FileLogger.logInfo(TAG, 
                                "[EWS-EAS-Calendar] Found an exception occurrence match");
                        return resultOcccurenceItem;
                    }
                }
            }   
            
        } catch (Exception ex) {
            FileLogger.logError(TAG, ex);
        }        
        return null;
    }

    /**
     * Returns the server appointment for a local event. When globalId is given it is bound
     * directly, and that result wins. Otherwise, or if that bind throws, the occurrences of the
     * series globalIdWithoutRC are bound one by one, starting at index 1, until one's original
     * start equals originalStartDate. The result is null when neither route applies or when the
     * walk runs past the end of the series. Any exception from the walk other than the
     * out-of-range one is rethrown.
     */
    public static Appointment findAppointmentMatch(ExchangeService exchangeService,
            String globalId, String globalIdWithoutRC, Long originalStartDate,
            PropertySet propertySet) throws Exception {
        Appointment appointment = null;
        FileLogger.logDebug(TAG, "Finding a match for appointment serverId=", globalId,
                " originalServerId=", globalIdWithoutRC,
                " instanceId=" + originalStartDate
                                );

        try {
            // A direct bind that throws falls through to the occurrence walk. A null globalId with
            // either fallback key missing stops here with null.
            if (globalId != null) {
                appointment = Appointment.bind(exchangeService, new ItemId(globalId),
                        propertySet);
                if (appointment != null) {
                    return appointment;
                }
            } else if (globalIdWithoutRC == null || originalStartDate == null) {
                FileLogger.logError(TAG, "Insufficient data to find the appointment.");
                return null;
            }
        } catch (Exception ex) {
            // Fall back to searching the occurrences below
        }
        FileLogger.logWarning(TAG, "Could not find direct appointment match for serverId ",
                globalId);

        // When globalId was set but a fallback key is missing, the else branch runs and the
        // still-null appointment is returned.
        if (globalIdWithoutRC != null && originalStartDate != null) {
            /*
             * Walk the occurrences of the recurring item until one has a matching
             * original start time.
             */
            int instanceIndex = 1;
            boolean instanceMatchFound = false;
            do {
                try {
                    appointment = Appointment.bindToOccurrence(exchangeService, new ItemId(
                            globalIdWithoutRC), instanceIndex, propertySet);
                    if (appointment != null) {
                        // The comparison is in epoch milliseconds. originalStartDate is unboxed
                        // here, and the branch condition already guarantees it is non-null.
                        instanceMatchFound = appointment.getOriginalStart().getTime() ==
                                originalStartDate;
                        if (!instanceMatchFound) {
                            FileLogger.logDebug(TAG, "Skipping instance " + instanceIndex + 
                                    " because original start time " + appointment.getOriginalStart()
                                            .getTime() + " doesn't match instance id "
                                            + originalStartDate
                                            );
                            // Clearing the value means that if the walk ends through the
                            // out-of-range break, null is returned rather than the last occurrence
                            // that did not match.
                            appointment = null; /* reset, try again */
                        }
                    }
                    instanceIndex++;
                } catch (Exception ex) {
                    FileLogger.logError(TAG, ex);
                    // The end of the series is recognised only by this text in the exception
                    // message; a null message or any other text is rethrown.
                    if (ex.getMessage() != null
                            && ex.getMessage().contains("out of recurrence range")) {
                        FileLogger.logError(TAG,
                                "Could not find a recurrence for the instanceId " + originalStartDate +
                                " for serverId ", globalIdWithoutRC);
                        break; // search has given up.
                    } else {
                        throw ex;
                    }
                }

            } while (!instanceMatchFound);

        } else {
            FileLogger.logError(TAG, "No server match and no exception info found for ",
                    globalId);
        }

        return appointment;
    }
    
    /**
     * The caller owns the cursor and must close it; its columns follow ID_SYNC_DATA_PROJECTION.
     */
    public static Cursor queryBySyncId(ContentResolver contentResolver, Uri uri, String syncId) {
        return contentResolver.query(uri, ID_SYNC_DATA_PROJECTION, Events.SYNC_DATA2 + "=?", 
                new String[] {syncId}, null);
    }
    
    /**
     * Returns the next version as text: a SYNC_DATA4 of "5" gives "6", and a missing or
     * non-numeric value gives "0". contentValues itself is not changed.
     */
    public static String incrementSyncVersion(ContentValues contentValues) {
        String syncVersion = "0";
        String oldSyncVersionStr = contentValues.getAsString(Events.SYNC_DATA4);
        if (oldSyncVersionStr != null) {
            try {
                int oldSyncVersion = Integer.parseInt(oldSyncVersionStr);
                syncVersion = Integer.toString(oldSyncVersion + 1);
            } catch (Exception e) {
            }
        }
        return syncVersion;
    }
    
    /**
     * Finds the local event a meeting message refers to, or returns -1. The message's meeting info
     * is parsed for UID, INSTANCE_TYPE and RECURRENCE_ID. Types "0" and "1" look up a non-deleted
     * event whose SYNC_DATA2 equals the uid. Types "2" and "3" first find the series master by its
     * rewritten uid, then the live, non-cancelled exception under it at the recurrence time; the
     * master itself is never returned for them. Any other type, or any exception, gives -1.
     */
    public static synchronized long findEventIdForMessage(Context context, 
            EmailAccount emailAccount, EmailMessage2 emailMessage) {
        try {
            ICalBuilder iCalBuilder = new ICalBuilder(emailMessage.meetingInfo);
            String uid = iCalBuilder.getProperty("UID");
            String instanceType = iCalBuilder.getProperty("INSTANCE_TYPE");
            String recurrenceId = iCalBuilder.getProperty("RECURRENCE_ID");
    
            if (TextUtils.isEmpty(uid)) {
                return -1;
            }
    
            if (TextUtils.equals(instanceType, "3") ||
                    TextUtils.equals(instanceType, "2")) {                
                String newUid = uid;
                // Zero out characters 32-39 of the uid to look up the master event
                if (uid.startsWith("040000008200E00074C5B7101A82E008")) {
                    // substring(40) needs a uid of at least 40 characters; a shorter uid with this
                    // prefix throws, and the outer catch turns that into -1.
                    newUid = "040000008200E00074C5B7101A82E00800000000" + uid.substring(40);
                }

                // Unlike the exception and single-event lookups, the master lookup does not filter
                // on DELETED.
                long parentEventId = CollectionUtils.getFirstRowLong(context,
                        EventsTable.CONTENT_URI, new String[] { Events._ID },
                        Events.SYNC_DATA2 + "=?",
                        new String[] { newUid }, null, 0, -1L);
                // The master event id was not found so don't look for any exception.
                long exceptionEventId = -1;
                if (parentEventId > 0) {
                    String newRecurrenceId = recurrenceId;
                    // Example: with master id 12 and a recurrence id that parses to T, the row
                    // must have ORIGINAL_ID 12, ORIGINAL_INSTANCE_TIME T, DELETED other than 1,
                    // and STATUS null or other than STATUS_CANCELED.
                    exceptionEventId = CollectionUtils.getFirstRowLong(context, 
                            EventsTable.CONTENT_URI, new String[] {BaseColumns._ID}, 
                            Events.ORIGINAL_ID + "=? AND " + 
                                    Events.ORIGINAL_INSTANCE_TIME + "=? AND " + 
                                    Events.DELETED + "!= ? AND (" + Events.STATUS + " IS NULL OR " + "" +
                                    Events.STATUS + " != ?)",
                            new String[]  {String.valueOf(parentEventId), 
                                String.valueOf(CollectionUtils.parseDateTime(newRecurrenceId)),
                                "1", String.valueOf(Events.STATUS_CANCELED)}, null, 0, -1);
                }
                if (exceptionEventId > 0) {
                    FileLogger.logInfo(TAG, "Matched event id for message id=" + 
                        emailMessage.messageId + " with exception event id="
                        + exceptionEventId);
                    return exceptionEventId;
                }           
            } else if(TextUtils.equals(instanceType, "0") ||
                    TextUtils.equals(instanceType, "1")) {
                long singleEventId = CollectionUtils.getFirstRowLong(context,
                        EventsTable.CONTENT_URI, new String[] { Events._ID },
                        Events.SYNC_DATA2 + "=? AND " + Events.DELETED + "!= ?",
                        new String[] { uid, "1" }, null, 0, -1L);     
                if (singleEventId > 0) {
                    FileLogger.logInfo(TAG, "Matched event id for message id=" + 
                        emailMessage.messageId + " with single instance or recurring master" 
                        + " event id=" + singleEventId);
                    return singleEventId;
                }
            }
        } catch (Exception ex) {
            FileLogger.logError(TAG, ex);
        }

        return -1;
    }
    
    /**
     * Looks up the exception row in one calendar that replaces the occurrence of series originalId
     * at recurrenceId. Rows marked deleted are not filtered out.
     */
    public static long findExceptionEventId(Context context, String calendarId,
            String originalId, long recurrenceId) {
        return CollectionUtils.getFirstRowLong(context, EventsTable.CONTENT_URI,
                new String[] { Events._ID }, Events.CALENDAR_ID + "=? AND " +
                Events.ORIGINAL_SYNC_ID + "=? AND " + 
                Events.ORIGINAL_INSTANCE_TIME + "=?",
                new String[] { calendarId, originalId, String.valueOf(recurrenceId)}, 
                null, 0, 0L);
    }

    /**
     * Collects the original instance times of the exception rows in the calendar whose
     * ORIGINAL_SYNC_ID is serverId; equal times collapse into one entry. Errors are logged, not
     * thrown. The returned set then holds whatever was read before the failure, and it is empty if
     * the query failed or returned null.
     */
    public static Set<Long> getExceptionTimes(Context context, String calendarId,
            String serverId) {
        Set<Long> exceptionTimes = new HashSet<Long>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    EventsTable.CONTENT_URI,
                    new String[] { Events.ORIGINAL_INSTANCE_TIME },
                    Events.CALENDAR_ID + "=? AND "
                            + Events.ORIGINAL_SYNC_ID + "=?",
                            new String[] { calendarId, serverId }, null);
            while (c.moveToNext()) {
                exceptionTimes.add(c.getLong(0));
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception getting exceptions for event with serverId ",
                    serverId);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exceptionTimes;
    }
    
    /**
     * Rows with an ORIGINAL_SYNC_ID are excluded, so only series masters and single events match.
     * The caller closes the cursor.
     */
    public static Cursor queryByServerIdAndCalendar(ContentResolver contentResolver, 
            Uri uri, String calendarId, String globalId) {
        return contentResolver.query(uri, ID_SYNC_DATA_PROJECTION,
                Events._SYNC_ID + "=? AND " + Events.ORIGINAL_SYNC_ID
                + " ISNULL AND " + Events.CALENDAR_ID + "=?",
                new String[] { globalId, calendarId }, null);
    }
    
    /**
     * Checks only that required keys are present, not their values. Example: an all-day recurring
     * event (ALL_DAY=1) with DURATION "P1D" passes, but with "PT86400S" it fails; a recurring
     * event with DTEND and no DURATION also fails. The two RRULE checks return false without
     * calling logInvalidEvent.
     */
    public static boolean isValidEvent(ContentValues contentValues) {
        // Make sure event is valid
        // All events require DTSTART
        // Events other than exceptions require SYNC_DATA2 and DTEND or DURATION
        // Exceptions (identified by ORIGINAL_INSTANCE_TIME) require DTEND
        boolean isException = contentValues.containsKey(Events.ORIGINAL_INSTANCE_TIME);
        
        if (!contentValues.containsKey(Events.DTSTART)) {
            logInvalidEvent(contentValues, "DTSTART missing");
            return false;
        } else if (!isException && !contentValues.containsKey(Events.SYNC_DATA2)) {
            logInvalidEvent(contentValues, "_SYNC_DATA missing");
            return false;
        }
        
        if (!isException && !contentValues.containsKey(Events.DTEND) &&
                (!contentValues.containsKey(Events.DURATION))) {
            logInvalidEvent(contentValues, "DTEND/DURATION missing");
            return false;
        } 
        if (isException && !contentValues.containsKey(Events.DTEND)) {
            logInvalidEvent(contentValues, "Exception missing DTEND");
            return false;
        }
        if (contentValues.containsKey(Events.RRULE)) {
            String cvLocalDuration = contentValues.getAsString(Events.DURATION);
            // If the recurring event has no DURATION, it's invalid
            // If the recurring event is all-day, and it's DURATION is not a number of
            // days, it's invalid
            if (cvLocalDuration == null) {
                return false;
            } else if (contentValues.containsKey(Events.ALL_DAY)) {
                Integer ade = contentValues.getAsInteger(Events.ALL_DAY);
                // Any non-zero ALL_DAY counts as all-day; a null value counts as not all-day.
                if ((ade != null) && (ade != 0) && !cvLocalDuration.endsWith("D")) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Logs only the column names, each followed by '/', never their values, and only when verbose
     * logging is on.
     */
    public static void logInvalidEvent(ContentValues contentValues, String logMessage) {
        if (FileLogger.isVerboseEnabled()) {
            StringBuilder sb = new StringBuilder("Event invalid, " + logMessage +
                    ", skipping: Columns = ");
            for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
                String keyName = entry.getKey();
                sb.append(keyName).append('/');
            }
            FileLogger.logDebug(TAG, sb.toString());
        }
    }
    
    /**
     * Before a calendar sync: drops the calendar's single events that ended before the account's
     * calendar lookback (the ActiveSync filter: 1 day, 3 days, 1 week, 2 weeks, 1 month, 3 months,
     * 6 months; 0 keeps all).
     */
    public static void updateCalendar(Context context, Uri eventsUri, EmailAccount emailAccount, Mailbox2 mailbox,
            long calendarId) {
        // Indexed by calendarSyncLookback; slot 0 is never read because a lookback of 0 returns
        // early. Example: lookback 3 reads days[3] = 7, so cutoff = now − 7 × 86,400,000 = now −
        // 604,800,000 ms.
        final int[] days = {0, 1, 3, 7, 14, 31, 92, 183};
        int lookback = emailAccount.calendarSyncLookback;
        // A negative calendar id, a lookback of 0 or less, or an index past the table deletes
        // nothing.
        if (calendarId < 0 || lookback <= 0 || lookback >= days.length) {
            return;
        }
        long cutoff = System.currentTimeMillis() - days[lookback] * 24L * 60 * 60 * 1000;
        // Only single events are removed: rows with an RRULE (series masters) and rows with an
        // original sync id (exceptions) are kept however old they are. An event is judged by its
        // end time, not its start.
        int deleted = context.getContentResolver().delete(eventsUri,
                "calendar_id=? AND dtend<? AND rrule IS NULL AND original_sync_id IS NULL",
                new String[] {Long.toString(calendarId), Long.toString(cutoff)});
        FileLogger.logInfo(TAG, "Events before the lookback of " + mailbox.displayName + " removed: " + deleted);
    }

    /**
     * Whether a meeting message matches an event of the calendar: a cancellation is applied to its
     * event (processCancellation), an invite matches when its event is found.
     */
    public static boolean matches(Context context, EmailAccount emailAccount, EmailMessage2 emailMessage,
            boolean sendToServer) {
        // With sendToServer false, a cancellation only reports whether its event exists, and
        // nothing is changed.
        if (emailMessage.isMeetingCancellation()) {
            return processCancellation(context, emailAccount, emailMessage, sendToServer);
        }
        // findEventIdForMessage returns -1 for every not-found or failure case, so any other value
        // counts as a match.
        return findEventIdForMessage(context, emailAccount, emailMessage) != -1;
    }

    /**
     * Uses the same lookups as findEventIdForMessage but handles only types "0", "1" and "3"; a
     * type "2" cancellation returns false. When the event is found and sendToServer is set, its
     * userAttendeeHasResponse extended property is written as "0" and then the event row is
     * deleted. True is returned whenever the event is found, whether or not it was changed.
     */
    public static boolean processCancellation(Context context, EmailAccount emailAccount,
            EmailMessage2 emailMessage, boolean sendToServer) {
        // This is the same monitor the static synchronized methods of this class take, so a
        // cancellation cannot interleave with applyServerChanges or findEventIdForMessage.
        synchronized (CalendarEventMatcher.class) {
            try {
                ICalBuilder iCalBuilder = new ICalBuilder(emailMessage.meetingInfo);
                String uid = iCalBuilder.getProperty("UID");
                String instanceType = iCalBuilder.getProperty("INSTANCE_TYPE");
                String newRecurrenceId = iCalBuilder.getProperty("RECURRENCE_ID");
                String dtStart = iCalBuilder.getProperty("DTSTART");
                String dtEnd = iCalBuilder.getProperty("DTEND");
        
                FileLogger.logInfo(TAG, "Cancellation processing: Incoming meeting cancellation: " +
                        "start=" + dtStart + " end=" + dtEnd + " recurrenceId=" + newRecurrenceId +
                        " uid=" + uid + " type=" + instanceType);
        
                if (TextUtils.isEmpty(uid)) {
                    return false;
                }        
                
                if (TextUtils.equals(instanceType, "0") ||
                        TextUtils.equals(instanceType, "1")) {
                    FileLogger.logInfo(TAG, "Cancellation processing: Single meeting or recurring master.");

                    long singleEventId = CollectionUtils.getFirstRowLong(context, 
                            EventsTable.CONTENT_URI,
                            new String[] {Events._ID}, 
                            Events.SYNC_DATA2 + "=? AND " + Events.DELETED + "!= ?", 
                            new String[] {uid, "1"}, null, 0, -1);

                    FileLogger.logInfo(TAG, "Cancellation processing: Single meeting or " +
                            "recurring master with id=" + singleEventId);

                    if (singleEventId > 0) {
                        if (sendToServer) {
                            setExtendedProperty(context, emailAccount.emailAddress, "userAttendeeHasResponse", "0",
                                    singleEventId);
                            context.getContentResolver().delete(
                            		ContentUris.withAppendedId(EventsTable.CONTENT_URI, singleEventId), 
                                    null, null);
                        }
                        return true;
                    } 
                } else if (TextUtils.equals(instanceType, "3")) {
                    FileLogger.logInfo(TAG, "Cancellation processing: Exception.");
                    String parentGlobalId = uid;
                    // Zero out characters 32-39 of the uid to look up the master event
                    if (uid.startsWith("040000008200E00074C5B7101A82E008")) {
                        // Same rewrite, with the same 40-character requirement, as in
                        // findEventIdForMessage.
                        parentGlobalId = "040000008200E00074C5B7101A82E00800000000" + uid.substring(40);
                    }

                    long parentEventId = CollectionUtils.getFirstRowLong(context,
                            EventsTable.CONTENT_URI, new String[] { Events._ID },
                            Events.SYNC_DATA2 + "=?",
                            new String[] { parentGlobalId }, null, 0, -1L);
                    // The master event id was not found so don't look for any exception.
                    long exceptionEventId = -1;
                    if (parentEventId > 0) {
                        exceptionEventId = CollectionUtils.getFirstRowLong(context, 
                                EventsTable.CONTENT_URI, new String[] {BaseColumns._ID}, 
                                Events.ORIGINAL_ID + "=? AND " + 
                                        Events.ORIGINAL_INSTANCE_TIME + "=? AND " + 
                                        Events.DELETED + "!= ? AND (" + Events.STATUS + " IS NULL OR " + "" +
                                        Events.STATUS + " != ?)",
                                new String[]  {String.valueOf(parentEventId), 
                                    String.valueOf(CollectionUtils.parseDateTime(newRecurrenceId)),
                                    "1", String.valueOf(Events.STATUS_CANCELED)}, null, 0, -1);
                    }

                    FileLogger.logInfo(TAG, "Cancellation processing: Exception masterEventServerId="
                                    , parentEventId + " exceptionId=" + exceptionEventId);
                    if (exceptionEventId > 0) {
                        if (sendToServer) {
                            setExtendedProperty(context, emailAccount.emailAddress, "userAttendeeHasResponse", "0",
                            	exceptionEventId);
                            context.getContentResolver().delete(
                            		ContentUris.withAppendedId(EventsTable.CONTENT_URI, exceptionEventId), 
                                    null, null);
                        }
                        return true;
                    } 
                }
            } catch (Exception ex) {
                FileLogger.logError(TAG, ex);
            }
            return false;
        }
    }
    
    /**
     * Queues the attachment changes of one event into batch. For an event that already existed,
     * the incoming list is diffed against the attachments stored for oldEventId: the first diff
     * fills deleteList and updateList, the second fills addList. Otherwise the incoming list
     * object itself is walked as the add list. Deletes also remove the stored attachment at once
     * through AttachmentUtils, before the batch runs; adds and updates are only queued. Entries
     * are queued as deletes, then adds, then updates.
     */
    public static void reconcileAttachments(Context context, long eventId, long oldEventId,
            List<CalendarAttachment> calendarAttachmentList, OperationBatch batch,
            boolean alreadyExists, int backReference) {

        // For new events, just add everything in the attachments list
        List<CalendarAttachment> addList = calendarAttachmentList;
        List<CalendarAttachment> deleteList = new ArrayList<CalendarAttachment>();
        List<CalendarAttachment> updateList = new ArrayList<CalendarAttachment>();

        // For an existing event, diff the incoming attachments against the stored ones
        if ((oldEventId > 0) && alreadyExists) {
            // Look up the old attachments
            List<CalendarAttachment> oldList = Arrays.asList(CalendarAttachment.restoreAttachments(
                    context, oldEventId));
            addList = new ArrayList<CalendarAttachment>();
            CollectionUtils.diffLists(oldList, calendarAttachmentList, deleteList, updateList);
            CollectionUtils.diffLists(calendarAttachmentList, oldList, addList, null);
            FileLogger.logInfo(TAG,
                    "Calendar attachments reconciliation for old event "
                            + oldEventId + ": Adding " + addList.size() + "; removing " +
                                    deleteList.size() + "; updating " + updateList.size());

        } else {
            FileLogger.logInfo(TAG,
                    "Calendar attachments reconciliation for new event or exception: Adding "
                            + addList.size());
        }
        
        for (CalendarAttachment calendarAttachmentToDelete : deleteList) {
            AttachmentUtils.deleteAttachment(context, eventId, calendarAttachmentToDelete.id);
            batch.deleteAttachment(calendarAttachmentToDelete);
        }
  
        // A backReference of 0 or more makes adds and updates take eventKey from that batch
        // result; a negative one uses oldEventId.
        for (CalendarAttachment calendarAttachment : addList) {
            batch.addAttachment(calendarAttachment, oldEventId, backReference);
        }
    
        for (CalendarAttachment calendarAttachment : updateList) {
            batch.updateAttachment(calendarAttachment, oldEventId, backReference);
        }
    }
    
    /**
     * For each id in attachmentIds that is not in masterEvents, every attachment stored for that
     * id is deleted at once through AttachmentUtils and also queued for deletion in batch. Ids
     * that appear in both sets are left alone, and eventId is passed only to AttachmentUtils.
     */
    public static void removeStaleAttachments(Context context, long eventId,
            Set<Long> attachmentIds, Set<Long> masterEvents, OperationBatch batch) {
        for (Long masterEventId : attachmentIds) {
            if (!masterEvents.contains(masterEventId)) {
                // Get the attachments for this event and remove them
                for (CalendarAttachment att : Arrays.asList(
                        CalendarAttachment.restoreAttachments(context, masterEventId))) {
                    AttachmentUtils.deleteAttachment(context, eventId, att.id);
                    batch.deleteAttachment(att);
                }
            }
        }
    }
    
    /**
     * Forces a full calendar resync of the account. Each calendar mailbox of the account has its
     * sync state reset and the resulting sync key stored, then an account sync is started. The
     * cursor is closed even if a reset throws, but the exception propagates and the sync is not
     * started.
     */
    public static void resyncCalendars(Context context, EmailAccount emailAccount) {
        FileLogger.logInfo(TAG,
                "Resynchronizing calendars for attachment support or timezone issue");
    
        String accountKey = String.valueOf(emailAccount.id);
        // Mailbox type of calendars
        String cal = String.valueOf(65);
        String[] bindArguments = new String[] {
                accountKey, cal
        };
        String[] projection = new String[] {
            BaseColumns._ID
        };
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Mailbox2.CONTENT_URI, projection,
                    "accountKey=? AND type=?",
                    bindArguments, null);
            while (c.moveToNext()) {
                long mailboxId = c.getLong(0);
                FileLogger.logInfo(TAG, "Wiping calendar " + mailboxId);
                Mailbox2 mailbox = Mailbox2.getMailboxById(context, mailboxId);
                if (mailbox != null) {
                    // Reset the sync state and store the resulting sync key
                    EasSyncTask syncTask = EasSyncTask.createSyncTask(context, mailbox);
                    syncTask.createRequest(mailbox).resetSyncState();
                    ContentValues mailboxValues = new ContentValues();
                    mailboxValues.put("syncKey", syncTask.getTarget());
                    // Write all of the mailbox database settings in one operation
                    mailbox.update(context, mailboxValues);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Fully qualified because the imported ExchangeService is the Exchange Web Services
        // client, a different class.
        com.zalrenex.maas360.exchange.ExchangeService.syncAccount(emailAccount, context, true);
    }
    
    /**
     * Builds a response message for the event in entityData, passing 128 and globalIId to
     * createResponse, and appends it to pendingMessages. Nothing is appended when createResponse
     * returns null.
     */
    public static void queueDeclinedResponse(Context context,
            EmailAccount emailAccount, ArrayList<EmailMessage2> pendingMessages, Entity entityData,
            String globalIId) {
        EmailMessage2 emailMessage = CalendarEvents.createResponse(context, entityData,
                128, globalIId, emailAccount);
        if (emailMessage != null) {
            FileLogger.logInfo(TAG, "Queueing declined response to " + emailMessage.subject);
            pendingMessages.add(emailMessage);
        }
    }
    
    /**
     * Writes one extended property at once, outside any batch. An existing row with this event id
     * and name has its value replaced; otherwise a row with name, value and event id is inserted.
     * A failed lookup is logged and treated as no row, so it leads to an insert. The write goes
     * through a sync-adapter URI for accountName.
     */
    public static void setExtendedProperty(Context context, String accountName, String name, 
            String value, long eventId) {
        long existingIndex = -1;
        Cursor extendedPropertyCursor = null;
        try {
            extendedPropertyCursor = context.getContentResolver().query(
                    ExtendedPropertiesTable.CONTENT_URI, new String[]{Events._ID}, 
                    ExtendedProperties.EVENT_ID + "=? AND " + "" +
                            ExtendedProperties.NAME + "=?",
                            new String[] {Long.toString(eventId), name}, null);
            if (extendedPropertyCursor != null && extendedPropertyCursor.moveToFirst()) {
                existingIndex = extendedPropertyCursor.getLong(0);
            }
        } catch (Exception ex) {
            FileLogger.logError(TAG, ex, "Exception when getting existing extended property id");
        } finally {
            if (extendedPropertyCursor != null) {
              extendedPropertyCursor.close();
            }
        }
        // Current extended property needs to be updated
        Uri dataUri = CalendarProviderUris.ExtendedPropertiesTable.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(
                        ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Events.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Events.ACCOUNT_TYPE,
                        "com.zalrenex.maas360.exchange").build();


        ContentValues currentValues = new ContentValues();
        currentValues.put(ExtendedProperties.VALUE, value);
        // The update sets only VALUE. The insert also needs NAME and EVENT_ID, which are added
        // only in that branch.
        if (existingIndex >= 0) {
            // Update extended property
            Uri currentUri = ContentUris.withAppendedId(dataUri, existingIndex);
            context.getContentResolver().update(currentUri, currentValues, null, null);
        } else {
            // Otherwise insert a new one
            currentValues.put(ExtendedProperties.NAME, name);
            currentValues.put(ExtendedProperties.EVENT_ID, eventId);
            context.getContentResolver().insert(dataUri, currentValues);
        }
    }
    
    /**
     * Returns true when any extended-property sub-row of the entity is named upsyncProhibited and
     * has the value "1". Sub-rows are recognised only by exact URI equality with
     * ExtendedPropertiesTable.CONTENT_URI, so rows recorded under a URI with query parameters are
     * not examined.
     */
    public static boolean isUpsyncProhibited(Entity entityData) {
        boolean upsyncProhibited = false;
        for (Entity.NamedContentValues namedContentValues: entityData.getSubValues()) {
            Uri dataUri = namedContentValues.uri;
            if (dataUri.equals(CalendarProviderUris.ExtendedPropertiesTable.CONTENT_URI)) {
                ContentValues contentValues = namedContentValues.values;
                if (contentValues.getAsString(
                        CalendarContract.ExtendedProperties.NAME).equals("upsyncProhibited") &&
                        "1".equals(contentValues.getAsString(
                                CalendarContract.ExtendedProperties.VALUE))) {                    
                    upsyncProhibited = true;
                    break;
                }
            }
        }
        return upsyncProhibited;
    }
    
    /**
     * Carries lookups across calls to matchExchangeItem. Once folderIds is set, the folder search
     * is not repeated, and once appointment is set, the master search is not repeated. A null
     * appointment left by a failed search makes the next call search again.
     */
    public static class MatchState {
        public List<FolderId> folderIds;
        public Appointment appointment;
    }
    
    /**
     * Finds the server appointment for a local event, appends its attachments to
     * calendarAttachments and returns true. An account whose flag bit is clear, or that is not an
     * Exchange account, returns true at once with nothing appended; a startTime of -1 returns
     * false. When seqOffset is not -1, the attachments come from the exception occurrence found by
     * findExceptionItem instead of the master. Errors are logged and give false.
     */
    public static boolean matchExchangeItem(Context context, EmailAccount emailAccount, 
            Mailbox2 accountMailbox, MatchState matchState, 
            SyncOptions syncOptions, boolean useDefaultFolder, String appointmentUid,
            long startTime, long lstOccurenceTime, 
            long seqOffset, long currOffset, 
            List<CalendarAttachment> calendarAttachments) {
        try {
            if (!emailAccount.hasFlagsExtraBit1()
                    || !ExchangeUtils.isExchangeAccount(emailAccount)) {
                // Proceed only if its EWS and it needs matching.
                return true;
            }
            if (startTime == -1) {
                return false;
            }

            EwsSyncService exchangeSyncService = EwsSyncService.createForAccountWithConfig(context,
                    emailAccount, accountMailbox);
            ExchangeService exchangeService = exchangeSyncService
                    .createExchangeService(ExchangeVersion.Exchange2010_SP1);

            // Folder ids are resolved once per MatchState: either the well-known Calendar folder,
            // or every folder below the message root whose display name equals the mailbox's and
            // whose class is IPF.Appointment.
            if (matchState.folderIds == null) {
                matchState.folderIds = new ArrayList<FolderId>();
                if (useDefaultFolder) {
                    matchState.folderIds.add(new FolderId(WellKnownFolderName.Calendar));
                } else {
                    List<SearchFilter> searchFilterList = new ArrayList<SearchFilter>();
                    searchFilterList.add(new IsEqualTo(FolderSchema.DisplayName,
                            accountMailbox.displayName));
                    searchFilterList.add(new IsEqualTo(FolderSchema.FolderClass, "IPF.Appointment"));
                    SearchFilter.SearchFilterCollection searchFilterCollection = 
                            new SearchFilter.SearchFilterCollection(LogicalOperator.And,
                            searchFilterList);
                    // This view returns at most 100 folders, and no further pages are requested.
                    FolderView folderView = new FolderView(100);
                    folderView.setPropertySet(new PropertySet(BasePropertySet.IdOnly));
                    folderView.setTraversal(FolderTraversal.Deep);

                    FindFoldersResults findFolderResults = exchangeService.findFolders(new FolderId(
                            WellKnownFolderName.MsgFolderRoot), searchFilterCollection, folderView);

                    FileLogger.logInfo(TAG, "[EWS-EAS-Calendar] found "
                            + findFolderResults.getTotalCount() + " total matching custom folders");

                    for (Folder customFolder : findFolderResults) {
                        matchState.folderIds.add(customFolder.getId());
                    }
                }
            }

            // With no folders found, the method falls through to return false without logging a
            // match failure.
            if (matchState.folderIds.size() > 0) {
                if (matchState.appointment == null) {
                    // Look up appointments by start time and match them by iCalUid
                    ItemView itemView = new ItemView(100);
                    itemView.setPropertySet(new PropertySet(BasePropertySet.IdOnly,
                            AppointmentSchema.ICalUid));
                    // Items must start exactly at startTime. The first 100 hits are checked for a
                    // uid equal to appointmentUid, and the first match is bound again with its
                    // parent folder, attachments and uid, which findExceptionItem relies on.
                    SearchFilter startTimeFilter = new IsEqualTo(AppointmentSchema.Start,
                            new Date(startTime));
                    FindItemResponse<Item> findItemResults = exchangeService.findItems(
                            matchState.folderIds, startTimeFilter, null, itemView, null,
                            ServiceErrorHandling.ThrowOnError).getResponseAtIndex(0);

                    ArrayList<Item> items = findItemResults
                            .getResults().getItems();

                    FileLogger.logInfo(TAG, "[EWS-EAS-Calendar] " + items.size() +
                            " results for appointments with startTime=" + startTime);
                    
                    PropertySet appointmentPropSet = new PropertySet(ItemSchema.ParentFolderId,
                            ItemSchema.Attachments, AppointmentSchema.ICalUid);

                    Appointment appointment = null;
                    for (Item item : items) {
                        if (item instanceof Appointment) {
                            Appointment reciprocalAppointment = (Appointment) item;
                            String iCalResultUid = reciprocalAppointment.getICalUid();                            
                            if (iCalResultUid != null && iCalResultUid.equals(appointmentUid)) {
                                FileLogger.logInfo(TAG,
                                        "[EWS-EAS-Calendar] found a match for appointmentUid= ",
                                        iCalResultUid + " with EWS id " + item.getId());
                                appointment = (Appointment) exchangeService.bindToItem(item.getId(),
                                        appointmentPropSet);
                                break;
                            }
                        }
                    }
                    matchState.appointment = appointment;
                }

                Item item = matchState.appointment;

                if (item != null) {
                    // A seqOffset of -1 means the master itself is wanted; otherwise the exception
                    // search replaces item and may leave it null.
                    if (seqOffset != -1) {
                        item = findExceptionItem(exchangeService, matchState.appointment,
                                lstOccurenceTime, seqOffset, currOffset);
                    }

                    if (item != null) {
                        // Attachments are appended, so whatever the caller's list already holds is
                        // kept.
                        calendarAttachments.addAll(ExchangeSyncSource.parseAttachments(
                                exchangeSyncService, syncOptions, item, null));
                        return true;
                    } else {
                        FileLogger.logError(TAG, "[EWS-EAS-Calendar] No match found for exception.");
                    }
                } else {
                    FileLogger.logError(TAG, "[EWS-EAS-Calendar] No match found for appointment.");
                }
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "[EWS-EAS-Calendar] Exception occurred");
        }
        return false;
    }
    
    /**
     * Deletes the mailbox's attachments, found by account id and the mailbox's sync key, then
     * every event row of calendarId through eventUri, whatever its dates or recurrence.
     */
    public static void deleteCalendarEvents(Context context,Uri eventUri, EmailAccount emailAccount,
            Mailbox2 mailbox,  long calendarId) {
        
        // Delete attachments for this mailbox
        AttachmentUtils.deleteAttachmentsBySyncId(context, emailAccount.id, mailbox.syncKey);

        ContentResolver cr = context.getContentResolver();

        // Delete all events of this calendar
        cr.delete(eventUri, Events.CALENDAR_ID + "=?",
                new String[] {String.valueOf(calendarId)});
        
    }
        
    /**
     * Ordered entries for one sync, plus sync-adapter URIs for four calendar tables of one
     * account. List positions are what back references point at. operationCount counts calls to
     * add(BatchEntry), so it equals the position of the next entry only while nothing is removed
     * or added by other list methods. lastBackRef is the position last recorded by addWithBackRef,
     * and it is the default target of insertAttendee, addExtendedProperty and addReminder.
     */
    public static class OperationBatch extends ArrayList<BatchEntry> {
        private static final long serialVersionUID = 1L;
        public int operationCount = 0;
        public int lastBackRef = 0;
        public final Uri attendeesUri;
        public final Uri eventsUri;
        public final Uri remindersUri;
        public final Uri extendedPropertiesUri;
        /**
         * Within this class it is read only by upsertExtendedProperty, to look up existing rows.
         */
        public ContentResolver resolver;
        
        /**
         * All four URIs carry the same account name and fixed account type, so every queued write
         * is made as that account's sync adapter.
         */
        public OperationBatch(ContentResolver resolver, String accountName) {
            this.resolver = resolver;
            attendeesUri = buildSyncAdapterUri(AttendeesTable.CONTENT_URI, accountName, 
                    "com.zalrenex.maas360.exchange");
            eventsUri = buildSyncAdapterUri(EventsTable.CONTENT_URI, accountName,
                    "com.zalrenex.maas360.exchange");
            remindersUri = buildSyncAdapterUri(RemindersTable.CONTENT_URI, accountName,
                    "com.zalrenex.maas360.exchange");
            extendedPropertiesUri = buildSyncAdapterUri(ExtendedPropertiesTable.CONTENT_URI, accountName,
                    "com.zalrenex.maas360.exchange");
        }

        /**
         * Returns the position the event delete takes, read before the two entries are added; the
         * exceptions delete sits right after it.
         */
        public int deleteEventAndGetIndex(long eventId,
                String eventSyncId, boolean emitEventId) {
            int marker = operationCount;
            deleteEvent(eventId, eventSyncId, emitEventId);
            return marker;
        }
        
        /**
         * Always queues two entries: the delete of the event row, then a delete of every row whose
         * ORIGINAL_SYNC_ID is eventSyncId, which are its exceptions. With emitEventId set, the
         * first entry carries eventId, which lets applyServerChanges drop it and the entries after
         * it when the event was deleted locally.
         */
        public void deleteEvent(long eventId, String eventSyncId, boolean emitEventId) {
            // Delete the event
            BatchEntry entry = new BatchEntry(ContentProviderOperation.newDelete(
                    ContentUris.withAppendedId(eventsUri, eventId)));
            if (emitEventId) {
                entry.eventId = eventId;
            }
            add(entry);
            // Delete exceptions that reference this event
            add(new BatchEntry(ContentProviderOperation.newDelete(
                    eventsUri).withSelection(
                    Events.ORIGINAL_SYNC_ID + "=?", new String[] { eventSyncId })));
        }
        
        /**
         * Aimed at the attachment URI rather than a calendar table, so it is applied under a
         * different authority from the event entries.
         */
        public void deleteAttachment(CalendarAttachment calendarAttachment) {
            add(new BatchEntry(
                    ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                            CalendarAttachment.CONTENT_URI, calendarAttachment.id))));
        }
        
        /**
         * A backRef of 0 or more fills eventKey from that batch result when the entry is applied;
         * a negative one writes eventId directly.
         */
        public void addAttachment(CalendarAttachment calendarAttachment, long eventId, int backRef) {
            if (backRef >= 0) {
                add(new BatchEntry(ContentProviderOperation
                        .newInsert(CalendarAttachment.CONTENT_URI)
                        .withValues(calendarAttachment.toContentValues()), 
                        "eventKey", backRef));
            } else {
                add(new BatchEntry(ContentProviderOperation
                        .newInsert(CalendarAttachment.CONTENT_URI)
                        .withValues(calendarAttachment.toContentValues())
                        .withValue("eventKey", eventId)));
            }
        }
        
        /**
         * Example: with 7 entries already added, the entry lands at position 7, lastBackRef
         * becomes 7 and 7 is returned, so a following addReminder(15) inserts a reminder whose
         * EVENT_ID comes from result 7.
         */
        public int addWithBackRef(BatchEntry entry) {
            lastBackRef = operationCount;
            add(entry);
            return lastBackRef;
        }
        
        
        /**
         * Does not move lastBackRef, so later default-target inserts still point at the previous
         * addWithBackRef entry.
         */
        public void insertEvent(ContentValues value) {
            add(new BatchEntry(ContentProviderOperation.newInsert(eventsUri)
                    .withValues(value)));
        }
        
        /**
         * Every add path in this class goes through here; it always returns true, as ArrayList.add
         * does.
         */
        @Override
        public boolean add(BatchEntry contentProviderOperation) {
            super.add(contentProviderOperation);
            operationCount++;
            return true;
        }
        
        /**
         * Writes EVENT_ID into the caller's values before queuing, so values is modified. This is
         * for an event whose id is already known, with no back reference.
         */
        public void addAttendeeForEvent(ContentValues values, long eventId) {
            values.put(Attendees.EVENT_ID, eventId);
            add(new BatchEntry(ContentProviderOperation.newInsert(attendeesUri)
                    .withValues(values)));
        }

        /**
         * Attaches the attendee to the event entry at lastBackRef.
         */
        public void insertAttendee(ContentValues cv) {
            insertAttendeeAt(cv, lastBackRef);
        }
        
        public void insertAttendeeAt(ContentValues cv, int backRef) {
            add(new BatchEntry(ContentProviderOperation.newInsert(attendeesUri)
                    .withValues(cv), Attendees.EVENT_ID, backRef));
        }

        /**
         * Queues either an update of the existing property row or an insert of a new one. The
         * lookup runs immediately on resolver, and a query exception propagates. An update changes
         * only the VALUE of the row found. When no row exists, the insert goes through
         * addExtendedProperty, so its EVENT_ID comes from the result at lastBackRef rather than
         * from eventId; the event must have been added with addWithBackRef first.
         */
        public void upsertExtendedProperty(String name, String value, long eventId) {
            long existingIndex = -1;
            Cursor extendedPropertyCursor = null;
            try {
                extendedPropertyCursor = resolver.query(
                        ExtendedPropertiesTable.CONTENT_URI, ID_PROJECTION, 
                        ExtendedProperties.EVENT_ID + "=? AND " + "" +
                                ExtendedProperties.NAME + "=?",
                                new String[] {Long.toString(eventId), name}, null);
                if (extendedPropertyCursor != null && extendedPropertyCursor.moveToFirst()) {
                    existingIndex = extendedPropertyCursor.getLong(0);
                }
            } finally {
                if (extendedPropertyCursor != null) {
                    extendedPropertyCursor.close();
                }
            }

            if (existingIndex >= 0) {
                add(new BatchEntry(ContentProviderOperation
                        .newUpdate(
                                ContentUris.withAppendedId(extendedPropertiesUri, existingIndex))
                        .withValue(ExtendedProperties.VALUE, value)));
            } else {
                addExtendedProperty(name, value);
            }
        }
        
        /**
         * Queues name and value only; EVENT_ID is filled from the result at lastBackRef.
         */
        public void addExtendedProperty(String name, String value) {
            add(new BatchEntry(ContentProviderOperation.newInsert(extendedPropertiesUri)
                    .withValue(ExtendedProperties.NAME, name)
                    .withValue(ExtendedProperties.VALUE, value), 
                    ExtendedProperties.EVENT_ID, lastBackRef));
        }
        
        /**
         * Same as addExtendedProperty, but against an explicit batch position.
         */
        public void addExtendedPropertyAt(String name, String value, int backRef) {
            add(new BatchEntry(ContentProviderOperation.newInsert(extendedPropertiesUri)
                    .withValue(ExtendedProperties.NAME, name)
                    .withValue(ExtendedProperties.VALUE, value), ExtendedProperties.EVENT_ID, 
                    backRef));
        }
        
        /**
         * mins is the reminder's lead time in minutes; the event id comes from the entry at
         * lastBackRef.
         */
        public void addReminder(int mins) {
            addReminderAt(mins, lastBackRef);
        }
        
        public void addReminderAt(int mins, int backRef) {
            add(new BatchEntry(ContentProviderOperation.newInsert(remindersUri)
                    .withValue(Reminders.MINUTES, mins)
                    .withValue(Reminders.METHOD, Reminders.METHOD_ALERT), 
                    Reminders.EVENT_ID, backRef));
        }
        

        /**
         * With backRef 0 or more, the update sets only eventKey, taken from that result; with a
         * negative backRef it sets eventKey to eventId. Other attachment columns are not changed
         * in either case.
         */
        public void updateAttachment(CalendarAttachment attachment, long eventId, int backRef) {
            if (backRef >= 0) {
                add(new BatchEntry(ContentProviderOperation
                        .newUpdate(ContentUris.withAppendedId(
                                CalendarAttachment.CONTENT_URI, attachment.id)), 
                        "eventKey", backRef));
            } else {
                add(new BatchEntry(ContentProviderOperation
                        .newUpdate(ContentUris.withAppendedId(
                                CalendarAttachment.CONTENT_URI, attachment.id))
                        .withValue("eventKey", eventId)));
            }
        }
        
    }
    
    /**
     * Outcome of applyServerChanges. wasDeletedLocally is true if any entry was dropped because
     * its event had been deleted locally. results holds one result per applied entry in list
     * order, or null when nothing was left to apply.
     */
    public static class SyncResult2 {
        public boolean wasDeletedLocally;
        public ContentProviderResult[] results;
    }
    
}
