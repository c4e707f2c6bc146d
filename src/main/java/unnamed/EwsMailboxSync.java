/*
 * Keeps an EWS account's folder list and push folders in step with the server. runSyncLoop lets
 * only one run per account proceed at a time and re-detects the server URL and version when due.
 * It then loops through three steps: verifyWellKnownFolders checks the well-known folders and
 * pages through folder hierarchy changes, the account sync runs, and runPingLoop opens a streaming
 * subscription on the push folders that are ready. The subscription's handlers start manual syncs
 * for changed push folders or reset folder sync when folders change. Its error and disconnect
 * handlers notify the disconnectHandler monitor, as closeConnection does, to end the ping loop's
 * wait. Unqualified ExchangeService is the app's service class; the EWS client is always written
 * fully qualified.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.enumeration.notification.EventType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult;
import microsoft.exchange.webservices.data.core.enumeration.service.error.ServiceErrorHandling;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.core.request.GetFolderRequest;
import microsoft.exchange.webservices.data.core.response.GetFolderResponse;
import microsoft.exchange.webservices.data.core.response.ServiceResponseCollection;
import microsoft.exchange.webservices.data.notification.FolderEvent;
import microsoft.exchange.webservices.data.notification.ItemEvent;
import microsoft.exchange.webservices.data.notification.NotificationEvent;
import microsoft.exchange.webservices.data.notification.NotificationEventArgs;
import microsoft.exchange.webservices.data.notification.StreamingSubscription;
import microsoft.exchange.webservices.data.notification.StreamingSubscriptionConnection;
import microsoft.exchange.webservices.data.notification.StreamingSubscriptionConnection.INotificationEventDelegate;
import microsoft.exchange.webservices.data.notification.StreamingSubscriptionConnection.ISubscriptionErrorDelegate;
import microsoft.exchange.webservices.data.notification.SubscriptionErrorEventArgs;
import microsoft.exchange.webservices.data.property.complex.FolderId;

/**
 * EWS account mailbox sync: verifies the well-known folders, syncs the folder hierarchy and waits on a streaming
 * subscription for changes.
 */
public class EwsMailboxSync extends EwsSyncService {
	public static final String TAG = "Jy";

	/**
	 * All the well known folders we sync.
	 */
	public static final WellKnownFolderName[] WELL_KNOWN_FOLDERS = {
	    WellKnownFolderName.Inbox,
	    WellKnownFolderName.Calendar,
	    WellKnownFolderName.Contacts,
	    WellKnownFolderName.Tasks,
	    WellKnownFolderName.DeletedItems,
	    WellKnownFolderName.SentItems,
	    WellKnownFolderName.Notes,
	    WellKnownFolderName.MsgFolderRoot,
	    WellKnownFolderName.Drafts,
	    WellKnownFolderName.Outbox,
	    WellKnownFolderName.Journal,
	    WellKnownFolderName.JunkEmail
	};
	
	/**
	 * Logs the error and notifies the disconnectHandler monitor, so runPingLoop stops waiting and
	 * its finally block closes the connection and unsubscribes.
	 */
	public ISubscriptionErrorDelegate subscriptionErrorHandler = new ISubscriptionErrorDelegate() {
		@Override
		public void subscriptionErrorDelegate(Object sender, SubscriptionErrorEventArgs args) {
			FileLogger.logError(TAG, args.getException(), "Subscription error");
			synchronized (disconnectHandler) {
				disconnectHandler.notify();
			}
		}
	};
	/**
	 * Besides handling disconnects, this object is the monitor runPingLoop waits on, so every
	 * wake-up of that wait is a notify on it.
	 */
	public ISubscriptionErrorDelegate disconnectHandler = new ISubscriptionErrorDelegate() {
		@Override
		public void subscriptionErrorDelegate(Object sender, SubscriptionErrorEventArgs args) {
			FileLogger.logInfo(TAG, args.getException(), "Subscription disconnected.");
			synchronized (disconnectHandler) {
				disconnectHandler.notify();
			}
		}
	};
	/**
	 * Logs every event in a batch on one line and reacts to each event according to whether it is
	 * an item event or a folder event.
	 */
	public INotificationEventDelegate notificationHandler = new INotificationEventDelegate() {
		// Maps a server folder id to this account's local mailbox; a null id gives null.
		private Mailbox2 folderMailbox(FolderId folderId) {
			if (null == folderId)
				return null;
			return Mailbox2.findByFolderId(context, account.id, folderId.getUniqueId());
		}

		// Starts a manual sync only for boxes whose syncInterval is -3 or -2, the same values
		// runPingLoop selects; a null box or any other interval is left alone.
		private void updateIfPushing(Mailbox2 mailbox) {
			if (null != mailbox && (mailbox.syncInterval == -3 || mailbox.syncInterval == -2)) {
				ExchangeService.startManualSync(mailbox.id, 3, null);
			}
		}

		@Override
		public void notificationEventDelegate(Object sender,
		    NotificationEventArgs args) {
			StringBuffer sb = new StringBuffer();
			for (NotificationEvent event : args.getEvents()) {
				Mailbox2 oldParent = folderMailbox(event.getOldParentFolderId());
				Mailbox2 parent = folderMailbox(event.getParentFolderId());
				sb.append("[").append(event.getClass().getSimpleName());
				sb.append(" type=").append(event.getEventType());
				sb.append(" oldParent=").append(oldParent != null ? oldParent.displayName : "UNKNOWN");
				sb.append(" parent=").append(parent != null ? parent.displayName : "UNKNOWN");
				// Item changes sync both the new and the old parent box, so a move refreshes
				// source and destination; updateIfPushing ignores a null parent.
				if (event instanceof ItemEvent) {
					updateIfPushing(parent);
					updateIfPushing(oldParent);
				} else if (event instanceof FolderEvent) {
					FolderEvent folderEvent = (FolderEvent)event;
					Mailbox2 folder = folderMailbox(folderEvent.getFolderId());
					Mailbox2 oldFolder = folderMailbox(folderEvent.getOldFolderId());
					sb.append(" folder=").append(folder != null ? folder.displayName : "UNKNOWN");
					sb.append(" oldFolder=").append(oldFolder != null ? oldFolder.displayName : "UNKNOWN");
					sb.append(" unreadCount=").append(folderEvent.getUnreadCount());

					// A folder creation, deletion or move, or a modification with a negative
					// unread count, resets the account's folder sync; a modification with an
					// unread count of 0 or more is only logged.
					if (event.getEventType() == EventType.Created || event.getEventType() == EventType.Deleted || event.getEventType() == EventType.Moved
					    || (event.getEventType() == EventType.Modified && folderEvent.getUnreadCount() < 0)) {
						ExchangeService.resetFolderSync(context, account.id, false, true);
					}
				}
				sb.append("] ");
			}
			FileLogger.logInfo(TAG, "Subscription received events: " + sb.toString());
		}
	};
	/**
	 * Set by runPingLoop for each streaming session and closed by closeConnection, which stop,
	 * cleanup and isReady also call.
	 */
	public StreamingSubscriptionConnection connection;
	/**
	 * The connection's own service: its close drops the connection at once, where the connection's close reads the
	 * answer to its end, which the server ends only with the connection's lifetime.
	 */
	public microsoft.exchange.webservices.data.core.ExchangeService streamingService;

	public EwsMailboxSync(Context context, Mailbox2 mailbox) {
		super(context, mailbox);
	}

	@Override
	public void cleanup() {
		// Force ping to exit.
		closeConnection();
	}

	@Override
	public boolean isReady() {
		// Force ping to exit
		closeConnection();

		return super.isReady();
	}

	@Override
	public void stop() {
		super.stop();

		closeConnection();
		// Ends the ping loop's sleep too (sleepWithWakeLock ends on an interrupt), which holds the account's lock
		if (syncThread != null)
			syncThread.interrupt();
	}

	/**
	 * Cancel any open streaming subscription connection and release any threads waiting for notifications.
	 */
	public final void closeConnection() {
		// Closes the connection's service (which drops it) and an open connection. It still notifies, so a waiting
		// ping loop is released.
		// Errors are logged, never thrown.
		try {
			if (null != streamingService)
				streamingService.close();
			if (null != connection && connection.getIsOpen())
				connection.close();

			if (null != disconnectHandler) {
				synchronized (disconnectHandler) {
					disconnectHandler.notify();
				}
			}
		} catch (Exception e) {
			FileLogger.logError(TAG, e, "Unable to close subscription connection.");
		}
	}

	/**
	 * Waits on streaming notifications for the push folders, for up to 30 minutes.
	 */
	public final void runPingLoop(microsoft.exchange.webservices.data.core.ExchangeService exchangeService) throws Exception {
		FileLogger.logDebug(TAG, "runPingLoop");

		// The loop ends after 30 minutes from this point or once stopped; returning lets
		// runSyncLoop redo the folder sync before pinging again.
		long startingTimeMillis = System.currentTimeMillis();
		StreamingSubscription subscription;
		// Null until the first subscription succeeds; unsubscribe skips a null id.
		String subscriptionId = null;

		ArrayList<FolderEntry> pingList = new ArrayList<FolderEntry>();
		ArrayList<FolderEntry> notReadyList = new ArrayList<FolderEntry>();
		long accountMailboxId = -1;
		int waitsWithoutPing = 0;
		// Wait max 30 minutes between FolderSyncs
		while (System.currentTimeMillis() < (startingTimeMillis + (1000 * 60 * 30)) && !isStopped()) {
			// The query runs again on every pass, so boxes that change state between waits are
			// picked up.
			String selection = "accountKey=" + account.id + " AND syncInterval IN (-3,-2) AND type!=\"68\"";
			Cursor c = contentResolver.query(Mailbox2.CONTENT_URI, Mailbox2.CONTENT_PROJECTION, selection, null, null);
			// A null cursor aborts the loop with ProcessingException.
			if (c == null)
				throw new ProcessingException();
			pingList.clear();
			notReadyList.clear();
			// Looked up once per call. If the account has no type-0 box, the value stays -1 and is
			// looked up again each pass, and the idle branch below then sleeps 45 seconds instead
			// of 20 minutes.
			if (accountMailboxId == -1)
				// Get accountMailboxId for use later
				accountMailboxId = Mailbox2.findMailboxIdOfType(context, account.id, 0);

			int pushableFolders = 0;
			int pingReady = 0;
			int notInitialSynced = 0;
			try {
				// An off-peak battery saver or a logon restriction forces status 4 for every box
				// below. No box is then pushable or ready, so the pass ends in the 45-second or
				// 20-minute idle sleep.
				boolean batterySaverActive = BatterySaverHandlerThread.isOffPeak(account.id);
				boolean logonRestricted = account.isLogonRestricted();
				FileLogger.logInfo(TAG, "Battery saver state for ping: ", String.valueOf(batterySaverActive) + " and logon restricted: " + logonRestricted);
				while (c.moveToNext()) {
					// Column indexes follow the order of Mailbox2.CONTENT_PROJECTION; the reads at
					// 0, 1, 2, 5, 7 and 28 must stay in step with it.
					long mailboxId = c.getLong(0);
					String displayName = c.getString(1);
					String serverId = c.getString(2);
					int type = c.getInt(5);
					int permissions = c.getInt(28);
					if (!Mailbox2.isReadable(permissions)) {
						// Cannot read this box; ignore
						FileLogger.logWarning(TAG, displayName + " doesn't have read permission; ignore");
						continue;
					}
					int status;
					if (!batterySaverActive && !logonRestricted && ExchangeService.isMailboxSyncable(account, displayName, type)) {
						status = ExchangeService.pingStatus(mailboxId);
					} else {
						status = 4;
					}

					// A path that continues keeps the box out of pushableFolders, and a path that
					// breaks counts it. Status 0 with a value in column 7, and statuses 1 and 2,
					// count. Statuses 3, 4 and 5, and status 0 without that value, do not. A
					// status outside 0 to 5 matches no case and is counted as pushable without
					// being ready.
					switch (status) {
					case 0:
						if (c.getString(7) == null) {
							// This is the first sync for a new box; don't start ping until
							// we've gotten at least the initial sync of headers
							++notInitialSynced;
							continue;
						} else {
							++pingReady;
							pingList.add(new FolderEntry(displayName, serverId));
						}
						break;

					case 1:
					case 2:
						// Not-ready boxes still count as pushable, which blocks a normal ping
						// until they are ready or forcePing applies.
						notReadyList.add(new FolderEntry(displayName, serverId));
						break;
					case 3:
						FileLogger.logWarning(TAG, displayName + " in error state; ignore");
						continue;

					case 4:
						continue;

					case 5:
						FileLogger.logDebug(TAG, displayName + " cannot be pinged due to lack of server support; ignore");
						continue;
					}
					// Only boxes that were not skipped above count as pushable
					++pushableFolders;
				}
			} finally {
				c.close();
			}

			if (!notReadyList.isEmpty()) {
				FileLogger.logInfo(TAG, "Ping not ready for: " + notReadyList);
			}
			if (!pingList.isEmpty()) {
				FileLogger.logInfo(TAG, "Ping ready for: " + pingList);
			}

			// Ping anyway once some boxes have stayed not ready for more than five waits
			boolean forcePing = false;
			if (!notReadyList.isEmpty()) {
				// Trace: each pass with boxes not ready that ends in the 2-second wait adds one.
				// Passes 1 to 6 see counts 0 to 5 and only wait. Pass 7 sees 6, which is above 5,
				// and forces the ping after about 12 seconds of waiting.
				if (waitsWithoutPing > 5) {
					forcePing = true;
				}
			}

			// No streaming ping before Exchange 2010 SP1
			if (exchangeService.getRequestedServerVersion().ordinal() < ExchangeVersion.Exchange2010_SP1.ordinal()) {
				pingReady = 0;
			}

			// See if we've got enough push folders synced to start pushing
			if (pingReady > 0 && (pingReady == pushableFolders || forcePing)) {
				if (isStopped()) {
					return;
				}
				try {
					configureCredentials(exchangeService);

					synchronized (getSyncLock()) {
						// Timeout is the connection lifetime plus 30 seconds: 60000 × 10 + 30000 =
						// 630000 ms normally, or 60000 × 2 + 30000 = 150000 ms when forced.
						ExchangeService.runAsleep(mailboxId, 60 * 1000 * (forcePing ? 2 : 10) + 30 * 1000);
					}
					if (forcePing) {
						FileLogger.logInfo(TAG, "Forcing ping after waiting for all boxes to be ready");
					}

					// Subscribes through the caller's service with the credentials set above;
					// subscriptionId is kept for the finally block's unsubscribe.
					subscription = subscribeToFolders(exchangeService, pingList);
					subscriptionId = subscription.getId();

					// The connection gets its own new service, kept in streamingService so
					// closeConnection can close it. Its lifetime in minutes is 10, or 2 when
					// forced, which matches the runAsleep timeout.
					connection = new StreamingSubscriptionConnection(streamingService = createExchangeService(null), forcePing ? 2 : 10);
					connection.addSubscription(subscription);
					connection.addOnSubscriptionError(subscriptionErrorHandler);
					connection.addOnDisconnect(disconnectHandler);
					connection.addOnNotificationEvent(notificationHandler);

					// Wait until connection dies.
					connection.open();
					FileLogger.logInfo(TAG, "EWS Subscription open, waiting for events.");
					// Blocks until the subscription error handler, the disconnect handler or
					// closeConnection notifies this monitor.
					synchronized (disconnectHandler) {
						disconnectHandler.wait();
					}
					FileLogger.logInfo(TAG, "EWS Subscription closed.");
					// A session that ends without an exception resets the account's auth failures.
					account.resetAuthFailures(context);

					ExchangeService.runAwake(mailboxId);
				} catch (ServiceResponseException ex) {
					// ErrorItemNotFound becomes FolderSyncRequiredException, which runSyncLoop
					// answers by running the account sync again with true; other service errors
					// propagate.
					if (ex.getErrorCode() == ServiceError.ErrorItemNotFound) {
						throw new FolderSyncRequiredException();
					} else {
						throw ex;
					}
				} finally {
					// On every outcome runAwake runs under the sync lock, then the connection is
					// closed and the subscription cancelled. unsubscribe swallows its own errors,
					// so the original exception still propagates.
					synchronized (getSyncLock()) {
						ExchangeService.runAwake(mailboxId);
					}
					closeConnection();
					unsubscribe(exchangeService, subscriptionId);
				}
				// Only a ping session resets the forced-ping counter.
				waitsWithoutPing = 0;
			} else if (forcePing) {
				// Forced, but no box is ready: the pass waits 60 seconds. The counter is left as
				// it is, so the next pass forces again if boxes are still not ready.
				FileLogger.logInfo(TAG, "pingLoop waiting 60s for any pingable boxes");
				sleepWithWakeLock(60 * 1000L, true);
			} else if (pushableFolders > 0) {
				// Some boxes are pushable but not all are ready: the pass waits 2 seconds, and
				// that wait counts toward forcePing.
				sleepWithWakeLock(2 * 1000L, false);
				++waitsWithoutPing;
			} else if (notInitialSynced > 0) {
				// Only boxes that await their first sync remain, so they are checked again every
				// 10 seconds.
				FileLogger.logInfo(TAG, "pingLoop waiting for initial sync of " + notInitialSynced + " box(es)");
				sleepWithWakeLock(10 * 1000, true);
			} else {
				// Nothing to ping: the pass sleeps 45 seconds while the account mailbox id is
				// still -1, and 20 minutes otherwise.
				if (accountMailboxId == -1) {
					sleepWithWakeLock(45 * 1000L, true);
				} else {
					FileLogger.logInfo(TAG, "Account mailbox sleeping for 20m");
					sleepWithWakeLock(20 * 60 * 1000L, true);
				}
			}
		}
	}

	/**
	 * Subscribe to marked folders for streaming notifications.
	 */
	public final StreamingSubscription subscribeToFolders(microsoft.exchange.webservices.data.core.ExchangeService exchangeService, ArrayList<FolderEntry> pingList) throws Exception {
		// Builds folder ids from each entry's serverId. MsgFolderRoot is added only for accounts
		// without a delegate parent, so those accounts also get changes under the root, including
		// the folder events that notificationHandler handles.
		List<FolderId> folders = new ArrayList<FolderId>();
		for (FolderEntry folder : pingList) {
			folders.add(new FolderId(folder.serverId));
		}
		if (!account.hasDelegateParent()) {
			folders.add(new FolderId(WellKnownFolderName.MsgFolderRoot));
		}
		// Watches new-mail, create, delete, modify, move and copy events; the returned
		// subscription is not attached to any connection here.
		return exchangeService.subscribeToStreamingNotifications(folders, EventType.NewMail, EventType.Created, EventType.Deleted, EventType.Modified, EventType.Moved, EventType.Copied);
	}

	/**
	 * Unsubscribes a given subscription id
	 */
	public final void unsubscribe(microsoft.exchange.webservices.data.core.ExchangeService exchangeService, String subscriptionId) {
		// A null id means no subscription was made, so nothing is sent. Failures are logged at
		// debug level and never thrown, so runPingLoop's finally block cannot replace its
		// exception.
		if (subscriptionId != null) {
			try {
				exchangeService.unsubscribe(subscriptionId);
			} catch (Exception e) {
				FileLogger.logDebug(TAG, "Could not unsubscribe to subscription id=" + subscriptionId);
			}
		}
	}

	@Override
	public int runSyncLoop(ExchangeSyncSource syncSource, microsoft.exchange.webservices.data.core.ExchangeService exchangeService) throws Exception {
		try {
			FileLogger.logInfo(TAG, "Starting EWS FolderSync...");
			// One lock object per account id, created under the map's own monitor so that threads
			// for the same account get the same object and run their folder syncs one at a time.
			Object lock = null;
			synchronized (EasSyncTask.unusedLockMap) {
				lock = EasSyncTask.unusedLockMap.get(account.id);
				if (lock == null) {
					lock = new Object();
					EasSyncTask.unusedLockMap.put(account.id, lock);
				}
			}

			synchronized (lock) {
				account.reloadFromDatabase(context);
				// The latch made here is released in the outer finally, including on the early
				// returns below.
				EasSyncTask.createSyncLatch(account);
				ExchangeService.stopNonAccountMailboxSyncs(account.id);
				resetAccount();
				if (account.hasExceededAuthFailures(context)) {
					FileLogger.logInfo(TAG, "401 error so not doing FolderSync");
					return 2;
				}
				if (account.isLogonRestricted()) {
					FileLogger.logInfo(TAG, "Logon is restricted so not doing FolderSync");
					return 6;
				}
				MailboxUtilities.repairMailbox(context, account.id);
				try {
					try {
						ExchangeService.getCallbackProxy().syncMailboxListStatus(account.id, 1, 0);
					} catch (RemoteException e) {
					}

					// Re-detect the server URL and version at least once a day
					if (account.protocolVersion == null || TextUtils.isEmpty(account.ewsUrl)
					    || (System.currentTimeMillis() - mailbox.syncTime) > (24 * 60 * 60 * 1000)) {

						// Example: if syncTime is 25 hours old, 90000000 ms exceeds 86400000 ms
						// and detection runs. A missing protocol version or EWS URL forces
						// detection regardless of age.
						FileLogger.logInfo(TAG, "Determine EWS protocol URL and version");
						// Autodiscover failures are only logged. checkServerVersion gets a second
						// try, and a second failure propagates, which skips the syncTime update.
						try {
							autodiscoverServer();
						} catch (Exception e) {
							FileLogger.logError(TAG, e);
						}
						try {
							checkServerVersion();
						} catch (Exception e) {
							// Retry once
							FileLogger.logError(TAG, e);
							checkServerVersion();
						}

						// syncTime is written only after detection, which restarts the 24-hour
						// interval.
						ContentValues values = new ContentValues();
						values.put("syncTime", System.currentTimeMillis());
						mailbox.update(context, values);
					}

					// Each pass verifies folders, syncs the account and pings. A new pass starts
					// when runPingLoop returns after its 30 minutes, needs a folder sync, or is
					// interrupted. The loop ends on stop or when auto sync is not allowed.
					while (true) {
						if (isStopped())
							return 0;

						// Reload account in case there have been changes
						account.reloadFromDatabase(context);
						EasSyncTask.createSyncLatch(account);

						if (matchesTarget(mailbox.syncKey)) {
							FileLogger.logInfo(TAG, "Initial FolderSync");
						}

						if (!ExchangeService.canAutoSync(account)) {
							FileLogger.logInfo(TAG, "flag not set for can sync automatically for roaming, will do not perform account sync");
							break;
						}

						if (isStopped()) {
							FileLogger.logInfo(TAG, "Account sync service is stopped");
							return 0;
						}

						FileLogger.logInfo(TAG, "Sending Account mailbox syncKey: " + mailbox.syncKey);
						configureCredentials(exchangeService);
						// Runs after configureCredentials because it issues the GetFolder and
						// folder hierarchy requests through the same service.
						verifyWellKnownFolders(exchangeService, syncSource);

						ContentValues cv = new ContentValues();
						// Moves boxes from -4 to -2, one of the two values runPingLoop selects, so
						// those boxes become eligible for streaming.
						cv.put("syncInterval", -2);
						// Set all push/hold boxes to push
						if (contentResolver.update(Mailbox2.CONTENT_URI, cv, "accountKey=? and syncInterval=-4",
						    new String[] {
						        Long.toString(account.id)
						    }) > 0) {
							FileLogger.logDebug(TAG, "Set push/hold boxes to push...");
						}

						try {
							ExchangeService.getCallbackProxy().syncMailboxListStatus(account.id, 0, 0);
						} catch (RemoteException e) {
							FileLogger.logError(TAG, e);
						}

						// The name is captured so the finally block restores it after the sync and
						// ping steps.
						String threadName = Thread.currentThread().getName();
						try {
							ExchangeService.syncAccount(account, context, false);
							// Released before pinging so the latch is not held during the ping
							// loop, which can last up to 30 minutes; the outer finally releases it
							// again on exit.
							EasSyncTask.releaseSyncLatch(account);
							runPingLoop(exchangeService);
						} catch (FolderSyncRequiredException ot) {
							FileLogger.logInfo(TAG, "Ping interrupted; folder list requires sync...");
							ExchangeService.syncAccount(account, context, true);
						} catch (InterruptedException e) {
							FileLogger.logInfo(TAG, "Ping interrupted.");
						} finally {
							Thread.currentThread().setName(threadName);
						}
					}
					// Reached only through the break taken when auto sync is not allowed.
					return 0;
				} catch (IOException e) {
					// The exception is reported and, unless stopped, the list status is updated
					// before it is rethrown.
					handleIOException(e, mailboxId, true);
					try {
						if (!isStopped()) {
							ExchangeService.getCallbackProxy().syncMailboxListStatus(account.id, 0, 0);
						}
					} catch (RemoteException e1) {
					}
					throw e;
				}
			}
		} finally {
			FileLogger.logInfo(LogTag.of(this), "Account latch for account id:" + account.id + " signaled");
			EasSyncTask.releaseSyncLatch(account);
		}
	}

	/**
	 * Do FolderSync and verify we have all the well known folders present.
	 */
	public void verifyWellKnownFolders(microsoft.exchange.webservices.data.core.ExchangeService exchangeService, ExchangeSyncSource syncSource) throws Exception {
		// Verify that all of the well known folders exist by requesting them explicitly
		GetFolderRequest folderRequest = new GetFolderRequest(exchangeService, ServiceErrorHandling.ReturnErrors);
		// One request asks for all 12 folders in array order. With ReturnErrors, a folder that
		// fails yields an error response instead of failing the whole request.
		for (WellKnownFolderName folderName : WELL_KNOWN_FOLDERS) {
			folderRequest.getFolderIds().add(new FolderId(folderName));
		}
		folderRequest.setPropertySet(PropertySet.IdOnly);

		ServiceResponseCollection<GetFolderResponse> responses = folderRequest.execute();

		// Maps each folder's server id string to its WellKnownFolderName for handleChanges.
		HashMap<String, Object> folderNameMap = new HashMap();
		// Check the responses for all well known folders.
		if (responses.getCount() != WELL_KNOWN_FOLDERS.length)
			throw new Exception(
					"Got a different amount of responses from folder request than expected. Expected: " + WELL_KNOWN_FOLDERS.length + " actual: " + responses.getCount());

		// Response i is paired with WELL_KNOWN_FOLDERS[i], so this relies on responses keeping
		// request order; the count is checked above. Any error response or missing folder aborts
		// before the hierarchy sync.
		for (int i = 0; i < responses.getCount(); ++i) {
			GetFolderResponse response = responses.getResponseAtIndex(i);
			if (response.getResult() == ServiceResult.Error) {
				throw new Exception("Error occurred getting folder response: " + response.getErrorMessage());
			}

			if (response.getFolder() == null) {
				throw new Exception("Error occurred getting folder id for folder: " + WELL_KNOWN_FOLDERS[i]);
			}

			folderNameMap.put(response.getFolder().getId().toString(), WELL_KNOWN_FOLDERS[i]);
		}

		boolean moreChanges = true;
		while (moreChanges) {
			// Pages hierarchy changes below MsgFolderRoot, starting at mailbox.syncKey, and
			// repeats only while handleChanges returns true.
			moreChanges = syncSource.handleChanges(exchangeService.syncFolderHierarchy(new FolderId(WellKnownFolderName.MsgFolderRoot), PropertySet.FirstClassProperties, mailbox.syncKey), folderNameMap);
		}
	}

	/**
	 * Pairs a box's display name with the server id used to subscribe. toString returns only the
	 * name, so the ready and not-ready log lines print lists of names.
	 */
	public static class FolderEntry {
		public String displayName;
		public String serverId;

		public FolderEntry(String displayName, String serverId) {
			this.displayName = displayName;
			this.serverId = serverId;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	@Override
	public void run() {
		try {
			if (isStopped() || !shouldSync())
				return;

			// TransferException goes through handleUnauthorized, and IOException sets the result
			// to 1 after handleIOException. Any other exception is logged and leaves syncResult
			// unchanged.
			try {
				// Tag the thread
				TrafficStats.setThreadStatsTag(TrafficTags.forAccount(context, account));
				syncResult = performSync(new FolderSyncHandler(this));
			} catch (TransferException te) {
				FileLogger.logWarning(TAG, te, "Caught authentication error");
				syncResult = handleUnauthorized();
			} catch (IOException e) {
				handleIOException(e, mailbox.id, true);
				FileLogger.logWarning(TAG, e, "Caught IOException: ");
				syncResult = 1;
			} catch (Exception e) {
				FileLogger.logWarning(TAG, e, "Uncaught exception in AccountMailboxService");
			} finally {
				// Completion is reported and the service kicked on every outcome, including errors
				// and stops.
				ExchangeService.onSyncFinished(this);
				if (!stopped) {
					FileLogger.logInfo(TAG, "Sync finished");
					if (syncResult == 3) {
						FileLogger.logWarning(TAG, "Sync ended due to an exception.");
					}
				} else {
					FileLogger.logInfo(TAG, "Stopped sync finished.");
				}
				ExchangeService.kick("sync finished");
			}
		} catch (ProcessingException ok) {
			// A ProcessingException that gets past the inner handlers ends the run with this log
			// entry only.
			FileLogger.logError(TAG, "EmailProvider unavailable; sync ended prematurely");
		}
	}
}
