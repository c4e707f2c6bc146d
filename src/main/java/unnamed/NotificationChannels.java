/*
 * Keeps the app's Android notification channel groups and channels in step with its email accounts
 * on Android 8.0 and later. A sync fetches the current groups and channels once. It creates the
 * general group with its calendar and info channels, then for each account creates the account's
 * group and enables or deletes its mail, favorites, subject-line and tasks channels. A full sync
 * then deletes groups whose account is gone. Ids are built from a fixed prefix, a channel code and
 * the email address, and the find helpers look ids up in the fetched lists rather than asking the
 * system again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannels {
  public static final String TAG = "F40";

  public static String buildChannelId(String emailAddress, String channelCode) {
    String id = "MAAS360PIMCHANNEL_" + channelCode;
    if (emailAddress != null) {
      id += "_" + emailAddress;
    }
    return id;
  }

  /**
   * A null address yields the GENERAL group id, the same id getGeneralGroupId returns, so an
   * account with a null address would share the general group.
   */
  public static String getAccountGroupId(String emailAddress) {
    return "MAAS360PIMGROUP_" + (emailAddress == null ? "GENERAL" : emailAddress);
  }

  public static String getCalendarChannelId() {
    return buildChannelId(null, "CALENDAR");
  }

  public static String getCalendarLowChannelId() {
    return buildChannelId(null, "CALENDAR_LOW");
  }

  public static String getMailChannelId(String emailAddress) {
    return buildChannelId(emailAddress, "MAIL");
  }

  public static String getFavoriteChannelId(String emailAddress) {
    return buildChannelId(emailAddress, "FAVORITE");
  }

  public static String getSubjectLineChannelId(String emailAddress) {
    return buildChannelId(emailAddress, "SUBJECT_LINE");
  }

  public static String getTasksChannelId(String emailAddress) {
    return buildChannelId(emailAddress, "TASKS");
  }

  public static String getGeneralGroupId() {
    return getAccountGroupId(null);
  }

  /**
   * Creates or renames the account's group, then enables or deletes each of its four channels from
   * the account's settings. The groups and channels lists are the caller's snapshot and are not
   * refreshed after these changes.
   */
  public static void updateAccountChannels(Context context,
      NotificationManager notificationManager,
      List<NotificationChannelGroup> groups,
      List<NotificationChannel> channels,
      EmailAccount account) {
    String accountGroupId = getAccountGroupId(account.emailAddress);
    Initializers.init();
    createOrUpdateChannelGroup(notificationManager, groups, NotificationGroupFactory.create(accountGroupId,
        account.emailAddress));

    // The mail channel is always enabled; its vibration follows whether bit value 2 is set in
    // account.flags.
    ensureChannel(notificationManager, channels, getMailChannelId(account.emailAddress),
        context.getString(R.string.notif_channel_email), getAccountGroupId(account.emailAddress),
        NotificationManager.IMPORTANCE_DEFAULT,
        true,
        account.ringtoneUri,
        (account.flags & 2) != 0);

    // The favorites channel exists only while favoriteSettings is true; when false, ensureChannel
    // deletes it if it is in the snapshot.
    ensureChannel(notificationManager, channels, getFavoriteChannelId(account.emailAddress),
        context.getString(R.string.notif_channel_favorites),
        getAccountGroupId(account.emailAddress),
        NotificationManager.IMPORTANCE_DEFAULT,
        account.favoriteSettings,
        account.favoriteRingtoneUri,
        account.favoriteVibrate);

    // Same rule as favorites, driven by subjectSettings.
    ensureChannel(notificationManager, channels, getSubjectLineChannelId(account.emailAddress),
        context.getString(R.string.notif_channel_subject_line),
        getAccountGroupId(account.emailAddress),
        NotificationManager.IMPORTANCE_DEFAULT,
        account.subjectSettings,
        account.subjectRingtoneUri,
        account.subjectVibrate);

    // The tasks channel is kept only when isNonEwsAccount is true and the server name, lower-cased
    // in the default locale, contains the fixed substring; otherwise it is deleted. It reuses the
    // mail channel's ringtone and vibration bit.
    ensureChannel(notificationManager, channels, getTasksChannelId(account.emailAddress),
        context.getString(R.string.notif_channel_tasks),
        getAccountGroupId(account.emailAddress),
        NotificationManager.IMPORTANCE_DEFAULT,
        account.isNonEwsAccount()
            && !TextUtils.isEmpty(account.serverName)
            && account.serverName.toLowerCase().contains("microsoft"),
        account.ringtoneUri,
        (account.flags & 2) != 0);
  }

  /**
   * Creates the general group, the two calendar channels shared by all accounts and the M360INFO
   * channel.
   */
  public static void ensureGeneralChannels(Context context,
      NotificationManager notificationManager,
      List<NotificationChannelGroup> groups, List<NotificationChannel> channels) {
    String generalGroupId = getGeneralGroupId();
    Initializers.init();
    createOrUpdateChannelGroup(notificationManager, groups,
        NotificationGroupFactory.create(generalGroupId, context.getString(R.string.notif_channel_general_group)));

    String calendarAlerts = null;
    boolean calendarVibrate = false;
    // Calendar preferences are read only when the calendar channel does not exist yet, to seed its
    // sound and vibration on first creation. When it exists, null and false are passed, and
    // createOrUpdateChannel leaves a channel with an unchanged name untouched.
    if (notificationManager.getNotificationChannel(getCalendarChannelId()) == null) {
      SharedPreferences calendarSharedPreferences = context.getSharedPreferences(
          "com.zalrenex.maas360.calendar_preferences",
          Context.MODE_PRIVATE);
      calendarAlerts = calendarSharedPreferences.getString(
          "preferences_alerts_ringtone",
          null);
      calendarVibrate = calendarSharedPreferences.getBoolean(
          "preferences_alerts_vibrate",
          false);
    }

    ensureChannel(notificationManager,
        channels,
        getCalendarChannelId(),
        context.getString(R.string.notif_channel_calendar),
        generalGroupId,
        NotificationManager.IMPORTANCE_DEFAULT,
        true,
        calendarAlerts,
        calendarVibrate);
    // The low calendar channel uses IMPORTANCE_MIN with no sound and vibration turned off.
    ensureChannel(notificationManager,
        channels,
        getCalendarLowChannelId(),
        context.getString(R.string.notif_channel_calendar_low),
        generalGroupId,
        NotificationManager.IMPORTANCE_MIN,
        true,
        null,
        false);
    // The follow-up, summary, error and lock-state notifications' channel
    NotificationHelper2.createChannel(notificationManager, "M360INFO",
        context.getString(R.string.notif_channel_info), NotificationManager.IMPORTANCE_DEFAULT);
  }

  public static void deleteStaleGroups(Context context, NotificationManager notificationManager,
      List<NotificationChannelGroup> groups,
      List<EmailAccount> accounts) {
    Set<String> accountGroups = new HashSet<>();
    for (EmailAccount account : accounts) {
      accountGroups.add(getAccountGroupId(account.emailAddress));
    }

    for (NotificationChannelGroup group : groups) {
      if (!TextUtils.equals(group.getId(), getGeneralGroupId())
          && !accountGroups.contains(group.getId())) {
        FileLogger.logInfo(TAG,
            "Group " + group + " belongs to a deleted account. Removing.");
        notificationManager.deleteNotificationChannelGroup(group.getId());
      }
    }
  }

  public static final NotificationManager getNotificationManager(Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Opens the system settings screen for one channel, or for the whole app when channelId is null,
   * and does nothing below Android 8.0. The package name is added in both cases so the screen
   * knows which app to show.
   */
  public static final void openChannelSettings(Activity context, String channelId) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }

    Intent intent;
    if (channelId != null) {
      intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
      intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
    } else {
      // Show the app's notification settings.
      intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
    }

    intent.putExtra(Settings.EXTRA_APP_PACKAGE,
        context.getApplicationContext().getPackageName());
    context.startActivity(intent);
  }

  /**
   * Where NotificationPermissions.isRequired is true, channels are synced only once the permission
   * is granted, with onPermissionGranted called first; without the permission it logs and returns
   * without touching any channel.
   */
  public static void createChannels(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }
    if (NotificationPermissions.isRequired()) {
      if (!NotificationPermissions.isGranted()) {
        FileLogger
            .logInfo(TAG, "Android 13 Permission is not there, so channel is not created");
        return;
      }
      NotificationPermissions.onPermissionGranted(context);
      syncAllChannels(context);
    } else {
      syncAllChannels(context);
    }
  }

  /**
   * Syncs the general channels and a single account's channels; unlike syncAllChannels, it never
   * deletes stale groups.
   */
  public static void syncAccountChannels(Context context, EmailAccount emailAccount) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }

    FileLogger
        .logInfo(TAG, "Synchronizing notification channels for account ", emailAccount.emailAddress);

    final NotificationManager notificationManager = getNotificationManager(context);

    // The lists are read once and passed down, so both ensure steps compare against the state from
    // before this sync.
    List<NotificationChannelGroup> notificationChannelGroupList =
        notificationManager.getNotificationChannelGroups();
    List<NotificationChannel> notificationChannelList =
        notificationManager.getNotificationChannels();

    ensureGeneralChannels(context,
        notificationManager,
        notificationChannelGroupList,
        notificationChannelList);

    updateAccountChannels(context,
        notificationManager,
        notificationChannelGroupList,
        notificationChannelList,
        emailAccount);
  }

  /**
   * Order matters: general channels first, then each account, then stale-group removal.
   * deleteStaleGroups gets the group snapshot from before this run, so groups created above are
   * never candidates, and it uses the same account list used for creation.
   */
  public static void syncAllChannels(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }

    FileLogger.logInfo(TAG, "Synchronizing all notification channels.");

    final NotificationManager notificationManager = getNotificationManager(context);

    List<NotificationChannelGroup> notificationChannelGroupList =
        notificationManager.getNotificationChannelGroups();
    List<NotificationChannel> notificationChannelList =
        notificationManager.getNotificationChannels();

    ensureGeneralChannels(context,
        notificationManager,
        notificationChannelGroupList,
        notificationChannelList);

    List<EmailAccount> emailAccounts = EmailAccount.getAllAccounts(context);
    for (EmailAccount emailAccount : emailAccounts) {
      updateAccountChannels(context,
          notificationManager,
          notificationChannelGroupList,
          notificationChannelList,
          emailAccount);
    }

    deleteStaleGroups(context, notificationManager, notificationChannelGroupList, emailAccounts);
  }

  /**
   * Returns one line per channel from NotificationChannel.toString, or an empty string below
   * Android 8.0 or when the app has no channels.
   */
  public static String dumpChannels(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return "";
    }

    List<NotificationChannel> channels =
        getNotificationManager(context).getNotificationChannels();
    StringBuffer buffer = new StringBuffer();
    for (NotificationChannel channel : channels) {
      buffer.append(channel);
      buffer.append("\n");
    }

    return buffer.toString();
  }

  /**
   * Creates the channel when its id is absent from the snapshot or its name differs. A channel
   * with the same id and name is left alone, so a changed sound, vibration or group does not reach
   * an existing channel through this method.
   */
  public static void createOrUpdateChannel(NotificationManager notificationManager,
      List<NotificationChannel> channels,
      NotificationChannel channel) {
    NotificationChannel currentChannel = findChannel(channels, channel.getId());

    if (currentChannel == null
        || !TextUtils.equals(currentChannel.getName(), channel.getName())) {
      FileLogger.logInfo(TAG, "Creating channel " + channel);
      notificationManager.createNotificationChannel(channel);
    }
  }

  public static void createOrUpdateChannelGroup(NotificationManager notificationManager,
      List<NotificationChannelGroup> channelGroups,
      NotificationChannelGroup newGroup) {
    NotificationChannelGroup currentGroup = findChannelGroup(channelGroups, newGroup.getId());
    if (currentGroup == null
        || !TextUtils.equals(currentGroup.getName(), newGroup.getName())) {
      // Only create if missing or if the name has changed.
      FileLogger.logInfo(TAG,
          "Group " + newGroup + " doesn't exist or has a different name, creating");
      notificationManager.createNotificationChannelGroup(newGroup);
    }
  }

  /**
   * Deletes by id only when the id appears in the snapshot list; a channel created earlier in the
   * same sync is not in that list and so is not deleted here.
   */
  public static void deleteChannel(NotificationManager notificationManager,
      List<NotificationChannel> channels, NotificationChannel channel) {
    NotificationChannel currentChannel = findChannel(channels, channel.getId());

    if (currentChannel != null) {
      FileLogger.logInfo(TAG, "Deleting channel " + channel);
      notificationManager.deleteNotificationChannel(channel.getId());
    }
  }

  /**
   * Linear search returning the first channel whose id matches, or null; TextUtils.equals lets a
   * null id match only a null id.
   */
  public static NotificationChannel findChannel(List<NotificationChannel> channels, String id) {
    for (NotificationChannel channel : channels) {
      if (TextUtils.equals(channel.getId(), id)) {
        return channel;
      }
    }

    return null;
  }

  public static NotificationChannelGroup findChannelGroup(List<NotificationChannelGroup> channels,
      String id) {
    for (NotificationChannelGroup channel : channels) {
      if (TextUtils.equals(channel.getId(), id)) {
        return channel;
      }
    }

    return null;
  }

  /**
   * Builds a fresh channel object from the arguments on every call. When enabled, it sets sound,
   * vibration, lights and group and then creates or renames the channel; when disabled, only the
   * id is used, to delete it.
   */
  public static void ensureChannel(NotificationManager notificationManager,
      List<NotificationChannel> channels,
      String channelId,
      String channelName,
      String groupId,
      int importance,
      boolean enabled,
      String soundUri,
      boolean vibrate) {
    NotificationChannel notificationChannel = NotificationChannelFactory.create(
        channelId,
        channelName,
        importance);

    if (enabled) {
      // Only set a sound when one is given.
      if (!TextUtils.isEmpty(soundUri)) {
        try {
          notificationChannel.setSound(Uri.parse(soundUri), null);
        } catch (Exception e) {
          FileLogger.logError(TAG, "Could not parse URI for notifications migration: ",
              soundUri + " for channelId: " + channelId);
        }
      }
      notificationChannel.enableVibration(vibrate);
      notificationChannel.enableLights(true);
      notificationChannel.setGroup(groupId);

      createOrUpdateChannel(notificationManager, channels,
          notificationChannel);
    } else {
      // If the channel is not enabled, delete it!
      deleteChannel(notificationManager, channels, notificationChannel);
    }
  }

  /**
   * A missing channel or group counts as visible, so this returns false only when the account
   * group is blocked (checked from Android 9, where getNotificationChannelGroup exists) or the
   * tasks channel's importance is IMPORTANCE_NONE. Example: a channel with IMPORTANCE_NONE gives
   * false, while no channel and no group gives true.
   */
  @TargetApi(Build.VERSION_CODES.P)
  public static boolean shouldShowTaskNotification(Context context, String emailAddress) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // Let it go through.
      return true;
    }

    boolean groupIsVisible = true;
    boolean channelIsVisible = true;

    final NotificationManager notificationManager = getNotificationManager(context);

    NotificationChannel taskChannel =
        notificationManager.getNotificationChannel(getTasksChannelId(emailAddress));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      NotificationChannelGroup accountGroup =
          notificationManager.getNotificationChannelGroup(getAccountGroupId(emailAddress));
      if (accountGroup != null) {
        groupIsVisible = !accountGroup.isBlocked();
      }
    }

    if (taskChannel != null) {
      channelIsVisible =
          (taskChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
    }

    if (!groupIsVisible || !channelIsVisible) {
      FileLogger.logInfo(TAG, "Not showing task notification because "
          + "groupIsVisible=" + groupIsVisible + " "
          + "channelIsVisible=" + channelIsVisible);
      return false;
    }
    return true;
  }
}
