package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Asks how an invite is answered before the answer is sent: an optional comment for the organizer
 * and, for a recurring meeting, whether the answer is for this occurrence only.
 */
public class InviteResponseDialog extends DialogFragment {
    public static final String TAG = "InviteResponseDialog";

    public interface Listener {
        /**
         * The answer is to be sent: the comment, and the start and end of the occurrence answered.
         */
        void onMessageSent(int response, boolean thisInstanceOnly, String comment, long startTime, long endTime,
                Bundle params);

        void onDismiss();
    }

    public Listener listener;

    public static void show(FragmentManager fragmentManager, Listener listener, int response, EmailAccount account,
            String sendAddress, String subject, boolean conversationMessage, boolean allDay, long startTime,
            long endTime, String uid, boolean recurrent, ArrayList<String> allEmailIds, String timezone,
            Bundle params) {
        InviteResponseDialog dialog = new InviteResponseDialog();
        Bundle args = new Bundle();
        args.putInt("response", response);
        args.putString("sendAddress", sendAddress);
        args.putString("subject", subject);
        args.putBoolean("allDay", allDay);
        args.putLong("startTime", startTime);
        args.putLong("endTime", endTime);
        args.putString("uid", uid);
        args.putBoolean("recurrent", recurrent);
        args.putString("timezone", timezone);
        args.putBundle("params", params);
        dialog.setArguments(args);
        dialog.listener = listener;
        if (listener instanceof Fragment) {
            dialog.setTargetFragment((Fragment) listener, 0);
        }
        dialog.show(fragmentManager, TAG);
    }

    public final Listener getListener() {
        return getTargetFragment() instanceof Listener ? (Listener) getTargetFragment() : listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int response = args.getInt("response");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        final EditText comment = new EditText(getActivity());
        comment.setHint(R.string.invite_response_comment_hint);
        layout.addView(comment);
        final CheckBox thisInstance = new CheckBox(getActivity());
        thisInstance.setText(R.string.invite_response_this_occurrence);
        if (args.getBoolean("recurrent")) {
            layout.addView(thisInstance);
        }
        int title = response == 1 ? R.string.message_view_invite_accept
                : response == 2 ? R.string.message_view_invite_maybe : R.string.message_view_invite_decline;
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(R.string.invite_response_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Listener target = getListener();
                        if (target != null) {
                            target.onMessageSent(response, thisInstance.isChecked(), comment.getText().toString(),
                                    args.getLong("startTime"), args.getLong("endTime"), args.getBundle("params"));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Listener target = getListener();
        if (target != null) {
            target.onDismiss();
        }
    }
}
