/*
 * Shows the user's pending meeting invites and lets them open or answer each one. A loader built
 * from the launching intent (today's invites only, or invites from one sender address) fills the
 * list adapter, and the load result toggles between the list and an empty message and puts the
 * count in the title. Clicking a row opens the calendar event when the invite has one, otherwise
 * the message. Answering goes through respondToInvite: skipped dialogs send at once, others open
 * InviteResponseDialog, whose onMessageSent reads back the message id and toast id from a Bundle.
 * Both paths end in finishInviteResponse, which sends the reply, marks the message answered and
 * shows a toast.
 */
package com.zalrenex.maas360.calendar;

import androidx.loader.app.LoaderManager;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.Welcome;

import java.util.ArrayList;

import unnamed.CollectionUtils;
import androidx.loader.content.Loader;
import unnamed.EmailAccount;
import unnamed.InviteCursor;
import unnamed.InviteCursorLoader;
import unnamed.InviteItem;
import unnamed.InviteResponseDialog;
import unnamed.ViewIds3;
import unnamed.AvailabilityUtils;

public class InvitesFragment extends Fragment implements
		CalendarController.InviteResponder,
		LoaderManager.LoaderCallbacks<Cursor>, InviteListAdapter.InviteResponder,
		AdapterView.OnItemClickListener, InviteResponseDialog.Listener {
	public static final String[] EVENT_PROJECTION = new String[] {
		"dtstart",
		"dtend",
		"lastDate",
		"eventColor"
	};

	public InviteListAdapter adapter;
	public ProgressBar progressBar;
	public TextView messageText;
	public ListView listView;
	public Controller controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onPrepareOptionsMenu runs and can clear the host's menu items while this
		// fragment is shown.
		setHasOptionsMenu(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int type, Bundle bundle) {
		boolean todayOnly = false;
		String fromAddress = null;
		// With any other action or no intent, both filters stay off and the loader is built with
		// false and null.
		Intent intent = getActivity().getIntent();
		if (intent != null
				&& "ACTION_TODAY_ONLY_INVITES".equals(intent.getAction())) {
			todayOnly = true;
		} else if (intent != null
				&& "ACTION_INVITES_FROM_ADDRESS".equals(intent.getAction())) {
			fromAddress = intent.getStringExtra("MESSAGE_FROM");
		}
		return new InviteCursorLoader(getActivity(),
				todayOnly, fromAddress);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invites_fragment, null);
		progressBar = (ProgressBar) view
				.findViewById(ViewIds3.loading_progress_bar);
		messageText = (TextView) view.findViewById(ViewIds3.message_text);
		listView = (ListView) view.findViewById(ViewIds3.invites_list);
		// The adapter must exist before the loader starts, since onLoadFinished and onLoaderReset
		// both use it.
		adapter = new InviteListAdapter(getActivity(), new ArrayList<>(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// forceLoad starts loading right away rather than waiting for the loader's own start.
		getActivity().getSupportLoaderManager().initLoader(1, null, this)
				.forceLoad();
		CalendarController.getInstance(getActivity())
				.sendEventExtended(this,
						1024L, null,
						null, null, -1, 0, -1, null, null, null);
		// finishInviteResponse uses this controller, so answers can only be sent once the view has
		// been created.
		controller = Controller.getInstance(getActivity());
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// A -1 id does not name a row in the adapter's list, so it is ignored instead of indexing
		// items with it.
		if (id == -1) {
			return;
		}
		final InviteItem invite = adapter.items.get(position);
		long startMilli = invite.startMillis;
		long endMilli = invite.endMillis;
		FragmentActivity context = getActivity();

		CalendarController controller = CalendarController
				.getInstance(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Screen center is passed as the origin point, e.g. a 1080 by 1920 display gives 540, 960.
		int x = metrics.widthPixels / 2;
		int y = metrics.heightPixels / 2;
		if (invite.eventId > 0) {
			controller.sendViewEvent(this,
					2L, invite.eventId,
					startMilli, endMilli, invite.calendarId, x, y,
					CalendarController.ControllerEvent.encodeAttendeeFlags(0, invite.allDay),
					invite.startMillis, false, -1);
		} else {
			Intent myIntent = Welcome.buildCalendarIntent(getActivity(), invite.accountId,
					invite.mailboxId, invite.messageId);
			startActivity(myIntent);

		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		InviteCursor inviteCursor = (InviteCursor) data;
		// A null or closed cursor is skipped entirely, leaving the progress bar showing.
		if (inviteCursor == null || inviteCursor.isClosed()) {
			return;
		}
		FragmentActivity context = getActivity();
		progressBar.setVisibility(View.GONE);
		if (inviteCursor.items == null || inviteCursor.items.isEmpty()) {
			listView.setVisibility(View.GONE);
			this.messageText.setVisibility(View.VISIBLE);
			messageText.setText(R.string.no_invites);
			// getActivity() is null once the fragment is detached, so the title is set only while
			// attached.
			if (context != null) {
				context.setTitle(R.string.invites_view);
			}
		} else {
			if (context != null) {
				context.setTitle(context.getString(R.string.invites_view)
						+ " (" + inviteCursor.items.size() + ")");
			}
			adapter.setInvites(inviteCursor.items);
			messageText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

		}
		// This notice is sent after every load, whether or not any invites were found.
		if (context != null) {
			CalendarController.getInstance(context).sendEventExtended(
					this,
					16384L,
					null, null, null, -1, 0, -1, null, null, null);
		}

	}

	@Override
	public void onDismiss() {
	}


	@Override
	public void onInviteChanged(CalendarController.ControllerEvent inviteUpdate) {
	}
@Override
public void respondToInvite(long messageId, int response,
		int inviteResponseToastId, boolean skipDialog, EmailAccount selectedAccount, String sendAddress,
		String invitationReplySubject, boolean conversationMessage,
		boolean allDayEvent, long startTime, long endTime, String uid,
		boolean recurrent, ArrayList<String> allEmailIds) {
	// Sending directly passes an empty email, false for all-day and zero times, so the other
	// arguments go unused here.
	if (skipDialog) {
        finishInviteResponse(messageId, "", response,
                  inviteResponseToastId, false, 0, 0);
	} else {
		FragmentActivity context = getActivity();
		if (context != null) {
            // The dialog carries these values and returns them in onMessageSent, which needs both
            // to finish the response.
            Bundle params = new Bundle();
            params.putLong("invitemessageId", messageId);
            params.putInt("inviteResponseToastId", inviteResponseToastId);
            String timezone = AvailabilityUtils.getTimeZone(context, null /* Default tz */);
	            InviteResponseDialog.show(getFragmentManager(), this,
					response, selectedAccount, sendAddress,
					invitationReplySubject,
                      conversationMessage, allDayEvent,
					startTime,
                      endTime,
					uid, recurrent,allEmailIds, timezone, params);
        }
	}
}

	@Override
	public long getLoaderId() {
		return 0;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing a fresh list avoids clearing the adapter's list into itself.
		adapter.setInvites(new ArrayList<InviteItem>());
	}

	public final void finishInviteResponse(long messageId,String email, int response,
			int inviteResponseToastId, boolean allDayEvent, long startTime,
			long endTime) {
		// The order is send, then mark responded, then toast; getActivity() must be non-null for
		// the last two.
		controller.sendMeetingResponse(email,
				messageId, response, allDayEvent, startTime , endTime);
		Controller.markInviteResponded(
				getActivity(), messageId);
		CollectionUtils.showToast(getActivity(),
				inviteResponseToastId);
	}

	@Override
	public void onMessageSent(int response, boolean allDayEvent,
                              String invitationReplySubject, long startTime, long endTime, Bundle params) {
		finishInviteResponse(params.getLong("invitemessageId"),
                invitationReplySubject
				, response,
				params.getInt("inviteResponseToastId"), allDayEvent,
				startTime,
				endTime);
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Removes every item, including any added by the host activity, while this fragment's menu
		// is prepared.
		menu.clear();
	}
		@Override
	public void onResume() {
		super.onResume();
		// Rebinds visible rows so each date range is formatted again when the screen returns.
		adapter.notifyDataSetChanged();
	}

}
