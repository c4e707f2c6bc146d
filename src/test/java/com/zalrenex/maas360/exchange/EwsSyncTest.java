package com.zalrenex.maas360.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactDetailActivity;
import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactGroupDetailActivity;
import com.zalrenex.maas360.android.control.contacts.ui.activities.PeopleActivity;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.calendar.AllInOneActivity;
import com.zalrenex.maas360.calendar.EventComposer;
import com.zalrenex.maas360.calendar.event.EventSaver;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.service.EmailConfigurationService;

import exchangeserver.ExchangeServer;
import exchangeserver.Wbxml;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Account2;
import unnamed.AuthenticatorService;
import unnamed.CalendarProviderUris;
import unnamed.ContactGroupMember;
import unnamed.ContactGroupSync;
import unnamed.ContactListItemView;
import unnamed.ContactsContract2;
import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.NotesContract;
import unnamed.TasksContract;
import unnamed.ViewIds3;

/**
 * With the agent's persona asking for Exchange Web Services, the account the agent provisions is validated over EWS
 * against the local Exchange server and synced through the EWS engine: its calendar folder and event reach the
 * calendar provider, its inbox's message the mail provider; a message sent from the app, one read and deleted on the
 * device and an event made on the device reach the server; the contacts, tasks and notes folders stay live after the
 * folder sync; a server contact opens from the contacts list; a distribution list (contact group) reaches the app's
 * contact groups and opens from the list's Groups filter.
 */
@RunWith(StartRunner.Sandbox.class)
public class EwsSyncTest {

    private final ExchangeServer server =
            new ExchangeServer(AgentSettings.get("user"), AgentSettings.get("password"), AgentSettings.get("email"));

    @After
    public void stop() {
        StartRunner.stopServices();
        for (String key : new String[] {"agent.server", "agent.persona.useExchangeWebServices", "http.proxyHost",
                "http.proxyPort", "java.naming.provider.url"}) {
            System.clearProperty(key);
        }
        server.stop();
    }

    @Test
    public void theProvisionedAccountValidatesAndSyncsItsCalendarAndInboxOverEws() throws Exception {
        Wbxml.Node event = new Wbxml.Node(29);
        event.add(294, "Planning");
        event.add(295, "20261216T100000Z");
        event.add(274, "20261216T110000Z");
        server.addItem(8, event);
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Carol");
        contact.add(105, "Diaz");
        contact.add(91, "carol@example.com");
        server.addItem(9, contact);
        Wbxml.Node task = new Wbxml.Node(29);
        task.add(608, "Pay rent");
        task.add(586, "0");
        server.addItem(7, task);
        server.addMessage(2, "From: Bob <bob@example.com>\r\nTo: user1@example.test\r\nSubject: Agenda\r\n"
                + "Date: Tue, 15 Dec 2026 10:00:00 +0000\r\n\r\nItems for Wednesday.\r\n");
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        String[] calendar = {account.emailAddress, "com.zalrenex.maas360.exchange", server.folderOfType(8).id};
        await(app, () -> Account2.count(app, CalendarProviderUris.CalendarsTable.CONTENT_URI,
                "account_name=? AND account_type=? AND _sync_id=?", calendar) == 1);
        await(app, () -> Account2.count(app, CalendarProviderUris.EventsTable.CONTENT_URI, "title=?",
                new String[] {"Planning"}) == 1);
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "subject=? AND fromList LIKE ?",
                new String[] {"Agenda", "%bob@example.com%"}) == 1);
        await(app, () -> Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                new String[] {"Carol Diaz"}) == 1);
        await(app, () -> Account2.count(app, TasksContract.Tasks.CONTENT_URI, "subject=?", new String[] {"Pay rent"}) == 1);
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        await(app, () -> people.listFragment.getAdapter().getCursor() != null);
        assertEquals("Carol Diaz", ((ContactListItemView) people.listFragment.getAdapter().getView(0, null,
                people.listFragment.getListView())).getNameTextView().getText().toString());
        // One added on the server shows after the list's pull to refresh
        Wbxml.Node added = new Wbxml.Node(29);
        added.add(95, "Dana");
        added.add(105, "Ito");
        server.addItem(9, added);
        people.listFragment.requestSync();
        await(app, () -> people.listFragment.getAdapter().getCount() == 2);
    }

    @Test
    public void aMessageSentAndOneReadAndDeletedOnTheDeviceReachTheServerOverEws() throws Exception {
        String received = server.addMessage(2, "From: bob@example.com\r\nTo: user1@example.test\r\nSubject: Agenda\r\n"
                + "\r\nText\r\n");
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "syncServerId=?",
                new String[] {received}) == 1);
        // The system binds the app's sync service for the controller
        Intent sync = new Intent(app, ExchangeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sync, sync.getComponent(),
                StartRunner.services.get(ExchangeService.class).get().onBind(sync));

        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.accountKey = account.id;
        message.fromList = account.emailAddress;
        message.toList = "bob@example.com";
        message.subject = "Minutes";
        message.text = "Attached below.";
        Controller.getInstance(app).sendMessage(message);
        await(app, () -> server.items(5).size() == 1);
        assertTrue(server.items(5).get(0).mimeText().contains("Subject: Minutes"));
        String outbox = Long.toString(Mailbox2.findMailbox(app, account.id, 4).id);
        await(app, () -> Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?",
                new String[] {outbox}) == 0);

        Mailbox2 inbox = Mailbox2.findMailbox(app, account.id, 0);
        long id;
        try (Cursor c = app.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, Account2.ID_PROJECTION,
                "mailboxKey=? AND syncServerId=?", new String[] {Long.toString(inbox.id), received}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        Controller.getInstance(app).setMessageRead(id, true);
        ExchangeService.startManualSync(inbox.id, 1, null);
        await(app, () -> server.items(2).get(0).read);

        // Deleted, it moves to Deleted Items once: no change is left pending for the next sync to send again
        // (asked again every 5 s, as a user refreshes, when the request came while the inbox's task was waiting)
        Controller.getInstance(app).deleteMessage(id);
        long[] asked = {0};
        await(app, () -> {
            if (System.currentTimeMillis() - asked[0] > 5000) {
                asked[0] = System.currentTimeMillis();
                ExchangeService.startManualSync(inbox.id, 1, null);
            }
            return server.items(4).size() == 1
                    && Account2.count(app, Account2.EmailMessage2.UPDATED_CONTENT_URI, null, null) == 0;
        });
    }

    @Test
    public void anEventCreatedOnTheDeviceReachesTheServerOverEws() throws Exception {
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        String[] calendar = {account.emailAddress, "com.zalrenex.maas360.exchange", server.folderOfType(8).id};
        await(app, () -> Account2.count(app, CalendarProviderUris.CalendarsTable.CONTENT_URI,
                "account_name=? AND account_type=? AND _sync_id=?", calendar) == 1);
        EventComposer model = new EventComposer(app, null);
        try (Cursor c = app.getContentResolver().query(CalendarProviderUris.CalendarsTable.CONTENT_URI,
                Account2.ID_PROJECTION, "account_name=? AND account_type=? AND _sync_id=?", calendar, null)) {
            c.moveToFirst();
            model.calendarId = c.getLong(0);
        }
        model.title = "Review";
        model.beginTime = 1797415200000L; // 2026-12-16 10:00 UTC
        model.endTime = model.beginTime + 3600000L;
        model.ownerAccount = account.emailAddress;
        new EventSaver(app).saveEvent(model, null, EventSaver.MODIFY_ALL);

        // The calendar's refresh syncs it now
        AllInOneActivity calendarScreen = (AllInOneActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CALENDAR").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        calendarScreen.onOptionsItemSelected(new RoboMenuItem(ViewIds3.action_refresh));
        await(app, () -> server.items(8).size() == 1);
        assertEquals("Review", server.items(8).get(0).data.value(294));
        assertEquals("20261216T100000Z", server.items(8).get(0).data.value(295));
    }

    @Test
    public void aDistributionListOnTheServerReachesTheAppsContactGroupsOverEws() throws Exception {
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Carol");
        contact.add(91, "carol@example.com");
        String carol = server.addItem(9, contact);
        server.addDistributionList("Team", new String[] {"Carol", "carol@example.com"});
        EmailAccount account = start();
        Application app = RuntimeEnvironment.getApplication();
        // The groups list reads the groups table (GroupMembersAdapter), a group's screen its members
        String[] team = {account.emailAddress, "Team", "1"};
        await(app, () -> Account2.count(app, ContactsContract2.Data.CONTENT_URI,
                "account_email=? AND display_name=? AND member_count=?", team) == 1);
        long id;
        try (Cursor c = app.getContentResolver().query(ContactsContract2.Data.CONTENT_URI, Account2.ID_PROJECTION,
                "display_name=?", new String[] {"Team"}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        ContactGroupMember member = ContactGroupSync.getGroupById(app, id, true).members.get(0);
        assertEquals("carol@example.com", member.emailAddress);
        assertEquals(carol, member.memberServerId.getUniqueId());

        // The contacts list's Groups filter lists it, and a tap on it opens its screen with its members
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        people.listFragment.accountFilterHeader.performClick();
        ShadowAlertDialog filters = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        filters.clickOnItem(Arrays.asList(filters.getItems()).indexOf("Groups"));
        await(app, () -> ContactGroupSync.hasGroupColumns(people.listFragment.getAdapter().getCursor()));
        assertEquals("Team", ((ContactListItemView) people.listFragment.getAdapter().getView(0, null,
                people.listFragment.getListView())).getNameTextView().getText().toString());
        people.listFragment.onListItemClick(0, id);
        ContactGroupDetailActivity group = (ContactGroupDetailActivity) StartRunner.runActivities(app,
                shadowOf(app).getNextStartedActivity(), Duration.ofSeconds(2));
        await(app, () -> group.groupInfo != null);
        assertEquals("Team", group.getTitle().toString());
        assertEquals("Carol", group.groupInfo.members.get(0).displayName);
    }

    @Test
    public void theContactsTasksAndNotesFoldersStayLiveAfterTheFolderSyncOverEws() throws Exception {
        server.addFolder("9", "0", "Notes", 10);
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Erin");
        contact.add(105, "Moss");
        server.addItem(9, contact);
        start();
        Application app = RuntimeEnvironment.getApplication();
        // The contacts folder syncs its contact once the folder sync is done
        await(app, () -> Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                new String[] {"Erin Moss"}) == 1);
        // None of them is under Deleted Items: each stays live (the contact editable, the notes listed)
        await(app, () -> Account2.count(app, ContactsContract2.AccountsContract.CONTENT_URI, "is_deleted=0", null) == 1
                && Account2.count(app, TasksContract.TasksFolders.CONTENT_URI, "is_deleted=0", null) == 1
                && Account2.count(app, NotesContract.Folders.CONTENT_URI, "is_deleted=0", null) == 1);
    }

    @Test
    public void aServerContactOpensFromTheContactsListWithEditAndDeleteOverEws() throws Exception {
        Wbxml.Node contact = new Wbxml.Node(29);
        contact.add(95, "Frank");
        contact.add(105, "Ortiz");
        contact.add(91, "frank@example.com");
        server.addItem(9, contact);
        start();
        Application app = RuntimeEnvironment.getApplication();
        await(app, () -> Account2.count(app, ContactsContract2.ContactNamesContract.CONTENT_URI, "display_name=?",
                new String[] {"Frank Ortiz"}) == 1);
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(app, new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalrenex.maas360.android.APP_CONTACTS").setPackage(app.getPackageName()), Duration.ofSeconds(2));
        await(app, () -> people.listFragment.getAdapter().getCursor() != null);

        // The tap opens the contact by its lookup URI (its key is the server's item id)
        people.listFragment.onListItemClick(0, 0);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        await(app, () -> detail.loaderFragment.contact != null || detail.isFinishing());
        assertFalse(detail.isFinishing());
        assertEquals("Frank Ortiz", String.valueOf(detail.getTitle()));
        assertTrue(detail.loaderFragment.canEdit() && detail.loaderFragment.canDelete());
    }

    /** Starts the app against the server with the persona asking for EWS; returns the account the agent provisioned. */
    private EmailAccount start() throws Exception {
        int port = server.listen(0);
        System.setProperty("agent.server", "127.0.0.1:" + port);
        System.setProperty("agent.persona.useExchangeWebServices", "true");
        StartRunner.keepAutodiscoverLocal(port);

        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        StartRunner.installServices(app, EmailConfigurationService.class);
        StartRunner.runActivities(app, StartRunner.launcher(app), Duration.ofSeconds(4));
        StartRunner.addRequestedAccounts(app, AuthenticatorService.class, "com.zalrenex.maas360.exchange");

        EmailAccount account = EmailAccount.getAccountById(app, EmailAccount.getDefaultAccountId(app));
        assertTrue(String.valueOf(account), account != null && account.isEwsAccount());
        return account;
    }

    /** Lets the app run (its main looper, the services it starts) until the condition holds, at most a minute. */
    private static void await(Application app, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                StartRunner.startService(app, started);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
