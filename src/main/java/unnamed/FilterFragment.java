/*
 * Builds a checkbox form for a mailbox's filter bits and turns the stored bits into an SQL
 * fragment for the message list. FLAGS, LABELS and CONDITIONS are parallel arrays: index i gives
 * one bit, its checkbox label and its SQL condition, and every loop walks them together.
 * buildSelection reads the mailbox from storage, while the form's state lives in checkBoxes, which
 * getFilterFlags folds back into bits.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * The filter of a mailbox's message list: which messages the list keeps. The choices are the bits
 * of the mailbox's filterFlags: 1 unread, 2 flagged, 4 with attachments, 8 important.
 */
public class FilterFragment extends Fragment {

    public static final int FILTER_UNREAD = 1;
    public static final int FILTER_FLAGGED = 2;
    public static final int FILTER_ATTACHMENTS = 4;
    public static final int FILTER_IMPORTANT = 8;

    /**
     * This order fixes the checkbox order and must match LABELS and CONDITIONS index by index.
     */
    public static final int[] FLAGS = {FILTER_UNREAD, FILTER_FLAGGED, FILTER_ATTACHMENTS, FILTER_IMPORTANT};
    public static final int[] LABELS = {R.string.mailbox_name_display_unread, R.string.mailbox_name_display_flagged,
            R.string.filter_with_attachments, R.string.mailbox_name_display_important};

    public static final String[] CONDITIONS = {"flagRead=0", "flagFavorite=1", "flagAttachment=1", "flagImportant=2"};

    /**
     * Empty until onCreateView fills it; each new view replaces the boxes.
     */
    public final CheckBox[] checkBoxes = new CheckBox[FLAGS.length];

    /**
     * What the mailbox's filter adds to a selection of its list rows: the rows (messages by "_id",
     * conversations by "conversationId") with a message that meets every chosen condition; empty
     * without a filter.
     */
    public static String buildSelection(Context context, long mailboxId, String idColumn) {
        // A negative id skips the lookup and so yields no filter.
        Mailbox2 mailbox = mailboxId >= 0 ? Mailbox2.getMailboxById(context, mailboxId) : null;
        if (mailbox == null || mailbox.filterFlags == 0) {
            return "";
        }
        // The "where 1" lets each chosen condition be appended with a leading " and ", even the
        // first. For filterFlags 5 and idColumn "_id" the result is " and _id in (select _id from
        // Message where 1 and flagRead=0 and flagAttachment=1)".
        StringBuilder sb = new StringBuilder(" and _id in (select ").append(idColumn).append(" from Message where 1");
        for (int i = 0; i < FLAGS.length; i++) {
            if ((mailbox.filterFlags & FLAGS[i]) != 0) {
                sb.append(" and ").append(CONDITIONS[i]);
            }
        }
        return sb.append(')').toString();
    }

    public static FilterFragment newInstance(long mailboxId) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putLong("mailboxId", mailboxId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Turns 16 density-independent pixels into screen pixels for the padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // The mailbox's current filter, unless the choices were kept over a recreation
        int flags;
        if (savedInstanceState != null) {
            flags = savedInstanceState.getInt("filterFlags");
        } else {
            Mailbox2 mailbox = Mailbox2.getMailboxById(getActivity(), getArguments().getLong("mailboxId"));
            flags = mailbox != null ? mailbox.filterFlags : 0;
        }
        for (int i = 0; i < FLAGS.length; i++) {
            checkBoxes[i] = new CheckBox(getActivity());
            checkBoxes[i].setText(LABELS[i]);
            checkBoxes[i].setChecked((flags & FLAGS[i]) != 0);
            layout.addView(checkBoxes[i]);
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the unsaved checkbox choices so onCreateView restores them instead of rereading
        // the mailbox.
        outState.putInt("filterFlags", getFilterFlags());
    }

    public int getFilterFlags() {
        int flags = 0;
        for (int i = 0; i < FLAGS.length; i++) {
            // Boxes not yet built count as unchecked, so before onCreateView this returns 0.
            if (checkBoxes[i] != null && checkBoxes[i].isChecked()) {
                flags |= FLAGS[i];
            }
        }
        return flags;
    }
}
