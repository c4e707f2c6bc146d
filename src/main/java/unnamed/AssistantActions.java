/*
 * Answers requests from an assistant client. Each public entry point first derives an encryption
 * key from the account auth store's key and salt. It then decrypts any incoming payload, does the
 * work with the Binder calling identity cleared and returns a String[] that AssistantResponses
 * encrypts with that key. Actions arrive as a decoded ActionInfo and are dispatched by numeric id,
 * while commands are parsed and routed by the name of their first intent to the mail, calendar,
 * contact or settings helpers. findContact turns a free-text name into one address/display-name
 * pair, first through a contacts provider query and then through a recent-contacts lookup.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.zalrenex.maas360.assistantsdk.models.client.ActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.AppResponse;
import com.zalrenex.maas360.assistantsdk.models.client.ButtonActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.InsightResponse;
import com.zalrenex.maas360.assistantsdk.models.client.Insights;
import com.zalrenex.maas360.assistantsdk.models.client.InsightsInfo;
import com.zalrenex.maas360.assistantsdk.models.server.Command;
import com.zalrenex.maas360.assistantsdk.models.server.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AssistantActions {
    /**
     * Log tag passed to every FileLogger call in this class.
     */
    public static final String TAG = "Z60";

    /**
     * Gets the top insights to display, without any ignored emails
     * @param assistantVersion the version of the assistant making this call, used for logging
     * @return the encrypted insight response, or null on failure
     */
    public static String[] getAllInsights(int assistantVersion) {
        FileLogger.logInfo(TAG, "Get insights from assistant version: " + assistantVersion);

        String encryptionKey;
        try {
            AccountAuthStore authStore = AccountAuthStore.getInstance(false);
            // The key is derived before the Binder identity is cleared, so this runs under the
            // caller's identity. Each public entry point repeats this step.
            encryptionKey = SecretStore.deriveKey(authStore.getKey(), authStore.getSalt());
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e);
            // A key-derivation failure returns null rather than an encoded failure, because every
            // encoder below needs the key.
            return null;
        }

        // clearCallingIdentity makes the calls that follow run with this process's identity
        // instead of the remote caller's. The finally block restores it on every exit path,
        // including thrown exceptions.
        long token = Binder.clearCallingIdentity();
        try {
            // Passes null for ignored emails
            ArrayList<Insights> insights = FavoriteInsightsGenerator.generateInsights(null);
            InsightResponse response = new InsightResponse(insights);
            // Any exception from generating or encoding is logged and falls through to the null
            // return below.
            return AssistantResponses.encodeResponse(response, encryptionKey);
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return null;
    }
    
    /**
     * Gets the top insights to display
     * @param args the encrypted request data followed by the assistant version
     * @return the encrypted insight response, or null on failure
     */
    public static String[] getInsights(final String[] args) {
        FileLogger.logInfo(TAG, "Get insights");

        String encryptionKey;
        try {
            AccountAuthStore authStore = AccountAuthStore.getInstance(false);
            encryptionKey = SecretStore.deriveKey(authStore.getKey(), authStore.getSalt());
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e);
            return null;
        }

        // args[0] holds the encrypted request and args[1] the assistant version as a decimal
        // string. A null array or one with fewer than two entries only logs and returns null,
        // without touching the Binder identity.
        if (args != null && args.length >= 2) {
            long callingIdentity = Binder.clearCallingIdentity();
            try {
                // decryptAction takes both the derived key and a second key that
                // AssistantResponses.buildKey makes from it. executeAction uses the same pair, and
                // executeCommand uses it through decryptCommand.
                byte[] decoded = ActionDecryptor.decryptAction(args[0], encryptionKey, AssistantResponses.buildKey(encryptionKey));
                // A non-numeric version throws NumberFormatException, which the catch logs, so the
                // method returns null.
                int assistantVersion = Integer.parseInt(args[1]);

                InsightsInfo request = new InsightsInfo();
                request.readFromByteArray(decoded, assistantVersion);

                // Unlike getAllInsights, which passes null, this hands the ignored-email list
                // parsed from the request to the generator.
                ArrayList<Insights>  insights = FavoriteInsightsGenerator.generateInsights(request.getIgnoredEmails());
                InsightResponse response = new InsightResponse(insights);
                return AssistantResponses.encodeResponse(response, encryptionKey);
            } catch (Exception e) {
                FileLogger.logError(TAG, e);
            } finally {
                Binder.restoreCallingIdentity(callingIdentity);
            }
        } else {
            FileLogger.logError(TAG, "Corrupt insight data");
        }

        return null;
    }

    /**
     * Gets the summary to display in the assistant UI
     * @param assistantVersion the version of the assistant making this call, used for logging
     * @return the summary object, in text display form
     */
    public static String[] getSummary(int assistantVersion) {
        FileLogger.logInfo(TAG, "Get sumamry from assistant version: " + assistantVersion);

        String encryptionKey;
        try {
            AccountAuthStore authStore = AccountAuthStore.getInstance(false);
            encryptionKey = SecretStore.deriveKey(authStore.getKey(), authStore.getSalt());
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e);
            return null;
        }

        // There is no catch here, unlike the insight methods: an exception from the lookups below
        // propagates to the caller once the finally has restored the Binder identity.
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            Context context = AppContext.getContext();
            String summary;
            EmailAccount account = EmailAccount.getDefaultAccount(context);
            // The mailbox found for the default account scopes the unread count and supplies the
            // id and display name for the mailbox button.
            Mailbox2 mailbox = Mailbox2.findMailbox(context, account.id, 0);
            // Getting unread count
            int unreadCount = EmailMessageUtils.countMessages(context, account.id, mailbox.id, null, null, null, -1L,
                    -1L, true, false, false, false, false);
            boolean hasUnreadMessages = unreadCount > 0;

            // Getting upcoming events
            long startSearch = System.currentTimeMillis();
            // The event window runs from now to 23:59:59.999 today in the default time zone. For
            // example, at 14:30 it covers the remaining 9.5 hours, so events that started earlier
            // today are not searched.
            java.util.Calendar calendarEnd = java.util.Calendar.getInstance();
            calendarEnd.set(java.util.Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(java.util.Calendar.MINUTE, 59);
            calendarEnd.set(java.util.Calendar.SECOND, 59);
            calendarEnd.set(java.util.Calendar.MILLISECOND, 999);
            long finishSearch = calendarEnd.getTimeInMillis();
            // Only the size of the returned list is used, both for hasEvents and as the event
            // count in the summary text.
            List<?> events = CalendarEvents.findEvents(context, null, null, null, startSearch, finishSearch, false);
            boolean hasEvents = events.size() > 0;

            // The name defaults to the part of the email address before '@'; a non-empty
            // userFullName replaces it.
            String fullName = account.emailAddress;
            fullName = fullName.substring(0, fullName.indexOf("@"));
            if (!TextUtils.isEmpty(account.userFullName)) {
                fullName = account.userFullName;
            }
            List<ButtonActionInfo> buttons = new ArrayList<>();
            // Adding buttons
            HashMap<String, String> extras = new HashMap<>();
            extras.put("MAILBOX_ID", String.valueOf(mailbox.id));
            extras.put("ACCOUNT_ID", String.valueOf(account.id));
            // The resource string is a format pattern that receives the mailbox display name.
            String buttonText = String.format(context.getString(R.string.assistant_mail_search_open_mailbox), mailbox.displayName);
            ButtonActionInfo mailboxButton = new ButtonActionInfo(2002,
                    buttonText, extras);
            // The calendar button carries no extras. In executeAction, id 2006 calls
            // CalendarCommands.openCalendarApp, which takes no arguments.
            ButtonActionInfo calendarButton = new ButtonActionInfo(2006,
                    context.getString(R.string.assistant_calendar_find_open_calendar), null);
            new AssistantIntentFactory();
            String currentPrefix = "";
            // The current hour is mapped to a code. Codes 1, 2 and 3 pick the morning, afternoon
            // and evening greetings and 0 picks the plain hello; any other value leaves the prefix
            // empty.
            int currentPrefixInt = AssistantIntentFactory.getTimeOfDay(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            if (currentPrefixInt == 1) {
                currentPrefix = context.getResources().getString(R.string.good_morning);
            } else if (currentPrefixInt == 2) {
                currentPrefix = context.getResources().getString(R.string.good_afternoon);
            } else if (currentPrefixInt == 3) {
                currentPrefix = context.getResources().getString(R.string.good_evening);
            } else if (currentPrefixInt == 0) {
                currentPrefix = context.getResources().getString(R.string.hello);
            }
            // Four cases choose the text: unread mail and events, mail only, events only, or
            // neither. Only the buttons for what is present are added, so the up-to-date case
            // returns an empty button list.
            if (hasUnreadMessages && hasEvents) {
                // unread mails and events
                if (unreadCount == 1) {
                    summary = context.getResources().getQuantityString(PluralResources.assistant_summary_unread_mail_upcoming_events,
                            events.size(), fullName, events.size());
                } else if (events.size() == 1) {
                    summary = String.format(context.getString(R.string.assistant_summary_unread_mails_upcoming_event),
                            currentPrefix, fullName, unreadCount);
                } else {
                    summary = String.format(context.getString(R.string.assistant_summary_unread_mails_upcoming_events),
                            currentPrefix, fullName, unreadCount, events.size());
                }
                buttons.add(mailboxButton);
                buttons.add(calendarButton);
            } else {
                // getQuantityString picks the plural form from the count and then formats the
                // remaining arguments. In English, 3 unread mails select the "other" form,
                // formatted with the prefix, the name and 3.
                if (hasUnreadMessages) {
                    // only unread messages
                    summary = context.getResources().getQuantityString(PluralResources.assistant_summary_unread_mails,
                            unreadCount, currentPrefix, fullName, unreadCount);
                    buttons.add(mailboxButton);
                } else if (hasEvents) {
                    // only Events
                    summary = context.getResources().getQuantityString(PluralResources.assistant_summary_upcoming_events,
                            events.size(), currentPrefix, fullName, events.size());
                    buttons.add(calendarButton);
                } else {
                    // nothing to show
                    summary = String.format(context.getString(R.string.assistant_summary_up_to_date), currentPrefix, fullName);
                }
            }
            // encoding response
            AppResponse response = new AppResponse(summary, null, null, buttons, null);
            // Like the action and command paths, the summary uses the legacy encoding, whereas the
            // insight methods use encodeResponse.
            return AssistantResponses.encodeLegacyResponse(response, encryptionKey);
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
    }

    /**
     * Executes an encrypted action and returns the encrypted response
     * @param action The action to be executed
     * @return the result of the action
     */
    @SuppressWarnings({ "checkstyle:MagicNumber", "checkstyle:TrailingComment" })
    public static String[] executeAction(String[] action) {
        FileLogger.logInfo(TAG, "Executing action");

        String encryptionKey;
        try {
            AccountAuthStore authStore = AccountAuthStore.getInstance(false);
            encryptionKey = SecretStore.deriveKey(authStore.getKey(), authStore.getSalt());
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e);
            return null;
        }
        // The failure response is built up front. Malformed input, an unmatched id and any caught
        // exception all return it encoded, and only a key-derivation error returns null.
        AppResponse response = AssistantResponses.failureResponse(AppContext.getContext(), null);

        if (action == null || action.length < 2) {
            FileLogger.logError(TAG, "Corrupt action data");
            // Malformed input still gets an encoded reply, because the key is already available at
            // this point.
            return AssistantResponses.encodeLegacyResponse(response, encryptionKey);
        }

        long callingIdentity = Binder.clearCallingIdentity();
        try {
            // The same decryption and version parsing as getInsights, except that the result is
            // read into an ActionInfo.
            byte[] decoded = ActionDecryptor.decryptAction(action[0], encryptionKey, AssistantResponses.buildKey(encryptionKey));
            int assistantVersion = Integer.parseInt(action[1]);
            ActionInfo info = new ActionInfo();
            info.readFromByteArray(decoded, assistantVersion);
            FileLogger.logInfo(TAG, "Executing action from assistant version: " + assistantVersion);

            // Each branch compares the numeric id and reads its arguments from the extras map by
            // key. Long.parseLong or Integer.parseInt on a missing key throws
            // NumberFormatException, which the catch turns into the failure response. Handlers
            // that return a String[] supply their own encrypted result, and the rest are answered
            // with an encoded empty response.
            if (2001 == info.getId()) {
                return MailActions.openMessage(Long.parseLong(info.getExtras().get("MESSAGE_ID")),
                        Long.parseLong(info.getExtras().get("MAILBOX_ID")),
                        Long.parseLong(info.getExtras().get("ACCOUNT_ID")), encryptionKey);
            } else if (2002 == info.getId()) {
                return MailActions.openMailbox(Long.parseLong(info.getExtras().get("MAILBOX_ID")),
                        Long.parseLong(info.getExtras().get("ACCOUNT_ID")), encryptionKey);
            } else if (2016 == info.getId()) {
                // The search-results, calendar-results and contact-results handlers get the whole
                // ActionInfo rather than single extras.
                return MailActions.openSearchResults(info, encryptionKey);
            } else if (2015 == info.getId()) {
                MailActions.editNewMessage(info.getExtras().get("MESSAGE_TO"),
                        info.getExtras().get("MESSAGE_SUBJECT"));
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2003 == info.getId()) {
                return MailActions.sendMessage(info.getExtras().get("MESSAGE_TO"),
                        info.getExtras().get("MESSAGE_SUBJECT"), encryptionKey);
            } else if (2004 == info.getId()) {
                return MailActions.discardMessage(encryptionKey);
            } else if (2005 == info.getId()) {
                // EVENT_SERIES_END_TIME is optional; when the key is absent, 0 is passed as the
                // series end.
                CalendarCommands.openEventDetails(Long.parseLong(info.getExtras().get("EVENT_ID")),
                        Long.parseLong(info.getExtras().get("EVENT_START_TIME")),
                        Long.parseLong(info.getExtras().get("EVENT_END_TIME")),
                        info.getExtras().containsKey("EVENT_SERIES_END_TIME")
                                ? Long.parseLong(info.getExtras().get("EVENT_SERIES_END_TIME")) : 0);
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2006 == info.getId()) {
                CalendarCommands.openCalendarApp();
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2018 == info.getId()) {
                CalendarCommands.openCalendarResults(info);
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2010 == info.getId()) {
                ContactHelper.openContactUri(Uri.parse(info.getExtras().get("CONTACT_URI")));
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2011 == info.getId()) {
                ContactHelper.openContacts();
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2017 == info.getId()) {
                ContactHelper.openContactResults(info);
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2009 == info.getId()) {
                String subject = info.getExtras().get("EVENT_SUBJECT");
                long startTime = Long.parseLong(info.getExtras().get("EVENT_START_TIME"));
                long endTime = Long.parseLong(info.getExtras().get("EVENT_END_TIME"));
                CalendarCommands.openCalendarEditor(subject, info.getExtras().get("EVENT_ATTENDEES"),
                        startTime, endTime);
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2007 == info.getId()) {
                String subject = info.getExtras().get("EVENT_SUBJECT");
                long startTime = Long.parseLong(info.getExtras().get("EVENT_START_TIME"));
                long endTime = Long.parseLong(info.getExtras().get("EVENT_END_TIME"));
                return CalendarCommands.createCalendarEvent(subject, info.getExtras().get("EVENT_ATTENDEES"),
                        startTime, endTime, encryptionKey);
            } else if (2008 == info.getId()) {
                return CalendarCommands.discardCalendarEvent(encryptionKey);
            } else if (2014 == info.getId()) {
                ContactHelper.openNewContactEditor(info.getExtras().get("CONTACT_FULL_NAME"),
                        info.getExtras().get("CONTACT_FIRST_NAME"),
                        info.getExtras().get("CONTACT_MIDDLE_NAME"),
                        info.getExtras().get("CONTACT_LAST_NAME"),
                        info.getExtras().get("CONTACT_EMAIL"),
                        info.getExtras().get("CONTACT_PHONE"));
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2012 == info.getId()) {
                return ContactHelper.createContact(info.getExtras().get("CONTACT_FULL_NAME"),
                        info.getExtras().get("CONTACT_FIRST_NAME"),
                        info.getExtras().get("CONTACT_MIDDLE_NAME"),
                        info.getExtras().get("CONTACT_LAST_NAME"),
                        info.getExtras().get("CONTACT_EMAIL"),
                        info.getExtras().get("CONTACT_PHONE"), encryptionKey);
            } else if (2013 == info.getId()) {
                return ContactHelper.discardContact(encryptionKey);
            } else if (2019 == info.getId()) {
                long startTime = Long.parseLong(info.getExtras().get("EVENT_START_TIME"));
                long endTime = Long.parseLong(info.getExtras().get("EVENT_END_TIME"));
                CalendarCommands.openSchedulerEditor(info.getExtras().get("EVENT_ATTENDEES"), startTime, endTime);
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2020 == info.getId()) {
                // The favourite-marking and invites branches both read the sender's address from
                // MESSAGE_FROM.
                return ContactHelper.markFavorite(info.getExtras().get("MESSAGE_FROM"), encryptionKey);
            } else if (2021 == info.getId()) {
                return FavoriteInsightsGenerator.openInsightsResults(encryptionKey);
            } else if (2022 == info.getId()) {
                return FavoriteInsightsGenerator.openInvitesFromAddress(info.getExtras().get("MESSAGE_FROM"), encryptionKey);
            } else if (2023 == info.getId()) {
                EmailSettingsResponses.openManageAccounts();
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2024 == info.getId()) {
                // Ids 2024 and 2025 call the same handler with true and false; 2029 and 2030 do
                // the same for auto-sync.
                return EmailSettingsResponses.toggleNotifications(true, encryptionKey);
            } else if (2025 == info.getId()) {
                return EmailSettingsResponses.toggleNotifications(false, encryptionKey);
            } else if (2026 == info.getId()) {
                EmailSettingsResponses.openNotificationSettings();
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2027 == info.getId()) {
                EmailSettingsResponses.openSignatureSettings();
                return AssistantResponses.encodeEmptyResponse(encryptionKey);
            } else if (2028 == info.getId()) {
                // SYNC_WINDOW is parsed as an int before it reaches the settings handler, so a
                // non-numeric value ends in the failure response.
                int syncLookback = Integer.parseInt(info.getExtras().get("SYNC_WINDOW"));
                return EmailSettingsResponses.setSyncLookback(syncLookback, encryptionKey);
            } else if (2029 == info.getId()) {
                return EmailSettingsResponses.toggleAutoSync(true, encryptionKey);
            } else if (2030 == info.getId()) {
                return EmailSettingsResponses.toggleAutoSync(false, encryptionKey);
            }
        } catch (Exception e) {
            // A decryption, parsing or handler exception ends here. Like an unmatched id, it falls
            // through to the encoded failure response after the identity is restored.
            FileLogger.logError(TAG, e);
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
        return AssistantResponses.encodeLegacyResponse(response, encryptionKey);
    }
    
    /**
     * Executes an assistant command
     * @param commandData the encrypted command
     * @return the command response
     */
    @SuppressWarnings ({ "checkstyle:ExecutableStatementCount", "checkstyle:CyclomaticComplexity" })
    public static String[] executeCommand(String[] commandData) {
        FileLogger.logInfo(TAG, "Executing command");

        String encryptionKey;
        try {
            AccountAuthStore authStore = AccountAuthStore.getInstance(false);
            encryptionKey = SecretStore.deriveKey(authStore.getKey(), authStore.getSalt());
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e);
            return null;
        }
        AppResponse response = AssistantResponses.failureResponse(AppContext.getContext(), null);

        if (commandData == null || commandData.length < 2) {
            FileLogger.logError(TAG, "Corrupt command data");
            return AssistantResponses.encodeLegacyResponse(response, encryptionKey);
        }

        long callingIdentity = Binder.clearCallingIdentity();
        try {
            // The decrypted text is kept as a string because each handler receives both the parsed
            // Command and this raw text.
            String commandStr = ActionDecryptor.decryptCommand(commandData[0], encryptionKey, AssistantResponses.buildKey(encryptionKey));
            // The version is parsed only for this log line, but a non-numeric value still throws
            // and yields the failure response.
            FileLogger.logInfo(TAG, "Executing command from assistant version: " + Integer.parseInt(commandData[1]));
            Command command = CommandParser.parseCommand(commandStr);
            if (command.getIntentList() == null || command.getIntentList().size() == 0) {
                FileLogger.logWarning(TAG, "No intent found in command");
                return AssistantResponses.encodeLegacyResponse(response, encryptionKey);
            }
            // Only the first intent in the list is considered; any others are ignored.
            Intent intent = command.getIntentList().get(0);
            // An intent whose confidence is below its own threshold's confidence is rejected with
            // the failure response.
            if (intent.getConfidence() < intent.getThreshold().getConfidence()) {
                FileLogger.logWarning(TAG, "Intent has less confidence than threshold");
                return AssistantResponses.encodeLegacyResponse(response, encryptionKey);
            }
            // Intents that map to any app type other than PIM are refused before name routing.
            if (IntentAppMapper.getAppType(intent) != AppType.PIM) {
                FileLogger.logError(TAG, "Command not for PIM app");
                return AssistantResponses.encodeLegacyResponse(response, encryptionKey);
            }
            // Names are matched exactly, so case matters. Each handler returns its own encrypted
            // response, while an unknown name is only logged and falls through to the failure
            // response.
            String intentName = intent.getName();
            if ("MAIL_SEARCH".equals(intentName)) {
                return MailActions.executeMailSearch(command, commandStr, encryptionKey);
            } else if ("MAIL_COMPOSE".equals(intentName)) {
                return MailActions.executeMailCompose(command, commandStr, encryptionKey);
            } else if ("CAL_FIND".equals(intentName)) {
                return CalendarCommands.executeFindCommand(command, commandStr, encryptionKey);
            } else if ("CAL_SCHEDULE".equals(intentName)) {
                return CalendarCommands.executeScheduleCommand(command, commandStr, encryptionKey);
            } else if ("CONTACT_SEARCH".equals(intentName)) {
                return ContactHelper.executeSearchCommand(command, commandStr, encryptionKey);
            } else if ("CONTACT_CREATE".equals(intentName)) {
                return ContactHelper.executeCreateCommand(command, commandStr, encryptionKey);
            } else if ("SCHEDULER_AVAIL".equals(intentName)) {
                return CalendarCommands.executeAvailabilityCommand(command, commandStr, encryptionKey);
            } else if ("EMAIL_SETTINGS".equals(intentName)) {
                return EmailSettingsResponses.executeCommand(command, commandStr, encryptionKey);
            } else {
                FileLogger.logWarning(TAG, "Command not supported: ", intentName);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
        return AssistantResponses.encodeLegacyResponse(response, encryptionKey);
    }

    /**
     * Tries to find a contact from a search string
     * @param name A full or partial name provided by the user
     * @return the contact or null if user not found
     */
    public static ContactPair findContact(String name) {
        // A null or empty name returns null before any lookup. A whitespace-only name passes this
        // check and is trimmed to an empty path segment below.
        if (TextUtils.isEmpty(name)) {
            FileLogger.logWarning(TAG, "No name provided");
            return null;
        }

        Context context = AppContext.getContext();
        EmailAccount account = EmailAccount.getDefaultAccount(context);
        // Both lookups need the default account, so without one there is nothing to search.
        if (account == null) {
            FileLogger.logWarning(TAG, "Default account not found");
            return null;
        }

        String trimmedName = name.trim();
        ContactPair contact = null;
        Cursor cursor = null;
        // The trimmed name becomes a path segment of the contacts URI. Query parameters ask for at
        // most one row and name the default account's address and account type.
        Uri.Builder builder = ContactsContract3.contentUri
                .buildUpon()
                .appendPath(trimmedName)
                .appendQueryParameter("limit",
                        String.valueOf(1))
                .appendQueryParameter("name_for_primary_account", account.emailAddress)
                .appendQueryParameter("type_for_primary_account", "com.zalrenex.maas360.exchange");
        // Column order matters: index 0 (data1) becomes the pair's first value and index 1
        // (display_name) its second. contact_id is projected but never read.
        String[] projection = {
                "data1",
                "display_name",
                "contact_id"};
        try {
            // Rows are sorted by weighted_rank descending, so moveToFirst picks the highest-ranked
            // match.
            cursor = context.getContentResolver().query(builder.build(), projection, null, null, "weighted_rank desc");
            if (cursor != null && cursor.moveToFirst()) {
                contact = new ContactPair(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            // The cursor is closed even when the query or a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Fall back to a second lookup when the contacts query found nothing.
        if (contact == null) {
            // queryRecents is asked for at most one result. Its first entry's email and display
            // name fill the pair in the same order as the provider path.
            List<ContactLookup.ContactLookupResult> results = ContactLookup.queryRecents(context, trimmedName, 1);
            if (results != null && results.size() > 0) {
                contact = new ContactPair(results.get(0).mEmail, results.get(0).mDisplayName);
            }
        }
        // Null when neither lookup produced a match.
        return contact;
    }
}
