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
}
