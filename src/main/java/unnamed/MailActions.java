/*
 * Turns parsed assistant commands into mail actions and encoded replies for the assistant, each
 * returning a String[] from AssistantResponses except editNewMessage, which only launches the
 * compose screen. executeMailCompose resolves recipients and subject, then composeNewMessage
 * drafts the message and attaches send and discard buttons whose extras carry the packed
 * recipients and subject that sendMessage and editNewMessage take. executeMailSearch filters and
 * counts messages, returning one list row per message with ids that openMessage takes, plus a
 * show-all button whose extras openSearchResults reads back into an activity intent. Every method
 * except composeNewMessage fetches its Context from AppContext, and no mutable state is shared
 * between calls.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zalrenex.maas360.assistantsdk.models.client.ActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.AppResponse;
import com.zalrenex.maas360.assistantsdk.models.client.ButtonActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.ListActionInfo;
import com.zalrenex.maas360.assistantsdk.models.server.Command;
import com.zalrenex.maas360.assistantsdk.models.server.params.AttachmentParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.Param;
import com.zalrenex.maas360.assistantsdk.models.server.params.PersonParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.StringParam;
import com.zalrenex.maas360.assistantsdk.models.server.params.TimeRangeParam;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.EmailActivity;
import com.zalrenex.maas360.email.activity.MessageCompose;
import com.zalrenex.maas360.email.activity.Welcome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Manages actions related to mail
 */
public class MailActions {
    public static final String TAG = "hw";

    /**
     * Resolves each name or address through AssistantActions.findContact, keeping only those that
     * resolve, so a list where nothing resolves yields the contact-not-found reply instead of a
     * draft. The id becomes the response id and requestId goes to the legacy encoder.
     */
    public static String[] composeNewMessage(Context context, List<String> toList, String subject, String id, String requestId) {
        FileLogger.logInfo(TAG, "Create new message");
        List<ContactPair> recipients = new ArrayList<ContactPair>();
        for (String addressOrName: toList) {
            ContactPair recipient = AssistantActions.findContact(addressOrName);
            if (recipient != null) {
                recipients.add(recipient);
            } else {
                FileLogger.logWarning(TAG, "No email address found");
            }
        }

        // Partial success is allowed: with three names of which one resolves, the draft is created
        // for that one contact and the other two only produce warnings.
        if (recipients.size() == 0) {
            FileLogger.logWarning(TAG, "No email addresses found");

            String errorMessageStr = context.getString(R.string.assistant_contact_not_found);
            AppResponse errorResponse = AssistantResponses.newResponse(errorMessageStr, id);
            return AssistantResponses.encodeLegacyResponse(errorResponse, requestId);
        }

        // All resolved contacts are packed into one string, which is reused unchanged for the new
        // message and for the button extras.
        final String toStr = ContactPair.pack(recipients.toArray(new ContactPair[recipients.size()]));
        // Upper-cases only the first character, so "lunch plans" becomes "Lunch plans". charAt(0)
        // needs at least one character; executeMailCompose ensures this by rejecting blank
        // subjects and trimming.
        final String capitalizedSubject = Character.toUpperCase(subject.charAt(0)) + subject.substring(1);

        long defaultAccountId = EmailAccount.getDefaultAccountId(context);
        // The draft is created under the device's default account; its subject, snippet and
        // display name fill the preview row below.
        Account2.EmailMessage2 createdMessage = EmailMessageUtils.createMessage(context, defaultAccountId, toStr, capitalizedSubject);
        String confirmationMessage = context.getString(R.string.assistant_mail_compose_confirmation);
        List<ButtonActionInfo> buttons = new ArrayList<ButtonActionInfo>();
        // One extras map is shared by both buttons and the preview row, so each follow-up action
        // sees the same recipients and subject that sendMessage and editNewMessage take as
        // arguments.
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("MESSAGE_TO", toStr);
        extras.put("MESSAGE_SUBJECT", capitalizedSubject);
        buttons.add(new ButtonActionInfo(2003, context.getString(R.string.assistant_mail_compose_send), extras));
        buttons.add(new ButtonActionInfo(2004, context.getString(R.string.assistant_mail_compose_discard), extras));

        List<ListActionInfo> listActionInfos = new ArrayList<ListActionInfo>();
        listActionInfos.add(new ListActionInfo(2015, createdMessage.subject, createdMessage.snippet, createdMessage.displayName, null, null, extras));

        // The reply bundles the confirmation text, the two buttons and the single preview row.
        AppResponse response = new AppResponse(confirmationMessage, id, null, buttons, listActionInfos);
        return AssistantResponses.encodeLegacyResponse(response, requestId);
     }

    /**
     * Unlike the compose and search replies, the id here goes into the encoder's request slot and
     * the response itself carries a null id; sendMessage and the open methods follow the same
     * pattern.
     */
    public static String[] discardMessage(String id) {
        FileLogger.logInfo(TAG, "Discarding message");
        Context context = AppContext.getContext();
        String confirmationMessage = context.getString(R.string.assistant_mail_compose_discard_success);
        AppResponse response = AssistantResponses.newResponse(confirmationMessage, null);
        return AssistantResponses.encodeLegacyResponse(response, id);
    }

    /**
     * Opens the compose screen prefilled with recipients and subject for the default account;
     * there is no return value, and a failure to start the activity is only logged.
     */
    public static void editNewMessage(String toStr, String subject) {
        FileLogger.logInfo(TAG, "Edit new message");
        Context context = AppContext.getContext();
        long defaultAccountId = EmailAccount.getDefaultAccountId(context);
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction("com.zalrenex.maas360.email.intent.action.SENDTO");
        intent.putExtra("account_id", defaultAccountId);
        intent.putExtra("message_to", toStr);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The context comes from AppContext rather than an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context; CLEAR_TOP reuses an
        // existing compose instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in opening message compose");
        }
    }

    /**
     * Only the first intent of the command is read, and a parameter counts only when its score
     * reaches that intent's threshold score, so a TO with score 0.4 under a 0.6 threshold is
     * ignored.
     */
    public static String[] executeMailCompose(Command command, String id, String requestId) {
        FileLogger.logInfo(TAG, "Executing mail compose command");
        Context context = AppContext.getContext();
        List<String> recipients = new ArrayList<String>();
        String subject = null;
        com.zalrenex.maas360.assistantsdk.models.server.Intent intent = command.getIntentList().get(0);
        double threshold = intent.getThreshold().getScore();
        String paramsStr = intent.getParamsString();

        try {
            List<Param> params = new ParamParser().parse(paramsStr);
            for (Param param : params) {
                // Every qualifying TO adds one full name, while a later qualifying SUBJECT
                // overwrites an earlier one. TO must be a PersonParam and SUBJECT a StringParam
                // for the casts to hold.
                if ("TO".equals(param.getName()) && param.getScore() >= threshold) {
                    PersonParam personParam = (PersonParam) param;
                    recipients.add(personParam.getPerson().getFullName());
                } else if ("SUBJECT".equals(param.getName()) && param.getScore() >= threshold) {
                    subject = ((StringParam) param).getValue();
                }
            }
        } catch (JSONException e) {
            // A parse failure is logged but not returned: recipients stay empty, so the
            // missing-recipient reply below is what the caller gets.
            FileLogger.logError(TAG, e, "Exception parsing param string: ", paramsStr);
        }

        // Recipients are checked before the subject, so a command missing both reports the missing
        // recipient.
        if (recipients.size() == 0) {
            FileLogger.logWarning(TAG, "Missing to for mail compose");
            AppResponse errorResponse = AssistantResponses.newErrorResponse(context, R.string.assistant_mail_compose_missing_to, id);
            return AssistantResponses.encodeLegacyResponse(errorResponse, requestId);
        } else if (TextUtils.isEmpty(subject) || subject.trim().isEmpty()) {
            FileLogger.logWarning(TAG, "Missing subject for mail compose");
            AppResponse errorResponse = AssistantResponses.newErrorResponse(context, R.string.assistant_mail_compose_missing_subject, id);
            return AssistantResponses.encodeLegacyResponse(errorResponse, requestId);
        }

        // The emptiness check also rejects a blank subject. Leading and trailing spaces are removed
        // before composing.
        return composeNewMessage(context, recipients, subject.trim(), id, requestId);
    }

    /**
     * Builds the search filter from the command's parameters, fetches matching messages in the
     * default account and answers with a count message, up to ten preview rows and, for larger
     * result sets, a show-all button.
     */
    public static String[] executeMailSearch(Command command, String id, String requestId) {
        FileLogger.logInfo(TAG, "Executing mail search command");
        Context context = AppContext.getContext();
        long defaultAccountId = EmailAccount.getDefaultAccountId(context);
        // Starts from the mailbox looked up with type 0; only a FOLDER parameter of "sent"
        // switches it.
        Account2 mailbox = Mailbox2.findMailbox(context, defaultAccountId, 0);
        List<Account2.EmailMessage2> emails;
        int totalResultsCount = 0;
        String from = null, subject = null;
        boolean unread = false, highPriority = false, flagged = false, withAttachments = false;
        List<String> recipients = new ArrayList<String>();
        // -1 stays in a time bound unless the TIMERANGE parameter supplies a positive value, and
        // it is passed on as is to the query and to the show-all extras.
        long startTimeMillis = -1;
        long endTimeMillis = -1;
        final int RESPONSE_LIMIT = 10;
        // Zero means no LAST parameter was given, which selects the default path with a limit of
        // ten and a separate count.
        int customResponseLimit = 0;
        // Set only when the sent folder is chosen; it makes the preview text fall back through
        // several message fields instead of using the snippet alone.
        boolean shouldShowResults = false;

        com.zalrenex.maas360.assistantsdk.models.server.Intent intent = command.getIntentList().get(0);
        double threshold = intent.getThreshold().getScore();
        String paramsStr = intent.getParamsString();

        try {
            List<Param> params = new ParamParser().parse(paramsStr);
            for (Param param : params) {
                if ("FOLDER".equals(param.getName()) && param.getScore() >= threshold) {
                    String folderName = ((StringParam) param).getValue();
                    // Folder names other than "sent" are accepted but leave the default mailbox in
                    // place.
                    if ("sent".equalsIgnoreCase(folderName)) {
                        mailbox = Mailbox2.findMailbox(context, defaultAccountId, 5);
                        shouldShowResults = true;
                    }
                } else if ("FROM".equals(param.getName()) && param.getScore() >= threshold) {
                    PersonParam personParam = (PersonParam) param;
                    from = personParam.getPerson().getFullName();
                } else if ("TO".equals(param.getName()) && param.getScore() >= threshold) {
                    PersonParam personParam = (PersonParam) param;
                    recipients.add(personParam.getPerson().getFullName());
                } else if ("SUBJECT".equals(param.getName()) && param.getScore() >= threshold) {
                    subject = ((StringParam) param).getValue();
                } else if ("TIMERANGE".equals(param.getName()) && param.getScore() >= threshold) {
                    TimeRangeParam timeRangeParam = (TimeRangeParam) param;
                    // Start and end are taken independently, so a range with only an end date
                    // leaves startTimeMillis at -1.
                    if (timeRangeParam.getTimeRange().getStartDate() > 0) {
                        startTimeMillis = timeRangeParam.getTimeRange().getStartDate();
                    }
                    if (timeRangeParam.getTimeRange().getEndDate() > 0) {
                        endTimeMillis = timeRangeParam.getTimeRange().getEndDate();
                    }
                } else if ("STATUS".equals(param.getName()) && param.getScore() >= threshold) {
                    StringParam valueParam = (StringParam) param;
                    // Several STATUS parameters can each set their own flag, and the value match
                    // ignores case, so "UNREAD" sets unread; unrecognised values set nothing.
                    if ("unread".equalsIgnoreCase(valueParam.getValue())) {
                        unread = true;
                    } else if ("highPriority".equalsIgnoreCase(valueParam.getValue())) {
                        highPriority = true;
                    } else if ("flagged".equalsIgnoreCase(valueParam.getValue())) {
                        flagged = true;
                    }
                } else if ("ATTACHMENT".equals(param.getName()) && param.getScore() >= threshold) {
                    // A qualifying ATTACHMENT parameter sets the flag from its value, so it can
                    // also turn it back off.
                    withAttachments = ((AttachmentParam) param).getValue().hasAttachment();
                }

                // This check stands outside the else-if chain, so a LAST parameter is read
                // whatever the chain matched; its string value becomes the limit, so "5" gives 5.
                if ("LAST".equals(param.getName()) && param.getScore() >= threshold) {
                    customResponseLimit = Integer.parseInt(((StringParam) param).getValue());
                }
            }
        } catch (JSONException e) {
            FileLogger.logError(TAG, e, "Exception parsing param string: ", paramsStr);
            // Unlike compose, a parse failure here returns the generic search-failure reply at
            // once.
            AppResponse errorResponse = AssistantResponses.newErrorResponse(context, R.string.assistant_mail_result_failure, id);
            return AssistantResponses.encodeLegacyResponse(errorResponse, requestId);
        }

        // With a custom limit, the total is the size of the fetched list, so no count query runs
        // and the reported number is what getMessages returned for that limit.
        if (customResponseLimit > 0) {
            emails = EmailMessageUtils.getMessages(context, defaultAccountId, mailbox.id, from, recipients,
                    subject, startTimeMillis, endTimeMillis, unread, highPriority, flagged, withAttachments, false,
                    customResponseLimit);
            totalResultsCount= emails.size();
        } else {
            emails = EmailMessageUtils.getMessages(context, defaultAccountId, mailbox.id, from, recipients,
                    subject, startTimeMillis, endTimeMillis, unread, highPriority, flagged, withAttachments, false,
                    RESPONSE_LIMIT);
            // The default path fetches at most ten rows but counts with the same filters, so the
            // reply can say 25 matches while showing ten.
            totalResultsCount = EmailMessageUtils.countMessages(context, defaultAccountId, mailbox.id, from, recipients,
                    subject, startTimeMillis, endTimeMillis, unread, highPriority, flagged, withAttachments, false);
        }

        FileLogger.logInfo(TAG, "Found " + totalResultsCount + " mails matching search criteria");

        // No matches produce the no-results reply, with no buttons or rows.
        if (totalResultsCount == 0) {
            AppResponse errorResponse = AssistantResponses.newErrorResponse(context, R.string.assistant_mail_search_no_results, id);
            return AssistantResponses.encodeLegacyResponse(errorResponse, requestId);
        }

        // The plural form and the inserted number both use the total, so 1 and 25 select different
        // wording.
        String confirmationMessage = context.getResources().getQuantityString(R.plurals.assistant_mail_search_results, totalResultsCount, totalResultsCount);
        List<ButtonActionInfo> buttons = new ArrayList<ButtonActionInfo>();
        List<ListActionInfo> listActionInfos = new ArrayList<ListActionInfo>();

        // The show-all button appears only above ten results, for example 25 counted or 15 fetched
        // with LAST set to 15, while the rows below stop at ten.
        if (totalResultsCount > RESPONSE_LIMIT) {
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("MAILBOX_ID", String.valueOf(mailbox.id));
            extras.put("ACCOUNT_ID", String.valueOf(defaultAccountId));
            // from and subject may be null and the recipient list may join to an empty string;
            // openSearchResults reads each key back under the same name.
            extras.put("MESSAGE_FROM", from);
            extras.put("MESSAGE_TO", TextUtils.join(",", recipients));
            extras.put("MESSAGE_SUBJECT", subject);
            extras.put("MESSAGE_UNREAD_STATUS", String.valueOf(unread));
            extras.put("MESSAGE_HIGH_PRIORITY", String.valueOf(highPriority));
            extras.put("MESSAGE_FLAGGED", String.valueOf(flagged));
            extras.put("WITH_ATTACHMENTS", String.valueOf(withAttachments));
            // Both time bounds are always written, -1 when unset, so openSearchResults finds these
            // keys and parses them.
            extras.put("START_TIME_MILLIS", String.valueOf(startTimeMillis));
            extras.put("END_TIME_MILLIS", String.valueOf(endTimeMillis));

            String buttonLabel = context.getString(R.string.assistant_mail_search_show_all);

            buttons.add(new ButtonActionInfo(2016, buttonLabel, extras));
        }

        //Adding top 10 emails as listActionInfos
        for (int i = 0; i < RESPONSE_LIMIT && i < totalResultsCount; i++) {
            // The loop runs min(10, total) times, taking rows from the start of the fetched list.
            Account2.EmailMessage2 email = emails.get(i);
            String timestamp = DateUtils.getRelativeTimeSpanString(context, email.timeStamp).toString();

            String preview;
            // Sent-folder results prefer the intro text, then the snippet, then the full text;
            // when all are empty, the snippet is used anyway.
            if (shouldShowResults) {
                if (!TextUtils.isEmpty(email.introText)) {
                    preview = email.introText;
                } else if (!TextUtils.isEmpty(email.snippet)) {
                    preview = email.snippet;
                } else if (!TextUtils.isEmpty(email.text)) {
                    preview = email.text;
                } else {
                    preview = email.snippet;
                }
            } else {
                preview = email.snippet;
            }
            // Each row carries its own message, mailbox and account ids, the three values
            // openMessage takes.
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("MESSAGE_ID", String.valueOf(email.id));
            extras.put("MAILBOX_ID", String.valueOf(email.mailboxKey));
            extras.put("ACCOUNT_ID", String.valueOf(email.accountKey));

            listActionInfos.add(new ListActionInfo(2001, email.subject, preview, email.displayName, timestamp,  null, extras));
        }

        AppResponse emailListResponse = new AppResponse(confirmationMessage, id, null, buttons, listActionInfos);
        return AssistantResponses.encodeLegacyResponse(emailListResponse, requestId);
    }

    /**
     * The mailbox record is looked up before launching only so that its display name can go into
     * the failure message; success returns an empty response.
     */
    public static String[] openMailbox(long mailboxId, long accountId, String id) {
        FileLogger.logInfo(TAG, "Opening mailbox id: " + mailboxId, " accountId: " + accountId);
        Context context = AppContext.getContext();
        String confirmationMessage;

        Mailbox2 mailboxInfo = Mailbox2.getMailboxById(context, mailboxId);

        try {
            // The folder intent comes from Welcome.buildFolderIntent; any exception while building
            // or starting it produces the failure reply instead of the empty one.
            Intent intent = Welcome.buildFolderIntent(context, accountId, mailboxId);
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception opening mailbox");
            confirmationMessage = String.format(context.getString(R.string.assistant_mail_search_opening_mailbox_failure), mailboxInfo.displayName);
            AppResponse response = AssistantResponses.newResponse(confirmationMessage, null);
            return AssistantResponses.encodeLegacyResponse(response, id);
        }

        return AssistantResponses.encodeEmptyResponse(id);
    }

    /**
     * Confirms the message still exists before launching, so a row for a deleted message gets the
     * not-found reply without starting an activity.
     */
    public static String[] openMessage(long messageId, long mailboxId, long accountId, String id) {
        FileLogger.logInfo(TAG, "Opening message id: " + messageId, " mailboxId: " + mailboxId, " accountId: " + accountId);
        Context context = AppContext.getContext();

        if (Account2.EmailMessage2.getMessageById(context, messageId) == null) {
            FileLogger.logError(TAG, "Message not found, id: " + messageId);
            AppResponse response = AssistantResponses.newErrorResponse(context, R.string.assistant_mail_search_opening_mail_not_found, null);
            return AssistantResponses.encodeLegacyResponse(response, id);
        }

        try {
            // The conversation intent needs all three ids, which the search rows stored in their
            // extras.
            Intent intent = Welcome.buildConversationIntent(context, accountId, mailboxId, messageId);
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception opening message");
            AppResponse response = AssistantResponses.newErrorResponse(context, R.string.assistant_mail_search_opening_mail_failure, null);
            return AssistantResponses.encodeLegacyResponse(response, id);
        }

        return AssistantResponses.encodeEmptyResponse(id);
    }

    /**
     * Rebuilds the search filter from the show-all button's extras and opens the result list in
     * EmailActivity, giving an empty response on success and the search-failure reply if the
     * launch throws.
     */
    public static String[] openSearchResults(ActionInfo actionInfo, String id) {
        HashMap<String, String> bundle = actionInfo.getExtras();
        // MAILBOX_ID and ACCOUNT_ID must be present and numeric, as executeMailSearch always
        // writes them; Long.parseLong fails on anything else, before the try block.
        long mailboxId = Long.parseLong(bundle.get("MAILBOX_ID"));
        long accountId = Long.parseLong(bundle.get("ACCOUNT_ID"));
        String from = bundle.get("MESSAGE_FROM");
        String to = bundle.get("MESSAGE_TO");
        String subject = bundle.get("MESSAGE_SUBJECT");
        // Boolean.parseBoolean gives false for a missing key or any text other than "true", so
        // absent flags default to off.
        boolean unread = Boolean.parseBoolean(bundle.get("MESSAGE_UNREAD_STATUS"));
        boolean highPriority = Boolean.parseBoolean(bundle.get("MESSAGE_HIGH_PRIORITY"));
        boolean flagged = Boolean.parseBoolean(bundle.get("MESSAGE_FLAGGED"));
        boolean withAttachments = Boolean.parseBoolean(bundle.get("WITH_ATTACHMENTS"));
        // Stays -1 when the key is absent; the search always writes it, so it is normally parsed,
        // possibly as -1.
        long startTimeInMillis = -1;
        long endTimeInMillis = -1;
        if(bundle.containsKey("START_TIME_MILLIS")) {
            startTimeInMillis = Long.parseLong(bundle.get("START_TIME_MILLIS"));
        }
        if(bundle.containsKey("END_TIME_MILLIS")) {
            endTimeInMillis = Long.parseLong(bundle.get("END_TIME_MILLIS"));
        }
        // executeMailSearch never writes this key, so it reads as false for its buttons.
        boolean unanswered = Boolean.parseBoolean(bundle.get("MESSAGE_UNANSWERED_STATUS"));
        FileLogger.logInfo(TAG, "Opening mailbox id: " + mailboxId, " accountId: " + accountId);
        Context context = AppContext.getContext();

        try {
            Intent intent = new Intent(context, EmailActivity.class);
            intent.setAction("ACTION_EMAIL_RESULT");
            intent.putExtra("MAILBOX_ID", mailboxId);
            intent.putExtra("ACCOUNT_ID", accountId);
            intent.putExtra("MESSAGE_FROM", from);
            intent.putExtra("MESSAGE_TO", to);
            intent.putExtra("MESSAGE_SUBJECT", subject);
            intent.putExtra("MESSAGE_UNREAD_STATUS", unread);
            intent.putExtra("MESSAGE_HIGH_PRIORITY", highPriority);
            intent.putExtra("MESSAGE_FLAGGED", flagged);
            intent.putExtra("WITH_ATTACHMENTS", withAttachments);
            intent.putExtra("START_TIME_MILLIS", startTimeInMillis);
            intent.putExtra("END_TIME_MILLIS", endTimeInMillis);
            intent.putExtra("MESSAGE_UNANSWERED_STATUS", unanswered);
            // NEW_TASK is needed because the context is not an Activity; EXCLUDE_FROM_RECENTS
            // keeps this result screen out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception opening results");
            String confirmationMessage = context.getString(R.string.assistant_mail_result_failure);
            AppResponse response = AssistantResponses.newResponse(confirmationMessage, null);
            return AssistantResponses.encodeLegacyResponse(response, id);
        }

        return AssistantResponses.encodeEmptyResponse(id);
    }

    /**
     * Creates a fresh message from the packed recipients and subject rather than reusing the draft
     * that composeNewMessage made, then saves and sends it under the default account.
     */
    public static String[] sendMessage(String toStr, String subject, String id) {
        FileLogger.logInfo(TAG, "Send message");
        Context context = AppContext.getContext();
        long defaultAccountId = EmailAccount.getDefaultAccountId(context);
        Account2.EmailMessage2 msg = EmailMessageUtils.createMessage(context, defaultAccountId, toStr, subject);
        Controller ctrl = Controller.getInstance(context);
        // The message is saved with mailbox type 3 before sending, and its id is logged only after
        // that save.
        ctrl.saveToMailbox(msg, 3);
        FileLogger.logInfo(TAG, "New message created with id: " + msg.id);
        // The success reply is built as soon as sendMessage returns; a delivery failure after this
        // point is not reflected in it.
        ctrl.sendMessage(msg);
        String confirmationMessage = context.getString(R.string.assistant_mail_compose_send_success);
        AppResponse response = AssistantResponses.newResponse(confirmationMessage, null);
        return AssistantResponses.encodeLegacyResponse(response, id);
     }
}
