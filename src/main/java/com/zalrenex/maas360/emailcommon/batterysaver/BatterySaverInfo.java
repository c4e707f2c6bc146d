/*
 * Stores a weekly battery-saver schedule, which is a set of week days sharing one start time and
 * one end time, together with notification and sync settings, and moves it as JSON through Gson or
 * across processes as a Parcel. isCurrentlyInPeak tests whether the present local time lies inside
 * any scheduled day's window, and getNextStateChangeMillis finds the earliest coming window
 * boundary in epoch millis, so a caller can plan its next check. Both loop over mDays and pass the
 * shared start and end fields down to helpers built on isBefore and isAfterOrEqual. A window whose
 * end is not after its start runs past midnight into the next day.
 */
package com.zalrenex.maas360.emailcommon.batterysaver;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.FileLogger;

/**
 * A class for the battery saver info.
 */
public class BatterySaverInfo implements Parcelable {

    /**
     * Log tag for parse errors caught in fromJson.
     */
    private static final String TAG = BatterySaverInfo.class.getSimpleName();
    public boolean mIsEnabled = true;
    public boolean mShowUnstableNetworkNotification = true;
    public long mRevertToPushTimestamp = -1;
    public boolean mShowNotification = true;
    public int mOffPeakSyncInterval = 60;
    /**
     * Day numbers follow Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, so the default
     * 2 to 6 is Monday through Friday.
     */
    public int[] mDays = { 2, 3, 4, 5, 6 };
    /**
     * The default window is 06:00 to 22:00, which stays within one day because the start is before
     * the end.
     */
    public int mStartTimeHour = 6;
    public int mStartTimeMinute = 0;
    public int mEndTimeHour = 22;
    public int mEndTimeMinute = 0;

    public BatterySaverInfo() {
    }

    /**
     * Deserializes the json object
     */
    public static BatterySaverInfo fromJson(String json) {
        // Null input and any exception while parsing both give a default-valued instance instead
        // of a failure. Fields missing from the JSON keep the defaults above because Gson builds
        // through the no-argument constructor.
        BatterySaverInfo batInfo = null;
        try {
            if (json != null) {
                Gson gson = new Gson();
                batInfo = gson.fromJson(json, BatterySaverInfo.class);
            } else {
                batInfo = new BatterySaverInfo();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
            batInfo = new BatterySaverInfo();
        }
        return batInfo;
    }

    /**
     * Compares the hour first and looks at minutes only on a tie: (10,30) against (10,30) is true,
     * and (9,59) against (10,0) is false.
     */
    public boolean isAfterOrEqual(int hour1, int min1, int hour2, int min2) {
        if (hour1 > hour2) {
            return true;
        } else if (hour1 == hour2) {
            if (min1 >= min2) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Strict counterpart of isAfterOrEqual: (10,29) is before (10,30), but equal times are not.
     */
    public boolean isBefore(int hour1, int min1, int hour2, int min2) {
        if (hour1 < hour2) {
            return true;
        } else if (hour1 == hour2) {
            if (min1 < min2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if this set is enabled for the current day and time
     */
    private boolean isInPeakForDay(int day, int hour, int min, int scheduleDay, int startHour,
            int startMin, int endHour, int endMin) {
        // Equal start and end also fall to the wrapping branch. Example with start 22:00, end
        // 06:00 and scheduleDay 6: the window holds on day 6 from 22:00 on and on day 7 before
        // 06:00. For scheduleDay 7, the next day wraps to 1.
        if (isBefore(startHour, startMin, endHour, endMin)) {
            // startTime maps to endTime on the same day
            if ((scheduleDay == day) && isAfterOrEqual(hour, min, startHour, startMin)
                    && isBefore(hour, min, endHour, endMin)) {
                return true;
            }
        } else {
            // endTime maps to startTime on the next day
            int nextDay = (scheduleDay + 1 == 8) ? 1 : scheduleDay + 1;
            if (((scheduleDay == day) && isAfterOrEqual(hour, min, startHour, startMin))
                    || ((nextDay == day) && isBefore(hour, min, endHour, endMin))) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Get the next time the state will change in epoch millis for a given set
     */
    private long getNextStateChangeForSet(int scheduleDay, int startHour, int startMin, int endHour,
            int endMin) {
        // Takes the next start and the next end of this window and returns the earlier one, since
        // whichever comes first is the next time the peak state flips.
        long startTime = getNextStateChangeForDayAtTime(scheduleDay, startHour, startMin);
        long endTime = 0;
        if (isBefore(startHour, startMin, endHour, endMin)) {
            // startTime maps to endTime on the same day
            endTime = getNextStateChangeForDayAtTime(scheduleDay, endHour, endMin);
        } else {
            // endTime maps to startTime on the next day
            int nextDay = scheduleDay + 1;
            if (nextDay == 8) {
                nextDay = 1;
            }
            endTime = getNextStateChangeForDayAtTime(nextDay, endHour, endMin);
        }
        return Math.min(startTime, endTime);
    }

    /**
     * Get the next time when the state will change for the given day set at the
     * given time.
     */
    private long getNextStateChangeForDayAtTime(final int day, final int hour, final int min) {
        // Reads the current day, hour and minute in the default time zone.
        GregorianCalendar gcal = new GregorianCalendar();
        int currDay = gcal.get(Calendar.DAY_OF_WEEK);
        int currHour = gcal.get(Calendar.HOUR_OF_DAY);
        int currMinute = gcal.get(Calendar.MINUTE);

        // If the target day is earlier in the week, or is today with its time already reached, the
        // calendar first moves a week ahead. Setting DAY_OF_WEEK then moves within that calendar
        // week, whose first day depends on the default locale. Example: now Wednesday 12:00 with
        // target Wednesday 08:00 gives next Wednesday at 08:00.
        if ((currDay > day) || ((currDay == day) && isAfterOrEqual(currHour, currMinute, hour, min))) {
            gcal.add(Calendar.DAY_OF_YEAR, 7);
        }
        gcal.set(Calendar.DAY_OF_WEEK, day);
        gcal.set(Calendar.HOUR_OF_DAY, hour);
        gcal.set(Calendar.MINUTE, min);
        gcal.set(Calendar.SECOND, 0);
        gcal.set(Calendar.MILLISECOND, 0);
        long nextTime = gcal.getTimeInMillis();

        // Adds whole weeks until the result is not before the present, which covers any case where
        // setting DAY_OF_WEEK landed in the past.
        while (nextTime < System.currentTimeMillis()) {
            nextTime += WEEK;
        }

        return nextTime;
    }

    /**
     * Get the next time the state will change in epoch millis for all sets
     */
    public long getNextStateChangeMillis() {
        // Callers get Long.MAX_VALUE when the schedule is disabled or mDays is empty.
        long nextChangeMillis = Long.MAX_VALUE;

        if (mIsEnabled) {
            for (final int day : mDays) {
                nextChangeMillis = Math.min(nextChangeMillis, getNextStateChangeForSet(day,
                        mStartTimeHour, mStartTimeMinute, mEndTimeHour, mEndTimeMinute));
            }
        }

        return nextChangeMillis;
    }

    /**
     * Check if the battery saving schedule is in enabled for the current time
     */
    public boolean isCurrentlyInPeak() {
        if (mIsEnabled) {
            Calendar calendar = new GregorianCalendar();
            final int day = calendar.get(Calendar.DAY_OF_WEEK);
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int min = calendar.get(Calendar.MINUTE);
            // One matching day is enough, and a day's wrapped window can match on the following
            // day.
            for (int scheduleDay : mDays) {
                if (isInPeakForDay(day, hour, min, scheduleDay, mStartTimeHour, mStartTimeMinute,
                        mEndTimeHour, mEndTimeMinute)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Serializes the object to json
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "BatterySaverInfo [mIsEnabled=" + mIsEnabled + ", mRevertToPushTimestamp="
                + mRevertToPushTimestamp + ", mShowNotification=" + mShowNotification
                + ", mOffPeakSyncInterval=" + mOffPeakSyncInterval + ", mDays="
                + Arrays.toString(mDays) + ", mStartTimeHour=" + mStartTimeHour
                + ", mStartTimeMinute=" + mStartTimeMinute + ", mEndTimeHour=" + mEndTimeHour
                + ", mEndTimeMinute=" + mEndTimeMinute + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order differs from the field declaration order; the Parcel constructor reads
        // in this same order, so both must change together.
        dest.writeInt(mIsEnabled ? 1 : 0);
        dest.writeInt(mShowNotification ? 1 : 0);
        dest.writeInt(mOffPeakSyncInterval);
        dest.writeIntArray(mDays);
        dest.writeInt(mStartTimeHour);
        dest.writeInt(mStartTimeMinute);
        dest.writeInt(mEndTimeHour);
        dest.writeInt(mEndTimeMinute);
        dest.writeInt(mShowUnstableNetworkNotification ? 1 : 0);
        dest.writeLong(mRevertToPushTimestamp);
    }

    public static final Parcelable.Creator<BatterySaverInfo> CREATOR = 
            new Parcelable.Creator<BatterySaverInfo>() {
                public BatterySaverInfo createFromParcel(Parcel in) {
                    return new BatterySaverInfo(in);
                }

                public BatterySaverInfo[] newArray(int size) {
                    return new BatterySaverInfo[size];
                }
            };

    public BatterySaverInfo(Parcel in) {
        mIsEnabled = in.readInt() == 1;
        mShowNotification = in.readInt() == 1;
        mOffPeakSyncInterval = in.readInt();
        mDays = in.createIntArray();
        mStartTimeHour = in.readInt();
        mStartTimeMinute = in.readInt();
        mEndTimeHour = in.readInt();
        mEndTimeMinute = in.readInt();
        mShowUnstableNetworkNotification = in.readInt() == 1;
        mRevertToPushTimestamp = in.readLong();
    }

    /**
     * 1 week in milliseconds
     */
    private static final long WEEK = 1000 * 60 * 60 * 24 * 7L;
}
