/*
 * Robolectric tests of contact group sync and the group detail screen. syncTeam hands
 * ContactGroupSync a team group and a nested group, together with their members, built by the
 * group and member helpers. The tests look groups up with searchGroups, open
 * ContactGroupDetailActivity on a group id, wait for its background load and read rows from its
 * adapter. tearDown clears the activity's static load task and the shared contacts database
 * helper, so each test starts from fresh state.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;
import com.zalrenex.maas360.providers.contacts.ContactsDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.property.MailboxType;
import microsoft.exchange.webservices.data.property.complex.ItemId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ContactGroupMember;
import unnamed.ContactGroupRecord;
import unnamed.ContactGroupSync;

// J46: the contact groups synced from the server are stored with their members, a group's screen
// lists its members (a nested group with its member count), and a later sync removes a member
// the server dropped.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class ContactGroupDetailActivityTest {
    static final String ACCOUNT = "user@example.com";

    CalendarProviderTest.App app;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        CalendarProviderTest.ready(app);
        app.handleInitComplete();
    }

    @After
    public void tearDown() {
        // loadTask is static, so a task left by one test would otherwise still be there in the
        // next.
        ContactGroupDetailActivity.loadTask = null;
        if (ContactsDatabaseHelper.instance != null) {
            // The helper instance is shared and static; closing and clearing it makes the next
            // test open the database anew.
            ContactsDatabaseHelper.instance.close();
            ContactsDatabaseHelper.instance = null;
        }
    }

    static ContactGroupRecord group(String serverId, String name) throws Exception {
        ContactGroupRecord group = new ContactGroupRecord();
        group.accountEmail = ACCOUNT;
        group.serverId = new ItemId(serverId);
        group.displayName = name;
        return group;
    }

    static void member(ContactGroupRecord group, List<ContactGroupMember> all, String key, String name, String email,
            MailboxType type, String serverId) throws Exception {
        ContactGroupMember member = new ContactGroupMember();
        member.accountEmail = ACCOUNT;
        member.key = key;
        member.displayName = name;
        member.emailAddress = email;
        member.memberType = type;
        // Only a member that is itself a group gets a server id here: the server id of the group
        // it names, as the nested member in syncTeam shows.
        member.memberServerId = serverId != null ? new ItemId(serverId) : null;
        group.members.add(member);
        // memberCount is kept equal to the list size, so it counts the members added so far.
        group.memberCount = group.members.size();
        // all gathers the members of every group, because syncGroups takes them as one list
        // separate from the groups.
        all.add(member);
    }

    /** Team: Carol, Alice and the nested group Leads (with Dave). */
    static void syncTeam(Context context, boolean withCarol) throws Exception {
        List<ContactGroupRecord> groups = new ArrayList<ContactGroupRecord>();
        List<ContactGroupMember> members = new ArrayList<ContactGroupMember>();
        ContactGroupRecord team = group("team-1", "Team");
        ContactGroupRecord leads = group("leads-1", "Leads");
        // Leaving this member out on the second sync stands for the server having removed it from
        // the group.
        if (withCarol) {
            member(team, members, "k1", "Carol", "carol@example.com", MailboxType.Mailbox, null);
        }
        member(team, members, "k2", "Alice", "alice@example.com", MailboxType.Mailbox, null);
        member(team, members, "k3", "Leads", null, MailboxType.ContactGroup, "leads-1");
        member(leads, members, "k4", "Dave", "dave@example.com", MailboxType.Mailbox, null);
        groups.add(team);
        groups.add(leads);
        ContactGroupSync.syncGroups(context, groups, members, ACCOUNT);
    }

    static String row(ContactGroupDetailActivity activity, int position, int textId) {
        // Builds the row view with no recycled view, under a throwaway parent, and reads one of
        // its text views.
        View view = activity.adapter.getView(position, null, new FrameLayout(activity));
        return ((TextView) view.findViewById(textId)).getText().toString();
    }

    @Test
    public void groupScreenListsTheSyncedMembers() throws Exception {
        syncTeam(app, true);
        long teamId = ContactGroupSync.searchGroups(app, "Team", 0).get(0).id;

        Intent intent = new Intent(app, ContactGroupDetailActivity.class).putExtra("group_id", teamId);
        ContactGroupDetailActivity activity = Robolectric.buildActivity(ContactGroupDetailActivity.class, intent).setup().get();
        // Polls up to 200 times, about two seconds, idling the main looper each time so the result
        // of the background load is delivered.
        for (int i = 0; i < 200 && activity.groupInfo == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.groupInfo);
        assertEquals("Team", activity.getTitle().toString());
        // The members header, then the members by name.
        assertEquals(4, activity.adapter.getCount());
        assertEquals("Alice", row(activity, 1, android.R.id.text1));
        assertEquals("alice@example.com", row(activity, 1, android.R.id.text2));
        assertEquals("Carol", row(activity, 2, android.R.id.text1));
        // The nested group's second line is its member count, shown as the quantity string for one
        // member.
        assertEquals("Leads", row(activity, 3, android.R.id.text1));
        assertEquals(activity.getResources().getQuantityString(unnamed.PluralIds2.group_members_count, 1, 1),
                row(activity, 3, android.R.id.text2));
        // Mailing the group goes to every address, the nested group's too.
        activity.onOptionsItemSelected(new RoboMenuItem(unnamed.ViewIds.menu_email));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zalrenex.maas360.email.intent.action.SENDTO", mail.getAction());
        // The first address goes in the mailto path and the rest as to parameters, each with @
        // escaped as %40; the nested group's member is included.
        assertEquals("mailto:alice%40example.com?to=carol%40example.com&to=dave%40example.com", mail.getDataString());
        assertEquals(ACCOUNT, mail.getStringExtra("account_email"));
    }

    @Test
    public void groupOpenedWhileAnotherStillLoadsShowsItsOwnMembers() throws Exception {
        syncTeam(app, true);
        long teamId = ContactGroupSync.searchGroups(app, "Team", 0).get(0).id;
        long leadsId = ContactGroupSync.searchGroups(app, "Leads", 0).get(0).id;

        // The user leaves Team's screen before its members have loaded, then opens Leads.
        Robolectric.buildActivity(ContactGroupDetailActivity.class,
                new Intent(app, ContactGroupDetailActivity.class).putExtra("group_id", teamId)).create().get().finish();
        // The first screen was created and finished before its load could complete; the second
        // screen must still show only its own group's title and its single member.
        ContactGroupDetailActivity leads = Robolectric.buildActivity(ContactGroupDetailActivity.class,
                new Intent(app, ContactGroupDetailActivity.class).putExtra("group_id", leadsId)).setup().get();
        for (int i = 0; i < 200 && leads.groupInfo == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Leads", leads.getTitle().toString());
        // The members header, then Dave.
        assertEquals(2, leads.adapter.getCount());
        assertEquals("Dave", row(leads, 1, android.R.id.text1));
    }

    @Test
    public void resyncDropsTheMemberTheServerRemoved() throws Exception {
        syncTeam(app, true);
        syncTeam(app, false);

        List<ContactGroupRecord> groups = ContactGroupSync.searchGroups(app, "Team", 0);
        // Only one Team group remains after two syncs, so the resync updates the stored group
        // rather than adding a copy.
        assertEquals(1, groups.size());
        assertEquals(2, groups.get(0).members.size());
        assertEquals(2, groups.get(0).memberCount);
        // Counts both groups of the account: the team and the nested one.
        assertEquals(2, ContactGroupSync.countGroups(app, ACCOUNT));
    }
}
