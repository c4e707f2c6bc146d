/*
 * Builds a five-field form in code and fills it either from an existing contact's rows or from the
 * launching intent's extras. On save, the fields become one batch of provider operations. load
 * records the raw contact id and the ids of the rows it shows. save inserts a raw contact first
 * when there is none, then putRow adds an insert, update or delete per field, with the new rows of
 * a new contact pointing back at that first insert. After the batch, the contact id is looked up
 * by name_raw_contact_id to build the returned URI.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

import java.util.ArrayList;

import unnamed.BaseActivity2;
import unnamed.ContactPreferences;
import unnamed.ContactsContract2;
import unnamed.EmailAccount;
import unnamed.FileLogger;

/**
 * Creates a contact (ACTION_INSERT, prefilled from the "name", "email" and "phone" extras) or edits
 * one (ACTION_EDIT of a contact URI): its given and family name, company, email address and phone
 * number. A new contact goes into the default contact folder of the settings, else the primary
 * contact folder of the default account. Saving writes to the app's contacts provider, which marks
 * the contact for the next sync, and hands the contact's URI back as the result.
 */
public class ContactEditorActivity extends BaseActivity2 {
    public static final String TAG = "ContactEditorActivity";

    public EditText givenName;
    public EditText familyName;
    public EditText company;
    public EditText email;
    public EditText phone;
    /** The edited raw contact, or -1 for a new contact. */
    public long rawContactId = -1;
    /**
     * The aggregate contact id: load reads it from the contact URI, and save looks it up again
     * after writing.
     */
    public long contactId = -1;
    /** The data row ids of the edited contact's name, company, email and phone (-1: none yet). */
    public long nameRow = -1, companyRow = -1, emailRow = -1, phoneRow = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        givenName = addField(form, R.string.display_options_sort_by_given_name, InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        familyName = addField(form, R.string.display_options_sort_by_family_name, InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        company = addField(form, R.string.display_options_sort_by_company_name, InputType.TYPE_CLASS_TEXT);
        email = addField(form, R.string.manage_accounts_email_address, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        phone = addField(form, R.string.account_phone, InputType.TYPE_CLASS_PHONE);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);

        Intent intent = getIntent();
        if (Intent.ACTION_EDIT.equals(intent.getAction()) && intent.getData() != null) {
            load(intent.getData());
        } else if (savedInstanceState == null) {
            String name = intent.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                // The name as one line: its last word is the family name.
                int space = name.trim().lastIndexOf(' ');
                // For example, " A B C " trims to "A B C", whose last space is at index 3, so the
                // given name is "A B" and the family name "C". A single word has no space and goes
                // wholly to the given name.
                givenName.setText(space < 0 ? name.trim() : name.trim().substring(0, space));
                familyName.setText(space < 0 ? "" : name.trim().substring(space + 1));
            }
            // A missing extra gives null, which the text field shows as empty.
            email.setText(intent.getStringExtra("email"));
            phone.setText(intent.getStringExtra("phone"));
        }
    }

    /**
     * Ids 1 to 5 follow the order the fields are added in, and an id is what lets Android save and
     * restore a view's text across recreation. TYPE_CLASS_TEXT is or-ed in so the text variations
     * have a class to apply to.
     */
    public final EditText addField(LinearLayout form, int hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        field.setId(form.getChildCount() + 1);
        form.addView(field);
        return field;
    }

    /**
     * Reads the contact's raw contact and its name, company, first email and first phone rows.
     */
    public final void load(Uri contactUri) {
        // If the URI matches no contact, both ids stay -1 and a later save creates a new contact
        // instead of editing.
        Cursor contact = getContentResolver().query(contactUri, new String[] {"_id", "name_raw_contact_id"}, null, null,
                null);
        try {
            if (contact == null || !contact.moveToFirst()) {
                return;
            }
            contactId = contact.getLong(0);
            rawContactId = contact.getLong(1);
        } finally {
            if (contact != null) {
                contact.close();
            }
        }
        // Rows come in _id order, and each branch takes its mimetype only while its row id is
        // still -1. So the lowest-id row of each kind fills the form, and later ones are ignored.
        Cursor rows = getContentResolver().query(ContactsContract2.ContactDataContract.CONTENT_URI,
                new String[] {"_id", "mimetype", "data1", "data2", "data3"}, "raw_contact_id=?",
                new String[] {Long.toString(rawContactId)}, "_id");
        try {
            while (rows.moveToNext()) {
                String mimeType = rows.getString(1);
                if (ContactsProvider2.MIMETYPE_NAME.equals(mimeType) && nameRow == -1) {
                    nameRow = rows.getLong(0);
                    // For the name, data2 and data3 hold the given and family name, while the
                    // other kinds show data1.
                    givenName.setText(rows.getString(3));
                    familyName.setText(rows.getString(4));
                } else if (ContactsProvider2.MIMETYPE_ORGANIZATION.equals(mimeType) && companyRow == -1) {
                    companyRow = rows.getLong(0);
                    company.setText(rows.getString(2));
                } else if (ContactsProvider2.MIMETYPE_EMAIL.equals(mimeType) && emailRow == -1) {
                    emailRow = rows.getLong(0);
                    email.setText(rows.getString(2));
                } else if (ContactsProvider2.MIMETYPE_PHONE.equals(mimeType) && phoneRow == -1) {
                    phoneRow = rows.getLong(0);
                    phone.setText(rows.getString(2));
                }
            }
        } finally {
            rows.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, R.string.save_action)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.button1) {
            return super.onOptionsItemSelected(item);
        }
        // When save returns null, the activity stays open with the form as it is, so nothing typed
        // is lost.
        Uri saved = save();
        if (saved != null) {
            setResult(RESULT_OK, new Intent().setData(saved));
            finish();
        }
        return true;
    }

    /**
     * Writes the form to the contacts provider; returns the contact's URI, or null when there is
     * nothing to save or no folder to save a new contact in.
     */
    public Uri save() {
        String given = text(givenName), family = text(familyName);
        // All five fields empty, or only spaces (which text() turns into null), means there is
        // nothing to save.
        if (given == null && family == null && text(company) == null && text(email) == null && text(phone) == null) {
            return null;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (rawContactId == -1) {
            // A new contact needs a folder: the default folder id from the settings when it is set
            // (not -1), otherwise the primary folder whose account_name is the default account's
            // email address.
            long folderId = new ContactPreferences(this).loadDefaultFolder();
            EmailAccount account = EmailAccount.getDefaultAccount(this);
            Cursor folder = getContentResolver().query(ContactsContract2.AccountsContract.CONTENT_URI,
                    new String[] {"_id", "account_name", "account_type"}, folderId != -1 ? "_id=?" : "is_primary=1 AND account_name=?",
                    new String[] {folderId != -1 ? Long.toString(folderId) : account == null ? "" : account.emailAddress}, null);
            try {
                if (folder == null || !folder.moveToFirst()) {
                    FileLogger.logError(TAG, "No folder found to create contact");
                    return null;
                }
                // This insert is op 0 of the batch, and putRow's back references and results[0]
                // below both depend on it staying first.
                ops.add(ContentProviderOperation.newInsert(ContactsContract2.RawContacts.CONTENT_URI)
                        .withValue("folder_id", folder.getLong(0)).withValue("account_name", folder.getString(1))
                        .withValue("account_type", folder.getString(2)).build());
            } finally {
                if (folder != null) {
                    folder.close();
                }
            }
        }
        // For example, given "A" and no family name gives "A", and both give "A B". When both are
        // null, displayName is null and putRow deletes the name row.
        String displayName = given == null ? family : family == null ? given : given + " " + family;
        // putRow returns -1 after a delete, so a later save does not delete the same row again.
        nameRow = putRow(ops, nameRow, ContactsProvider2.MIMETYPE_NAME, displayName, given, family);
        putRow(ops, companyRow, ContactsProvider2.MIMETYPE_ORGANIZATION, text(company), null, null);
        putRow(ops, emailRow, ContactsProvider2.MIMETYPE_EMAIL, text(email), null, null);
        putRow(ops, phoneRow, ContactsProvider2.MIMETYPE_PHONE, text(phone), null, null);
        try {
            // The whole batch goes to the provider in one applyBatch call. Any exception is logged
            // and save returns null, keeping the editor open.
            ContentProviderResult[] results = getContentResolver().applyBatch(ContactsContract2.AUTHORITY, ops);
            if (rawContactId == -1) {
                // For a new contact, the first result's URI ends in the new raw contact id.
                rawContactId = ContentUris.parseId(results[0].uri);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in saving contact");
            return null;
        }
        // The contact that has this raw contact as its name source gives the id for the returned
        // URI.
        Cursor contact = getContentResolver().query(ContactsContract2.CONTENT_URI, new String[] {"_id"},
                "name_raw_contact_id=?", new String[] {Long.toString(rawContactId)}, null);
        try {
            if (contact != null && contact.moveToFirst()) {
                contactId = contact.getLong(0);
            }
        } finally {
            if (contact != null) {
                contact.close();
            }
        }
        return ContentUris.withAppendedId(ContactsContract2.CONTENT_URI, contactId);
    }

    /**
     * Adds the insert, update or delete of one data row: a new value gets a new row (of the raw
     * contact inserted first for a new contact), a changed one updates its row, an emptied one
     * deletes it.
     */
    public final long putRow(ArrayList<ContentProviderOperation> ops, long rowId, String mimeType, String data1,
            String data2, String data3) {
        // With no value, an existing row is deleted, and -1 tells the caller the field no longer
        // has a row.
        if (data1 == null) {
            if (rowId != -1) {
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(ContactsContract2.ContactDataContract.CONTENT_URI, rowId)).build());
            }
            return -1;
        }
        ContentProviderOperation.Builder builder;
        if (rowId != -1) {
            builder = ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(ContactsContract2.ContactDataContract.CONTENT_URI, rowId));
        } else {
            // Only a new row gets a mimetype and a raw contact; an update leaves both as stored.
            builder = ContentProviderOperation.newInsert(ContactsContract2.ContactDataContract.CONTENT_URI)
                    .withValue("mimetype", mimeType);
            if (rawContactId == -1) {
                // Back reference 0 takes the id from the raw contact insert that save put first in
                // the batch, because that id is not known until the batch runs.
                builder.withValueBackReference("raw_contact_id", 0);
            } else {
                builder.withValue("raw_contact_id", rawContactId);
            }
        }
        builder.withValue("data1", data1);
        if (ContactsProvider2.MIMETYPE_NAME.equals(mimeType)) {
            // Name rows always write both the given and family name, also on update, so clearing
            // one part stores null there.
            builder.withValue("data2", data2).withValue("data3", data3);
        } else if (rowId == -1) {
            // Email and phone rows as the assistant writes them: type 2 (work / mobile).
            builder.withValue("data2", 2);
        }
        ops.add(builder.build());
        return rowId;
    }

    public static String text(EditText field) {
        // Values are trimmed, and an empty result becomes null, so callers treat blank and
        // whitespace-only fields alike.
        String value = field.getText().toString().trim();
        return value.isEmpty() ? null : value;
    }
}
