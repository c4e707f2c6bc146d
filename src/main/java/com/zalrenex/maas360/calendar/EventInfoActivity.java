/*
 * Takes the event id from the last path segment of the intent's data URI and hosts an
 * EventInfoFragment in the content area, shown as a screen and not as a dialog. The time and
 * attendee-status extras are passed through, and the activity finishes if the id cannot be read.
 */
package com.zalrenex.maas360.calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import unnamed.SdkActivity;

/**
 * An event on a screen of its own (content://com.zalrenex.maas360.calendar/events/&lt;id&gt;, with
 * beginTime, endTime, seriesEndTime and attendeeStatus extras).
 */
public class EventInfoActivity extends SdkActivity {

    @Override
    public void callSuperOnCreate(Bundle icicle) {
        super.callSuperOnCreate(icicle);
        // On recreation the fragment manager restores the fragment itself, so adding another here
        // would stack a duplicate.
        if (icicle != null) {
            return;
        }
        Intent intent = getIntent();
        Uri data = intent.getData();
        long eventId = -1;
        // Missing data throws NullPointerException and a non-numeric segment throws
        // NumberFormatException. Both are RuntimeExceptions, so either one finishes the activity.
        try {
            eventId = Long.parseLong(data.getLastPathSegment());
        } catch (RuntimeException e) {
            finish();
            return;
        }
        EventInfoFragment fragment = new EventInfoFragment(this, eventId, intent.getLongExtra("beginTime", 0),
                intent.getLongExtra("endTime", 0), intent.getLongExtra("seriesEndTime", 0),
                intent.getIntExtra("attendeeStatus", 0), false, 0, false, -1);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
