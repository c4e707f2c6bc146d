/*
 * Shows a single-choice list of accounts with an address field, checks the typed address and then
 * hands the work to BackgroundExecutor from the OK handler. addDelegate does that work: it refuses
 * an address already held by any account, reloads the parent by id and saves a changed copy of it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Adds a delegate mailbox to one of the accounts that allow delegate access: the user picks the
 * account and types the mailbox's address. The delegate is an account of its own that signs in
 * with its parent's server settings (it names the parent's host auth rows, which the provider
 * keeps while a delegate points at them).
 */
public class DelegateDialog extends androidx.fragment.app.DialogFragment {
    public static final String TAG = "DelegateDialog";

    public static void showAccountPicker(androidx.fragment.app.FragmentManager fragmentManager,
            ArrayList<EmailAccount> accounts) {
        Bundle arguments = new Bundle();
        // The accounts travel in the fragment arguments, so onCreateDialog can read them again
        // when the fragment is recreated.
        arguments.putParcelableArrayList("accounts", accounts);
        DelegateDialog dialog = new DelegateDialog();
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, TAG);
    }

    /**
     * A delegate is removed alone; its parent and the parent's other delegates stay.
     */
    public static void showDeleteConfirmation(Context context, androidx.fragment.app.FragmentManager fragmentManager,
            EmailAccount account) {
        DeleteAccountDialog.showDeleteConfirmation(context, fragmentManager, account, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final ArrayList<EmailAccount> accounts = getArguments().getParcelableArrayList("accounts");
        String[] addresses = new String[accounts.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = accounts.get(i).emailAddress;
        }
        // A one-slot array lets the listener change the chosen index; it starts at 0 to match the
        // item checked first.
        final int[] selected = new int[1];
        final EditText addressField = new EditText(activity);
        addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.manage_accounts_type_delegate)
                .setSingleChoiceItems(addresses, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected[0] = which;
                    }
                })
                .setView(addressField)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String address = addressField.getText().toString().trim();
                        // Rejects an address with no '@' or with '@' first, such as "@host"; the
                        // dialog still closes after the toast because AlertDialog buttons dismiss
                        // it.
                        if (address.indexOf('@') <= 0) {
                            Toast.makeText(activity, R.string.configure_account_error_email_invalid, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final EmailAccount parent = accounts.get(selected[0]);
                        // The application context is passed to the background task so it holds no
                        // reference to the activity.
                        final Context context = activity.getApplicationContext();
                        BackgroundExecutor.runAsyncParallel(new Runnable() {
                            @Override
                            public void run() {
                                addDelegate(context, parent, address);
                            }
                        });
                    }
                })
                .create();
    }

    public static EmailAccount addDelegate(Context context, EmailAccount parent, String address) {
        // Any existing account with that address, delegate or not, stops the add; the method then
        // returns null, as it does when the parent is gone.
        if (EmailAccount.findByEmailAddress(address, EmailAccount.getAllAccounts(context)) != null) {
            FileLogger.logWarning(TAG, "An account for the delegate already exists");
            return null;
        }
        // Loads a fresh copy of the parent from the store, so the delegate starts from the
        // parent's saved settings rather than the object taken from the picker.
        EmailAccount delegate = EmailAccount.getAccountById(context, parent.id);
        if (delegate == null) {
            FileLogger.logWarning(TAG, "Parent account of the delegate is gone");
            return null;
        }
        // The copy keeps the parent's other settings; these resets keep it from carrying the
        // parent's id, default status, sync state or server objects, and it stays tied to the
        // parent only through delegateParentId.
        delegate.id = -1L;
        delegate.emailAddress = address;
        delegate.delegateParentId = parent.id;
        delegate.isDefault = false;
        delegate.syncKey = null;
        delegate.incomingServer = null;
        delegate.outgoingServer = null;
        delegate.save(context);
        FileLogger.logInfo(TAG, "Delegate account " + delegate.id + " added to account " + parent.id);
        return delegate;
    }
}
