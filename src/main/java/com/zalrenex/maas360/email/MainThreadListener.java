/*
 * Wraps a Controller.Callback target so each status callback is packaged as a Runnable that is
 * either posted to the handler or run on the calling thread. Each Runnable checks the wrapper's
 * own isRegistered when it runs, not when it is posted, so events queued before
 * setRegistered(false) are dropped. setRegistered is not posted: it updates this wrapper and the
 * target at once. getTarget and unwrap both return the wrapped target.
 */
package com.zalrenex.maas360.email;

import android.os.Handler;

import java.util.ArrayList;

import unnamed.CodedException;
import unnamed.PendingOperation;

/**
 * Listener that relays callbacks through a handler, or runs them directly when there is none.
 */
public class MainThreadListener<T extends Controller.Callback> extends Controller.Callback {
    /**
     * A null handler makes postOrRun synchronous, so callbacks then run on whatever thread the
     * controller calls from.
     */
    public final Handler handler;
    public final T target;

    public MainThreadListener(Handler handler, T target) {
        this.handler = handler;
        this.target = target;
    }

    public final void postOrRun(Runnable runnable) {
        if (handler == null) {
            runnable.run();
        } else {
            // Handler.post queues the runnable on the handler's looper, so events from one thread
            // keep their posting order.
            handler.post(runnable);
        }
    }

    public static Controller.Callback unwrap(MainThreadListener wrapper) {
        // Static form of getTarget that reads the field straight from the given wrapper.
        return wrapper.target;
    }

    @Override
    public void onMessageStatus(final CodedException error, final long accountId, final long mailboxId, final long messageId,
            final int progress, final int acceptedCount, final String emailAddress, final String trigger) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered()) {
                    return;
                }
                // The arguments are captured as final locals, so the target receives the values
                // from call time even when the post runs later.
                target.onMessageStatus(error, accountId, mailboxId, messageId, progress,
                        acceptedCount, emailAddress, trigger);
            }
        });
    }

    @Override
    public void onPendingOperation(final PendingOperation operation) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered()) {
                    return;
                }
                target.onPendingOperation(operation);
            }
        });
    }

    @Override
    public void onMailboxStatus(final CodedException error, final long accountId, final long mailboxId,
                  final int progress) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered()) {
                    return;
                }
                target.onMailboxStatus(error, accountId, mailboxId, progress);
            }
        });
    }

    @Override
    public void loadAttachmentCallback(final CodedException error, final long accountId, final long messageId,
                  final long attachmentId, final int progress, final int size, final String name, final String contentType) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered()) {
                    return;
                }
                target.loadAttachmentCallback(error, accountId, messageId, attachmentId, progress, size, name, contentType);
            }
        });
    }

    @Override
    public void setRegistered(final boolean status) {
        // Both flags change at once on the calling thread, unlike the posted callbacks; the
        // runnables read this wrapper's flag, not the target's.
        super.setRegistered(status);
        target.setRegistered(status);
    }

    @Override
    public void onMessagesStatus(final CodedException error, final long accountId, final long mailboxId,
                  final int protocolStatus, final int protocolProgress, final ArrayList<Long> changeList) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered()) {
                    return;
                }
                // changeList is passed on as the same list object, so the target sees its contents
                // as they are when the runnable runs.
                target.onMessagesStatus(error, accountId, mailboxId,
                        protocolStatus, protocolProgress, changeList);
            }
        });
    }

    @Override
    public void onFolderListStatus(final CodedException error, final long accountId, final long mailboxId, final int progress) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered()) {
                    return;
                }
                target.onFolderListStatus(error, accountId, mailboxId, progress);
            }
        });
    }

    @Override
    public void onAccountStatus(final CodedException error, final long accountId, final int progress) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered()) {
                    return;
                }
                target.onAccountStatus(error, accountId, progress);
            }
        });
    }

    @Override
    public void onResponse(final int updateStatus) {
        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered()) {
                    return;
                }
                target.onResponse(updateStatus);
            }
        });
    }

    public T getTarget() {
        return target;
    }
}
