/*
 * Enforces content expiry on email messages. On ACTION_REFRESH, handleAction queries messages that
 * have a positive contentExpiryTime and a clear 0x10000000 flag bit, and passes each one to
 * checkMessage. checkMessage either strips an expired message's body and attachments, or sets a
 * wake-up alarm to RMSReceiver for just after its expiry time; RMSReceiver then calls
 * requestRefresh. The static scheduledTimes list keeps the same expiry time from getting a second
 * alarm.
 */
package com.zalrenex.maas360.emailcommon.handlerthreads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.zalrenex.maas360.android.pim.R;

import unnamed.ActivationService;
import unnamed.AlarmScheduler;
import unnamed.Analytics;
import unnamed.AppContext;
import unnamed.AttachmentUtils;
import unnamed.BaseReceiver;
import unnamed.EmailBodyStore;
import unnamed.Account2.CalendarAttachment;
import unnamed.Account2.EmailMessage2;
import unnamed.Account2.MessageBodies;
import unnamed.FileLogger;
import unnamed.PendingIntents;

/**
 * Handles rights management functionality. Removes the body of messages whose
 * content expiry time has passed and schedules an alarm for messages that
 * have not expired yet.
 */
public class RightsManagementHandlerThread extends ActivationService {

	public static final String logTag = RightsManagementHandlerThread.class.getSimpleName();
	public static final String ACTION_REFRESH = "ACTION_REFRESH";
	/**
	 * Expiry times that already have an alarm; scheduleRefresh adds to it and checks it before
	 * setting another.
	 */
	public static final List<Long> scheduledTimes = new ArrayList<Long>();

	public static class RMSReceiver extends BaseReceiver {
		@Override
		public void handleReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts with any other action are ignored.
			if (ACTION_REFRESH.equals(action)) {
				requestRefresh();
			}
		}
	}

	public RightsManagementHandlerThread(String threadName) {
		super(threadName);
	}

	@Override
	public void handleAction(Message msg, String action) {
		FileLogger.logInfo(logTag, "Rights management : Received intent action=", action);
		if (ACTION_REFRESH.equals(action)) {
			Context context = AppContext.getInstance();
			Cursor cursor = null;
			try {
				long startTime = System.currentTimeMillis();
				// Messages with an expiry time whose body has not been removed yet
				cursor = context.getContentResolver().query(EmailMessage2.CONTENT_URI, 
						new String[]{"_id", "contentExpiryTime"},
						"contentExpiryTime > 0 AND (flags & 268435456) IS 0",
						null, null);
				// A null cursor throws here and is logged by the catch below.
				FileLogger.logInfo(logTag, "Rights management: " + cursor.getCount() + " rows to be processed");
				while (cursor.moveToNext()) {
					checkMessage(cursor.getLong(0), cursor.getLong(1));
				}
				FileLogger.logInfo(logTag, "Rights management: total query and processing took "
						+ (System.currentTimeMillis() - startTime) + "ms");
			} catch (Exception e) {
				FileLogger.logError(logTag, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	public final void checkMessage(long messageId, long expiryTime) {
		FileLogger.logDebug(logTag, "checkMessage messageId=" + messageId
				+ " expiryTime=" + expiryTime);
		// Strict comparison: a message expiring exactly now is rescheduled for 5 s later rather
		// than removed.
		if (expiryTime < System.currentTimeMillis()) {
			removeExpiredBody(messageId);
		} else {
			scheduleRefresh(expiryTime);
		}
	}

	public final void removeExpiredBody(long messageId) {
		FileLogger.logInfo(logTag, "Removing body for expired message with id " + messageId);
		Context context = AppContext.getInstance();
		EmailMessage2 message = EmailMessage2.getMessageById(context, messageId);
		
		// The message may no longer exist by the time its id is processed.
		if (message == null ) {
			FileLogger.logWarning(logTag, "Message is null, aborting");
			return;
		}
		
		// Bodies stored as files are deleted from storage; otherwise the body rows for this
		// message are deleted from the database.
		if (message.flagSavedAsFile != 0) {
			FileLogger.logInfo(logTag, "email body was saved into a file");
			EmailBodyStore.deleteBodyFiles(context, message.accountKey, messageId);
		} else {
			int deletedBodies = context.getContentResolver().delete(
					MessageBodies.CONTENT_URI,
					"messageKey=?",
					new String[] { String.valueOf(messageId) });
			FileLogger.logInfo(logTag, "email body was saved into db; deleted " + deletedBodies + " rows");
		}
		
		// Delete attachments of the message
		AttachmentUtils.deleteAttachmentsByUri(
				context, message.accountKey, messageId,
				CalendarAttachment.MESSAGE_ID_URI);		
		// Deletes attachment files first, then their rows in the attachment table.
		int deletedAttachments = context.getContentResolver().delete(
				CalendarAttachment.CONTENT_URI, "messageKey=?",
				new String[] { String.valueOf(messageId) });
		FileLogger.logInfo(logTag, "deleted " + deletedAttachments
				+ " rows in attachment table for messageId=" + messageId);

		// Cleared because any body file was deleted above, and the new placeholder body is written
		// through the body table.
		message.flagSavedAsFile = 0;
		// Mark the body as removed so the message is not queried again
		message.flags |= 0x10000000;
		
		// Replace body text, HTML and intro text
		String messageText = context.getString(R.string.message_expired);
		// The expiry message replaces all three body text fields.
		ContentValues values = new ContentValues();
		values.put("textContent", messageText);
		values.put("htmlContent", messageText);
		values.put("introText", messageText);
		MessageBodies.updateBodyByMessageId(context, messageId, values);
		
		// Update message flags and snippet
		values.clear();
		// Persists the cleared file flag, the removed-body bit and a placeholder snippet, so the
		// message is skipped by the next refresh query.
		values.put("flagSavedAsFile", message.flagSavedAsFile);
		values.put("flags", message.flags);		
		values.put("snippet", messageText);
		message.update(context, values);
	}
	
	public final void scheduleRefresh(long expiryTime) {
		if (!scheduledTimes.contains(expiryTime)) {
			Context context = AppContext.getInstance();
			FileLogger.logInfo(logTag, "Setting refresh alarm for time=" + expiryTime);
			// The request code is the hash of the expiry time, so different times usually get
			// separate PendingIntents instead of overwriting one alarm.
			PendingIntent pendingIntent = PendingIntents.getBroadcast(context, Long.valueOf(
					expiryTime).hashCode(), new Intent(
							context, RMSReceiver.class).setAction(ACTION_REFRESH),
							PendingIntent.FLAG_UPDATE_CURRENT);
			// Fires 5000 ms after expiry, so at refresh time expiryTime is already less than the
			// current time and checkMessage removes the body.
			AlarmScheduler.setAlarm(logTag, context, AlarmManager.RTC_WAKEUP,
					expiryTime + 5000L, pendingIntent);
			scheduledTimes.add(expiryTime);
		}
	}
	
	public static void requestRefresh() {
		// Only passes ACTION_REFRESH and this class's simple name to Analytics.sendAction.
		Analytics.sendAction(ACTION_REFRESH, RightsManagementHandlerThread.class.getSimpleName());
	}
}
