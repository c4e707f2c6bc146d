/*
 * Handles assistant commands about the default email account's settings. executeCommand reads the
 * first intent's parameters and keeps those scoring at least the intent's threshold. It then
 * routes on the FEATURE value to a response builder, which returns an AppResponse made of a
 * message plus action buttons with numeric codes. The toggle methods and setSyncLookback write one
 * column of the default account through ContentValues and return an encoded confirmation, while
 * the open methods start settings screens. Methods that need the default account fetch it on each
 * call, and the class keeps no state beyond the log tag.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.zalrenex.maas360.assistantsdk.models.client.AppResponse;
import com.zalrenex.maas360.assistantsdk.models.client.ButtonActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.ListActionInfo;
import com.zalrenex.maas360.assistantsdk.models.server.Command;
import com.zalrenex.maas360.assistantsdk.models.server.Intent;
import com.zalrenex.maas360.assistantsdk.models.server.params.Param;
import com.zalrenex.maas360.assistantsdk.models.server.params.StringParam;
import com.zalrenex.maas360.email.activity.ManageAccountsActivity;
import com.zalrenex.maas360.email.activity.setup.AccountSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class EmailSettingsResponses
{
    public static final String logTag;
    
    static {
        logTag = "ir0";
    }
    
    /**
     * Writes the value to the default account's syncLookback column. The reply is
     * changed_sync_period filled in with SyncPeriodFormatter's text for that value, carries no
     * command string, and is encoded with encryptionKey.
     */
    public static String[] setSyncLookback(final int lookback, final String encryptionKey) {
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Change email sync lookback: " + lookback);
        final Context context = AppContext.getContext();
        final EmailAccount defaultAccount = EmailAccount.getDefaultAccount(context);
        final ContentValues contentValues = new ContentValues();
        contentValues.put("syncLookback", lookback);
        defaultAccount.update(context, contentValues);
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Changed email sync lookback: " + lookback);
        final String template = context.getString(R.string.changed_sync_period);
        final Object[] array = { null };
        array[0] = SyncPeriodFormatter.format(context, lookback);
        return AssistantResponses.encodeLegacyResponse(AssistantResponses.newResponse(String.format(template, array), null), encryptionKey);
    }
    
    /**
     * Only the first intent of the command is read, and its threshold score filters every
     * parameter. For example, with a threshold of 0.6, a FEATURE scored 0.5 is ignored and feature
     * stays null.
     */
    public static String[] executeCommand(final Command command, final String commandString, final String encryptionKey) {
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Executing email settings command");
        final Context context = AppContext.getContext();
        String description = context.getString(R.string.assistant_failure_message);
        final Intent intent = command.getIntentList().get(0);
        final double score = intent.getThreshold().getScore();
        final String paramsString = intent.getParamsString();
        String feature = null;
        String action = null;
        try {
            // If several accepted parameters share a name, the last one wins. If the parameter
            // string fails to parse, no parameter is read: description stays the failure message
            // and feature stays null.
            final List<Param> params = new ParamParser().parse(paramsString);
            for (final Param next : params) {
                if ("DESCRIPTION".equals(next.getName()) && next.getScore() >= score) {
                    description = ((StringParam)next).getValue();
                }
                else if ("FEATURE".equals(next.getName()) && next.getScore() >= score) {
                    feature = ((StringParam)next).getValue();
                }
                else {
                    if (!"ACTION".equals(next.getName()) || next.getScore() < score) {
                        continue;
                    }
                    action = ((StringParam)next).getValue();
                }
            }
        }
        catch (final JSONException ex) {
            FileLogger.logError(EmailSettingsResponses.logTag, ex, "Exception parsing param string: ", paramsString);
        }
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Executing mail settings feature: ", feature, " action: ", action);
        // A missing or unknown feature gets a plain reply with the description. Argument commandString goes
        // into the reply and encryptionKey into the encoding.
        AppResponse appResponse = AssistantResponses.newResponse(description, commandString);
        // Each known feature replaces the fallback reply. ACTION is read and logged but does not
        // affect which builder runs.
        if ("EMAIL".equals(feature)) {
            appResponse = configureEmailResponse(context, commandString);
        }
        else if ("SECONDARYACCOUNT".equals(feature)) {
            appResponse = additionalAccountResponse(context, commandString);
        }
        else if ("DELEGATEDACCOUNT".equals(feature)) {
            appResponse = delegatedAccountResponse(context, commandString);
        }
        else if ("NOTIFICATION".equals(feature)) {
            appResponse = notificationResponse(context, commandString);
        }
        else if ("SIGNATURE".equals(feature)) {
            appResponse = signatureResponse(context, commandString);
        }
        else if ("SYNCPERIOD".equals(feature)) {
            appResponse = syncPeriodResponse(context, commandString);
        }
        else if ("AUTOSYNC".equals(feature)) {
            appResponse = autoSyncResponse(context, commandString);
        }
        return AssistantResponses.encodeLegacyResponse(appResponse, encryptionKey);
    }
    
    /**
     * Reads bit 0x200000 of the account flags, the same bit toggleAutoSync sets and clears. When
     * the bit is set, the reply says auto sync is on and offers button 2030; otherwise it says off
     * and offers 2029.
     */
    public static AppResponse autoSyncResponse(final Context context, final String commandString) {
        final EmailAccount defaultAccount = EmailAccount.getDefaultAccount(context);
        final int flags = defaultAccount.flags;
        final ArrayList<ButtonActionInfo> list = new ArrayList<ButtonActionInfo>();
        String message;
        if ((flags & 0x200000) != 0x0) {
            message = context.getString(R.string.auto_sync_on);
            list.add(new ButtonActionInfo(2030, context.getString(R.string.turn_off), null));
        }
        else {
            message = context.getString(R.string.auto_sync_off);
            list.add(new ButtonActionInfo(2029, context.getString(R.string.turn_on), null));
        }
        return new AppResponse(message, commandString, null, list, null);
    }
    
    /**
     * Offers the same manage-accounts button code 2023 as additionalAccountResponse; only the
     * message differs.
     */
    public static AppResponse delegatedAccountResponse(final Context context, final String commandString) {
        final ArrayList<ButtonActionInfo> list = new ArrayList<ButtonActionInfo>();
        list.add(new ButtonActionInfo(2023, context.getString(R.string.manage_accounts), null));
        return new AppResponse(context.getString(R.string.delegated_account_available), commandString, null, list, null);
    }
    
    /**
     * Message only: both the button slot and the list-action slot are null.
     */
    public static AppResponse configureEmailResponse(final Context context, final String commandString) {
        return new AppResponse(context.getString(R.string.configure_email), commandString, null, null, null);
    }
    
    /**
     * Maps getNotifyOnNewEmail to a message and buttons: 1 gives "on" with 2025, 0 gives "off"
     * with 2024, and 2 gives favorites-only with both. Any other value keeps notification_default
     * with no toggle button. The settings button 2026 is appended last in every case.
     */
    public static AppResponse notificationResponse(final Context context, final String commandString) {
        final EmailAccount defaultAccount = EmailAccount.getDefaultAccount(context);
        String message = context.getString(R.string.notification_default);
        final ArrayList<ButtonActionInfo> list = new ArrayList<ButtonActionInfo>();
        if (defaultAccount.getNotifyOnNewEmail() == 1) {
            message = context.getString(R.string.notification_on);
            list.add(new ButtonActionInfo(2025, context.getString(R.string.turn_off), null));
        }
        else if (defaultAccount.getNotifyOnNewEmail() == 0) {
            message = context.getString(R.string.notification_off);
            list.add(new ButtonActionInfo(2024, context.getString(R.string.turn_on), null));
        }
        else if (defaultAccount.getNotifyOnNewEmail() == 2) {
            message = context.getString(R.string.notification_favorites_only);
            list.add(new ButtonActionInfo(2024, context.getString(R.string.turn_on), null));
            list.add(new ButtonActionInfo(2025, context.getString(R.string.turn_off), null));
        }
        list.add(new ButtonActionInfo(2026, context.getString(R.string.notification_settings), null));
        return new AppResponse(message, commandString, null, list, null);
    }
    
    public static AppResponse additionalAccountResponse(final Context context, final String commandString) {
        final ArrayList<ButtonActionInfo> list = new ArrayList<ButtonActionInfo>();
        list.add(new ButtonActionInfo(2023, context.getString(R.string.manage_accounts), null));
        return new AppResponse(context.getString(R.string.additional_account_available), commandString, null, list, null);
    }
    
    /**
     * A null or empty signature yields no_signature with button 2027 to configure one.
     */
    public static AppResponse signatureResponse(final Context context, final String commandString) {
        final EmailAccount defaultAccount = EmailAccount.getDefaultAccount(context);
        if (TextUtils.isEmpty((CharSequence)defaultAccount.getSignature())) {
            final ArrayList<ButtonActionInfo> list = new ArrayList<ButtonActionInfo>();
            list.add(new ButtonActionInfo(2027, context.getString(R.string.configure_signature), null));
            return new AppResponse(context.getString(R.string.no_signature), commandString, null, list, null);
        }
        // The button and the list entry share code 2027. The list entry's text is the stored
        // signature after HtmlEscaper.escape, Html.fromHtml and trim.
        final String signature = Html.fromHtml(HtmlEscaper.escape(defaultAccount.getSignature())).toString().trim();
        final ArrayList<ButtonActionInfo> buttons = new ArrayList<ButtonActionInfo>();
        buttons.add(new ButtonActionInfo(2027, context.getString(R.string.change_signature), null));
        final ArrayList<ListActionInfo> listActions = new ArrayList<ListActionInfo>();
        listActions.add(new ListActionInfo(2027, null, null, signature, null, null, null));
        return new AppResponse(context.getString(R.string.current_signature), commandString, null, buttons, listActions);
    }
    
    /**
     * Builds a current_sync_period message for the account lookback, called L here, and offers
     * buttons with code 2028. Each button carries its target value as a SYNC_WINDOW string extra.
     * Which values are offered depends on L and on syncOptions.emailLookback, called P here.
     */
    public static AppResponse syncPeriodResponse(final Context context, final String commandString) {
        final EmailAccount defaultAccount = EmailAccount.getDefaultAccount(context);
        final SyncOptions syncOptions = SyncOptions.forAccount(context, defaultAccount.id);
        final String template = context.getString(R.string.current_sync_period);
        final Object[] formatArgs = { null };
        formatArgs[0] = SyncPeriodFormatter.format(context, defaultAccount.getSyncLookback());
        String format = String.format(template, formatArgs);
        final ArrayList<ButtonActionInfo> list = new ArrayList<ButtonActionInfo>();
        // When L is 1, a P of 1 switches to the current_sync_period_max message with no buttons, a
        // P of 2 offers 2, and any other P offers 2 and 3.
        if (defaultAccount.getSyncLookback() == 1) {
            if (syncOptions.emailLookback == 1) {
                format = String.format(context.getString(R.string.current_sync_period_max), SyncPeriodFormatter.format(context, defaultAccount.getSyncLookback()));
            }
            else if (syncOptions.emailLookback == 2) {
                final int n = defaultAccount.getSyncLookback() + 1;
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("SYNC_WINDOW", String.valueOf(n));
                list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n), hashMap));
            }
            else {
                final int n2 = defaultAccount.getSyncLookback() + 1;
                final HashMap<String, String> hashMap2 = new HashMap<String, String>();
                hashMap2.put("SYNC_WINDOW", String.valueOf(n2));
                list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n2), hashMap2));
                final int n3 = defaultAccount.getSyncLookback() + 2;
                final HashMap<String, String> hashMap3 = new HashMap<String, String>();
                hashMap3.put("SYNC_WINDOW", String.valueOf(n3));
                list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n3), hashMap3));
            }
        }
        else if (defaultAccount.getSyncLookback() <= 1 || defaultAccount.getSyncLookback() >= 6) {
            final int n4 = defaultAccount.getSyncLookback() - 1;
            final HashMap<String, String> hashMap4 = new HashMap<String, String>();
            hashMap4.put("SYNC_WINDOW", String.valueOf(n4));
            list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n4), hashMap4));
            final int n5 = defaultAccount.getSyncLookback() - 2;
            final HashMap<String, String> hashMap5 = new HashMap<String, String>();
            hashMap5.put("SYNC_WINDOW", String.valueOf(n5));
            list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n5), hashMap5));
        }
        else if (syncOptions.emailLookback == defaultAccount.getSyncLookback()) {
            final int n6 = defaultAccount.getSyncLookback() - 1;
            final HashMap<String, String> hashMap6 = new HashMap<String, String>();
            hashMap6.put("SYNC_WINDOW", String.valueOf(n6));
            list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n6), hashMap6));
            if (defaultAccount.getSyncLookback() - 2 > 0) {
                final int n7 = defaultAccount.getSyncLookback() - 2;
                final HashMap<String, String> hashMap7 = new HashMap<String, String>();
                hashMap7.put("SYNC_WINDOW", String.valueOf(n7));
                list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n7), hashMap7));
            }
        }
        else {
            // When L is 2 to 5 and differs from P, it offers one step down and one step up; for
            // example, L = 3 and P = 5 offers 2 and 4.
            final int n8 = defaultAccount.getSyncLookback() - 1;
            final HashMap<String, String> hashMap8 = new HashMap<String, String>();
            hashMap8.put("SYNC_WINDOW", String.valueOf(n8));
            list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n8), hashMap8));
            final int n9 = defaultAccount.getSyncLookback() + 1;
            final HashMap<String, String> hashMap9 = new HashMap<String, String>();
            hashMap9.put("SYNC_WINDOW", String.valueOf(n9));
            list.add(new ButtonActionInfo(2028, SyncPeriodFormatter.format(context, n9), hashMap9));
        }
        return new AppResponse(format, commandString, null, list, null);
    }
    
    /**
     * Sets or clears bit 0x200000 in the account flags. 0xFFDFFFFF is the complement of that bit,
     * so all other flag bits are kept. The reply carries no command string.
     */
    public static String[] toggleAutoSync(final boolean enable, final String encryptionKey) {
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Toggle auto sync: " + enable);
        String message = null;
        final Context context = AppContext.getContext();
        final EmailAccount defaultAccount = EmailAccount.getDefaultAccount(context);
        final int flags = defaultAccount.flags;
        final ContentValues contentValues = new ContentValues();
        int newFlags;
        if (enable) {
            newFlags = (flags | 0x200000);
            message = context.getString(R.string.auto_sync_turned_on);
        }
        else {
            newFlags = (flags & 0xFFDFFFFF);
            message = context.getString(R.string.auto_sync_turned_off);
        }
        contentValues.put("flags", newFlags);
        defaultAccount.update(context, contentValues);
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Toggled auto sync: " + enable);
        return AssistantResponses.encodeLegacyResponse(AssistantResponses.newResponse(message, null), encryptionKey);
    }
    
    /**
     * Writes only 1 or 0 to notifyOnNewEmail, so turning notifications on from the favorites-only
     * value 2 sets them fully on.
     */
    public static String[] toggleNotifications(final boolean enable, final String encryptionKey) {
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Toggle notifications: " + enable);
        String message = null;
        final Context context = AppContext.getContext();
        final EmailAccount defaultAccount = EmailAccount.getDefaultAccount(context);
        final ContentValues contentValues = new ContentValues();
        if (enable) {
            contentValues.put("notifyOnNewEmail", 1);
            message = context.getString(R.string.notification_turned_on);
        }
        else {
            contentValues.put("notifyOnNewEmail", 0);
            message = context.getString(R.string.notification_turned_off);
        }
        defaultAccount.update(context, contentValues);
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Toggled notifications: " + enable);
        return AssistantResponses.encodeLegacyResponse(AssistantResponses.newResponse(message, null), encryptionKey);
    }
    
    public static void openManageAccounts() {
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Opening manage accounts settings");
        final Context context = AppContext.getContext();
        final android.content.Intent intent = new android.content.Intent(context, ManageAccountsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        // Failures are logged and swallowed, so callers get no signal.
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        }
        catch (Exception ex) {
            FileLogger.logError(EmailSettingsResponses.logTag, (Throwable)ex, "Exception in opening manage account activity");
        }
    }
    
    public static void openNotificationSettings() {
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Opening notifications settings");
        final Context context = AppContext.getContext();
        final Account2 defaultAccount = EmailAccount.getDefaultAccount(context);
        final android.content.Intent intent = AccountSettings.createIntent(context);
        // The settings screen is told which section to show through KEY_SHOW_NOTIFICATIONS and
        // which account through KEY_ACCOUNT_ID. Exceptions from startActivity are only logged.
        intent.putExtra("KEY_SHOW_NOTIFICATIONS", true);
        intent.putExtra("KEY_ACCOUNT_ID", defaultAccount.id);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        }
        catch (Exception ex) {
            FileLogger.logError(EmailSettingsResponses.logTag, (Throwable)ex, "Exception in opening manage account activity");
        }
    }
    
    public static void openSignatureSettings() {
        FileLogger.logInfo(EmailSettingsResponses.logTag, "Opening signature settings");
        final Context context = AppContext.getContext();
        final Account2 defaultAccount = EmailAccount.getDefaultAccount(context);
        final android.content.Intent intent = AccountSettings.createIntent(context);
        // Same launch as openNotificationSettings, but with KEY_SHOW_SIGNATURE selecting the
        // signature section.
        intent.putExtra("KEY_SHOW_SIGNATURE", true);
        intent.putExtra("KEY_ACCOUNT_ID", defaultAccount.id);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        }
        catch (Exception ex) {
            FileLogger.logError(EmailSettingsResponses.logTag, (Throwable)ex, "Exception in opening manage account activity");
        }
    }
}
