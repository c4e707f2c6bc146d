/*
 * Shows and edits one email account's notification settings on a preference screen, then writes
 * them back to the account's stored record. onCreate loads the account, either from saved state or
 * by id. It copies the account's values into the preferences and the shared preferences, and
 * attaches change listeners. Each listener updates its row's summary or checked state and sets the
 * shared changed flag. setNotifyMode adds or removes whole categories by mode, and two helpers add
 * or remove rows within the favorite and subject categories. On pause, saveChanges copies the
 * preference values into the account and updates it with one ContentValues, but only when changed
 * is set.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

/**
 * Also registered as a click listener through the interface, but its own onPreferenceClick
 * consumes nothing, and the individual rows use their own click listeners.
 */
public class AccountNotificationFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    public static final String LOG_TAG = "O40";

    /**
     * Comes from the saved instance state on recreation, so edits made directly on it, such as the
     * separate-settings switches on Android O and later, survive recreation before they are saved.
     */
    public EmailAccount account;
    /**
     * Taken from AppContext rather than the activity, so ringtone lookups and the account update
     * in saveChanges do not depend on the activity being attached.
     */
    public Context context;

    public PreferenceCategory defaultCategory;
    public PreferenceCategory favoriteCategory;
    public PreferenceCategory additionalCategory;
    public ListPreference emailNotifyPref;
    public RingtonePreference ringtonePref;
    public CheckBoxPreference vibratePref;
    public CheckBoxPreference separateFavoritesPref;
    public CheckBoxPreference separateSubjectPref;
    public Preference manageEmailNotificationsPref;
    public Preference manageFavoritesNotificationsPref;
    public Preference manageSubjectNotificationsPref;
    public RingtonePreference favoriteRingtonePref;
    public CheckBoxPreference favoriteVibratePref;
    public CheckBoxPreference favoritePersistentPref;
    public RingtonePreference subjectRingtonePref;
    public CheckBoxPreference subjectVibratePref;
    public CheckBoxPreference subjectPersistentPref;
    public PreferenceScreen subjectLineStringsPref;
    public CheckBoxPreference notifyAllNewEmailsPref;

    /**
     * These three label strings are used as the stored values of the notify list. parseNotifyMode
     * and formatNotifyMode map them to the mode numbers 0, 1 and 2.
     */
    public String notifyOffLabel;
    public String notifyOnLabel;
    public String notifyFavoritesLabel;

    /**
     * Dirty flag. Every change listener sets it. saveChanges writes only when it is true and
     * clears it after the update.
     */
    public boolean changed;

    /**
     * Shared by the persistent checkboxes and the notify-all checkbox. Returning true lets the
     * framework store the new value, and saveChanges later reads it back from the shared
     * preferences.
     */
    public final Preference.OnPreferenceChangeListener persistentChangeListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    changed = true;
                    return true;
                }
            };

    /**
     * Converts an older string setting into the boolean key, only when the boolean key is absent.
     * A missing old value reads as an empty string and becomes false, so only "always" yields
     * true.
     */
    public final void migrateVibrateSetting() {
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (!sharedPreferences.contains("account_settings_vibrate")) {
            boolean vibrate = "always".equals(sharedPreferences.getString("account_settings_vibrate_when", ""));
            sharedPreferences.edit().putBoolean("account_settings_vibrate", vibrate).apply();
        }
    }

    /**
     * True when the list holds any value other than the off label, so both the "on" and the
     * "favorites" modes count as notifications on in the flags word.
     */
    public final boolean hasEmailNotifyValue() {
        return emailNotifyPref.getValue() != null && !emailNotifyPref.getValue().equals(notifyOffLabel);
    }

    /**
     * Unknown, null or missing labels fall back to 0, the same number as off. For example, a
     * stored value that matches no current label is saved as mode 0.
     */
    public final int parseNotifyMode(String label) {
        if (notifyOffLabel.equals(label)) {
            return 0;
        }
        if (notifyOnLabel.equals(label)) {
            return 1;
        }
        if (notifyFavoritesLabel.equals(label)) {
            return 2;
        }
        return 0;
    }

    /**
     * Inverse of parseNotifyMode: 1 gives the on label, 2 the favorites label, and any other
     * number, including negative ones, gives the off label.
     */
    public final String formatNotifyMode(int mode) {
        if (mode != 1) {
            if (mode != 2) {
                return notifyOffLabel;
            }
            return notifyFavoritesLabel;
        }
        return notifyOnLabel;
    }

    /**
     * Does nothing unless a listener has set changed. Most values are read from the shared
     * preferences rather than from the preference objects, because the listeners that return true
     * leave the framework to store the value there.
     */
    public final void saveChanges() {
        if (changed) {
            // bit 0: notifications on, bit 1: vibrate, bit 24: notify on all new emails
            int flags = account.getFlags() & 0xfefffffc | (hasEmailNotifyValue() ? 1 : 0)
                    | (notifyAllNewEmailsPref.isChecked() ? 0x1000000 : 0);
            // vibratePref can still be non-null after being removed from its category, so its
            // checked state is read either way. Only a null field skips bit 1.
            CheckBoxPreference vibrate = vibratePref;
            if (vibrate != null && vibrate.isChecked()) {
                flags |= 2;
            }
            // Ringtone URIs are only in the shared preferences, written by onCreate and by each
            // ringtone listener, so they are read from there. A key that was never written gives
            // null.
            SharedPreferences prefs = ringtonePref.getPreferenceManager().getSharedPreferences();
            account.setRingtoneUri(prefs.getString("account_ringtone", null));
            // The title comes from the summary that the ringtone listener sets. A null summary
            // leaves the account's previous title in place.
            if (ringtonePref.getSummary() != null) {
                account.setRingtoneTitle(ringtonePref.getSummary().toString());
            }
            account.setFavoriteRingtoneUri(prefs.getString("favorite_settings_ringtone", null));
            if (favoriteRingtonePref.getSummary() != null) {
                account.setFavoriteRingtoneTitle(favoriteRingtonePref.getSummary().toString());
            }
            account.setFavoriteVibrate(prefs.getBoolean("favorite_settings_vibrate", false));
            // favoriteSettings and subjectSettings are stored below as the integers 1 and 0, while
            // the vibrate and persistent values are put in as Boolean objects.
            account.setFavoriteSettings(prefs.getBoolean("account_notify_separate_settings_for_favorites", false));
            account.setFavoritePersistent(prefs.getBoolean("favorite_settings_persistent", false));
            account.setSubjectRingtoneUri(prefs.getString("subject_line_settings_ringtone", null));
            if (subjectRingtonePref.getSummary() != null) {
                account.setSubjectRingtoneTitle(subjectRingtonePref.getSummary().toString());
            }
            account.setSubjectVibrate(prefs.getBoolean("subject_line_settings_vibrate", false));
            account.setSubjectSettings(prefs.getBoolean("account_notify_separate_settings_for_subject", false));
            account.setSubjectPersistent(prefs.getBoolean("subject_line_settings_persistent", false));
            // The notify mode is parsed from the stored list label. A missing key defaults to the
            // off label, which gives mode 0.
            account.setNotifyOnNewEmail(parseNotifyMode(prefs.getString("account_email_notify", notifyOffLabel)));
            // Flags are set after all other setters, so the word built above is the one written.
            // Example: old flags 0x1000007 masked to 0x4, with notifications on becomes 0x5, and
            // with vibrate checked becomes 0x7. Bit 24 stays clear if notify-all is unchecked.
            account.setFlags(flags);
            ContentValues values = new ContentValues();
            values.put("ringtoneUri", account.ringtoneUri);
            values.put("flags", Integer.valueOf(account.flags));
            values.put("notifyOnNewEmail", Integer.valueOf(account.notifyOnNewEmail));
            values.put("favoriteSettings", Integer.valueOf(account.favoriteSettings ? 1 : 0));
            values.put("favoriteRingtoneUri", account.favoriteRingtoneUri);
            values.put("ringtoneTitle", account.ringtoneTitle);
            values.put("favoriteRingtoneTitle", account.favoriteRingtoneTitle);
            values.put("favoriteVibrate", Boolean.valueOf(account.favoriteVibrate));
            values.put("subjectSettings", Integer.valueOf(account.subjectSettings ? 1 : 0));
            values.put("subjectRingtoneUri", account.subjectRingtoneUri);
            values.put("subjectRingtoneTitle", account.subjectRingtoneTitle);
            values.put("subjectVibrate", Boolean.valueOf(account.subjectVibrate));
            values.put("favoritePersistent", Boolean.valueOf(account.favoritePersistent));
            values.put("subjectPersistent", Boolean.valueOf(account.subjectPersistent));
            // One update carries every column at once, and changed is cleared only after that call
            // returns.
            account.update(context, values);
            changed = false;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.account_settings_notify_label;
    }

    /**
     * From Android O on, the favorite ringtone and vibrate rows are always removed and replaced by
     * the channel-settings button. Below O the button is always removed. Each add or remove first
     * checks findPreference, so repeated calls neither duplicate nor fail on absent rows.
     */
    public final void setFavoriteSectionVisible(boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (favoriteCategory.findPreference("favorite_settings_ringtone") != null) {
                favoriteCategory.removePreference(favoriteRingtonePref);
            }
            if (favoriteCategory.findPreference("favorite_settings_vibrate") != null) {
                favoriteCategory.removePreference(favoriteVibratePref);
            }
            if (visible) {
                if (favoriteCategory.findPreference("account_settings_manage_favorites_notifications") == null) {
                    favoriteCategory.addPreference(manageFavoritesNotificationsPref);
                }
                // The persistent row is shown whenever the section is visible, on every API level.
                if (favoriteCategory.findPreference("favorite_settings_persistent") == null) {
                    favoriteCategory.addPreference(favoritePersistentPref);
                }
            } else {
                if (favoriteCategory.findPreference("account_settings_manage_favorites_notifications") != null) {
                    favoriteCategory.removePreference(manageFavoritesNotificationsPref);
                }
                if (favoriteCategory.findPreference("favorite_settings_persistent") != null) {
                    favoriteCategory.removePreference(favoritePersistentPref);
                }
            }
        } else {
            if (favoriteCategory.findPreference("account_settings_manage_favorites_notifications") != null) {
                favoriteCategory.removePreference(manageFavoritesNotificationsPref);
            }
            if (visible) {
                if (favoriteCategory.findPreference("favorite_settings_ringtone") == null) {
                    favoriteCategory.addPreference(favoriteRingtonePref);
                }
                if (favoriteCategory.findPreference("favorite_settings_vibrate") == null) {
                    favoriteCategory.addPreference(favoriteVibratePref);
                }
                if (favoriteCategory.findPreference("favorite_settings_persistent") == null) {
                    favoriteCategory.addPreference(favoritePersistentPref);
                }
            } else {
                if (favoriteCategory.findPreference("favorite_settings_ringtone") != null) {
                    favoriteCategory.removePreference(favoriteRingtonePref);
                }
                if (favoriteCategory.findPreference("favorite_settings_vibrate") != null) {
                    favoriteCategory.removePreference(favoriteVibratePref);
                }
                if (favoriteCategory.findPreference("favorite_settings_persistent") != null) {
                    favoriteCategory.removePreference(favoritePersistentPref);
                }
            }
        }
    }

    /**
     * The number matches parseNotifyMode: 0 removes all three categories, 1 adds all three, and 2
     * drops only the default category. Any other number leaves the screen as it is. A null
     * category field is skipped rather than added or removed.
     */
    public final void setNotifyMode(int mode) {
        PreferenceGroup screen = getPreferenceScreen();
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    PreferenceCategory category = defaultCategory;
                    if (category != null) {
                        screen.removePreference(category);
                    }
                    category = favoriteCategory;
                    if (category != null) {
                        screen.addPreference(category);
                    }
                    category = additionalCategory;
                    if (category != null) {
                        screen.addPreference(category);
                    }
                }
            } else {
                PreferenceCategory category = defaultCategory;
                if (category != null) {
                    screen.addPreference(category);
                }
                category = favoriteCategory;
                if (category != null) {
                    screen.addPreference(category);
                }
                category = additionalCategory;
                if (category != null) {
                    screen.addPreference(category);
                }
            }
        } else {
            PreferenceCategory category = defaultCategory;
            if (category != null) {
                screen.removePreference(category);
            }
            category = favoriteCategory;
            if (category != null) {
                screen.removePreference(category);
            }
            category = additionalCategory;
            if (category != null) {
                screen.removePreference(category);
            }
        }
    }

    /**
     * Mirrors setFavoriteSectionVisible for the subject-line category: the channel button on
     * Android O and later, ringtone and vibrate rows below it. Both paths also keep the persistent
     * row and the subject strings row in step with the visible flag.
     */
    public final void setSubjectSectionVisible(boolean visible) {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (additionalCategory.findPreference("account_settings_manage_subject_line_notifications") == null) {
                    additionalCategory.addPreference(manageSubjectNotificationsPref);
                }
                if (additionalCategory.findPreference("subject_line_settings_ringtone") != null) {
                    additionalCategory.removePreference(subjectRingtonePref);
                }
                if (additionalCategory.findPreference("subject_line_settings_vibrate") != null) {
                    additionalCategory.removePreference(subjectVibratePref);
                }
                if (additionalCategory.findPreference("subject_line_settings_persistent") == null) {
                    additionalCategory.addPreference(subjectPersistentPref);
                }
            } else {
                if (additionalCategory.findPreference("subject_line_settings_ringtone") == null) {
                    additionalCategory.addPreference(subjectRingtonePref);
                }
                if (additionalCategory.findPreference("subject_line_settings_vibrate") == null) {
                    additionalCategory.addPreference(subjectVibratePref);
                }
                if (additionalCategory.findPreference("account_settings_manage_subject_line_notifications") != null) {
                    additionalCategory.removePreference(manageSubjectNotificationsPref);
                }
                if (additionalCategory.findPreference("subject_line_settings_persistent") == null) {
                    additionalCategory.addPreference(subjectPersistentPref);
                }
            }
            // The subject strings entry is added on both API levels whenever the section is
            // visible.
            if (additionalCategory.findPreference("subject_line_strings") == null) {
                additionalCategory.addPreference(subjectLineStringsPref);
            }
        } else {
            if (additionalCategory.findPreference("account_settings_manage_subject_line_notifications") != null) {
                additionalCategory.removePreference(manageSubjectNotificationsPref);
            }
            if (additionalCategory.findPreference("subject_line_settings_ringtone") != null) {
                additionalCategory.removePreference(subjectRingtonePref);
            }
            if (additionalCategory.findPreference("subject_line_settings_vibrate") != null) {
                additionalCategory.removePreference(subjectVibratePref);
            }
            if (additionalCategory.findPreference("subject_line_strings") != null) {
                additionalCategory.removePreference(subjectLineStringsPref);
            }
            if (additionalCategory.findPreference("subject_line_settings_persistent") != null) {
                additionalCategory.removePreference(subjectPersistentPref);
            }
        }
    }

    /**
     * Replaces the view container with this fragment's id with the new fragment and records the
     * step on the back stack, so Back returns here. With no target given, this fragment becomes
     * the target and receives the request code.
     */
    public final void openSubFragment(String cls, Bundle args, Fragment target, int requestCode) {
        Fragment fragment = Fragment.instantiate(context, cls, args);
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        } else {
            fragment.setTargetFragment(this, requestCode);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(getId(), fragment);
        transaction.addToBackStack("backStackprefs");
        // Allows the commit even after the state has been saved, so a click that arrives late does
        // not throw an IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs only when the old boolean key exists and the new list key does not. The old true or
     * false becomes the on or off label, which is why the labels must be loaded first.
     */
    public final void migrateNotifySetting() {
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (!sharedPreferences.contains("account_email_notify") && sharedPreferences.contains("account_notify")) {
            boolean notify = sharedPreferences.getBoolean("account_notify", true);
            sharedPreferences.edit().putString("account_email_notify", notify ? notifyOnLabel : notifyOffLabel).apply();
        }
    }

    @Override
    public void onCreate(Bundle instate) {
        FileLogger.logDebug(LOG_TAG, "NotificationSettingsFragment onCreate");
        super.onCreate(instate);
        final Activity activity = getActivity();
        // The preferences must be inflated before any findPreference call below, or every lookup
        // returns null.
        addPreferencesFromResource(PreferenceIds.notification_preferences);
        context = AppContext.getContext();
        long accountId = getArguments().getLong("accountId");
        // A saved account wins over a fresh load, so in-memory edits not yet saved are kept across
        // recreation.
        if (instate != null) {
            account = (EmailAccount) instate.getParcelable("account");
        } else {
            account = EmailAccount.getAccountById(context, accountId);
        }
        // The labels are read before the migrations and before formatNotifyMode, because both use
        // them.
        notifyOffLabel = getString(R.string.account_settings_notify_off);
        notifyOnLabel = getString(R.string.account_settings_notify_on);
        notifyFavoritesLabel = getString(R.string.account_settings_notify_favorites);
        migrateVibrateSetting();
        migrateNotifySetting();
        defaultCategory = (PreferenceCategory) findPreference("category_default");
        favoriteCategory = (PreferenceCategory) findPreference("category_favourite");
        additionalCategory = (PreferenceCategory) findPreference("category_additional");
        ringtonePref = (RingtonePreference) findPreference("account_ringtone");
        vibratePref = (CheckBoxPreference) findPreference("account_settings_vibrate");
        manageEmailNotificationsPref = findPreference("account_settings_manage_email_notifications");
        separateFavoritesPref = (CheckBoxPreference) findPreference("account_notify_separate_settings_for_favorites");
        separateSubjectPref = (CheckBoxPreference) findPreference("account_notify_separate_settings_for_subject");
        // Each manage button opens the system settings for one channel, whose id comes from the
        // account's address.
        manageEmailNotificationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                NotificationChannels.openChannelSettings(activity, NotificationChannels.getMailChannelId(account.emailAddress));
                return true;
            }
        });
        manageFavoritesNotificationsPref = findPreference("account_settings_manage_favorites_notifications");
        manageFavoritesNotificationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                NotificationChannels.openChannelSettings(activity, NotificationChannels.getFavoriteChannelId(account.emailAddress));
                return true;
            }
        });
        manageSubjectNotificationsPref = findPreference("account_settings_manage_subject_line_notifications");
        manageSubjectNotificationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                NotificationChannels.openChannelSettings(activity, NotificationChannels.getSubjectLineChannelId(account.emailAddress));
                return true;
            }
        });
        // From Android O on, sound and vibration are managed through notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, sound and vibration are set per channel, so the plain rows
            // are dropped. Below O the manage button is dropped. The fields keep their references
            // either way.
            defaultCategory.removePreference(vibratePref);
            defaultCategory.removePreference(ringtonePref);
        } else {
            defaultCategory.removePreference(manageEmailNotificationsPref);
        }

        emailNotifyPref = (ListPreference) findPreference("account_email_notify");
        // The stored mode becomes a label, and the matching entry text is shown as the summary.
        emailNotifyPref.setValue(formatNotifyMode(account.getNotifyOnNewEmail()));
        emailNotifyPref.setSummary(emailNotifyPref.getEntry());
        emailNotifyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = newValue.toString();
                // The mode is taken from the chosen value's position in the list, which assumes
                // the values are in the order off, on, favorites, matching parseNotifyMode.
                int index = emailNotifyPref.findIndexOfValue(value);
                emailNotifyPref.setSummary(emailNotifyPref.getEntries()[index]);
                emailNotifyPref.setValue(value);
                setNotifyMode(index);
                // After the categories change, the sub-rows are rebuilt from the current
                // separate-settings checkboxes, so both sections follow the new mode.
                setFavoriteSectionVisible(separateFavoritesPref.isChecked());
                setSubjectSectionVisible(separateSubjectPref.isChecked());
                changed = true;
                return true;
            }
        });
        ringtonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The summary shows the ringtone's title, or is left empty if no ringtone resolves
                // from the URI. Returning true stores the URI in the shared preferences, where
                // saveChanges reads it.
                Uri uri = Uri.parse(newValue.toString());
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                ringtonePref.setSummary(ringtone == null ? "" : ringtone.getTitle(context));
                changed = true;
                return true;
            }
        });
        // Seeds the shared preferences with the account's URI, so the picker shows the current
        // choice and saveChanges reads back the same value if it is untouched.
        ringtonePref.getPreferenceManager().getSharedPreferences().edit()
                .putString("account_ringtone", account.getRingtoneUri()).apply();
        ringtonePref.setSummary(account.getRingtoneTitle());
        separateFavoritesPref.setChecked(account.isFavoriteSettings());
        separateFavoritesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is parsed through its string form, so only "true", in any case,
                // gives a checked state.
                Boolean checked = Boolean.valueOf(String.valueOf(newValue));
                separateFavoritesPref.setChecked(checked);
                setFavoriteSectionVisible(checked);
                // On Android O and later the account changes at once and its channels are synced
                // immediately, rather than waiting for saveChanges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    account.setFavoriteSettings(checked);
                    NotificationChannels.syncAccountChannels(context, account);
                }
                changed = true;
                // setChecked has already applied the value, so returning false stops the framework
                // from applying it again. The same pattern is used by the subject and vibrate
                // checkboxes.
                return false;
            }
        });
        separateSubjectPref.setChecked(account.isSubjectSettings());
        separateSubjectPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean checked = Boolean.valueOf(String.valueOf(newValue));
                separateSubjectPref.setChecked(checked);
                setSubjectSectionVisible(checked);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    account.setSubjectSettings(checked);
                    NotificationChannels.syncAccountChannels(context, account);
                }
                changed = true;
                return false;
            }
        });
        favoriteVibratePref = (CheckBoxPreference) findPreference("favorite_settings_vibrate");
        subjectVibratePref = (CheckBoxPreference) findPreference("subject_line_settings_vibrate");
        // Without a vibrator, all three vibrate rows are removed and get no listeners, so
        // saveChanges reads whatever state they last held.
        boolean hasVibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
        if (hasVibrator) {
            // Bit 1 of the flags word is the vibrate setting that saveChanges writes.
            vibratePref.setChecked((account.getFlags() & 2) != 0);
            favoriteVibratePref.setChecked(account.isFavoriteVibrate());
            subjectVibratePref.setChecked(account.isSubjectVibrate());
            vibratePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean checked = (Boolean) newValue;
                    vibratePref.setChecked(checked);
                    changed = true;
                    return false;
                }
            });
            favoriteVibratePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean checked = (Boolean) newValue;
                    favoriteVibratePref.setChecked(checked);
                    changed = true;
                    return false;
                }
            });
            subjectVibratePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean checked = (Boolean) newValue;
                    subjectVibratePref.setChecked(checked);
                    changed = true;
                    return false;
                }
            });
        } else {
            if (vibratePref != null) {
                defaultCategory.removePreference(vibratePref);
            }
            if (favoriteVibratePref != null) {
                favoriteCategory.removePreference(favoriteVibratePref);
            }
            if (subjectVibratePref != null) {
                additionalCategory.removePreference(subjectVibratePref);
            }
        }

        favoriteRingtonePref = (RingtonePreference) findPreference("favorite_settings_ringtone");
        favoriteRingtonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Uri uri = Uri.parse(newValue.toString());
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                favoriteRingtonePref.setSummary(ringtone == null ? "" : ringtone.getTitle(context));
                changed = true;
                return true;
            }
        });
        // Unlike the main ringtone, the favorite ringtone's summary is set only when a URI exists,
        // so a null URI leaves the summary from the layout.
        String favoriteRingtoneUri = account.getFavoriteRingtoneUri();
        favoriteRingtonePref.getPreferenceManager().getSharedPreferences().edit()
                .putString("favorite_settings_ringtone", favoriteRingtoneUri).apply();
        if (favoriteRingtoneUri != null) {
            favoriteRingtonePref.setSummary(account.getFavoriteRingtoneTitle());
        }

        subjectRingtonePref = (RingtonePreference) findPreference("subject_line_settings_ringtone");
        subjectRingtonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Uri uri = Uri.parse(newValue.toString());
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                subjectRingtonePref.setSummary(ringtone == null ? "" : ringtone.getTitle(context));
                changed = true;
                return true;
            }
        });
        // Same seeding as the favorite ringtone: the URI goes to the shared preferences, and its
        // title is shown only when a URI exists.
        String subjectRingtoneUri = account.getSubjectRingtoneUri();
        subjectRingtonePref.getPreferenceManager().getSharedPreferences().edit()
                .putString("subject_line_settings_ringtone", subjectRingtoneUri).apply();
        if (subjectRingtoneUri != null) {
            subjectRingtonePref.setSummary(account.getSubjectRingtoneTitle());
        }

        subjectLineStringsPref = (PreferenceScreen) findPreference("subject_line_strings");
        subjectLineStringsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Any failure while opening the sub-screen is logged and the click is still
                // reported as handled.
                try {
                    Bundle args = new Bundle();
                    args.putLong("accountId", account.id);
                    openSubFragment(SubjectLineSettingsFragment.class.getName(), args, null, 0);
                } catch (Exception e) {
                    FileLogger.logError("Email", e, "Error while trying to invoke edit quick responses.");
                }
                return true;
            }
        });
        favoritePersistentPref = (CheckBoxPreference) findPreference("favorite_settings_persistent");
        favoritePersistentPref.setChecked(account.getFavoritePersistent());
        favoritePersistentPref.setOnPreferenceChangeListener(persistentChangeListener);
        subjectPersistentPref = (CheckBoxPreference) findPreference("subject_line_settings_persistent");
        subjectPersistentPref.setChecked(account.isSubjectPersistent());
        subjectPersistentPref.setOnPreferenceChangeListener(persistentChangeListener);
        notifyAllNewEmailsPref = (CheckBoxPreference) findPreference("account_notify_all_new_emails");
        // Bit 24 of the flags word is the notify-all setting, which saveChanges clears and sets
        // again on save.
        notifyAllNewEmailsPref.setChecked((account.getFlags() & 0x1000000) != 0);
        notifyAllNewEmailsPref.setOnPreferenceChangeListener(persistentChangeListener);
        // The categories are set up first, then the sub-rows. When the mode is 0, both helpers get
        // false, so every optional row is also removed.
        setNotifyMode(account.getNotifyOnNewEmail());
        setFavoriteSectionVisible(account.getNotifyOnNewEmail() != 0 && separateFavoritesPref.isChecked());
        setSubjectSectionVisible(account.getNotifyOnNewEmail() != 0 && separateSubjectPref.isChecked());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause writes pending edits whenever the screen is left or hidden, not only
        // when it is closed.
        saveChanges();
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The account is stored whole so that a recreated fragment resumes with its unsaved
        // in-memory edits.
        outState.putParcelable("account", account);
    }
}
