/*
 * Runs the quick settings tiles for auto sync and new-mail notifications as Robolectric services
 * against one saved account. Each step calls the tile's callback, lets background work and the
 * main looper run with idle, then checks the stored account and the tile's state.
 */
package com.zalrenex.maas360.email.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.service.quicksettings.Tile;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.EmailAccount;
import unnamed.MailApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class AutoSyncTileServiceTest {

    /**
     * Ten rounds of a real 20 ms sleep, giving background threads time, followed by 100 ms of main
     * looper time, so both the work done off the main thread and the results it posts get to run.
     */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aTapOnTheTileTurnsTheAccountsAutoSyncOnAndTheTileFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(app, "user1@example.test");

        // The user pulls down the quick settings holding the tile
        AutoSyncTileService tile = Robolectric.buildService(AutoSyncTileService.class).create().get();
        tile.onStartListening();
        idle();
        // A newly saved account starts with auto sync off, so the tile shows inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        tile.onClick();
        idle();

        // The account is read back from the database, and the click must have set bit 0x200000 of
        // its flags.
        assertEquals(0x200000, EmailAccount.getAccountById(app, account.id).flags & 0x200000);
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    /** The notifications tile cycles the account's new-mail notifications: all (1), favourites only (2), off (0). */
    @Test
    public void tapsOnTheNotificationsTileCycleAllFavouritesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(app, "user1@example.test");
        NotificationTileService tile = Robolectric.buildService(NotificationTileService.class).create().get();
        tile.onStartListening();
        idle();
        // The tile starts active for a newly saved account.
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tile.onClick();
        idle();
        assertEquals(2, EmailAccount.getAccountById(app, account.id).getNotifyOnNewEmail());
        // The favourites setting is shown through the tile's favouriteIcon.
        assertEquals(tile.favouriteIcon, tile.getQsTile().getIcon());

        tile.onClick();
        idle();
        assertEquals(0, EmailAccount.getAccountById(app, account.id).getNotifyOnNewEmail());
        // Off shows as the inactive state.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }
}
