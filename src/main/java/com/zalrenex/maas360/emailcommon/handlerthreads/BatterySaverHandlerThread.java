/*
 * Tracks each account's battery-saver and logon-hours state in a static map keyed by account id
 * and keeps one wake-up alarm set for the earliest upcoming change. scheduleNextRefresh reads
 * every account's two JSON columns from the account provider and passes each row to updateState.
 * updateState parses the JSON, derives the enum states, stores a new snapshot, writes back a
 * revert-to-push change when its timestamp has passed, and notifies listeners on the main thread
 * when a state differs. The lookups read only the cached map, and each static collection is locked
 * on itself.
 */
package com.zalrenex.maas360.emailcommon.handlerthreads;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrenex.maas360.emailcommon.batterysaver.BatterySaverInfo;
import com.zalrenex.maas360.emailcommon.logonhours.LogonHoursInfo;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.ActivationService;
import unnamed.AlarmScheduler;
import unnamed.AppContext;
import unnamed.Analytics;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.PendingIntents;

/**
 * Handler thread which keeps track of the battery saver and logon hours states of each account.
 */
public class BatterySaverHandlerThread extends ActivationService {

	public static final String logTag = BatterySaverHandlerThread.class.getSimpleName();
	/**
	 * Registered callbacks; addListener, removeListener and notifyListeners all lock on this set.
	 */
	public static final HashSet<Listener> listeners = new HashSet<Listener>();
	/**
	 * Latest snapshot per account id, filled by updateState and read by isOffPeak, isRestricted
	 * and getState without any database query.
	 */
	public static final HashMap<Long, SaverSnapshot> states = new HashMap<Long, SaverSnapshot>();
	
	public enum SaverState {
		PEAK, OFF_PEAK, DISABLED;
		
		/**
		 * Returns a new array on each call, so callers may modify it.
		 */
		public static SaverState[] allValues() {
			return new SaverState[] { PEAK, OFF_PEAK, DISABLED };
		}
	}
	public enum LogonState {
		ALLOWED, RESTRICTED, NOT_APPLICABLE;
		
		public static LogonState[] allValues() {
			return new LogonState[] { ALLOWED, RESTRICTED, NOT_APPLICABLE };
		}
	}
	public static class SaverSnapshot {
		public final BatterySaverInfo saverInfo;
		public final LogonHoursInfo logonHoursInfo;
		public final SaverState saverState;
		public final LogonState logonState;
		
		public SaverSnapshot(BatterySaverInfo saverInfo,
				LogonHoursInfo logonHoursInfo, SaverState saverState,
				LogonState logonState) {
			this.saverInfo = saverInfo;
			this.logonHoursInfo = logonHoursInfo;
			this.saverState = saverState;
			this.logonState = logonState;
		}
	}
	public interface Listener {
		void onSaverChanged(long accountId, SaverSnapshot snapshot);
	}

	public static class BatterySaverReceiver extends BroadcastReceiver {
		@SuppressLint("UnsafeProtectedBroadcastReceiver")
		@Override public void onReceive(Context context, Intent intent) {
			// Refreshes only when the application context reports it is ready for background work;
			// otherwise the broadcast is logged and dropped.
			if (((AppContext) context.getApplicationContext()).isReadyForBackgroundOps()) {
				requestRefresh(context);
			} else {
				FileLogger.logError(logTag, "Dropped battery saver receiver intent because app is not ready for background ops: " + intent);
			}
		}
	}

	static final String ACTION_REFRESH = "ACTION_REFRESH";

	public static void requestRefresh(Context context) {
		// Only passes ACTION_REFRESH and this class's simple name to Analytics.sendAction;
		// handleAction is where ACTION_REFRESH leads to scheduleNextRefresh.
		Analytics.sendAction(ACTION_REFRESH, BatterySaverHandlerThread.class.getSimpleName());
	}
	
	public static void addListener(Listener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public static void removeListener(Listener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Stores the latest values for battery saver and logon hours state.
	 * @return time of next state change in millis, or Long.MAX_VALUE if no future state change is scheduled.
	 */
	public static long updateState(final Context context, final long accountId, String batterySaverInfoJson, String logonHoursInfoJson) {
		synchronized (states) {
			// Removes the old snapshot so it can be compared with the new one. An unknown account
			// compares against DISABLED/NOT_APPLICABLE, so the first load of a disabled account
			// does not count as a change.
			SaverSnapshot oldSnapshot = states.remove(accountId);
			if (oldSnapshot == null) oldSnapshot = new SaverSnapshot(null, null, SaverState.DISABLED, LogonState.NOT_APPLICABLE);

			BatterySaverInfo batterySaverInfo = BatterySaverInfo.fromJson(batterySaverInfoJson);
			LogonHoursInfo logonHoursInfo = LogonHoursInfo.fromJson(logonHoursInfoJson);
			
			SaverState saverState = computeSaverState(batterySaverInfo);
			LogonState logonState = computeLogonState(logonHoursInfo);
			FileLogger.logInfo(logTag, "accountId=", String.valueOf(accountId), " batterySaverInfo=" + batterySaverInfo + " logonHoursInfo=" + logonHoursInfo);
			SaverSnapshot newSnapshot = new SaverSnapshot(batterySaverInfo, logonHoursInfo, saverState, logonState);
			states.put(accountId, newSnapshot);
			
			// Only the two enum states are compared, so edits to the parsed info that keep the
			// same states do not notify listeners.
			boolean isChanged = (oldSnapshot.saverState != saverState) || (oldSnapshot.logonState != logonState);
			// Check if peak hours rule was just completed, and revert to push configuration if so.
			if (batterySaverInfo.mRevertToPushTimestamp != -1 && System.currentTimeMillis() > batterySaverInfo.mRevertToPushTimestamp) {
				FileLogger.logInfo(logTag, "Reverting to push frequency");
				// Clearing the timestamp keeps later passes from reverting again. The stored
				// snapshot and the JSON written below both hold -1.
				batterySaverInfo.mRevertToPushTimestamp = -1L;
				newSnapshot = new SaverSnapshot(batterySaverInfo, logonHoursInfo, saverState, logonState);
				states.put(accountId, newSnapshot);
				ContentValues cv = new ContentValues();
				cv.put("syncInterval", -2); // push
				cv.put("batterySaverInfo", batterySaverInfo.toJson());
				context.getContentResolver().update(EmailAccount.ACCOUNT_URI, cv, "_id=?" /*selection*/,
						new String[] { String.valueOf(accountId) } /*selectionArgs*/);
				// The revert always notifies, even when neither enum state changed.
				isChanged = true;
			}
			if (isChanged) {
				notifyListeners(accountId, newSnapshot);
			}
			
			// A missing logon-hours config contributes Long.MAX_VALUE. Example: if saver changes
			// at 10:00, there is no logon config and the revert is due at 9:30, the result is
			// 9:30.
			long nextStateChangeMillis = Math.min(batterySaverInfo.getNextStateChangeMillis(),
					logonHoursInfo == null ? Long.MAX_VALUE : logonHoursInfo.getNextStateChangeMillis());
			if (batterySaverInfo.mRevertToPushTimestamp != -1) {
				nextStateChangeMillis = Math.min(batterySaverInfo.mRevertToPushTimestamp, nextStateChangeMillis);
			}
			return nextStateChangeMillis;
		}
	}

	/**
	 * Synchronized on the class, so concurrent refreshes do not interleave the account scan and
	 * the alarm reset; the states lock is taken separately inside updateState.
	 */
	public static synchronized void scheduleNextRefresh(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(EmailAccount.ACCOUNT_URI,
					new String[] { "_id", "batterySaverInfo", "logonHoursInfo" },
					null  /*where*/, null /*selectionArgs*/, null /* sortOrder*/);
			long nextStateChangeMillis = Long.MAX_VALUE;
			// A null cursor throws here; the catch logs it and no alarm is cancelled or set.
			while (cursor.moveToNext()) {
				long accountId = cursor.getLong(0);
				String batterySaverInfoJson = cursor.getString(1);
				String logonHoursInfoJson = cursor.getString(2);
				nextStateChangeMillis = Math.min(nextStateChangeMillis,
						updateState(context, accountId, batterySaverInfoJson, logonHoursInfoJson));
			}
			// Fixed request code 0 and the same intent on every pass refer to a single
			// PendingIntent, so cancelling and then setting leaves at most one pending refresh
			// alarm.
			PendingIntent pendingIntent = PendingIntents.getBroadcast(context, 0 /*requestCode*/,
					new Intent(context, BatterySaverReceiver.class).setAction(ACTION_REFRESH), PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmScheduler.cancelAlarm(logTag, context, pendingIntent);
			if (nextStateChangeMillis < Long.MAX_VALUE) {
				FileLogger.logInfo(logTag, "Battery saver: next state change scheduled for ",
						String.valueOf(nextStateChangeMillis), " which is ",
						String.valueOf(nextStateChangeMillis - System.currentTimeMillis()), "ms from now");
				// The alarm fires 5000 ms after the computed change time, so the states recomputed
				// then already fall in the new period.
				AlarmScheduler.setAlarm(logTag, context, AlarmManager.RTC_WAKEUP,
						nextStateChangeMillis + 5000L, pendingIntent);
			} else {
				FileLogger.logInfo(logTag, "Battery saver: no state change scheduled");
			}
		} catch (Exception e) {
			FileLogger.logError(logTag, e);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	public static SaverState computeSaverState(BatterySaverInfo batterySaverInfo) {
		SaverState saverState;
		// A null or disabled config is DISABLED before peak hours are checked.
		if (batterySaverInfo == null || !batterySaverInfo.mIsEnabled) saverState = SaverState.DISABLED;
		else if (batterySaverInfo.isCurrentlyInPeak()) saverState = SaverState.PEAK;
		else saverState = SaverState.OFF_PEAK;
		return saverState;
	}

	public static LogonState computeLogonState(LogonHoursInfo logonHoursInfo) {
		LogonState logonState;
		if (logonHoursInfo == null || !logonHoursInfo.isEnabled()) logonState = LogonState.NOT_APPLICABLE;
		else if (logonHoursInfo.isLogonRestricted()) logonState = LogonState.RESTRICTED;
		else logonState = LogonState.ALLOWED;
		return logonState;
	}
	
	/**
	 * Checks the saved state of the account and returns whether it is off peak. This method does not make a database query.
	 * @param accountId the account for which to check peak times.
	 */
	public static boolean isOffPeak(long accountId) {
		synchronized (states) {
			SaverSnapshot snapshot = states.get(accountId);
			// Returns false for an account with no stored snapshot.
			return snapshot != null && snapshot.saverState == SaverState.OFF_PEAK;
		}
	}

	public static boolean isRestricted(long accountId) {
		synchronized (states) {
			SaverSnapshot snapshot = states.get(accountId);
			return snapshot != null && snapshot.logonState == LogonState.RESTRICTED;
		}
	}
	
	public static SaverSnapshot getState(long accountId) {
		synchronized (states) {
			return states.get(accountId);
		}
	}
	
	public static void notifyListeners(final long accountId, final SaverSnapshot snapshot) {
		// Listeners run on the main thread, after this call returns, with the snapshot captured
		// when it was posted.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				// The set is iterated under its lock, so a callback that calls addListener or
				// removeListener on this thread would change the set during the loop.
				synchronized (listeners) {
					for (Listener listener : listeners) {
						listener.onSaverChanged(accountId, snapshot);
					}
				}
			}
		});
	}
	
	public BatterySaverHandlerThread(String threadName) {
		super(threadName);
	}

	@Override
	public void handleAction(Message msg, String action) {
		if (ACTION_REFRESH.equals(action)) {
			scheduleNextRefresh(AppContext.getInstance());
		}
	}

}
