package com.zalrenex.maas360.email.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zalrenex.maas360.android.richtexteditor.RichEditText;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import unnamed.Account2;
import unnamed.BackgroundExecutor;
import unnamed.EmailAccount;
import unnamed.EmailBodyStore;
import unnamed.FileLogger;
import unnamed.LayoutRes;
import unnamed.NetworkUtils;
import unnamed.PermissionResultListener;
import unnamed.ResourceIds3;
import unnamed.SdkActivity;
import unnamed.SmimeSearchDialog;
import unnamed.StringRes;
import unnamed.Throttle;
import unnamed.TransferPacket;

/**
 * The Class MessageCompose.
 */
@SuppressLint("InlinedApi")
public class MessageCompose extends SdkActivity implements View.OnClickListener, ConfirmDialogFragment.Callback,
        ChoiceDialogFragment.Callback, TemplateSelectionDialog.TemplateSelectionListener,
        SmimeSearchDialog.SearchResultListener, View.OnFocusChangeListener,
        RecipientEditTextView.RecipientInfoProvider, RichEditText.EditorListener, RichEditText.StateListener,
        RichEditText.ToolbarListener {

    /** The initialized. */
    public boolean initialized = false;

    /** The account. */
    public EmailAccount account;

    /** The accounts. */
    public List<EmailAccount> accounts;

    public ActionSpinnerAdapter recipientAdapter;

    /** The draft. */
    public Account2.EmailMessage2 draft = new Account2.EmailMessage2();

    /** The cc field. */
    public MultiAutoCompleteTextView ccField;
    /** The allowed actions. */
    public ArrayList<String> allowedActions;

    public boolean policyBlockedDialogVisible;

    /** The account id. */
    public long accountId = -1L;

    /** The attachment container. */
    public LinearLayout attachmentsContainer;

    /** The attachments. */
    public ArrayList<Account2.CalendarAttachment> attachments2;

    /** The content change observer. */
    public ContentChangeObserver contentChangeObserver;

    /**
     * The Enum DialogType.
     */
    public static class ComposeDialogFragment extends DialogFragment {

        /**
         * The Enum DialogType.
         */
        public enum DialogType {

            /** The type prompt. */
            TYPE_PROMPT,
            /** The type progress. */
            TYPE_PROGRESS;

            /**
             * Gets all DialogTypes in a typed array.
             *
             * @return All DialogTypes
             */
            public static DialogType[] getAll() {
                // Returns a new array on every call, so callers may modify it freely.
                return new DialogType[] { TYPE_PROMPT, TYPE_PROGRESS }; //NOSONAR
            }
        }

        /**
         * Create an instance of the dialog fragment.
         *
         * @param type  The Dialog Type
         * @param draft Whether this is a message draft
         * @return Instantiated Dialog Fragment
         */
        public static ComposeDialogFragment newInstance(final DialogType type, final boolean draft) {
            final Bundle args = new Bundle();
            // Only the ordinal and the draft flag go into the arguments, so a fragment recreated
            // by the framework rebuilds the same dialog from them alone.
            args.putInt("ARG_TYPE", type.ordinal());
            args.putBoolean("ARG_DRAFT", draft);
            final ComposeDialogFragment fragment = new ComposeDialogFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            // The type travels as its ordinal and is read back through values(). Reordering or
            // inserting DialogType constants changes what a fragment restored from saved arguments
            // shows.
            final DialogType type = DialogType.values()[getArguments().getInt("ARG_TYPE")];
            final boolean draft = getArguments().getBoolean("ARG_DRAFT");
            switch (type) {
            case TYPE_PROMPT:
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringRes.message_compose_download_full_message_title);
                // A draft and a reply or forward need the full message for different reasons, so
                // each gets its own prompt text.
                builder.setMessage(draft ? StringRes.draft_viewer_full_message_needed : StringRes.message_compose_download_full_message_text);
                builder.setPositiveButton(StringRes.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            dialog.dismiss();
                            final MessageCompose activity = ((MessageCompose) getActivity());
                            if (activity != null && MessageCompose.getController(activity) != null) {
                                if (NetworkUtils.isNetworkAvailable(activity, false)) {
                                    // State is reset and the progress dialog shown before the load
                                    // starts, so a load result cannot arrive ahead of them.
                                    MessageCompose.resetState(activity);
                                    ComposeDialogFragment.newInstance(DialogType.TYPE_PROGRESS, draft).show(activity.getSupportFragmentManager(), //NOSONAR
                                            "ProgressDialog"); //NOSONAR
                                    // A draft loads its own message and marks it as sending. A
                                    // reply or forward loads the original message and marks
                                    // replying as allowed. The boolean passed to loadFullMessage
                                    // follows the same split.
                                    if (draft) {
                                        if (MessageCompose.getMessage(activity) != null) {
                                            MessageCompose.setSending(activity, true);
                                            MessageCompose.getController(activity).loadFullMessage(MessageCompose.getMessage(activity).id, true);
                                        }
                                    } else {
                                        if (MessageCompose.getOriginalMessage(activity) != null) {
                                            MessageCompose.setReplyAllowed(activity, true);
                                            MessageCompose.getController(activity).loadFullMessage(MessageCompose.getOriginalMessage(activity).id, false);
                                        }
                                    }
                                } else {
                                    Toast.makeText(activity, StringRes.message_view_downloading_failed, Toast.LENGTH_SHORT).show();
                                    // Without network only a draft closes the screen. A reply or
                                    // forward stays open with what is already loaded.
                                    if (draft) {
                                        activity.updateSendState(false);
                                        activity.finish();
                                    }
                                }
                            }
                        } catch (final Exception e) {
                            // The dialog is already dismissed by now, so a failure here is only
                            // logged and nothing further is shown.
                            FileLogger.logError(MessageCompose.getTagName(), e);
                        }
                    }
                });
                builder.setNegativeButton(StringRes.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        // Declining closes the screen only for a draft. For a reply or forward the
                        // dialog just goes away.
                        if (draft) {
                            final MessageCompose activity = ((MessageCompose) getActivity());
                            if (activity != null) {
                                activity.updateSendState(false);
                                activity.finish();
                            }
                        }
                    }
                }).create();
                return builder.create();
            case TYPE_PROGRESS:
                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setIndeterminate(true);
                progress.setMessage(getActivity().getString(StringRes.message_view_downloading_full_message));
                return progress;
            default:
                return null;
            }
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            // Same ordinal lookup as onCreateDialog. It relies on the constant order staying
            // fixed.
            final DialogType type = DialogType.values()[getArguments().getInt("ARG_TYPE")];
            final boolean draft = getArguments().getBoolean("ARG_DRAFT");
            final MessageCompose activity = ((MessageCompose) getActivity());
            if (activity != null) {
                // Cancelling the progress dialog clears both the reply-allowed and sending flags,
                // whichever of them the load set.
                if (type == DialogType.TYPE_PROGRESS) {
                    MessageCompose.setReplyAllowed(activity, false);
                    MessageCompose.setSending(activity, false);

                }
                // A cancelled draft dialog of either type closes the screen, the same as answering
                // no.
                if (draft) {
                    activity.updateSendState(false);
                    activity.finish();
                }

            }
        }
    }

    /**
     * The Interface AttachmentsCallback.
     */
    public interface AttachmentsCallback {

        /**
         * On attachments loaded.
         *
         * @param attachments the attachments
         */
        void onAttachmentsLoaded(Account2.CalendarAttachment[] attachments);
    }

    /**
     * The Class LoadDraftTask.
     */
    public class LoadDraftTask extends BackgroundExecutor<Void, Void, Object[]> {

        /**
         * The callback.
         */
        public final DraftLoadCallback callback;

        /**
         * The draft id.
         */
        public long draftId;

        /**
         * The message id task.
         */
        public final SaveDraftTask messageIdTask;

        /**
         * Instantiates a new load draft task.
         *
         * @param draftId       the draft id
         * @param messageIdTask the message id task
         * @param callback      the callback
         */
        public LoadDraftTask(final long draftId, final SaveDraftTask messageIdTask, final DraftLoadCallback callback) {
            super(MessageCompose.getTaskState(MessageCompose.this));

            this.draftId = draftId;
            this.messageIdTask = messageIdTask;
            this.callback = callback;
        }

        @Override
        public Object[] doInBackground(final Void... params) {
            long messageId = 0;
            try {
                messageId = awaitMessageId();
            } catch (final InterruptedException e) {
                FileLogger.logError("Email", "Unable to load draft message since existing save task failed: " + e);
                return null;
            } catch (final ExecutionException e) {
                FileLogger.logError("Email", "Unable to load draft message since existing save task failed: " + e);
                return null;
            }

            // A missing message ends the load, and onPostExecute then reports a failure.
            final Account2.EmailMessage2 message = Account2.EmailMessage2.restoreMessageWithId(MessageCompose.this, messageId);
            if (message == null) {
                return null;
            }
            final long accountKey = message.accountKey;
            final List<EmailAccount> _accounts = EmailAccount.getAllAccounts(MessageCompose.this);
            // If this yields null, onPostExecute treats the load as failed.
            final EmailAccount _account = findById(MessageCompose.this, _accounts, accountKey);
            Account2.MessageBodies bodies;
            try {
                bodies = Account2.MessageBodies.restoreBodyWithMessageId(MessageCompose.this, message.id);
                // Body format: 0 = none, 1 = text, 2 = html
                if (message.bodyFormat != 0) {
                    final String text = EmailBodyStore.readBodyFromFile(MessageCompose.this, message);
                    if (message.bodyFormat == 1) {
                        bodies.textContent = text;
                    } else if (message.bodyFormat == 2) {
                        bodies.htmlContent = text;
                    }
                }
                // The source body follows the same 0/1/2 coding as the body format. The variable
                // holds text or HTML depending on that value.
                if (message.sourceBodyFormat != 0) {
                    final String html = EmailBodyStore.readSourceBodyFromFile(MessageCompose.this, message);
                    if (message.sourceBodyFormat == 1) {
                        bodies.sourceTextContent = html;
                    } else if (message.sourceBodyFormat == 2) {
                        bodies.sourceHtmlContent = html;
                    }
                }
            } catch (final RuntimeException e) {
                FileLogger.logDebug("Email", "Exception while loading message body: " + e);
                return null;
            } catch (final IOException e) {
                FileLogger.logError("Email", e, "Exception while loading message body");
                return null;
            }
            // The element order must match the casts in onPostExecute. Adding or moving an element
            // needs both places changed, along with the length check of 4.
            return new Object[] { message, bodies, _account, _accounts };
        }

        /**
         * Await message id.
         *
         * @return the long
         * @throws InterruptedException the interrupted exception
         * @throws ExecutionException   the execution exception
         */
        public final long awaitMessageId() throws InterruptedException, ExecutionException {
            // A draftId of -1 means the draft is not saved yet. If a save task is given, this
            // blocks the background thread until that task yields the id.
            if (draftId == -1 && messageIdTask != null) {
                draftId = messageIdTask.get();
            }
            // When draftId is -1 and no save task is given, -1 is returned as is.
            return draftId;
        }

        @Override
        public void onPostExecute(final Object[] result) {
            // Every failure path in doInBackground returns null, so each one ends here in
            // onLoadFailed.
            if (result == null || result.length != 4) {
                callback.onLoadFailed();
            } else {
                final Account2.EmailMessage2 message = (Account2.EmailMessage2) result[0];
                final Account2.MessageBodies bodies = (Account2.MessageBodies) result[1];
                final EmailAccount _account = (EmailAccount) result[2];
                final List<EmailAccount> _accounts = (List<EmailAccount>) result[3];
                if (message != null && bodies != null && _account != null) {
                    // The account fields are updated before the callback, so the callback already
                    // sees the draft's account.
                    setPartsFromList(MessageCompose.this, _accounts, _account);

                    // Only when the callback reports success are the toolbar applied and compose
                    // setup finished. A false return leaves the screen as the callback set it.
                    if (callback.onDraftLoaded(message, bodies)) {
                        applyToolbarState(MessageCompose.this, true);
                        finishCompose(MessageCompose.this);
                    }
                } else {
                    callback.onLoadFailed();
                }
            }
        }
    }

    /**
     * The Class ActionSpinnerAdapter.
     */
    public class ActionSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Instantiates a new action spinner adapter.
         *
         * @param context the context
         */
        public ActionSpinnerAdapter(final Context context) {
            // The adapter is built on the allowedActions list of the outer instance, so that list
            // must exist before construction. The lookups below index that same list.
            super(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, allowedActions);
        }

        /**
         * Gets the action at.
         *
         * @param index the index
         * @return the action at
         */
        public String getActionAt(final int index) {
            return allowedActions.get(index);
        }

        /**
         * Gets the position of a certain action.
         *
         * @param action The action to search
         * @return The index of the action if it exists or -1
         */
        public int positionOf(final String action) {
            return allowedActions.indexOf(action);
        }

        /**
         * Gets the action label for display in the spinner.
         *
         * @param position Index of item to check
         * @return The action label
         */
        public final String getActionLabel(final int position) {
            // Only the reply, reply-all and forward actions have labels. Any other string in
            // allowedActions throws here, and so fails the spinner's getView or getDropDownView.
            final String action = allowedActions.get(position);
            if ("com.zalrenex.maas360.email.intent.action.REPLY".equals(action)) {
                return getContext().getString(StringRes.reply_action);
            } else if ("com.zalrenex.maas360.email.intent.action.REPLY_ALL".equals(action)) {
                return getContext().getString(StringRes.reply_all_action);
            } else if ("com.zalrenex.maas360.email.intent.action.FORWARD".equals(action)) {
                return getContext().getString(StringRes.forward_action);
            }

            throw new IllegalArgumentException("Invalid action type for spinner");
        }

        /* (non-Javadoc)
         * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getDropDownView(position, convertView, parent);
            final TextView tv = (TextView) view.findViewById(android.R.id.text1);
            // Replaces the raw action string the base adapter put in the row with its readable
            // label.
            tv.setText(getActionLabel(position));

            return view;
        }

        /* (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final TextView tv = (TextView) view.findViewById(android.R.id.text1);
            // Same label swap as in the drop-down row, so the closed spinner shows the label too.
            tv.setText(getActionLabel(position));

            return view;
        }
    }

    /**
     * The Class PermissionCallback.
     */
    public class PermissionCallback implements PermissionResultListener {

        @Override
        public void a(final Context context, final TransferPacket packet) {
            FileLogger.logInfo(MessageCompose.getTagName(), "Granted READ_EXTERNAL_STORAGE permission");
            // Requests tagged 3 or 5 both go to applyExtraText. Only 5 restricts the type to
            // images.
            if (3 == packet.getVersion() || 5 == packet.getVersion()) {
                final String mimeType = (5 == packet.getVersion()) ? "image/*" : null;
                MessageCompose.applyExtraText(MessageCompose.this, true, mimeType);
            } else if (5 == packet.getVersion()) {
                final Intent intent = MessageCompose.this.getIntent();
                MessageCompose.handleIntent(MessageCompose.this, intent);
            }
        }

        @Override
        public void b(final Context context, final TransferPacket packet, final boolean neverAsk) {
            FileLogger.logInfo(MessageCompose.getTagName(), "Denied READ_EXTERNAL_STORAGE permission");
            if (3 == packet.getVersion() || 5 == packet.getVersion()) {
                final String mimeType = (5 == packet.getVersion()) ? "image/*" : null;
                // On denial the same path runs with false, followed by a hint toast.
                MessageCompose.applyExtraText(MessageCompose.this, false, mimeType);
                Toast.makeText(context, context.getString(StringRes.more_options), Toast.LENGTH_LONG).show();
            } else if (5 == packet.getVersion()) {
                Toast.makeText(context, context.getString(StringRes.attachment_read_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The Class MailtoQuery.
     */
    public static class MailtoQuery {

        /** The uri. */
        public final Uri uri;

        /**
         * Instantiates a new mailto query.
         *
         * @param uri the uri
         */
        public MailtoQuery(final Uri uri) {
            this.uri = uri;
        }

        /**
         * Gets the query values.
         *
         * @param param the param
         * @return the query values
         */
        public List<String> getQueryValues(final String param) {
            final List<String> results = new ArrayList<String>();
            // Parameter names are matched ignoring case. For example, "To" and "to" both count,
            // and their values are concatenated in the order the names come back.
            for (final String possibleParam : uri.getQueryParameterNames()) {
                if (possibleParam.equalsIgnoreCase(param)) {
                    results.addAll(uri.getQueryParameters(possibleParam));
                }
            }

            // An empty list means the URI has no such parameter.
            return results;
        }
    }

    /**
     * The Class SmimeSettingsDialogFragment.
     */
    public static class SmimeSettingsDialogFragment extends DialogFragment {

        /**
         * Create an instance of the dialog fragment.
         *
         * @param settings The S/MIME settings
         * @param encrypt  Whether encryption is selected
         * @param sign     Whether signing is selected
         * @return Instantiated Dialog Fragment
         */
        public static SmimeSettingsDialogFragment newInstance(final SMIMESettingsInfo settings, final boolean encrypt, final boolean sign) {
            final Bundle args = new Bundle();
            args.putParcelable("ARG_SMIME_SETTINGS", settings);
            args.putBoolean("ARG_SMIME_ENCRYPT", encrypt);
            args.putBoolean("ARG_SMIME_SIGN", sign);
            final SmimeSettingsDialogFragment fragment = new SmimeSettingsDialogFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final SMIMESettingsInfo settings = (SMIMESettingsInfo) getArguments().getParcelable("ARG_SMIME_SETTINGS");
            final boolean encrypt = getArguments().getBoolean("ARG_SMIME_ENCRYPT");
            final boolean sign = getArguments().getBoolean("ARG_SMIME_SIGN");
            final View view = getActivity().getLayoutInflater().inflate(LayoutRes.smime_dialog, null);
            final CheckBox encryptBox = (CheckBox) view.findViewById(ResourceIds3.smime_encrypt);
            encryptBox.setChecked(encrypt);
            // Encryption can be toggled only when policy allows customization.
            encryptBox.setEnabled(settings.mPolicyAllowCustomization);
            final CheckBox signBox = (CheckBox) view.findViewById(ResourceIds3.smime_sign);
            signBox.setChecked(sign);
            // Signing is also locked when policy always signs. The box still shows the passed-in
            // value.
            signBox.setEnabled(!settings.mPolicyAlwaysSign && settings.mPolicyAllowCustomization);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(StringRes.smime_mail_settings);
            builder.setView(view);
            builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        dialog.dismiss();
                        final MessageCompose activity = ((MessageCompose) getActivity());
                        if (activity != null) {
                            // The checkbox states are read at click time, not when the dialog was
                            // built.
                            MessageCompose.setSmimeEncrypt(activity, encryptBox.isChecked());
                            MessageCompose.setSmimeSign(activity, signBox.isChecked());
                            // Send state and S/MIME state are refreshed after both flags are
                            // stored, so both see the new choice.
                            activity.updateSendState(true);
                            MessageCompose.refreshSmimeState(activity);
                        }
                    } catch (final Exception e) {
                        FileLogger.logError(MessageCompose.getTagName(), e);
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * The Class ContentChangeObserver.
     */
    public class ContentChangeObserver extends ContentObserver implements Runnable {

        /** The resolver. */
        public final ContentResolver resolver;

        /** The notifier. */
        public final Throttle notifier;

        /** The callback. */
        public Runnable callback;

        /** The registered. */
        public boolean registered;

        /**
         * Instantiates a new content change observer.
         *
         * @param name     the name
         * @param handler  the handler
         * @param context  the context
         * @param callback the callback
         */
        public ContentChangeObserver(final String name, final Handler handler, final Context context, final Runnable callback) {
            // One handler serves both the observer callbacks and the notifier, so run() executes
            // on that handler's thread.
            super(handler);
            this.resolver = context.getContentResolver();
            // The notifier is given this object as its Runnable, so its events come back through
            // run().
            this.notifier = new Throttle(name, this, handler);
            this.callback = callback;
        }

        /**
         * Checks if is registered.
         *
         * @return true, if is registered
         */
        public boolean isRegistered() {
            return registered;
        }

        /**
         * Register.
         *
         * @param uri the uri
         */
        public void register(final Uri uri) {
            // Unregistering first means a second register call moves the observer to the new URI
            // and does not leave the old one registered. The true argument also reports changes to
            // descendant URIs.
            unregister();

            resolver.registerContentObserver(uri, true, this);
            registered = true;
        }

        /**
         * Unregister.
         */
        public void unregister() {
            // Makes unregister idempotent, so register can call it unconditionally.
            if (!registered) {
                return;
            }

            // Pending notifier work is cancelled first, so no callback is queued from a
            // registration that is ending.
            notifier.cancel();
            resolver.unregisterContentObserver(this);
            registered = false;
        }

        @Override
        public void onChange(final boolean selfChange) {
            // A change already queued on the handler can arrive after unregister. This check drops
            // it.
            if (!registered) {
                return;
            }
            // Changes are not passed straight to the callback. They go through the notifier, which
            // later invokes run().
            notifier.onEvent();
        }

        @Override
        public void run() {
            // The notifier can fire after unregister if the cancel raced with it. This check keeps
            // the callback from running then.
            if (!registered) {
                return;
            }
            if (callback != null) {
                callback.run();
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made by this app itself also trigger the observer.
            return true;
        }
    }

    /**
     * Callback for the result of loading a draft.
     */
    public interface DraftLoadCallback {

        /**
         * On load failed.
         */
        void onLoadFailed();

        /**
         * On draft loaded.
         *
         * @param message the message
         * @param bodies  the bodies
         * @return true, if successful
         */
        boolean onDraftLoaded(Account2.EmailMessage2 message, Account2.MessageBodies bodies);
    }
}
