/*
 * A list preference showing its title on as many lines as it needs. Its constructors only
 * delegate, and the one taking a style resource needs API level 21 or newer.
 */
package com.zalrenex.maas360.androidbase.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLineListPreference extends ListPreference {

    public MultiLineListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Runs after the normal binding and lets the platform title view wrap. A custom layout without
     * that view keeps its default behavior.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }

    public MultiLineListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiLineListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineListPreference(Context context) {
        super(context);
    }


}
