package com.zalrenex.maas360.android.pim;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalrenex.maas360.email.service.EmailConfigurationService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.ResultCallback;
import unnamed.CommandInterface;
import unnamed.FileLogger;
import unnamed.LogTag;

/**
 * Executes the wipe command on the Email service
 */
public class EmailWipeTask implements Runnable {

    /**
     * Interface to be implemented by the callee to receive the wipe result asynchronously
     */
    public interface WipeCallback {

        /**
         * Callback invoked when the wipe completes
         *
         * @param wipeOperationSuccessful <code>true</code> if wipe was successful,
         *                                <code>false</code> otherwise.
         */
        public void onWipeComplete(boolean wipeOperationSuccessful);

    }

    // Cached application context
    public Context context;
    // Callback to be called by this class on completion
    public WipeCallback callback;

    // Command callback given to the email service. Called asynchronously.
    public ResultCallback commandCallback = new ResultCallback.Stub() {

        @Override
        public void onResult(String commandAction, Bundle result) {
            FileLogger.logDebug(LogTag.of(EmailWipeTask.this),
                    "Command executed is:" + commandAction);
            // Zero means success and any other value means failure. A bundle without "result_code"
            // reads as 0 and counts as success.
            int resultCode = result.getInt("result_code");
            if (resultCode != 0) {
                FileLogger.logDebug(LogTag.of(EmailWipeTask.this),
                        "Command failed");
                wipeSucceeded = false;
            } else {
                FileLogger.logDebug(LogTag.of(EmailWipeTask.this),
                        "Command Succeeded");
                wipeSucceeded = true;
            }
            // wipeSucceeded is written before the count down, so run() sees this result once await
            // returns. The field is volatile because the write happens on a binder thread.
            commandLatch.countDown();
        }
    };

    /**
     * Service connection handler when the service connection is established or broken
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CommandInterface emailService = CommandInterface.Stub.asInterface(service);
            EmailWipeTask.this.emailService = emailService;
            // Releases run(), which is waiting on connectedLatch.
            connectedLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // If this happens before run() checks the field, the wipe is treated as a failure.
            emailService = null;
        }
    };
    // Bound email service
    public CommandInterface emailService = null;
    public CountDownLatch connectedLatch = null;
    public CountDownLatch commandLatch = null;
    public volatile boolean wipeSucceeded = false;

    /**
     * Create a new instance of the wipe task with callback defined. The <code>start</code> method must be called after
     * instantiating this object.
     *
     * @param callback Callback to be called by this class on completion. This is called asynchronously so any UI related
     *                 work MUST be done on the UI thread, not the caller thread.
     */
    public EmailWipeTask(Context context, WipeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Start the asynchronous wipe operation
     */
    public void start() {
        // Each call starts a new thread. run() creates fresh latches every time.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * This method is responsible for binding to the Email service and calling the delete command to wipe email data
     */
    @Override
    public void run() {
        FileLogger.logDebug(LogTag.of(this), "Wipe started");
        // Created before bindService so onServiceConnected always finds a latch to count down.
        connectedLatch = new CountDownLatch(1);
        Intent serviceIntent = new Intent(context, EmailConfigurationService.class);
        context.bindService(serviceIntent, serviceConnection, 513);
        FileLogger.logDebug(LogTag.of(this), "Waiting for connection");
        try {
            // Waits at most 10 seconds. A timeout or interrupt is not reported separately; the
            // null check below then decides.
            connectedLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            FileLogger.logError(LogTag.of(this), e, "waiting for signal interrupted");
        }
        if (emailService != null) {
            try {
                // Created before runCommand because the result callback can arrive before
                // runCommand returns.
                commandLatch = new CountDownLatch(1);
                emailService.onCommand("DELETE_SECURE_EMAIL", commandCallback, new Bundle());
                FileLogger.logDebug(LogTag.of(this), "Waiting for email command callback");
                // Blocks this worker thread until onResult counts down.
                commandLatch.await();
                FileLogger.logDebug(LogTag.of(this), "Email wipe command executed");
            } catch (RemoteException e) {
                FileLogger.logError(LogTag.of(this), e, "Email wipe failed");
                wipeSucceeded = false;
            } catch (InterruptedException e) {
                FileLogger.logError(LogTag.of(this), e, "Email wipe failed");
                wipeSucceeded = false;
            }
        } else {
            FileLogger.logError(LogTag.of(this), "Service connection not available, cannot proceed for wipe");
            wipeSucceeded = false;
        }
        // Called on a non-UI thread.
        context.unbindService(serviceConnection);
        // Called on this worker thread, so the callback must post any UI work itself.
        callback.onWipeComplete(wipeSucceeded);
    }
}
