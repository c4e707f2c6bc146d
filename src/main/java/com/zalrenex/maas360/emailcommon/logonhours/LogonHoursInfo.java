/*
 * Decides whether mail logon is allowed right now from a weekly schedule of allowed time blocks,
 * and when that state will next change. The schedule comes either from a 42-hex-digit Active
 * Directory string (type 0), which convertToLogonHours decodes on every use into local-time
 * LogonHours entries, or from blocks configured in policy (type 1), which fromPolicies builds
 * once. Both kinds end up as arrays sorted by day and start minute, and the lookup helpers rely on
 * that order. fromPolicies or fromJson create an instance and toJson persists it on the account.
 * refreshAdLogonHours re-fetches the AD string every 24 hours (2 hours after a failed fetch) and
 * writes it back, while getDisplayString renders the active schedule as per-day text.
 */
package com.zalrenex.maas360.emailcommon.logonhours;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.zalrenex.maas360.android.apppolicy.models.PIMPersona;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import unnamed.FileLogger;
import unnamed.PimAppPolicy;
import unnamed.AgentRegistry;
import unnamed.SecureEmailProvider;
import unnamed.EmailAccount;
import org.apache.commons.lang3.StringUtils;

/**
 * All instance fields are non-transient, so every one of them survives a round trip through toJson
 * and fromJson. Time checks use the device clock in the default time zone.
 */
public class LogonHoursInfo {

    private static final String TAG = LogonHoursInfo.class.getSimpleName();
    /**
     * Ten minutes in milliseconds; isLogonWithinRestrictTolerance probes this far before and after
     * the current time.
     */
    private static final int TOLERANCE = 10 * 60 * 1000;
    /**
     * Delay until the next unforced AD refresh after a successful fetch: 24 hours in milliseconds.
     */
    private static final long LOGON_HOURS_REFRESH_INTERVAL = 24 * 60 * 60 * 1000;;
    /**
     * Retry delay after a failed AD fetch: 2 hours in milliseconds, so a failed fetch is retried
     * well before a full day passes.
     */
    private static final long LOGON_HOURS_REFRESH_INTERVAL_FAILURE = 2 * 60
            * 60 * 1000;

    /**
     * Policy switch; isEnabled also requires usable hours for the selected type before any
     * restriction applies.
     */
    private boolean mIsEnabled = false;
    /**
     * Raw AD hex string as fetched; it stays undecoded so each convertToLogonHours call applies
     * the zone offset in effect at that moment.
     */
    private String mAdLogonHours = null;
    // 0: logon hours from Active Directory, 1: locally configured logon hours
    private int mLogonHoursType = 1;
    /**
     * Policy-configured blocks sorted by day, then by start minute; filled only for type 1 and
     * left null when the policy has no list.
     */
    private LogonHours[] mLogonHours = null;
    /**
     * Epoch milliseconds before which refreshAdLogonHours skips an unforced fetch; the initial 0
     * makes the first check always due.
     */
    private long mNextCheckTime = 0;
    
    /**
     * One allowed block. The day of week is a Calendar constant (1 = Sunday to 7 = Saturday).
     * Start and end are minutes from local midnight, with the start inclusive and the end
     * exclusive, so an end of 1440 means through midnight.
     */
    public static class LogonHours {
        private int mDayOfWeek;
        private int mStartMinute;
        private int mEndMinute;

        /**
         * The accessors are static and take the entry as an argument; a null entry throws
         * NullPointerException.
         */
        public static int getDayOfWeek(LogonHours entry) {
            return entry.mDayOfWeek;
        }

        public static int getStartMinute(LogonHours entry) {
            return entry.mStartMinute;
        }

        public static int getEndMinute(LogonHours entry) {
            return entry.mEndMinute;
        }

        public static void setDayOfWeek(LogonHours entry, int day) {
            entry.mDayOfWeek = day;
        }

        public static void setStartMinute(LogonHours entry, int startMinute) {
            entry.mStartMinute = startMinute;
        }

        public static void setEndMinute(LogonHours entry, int endMinute) {
            entry.mEndMinute = endMinute;
        }

        /**
         * Private, so blocks are created only inside LogonHoursInfo; Gson can still build them
         * reflectively when deserializing.
         */
        private LogonHours() {

        }

        @Override
        public String toString() {
            return "LogonHours [mDayOfWeek=" + mDayOfWeek + ", mStartMinute="
                    + mStartMinute + ", mEndMinute=" + mEndMinute + "]";
        }

    }

    /**
     * Orders blocks by day of week, then by start minute. Ties return 0 and keep their prior order
     * because Collections.sort is stable. findNextMatch, findEndingMatch and the display merge all
     * depend on this order.
     */
    private static final Comparator<LogonHours> LOGON_HOURS_COMPARATOR = new Comparator<LogonHours>() {
        @Override
        public int compare(LogonHours lhs, LogonHours rhs) {
            if (LogonHours.getDayOfWeek(lhs) < LogonHours.getDayOfWeek(rhs)) {
                return -1;
            } else if (LogonHours.getDayOfWeek(lhs) > LogonHours
                    .getDayOfWeek(rhs)) {
                return 1;
            } else {
                if (LogonHours.getStartMinute(lhs) < LogonHours
                        .getStartMinute(rhs)) {
                    return -1;
                } else if (LogonHours.getStartMinute(lhs) > LogonHours
                        .getStartMinute(rhs)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    public LogonHoursInfo() {
    }

    /**
     * Decodes the AD string into sorted local-time blocks. It needs 21 bytes (168 bits), one bit
     * per hour of the week. The bits of each byte are read least-significant first, rotated by the
     * whole-hour zone offset and cut into runs of set bits per day, then shifted by the leftover
     * minutes. Empty input, or any length other than 42 hex digits once spaces are removed, gives
     * an empty array; a non-hex pair makes parseInt throw.
     */
    private LogonHours[] convertToLogonHours(String adLogonHours) {
        if (TextUtils.isEmpty(adLogonHours)) {
            return new LogonHours[] {};
        }

        // getOffset at the current time includes daylight saving when it is in effect.
        double currentTimeZoneDifferenceFromGMT = TimeZone.getDefault()
                .getOffset(System.currentTimeMillis()) / (double) (60 * 60 * 1000);
        // The rounded whole hours drive the bit rotation and the remainder goes to
        // minutesDifferenceFromGMT. For +5.5 hours, Math.round gives 6 and the remainder is (6 -
        // 5.5) * 60 = 30, which is later subtracted from every start and end, for a net shift of 5
        // h 30 m. For -3.5, Math.round gives -3 and the remainder is again 30.
        int hoursDifferenceFromGMT = (int) Math
                .round(currentTimeZoneDifferenceFromGMT);
        int minutesDifferenceFromGMT = (int) ((hoursDifferenceFromGMT - currentTimeZoneDifferenceFromGMT) * 60);

        String hoursValue = adLogonHours.replace(" ", "");

        // 21 bytes × 8 bits = 168 hours = 7 days × 24; any other length cannot be laid onto the
        // week.
        if (hoursValue.length() != 42) {
            return new LogonHours[] {};
        }
        StringBuffer buffer = new StringBuffer(21 * 8);
        // Each hex pair yields exactly 8 hours after left padding; e.g. "01" becomes "00000001",
        // which reversed is "10000000" and marks the first hour of that byte.
        for (int i = 0; i < 21; i++) {
            String hexPair = hoursValue.substring(2 * i, 2 * i + 2);
            String binValue = Integer.toBinaryString(Integer.parseInt(
                    hexPair, 16));
            if (binValue.length() < 8) {
                binValue = StringUtils.leftPad(binValue, 8, '0');
            }
            // reverse the bit order of each byte
            buffer.append(StringUtils.reverse(binValue));
        }
        String hours = buffer.toString();

        // Rotates the 168-hour string so that index 0 lines up with local midnight starting day 1.
        // A negative offset moves the first hours to the end: for -5, new[0] is old[5]. A positive
        // offset moves the last hours to the front: for +2, new[0] is old[166].
        if (hoursDifferenceFromGMT < 0) {
            hours = hours.substring(-hoursDifferenceFromGMT)
                    + hours.substring(0, -hoursDifferenceFromGMT);
        } else if (hoursDifferenceFromGMT > 0) {
            hours = hours.substring(hours.length() - hoursDifferenceFromGMT)
                    + hours.substring(0, hours.length() - hoursDifferenceFromGMT);
        }

        List<LogonHours> logonHoursList = new ArrayList<LogonHours>();
        for (int day = 0; day < 7; day++) {
            // Each day takes its own 24 characters and emits one block per run of '1' characters.
            String dayHours = hours.substring(24 * day, 24 * day + 24);

            int lastIndex = 0;
            while (true) {
                int blockStart = dayHours.indexOf('1', lastIndex);
                if (blockStart == -1) {
                    break;
                }
                // The run ends at the next '0', whose hour index becomes the exclusive end;
                // "0000111100000000…" gives hours 4 to 8, which is minutes 240 to 480.
                int blockEnd = dayHours.indexOf('0', blockStart);
                if (blockEnd == -1) {
                    // block runs to the end of the day
                    blockEnd = 24;
                }
                LogonHours entry = new LogonHours();
                // Day index 0..6 maps to 1..7 so it compares directly with Calendar.DAY_OF_WEEK in
                // findHoursMatchForTime.
                LogonHours.setDayOfWeek(entry, day + 1);
                LogonHours.setStartMinute(entry, blockStart * 60);
                LogonHours.setEndMinute(entry, blockEnd * 60);
                // Applying the sub-hour remainder can push a block across midnight, which the two
                // branches below handle.
                LogonHours.setStartMinute(entry,
                        LogonHours.getStartMinute(entry)
                                - minutesDifferenceFromGMT);
                LogonHours.setEndMinute(entry, LogonHours.getEndMinute(entry)
                        - minutesDifferenceFromGMT);
                // A start before 0 is split. The part before midnight moves to the end of the
                // previous day (Sunday wraps to 7), and today's part starts at 0. With a 30-minute
                // remainder, hours 0 to 2 become 1410-1440 on the previous day plus 0-90 today.
                if (LogonHours.getStartMinute(entry) < 0) {
                    LogonHours yesterdayEntry = new LogonHours();
                    LogonHours.setDayOfWeek(
                            yesterdayEntry,
                            LogonHours.getDayOfWeek(entry) > 1 ? LogonHours.getDayOfWeek(entry) - 1 : 7);
                    LogonHours.setStartMinute(yesterdayEntry,
                            LogonHours.getStartMinute(entry) + 24 * 60);
                    LogonHours.setEndMinute(yesterdayEntry, 24 * 60);
                    LogonHours
                            .setStartMinute(
                                    entry,
                                    0);
                    logonHoursList.add(yesterdayEntry); 
                    logonHoursList.add(entry);
                } else if (LogonHours.getEndMinute(entry) > 24 * 60) {
                    LogonHours tomorrowEntry = new LogonHours();
                    LogonHours.setDayOfWeek(
                            tomorrowEntry,
                            LogonHours.getDayOfWeek(entry) < 7 ? 1 + LogonHours.getDayOfWeek(entry) : 1);
                    LogonHours.setStartMinute(tomorrowEntry, 0);
                    LogonHours.setEndMinute(tomorrowEntry,
                            LogonHours.getEndMinute(entry) - 24 * 60);
                    LogonHours.setEndMinute(entry, 24 * 60);
                    logonHoursList.add(entry);
                    logonHoursList.add(tomorrowEntry);
                } else {
                    logonHoursList.add(entry);
                }

                // A run that reaches hour 24 finishes the day; otherwise scanning resumes at the
                // '0' that closed the run.
                if (blockEnd < 24) {
                    lastIndex = blockEnd;
                } else {
                    break;
                }
            }
        }

        // Split pieces were appended out of place, on neighbouring days, so sorting restores the
        // day and start order the lookups need.
        Collections.sort(logonHoursList, LOGON_HOURS_COMPARATOR);

        return logonHoursList.toArray(new LogonHours[logonHoursList.size()]);
    }

    /**
     * Rebuilds an instance from JSON written by toJson. Null input gives null, and Gson throws on
     * malformed JSON.
     */
    public static LogonHoursInfo fromJson(String logonHoursInfo) {
        if (logonHoursInfo != null) {
        	Gson gson = new Gson();
            return gson.fromJson(logonHoursInfo, LogonHoursInfo.class);
        } else {
            return null;
        }
    }

    /**
     * Builds an instance from the current app policy, or returns null when no policy is available.
     * For type 0 the AD string is fetched with forceCheck passed through. A result other than 1
     * only logs a warning and leaves mAdLogonHours null, so isEnabled reports false; an exception
     * makes the method return null. Any other type reads the configured blocks instead.
     */
    public static LogonHoursInfo fromPolicies(Context context, boolean forceCheck) {
        PimAppPolicy pimAppPolicy = AgentRegistry.getPolicy();
        if (pimAppPolicy != null) {
            LogonHoursInfo logonHoursInfo = new LogonHoursInfo();
            logonHoursInfo.mIsEnabled = pimAppPolicy.isLogonHoursEnabled();
            logonHoursInfo.mLogonHoursType = pimAppPolicy
                    .getLogonHoursSettingType();
            if (logonHoursInfo.mLogonHoursType == 0) {
                try {
                    SecureEmailProvider.LogonHoursResult logonHoursResult = SecureEmailProvider
                            .getAdLogonHours(context, forceCheck);
                    // a result of 1 means the logon hours were retrieved
                    if (logonHoursResult.result == 1) {
                        logonHoursInfo.mAdLogonHours = logonHoursResult.logonHours;
                    } else {
                        FileLogger
                                .logWarning(TAG, "Failed to get logon hours");
                    }
                } catch (Exception e) {
                    FileLogger.logError(TAG, e);
                    return null;
                }
            } else {
                List<PIMPersona.ConfiguredLogonHours> configuredLogonHours = pimAppPolicy
                        .getConfiguredLogonHours();
                // A null list leaves mLogonHours null, which isEnabled treats as having no usable
                // hours.
                if (configuredLogonHours != null) {
                    // Sized to the list, so the toArray call below copies the sorted blocks into
                    // this same array instead of allocating a new one.
                    logonHoursInfo.mLogonHours = new LogonHours[configuredLogonHours
                            .size()];
                    List<LogonHours> logonHoursConfigList = new ArrayList<LogonHours>();
                    for (int i = 0; i < configuredLogonHours.size(); i++) {
                        LogonHours logonHours = new LogonHours();

                        PIMPersona.ConfiguredLogonHours configuredLogonHourInstance = configuredLogonHours
                                .get(i);
                        // Configured days are 0-based and times are whole hours, so day 0 becomes
                        // Sunday (1) and hour 9 becomes minute 540.
                        LogonHours.setDayOfWeek(
                                logonHours,
                                configuredLogonHourInstance.getDayOfWeek() + 1);
                        LogonHours.setStartMinute(
                                logonHours,
                                configuredLogonHourInstance.getStartTimeOfDay() * 60);
                        LogonHours.setEndMinute(
                                logonHours,
                                configuredLogonHourInstance.getEndTimeOfDay() * 60);

                        logonHoursConfigList.add(logonHours);
                    }

                    Collections.sort(logonHoursConfigList,
                            LOGON_HOURS_COMPARATOR);
                    logonHoursInfo.mLogonHours = logonHoursConfigList
                            .toArray(logonHoursInfo.mLogonHours);
                }
            }

            return logonHoursInfo;
        } else {
            return null;
        }
    }

    /**
     * A time is restricted exactly when no block covers it, so a null or empty array counts as
     * restricted at every time.
     */
    private boolean isRestrictedByLogonHoursAtTime(LogonHours[] logonHours,
            long time) {
        LogonHours matchingHour = findHoursMatchForTime(logonHours, time);
        return (matchingHour == null);
    }

    /**
     * Matches by reference, so the block must be an element of this very array; otherwise the
     * result is -1.
     */
    private int findIndex(LogonHours[] logonHours, LogonHours hour) {
        for (int i = 0; i < logonHours.length; i++) {
            if (logonHours[i] == hour) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Finds the block whose end is the moment the allowed stretch containing hour stops. While the
     * current block runs to 1440, the next array element (wrapping to index 0) is followed if it
     * starts at 0 on the next day. E.g. Mon 480-1440 chains to Tue 0-600, so the stretch ends at
     * Tue 600. Returning to the starting block means the whole week is allowed, which is signalled
     * with null.
     */
    private LogonHours findEndingMatch(
            LogonHours[] logonHours, LogonHours hour) {
        LogonHours currentHour = hour;
        LogonHours nextHour = null;

        while (LogonHours.getEndMinute(currentHour) == 24 * 60) {
            int index = findIndex(logonHours, currentHour) + 1;
            if (index == logonHours.length) {
                index = 0;
            }
            nextHour = logonHours[index];

            int expectedDayOfWeek = LogonHours.getDayOfWeek(currentHour) + 1;
            // Saturday's successor is Sunday: 7 - 6 = 1.
            if (expectedDayOfWeek > 7) {
                expectedDayOfWeek = LogonHours.getDayOfWeek(currentHour) - 6;
            }

            if (LogonHours.getDayOfWeek(nextHour) == expectedDayOfWeek 
                    && LogonHours.getStartMinute(nextHour) == 0) {
                if (nextHour == hour) {
                    return null;
                }
                currentHour = nextHour;
            } else {
                break;
            }
        }

        return currentHour;
    }

    /**
     * Picks the block that starts next after a restricted moment. The first pass returns the
     * earliest block later this week: a later day, or today with a later start. Failing that, the
     * second pass wraps into next week and returns the earliest block on an earlier day, or
     * today's block that has already ended. With at least one block and none covering
     * minutesInDay, one of the passes always returns.
     */
    private LogonHours findNextMatch(
            LogonHours[] allLogonHours, int dayOfWeek, int minutesInDay) {
        // search hours after this time
        for (int i = 0; i < allLogonHours.length; i++) {
            if (LogonHours.getDayOfWeek(allLogonHours[i]) > dayOfWeek) {
                // later day of week
                return allLogonHours[i];
            }
            if ((LogonHours.getDayOfWeek(allLogonHours[i]) == dayOfWeek) 
                    && (LogonHours.getStartMinute(allLogonHours[i]) > minutesInDay)) {
                // same day of week but later time
                return allLogonHours[i];
            }
        }
        // look to the beginning in the case of wrap around days of week
        for (int i = 0; i < allLogonHours.length; i++) {
            if (LogonHours.getDayOfWeek(allLogonHours[i]) < dayOfWeek) {
                // earlier day of week
                return allLogonHours[i];
            }
            if ((LogonHours.getDayOfWeek(allLogonHours[i]) == dayOfWeek) 
                    && (LogonHours.getEndMinute(allLogonHours[i]) <= minutesInDay)) {
                // same day of week but earlier time
                return allLogonHours[i];
            }
        }
        return null;
    }

    /**
     * Returns the first block covering time, judged by its weekday and hour:minute in the default
     * time zone. Seconds are ignored, so with block 480-1020 the time 08:00 matches and 17:00 does
     * not.
     */
    private LogonHours findHoursMatchForTime(
            LogonHours[] logonHours, long time) {
        if (logonHours == null || logonHours.length == 0) {
            return null;
        }

        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.setTimeInMillis(time);
        int dayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
        int minutesInDay = currentDate.get(Calendar.HOUR_OF_DAY) * 60
                + currentDate.get(Calendar.MINUTE);

        for (int i = 0; i < logonHours.length; i++) {
            if (dayOfWeek == LogonHours.getDayOfWeek(logonHours[i])
                    && minutesInDay >= LogonHours.getStartMinute(logonHours[i])
                    && minutesInDay < LogonHours.getEndMinute(logonHours[i])) {
                return logonHours[i];
            }
        }
        return null;
    }

    /**
     * Computes the epoch milliseconds of the next switch between allowed and restricted. When
     * restricted it targets the start of findNextMatch's block; when allowed, the end of
     * findEndingMatch's block. No blocks, or an allowed chain covering the whole week, yields
     * Long.MAX_VALUE. A calendar set to now is moved to the target day and minute, then seconds
     * and milliseconds are cleared.
     */
    private long getNextStateChangeMillis(LogonHours[] logonHours) {
        if (logonHours == null || logonHours.length == 0) {
            return Long.MAX_VALUE;
        }
        long currentTime = System.currentTimeMillis();
        LogonHours currentMatchHours = findHoursMatchForTime(logonHours,
                currentTime);
        boolean logonCurrentlyRestricted = (currentMatchHours == null);

        GregorianCalendar currentDate = new GregorianCalendar();
        int curDayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
        int curTimeMins = currentDate.get(Calendar.HOUR_OF_DAY) * 60
                + currentDate.get(Calendar.MINUTE);

        LogonHours targetMatchHours = null;

        if (logonCurrentlyRestricted) {
            targetMatchHours = findNextMatch(logonHours, curDayOfWeek,
                    curTimeMins);
        } else {
            targetMatchHours = findEndingMatch(logonHours, currentMatchHours);
        }

        if (targetMatchHours == null) {
            return Long.MAX_VALUE;
        }

        int targetDayOfWeek = LogonHours.getDayOfWeek(targetMatchHours);
        int targetMinuteInDay;

        if (logonCurrentlyRestricted) {
            targetMinuteInDay = LogonHours.getStartMinute(targetMatchHours);
        } else {
            targetMinuteInDay = LogonHours.getEndMinute(targetMatchHours);
        }

        // An earlier target weekday lies in next week; e.g. now Friday (6) and target Monday (2):
        // add -4 days, then 7, landing on the coming Monday.
        if (targetDayOfWeek != curDayOfWeek) {
            currentDate.add(Calendar.DATE, targetDayOfWeek - curDayOfWeek);
            if (targetDayOfWeek < curDayOfWeek) {
                // wrap around, add 7 days to get to the right time
                currentDate.add(Calendar.DATE, 7);
            }
        }

        if (targetMinuteInDay != curTimeMins) {
            // An earlier minute on the same weekday is also a week ahead, as when the only block
            // today has already ended.
            if (targetDayOfWeek == curDayOfWeek
                    && targetMinuteInDay < curTimeMins) {
                // wrap around, add 7 days to get to the right time
                currentDate.add(Calendar.DATE, 7);
            }
            // A minute below 1440 splits into hour and minute, so 1080 becomes 18:00. An end of
            // 1440 becomes 00:00 of the following day, e.g. allowed until Wednesday 1440 gives
            // Thursday 00:00.
            if (targetMinuteInDay < 24 * 60){
            int targetMinuteInHour = targetMinuteInDay % 60;
            currentDate.set(Calendar.HOUR_OF_DAY, (targetMinuteInDay - targetMinuteInHour) / 60);
            currentDate.set(Calendar.MINUTE, targetMinuteInHour);
            } else {
                currentDate.add(Calendar.DATE, 1);
                currentDate.set(Calendar.HOUR_OF_DAY, 0);
                currentDate.set(Calendar.MINUTE, 0);
            }
        }

        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        return currentDate.getTimeInMillis();
    }


    @Override
    public String toString() {
        return "LogonHoursInfo [mIsEnabled=" + mIsEnabled + ", mAdLogonHours="
                + mAdLogonHours + ", mLogonHoursType=" + mLogonHoursType
                + ", mLogonHours=" + Arrays.toString(mLogonHours)
                + ", mNextCheckTime=" + mNextCheckTime + "]";
    }

    /**
     * @return the logonHoursType
     */
    public int getLogonHoursType() {
        return mLogonHoursType;
    }

    /**
     * @return true if logon hours are enabled and logon hours are available
     *         for the configured type, false otherwise
     */
    public boolean isEnabled() {
        // Types other than 0 and 1 always count as disabled.
        return mIsEnabled
                && ((mLogonHoursType == 0
                && !TextUtils.isEmpty(mAdLogonHours))
                || (mLogonHoursType == 1
                && mLogonHours != null && mLogonHours.length > 0));
    }

    /**
     * @return true if logon restriction applies currently, false otherwise
     */
    public boolean isLogonRestricted() {
        if (isEnabled()) {
            if (mLogonHoursType == 0) {
                // Decoding on each call picks up the zone offset current at that moment, without
                // any refresh of the stored string.
                LogonHours[] hours = convertToLogonHours(mAdLogonHours);
                return isRestrictedByLogonHoursAtTime(hours,
                        System.currentTimeMillis());
            } else if (mLogonHoursType == 1) {
                return isRestrictedByLogonHoursAtTime(mLogonHours,
                        System.currentTimeMillis());
            }
        }
        return false;
    }

    /**
     * @return true if logon is allowed at the exact current time, but
     *         restricted TOLERANCE before or after the current time
     */
    public boolean isLogonWithinRestrictTolerance() {
        // Unlike isLogonRestricted, this does not consult isEnabled, and every type other than 0
        // uses mLogonHours. With null or empty hours the current time counts as restricted, so the
        // result is false.
        LogonHours[] hours = null;
        if (mLogonHoursType == 0) {
            hours = convertToLogonHours(mAdLogonHours);
        } else {
            hours = mLogonHours;
        }

        long now = System.currentTimeMillis();
        // With block 480-1020 at 16:55, now is allowed and 17:05 is restricted, so the result is
        // true; at 12:00 all three probes are allowed and the result is false.
        return (!isRestrictedByLogonHoursAtTime(hours, now)
                && (isRestrictedByLogonHoursAtTime(hours, now - TOLERANCE) 
                        || isRestrictedByLogonHoursAtTime(hours, now + TOLERANCE)));
    }

    /**
     * @param adLogonHours
     *            the adLogonHours to set
     */
    public void setAdLogonHours(String adLogonHours) {
        mAdLogonHours = adLogonHours;
    }

    /**
     * Serializes every instance field, mNextCheckTime and mLogonHours included;
     * refreshAdLogonHours stores this text in the account's logonHoursInfo column, which fromJson
     * reads back.
     */
    public String toJson() {
    	Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Dispatches on the type without checking mIsEnabled; an unknown type never changes state, so
     * the result is Long.MAX_VALUE.
     */
    public long getNextStateChangeMillis() {
        if (mLogonHoursType == 0) {
            return getNextStateChangeMillis(convertToLogonHours(mAdLogonHours));
        } else if (mLogonHoursType == 1) {
            return getNextStateChangeMillis(mLogonHours);
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Re-fetches the AD string when the account's stored settings are type 0 and the refresh is
     * forced or mNextCheckTime has passed. Returns true only after a successful fetch and write.
     * Settings that are not AD, missing or not yet due return false, as do a failed fetch and any
     * exception, including unparsable stored JSON.
     */
    public static boolean refreshAdLogonHours(Context context,
            EmailAccount emailAccount, boolean isForced) {

        try {
            LogonHoursInfo logonHoursInfo = LogonHoursInfo.fromJson(emailAccount.logonHoursInfo);
            long currentTime = System.currentTimeMillis();

            if (logonHoursInfo != null
                    && logonHoursInfo.mLogonHoursType == 0
                    && (isForced || currentTime > logonHoursInfo.mNextCheckTime)) {
                FileLogger.logInfo(TAG,
                                "AD based logon hours require "
                        + (isForced ? " forced refresh" : " automatic refresh"));

                try {
                    // The provider call is always forced here, whatever isForced is; the due check
                    // above already decided that a fetch should happen.
                    SecureEmailProvider.LogonHoursResult logonHoursResult = SecureEmailProvider
                            .getAdLogonHours(context, true);

                    // The account is reloaded before its logonHoursInfo field is overwritten
                    // below; the value written comes from the settings parsed at the start.
                    emailAccount.reloadFromDatabase(context);

                    ContentValues values = new ContentValues();
                    // The update matches the parent's row and every row naming it as
                    // delegateParentId. The parent and all its delegates therefore receive the
                    // same JSON, even when this account is itself a delegate.
                    String accountId = String.valueOf(emailAccount.hasDelegateParent() 
                            ? emailAccount.delegateParentId 
                            : emailAccount.id);

                    // a result of 1 means the logon hours were retrieved
                    if (logonHoursResult.result == 1) {
                        logonHoursInfo.mAdLogonHours = logonHoursResult.logonHours;
                        // On success the next unforced check is 24 hours away; a refresh at 09:00
                        // is next due at 09:00 the following day.
                        logonHoursInfo.mNextCheckTime = currentTime
                                + LOGON_HOURS_REFRESH_INTERVAL;
                        emailAccount.logonHoursInfo = logonHoursInfo.toJson();
                        values.put("logonHoursInfo", emailAccount.logonHoursInfo);
                        context.getContentResolver().update(
                                EmailAccount.ACCOUNT_URI, values,
                                "_id=? OR delegateParentId=?", new String[] {accountId, accountId});
                        BatterySaverHandlerThread.scheduleNextRefresh(context);
                        return true;
                    } else {
                        FileLogger.logWarning(TAG,
                                "Failed to get logon hours. Will try again.");

                        // On failure the previous AD string is kept and written back with only the
                        // check time moved 2 hours ahead, so the old schedule remains until a
                        // retry succeeds.
                        logonHoursInfo.mNextCheckTime = currentTime
                                + LOGON_HOURS_REFRESH_INTERVAL_FAILURE;
                        emailAccount.logonHoursInfo = logonHoursInfo.toJson();
                        values.put("logonHoursInfo", emailAccount.logonHoursInfo);
                        context.getContentResolver().update(
                                EmailAccount.ACCOUNT_URI, values,
                                "_id=? OR delegateParentId=?",
                                new String[] {accountId, accountId});
                        return false;
                    }
                } catch (Exception error) {
                    FileLogger.logError(TAG, error);
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception err) {
            FileLogger.logError(TAG, err);
            return false;
        }
    }

    /**
     * Returns one (day name, text) pair for each day that has blocks, or an empty list when
     * isEnabled is false.
     */
    public List<Pair<String, String>> getDisplayString(Context context) {
        if (!isEnabled()) {
            return new ArrayList<Pair<String, String>>();
        }

        if (mLogonHoursType == 0) {
            return getDisplayString(context, convertToLogonHours(mAdLogonHours));
        } else if (mLogonHoursType == 1) {
            return getDisplayString(context, mLogonHours);
        } else {
            return null;
        }
    }

    /**
     * Builds the text in three passes. It groups blocks by day, merges blocks where one ends
     * exactly where the next starts, then formats each day. A day becomes either the all-day
     * string or newline-separated "start - end" ranges in the locale's short time format. Days
     * without blocks get no entry.
     */
    private List<Pair<String, String>> getDisplayString(Context context,
            LogonHours[] logonHours) {
        Map<Integer, String> dayToDisplayString = new HashMap<Integer, String>();

        // Each day's list keeps array order, which is start order because both sources of blocks
        // are sorted.
        Map<Integer, List<LogonHours>> tempLogonHoursMap = new HashMap<Integer, List<LogonHours>>();
        for (LogonHours logonHour : logonHours) {
            List<LogonHours> postMergeLogonHoursList = tempLogonHoursMap
                    .get(LogonHours.getDayOfWeek(logonHour));
            if (postMergeLogonHoursList == null) {
                postMergeLogonHoursList = new ArrayList<LogonHours>();
            }
            postMergeLogonHoursList.add(logonHour);
            tempLogonHoursMap.put(LogonHours.getDayOfWeek(logonHour),
                    postMergeLogonHoursList);
        }
        

        Map<Integer, List<LogonHours>> postMergeLogonHours = new HashMap<Integer, List<LogonHours>>();
        for (Integer dayOfWeek : tempLogonHoursMap.keySet()) {
            List<LogonHours> logonHoursListForDay = tempLogonHoursMap.get(dayOfWeek);
            List<LogonHours> finalLogonHoursListForDay = new ArrayList<LogonHours>();
            // Merges runs of touching blocks, advancing i past each absorbed one; e.g. 0-480,
            // 480-1020 and 1080-1200 become 0-1020 and 1080-1200. This joins pieces that the
            // midnight splits in convertToLogonHours leave touching.
            for (int i = 0; i < logonHoursListForDay.size(); i++) {
                LogonHours logonHoursInstance = logonHoursListForDay.get(i);
                int endMinute = LogonHours.getEndMinute(logonHoursInstance);

                while (i < logonHoursListForDay.size() -1) {
                    if (endMinute == LogonHours.getStartMinute(logonHoursListForDay
                            .get(i+1))) {
                        endMinute = LogonHours.getEndMinute(logonHoursListForDay
                                .get(i+1));
                        i = i + 1;
                    } else {
                    	break;
                    }
                }

                LogonHours mergedLogonHours = new LogonHours();
                LogonHours
                        .setDayOfWeek(mergedLogonHours,
                                LogonHours.getDayOfWeek(logonHoursInstance));
                LogonHours.setStartMinute(mergedLogonHours,
                        LogonHours.getStartMinute(logonHoursInstance));
                LogonHours.setEndMinute(mergedLogonHours,
                        endMinute);
                finalLogonHoursListForDay.add(mergedLogonHours);
            }
            postMergeLogonHours.put(dayOfWeek,
                    finalLogonHoursListForDay);
        }

        for (Integer dayOfWeek : postMergeLogonHours.keySet()) {
            List<LogonHours> logonHoursListForDay = postMergeLogonHours
                    .get(dayOfWeek);

            int i = 0;
            for (i = 0; i < logonHoursListForDay.size(); i++) {

                LogonHours logonHoursInstance = logonHoursListForDay.get(i);
                // Tests whether the day is fully allowed. The first block must start at 0, the
                // last must end at 1440, and each block must touch its predecessor. The first
                // block that fails sends the day to formatting; a day that passes at every index
                // leaves the loop with i equal to the list size.
                if ((i != 0 || LogonHours.getStartMinute(logonHoursInstance) <= 0)
                        && (i != logonHoursListForDay.size() - 1 || LogonHours.getEndMinute(
                                logonHoursInstance) >= 24 * 60)) {
                    // this instance may still be part of an entirely allowed day
                    LogonHours previousLogonHoursInstance = null;
                    if (i > 0) {
                        previousLogonHoursInstance = logonHoursListForDay
                                .get(i - 1);
                    }
                    LogonHours nextLogonHoursInstance = null;
                    if (i < logonHoursListForDay.size() - 1) {
                        nextLogonHoursInstance = logonHoursListForDay.get(i + 1);
                    }
                    if (previousLogonHoursInstance == null
                            || LogonHours.getEndMinute(previousLogonHoursInstance) == LogonHours.
                            getStartMinute(logonHoursInstance)) {
                        continue;
                    }
                }
                // On the first block that breaks the all-day pattern, every block of the day is
                // formatted and the loop stops.
                DateFormat dateFormat = DateFormat
                        .getTimeInstance(DateFormat.SHORT);
                for (LogonHours logonHoursDayInstance : logonHoursListForDay) {
                    String logonHoursDisplay = dayToDisplayString
                            .get(LogonHours.getDayOfWeek(logonHoursDayInstance));
                    // Minutes become hour and minute on today's date. An end of 1440 sets hour 24,
                    // which the lenient calendar rolls to the next midnight, so it displays as
                    // midnight in the short format.
                    Calendar startTime = new GregorianCalendar();
                    startTime.set(
                            Calendar.HOUR_OF_DAY,
                            (LogonHours
                                    .getStartMinute(logonHoursDayInstance) - LogonHours
                                    .getStartMinute(logonHoursDayInstance) % 60) / 60);
                    startTime
                            .set(Calendar.MINUTE, LogonHours.getStartMinute(logonHoursDayInstance) % 60);
                    startTime.set(Calendar.SECOND, 0);
                    startTime.set(Calendar.MILLISECOND, 0);
                    Calendar endTime = new GregorianCalendar();
                    endTime.set(
                            Calendar.HOUR_OF_DAY,
                            (LogonHours.getEndMinute(logonHoursDayInstance) - LogonHours.getEndMinute(
                                    logonHoursDayInstance) % 60) / 60);
                    endTime.set(Calendar.MINUTE, LogonHours.getEndMinute(logonHoursDayInstance) % 60);
                    endTime.set(Calendar.SECOND, 0);
                    endTime.set(Calendar.MILLISECOND, 0);

                    String shortString = dateFormat
                            .format(startTime.getTime())
                            + " - "
                            + dateFormat.format(endTime.getTime());
                    // Ranges of the same day accumulate one per line, in start order.
                    if (logonHoursDisplay != null) {
                        shortString = logonHoursDisplay + "\n"
                                + shortString;
                    }
                    dayToDisplayString.put(
                            LogonHours.getDayOfWeek(logonHoursDayInstance), shortString);
                }
                break;
            }
            if (i == logonHoursListForDay.size()) {
                // the whole day is allowed
                dayToDisplayString.put(dayOfWeek, context.getString(R.string.logon_hours_sync_all_day));
            }
        }

        // Get the days in the correct order
        int startDayOfWeek = new GregorianCalendar().getFirstDayOfWeek();
        // Walks the seven Calendar day values starting from the locale's first day of week and
        // wrapping 7 to 1; a Monday-first locale lists 2..7, then 1.
        int currentDayOfWeek = startDayOfWeek;

        List<Pair<String, String>> allData = new ArrayList<Pair<String, String>>();
        do {
            String shortString = dayToDisplayString.get(currentDayOfWeek);

            if (shortString != null) {
                // DateUtils takes the same Calendar constants (Sunday = 1) that the blocks use.
                String day = DateUtils.getDayOfWeekString(currentDayOfWeek,
                        DateUtils.LENGTH_LONG);

                allData.add(new Pair<String, String>(day, shortString));
            }

            currentDayOfWeek++;
            if (currentDayOfWeek > 7) {
                currentDayOfWeek = 1;
            }
        } while (currentDayOfWeek != startDayOfWeek);
        return allData;
    }

}
