/*
 * A plain preference whose title can wrap. Each constructor forwards unchanged to the platform
 * Preference, and the four-argument form requires API level 21.
 */
package com.zalrenex.maas360.androidbase.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLinePreference extends Preference {

    public MultiLinePreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Once the parent has bound the view, the standard title turns multi-line if the layout
     * contains it.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }

    public MultiLinePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public MultiLinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MultiLinePreference(Context context) {
        super(context);
    }
}
