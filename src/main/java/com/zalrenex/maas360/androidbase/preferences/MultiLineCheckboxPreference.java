/*
 * A checkbox preference whose title may wrap onto several lines. The constructors only forward to
 * the platform ones, and the four-argument form needs API level 21 or later.
 */
package com.zalrenex.maas360.androidbase.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLineCheckboxPreference extends CheckBoxPreference {

    public MultiLineCheckboxPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * After the parent binds the row, the standard title view leaves single-line mode. A layout
     * without that view is left unchanged.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }

    public MultiLineCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiLineCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineCheckboxPreference(Context context) {
        super(context);
    }
}
