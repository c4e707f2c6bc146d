/*
 * Robolectric tests of the contact editor against the contacts provider. The first test makes a
 * folder inserted as the sync adapter the default and starts the editor through the helper's
 * new-contact path. It saves through the save menu item and checks the stored name, folder,
 * account, email and dirty flag. It then reopens the contact for editing and checks that a changed
 * address replaces the stored one. The second test checks that typed fields outlive the activity
 * being recreated.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;
import com.zalrenex.maas360.providers.contacts.ContactsProvider2;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ContactHelper;
import unnamed.ContactPreferences;
import unnamed.ContactsContract2;

// J45: a contact created from the assistant's editor is saved in the default folder for the sync to
// send, and editing it changes its rows.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class ContactEditorActivityTest {
    CalendarProviderTest.App app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        CalendarProviderTest.ready(app);
        resolver = app.getContentResolver();
    }

    /**
     * Builds and sets up the editor for the intent, then presses its save item; the contact URI
     * comes from the result intent, or null when the item was not handled.
     */
    Uri save(Intent intent) {
        ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class, intent).setup().get();
        return editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1))
                ? shadowOf(editor).getResultIntent().getData() : null;
    }

    String email(Uri contact) {
        // Finds the email of the raw contact whose name the contact shows. The subquery maps the
        // contact id, taken from the URI's last segment, to name_raw_contact_id; the data1 of the
        // first matching email row is returned, or null if there is none.
        Cursor c = resolver.query(ContactsContract2.ContactDataContract.CONTENT_URI, new String[] {"data1"},
                "raw_contact_id=(SELECT name_raw_contact_id FROM view_contacts WHERE _id=?) AND mimetype=?",
                new String[] {contact.getLastPathSegment(), ContactsProvider2.MIMETYPE_EMAIL}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void createAndEditAContact() {
        ContentValues folder = new ContentValues();
        folder.put("account_name", "user@example.com");
        folder.put("account_type", "com.zalrenex.maas360.exchange");
        folder.put("source_id", "contacts-1");
        // Inserted with caller_is_syncadapter set, the way a sync adds a folder; its parsed id
        // becomes the default folder below.
        long folderId = ContentUris.parseId(resolver.insert(ContactsContract2.AccountsContract.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(), folder));
        new ContactPreferences(app).setDefaultFolder((int) folderId);

        ContactHelper.openNewContactEditor("Dana Scott", null, null, null, "dana@example.com", null);
        // openNewContactEditor starts the editor rather than returning it, so the intent is taken
        // from the application's started activities.
        Intent insert = shadowOf(app).getNextStartedActivity();
        Uri contact = save(insert);

        Cursor c = resolver.query(contact, new String[] {"display_name", "folder_id", "account_name"}, null, null, null);
        c.moveToFirst();
        assertEquals("Dana Scott", c.getString(0));
        assertEquals(folderId, c.getLong(1));
        assertEquals("user@example.com", c.getString(2));
        c.close();
        assertEquals("dana@example.com", email(contact));
        // There is no selection, so the first raw contact row returned must be dirty, which marks
        // the new contact for the sync to send.
        Cursor raw = resolver.query(ContactsContract2.RawContacts.CONTENT_URI, new String[] {"dirty"}, null, null, null);
        raw.moveToFirst();
        assertEquals(1, raw.getInt(0));
        raw.close();

        // The detail screen's edit: a new address replaces the old one.
        Intent edit = new Intent(Intent.ACTION_EDIT, contact).setClass(app, ContactEditorActivity.class);
        ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class, edit).setup().get();
        assertEquals("dana@example.com", editor.email.getText().toString());
        editor.email.setText("dana.scott@example.com");
        // The edit's save is checked through the result code and the stored email, not through a
        // returned URI as in save.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("dana.scott@example.com", email(contact));
    }

    @Test
    public void typedFieldsSurviveARotation() {
        Intent insert = new Intent(Intent.ACTION_INSERT).setClass(app, ContactEditorActivity.class);
        ActivityController<ContactEditorActivity> controller = Robolectric.buildActivity(ContactEditorActivity.class,
                insert).setup();
        controller.get().givenName.setText("Dana");
        controller.get().email.setText("dana@example.com");

        // recreate destroys and rebuilds the activity as a configuration change does, so the
        // fields come back only through saved instance state.
        ContactEditorActivity editor = controller.recreate().get();
        assertEquals("Dana", editor.givenName.getText().toString());
        assertEquals("dana@example.com", editor.email.getText().toString());
    }
}
