package com.zalrenex.maas360.email.activity;

import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.MailboxDrawables;

/**
 * The picking side of the mailbox shortcut picker: first the accounts, then the mailboxes of the
 * chosen account. The activity hosting the list decides which accounts can be picked and gets the
 * chosen mailbox.
 */
public class ShortcutPickerHost {

    /** Whether an account of the list can be picked. */
    public static class PickerState {
        public static final Integer ENABLED = 1;
        public static final Integer DISABLED = 0;
    }

    /** The activity that hosts the picker list. */
    public interface ShortcutPickerCallback {
        /** There is nothing to pick: no account, or no mailbox in the chosen account. */
        void onEmptyAccountsOrMailboxes(boolean emptyAccounts, boolean emptyMailboxes);

        /** The list (re)starts with the accounts. */
        void onPickerReset();

        Integer getSelectionState(EmailAccount account);

        void onMailboxPicked(EmailAccount account, long mailboxId);
    }

    /**
     * The list of the picker: accounts, then (after a pick) the mailboxes of one account.
     */
    public static class ShortcutListFragment extends ListFragment {
        public List<EmailAccount> accounts = new ArrayList<EmailAccount>();
        public List<Mailbox2> mailboxes = new ArrayList<Mailbox2>();
        /** The account whose mailboxes are listed, or null while the accounts are. */
        public EmailAccount account;

        public ShortcutPickerCallback getCallback() {
            return (ShortcutPickerCallback) getActivity();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            showAccounts();
        }

        public final void showAccounts() {
            account = null;
            getCallback().onPickerReset();
            accounts = EmailAccount.getAllAccounts(getActivity());
            if (accounts.isEmpty()) {
                getCallback().onEmptyAccountsOrMailboxes(true, false);
                return;
            }
            List<String> names = new ArrayList<String>();
            for (EmailAccount emailAccount : accounts) {
                names.add(emailAccount.emailAddress);
            }
            setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names) {
                @Override
                public boolean isEnabled(int position) {
                    return PickerState.ENABLED.equals(getCallback().getSelectionState(accounts.get(position)));
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setEnabled(isEnabled(position));
                    return view;
                }
            });
        }

        public final void showMailboxes(EmailAccount chosen) {
            Context context = getActivity();
            mailboxes = new ArrayList<Mailbox2>();
            List<String> names = new ArrayList<String>();
            Cursor c = context.getContentResolver().query(Mailbox2.CONTENT_URI,
                    new String[] {"_id"}, "accountKey=? AND type<64 AND flagVisible=1",
                    new String[] {Long.toString(chosen.id)}, "type, displayName");
            try {
                while (c != null && c.moveToNext()) {
                    Mailbox2 mailbox = Mailbox2.getMailboxById(context, c.getLong(0));
                    if (mailbox != null) {
                        mailboxes.add(mailbox);
                        names.add(MailboxDrawables.getInstance(context).getDisplayName(mailbox));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (mailboxes.isEmpty()) {
                getCallback().onEmptyAccountsOrMailboxes(false, true);
                return;
            }
            account = chosen;
            setListAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        }

        @Override
        public void onListItemClick(ListView list, View view, int position, long id) {
            if (account == null) {
                showMailboxes(accounts.get(position));
            } else {
                getCallback().onMailboxPicked(account, mailboxes.get(position).id);
            }
        }
    }
}
