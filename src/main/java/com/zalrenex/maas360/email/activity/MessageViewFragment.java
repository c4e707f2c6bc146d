/*
 * Shows one email message and wires up its actions: reply and forward buttons, an overflow popup,
 * options-menu commands (move, delete, flag, read state, print, dial-in, search, report, calendar)
 * and meeting-invite replies. The message and conversation ids come from the arguments set by
 * newInstance and are read lazily by loadArguments. State loaded by the base class (getMessage,
 * hasMessage, account, possibleNumbers) sets the canMove, canFlag, canDelete and quickDialVisible
 * flags, and onCreateOptionsMenu reads them after each invalidateOptionsMenu. User actions go to a
 * MessageViewCallbacks listener, which is a no-op object rather than null by default. The
 * pendingRead flag decides whether hiding or destroying the view marks the message read.
 */
package com.zalrenex.maas360.email.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.emailcommon.floatingactionbutton.FloatingActionButton;
import com.zalrenex.maas360.emailcommon.floatingactionbutton.FloatingActionsMenu;

import java.util.TimeZone;

import unnamed.MailPreferences;
import unnamed.AgentRegistry;
import unnamed.CollectionUtils;
import unnamed.Account2;
import unnamed.Account2.EmailMessage2;
import unnamed.ErrorReporter;
import unnamed.ExchangeUtils;
import unnamed.ICalBuilder;
import unnamed.InviteResponseDialog;
import unnamed.FileLogger;
import unnamed.Mailbox2;
import unnamed.MenuResourceIds;
import unnamed.MoveMailFragment;
import unnamed.FolderMoveAdapter;
import unnamed.ResourceIds3;
import unnamed.PluralIds2;
import unnamed.ViewFinder;
import unnamed.WindowSetup;

public class MessageViewFragment extends
	com.zalrenex.maas360.email.activity.MessageViewFragmentBase implements FolderMoveAdapter.MoveListener,
	PopupMenu.OnMenuItemClickListener, ConfirmationDialog.Listener, InviteResponseDialog.ResponseListener {
    /**
     * Set by setActionsVisible and read by updateFabVisibility and updateOptionsState; while
     * false, the reply controls stay hidden and quick dial is not offered.
     */
    public boolean actionsVisible;
    /**
     * canDelete, canFlag and canMove are recomputed in onAttachmentsLoaded from the mailbox's
     * permissions and control which options-menu items appear.
     */
    public boolean canDelete;
    public boolean canFlag;
    public boolean canMove;
    /**
     * Set from contact presence; updateFabVisibility only ever shows fabChat from this flag, and
     * onContactPresenceChanged is the only place that hides it.
     */
    public boolean chatAvailable;
    /**
     * Boxed so that null means "not yet read from the arguments"; loadArguments fills this field
     * and messageId together.
     */
    public Long conversationId;
    public FloatingActionButton fabChat;
    public FloatingActionsMenu fabMenu;
    public FloatingActionButton fabQuickReply;
    public FloatingActionButton fabReply;
    public FloatingActionButton fabReplyAll;
    public FloatingActionButton fabForward;
    public Long messageId;
    /**
     * Bound to the main looper so collapseTask runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts as the no-op, and setListener swaps null for it, so listener calls need no null
     * check.
     */
    public MessageViewCallbacks listener = NoOpMessageViewCallbacks.NO_OP;

    public View moreButton;

    /**
     * True means leaving the message must not mark it read. It starts true so a fragment that was
     * never shown is left alone, becomes false when the fragment is shown, and turns true again
     * when the user marks the message unread.
     */
    public boolean pendingRead = true;

    /**
     * Read from the "reply" preference: true shows the quick-reply button and more button, false
     * shows the expandable FAB menu.
     */
    public boolean replyMode;

    public View shadowView;

    /**
     * The last invite response sent from this view (accept 1, maybe 2, decline 3, 0 for none);
     * respondToInvite skips sending a repeat of the same value.
     */
    public int responseType = 0;
    /** Whether the quick dial item shows: the message names numbers to dial in to a meeting. */
    public boolean quickDialVisible;

    /**
     * Posted 500 ms after each onResume; it only asks the listener for a refresh.
     */
    public Runnable collapseTask = new Runnable() {
	@Override
	public void run() {
	    listener.onRefreshRequested();
	}
    };

    @Override
    public void onCancel() {
    }

    /**
     * Show invite buttons if there is an invite.
     * 
     */
    @Override
    public void showMessageHeader(EmailMessage2 message) {
	super.showMessageHeader(message);
	// Rebuilds the options menu so its items match the newly shown message.
	getActivity().invalidateOptionsMenu();

	// Invite details appear only for messages not sent by the user that carry meetingInfo; header
	// flag 2 is added alongside them.
	if (!isMyEmail && message.meetingInfo != null) {
	    showInviteDetails();
	    addHeaderFlags(2);
	}
    }

    @Override
    public void moveMessages(long newMailboxId, long[] messageIds) {
	// Lets the host prepare before the move is started, as onConfirmed does for delete.
	listener.onBeforeAction();
	WindowSetup.moveMessages(context, newMailboxId, messageIds);
    }

    @Override
    public void onViewRestored() {
	super.onViewRestored();
	updateFabVisibility();
	listener.onVisibilityChanged(true);
    }

    public static MessageViewFragment newInstance(long messageId,
	    long conversationId) {

	// An id of -1 is rejected, while conversationId is stored without any check.
	if (messageId == -1)
	    throw new IllegalArgumentException();

	MessageViewFragment fragment = new MessageViewFragment();
	Bundle args = new Bundle();
	args.putLong("messageId", messageId);
	args.putLong("conversationId", conversationId);

	fragment.setArguments(args);
	return fragment;
    }

    public void collapseFab() {
	FileLogger.logError("MessageViewFragment", "Collapsing the FAB");
	fabMenu.collapse();
    }

    /**
     * Toggles only the controls of the current mode, so replyMode must already be current
     * (updateFabVisibility sets it); the other mode's controls keep whatever visibility they had.
     */
    public final void setActionsVisible(boolean showActions) {
	actionsVisible = showActions;
	int visible = showActions ? View.VISIBLE : View.GONE;
	if (replyMode) {
	    ViewFinder.setVisibility(fabQuickReply, visible);
	    ViewFinder.setVisibility(moreButton, visible);
	} else {
	    ViewFinder.setVisibility(fabMenu, visible);
	}
    }

    @Override
    public void onAttachmentsLoaded(long messageId, Mailbox2 message) {
	super.onAttachmentsLoaded(messageId, message);
	// Moving also needs a non-empty serverId, so a message that exists only locally cannot be
	// moved.
	canMove = message.allowsMove() && getMessage() != null
		&& !TextUtils.isEmpty(getMessage().serverId);
	canFlag = message.allowsFlag() && getMessage() != null;
	canDelete = message.allowsDelete() && getMessage() != null;
	Activity activity = getActivity();
	if (activity != null) {
	    activity.invalidateOptionsMenu();
	}
	// Whether the action buttons show depends only on the mailbox type.
	setActionsVisible(Mailbox2.showsActions(message.type));

	// The phishing delete button shows only when delete is allowed and the message's phishingState
	// equals 3.
	phishingDeleteButton
		.setVisibility(canDelete && getMessage() != null
			&& getMessage().phishingState == 3 ? View.VISIBLE
			: View.GONE);
    }

    public long getConversationId() {
	// Makes sure the fields are filled before the boxed value is unboxed for the return.
	loadArguments();
	return conversationId;
    }

    @Override
    public void onBodyLoadedResume() {
	// Recomputes quick-dial visibility and rebuilds the menu before the base class handles the
	// resumed body.
	updateOptionsState();

	super.onBodyLoadedResume();
    }

    public long getMessageId() {
	loadArguments();
	return messageId;
    }

    public final void loadArguments() {
	// Arguments are read at most once; after both fields are set, later calls return at once.
	if (messageId != null && conversationId != null)
	    return;

	// Bundle.getLong yields 0 when a key is missing.
	messageId = getArguments().getLong("messageId");
	conversationId = getArguments().getLong("conversationId");
    }

    public boolean isFabExpanded() {
	return fabMenu.isExpanded();
    }

    @Override
    public EmailMessage2 createMessage(Activity activity) {
	return EmailMessage2.getMessageById(activity, getMessageId());
    }

    /**
     * Toggles the favorite (star) setting of the displayed message.
     */
    public final void toggleFlag() {
	// Check if we have any message. Exit immediately if not.
	if (!hasMessage())
	    return;
	EmailMessage2 message = getMessage();
	// Messages without a server id cannot be flagged, so the call returns silently.
	if (TextUtils.isEmpty(message.serverId)) {
	    return;
	}
	boolean flagged = !message.flagFavorite;
	// toggle the UI star
	getActivity().invalidateOptionsMenu();
	message.flagFavorite = flagged;
	// The local copy is updated first so the UI changes at once, and the controller then stores
	// the change.
	getController().setMessageFavorite(message.id,
		flagged);
    }

    public final void confirmDelete() {
	// The preference defaults to true, so the dialog shows unless the user turned it off;
	// otherwise onConfirmed deletes at once.
	if (MailPreferences.getPreferences(context).getBoolean(
		"confirm_on_delete_messages", true)) {
	    // Always one message, used for both the plural choice and the format argument of the
	    // quantity string.
	    final int countToDelete = 1;
	    ConfirmationDialog.newInstance(
		    getString(R.string.confirm_delete),
		    getResources().getQuantityString(
			    PluralIds2.confirm_delete_selection,
			    countToDelete, countToDelete), this).showDialog(
		    getFragmentManager(), "messageConfiramtionTag");
	} else {
	    onConfirmed();
	}
    }

    public final void addInviteToCalendar() {
	// if we haven't loaded this message yet, we can't do anything.
	if (!hasMessage())
	    return;
	EmailMessage2 message = getMessage();

	// Each value is read through its own ICalBuilder built from the same meetingInfo.
	String startAttendee = new ICalBuilder(message.meetingInfo).getValue("DTSTART");
	String title = new ICalBuilder(message.meetingInfo).getValue("TITLE");
	String allDay = new ICalBuilder(message.meetingInfo).getValue("ALLDAY");
	String timezone = new ICalBuilder(message.meetingInfo).getValue("TIMEZONE");

	if (startAttendee != null) {
	    // DTSTART is first parsed as a full date-time.
	    long localMillis = CollectionUtils.parseDateTime(startAttendee);
	    // When ALLDAY is 1 and TIMEZONE is present, DTSTART is re-parsed as a date and converted
	    // using the device's default zone ID and the event's TIMEZONE. Otherwise the parsed
	    // date-time is used as is.
	    if ("1".equals(allDay) && timezone != null) {
		TimeZone tz = TimeZone.getDefault();
		localMillis = CollectionUtils.convertTimeZone(
			CollectionUtils.parseDate(startAttendee).getTime(), tz.getID(),
			timezone).getTime();
	    }

	    // The listener receives the start in milliseconds and the title, which may be null when
	    // TITLE is absent.
	    listener.onMeetingDetected(localMillis, title);
	} else {
	    // An invite without a start time is only reported; the listener is not called.
	    ErrorReporter.report("meetingInfo without DTSTART " + message.meetingInfo);
	}
    }

    public final void markUnread() {
	markRead(false);
    }

    /**
     * Does nothing when there is no message or no server id. The controller is called only when
     * the state actually changes, while marking unread always sets pendingRead and notifies the
     * listener, even if the message was already unread.
     */
    public void markRead(boolean readState) {
	// Check if we have any message. Exit immediately if not.
	if (!hasMessage())
	    return;
	EmailMessage2 message = getMessage();
	if (TextUtils.isEmpty(message.serverId)) {
	    return;
	}

	if (message.flagRead != readState) {
	    message.flagRead = readState;

	    getController().setMessageRead(message.id, readState);
	}

	if (!readState) {
	    pendingRead = true;
	    listener.onUnreadMarked();
	}
    }

    public final void showMoveDialog() {
	if (getFragmentManager() != null) {
	    // Only the current message is offered for moving; passing this as the MoveListener makes
	    // the dialog call moveMessages back.
	    MoveMailFragment dialog = MoveMailFragment.newInstance(
		    new long[] { getMessageId() }, -1, this);

	    dialog.show(getFragmentManager(), "moveDialog");
	}
    }

    /**
     * Example: showing the fragment sets pendingRead to false, so hiding it calls markRead(true).
     * If the user chose "mark unread" while it was shown, pendingRead is true again and hiding
     * calls markRead(false), which keeps it unread.
     */
    public void setFragmentVisible2(boolean visible) {
	if (visible == true)
	    pendingRead = false;

	if (!visible) {
	    // When the scroll preference is 1, onLeaveConversation fires only for a message that was
	    // already read before this hide, because markRead runs afterwards.
	    if (MailPreferences.getInstance(context).getEmailViewScroll() == 1
		    && hasMessage()) {
		EmailMessage2 message = getMessage();

		if (message.flagRead) {
		    listener.onLeaveConversation();
		}
	    }
	    markRead(!pendingRead);
	}
    }

    public final void respondToInvite(String attendeeStatus, int response,
	    int stringId, boolean thisInstanceOnly, long gmOldStartTime,
	    long gmOldEndTime) {

	if (!hasMessage())
	    return;
	Account2 message = getMessage();
	// A response is sent only when it differs from the last one, but the toast and onResponseSet
	// below run every time.
	if (responseType != response) {
	    getController()
		    .sendMeetingResponse(attendeeStatus,
			    message.id, response, thisInstanceOnly,
			    gmOldStartTime, gmOldEndTime);

	    Controller.markInviteResponded(getActivity(),
		    message.id);

	    responseType = response;
	    // The meeting time is updated only on Exchange accounts and only when both of the old
	    // times are positive, meaning a new time was proposed.
	    if (gmOldEndTime > 0 && gmOldStartTime > 0
		    && ExchangeUtils.isExchangeAccount(account)) {
		getController().updateMeetingTime(message.id);

	    }
	}
	CollectionUtils.showToast(context, stringId);

	listener.onResponseSet(response);
    }

    public void setListener(MessageViewCallbacks listener) {
	if (listener == null) {
	    // Null is replaced so that listener calls never need a check.
	    listener = NoOpMessageViewCallbacks.NO_OP;
	}
	this.listener = listener;
	// The base class gets the same listener, so both layers report to one host.
	super.setCallbacks(listener);
    }

    public final void sendInviteResponse(final int response,
	    final int toastResource) {
	EmailMessage2 message = getMessage();
	// Simple invites are answered at once with no dialog, an empty attendee status and no time
	// change.
	if (message != null && message.isSimpleInvite()) {
	    respondToInvite("", response, toastResource, false, 0, 0);
	    return;
	}
	Bundle extras = new Bundle();
	// The toast id goes through the dialog in extras and returns in onInviteResponse.
	extras.putInt("inviteResponseToastId", toastResource);
	EmailMessage2 meetingInfoMessage = getMessage();
	// Without meetingInfo (and not a simple invite), nothing is sent and no dialog opens.
	if (meetingInfoMessage != null
		&& meetingInfoMessage.meetingInfo != null) {

	    ICalBuilder iCalBuilder = new ICalBuilder(
		    meetingInfoMessage.meetingInfo);

	    InviteResponseDialog.show(
		    getFragmentManager(),
		    this,
		    response,
		    account,
		    iCalBuilder.getValue("UID"),
		    iCalBuilder.getValue("RRULE"),
		    "3".equals(iCalBuilder.getValue("INSTANCE_TYPE"))
			    || "2".equals(iCalBuilder
				    .getValue("INSTANCE_TYPE")),
		    "1".equals(iCalBuilder.getValue("ALLDAY")),
		    CollectionUtils.parseDateTime(iCalBuilder.getValue("DTSTART")),
		    CollectionUtils.parseDateTime(iCalBuilder.getValue("DTEND")),
		    iCalBuilder.getValue("TIMEZONE"),
		    "1".equals(iCalBuilder
			    .getValue("DISALLOW_NEW_TIME_PROPOSAL")),
		    responseType, TimeZone.getDefault().getID(), extras);
	}
    }

    @Override
    public void resetView() {
	super.resetView();
	// Clears the last response so a newly shown invite can be answered with any value.
	responseType = 0;
    }

    public final void updateFabVisibility() {
	// The preference is read again on each call, so a change takes effect on the next resume.
	replyMode = MailPreferences.getPreferences(context).getBoolean("reply", false);
	int menuVisibility = View.GONE;
	int replyVisibility = View.GONE;
	// Example: with actions visible and replyMode false, fabMenu is VISIBLE while quick reply and
	// more are GONE; with actions hidden, all three stay GONE.
	if (actionsVisible) {
	    menuVisibility = replyMode ? View.VISIBLE : View.GONE;
	    replyVisibility = replyMode ? View.GONE : View.VISIBLE;
	}
	// Chat is only shown here, never hidden, so it keeps its current state when unavailable.
	if (chatAvailable) {
	    ViewFinder.setVisibility(fabChat, View.VISIBLE);
	}
	ViewFinder.setVisibility(fabQuickReply, menuVisibility);
	ViewFinder.setVisibility(moreButton, menuVisibility);
	ViewFinder.setVisibility(fabMenu, replyVisibility);
    }

    public final void updateOptionsState() {
	boolean dialVisible = false;

	// Quick dial shows only when actions are visible and possibleNumbers is non-null and
	// non-empty.
	if (!actionsVisible) {
	    dialVisible = false;
	} else if (possibleNumbers != null) {
	    dialVisible = !possibleNumbers.isEmpty();
	}
	quickDialVisible = dialVisible;

	getActivity().invalidateOptionsMenu();
    }

    @Override
    public void startSearchMode(String initialQuery) {
	super.startSearchMode(initialQuery);

	// Starts the action mode and tells the host the message view's controls are no longer showing.
	actionModeCallback.start(this);
	listener.onVisibilityChanged(false);
    }

    @Override
    public void onContactPresenceChanged(boolean presence) {
	chatAvailable = presence;
	int value = chatAvailable ? View.VISIBLE : View.GONE;
	ViewFinder.setVisibility(fabChat, value);
    }

    @Override
    public void onInviteResponse(int response,
	    boolean thisInstanceOnly, String attendeeStatus,
	    long gmStartTime, long gmEndTime, Bundle extras) {
	// The toast id comes back from the extras that sendInviteResponse packed.
	respondToInvite(attendeeStatus, response,
		extras.getInt("inviteResponseToastId"),
		thisInstanceOnly, gmStartTime, gmEndTime);
    }

    @Override
    public void onClick(View view) {
	// All clicks, including ones meant for the base class, are ignored until a message is loaded.
	if (!hasMessage())
	    return;

	if (view.getId() == ResourceIds3.reply_all) {
	    listener.onReplyAll();
	    return;
	} else if (view.getId() == ResourceIds3.fab_reply) {
	    listener.onReply();
	    // FAB menu actions collapse the menu after notifying the listener; the quick-reply button
	    // has no menu to collapse.
	    fabMenu.collapse();
	    return;
	} else if (view.getId() == ResourceIds3.fab_reply_all) {
	    listener.onReplyAll();
	    fabMenu.collapse();
	    return;
	} else if (view.getId() == ResourceIds3.fab_forward) {
	    listener.onForward();
	    fabMenu.collapse();
	    return;
	} else if (view.getId() == ResourceIds3.fab_chat) {
	    listener.startChat();
	    fabMenu.collapse();
	    return;
	} else if (view.getId() == ResourceIds3.multiple_mail_fab_actions) {
	    fabMenu.collapse();
	    return;
	} else if (view.getId() == ResourceIds3.shadow_background) {
	    fabMenu.collapse();
	    return;
	} else if (view.getId() == ResourceIds3.fab_quick_reply) {
	    listener.onReply();
	    return;
	} else if (view.getId() == ResourceIds3.invite_link) {
	    addInviteToCalendar();
	    return;
	} else if (view.getId() == ResourceIds3.accept) {
	    // The response codes 1, 2 and 3 are the same values stored in responseType.
	    sendInviteResponse(1,
		    R.string.message_view_invite_toast_yes);
	    return;
	} else if (view.getId() == ResourceIds3.maybe) {
	    sendInviteResponse(2,
		    R.string.message_view_invite_toast_maybe);
	    return;
	} else if (view.getId() == ResourceIds3.decline) {
	    sendInviteResponse(3,
		    R.string.message_view_invite_toast_no);
	    return;
	} else if (view.getId() == ResourceIds3.more) {
	    // The popup is anchored to the more button, and its items are handled in onMenuItemClick.
	    PopupMenu popup = new PopupMenu(getActivity(), moreButton);
	    Menu menu = popup.getMenu();
	    popup.getMenuInflater().inflate(
		    MenuResourceIds.message_header_overflow_menu, menu);
	    popup.setOnMenuItemClickListener(this);
	    popup.show();
	} else if (view.getId() == ResourceIds3.phishing_email_delete_button) {
	    confirmDelete();
	    return;
	}
	// Pass other clicks up to the superclass
	super.onClick(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// The menu is inflated first, then its items are shown or hidden for the current message.
	inflater.inflate(MenuResourceIds.message_view_fragment_option, menu);

	// Set visibility of menu items related to the message present in Message
	// view pane
	EmailMessage2 message = getMessage();

	if (message == null) {
	    // We have not been initialized yet, or the message is gone.
	    return;
	}
	MenuItem moveItem = menu.findItem(ResourceIds3.move);
	if (moveItem != null) {
	    // Move needs both canMove and canFlag.
	    moveItem.setVisible(canMove && canFlag);
	}
	MenuItem quickDialItem = menu.findItem(ResourceIds3.quick_dial);

	if (quickDialItem != null) {
	    quickDialItem.setVisible(quickDialVisible);
	}

	MenuItem print = menu.findItem(ResourceIds3.print);
	// Print shows only when the base class allows it and a registry instance exists with printing
	// enabled.
	if (canPrint() && AgentRegistry.getInstance() != null
		&& AgentRegistry.getInstance().isPrintEnabled()) {
	    print.setVisible(true);
	}
	MenuItem export = menu.findItem(ResourceIds3.send_as_attachment);
	if (canExport()) {
	    export.setVisible(true);
	}
	MenuItem reportPhishing = menu.findItem(ResourceIds3.report_phishing);
	if (isMessageFromPolicyList()) {
	    reportPhishing.setVisible(true);
	}

	MenuItem createEvent = menu.findItem(ResourceIds3.create_event);
	if (createEvent != null) {
	    createEvent.setVisible(true);
	}

	// isRemote means the message has a server id, and isClipped means the conversation type is 8;
	// delete shows when either it is remote or not clipped, and canDelete holds.
	final boolean isRemote = !TextUtils.isEmpty(message.serverId);
	final boolean isClipped = getConversation() != null
		&& getConversation().type == 8;
	MenuItem markUnread = menu.findItem(ResourceIds3.mark_unread);
	MenuItem addFlag = menu.findItem(ResourceIds3.add_flag);
	MenuItem removeFlag = menu.findItem(ResourceIds3.remove_flag);
	MenuItem delete = menu.findItem(ResourceIds3.delete);
	if (delete != null) {
	    delete.setVisible((isRemote || !isClipped) && canDelete);
	}
	markUnread.setVisible(isRemote);
	if (addFlag != null) {
	    // Add and remove flag are mutually exclusive, chosen by the current flagFavorite.
	    addFlag.setVisible(isRemote && !message.flagFavorite && canFlag);
	}
	if (removeFlag != null) {
	    removeFlag.setVisible(isRemote && message.flagFavorite && canFlag);
	}

	// The host is told after all the item visibilities are set.
	listener.onOptionsChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = super.onCreateView(inflater, container, savedInstanceState);
	fabMenu = (FloatingActionsMenu) ViewFinder.find(view,
		ResourceIds3.multiple_mail_fab_actions);
	shadowView = ViewFinder.find(view, ResourceIds3.shadow_background);
	fabReplyAll = (FloatingActionButton) ViewFinder.find(view,
		ResourceIds3.fab_reply_all);
	fabReply = (FloatingActionButton) ViewFinder.find(view,
		ResourceIds3.fab_reply);
	fabForward = (FloatingActionButton) ViewFinder.find(view,
		ResourceIds3.fab_forward);
	fabChat = (FloatingActionButton) ViewFinder.find(view,
		ResourceIds3.fab_chat);
	fabQuickReply = (FloatingActionButton) ViewFinder.find(view,
		ResourceIds3.fab_quick_reply);
	meetingCancelButton = (TextView) ViewFinder.find(
		view, ResourceIds3.accept);
	acceptCounterButton = (TextView) ViewFinder.find(view,
		ResourceIds3.maybe);
	meetingCancelNotice = (TextView) ViewFinder.find(
		view, ResourceIds3.decline);
	// These views may be absent from the layout, so findOptional is used and moreButton is
	// null-checked before use.
	moreButton = ViewFinder.findOptional(view, ResourceIds3.more);
	meetingCancelDivider = ViewFinder.findOptional(view,
		ResourceIds3.invite_user_buttons);
	meetingCancelLayout = ViewFinder.findOptional(view,
		ResourceIds3.invite_user_text_and_buttons);

	// The shadow follows the FAB menu: expanded dims it to 0.7 alpha and makes it clickable, so a
	// tap reaches onClick and collapses the menu; collapsed makes it transparent and not
	// clickable.
	fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

	    @Override
	    public void onMenuCollapsed() {
		shadowView.setAlpha(0);
		shadowView.setClickable(false);
	    }

	    @Override
	    public void onMenuExpanded() {
		shadowView.setAlpha(0.7f);
		shadowView.setClickable(true);
		shadowView.setOnClickListener(MessageViewFragment.this);
	    }
	});

	// All of the buttons send their clicks to onClick, which dispatches by view id.
	fabReplyAll.setOnClickListener(this);
	fabReply.setOnClickListener(this);
	fabForward.setOnClickListener(this);
	fabQuickReply.setOnClickListener(this);
	fabChat.setOnClickListener(this);

	if (moreButton != null) {
	    moreButton.setOnClickListener(this);
	}
	meetingCancelButton.setOnClickListener(this);
	acceptCounterButton.setOnClickListener(this);
	meetingCancelNotice.setOnClickListener(this);
	ViewFinder.find(view, ResourceIds3.invite_link).setOnClickListener(
		this);

	// Actions start hidden; onAttachmentsLoaded shows them once the mailbox type is known.
	updateOptionsState();

	setActionsVisible(false);
	return view;
    }

    @Override
    public void onDestroyView() {

	if (hasMessage()) {
	    final EmailMessage2 message = getMessage();
	    // A message still unread while shown (pendingRead false) is marked read as the view is
	    // destroyed.
	    if (!message.flagRead && !pendingRead) {
		getController().setMessageRead(getMessageId(),
			true);
	    }
	}
	super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
	// Popup items act only while a message is loaded; otherwise false leaves the click unhandled.
	if (hasMessage()) {
	    if (item.getItemId() == ResourceIds3.reply_all) {
		listener.onReplyAll();
		return true;
	    } else if (item.getItemId() == ResourceIds3.forward) {
		listener.onForward();
		return true;
	    }
	}
	return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// If we are in an inconsistent state, then don't do anything.
	if (getActivity() == null) {
	    // Reports the item as handled so nothing else acts on it while detached.
	    return true;
	}
	int itemId = item.getItemId();
	if (itemId == ResourceIds3.move) {
	    showMoveDialog();
	    return true;
	} else if (itemId == ResourceIds3.delete) {
	    confirmDelete();
	    return true;
	} else if (itemId == ResourceIds3.mark_unread) {
	    markUnread();
	    return true;
	} else if (itemId == ResourceIds3.mark_read) {
	    markRead(true);
	    return true;
	} else if (itemId == ResourceIds3.add_flag
		|| itemId == ResourceIds3.remove_flag) {
	    toggleFlag();
	    return true;
	} else if (itemId == ResourceIds3.quick_dial) {
	    showDialInDialog();
	    return true;
	} else if (itemId == ResourceIds3.print) {
	    printMessage();
	    return true;
	} else if (itemId == ResourceIds3.email_body_search) {
	    startSearchMode("");
	    return true;
	} else if (itemId == ResourceIds3.send_as_attachment) {
	    reportMessage();
	    return true;
	} else if (itemId == ResourceIds3.report_phishing) {
	    reportPhishing();
	    return true;
	} else if (itemId == ResourceIds3.create_event) {
	    editInCalendar();
	    return true;
	} else {
	    return super.onOptionsItemSelected(item);
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	updateFabVisibility();

	// Removing first keeps at most one pending task, however often onResume runs.
	handler.removeCallbacks(collapseTask);
	handler.postDelayed(collapseTask, 500L);
    }

    @Override
    public void onConfirmed() {
	// Reached from the confirmation dialog or directly from confirmDelete when confirmation is
	// off.
	listener.onBeforeAction();
	WindowSetup.deleteMessage(context, getMessageId());
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Empty implementation of every callback, used as the default listener; NO_OP is a single
     * shared instance.
     */
    public final static class NoOpMessageViewCallbacks extends
	    MessageViewFragmentBase.NoOpCallbacks implements
	    MessageViewCallbacks {
	public final static MessageViewCallbacks NO_OP = new NoOpMessageViewCallbacks();

	@Override
	public void onUnreadMarked() {
	}

	@Override
	public void startChat() {
	}

	@Override
	public void onRefreshRequested() {
	}

	@Override
	public void onBeforeAction() {
	}

	@Override
	public void onReplyAll() {
	}

	@Override
	public void onLeaveConversation() {
	}

	@Override
	public void onForward() {
	}

	@Override
	public void onReply() {
	}

	@Override
	public void onResponseSet(int response) {
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onMeetingDetected(long localMillis, String title) {
	}

	@Override
	public void onOptionsChanged() {
	}
    }

    public static interface MessageViewCallbacks extends
	    MessageViewFragmentBase.MessageViewCallbacks {

	/**
	 * Called if a message is marked as unread automatically by leaving it.
	 */
	void onUnreadMarked();

	void startChat();

	void onRefreshRequested();

	void onBeforeAction();

	void onReplyAll();

	void onLeaveConversation();

	void onForward();

	void onReply();

	void onResponseSet(int response);

	void onVisibilityChanged(boolean visible);

	void onMeetingDetected(long localMillis, String title);

	void onOptionsChanged();
    }
}
