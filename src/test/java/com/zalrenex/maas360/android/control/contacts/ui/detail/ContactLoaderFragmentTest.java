/*
 * Opens ContactDetailActivity on the content URI of a contact added through the contacts provider,
 * then checks the loaded contact, the rendered detail and the fragment's menu checks. addFolder
 * inserts folder rows as the sync adapter with chosen permission flags. open() waits for the
 * loader fragment to hold its contact and asserts the title and the first two detail lines before
 * returning the fragment. Later tests go on from there through the editor or the folder picker and
 * then read the provider or the views back.
 */
package com.zalrenex.maas360.android.control.contacts.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactDetailActivity;
import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactEditorActivity;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ContactSyncAdapterTest;
import unnamed.ContactsContract2;
import unnamed.FolderPickerFragment;
import unnamed.ViewIds;

// J44: opening a contact loads it from the contacts provider with its fields, and the menu follows
// the permissions of its folder.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class ContactLoaderFragmentTest {
    CalendarProviderTest.App app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        // Readies the application before the resolver is taken and used by the helpers.
        CalendarProviderTest.ready(app);
        resolver = app.getContentResolver();
    }

    /**
     * The folder name is set to the source id, so names such as "contacts-2" read back from the
     * picker match the ids given here. Returns the new row id parsed from the inserted URI.
     */
    long addFolder(String sourceId, int permissionFlags) {
        ContentValues folder = new ContentValues();
        folder.put("account_name", "user@example.com");
        folder.put("account_type", "com.zalrenex.maas360.exchange");
        folder.put("source_id", sourceId);
        folder.put("folder_name", sourceId);
        folder.put("permission_flags", permissionFlags);
        return ContentUris.parseId(resolver.insert(ContactSyncAdapterTest.syncAdapter(ContactsContract2.AccountsContract.CONTENT_URI), folder));
    }

    ContactLoaderFragment open(long contactId) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract2.CONTENT_URI, contactId))
                .setClass(app, ContactDetailActivity.class);
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, view).setup().get();
        // Polls up to 200 times at 10 ms, idling the main looper, until the loader has delivered a
        // contact.
        for (int i = 0; i < 200 && activity.loaderFragment.contact == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every test adds the same contact, so these fixed strings hold for each call.
        assertEquals("Alice Smith", String.valueOf(activity.getTitle()));
        // The detail shows the contact's name and address lines.
        ContactDetailFragment detail = (ContactDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ContactDetailManager.TAG);
        // Child 0 of the detail content is the name line and child 1 is the email line.
        assertEquals("Alice Smith", ((TextView) detail.content.getChildAt(0)).getText().toString());
        assertEquals("alice@example.com", ((TextView) detail.content.getChildAt(1)).getText().toString());
        return activity.loaderFragment;
    }

    @Test
    public void openingAContactLoadsItsDetail() throws Exception {
        long folder = addFolder("contacts-1", 0);
        addFolder("contacts-2", 0);
        long id = ContactSyncAdapterTest.addContact(resolver, folder, "Alice", "alice@example.com");

        ContactLoaderFragment fragment = open(id);
        assertEquals(id, fragment.contact.getId());
        Entity entity = fragment.contact.getEntities().get(0);
        boolean hasEmail = false;
        for (Entity.NamedContentValues row : entity.getSubValues()) {
            // |= keeps the flag true once any data row carries the address.
            hasEmail |= "alice@example.com".equals(row.values.getAsString("data1"));
        }
        assertTrue(hasEmail);
        // The sending data carries the address as a vCard EMAIL line of type INTERNET.
        assertTrue(fragment.contact.getSendData().contains("EMAIL;TYPE=INTERNET:alice@example.com"));
        // A writable folder, and a second folder of the account to move the contact to.
        assertTrue(fragment.canEdit() && fragment.canDelete() && fragment.canSend());
        assertTrue(fragment.canMove());
    }

    @Test
    public void theDetailShowsTheContactAsItsEditSavedIt() throws Exception {
        long folder = addFolder("contacts-1", 0);
        long id = ContactSyncAdapterTest.addContact(resolver, folder, "Alice", "alice@example.com");
        ContactLoaderFragment fragment = open(id);

        // Edit, as its menu opens the editor: a phone number and a company, saved
        fragment.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_edit));
        // The edit menu only starts an intent; the editor is built here from that intent so the
        // test can fill its fields.
        ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        editor.phone.setText("+44 20 7946 0321");
        editor.company.setText("Northwind");
        // The button1 item saves the edit.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));

        // Back on the detail, it shows them
        ContactDetailFragment detail = (ContactDetailFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag(ContactDetailManager.TAG);
        // Waits until the detail has redrawn with four lines: name, email, company and phone, in
        // that order.
        for (int i = 0; i < 200 && detail.content.getChildCount() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, detail.content.getChildCount());
        assertEquals("Northwind", ((TextView) detail.content.getChildAt(2)).getText().toString());
        assertEquals("+44 20 7946 0321", ((TextView) detail.content.getChildAt(3)).getText().toString());
    }

    @Test
    public void aFolderWithoutEditRightsHidesEditAndMove() throws Exception {
        // A folder with these flags: the test expects edit and move to be hidden while delete
        // stays available.
        long folder = addFolder("contacts-1", 0x20);
        long id = ContactSyncAdapterTest.addContact(resolver, folder, "Alice", "alice@example.com");

        ContactLoaderFragment fragment = open(id);
        assertFalse(fragment.canEdit());
        assertFalse(fragment.canMove());
        assertTrue(fragment.canDelete());
    }

    @Test
    public void moveOffersTheAccountsFoldersAndMovesTheContact() throws Exception {
        long from = addFolder("contacts-1", 0);
        long to = addFolder("contacts-2", 0);
        // A third folder with other flags; the picker lists only two rows, so this one is not
        // offered.
        addFolder("read-only", 0x4);
        long id = ContactSyncAdapterTest.addContact(resolver, from, "Alice", "alice@example.com");

        ContactLoaderFragment fragment = open(id);
        fragment.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_move));
        // Idling lets the fragment transaction add the picker before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        FolderPickerFragment picker = (FolderPickerFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag("FolderPickerFragment");
        // The picker's rows load asynchronously, so this polls until the adapter has any.
        for (int i = 0; i < 200 && picker.adapter.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The account's folders that take contacts, primary first and then by name.
        assertEquals(2, picker.adapter.getCount());
        // Both writable folders are listed, the source included; "contacts-1" sorts before
        // "contacts-2", so the target is at index 1.
        assertEquals("contacts-2", picker.adapter.getItem(1).mName);
        picker.onClick(picker.getDialog(), 1);

        android.database.Cursor raw = resolver.query(ContactsContract2.RawContacts.CONTENT_URI,
                new String[] {"folder_id", "original_folder_id", "dirty"}, "contact_id=?", new String[] {String.valueOf(id)}, null);
        assertTrue(raw.moveToFirst());
        // folder_id now points at the target while original_folder_id keeps the source, and the
        // dirty flag is set to 1.
        assertEquals(to, raw.getLong(0));
        assertEquals(from, raw.getLong(1));
        assertEquals(1, raw.getInt(2));
        raw.close();
    }
}
