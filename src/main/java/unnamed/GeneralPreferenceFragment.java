/*
 * Shows the general mail settings screen, binding each checkbox and list entry to a
 * MailPreferences getter and setter. onAttach keeps the host activity, and onCreate inflates the
 * preference XML into a named shared-preferences file. onCreate then calls setupPreferences, which
 * needs both the activity and the inflated hierarchy. List entries are stored as entry indices,
 * except the swipe action, which is stored as its string. onPreferenceTreeClick handles action
 * entries that open dialogs or clear stored data, and onResume shows or hides entries depending on
 * device support.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

/**
 * Loads each preference from MailPreferences in setupPreferences and writes user changes back
 * in onPreferenceChange.
 */
public class GeneralPreferenceFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
   public static final String TAG = "aE";
   public CheckBoxPreference confirmDeletePref;
   public PreferenceCategory generalCategory;
   public ListPreference replyAutoAdvancePref;
   public ListPreference autoAdvancePref;
   public ListPreference textZoomPref;
   public ListPreference swipeActionPref;
   public ListPreference emailViewScrollPref;
   public CheckBoxPreference conversationViewPref;
   public CheckBoxPreference richTextEditorPref;
   public CheckBoxPreference replyAllPref;
   public CheckBoxPreference mimeMessagePref;
   public CheckBoxPreference senderImagePref;
   public CheckBoxPreference unstableNetworkPref;
   public CheckBoxPreference nativeDialerPref;
   /**
    * Loaded lazily from array resources on first use and then cached. The zoom array is indexed by
    * the stored zoom index, and the swipe array by a fixed position per action.
    */
   public CharSequence[] textZoomSummaries;
   public CharSequence[] swipeActionSummaries;
   /**
    * Assigned in setupPreferences, and every change handler writes through it, so it must be set
    * before any change or click arrives.
    */
   public MailPreferences settings;
   /**
    * Set in onAttach and used for resources, toasts, the content resolver and as the dialog host.
    */
   public Activity activity;

   public static String getLogTag() {
      return TAG;
   }

   @Override
   public int getTitleResId() {
      return R.string.general_preferences_title;
   }

   /**
    * Runs on BackgroundExecutor rather than the calling thread. The update has no selection, so it
    * sets errorCount to 0 on every row under the account URI, i.e. for all accounts.
    */
   public final void clearErrorCounts(final Context context) {
      BackgroundExecutor.runAsyncParallel(new Runnable() {
         @Override
         public void run() {
            FileLogger.logInfo(GeneralPreferenceFragment.getLogTag(), "Clearing error count for all accounts");
            ContentValues values = new ContentValues();
            values.put("errorCount", Integer.valueOf(0));
            context.getContentResolver().update(EmailAccount.ACCOUNT_URI, values, null, null);
         }
      });
   }

   public void setupPreferences() {
      this.settings = MailPreferences.getInstance(this.activity);
      this.generalCategory = (PreferenceCategory)this.findPreference("category_general_preferences");
      // With ordering-as-added off, children are placed by their order rather than by insertion.
      // This keeps entries that onResume re-adds from landing at the end.
      this.generalCategory.setOrderingAsAdded(false);
      this.replyAutoAdvancePref = (ListPreference)this.findPreference("reply_auto_advance");
      // List entries are selected by the stored index, so the XML entry order must match the
      // indices MailPreferences uses; e.g. a stored 1 selects the second entry.
      this.replyAutoAdvancePref.setValueIndex(this.settings.getReplyAutoAdvance());
      this.replyAutoAdvancePref.setOnPreferenceChangeListener(this);
      this.autoAdvancePref = (ListPreference)this.findPreference("auto_advance");
      this.autoAdvancePref.setValueIndex(this.settings.getAutoAdvance());
      this.autoAdvancePref.setOnPreferenceChangeListener(this);
      this.textZoomPref = (ListPreference)this.findPreference("text_zoom");
      this.textZoomPref.setValueIndex(this.settings.getTextZoom());
      this.textZoomPref.setOnPreferenceChangeListener(this);
      this.swipeActionPref = (ListPreference)this.findPreference("email_list_swipe_action");
      // No value is selected from settings for this list; only its summary is set later, through
      // updateSwipeActionSummary.
      this.swipeActionPref.setOnPreferenceChangeListener(this);
      this.conversationViewPref = (CheckBoxPreference)this.findPreference("enable_conversation_view");
      this.conversationViewPref.setChecked(this.settings.isConversationMode());
      this.conversationViewPref.setOnPreferenceChangeListener(this);
      this.richTextEditorPref = (CheckBoxPreference)this.findPreference("enable_rich_text_editor");
      this.richTextEditorPref.setChecked(this.settings.isRichTextEditorEnabled());
      this.richTextEditorPref.setOnPreferenceChangeListener(this);
      this.confirmDeletePref = (CheckBoxPreference)this.findPreference("confirm_on_delete_messages");
      this.confirmDeletePref.setChecked(this.settings.isConfirmDeleteEnabled());
      this.confirmDeletePref.setOnPreferenceChangeListener(this);
      this.emailViewScrollPref = (ListPreference)this.findPreference("email_view_scroll");
      this.emailViewScrollPref.setValueIndex(this.settings.getEmailViewScroll());
      this.emailViewScrollPref.setOnPreferenceChangeListener(this);

      // The reply entry may be missing from the inflated layout; findPreference then returns null,
      // replyAllPref stays null and binding is skipped. onPreferenceChange checks for that null.
      try {
         this.replyAllPref = (CheckBoxPreference)this.findPreference("reply");
         if (this.replyAllPref != null) {
            this.replyAllPref.setChecked(this.settings.isReplyAllEnabled());
            this.replyAllPref.setOnPreferenceChangeListener(this);
         }
      } catch (Exception e) {
         FileLogger.logError(TAG, new String[]{"ReplyAll option not avaible on tablets " + e});
      }

      this.senderImagePref = (CheckBoxPreference)this.findPreference("sender_image");
      this.senderImagePref.setChecked(this.settings.isSenderImageEnabled());
      this.senderImagePref.setOnPreferenceChangeListener(this);
      this.unstableNetworkPref = (CheckBoxPreference)this.findPreference("unstable_network_detection");
      this.unstableNetworkPref.setChecked(this.settings.isUnstableNetworkDetectionEnabled());
      this.unstableNetworkPref.setOnPreferenceChangeListener(this);
      this.mimeMessagePref = (CheckBoxPreference)this.findPreference("show_mime_message_option");
      this.mimeMessagePref.setChecked(this.settings.isShowMimeMessageOptionEnabled());
      this.mimeMessagePref.setOnPreferenceChangeListener(this);
      // Kept as plain references, not bound to settings, so onResume can remove them and later
      // re-add the same objects.
      this.batteryOptimizationsPref = this.findPreference("open_battery_optimizations");
      this.exactAlarmsPref = this.findPreference("open_exact_alarms");
      this.notificationPref = this.findPreference("show_notification");
      this.nativeDialerPref = (CheckBoxPreference)this.findPreference("allow_calls_from_native_dialer");
      this.nativeDialerPref.setChecked(this.settings.isNativeDialerCallsAllowed());
      this.nativeDialerPref.setOnPreferenceChangeListener(this);
      // Summaries are set only after all fields are found, because both helpers read the
      // preference fields and the settings.
      this.updateTextZoomSummary();
      this.updateSwipeActionSummary();
   }

   /**
    * Reads the zoom index back from settings rather than from the preference. An index outside the
    * array, e.g. -1, or 5 with a five-item array, sets a null summary and clears the text.
    */
   public final void updateTextZoomSummary() {
      int textZoom = this.settings.getTextZoom();
      if (this.textZoomSummaries == null) {
         this.textZoomSummaries = this.activity.getResources().getTextArray(ArrayResourceIds.general_preference_text_zoom_summary_array);
      }

      CharSequence summary = null;
      if (textZoom >= 0 && textZoom < this.textZoomSummaries.length) {
         summary = this.textZoomSummaries[textZoom];
      }

      this.textZoomPref.setSummary(summary);
   }

   /**
    * Compares the stored action string with the read, flag and move action strings and shows
    * summary 0, 1 or 2 respectively. Any other value leaves the current summary unchanged. The
    * summary array must hold at least three items.
    */
   public final void updateSwipeActionSummary() {
      String swipeAction = this.settings.getSwipeAction();
      Resources resources = this.activity.getResources();
      if (this.swipeActionSummaries == null) {
         this.swipeActionSummaries = resources.getTextArray(ArrayResourceIds.listEmailSwipeAction);
      }

      if (resources.getString(R.string.action_read).equals(swipeAction)) {
         this.swipeActionPref.setSummary(this.swipeActionSummaries[0]);
      } else if (resources.getString(R.string.action_flag).equals(swipeAction)) {
         this.swipeActionPref.setSummary(this.swipeActionSummaries[1]);
      } else if (resources.getString(R.string.action_move).equals(swipeAction)) {
         this.swipeActionPref.setSummary(this.swipeActionSummaries[2]);
      }
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Stored here because onAttach runs before onCreate, where setupPreferences first reads it.
      this.activity = activity;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must come before addPreferencesFromResource so that the inflated preferences read from and
      // persist to this file instead of the default one.
      this.getPreferenceManager().setSharedPreferencesName("AndroidMail.Main");
      this.addPreferencesFromResource(PreferenceIds.general_preferences);
      // Runs last because findPreference only finds keys once the XML has been inflated.
      this.setupPreferences();
   }

   /**
    * Dispatches on the key. Returning true lets the framework persist the value and update the
    * widget, while false rejects the change. List values arrive as Strings and, except for the
    * swipe action, are converted to entry indices before storing. Checkbox values arrive as
    * Boolean.
    */
   @Override
   public boolean onPreferenceChange(Preference preference, Object newValue) {
      String key = preference.getKey();
      if ("reply_auto_advance".equals(key)) {
         this.settings.setReplyAutoAdvance(this.replyAutoAdvancePref.findIndexOfValue((String)newValue));
         return true;
      } else if ("auto_advance".equals(key)) {
         this.settings.setAutoAdvance(this.autoAdvancePref.findIndexOfValue((String)newValue));
         return true;
      } else if ("text_zoom".equals(key)) {
         // The setting is written before updateTextZoomSummary, which reads it back from settings;
         // in the reverse order the summary would show the previous zoom.
         this.settings.setTextZoom(this.textZoomPref.findIndexOfValue((String)newValue));
         this.updateTextZoomSummary();
         return true;
      } else if ("email_list_swipe_action".equals(key)) {
         // Same order as for text zoom: the summary helper reads the value just saved.
         this.settings.setSwipeAction((String)newValue);
         this.updateSwipeActionSummary();
         return true;
      } else if ("enable_conversation_view".equals(key)) {
         this.settings.setConversationViewEnabled((Boolean)newValue);
         return true;
      } else if ("enable_rich_text_editor".equals(key)) {
         this.settings.setRichTextEditorEnabled((Boolean)newValue);
         return true;
      } else if ("show_mime_message_option".equals(key)) {
         this.settings.setShowMimeMessageOptionEnabled((Boolean)newValue);
         return true;
      } else if ("confirm_on_delete_messages".equals(key)) {
         this.settings.setConfirmDeleteEnabled((Boolean)newValue);
         return true;
      } else if ("allow_calls_from_native_dialer".equals(key)) {
         this.settings.setNativeDialerCallsAllowed((Boolean)newValue);
         return true;
      } else if ("reply".equals(key)) {
         // If the reply entry was not found during setup, the change is rejected and nothing is
         // stored.
         if (this.replyAllPref != null) {
            this.settings.setReplyAllEnabled((Boolean)newValue);
            return true;
         } else {
            return false;
         }
      } else if ("sender_image".equals(key)) {
         this.settings.setSenderImageEnabled((Boolean)newValue);
         return true;
      } else if ("unstable_network_detection".equals(key)) {
         Boolean enabled = (Boolean)newValue;
         this.settings.setUnstableNetworkDetectionEnabled(enabled);
         // Turning detection off also resets every account's error count in the background;
         // turning it on leaves the counts as they are.
         if (!enabled) {
            this.clearErrorCounts(this.activity);
         }

         return true;
      } else if ("email_view_scroll".equals(key)) {
         this.settings.setEmailViewScroll(this.emailViewScrollPref.findIndexOfValue((String)newValue));
         return true;
      } else {
         // Unknown keys are rejected, so the framework does not persist their values.
         return false;
      }
   }

   /**
    * Returns false without acting when the fragment has no activity. Clear and dialog entries
    * return true once handled. The resize-threshold and notification entries open their UI but
    * still return false, so the default click handling also runs.
    */
   @Override
   public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
      if (this.activity == null) {
         return false;
      } else {
         String key = preference.getKey();
         if (key != null && key.equals("clear_trusted_senders")) {
            this.settings.clearTrustedSenders();
            Toast.makeText(this.activity, R.string.trusted_senders_cleared, Toast.LENGTH_SHORT).show();
            return true;
         } else {
            if (key != null && key.equals("clear_default_attachment_apps")) {
               IntentHelper.clearDefaultApps(this.activity);
               Toast.makeText(this.activity, R.string.clear_default_attachment_apps, Toast.LENGTH_SHORT).show();
               return true;
            } else if (key != null && key.equals("clear_user_cert_overrides")) {
               try {
                  ContentResolver resolver = this.activity.getContentResolver();
                  // With no selection, every stored certificate override and hostname override is
                  // deleted. The in-memory trusted host list is then reset so it matches the
                  // emptied stores.
                  resolver.delete(Account2.CertStore.CONTENT_URI, (String)null, (String[])null);
                  resolver.delete(Account2.HostnameStore.CONTENT_URI, (String)null, (String[])null);
                  CertHostnameVerifier.setTrustedHosts(null);
               } catch (Exception e) {
                  FileLogger.logError(TAG, new String[]{"Unable to clear cert overrides " + e});
               }

               // The toast appears even if the deletion threw, because the catch only logs.
               Toast.makeText(this.activity, R.string.user_cert_overrides_cleared, Toast.LENGTH_SHORT).show();
               return true;
            } else {
               if (key != null && key.equals("open_battery_optimizations")) {
                  // The cast requires the host to be a BaseActivity2; any other host throws
                  // ClassCastException here.
                  BatteryOptimizationDialog.show(((BaseActivity2)this.activity).getSupportFragmentManager());
                  return true;
               }

               if (key != null && key.equals("open_exact_alarms")) {
                  ExactAlarmDialogHelper.show(((BaseActivity2)this.activity).getSupportFragmentManager());
                  return true;
               }

               if (key != null && key.equals("image_resize_threshold")) {
                  // false opens the attachment threshold dialog, while true opens the inline-image
                  // one below.
                  ResizeThresholdDialog.showInline(((BaseActivity2)this.activity).getSupportFragmentManager(), false);
               } else if (key != null && key.equals("inline_image_resize_threshold")) {
                  ResizeThresholdDialog.showInline(((BaseActivity2)this.activity).getSupportFragmentManager(), true);
               } else if (key != null && key.equals("show_notification")) {
                  CollectionUtils.openNotificationSettings(this.activity);
               }
            }

            return false;
         }
      }
   }

   /**
    * Set in setupPreferences while the entries are still in the hierarchy. They are kept while
    * detached so onResume can restore them.
    */
   public Preference batteryOptimizationsPref;
   public Preference exactAlarmsPref;
   public Preference notificationPref;

   // Adds or removes the optional entries depending on whether the device supports them
   @Override
   public void onResume() {
      super.onResume();
      // Presence is checked first, so an entry is removed only if it is present and added only if
      // it is absent, which avoids duplicates. For example, on a supported device with the entry
      // already shown, nothing changes.
      boolean present = generalCategory.findPreference("open_battery_optimizations") != null;
      if (!CollectionUtils.isBatteryOptimizationSupported(activity) && present) {
         generalCategory.removePreference(batteryOptimizationsPref);
      } else if (CollectionUtils.isBatteryOptimizationSupported(activity) && !present) {
         generalCategory.addPreference(batteryOptimizationsPref);
      }

      present = generalCategory.findPreference("show_notification") != null;
      // Unlike the other two checks, notification support is decided without the activity.
      if (!CollectionUtils.isNotificationSupported() && present) {
         generalCategory.removePreference(notificationPref);
      } else if (CollectionUtils.isNotificationSupported() && !present) {
         generalCategory.addPreference(notificationPref);
      }

      present = generalCategory.findPreference("open_exact_alarms") != null;
      if (!CollectionUtils.isExactAlarmSupported(activity) && present) {
         generalCategory.removePreference(exactAlarmsPref);
      } else if (CollectionUtils.isExactAlarmSupported(activity) && !present) {
         generalCategory.addPreference(exactAlarmsPref);
      }
   }
}
