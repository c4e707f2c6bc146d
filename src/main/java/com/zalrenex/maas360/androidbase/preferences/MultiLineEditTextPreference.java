/*
 * A text-entry preference whose title can span several lines instead of being cut to one. All four
 * constructors pass straight through, the four-argument one requiring API level 21.
 */
package com.zalrenex.maas360.androidbase.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLineEditTextPreference extends EditTextPreference {

    public MultiLineEditTextPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The parent binds first, then the platform title view, when present, is allowed to wrap. Rows
     * lacking it are skipped silently.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }


    public MultiLineEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public MultiLineEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MultiLineEditTextPreference(Context context) {
        super(context);
    }
}
