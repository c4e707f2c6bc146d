package com.zalrenex.maas360.exchange;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;

/**
 * Handles sync errors for ExchangeService
 */
public class SyncErrorRegistry {
    public static final String logTag = "a";

    /**
     * A concurrent map, so the loops below can remove entries while iterating over keySet without
     * ConcurrentModificationException.
     */
    public ConcurrentHashMap<Long, SyncError> errors = new ConcurrentHashMap<Long, SyncError>();
    public final Context context;

    public class SyncError {
        public int reason;
        public boolean fatal = false;
        public long holdDelay = 15 * 1000;                     // 15 sec by default
        /**
         * Taken from the default holdDelay, so every new error holds for 15 seconds from its
         * creation.
         */
        public long holdEndTime = holdDelay + System.currentTimeMillis();

        public SyncError(int _reason, boolean _fatal) {
            reason = _reason;
            fatal = _fatal;
        }

        public void increaseHoldDelay() {
            // Stop doubling once the delay exceeds 15 minutes
            if (holdDelay <= 900000L) {
                // Example: 15 s doubles to 30, 60, 120, 240, 480 and 960 s; 960000 ms is past the
                // limit, so the delay then stays at 960 s. The end time is reset on every call.
                holdDelay *= 2;
            }
            holdEndTime = System.currentTimeMillis() + holdDelay;
        }

        @Override
        public String toString() {
            // A holdEndTime of 0 means clearHolds removed the timed hold, so no remaining time is
            // shown.
            return "SyncError [reason=" + reason + ", fatal=" + fatal + ", holdDelay="
                    + holdDelay + (holdEndTime != 0 ? ", holdEndTime=" + ((holdEndTime - System.currentTimeMillis()) / 1000) + "sec from now]" : "]");
        }
    }

    public SyncErrorRegistry(Context context) {
        this.context = context;
    }

    /**
     * Put an error on hold for a particular mailbox
     * @param mailboxId the mailbox
     * @param reason the reason for the error
     * @param fatal whether this error should be "escalated" (i.e. treated as fatal)
     */
    public void addError(long mailboxId, int reason, boolean fatal) {
        SyncError syncError = new SyncError(reason, fatal);
        // A new error replaces any earlier one for the mailbox, so escalation starts over at 15
        // seconds.
        errors.put(mailboxId, syncError);
        FileLogger.logInfo(logTag, "Added error mailboxId=" + mailboxId + " error=" + syncError);
        logSyncHolds();
    }

    /**
     * Clear any error on hold for a particular mailbox
     * @param mailboxId the mailbox
     */
    public void clearError(long mailboxId) {
        SyncError syncError = errors.remove(mailboxId);
        if (syncError != null) {
            FileLogger.logInfo(logTag, "Cleared error " + syncError + " for mailbox id " + mailboxId);
        }
    }

    /**
     * Release the holds with the given reason, optionally only those of a particular account
     * @param reason the reason of the holds to release
     * @param account the account that we're trying to release, or null for all accounts
     * @return whether any hold was released
     */
    public boolean releaseByReason(int reason, EmailAccount account) {
        boolean result = false;
        Set<Long> keySet = errors.keySet();
        for (long cacheId: keySet) {
            if (account != null) {
                // Make sure the hold is related to the passed in account
                // Get the mailbox and find its account id
                Mailbox2 mailbox = Mailbox2.getMailboxById(context, cacheId);
                // A hold for a mailbox that no longer exists is dropped here, but this does not
                // count as a release in the result.
                if (mailbox == null) {
                    clearError(cacheId);
                } else if (mailbox.accountKey != account.id) {
                    continue;
                }
            }
            SyncError error = getError(cacheId);
            if (error != null && error.reason == reason) {
                clearError(cacheId);
                result = true;
            }
        }
        // The service is kicked even when nothing was released.
        ExchangeService.kick("security release");
        logSyncHolds();
        return result;
    }

    /**
     * If there is a hold, escalate it (lengthen the delay); fail silently if no hold
     * @param mailboxId the mailbox to be escalated
     * @return whether or not there was an escalation
     */
    public boolean escalateError(long mailboxId) {
        boolean isError = false;
        SyncError syncError = getError(mailboxId);
        if (syncError != null) {
            // There is an error for this mailbox; we will escalate
            syncError.increaseHoldDelay();
            FileLogger.logInfo(logTag, "Escalated error mailboxId=" + mailboxId + " error=" +
                    syncError);
            isError = true;
        }
        logSyncHolds();
        return isError;
    }

    /**
     * Return any error being held for a mailbox.
     * @param mailboxId the id of the mailbox to check
     */
    public SyncError getError(long mailboxId) {
        return errors.get(mailboxId);
    }

    /**
     * Returns if there is a hold error and how serious it is
     * @param mailboxId the id of the mailbox to be checked
     * @return the error level (0 = ok)
     */
    public int getErrorLevel(long mailboxId) {
        // 3 for fatal, 2 for a hold with a nonzero end time, 0 otherwise. The end time is not
        // compared to now, so an expired hold still gives 2.
        SyncError error = getError(mailboxId);
        if (error != null) {
            if (error.fatal) {
                return 3;
            }
            if (error.holdEndTime > 0) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Write the current "hold list" to the log
     */
    public final void logSyncHolds() {
        // Restores every held mailbox from the provider, so this work is done only when verbose
        // logging is on.
        if (FileLogger.isVerboseEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append("Sync holds: ");
            if (errors.keySet().size() == 0) {
                sb.append("none");
            }
            for (final long id : errors.keySet()) {
                final Mailbox2 m = Mailbox2.getMailboxById(context, id);
                if (m == null) {
                    sb.append("[Mailbox " + id + " no longer exists] ");
                } else {
                    final SyncError error = getError(id);
                    if (error != null) {
                        sb.append("[Mailbox " + m.displayName + "(" + m.id + "), error = "
                                + error.toString());
                        sb.append("] ");
                    }
                }
            }
            FileLogger.logDebug(logTag, sb.toString());
        }
    }

    /**
     * Keeps the holds of the account but makes them neither fatal nor timed, so getErrorLevel
     * returns 0 for them. Holds of mailboxes that no longer exist are removed.
     */
    public void clearHolds(long accountId) {
        Set<Long> keySet = errors.keySet();
        for (long cacheId: keySet) {
            SyncError error = getError(cacheId);
            Mailbox2 mb = Mailbox2.getMailboxById(context, cacheId);
            if (mb == null) {
                clearError(cacheId);
                continue;
            }
            if (error != null && mb.accountKey == accountId) {
                error.fatal = false;
                error.holdEndTime = 0;
            }
        }
        logSyncHolds();
    }

}
