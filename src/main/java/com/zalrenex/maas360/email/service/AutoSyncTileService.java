/*
 * Quick settings tile that shows and toggles bit 0x200000 in an email account's flags.
 * onStartListening and every change under PROVIDER_ACCOUNT_URI start an AccountLoadTask on the
 * serial executor, cancelling the previous one. The loaded account is stored, and the tile is
 * redrawn only while listening is true. onClick flips the bit on the in-memory account and writes
 * the whole flags value back on a background thread. The tile itself is redrawn only when a later
 * load finishes.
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

public class AutoSyncTileService extends TileService {

    /**
     * True from onStartListening until onStopListening or onTileRemoved; decides whether a
     * finished load redraws the tile.
     */
    public boolean listening;

    public Context context;

    /**
     * Last result of AccountLoadTask; null until the first load finishes or when the query finds
     * no account.
     */
    public EmailAccount account;

    /**
     * Most recent load, kept so loadAccount can cancel it before starting the next one.
     */
    public android.os.AsyncTask<?, ?, ?> loadTask;

    public ContentObserver accountObserver;

    public Icon enabledIcon;

    public Icon disabledIcon;

    /**
     * Sets the state and then pushes it with updateTile, because the change is not shown until the
     * tile is updated.
     */
    public final void setTileState(int colorState) {
        getQsTile().setState(colorState);
        getQsTile().updateTile();
    }

    /**
     * Cancelling the earlier task makes its onPostExecute return early, so only the newest result
     * is stored. SERIAL_EXECUTOR runs the loads one at a time in the order they were submitted.
     */
    public void loadAccount() {
        // Cancel task if still executing
        CollectionUtils.cancelTask(loadTask);

        // Re-query account
        loadTask = new AccountLoadTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Reached only from AccountLoadTask.onPostExecute while listening is true. For example, flags
     * 0x200001 masked with 0x200000 gives 0x200000, so the enabled icon and STATE_ACTIVE are
     * shown. Flags 0x1 gives 0, so the disabled icon and STATE_INACTIVE are shown. With no account
     * the enabled icon is shown, but the tile stays inactive.
     */
    public final void refreshTileState() {

        Tile toggle = getQsTile();

        if (account != null)
        {
            if ((account.flags & 0x200000) == 0)
            {
                toggle.setIcon(disabledIcon);
                setTileState(Tile.STATE_INACTIVE);
            }
            else
            {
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
         * The tile's current state decides the flip: an active tile clears bit 0x200000, and any
         * other state sets it. The tile is not redrawn here.
         */
        @Override
        public void onClick() {
            if (account != null)
            {
                if (Tile.STATE_ACTIVE == getQsTile().getState() ) {
                    account.flags &= ~0x200000;
                } else {
                    account.flags |= 0x200000;
                }

                // Captured so the background write updates the account that was clicked even if a
                // reload replaces the account field first. The whole flags value is written, not
                // just the flipped bit.
                final EmailAccount target = account;
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ContentValues cv = new ContentValues();
                        cv.put("flags", target.flags);
                        target.update(AutoSyncTileService.this.context, cv);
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
            enabledIcon = Icon.createWithResource(this, DrawableIds2.ic_enable_auto_sync);
            disabledIcon = Icon.createWithResource(this,
                    DrawableIds2.ic_disable_auto_sync);

            // Callbacks run on the main looper. With notifyForDescendants true they fire for
            // changes under any URI below PROVIDER_ACCOUNT_URI, and each one starts a new load.
            accountObserver = new AccountObserver(new Handler(Looper.getMainLooper()));
            getContentResolver().registerContentObserver(EmailAccount.PROVIDER_ACCOUNT_URI, true,
                    accountObserver);

        }

        @Override
        public void onDestroy() {
            // Unregister account observer
            if (accountObserver != null) {
                getContentResolver().unregisterContentObserver(accountObserver);
                // Cleared after unregistering so a second pass through onDestroy skips the
                // unregister call.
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
            // A load that finishes after this still stores the account but leaves the tile
            // untouched.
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
                // A cancelled load has been superseded by a newer one, so its result must not
                // overwrite account.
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
