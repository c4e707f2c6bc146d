package com.zalrenex.maas360.calendar.event;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import unnamed.CalendarEvents;

/**
 * The contact badges shown for an event's attendees.
 */
public class AttendeeBadges {

    /**
     * One attendee's badge: its view, the photo shown in it, and the contact it opens once the
     * lookup found one. Only lookup results with a token above queryToken are applied.
     */
    public static class BadgeInfo {
        public final CalendarEvents.Attendee2 attendee;
        public Drawable photo;
        public View view;
        public Uri contactUri;
        public int queryToken;

        public BadgeInfo(CalendarEvents.Attendee2 attendee, Drawable photo) {
            this.attendee = attendee;
            this.photo = photo;
        }
    }
}
