package unnamed;

import android.content.Context;

/**
 * Names a mail sync period (the account's sync lookback) as the settings list it.
 */
public class SyncPeriodFormatter {

    /**
     * @return the name of the lookback in account_settings_mail_window_entries, or the number when
     * the list has no such value
     */
    public static String format(Context context, int lookback) {
        String[] values = context.getResources().getStringArray(R.array.account_settings_mail_window_values);
        String[] entries = context.getResources().getStringArray(R.array.account_settings_mail_window_entries);
        for (int i = 0; i < values.length; i++) {
            if (String.valueOf(lookback).equals(values[i])) {
                return entries[i];
            }
        }
        return String.valueOf(lookback);
    }

    /**
     * The time the lookback covers (1 one day, 2 three days, 3 one week, 4 two weeks, 5 one
     * month); all mail (6) or an unknown value covers all time.
     */
    public static long toMillis(int lookback) {
        long day = 24L * 60 * 60 * 1000;
        switch (lookback) {
            case 1:
                return day;
            case 2:
                return 3 * day;
            case 3:
                return 7 * day;
            case 4:
                return 14 * day;
            case 5:
                return 30 * day;
            default:
                return Long.MAX_VALUE;
        }
    }
}
