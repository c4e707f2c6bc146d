/*
 * Quick settings tile that shows and cycles an email account's notifyOnNewEmail value through 0, 1
 * and 2. Starting to listen, and each change under PROVIDER_ACCOUNT_URI, start an AccountLoadTask
 * on the serial executor, cancelling the previous one. The result is stored, and drawn only while
 * listening. onClick works out the next value from the tile state and writes it on a background
 * thread without changing the in-memory account. The tile therefore shows the new value only after
 * a later load returns it.
 */
package com.zalrenex.maas360.email.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.zalrenex.maas360.android.pim.R;

import unnamed.AccountQueryTask;
import unnamed.BackgroundExecutor;
import unnamed.CollectionUtils;
import unnamed.DrawableIds2;
import unnamed.EmailAccount;

public class NotificationTileService extends TileService {
    public Context context;
    public Icon enabledIcon;
    /**
     * Last loaded account, or null before the first load finishes or when none is found.
     */
    public EmailAccount account;
    /**
     * Set in onStartListening and cleared in onStopListening and onTileRemoved; a finished load
     * redraws the tile only while it is true.
     */
    public boolean listening;

    public ContentObserver accountObserver;
    public Icon favouriteIcon;
    public Icon disabledIcon;
    /**
     * Kept so loadAccount can cancel a load still in progress; a cancelled task's result is
     * discarded in onPostExecute.
     */
    public AsyncTask<?, ?, ?> loadTask;


    public final void setTileState(int colorState) {
        getQsTile().setState(colorState);
        getQsTile().updateTile();
    }

    public void loadAccount() {
        // Cancel task if still executing
        CollectionUtils.cancelTask(loadTask);

        // Re-query account
        loadTask = new NotificationTileService.AccountLoadTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Value 0 shows disabledIcon with STATE_INACTIVE, and value 2 shows favouriteIcon with
     * STATE_ACTIVE. Any other value, such as 1, shows enabledIcon with STATE_ACTIVE. A null
     * account shows enabledIcon with STATE_INACTIVE.
     */
    public final void refreshTileState() {

        Tile toggle = getQsTile();

        if (account != null)
        {

                if(account.getNotifyOnNewEmail() == 0) {
                    toggle.setIcon(disabledIcon);
                    setTileState(Tile.STATE_INACTIVE);
                }

                else if(account.getNotifyOnNewEmail() == 2) {
                    toggle.setIcon(favouriteIcon);
                    setTileState(Tile.STATE_ACTIVE);
                }

                else {
                    toggle.setIcon(enabledIcon);
                    setTileState(Tile.STATE_ACTIVE);
                }
            }
        else
        {
            toggle.setIcon(enabledIcon);
            setTileState(Tile.STATE_INACTIVE);
        }

    }

    /**
     * Trace of the cycle: at 0 the tile is inactive, so a click writes 1. At 1 the tile is active
     * and the value is not 2, so the next click writes 2. At 2 a click writes 0. With no account
     * loaded, only a toast is shown.
     */
    @Override
    public void onClick() {
        if (account != null)
        {
            final int substate;
            if (Tile.STATE_ACTIVE == getQsTile().getState() ) {
                substate = (account.getNotifyOnNewEmail() != 2) ? 2 : 0;
            } else {
                substate = 1;
            }

            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final ContentValues cv = new ContentValues();
                    cv.put("notifyOnNewEmail", substate);
                    // Reads the account field when the runnable runs, so if a reload replaced it
                    // in the meantime, the newer object receives the update.
                    account.update(context, cv);
                }
            });
        }
        else {
            Toast.makeText(context, getString(R.string.account_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        enabledIcon = Icon.createWithResource(this, DrawableIds2.ic_enable_notifications);
        favouriteIcon = Icon.createWithResource(this,
                DrawableIds2.ic_favourite_notifications);
        disabledIcon = Icon.createWithResource(this,
                DrawableIds2.ic_disable_notifications);

        // Handler on the main looper, so each change notification starts loadAccount on the main
        // thread.
        accountObserver = new NotificationTileService.AccountObserver(new Handler(Looper.getMainLooper()));
        getContentResolver().registerContentObserver(EmailAccount.PROVIDER_ACCOUNT_URI, true,
                accountObserver);

    }

    @Override
    public void onDestroy() {
        // Unregister account observer
        if (accountObserver != null) {
            getContentResolver().unregisterContentObserver(accountObserver);
            // Nulled after unregistering so a repeated onDestroy skips the unregister call.
            accountObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStartListening() {
        listening = true;
        loadAccount();

    }

    @Override
    public void onStopListening() {
        // A load finishing after this stores the account but does not touch the tile.
        listening = false;
    }

    @Override
    public void onTileRemoved() {
        listening = false;
    }

    public class AccountObserver extends ContentObserver {

        public AccountObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            loadAccount();
        }
    }

    public class AccountLoadTask extends AccountQueryTask {

        public AccountLoadTask(Context c) {
            super(c);
        }

        @Override
        public void onPostExecute(EmailAccount result) {
            if (isCancelled()) {
                // Exit early if the task was cancelled
                return;
            }

            account = result;
            if (listening) {
                refreshTileState();
            }
        }
    }
}
