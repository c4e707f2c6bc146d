/*
 * Asks for a group name, and once it is confirmed, notifies an optional listener and logs an
 * analytics event with the account details and the name. The account type, account name and data
 * set travel in the fragment arguments set by show, so they survive re-creation of the fragment.
 * The listener is held only in a field and is null when the no-arg constructor re-creates the
 * dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Prompts the user for the name of the group to create.
 */
public class CreateGroupDialog extends GroupNameDialogFragment {
    public static interface OnGroupCreatedListener {
        public void onGroupCreated();
    }

    public final OnGroupCreatedListener listener;

    public static void show(FragmentManager fragmentManager, String accountType,
            String accountName, String dataSet, OnGroupCreatedListener listener) {
        CreateGroupDialog dialog = new CreateGroupDialog(listener);
        Bundle args = new Bundle();
        args.putString("accountType", accountType);
        args.putString("accountName", accountName);
        args.putString("dataSet", dataSet);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "createGroupDialog");
    }

    @Override
    public int getTitleResId() {
        return R.string.create_group_dialog_title;
    }

    @Override
    public void onInputViewCreated(EditText inputView) {}

    @Override
    public void onNameConfirmed(String groupLabel) {
        Bundle args = getArguments();
        String accountType = args.getString("accountType");
        String accountName = args.getString("accountName");
        String dataSet = args.getString("dataSet");
        // A dialog re-created without a listener skips this call. Otherwise the listener is told
        // before the extras are built and logged.
        if (listener != null) {
            listener.onGroupCreated();
        }

        Activity context = getActivity();
        Bundle extras = new Bundle();
        extras.putString("accountType", accountType);
        extras.putString("accountName", accountName);
        extras.putString("dataSet", dataSet);
        extras.putString("groupLabel", groupLabel);
        // rawContactsToAdd is put in explicitly as null, so no raw contact ids are passed.
        extras.putLongArray("rawContactsToAdd", null);

        // The callback intent targets the hosting activity's own class with the EDIT action, and
        // it is stored in the extras before they are logged.
        final Intent serviceIntent = new Intent(context, context.getClass());
        serviceIntent.setAction("android.intent.action.EDIT");
        extras.putParcelable("callbackIntent", serviceIntent);
        Analytics.logEvent("createGroup", RecentsFragment.class.getSimpleName(), extras);
    }

    // Fragment objects must be public classes and must have a public, no-arg constructor
    @SuppressLint("ValidFragment")
    public CreateGroupDialog(OnGroupCreatedListener listener) {
        this.listener = listener;
    }
    public CreateGroupDialog() {
        this.listener = null;
    }
}
