/*
 * Builds the assistant's insight cards from mail counts over the past seven days, meeting invites
 * and calendar conflicts. Each card is an Insights with a numeric type, a message, an optional
 * address key and its buttons. generateInsights creates one list and passes it to seven add
 * methods in a fixed order, so each method appends its cards after the previous ones. Three mail
 * methods share one pattern: resolve the default account and its mailbox, fetch per-sender counts
 * through queryMessageCounts, skip addresses in dismissedItems, then split senders by whether they
 * are favorites. The two open methods start the calendar activity and return an encoded response
 * for uniqueId.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.assistantsdk.models.client.ButtonActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.Insights;
import com.zalrenex.maas360.calendar.AllInOneActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteInsightsGenerator
{

	/**
	 * Tag for every FileLogger call in this class.
	 */
	public static final String TAG = "fM";

	/**
	 * Reads calendar events from the current time on and keeps those whose availability and
	 * responseStatus differ from "2" and whose accessLevel differs from "1". It adds one card of
	 * type 100007 when the engine counts at least one conflict among them.
	 */
	public static void addConflictingEventsInsight(ArrayList<Insights> insights)
	{
		CalendarEngine calEngine = new CalendarEngine();
		Context context = AppContext.get();
		List<CalendarEvents.EventItem> evList = CalendarEvents
				.findEvents(context, null, null, null,
						System.currentTimeMillis(), -1L, true);

		ArrayList<CalendarEvents.EventItem> evListSync = new ArrayList<CalendarEvents.EventItem>();

		for (CalendarEvents.EventItem ev : evList)
		{
			// The fields are compared as strings, so each code is turned into its String.valueOf
			// form. An event matching any one of the three codes is left out of the conflict
			// count.
			if (!String.valueOf(2).equals(ev.availability)
					&& !String.valueOf(2).equals(ev.responseStatus)
					&& !String.valueOf(1).equals(ev.accessLevel))
			{
				evListSync.add(ev);
			}
		}

		boolean shown = calEngine.countConflicts(evListSync) > 0;
		String strMessage;
		// The button list is built before the conflict check and is simply dropped when no
		// conflict is found.
		ArrayList<ButtonActionInfo> listButtons = new ArrayList<ButtonActionInfo>();

		listButtons.add(new ButtonActionInfo(2006,
				context.getString(R.string.assistant_calendar_find_open_calendar), null));

		if (shown)
		{
			strMessage = String.format(context
					.getString(R.string.assistant_conflicting_events));
			Insights insight = new Insights(100007,
					strMessage,
					null, listButtons);
			insights.add(insight);
		}
	}

	/**
	 * Asks queryMessageCounts for a top count of 10 senders over the past week. For each sender
	 * that is not a favorite, it adds a card of type 100001 with the address as its key and button
	 * 2020 carrying the address under MESSAGE_FROM.
	 */
	public static void addFavoriteSenderInsights(ArrayList<Insights> insights, ArrayList<String> dismissedItems)
	{
		Context context = AppContext.get();
		long accountId = EmailAccount
				.getDefaultAccountId(context);
		Account2 mbox = Mailbox2.findMailbox(context,
				accountId, 0);
		// 604800000 ms is 7 × 24 × 3600 × 1000, so the window runs from exactly one week ago to
		// now.
		long startTime = System.currentTimeMillis() - 604800000L;
		long endTime = System.currentTimeMillis();
		HashMap<String, Integer> fromsList = queryMessageCounts(10,
				"fromList", false, accountId, mbox.id, startTime, endTime);
		List<String> myAccount = Account2.getFavoriteAddresses(context);

		// A null count map ends the method with no cards. It is checked only after the mailbox and
		// favorites have been read.
		if (fromsList == null)
		{
			return;
		}
		for (String fromKey : fromsList.keySet())
		{
			String contactName;
			String contactAddress;
			// Keys are sender strings. parseFirst splits the first contact into a display name and
			// an address, and the dismiss check, favorite check and button all use the address.
			ContactPair receivingParty = ContactPair.parseFirst(fromKey);
			contactName = receivingParty
					.getPersonal();
			contactAddress = receivingParty.getAddress();

			if (dismissedItems != null && dismissedItems.contains(contactAddress))
				continue;

			if (!myAccount.contains(contactAddress))
			{
				// An empty display name falls back to the address. Since the name fills two format
				// slots, a sender with no name shows its address twice in the message.
				if (TextUtils.isEmpty(contactName))
					contactName = contactAddress;

				String strMessage = String.format(context
						.getString(R.string.assistant_add_as_fav_details), fromsList.get(fromKey), contactName, contactName);

				ArrayList<ButtonActionInfo> insightButtons = new ArrayList<ButtonActionInfo>();

				HashMap<String, String> favoriteSender = new HashMap<String, String>();
				favoriteSender.put("MESSAGE_FROM", contactAddress);
				insightButtons.add(new ButtonActionInfo(2020,
						context.getString(R.string.assistant_action_add_as_fav), favoriteSender));

				Insights insight = new Insights(100001,
						strMessage,
						contactAddress, insightButtons);
				insights.add(insight);
			} else
			{
				continue;
			}
		}
	}

	/**
	 * Works like addUnansweredEmailInsights but with a top count of 1, and it keeps only senders
	 * who are favorites. Cards get type 100003.
	 */
	public static void addFavoriteUnansweredEmailInsights(ArrayList<Insights> insights, ArrayList<String> dismissedItems)
	{
		Context context = AppContext.get();
		long accountId = EmailAccount.getDefaultAccountId(context);
		boolean unanswered = true;
		Account2 mbox = Mailbox2.findMailbox(context, accountId, 0);
		long startTime = System.currentTimeMillis() - 604800000L;
		long endTime = System.currentTimeMillis();

		HashMap<String, Integer> listMessages = queryMessageCounts(1, "fromList", unanswered, accountId, mbox.id, startTime, endTime);
		List<String> myAccount = Account2.getFavoriteAddresses(context);

		if (listMessages == null)
		{
			return;
		}

		for (String contact : listMessages.keySet())
		{
			String contactName;
			String contactAddress;

			ContactPair receivingParty = ContactPair.parseFirst(contact);
			contactName = receivingParty.getPersonal();
			contactAddress = receivingParty.getAddress();
			if (dismissedItems != null && dismissedItems.contains(contactAddress))
				continue;

			if (myAccount.contains(contactAddress))
			{
				if (TextUtils.isEmpty(contactName))
					contactName = contactAddress;

				String strMessage = String.format(context.getString(R.string.assistant_open_fav_unanswered_email), listMessages.get(contact), contactName);

				ArrayList<ButtonActionInfo> listButtons = new ArrayList<ButtonActionInfo>();

				// The params carry the same mailbox, account, unanswered flag and start time that
				// produced the count, all as strings.
				HashMap<String, String> actionParams = new HashMap<String, String>();
				actionParams.put("MESSAGE_FROM", contactAddress);
				actionParams.put("MAILBOX_ID", String.valueOf(mbox.id));
				actionParams.put("ACCOUNT_ID", String.valueOf(accountId));
				actionParams.put("MESSAGE_UNANSWERED_STATUS", String.valueOf(unanswered));
				actionParams.put("START_TIME_MILLIS", String.valueOf(startTime));

				listButtons.add(new ButtonActionInfo(2016,
						context.getString(R.string.assistant_action_open_emails), actionParams));

				Insights insight = new Insights(100003,
						strMessage, contactAddress, listButtons);
				insights.add(insight);

			} else
			{
				continue;
			}
		}
	}


	/**
	 * Counts unanswered mail per sender with a top count of 2 over the past week. It adds a card
	 * of type 100002 for each sender who is not a favorite, unless that address was dismissed.
	 */
	public static void addUnansweredEmailInsights(ArrayList<Insights> insights, ArrayList<String> dismissedItems)
	{
		Context context = AppContext.get();
		long accountId = EmailAccount.getDefaultAccountId(context);
		boolean unanswered = true;
		Account2 mbox = Mailbox2.findMailbox(context, accountId, 0);
		long startTime = System.currentTimeMillis() - 604800000L;
		long endTime = System.currentTimeMillis();

		HashMap<String, Integer> listMessages = queryMessageCounts(2, "fromList", unanswered, accountId, mbox.id, startTime, endTime);
		List<String> myAccount = Account2.getFavoriteAddresses(context);

		if (listMessages == null)
		{
			return;
		}

		for (String fromKey : listMessages.keySet())
		{
			String contactName;
			String contactAddress;
			ContactPair receivingParty = ContactPair.parseFirst(fromKey);
			contactName = receivingParty.getPersonal();
			contactAddress = receivingParty.getAddress();

			if (dismissedItems != null && dismissedItems.contains(contactAddress))
				continue;

			if (!myAccount.contains(contactAddress))
			{
				if (TextUtils.isEmpty(contactName))
					contactName = contactAddress;

				String strMessage = String.format(context.getString(R.string.assistant_open_unanswered_email), listMessages.get(fromKey), contactName);

				ArrayList<ButtonActionInfo> insightButtons = new ArrayList<ButtonActionInfo>();

				HashMap<String, String> actionParams = new HashMap<String, String>();
				// MESSAGE_FROM gets the raw count key here, while the dismiss check and the card
				// key use the parsed address.
				actionParams.put("MESSAGE_FROM", fromKey);
				actionParams.put("MAILBOX_ID", String.valueOf(mbox.id));
				actionParams.put("ACCOUNT_ID", String.valueOf(accountId));
				actionParams.put("MESSAGE_UNANSWERED_STATUS", String.valueOf(unanswered));
				actionParams.put("START_TIME_MILLIS", String.valueOf(startTime));

				insightButtons.add(new ButtonActionInfo(2016,
						context.getString(R.string.assistant_action_open_emails), actionParams));

				Insights insight = new Insights(100002,
						strMessage,
						contactAddress, insightButtons);

				insights.add(insight);
			} else
			{
				continue;
			}
		}
	}


	/**
	 * Adds one card of type 100006 when countMessages, called with this fixed set of flags over
	 * the past week, returns 2 or more. A count of 1 adds nothing, and a count of 3 puts 3 into
	 * the message. No dismiss filter or card key applies.
	 */
	public static void addImportantUnansweredInsights(ArrayList<Insights> insights)
	{
		Context context = AppContext.get();
		long accountId = EmailAccount.getDefaultAccountId(context);
		Account2 mbox = Mailbox2.findMailbox(context, accountId, 0);
		long startTime = System.currentTimeMillis() - 604800000L;
		long endTime = System.currentTimeMillis();

		int impEmailsCount = EmailMessageUtils.countMessages(context, accountId, mbox.id, null, null, null, startTime, endTime,
				false, true, false, false, true);

		if (impEmailsCount <= 1)
		{
			return;
		}
		String strMessage;
		ArrayList<ButtonActionInfo> insightButtons = new ArrayList<ButtonActionInfo>();

		HashMap<String, String> actionParams = new HashMap<String, String>();
		actionParams.put("MAILBOX_ID", String.valueOf(mbox.id));
		actionParams.put("ACCOUNT_ID", String.valueOf(accountId));
		// Unlike the per-sender buttons, this one has no MESSAGE_FROM and adds
		// MESSAGE_HIGH_PRIORITY.
		actionParams.put("MESSAGE_UNANSWERED_STATUS", String.valueOf(true));
		actionParams.put("MESSAGE_HIGH_PRIORITY", String.valueOf(true));
		actionParams.put("START_TIME_MILLIS", String.valueOf(startTime));

		insightButtons.add(new ButtonActionInfo(2016,
				context.getString(R.string.assistant_action_open_emails), actionParams));

		strMessage = String.format(context.getString(R.string.assistant_unanswered_imp_emails), impEmailsCount);
		Insights insight = new Insights(100006,
				strMessage,
				null, insightButtons);

		insights.add(insight);

	}


	/**
	 * Counts invites per favorite sender from getInviteMessages(context, false, null) and adds a
	 * card of type 100005 for each sender with at least two. Dismissed senders are never counted.
	 */
	public static void addUnansweredInviteInsights(ArrayList<Insights> insights, ArrayList<String> dismissedItems)
	{
		Context context = AppContext.get();
		String strMessage;
		List<MeetingInvite> invites = EmailMessageUtils.getInviteMessages(context, false, null);
		String invitationFromContact;

		if (invites == null || invites.size() == 0)
		{
			return;
		}
		List<String> myAccount = Account2.getFavoriteAddresses(context);
		// Keys are the ContactPair objects themselves, so two invites share a count only when
		// their ContactPair values are equal under its equals and hashCode.
		HashMap<ContactPair, Integer> invitationCount = new HashMap<ContactPair, Integer>();
		for (MeetingInvite invite : invites)
		{
			ContactPair invitationFrom = invite.sender;
			invitationFromContact = invitationFrom.getAddress();
			if (dismissedItems != null && dismissedItems.contains(invitationFromContact))
				continue;

			if (myAccount.contains(invitationFromContact))
			{
				// The first invite from a sender stores 1 and each later one adds 1. For example,
				// invites from A, A, B and A give A=3 and B=1.
				if (invitationCount.containsKey(invitationFrom))
				{
					int inviteCount = invitationCount.get(invitationFrom) + 1;
					invitationCount.put(invitationFrom, inviteCount);
				} else
				{
					invitationCount.put(invitationFrom, 1);
				}
			}
		}

		if (invitationCount.size() == 0)
		{
			return;
		}

		for (ContactPair contact : invitationCount.keySet())
		{
			Integer unansweredInvitesCount = invitationCount.get(contact);
			String fromDisplayName;
			// Senders with a single invite are skipped, so in the example above only A gets a
			// card, reading 3.
			if (unansweredInvitesCount <= 1)
			{
				continue;
			}
			fromDisplayName = contact.getPersonal();
			if (TextUtils.isEmpty(fromDisplayName))
			{
				fromDisplayName = contact.getAddress();
			}

			strMessage = String.format(context.getString(R.string.assistant_open_fav_unanswered_invites), unansweredInvitesCount, fromDisplayName);
			ArrayList<ButtonActionInfo> insightButtons = new ArrayList<ButtonActionInfo>();
			HashMap<String, String> actionParams = new HashMap<String, String>();

			actionParams.put("MESSAGE_FROM", contact.getAddress());
			insightButtons.add(new ButtonActionInfo(2022,
					context.getString(R.string.assistant_open_unanswered_buttons), actionParams));

			Insights insight = new Insights(100005,
					strMessage,
					null, insightButtons);
			insights.add(insight);
		}
	}


	/**
	 * Adds one card of type 100004 with the total from getInviteMessages(context, true, null) when
	 * that total is at least two. Button 2021 carries no params.
	 */
	public static void addUnansweredInvitesCountInsight(ArrayList<Insights> insights)
	{
		Context context = AppContext.get();
		List<MeetingInvite> invites = EmailMessageUtils.getInviteMessages(context, true, null);
		String strMessage;
		if (invites == null || invites.size() <= 1)
		{
			return;
		}

		strMessage = String.format(context.getString(R.string.assistant_open_unanswered_invites), invites.size());
		ArrayList<ButtonActionInfo> insightButtons = new ArrayList<ButtonActionInfo>();
		insightButtons.add(new ButtonActionInfo(2021,
				context.getString(R.string.assistant_open_unanswered_buttons), null));
		Insights insight = new Insights(100004,
				strMessage, null, insightButtons);
		insights.add(insight);
	}


	/**
	 * Every add method appends to this one list, so the call order is the card order. The
	 * dismissed list goes only to the four per-sender methods.
	 */
	public static ArrayList<Insights> generateInsights(ArrayList<String> dismissedItems)
	{
		ArrayList<Insights> insights = new ArrayList<Insights>();

		addFavoriteSenderInsights(insights, dismissedItems);
		addUnansweredEmailInsights(insights, dismissedItems);
		addFavoriteUnansweredEmailInsights(insights, dismissedItems);
		addUnansweredInviteInsights(insights, dismissedItems);
		addImportantUnansweredInsights(insights);
		addUnansweredInvitesCountInsight(insights);
		addConflictingEventsInsight(insights);
		FileLogger.logInfo(TAG, "Total insights generated is " + insights.size());
		return insights;
	}


	/**
	 * Passes its arguments on to getFromListCounts in that method's order. The result maps each
	 * sender key to its count, and each caller returns early when it is null.
	 */
	public static HashMap<String, Integer> queryMessageCounts(int topCount,
			String whichList, boolean isUnansweredCount, long accountId, long mailBoxId,
			long startTime, long endTime)
	{
		Context context = AppContext.get();
		return EmailMessageUtils.getFromListCounts(context, accountId,
				mailBoxId, startTime, endTime, topCount, whichList, isUnansweredCount);
	}


	/**
	 * Starts the calendar activity with action ACTION_TODAY_ONLY_INVITES. Any exception while
	 * building or starting the intent is logged and turned into an encoded failure response;
	 * otherwise an empty response for uniqueId is returned.
	 */
	public static String[] openInsightsResults(String uniqueId)
	{
		Context context = AppContext.get();
		try
		{
			Intent intent;
			intent = new Intent(context, AllInOneActivity.class);
			intent.setAction("ACTION_TODAY_ONLY_INVITES");
			// NEW_TASK lets startActivity run from a Context that is not an Activity. CLEAR_TOP
			// finishes activities above an existing instance, and EXCLUDE_FROM_RECENTS keeps the
			// task out of recents. addFlags keeps the two flags set before it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} catch (Exception e)
		{
			FileLogger.logError(TAG, e, "Exception opening insights results");
			return AssistantResponses.encodeLegacyResponse(AssistantResponses.newResponse(context
					.getString(R.string.assistant_mail_result_failure), null), uniqueId);
		}
		return AssistantResponses.encodeEmptyResponse(uniqueId);
	}


	/**
	 * Same as openInsightsResults but with action ACTION_INVITES_FROM_ADDRESS and the address
	 * under the MESSAGE_FROM extra, the same key that button 2022 carries.
	 */
	public static String[] openInvitesFromAddress(String invitationAddress,
			String uniqueId)
	{
		Context context = AppContext.get();
		try
		{
			Intent intent;
			intent = new Intent(context, AllInOneActivity.class);
			intent.setAction("ACTION_INVITES_FROM_ADDRESS");
			intent.putExtra("MESSAGE_FROM", invitationAddress);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} catch (Exception e)
		{
			FileLogger.logError(TAG, e, "Exception opening insights results");
			return AssistantResponses.encodeLegacyResponse(AssistantResponses.newResponse(context
					.getString(R.string.assistant_mail_result_failure), null), uniqueId);

		}
		return AssistantResponses.encodeEmptyResponse(uniqueId);
	}
}
