/*
 * A preference category header that lets its title run over several lines. The constructors
 * delegate directly, and the four-argument one exists only from API level 21.
 */
package com.zalrenex.maas360.androidbase.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MultiLinePreferenceCategory extends PreferenceCategory {


    public MultiLinePreferenceCategory(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public MultiLinePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiLinePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLinePreferenceCategory(Context context) {
        super(context);
    }

    /**
     * The category's own binding runs first. Then its standard title view, found by platform id,
     * stops being single-line, and a null lookup is ignored.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }
}
