/*
 * Applies one battery saver snapshot for a mailbox id, run as a task on RestrictionTracker's
 * executor. It first notifies ExchangeService, then, under the service sync lock, compares the
 * snapshot with the flag the tracker last stored for that id. When a previously restricted id
 * becomes ALLOWED or NOT_APPLICABLE, the upload retry and sending state of messages in the
 * matching type-4 mailbox are reset and that mailbox is synced. The new flag is then stored and
 * the service is kicked.
 */
package com.zalrenex.maas360.exchange;

import android.content.ContentValues;
import android.os.RemoteException;

import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;

import unnamed.Account2;
import unnamed.FileLogger;
import unnamed.Mailbox2;

public class RestrictionUpdateThread extends Thread {
    private final RestrictionTracker tracker;
    private final long mailboxId;
    private final BatterySaverHandlerThread.SaverSnapshot snapshot;

    public RestrictionUpdateThread(RestrictionTracker restrictionTracker, long mId, BatterySaverHandlerThread.SaverSnapshot ss) {
        this.tracker = restrictionTracker;
        this.mailboxId = mId;
        this.snapshot = ss;
    }

    @Override
    public void run() {
        ExchangeService.onSaverStateChanged(this.mailboxId);
        // The lock keeps the read of the old flag, the reset and the write of the new flag
        // together.
        synchronized (ExchangeService.getSyncLock()) {
            Boolean previouslyRestricted = RestrictionTracker.getRestrictions(this.tracker).get(Long.valueOf(this.mailboxId));
            ExchangeService currentExchangeService = ExchangeService.getInstance();
            // Example: stored true and snapshot ALLOWED gives a reset, while a first snapshot,
            // with no stored flag, never does.
            if (currentExchangeService != null && this.snapshot != null && previouslyRestricted != null && previouslyRestricted.booleanValue() && (this.snapshot.logonState == BatterySaverHandlerThread.LogonState.ALLOWED || this.snapshot.logonState == BatterySaverHandlerThread.LogonState.NOT_APPLICABLE)) {
                ContentValues cv = new ContentValues();
                cv.put("numUploadRetries", 0);
                cv.put("sendingState", 0);
                long sendMailboxId = Mailbox2.findMailboxIdOfType(ExchangeService.getServiceContext(currentExchangeService), this.mailboxId, 4);
                // -1 means no mailbox of that type was found, so nothing is reset or synced.
                if (sendMailboxId != -1) {
                    ExchangeService.getServiceContext(currentExchangeService).getContentResolver().update(Account2.EmailMessage2.CONTENT_URI, cv, "mailboxKey=?", new String[]{String.valueOf(sendMailboxId)});
                    try {
                        ExchangeService.getSyncService().startSync(sendMailboxId, false);
                    } catch (RemoteException e) {
                        FileLogger.logError(ExchangeService.getLogTag(), e);
                    }
                }
            }
            // Stores true only for RESTRICTED; a null snapshot stores false.
            RestrictionTracker.getRestrictions(this.tracker).put(Long.valueOf(this.mailboxId), Boolean.valueOf(this.snapshot != null && this.snapshot.logonState == BatterySaverHandlerThread.LogonState.RESTRICTED));
        }
        ExchangeService.kick("sync restrictions updated");
    }
}
