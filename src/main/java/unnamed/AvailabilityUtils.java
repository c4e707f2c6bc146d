package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.Set;

/**
 * The calendar screens' helpers for times and colors, and for the attendees' availability the
 * server answers.
 */
public final class AvailabilityUtils {

    /**
     * The zone times are shown in (the home zone when one is set). The callback is run when a zone
     * read later differs; the preference is read at once, so it is not needed.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        return MiscUtils.loadHomeTimezone(context, callback);
    }

    public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
        return MiscUtils.formatTimeRange(context, startMillis, endMillis, flags);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return MiscUtils.getStringSetPref(context, key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        MiscUtils.putBooleanPref(context, key, value);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Whether the device's own calendar counts in the user's availability.
     */
    public static boolean isPersonalCalendarMergeEnabled(Context context) {
        return MiscUtils.isPersonalCalendarEnabled(context);
    }

    /**
     * An all-day time (midnight UTC) moved to midnight of the same date in the given zone (null
     * keeps UTC); recycle is reused for the conversion.
     */
    public static long convertAllDayTime(Time recycle, long utcTime, String zone) {
        if (recycle == null) {
            recycle = new Time();
        }
        recycle.timezone = Time.TIMEZONE_UTC;
        recycle.set(utcTime);
        if (zone != null) {
            recycle.timezone = zone;
        }
        return recycle.normalize(true);
    }

    /**
     * A calendar color as the screens draw it: more saturated and a little darker.
     */
    public static int toDisplayColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(hsv[1] * 1.3f, 1.0f);
        hsv[2] = hsv[2] * 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Puts the account owner's answer first, where the screens look for the user's own
     * availability.
     */
    public static void prepareResults(String account, RecipientInfoResponse[] results) {
        for (int i = 1; i < results.length; i++) {
            if (results[i] != null && results[i].matchesAddress(account)) {
                RecipientInfoResponse owner = results[i];
                System.arraycopy(results, 0, results, 1, i);
                results[0] = owner;
                return;
            }
        }
    }

    /**
     * Logs each address's free/busy answer, as the account asked for it.
     */
    public static void logAvailability(String account, RecipientInfoResponse[] results) {
        for (RecipientInfoResponse result : results) {
            if (result != null) {
                for (GalEntry entry : result.recipientInfos) {
                    FileLogger.logDebug("AvailabilityUtils", account + " asked " + result.to + ": "
                            + entry.emailAddress + " " + entry.freeBusy);
                }
            }
        }
    }

    /**
     * Whether the account's server answers free/busy questions: Exchange Web Services does, and
     * ActiveSync from protocol 14.0 on.
     */
    public static boolean isSchedulingSupported(Context context, EmailAccount account) {
        if (account == null) {
            return false;
        }
        return account.isEwsAccount()
                || (account.protocolVersion != null && Double.parseDouble(account.protocolVersion) >= 14.0);
    }
}
