package com.zalrenex.maas360.android.control.contacts.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

import unnamed.BaseActivity2;
import unnamed.ContactPair;
import unnamed.ContactsContract2;

/**
 * Picks recipients for a message from the contacts' email addresses. The picked addresses go back
 * to the caller as one address list under "key_email_list", the form ContactPair.parseList reads.
 */
public class SelectEmailAddressActivity extends BaseActivity2 {

    public ListView list;
    public Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cursor = getContentResolver().query(ContactsContract2.ContactDataContract.CONTENT_URI,
                new String[] {"_id", "display_name", "data1"}, "mimetype=?",
                new String[] {ContactsProvider2.MIMETYPE_EMAIL}, "display_name COLLATE LOCALIZED, data1");
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, cursor,
                new String[] {"data1"}, new int[] {android.R.id.text1}, 0));
        setContentView(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.button1) {
            return super.onOptionsItemSelected(item);
        }
        SparseBooleanArray checked = list.getCheckedItemPositions();
        StringBuilder picked = new StringBuilder();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                if (picked.length() > 0) {
                    picked.append(", ");
                }
                picked.append(new ContactPair(cursor.getString(2), cursor.getString(1)).toString());
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("key_email_list", picked.toString()));
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
