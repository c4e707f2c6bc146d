/*
 * A ringtone picker preference with a title that may wrap instead of staying on one line. The
 * constructors simply forward, and the four-argument version needs API level 21 or above.
 */
package com.zalrenex.maas360.androidbase.preferences;

import android.content.Context;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLineRingtonePreference extends RingtonePreference {

    public MultiLineRingtonePreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * After normal binding, the standard title view is switched to multi-line. Layouts without
     * that view pass through untouched.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }

    public MultiLineRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiLineRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineRingtonePreference(Context context) {
        super(context);
    }
}
