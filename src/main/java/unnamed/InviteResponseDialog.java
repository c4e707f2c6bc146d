/*
 * Both public show overloads put the meeting UID and a recurring flag into a new arguments bundle
 * and pass it to the third. The third adds the response, all-day flag, times and the caller's
 * extras, makes the listener the target fragment and shows the dialog under TAG. onCreateDialog
 * builds the comment field and the occurrence checkbox in code and wires OK to sendResponse.
 * Fragment arguments survive recreation, so everything sendResponse needs besides the two views
 * comes from the bundle.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Answers a meeting invite: the chosen response (1 accept, 2 tentative, 3 decline) is sent with an
 * optional comment and, for a recurring meeting, for the one occurrence or for the whole series.
 * The answer goes to the fragment that asked, its target: a message view (ResponseListener) or the
 * invites list (Listener).
 */
public class InviteResponseDialog extends DialogFragment {

    public static final String TAG = "InviteResponseDialog";

    /** The message view's side. */
    public interface ResponseListener {
        /**
         * This dialog always passes 0 for gmStartTime and gmEndTime.
         */
        void onInviteResponse(int response, boolean thisInstanceOnly, String attendeeStatus, long gmStartTime,
                long gmEndTime, Bundle extras);
    }

    /** The invites list's side. */
    public interface Listener {
        /**
         * The third argument receives the comment the user typed.
         */
        void onMessageSent(int response, boolean allDayEvent, String invitationReplySubject, long startTime,
                long endTime, Bundle params);

        /**
         * Called from onDismiss each time the dialog closes, whether by OK, by cancel or by back.
         */
        void onDismiss();
    }

    /**
     * Created in onCreateDialog and null until then, so sendResponse may run only after the dialog
     * exists.
     */
    public EditText commentField;
    /**
     * Hidden (GONE) for a meeting that does not recur, and then it reads as unchecked.
     */
    public CheckBox thisInstanceOnly;

    /**
     * From a shown invite message.
     */
    public static void show(FragmentManager manager, Fragment listener, int response, EmailAccount account,
            String uid, String rrule, boolean recurring, boolean allDay, long startTime, long endTime,
            String timezone, boolean disallowNewTimeProposal, int currentResponse, String deviceTimezone,
            Bundle extras) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        // A meeting counts as recurring when the flag is set or when it has any recurrence rule at
        // all, even an empty string.
        args.putBoolean("recurring", recurring || rrule != null);
        show(manager, listener, response, allDay, startTime, endTime, extras, args);
    }

    /**
     * From the invites list.
     */
    public static void show(FragmentManager manager, Fragment listener, int response, EmailAccount account,
            String sendAddress, String invitationReplySubject, boolean conversationMessage, boolean allDayEvent,
            long startTime, long endTime, String uid, boolean recurrent, ArrayList<String> allEmailIds,
            String timezone, Bundle params) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBoolean("recurring", recurrent);
        show(manager, listener, response, allDayEvent, startTime, endTime, params, args);
    }

    public static void show(FragmentManager manager, Fragment listener, int response, boolean allDay, long startTime,
            long endTime, Bundle extras, Bundle args) {
        // Writes into the bundle the overloads passed in, so the uid and recurring entries sit
        // beside these keys.
        args.putInt("response", response);
        args.putBoolean("allDay", allDay);
        args.putLong("startTime", startTime);
        args.putLong("endTime", endTime);
        args.putBundle("extras", extras);
        InviteResponseDialog dialog = new InviteResponseDialog();
        dialog.setArguments(args);
        // The answer reaches the listener only through getTargetFragment. A fragment that
        // implements neither ResponseListener nor Listener receives no call from sendResponse.
        dialog.setTargetFragment(listener, 0);
        dialog.show(manager, TAG);
    }

    public static int getTitle(int response) {
        // Any value other than 1 or 2, such as 3 or 0, gets the decline title.
        switch (response) {
            case 1:
                return R.string.message_view_invite_accept;
            case 2:
                return R.string.message_view_invite_maybe;
            default:
                return R.string.message_view_invite_decline;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 density-independent pixels to pixels, for example 32 at density 2.0 or 24 at
        // 1.5. No padding is added at the bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        commentField = new EditText(getActivity());
        commentField.setHint(R.string.invite_response_comment_hint);
        layout.addView(commentField);
        thisInstanceOnly = new CheckBox(getActivity());
        thisInstanceOnly.setText(R.string.invite_response_this_occurrence);
        thisInstanceOnly.setVisibility(args.getBoolean("recurring") ? View.VISIBLE : View.GONE);
        layout.addView(thisInstanceOnly);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle(args.getInt("response")))
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads from the same arguments bundle captured when the dialog was built.
                        sendResponse(args);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Reads the comment at click time. For a Listener target the checkbox is ignored, and the
     * stored times and all-day flag are sent instead.
     */
    public final void sendResponse(Bundle args) {
        Fragment target = getTargetFragment();
        int response = args.getInt("response");
        String comment = commentField.getText().toString();
        Bundle extras = args.getBundle("extras");
        // ResponseListener is checked first, so a target that implements both interfaces gets only
        // onInviteResponse.
        if (target instanceof ResponseListener) {
            // No new time is proposed, so no meeting time changes
            ((ResponseListener) target).onInviteResponse(response, thisInstanceOnly.isChecked(), comment, 0L, 0L,
                    extras);
        } else if (target instanceof Listener) {
            ((Listener) target).onMessageSent(response, args.getBoolean("allDay"), comment,
                    args.getLong("startTime"), args.getLong("endTime"), extras);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the superclass's dismissal. A ResponseListener target gets no call here.
        if (getTargetFragment() instanceof Listener) {
            ((Listener) getTargetFragment()).onDismiss();
        }
    }
}
