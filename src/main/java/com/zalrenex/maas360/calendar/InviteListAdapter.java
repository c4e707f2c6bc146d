/*
 * Binds a list of meeting invites to rows that show title, sender, date range, location,
 * recurrence and a color chip, with accept, maybe and decline buttons. Rows are inflated once and
 * then recycled, so getView resets every view it touches on each bind. Button clicks are not
 * handled here: they are forwarded with the invite's fields to the InviteResponder given at
 * construction. The item list is shared with the caller and replaced in place through setInvites,
 * which then asks the list to redraw.
 */
package com.zalrenex.maas360.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import com.zalrenex.maas360.android.pim.R;

import unnamed.EmailAccount;
import unnamed.AvailabilityUtils;
import unnamed.InviteItem;
import unnamed.RecurrenceRule;
import unnamed.RecurrenceText;
import unnamed.ViewIds3;

public class InviteListAdapter extends BaseAdapter {

	public Context context;
	public List<InviteItem> items = new ArrayList<InviteItem>();
	public final Resources resources;
	public LayoutInflater inflater;
	public InviteResponder responder;
	public int allDayChipHeight;
	public int chipHeight;

	public float density;

	/**
	 * The list passed in becomes the adapter's own backing list, so setInvites later clears and
	 * refills that same object, and it must be mutable.
	 */
	public InviteListAdapter(Context context,List<InviteItem> inviteItems,InviteResponder responder) {
		resources = context.getResources();
		this.context = context;
		items = inviteItems;
		inflater = LayoutInflater.from(context);
		this.responder = responder;
		allDayChipHeight = resources.getInteger(R.integer.color_chip_all_day_height);
		chipHeight = resources.getInteger(R.integer.color_chip_height);
		// density starts at 0, so this block runs on construction and turns the integer chip
		// heights into pixels; the compound assignment truncates, e.g. 15 at density 1.5 gives 22.
		if(density == 0 ) {
			density = resources.getDisplayMetrics().density;
			if(density != 1) {
				allDayChipHeight *= density;
				chipHeight *= density;
			}
		}

	}
	/**
	 * inviteItems must be a different list from items, because clear() runs first and passing the
	 * adapter's own list would leave it empty.
	 */
	public void setInvites(List<InviteItem> inviteItems) {
		items.clear();
		items.addAll(inviteItems);
		notifyDataSetChanged();
	}

	// This is for the adapter to reload this item.
	public final Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			// Redraws every row, not a single one; getView hands this runnable to
			// AvailabilityUtils.getTimeZone.
			notifyDataSetChanged();
		}
	};

	public static interface InviteResponder {
		void respondToInvite(long messageId, int response,
				int inviteResponseToastId, boolean skipDialog,EmailAccount account, String sendAddress, String rrule, boolean conversationMessage,
				boolean allDayEvent, long startTime, long endTime, String uid,
				boolean recurrent, ArrayList<String> allEmailIds);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply row positions, so they change whenever setInvites replaces the list.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final InviteItem invite = (InviteItem) getItem(position);

		// Recycled rows keep whatever the previous invite set, which is why each visibility below
		// is set in both branches.
		if (convertView == null) {
			view = inflater.inflate(R.layout.invites_item, null);
		}else{
			view = convertView;
		}
		TextView title = (TextView) view.findViewById(ViewIds3.title);
		TextView when = (TextView) view.findViewById(ViewIds3.when);
		TextView where = (TextView) view.findViewById(ViewIds3.where);
		TextView who = (TextView) view.findViewById(ViewIds3.who);
		LinearLayout invite_recurrence_layout = (LinearLayout) view
				.findViewById(ViewIds3.invite_recurrence_layout);
		LinearLayout invite_location_container = (LinearLayout) view.findViewById(ViewIds3.invite_location_container);
		TextView recurrence = (TextView) view
				.findViewById(ViewIds3.invite_recurrence);
		TextView acceptButton = (TextView) view
				.findViewById(ViewIds3.accept);
		TextView maybeButton = (TextView) view.findViewById(ViewIds3.maybe);
		TextView declineButton = (TextView) view
				.findViewById(ViewIds3.decline);

		final ColorChipView colorChip = (ColorChipView) view
				.findViewById(ViewIds3.invites_item_color);
		colorChip.setDrawStyle(0);
		// A new listener is built on every bind and captures this row's invite, so a recycled
		// row's buttons always act on the invite now shown.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three buttons share one listener and are told apart by view id; the response
				// code sent is 1 for accept, 2 for maybe and 3 for decline, each with its own
				// toast string.
				if (v.getId() == ViewIds3.accept) {
					responder
							.respondToInvite(
									invite.messageId,
									1,
									R.string.message_view_invite_toast_yes,
									invite.skipDialog, invite.account, invite.sendAddress,
									invite.rrule, invite.conversationMessage,
									invite.allDay, invite.startMillis, invite.endMillis,
									invite.uid, invite.recurrent,
									invite.allEmailIds);
				} else if (v.getId() == ViewIds3.maybe) {
					responder
					.respondToInvite(
							invite.messageId,
							2,
							R.string.message_view_invite_toast_maybe,
							invite.skipDialog, invite.account, invite.sendAddress,
							invite.rrule, invite.conversationMessage,
							invite.allDay, invite.startMillis, invite.endMillis,
							invite.uid, invite.recurrent,
							invite.allEmailIds);
				} else if (v.getId() == ViewIds3.decline) {
					responder
					.respondToInvite(
							invite.messageId,
							3,
							R.string.message_view_invite_toast_no,
							invite.skipDialog, invite.account, invite.sendAddress,
							invite.rrule, invite.conversationMessage,
							invite.allDay, invite.startMillis, invite.endMillis,
							invite.uid, invite.recurrent,
							invite.allEmailIds);
				}
			}
		};
		acceptButton.setOnClickListener(listener);
		maybeButton.setOnClickListener(listener);
		declineButton.setOnClickListener(listener);
		// The existing params object is changed and set back, which makes the chip lay out again
		// at the new height.
		ViewGroup.LayoutParams layoutParams = colorChip.getLayoutParams();
		if (invite.allDay) {
			layoutParams.height = allDayChipHeight;
		} else {
			layoutParams.height = chipHeight;
		}
		colorChip.setLayoutParams(layoutParams);
		int color = invite.color;
		// Hide the color chip when the event has no color
		if (color != -1) {
			colorChip.setColor(color);
			colorChip.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the chip's space, so rows with and without a color
			// stay aligned.
			colorChip.setVisibility(View.INVISIBLE);
		}
		
		String inviteFrom = context.getResources().getString(R.string.invites_from);
		title.setText(invite.title);
		who.setText(inviteFrom + " " + invite.sender);
		long startMilli = invite.startMillis;
		long endMilli = invite.endMillis;
		String timezone = AvailabilityUtils.getTimeZone(context, notifyRunnable);
		Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
		String dateRangeStr;
		// All-day events pass the start as both ends and format in UTC, so a start at UTC midnight
		// is not shown as the previous day in a zone behind UTC.
		if (invite.allDay) {
			dateRangeStr = DateUtils.formatDateRange(context, f, startMilli,
					startMilli, 
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH, Time.TIMEZONE_UTC).toString();
		} else {
			// Timed events show the full start-to-end range with times, in the zone returned by
			// getTimeZone.
			dateRangeStr = DateUtils.formatDateRange(context, f , startMilli
					, endMilli, 
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH, timezone).toString();
		}
		when.setText(dateRangeStr);
		if (!TextUtils.isEmpty(invite.location)) {
			invite_location_container.setVisibility(View.VISIBLE);
			where.setText(invite.location);
		} else {
			invite_location_container.setVisibility(View.GONE);
		}
		// The recurrence row appears only when the invite carries an rrule string; a null rrule
		// hides it.
		if (!(invite.rrule == null)) {
			invite_recurrence_layout.setVisibility(View.VISIBLE);
			RecurrenceRule rule = new RecurrenceRule();
			rule.parse(invite.rrule);
			Time start = new Time(Time.getCurrentTimezone());
			start.set(startMilli);
			// All-day events are described in UTC
			if (invite.allDay) {
				start.timezone = Time.TIMEZONE_UTC;
			}
			// The parsed rule needs its start date before it can be described.
			rule.setStartDate(start);
			String recurrenceNum = RecurrenceText.describeRecurrence(context,
					rule, invite.allDay);
			// The instance-count suffix is added only for invites that skip the response dialog
			// and repeat more than once, e.g. a count of 5 gives the description, " - ", then the
			// suffix formatted with 5.
			if (invite.skipDialog && rule.count > 1) {
				recurrenceNum = recurrenceNum
						+ " - "
						+ String.format(
								context
										.getResources()
										.getString(
												R.string.number_of_instances_suffix),
								rule.count);
			}

			recurrence.setText(recurrenceNum);
		} else {
			invite_recurrence_layout.setVisibility(View.GONE);
		}

		return view;
	}
}
