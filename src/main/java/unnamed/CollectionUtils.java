package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the mail, calendar, contacts, tasks and notes code: first-row queries, the
 * date formats of the sync protocols, id collections, toasts and system settings screens.
 */
public final class CollectionUtils {

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * An <img> whose source is fetched from the network, i.e. an http(s) or scheme-relative URL.
     */
    public static final Pattern NETWORK_IMAGE_PATTERN =
            Pattern.compile("<img\\b[^>]*\\bsrc\\s*=\\s*[\"']?\\s*(https?:)?//", Pattern.CASE_INSENSITIVE);

    public static final int NOTIFICATION_PERMISSION_REQUEST = 0x4e0;

    public static Handler mainHandler;

    public interface ColumnReader<T> {
        T read(Cursor cursor, int column);
    }

    /**
     * Reads one column of the first row of a query; defaultValue when there is no row or the query
     * gives no cursor.
     */
    public static <T> T queryFirstRowColumn(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column, T defaultValue, ColumnReader<T> reader) {
        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (c == null) {
            return defaultValue;
        }
        try {
            return c.moveToFirst() ? reader.read(c, column) : defaultValue;
        } finally {
            c.close();
        }
    }

    /**
     * @return the value, or null when no row matches
     */
    /**
     * The email addresses of an event's attendees in the calendar provider; empty when it has none.
     */
    public static ArrayList<String> getEventAttendees(Context context, long eventId) {
        ArrayList<String> addresses = new ArrayList<>();
        Cursor c = context.getContentResolver().query(CalendarProviderUris.AttendeesTable.CONTENT_URI,
                new String[] {"attendeeEmail"}, "event_id=?", new String[] {Long.toString(eventId)}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (!TextUtils.isEmpty(c.getString(0))) {
                        addresses.add(c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        }
        return addresses;
    }

    public static Long getFirstRowLong(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column) {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column, null,
                Cursor::getLong);
    }

    public static long getFirstRowLong(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column, long defaultValue) {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column,
                defaultValue, Cursor::getLong);
    }

    public static String getFirstRowString(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column) {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column, null,
                Cursor::getString);
    }

    public static Integer queryInteger(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column, Integer defaultValue) {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column,
                defaultValue, Cursor::getInt);
    }

    public static byte[] queryBlob(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column, byte[] defaultValue) {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column,
                defaultValue, Cursor::getBlob);
    }

    /**
     * @return every column of the first row as text, or null when no row matches
     */
    public static String[] queryFirstRow(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs) {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, null, 0, null,
                (c, column) -> {
                    String[] row = new String[c.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = c.getString(i);
                    }
                    return row;
                });
    }

    public static String[] queryRowById(Context context, Uri uri, long id, String... columns) {
        return queryFirstRow(context, Uri.withAppendedPath(uri, Long.toString(id)), columns, null, null);
    }

    /**
     * Sets setColumn to value on the rows whose column is (with in) or is not (without) one of values;
     * extraSelection, when given, is appended to the where clause as it is.
     *
     * @return the number of rows changed
     */
    public static int updateWhereIn(Context context, Uri uri, String column, boolean in, List<String> values,
            String setColumn, int value, String extraSelection) {
        StringBuilder where = new StringBuilder(column).append(in ? " IN (" : " NOT IN (");
        for (int i = 0; i < values.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(')');
        if (extraSelection != null) {
            where.append(extraSelection);
        }
        ContentValues cv = new ContentValues();
        cv.put(setColumn, value);
        return context.getContentResolver().update(uri, cv, where.toString(), values.toArray(new String[0]));
    }

    /**
     * Parses the date-times of ActiveSync and of the meeting data ("2010-02-04T15:30:00.000Z",
     * "20100204T153000Z", or a plain date "20100204") as UTC.
     *
     * @return milliseconds since the epoch; 0 for null
     */
    public static long parseDateTime(String date) {
        if (date == null) {
            return 0;
        }
        String s = date.replace("-", "").replace(":", "");
        GregorianCalendar cal = new GregorianCalendar(UTC);
        cal.clear();
        cal.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
                Integer.parseInt(s.substring(6, 8)));
        if (s.length() >= 15 && s.charAt(8) == 'T') {
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(9, 11)));
            cal.set(Calendar.MINUTE, Integer.parseInt(s.substring(11, 13)));
            cal.set(Calendar.SECOND, Integer.parseInt(s.substring(13, 15)));
            if (s.length() >= 19 && s.charAt(15) == '.') {
                cal.set(Calendar.MILLISECOND, Integer.parseInt(s.substring(16, 19)));
            }
        }
        return cal.getTimeInMillis();
    }

    public static Date parseDate(String date) {
        return new Date(parseDateTime(date));
    }

    public static Calendar parseCalendar(String date) {
        Calendar cal = new GregorianCalendar(UTC);
        cal.setTimeInMillis(parseDateTime(date));
        return cal;
    }

    /**
     * @return the instant whose wall-clock time in toZoneId equals that of time in fromZoneId
     */
    public static Date convertTimeZone(long time, String fromZoneId, String toZoneId) {
        TimeZone from = TimeZone.getTimeZone(fromZoneId);
        TimeZone to = TimeZone.getTimeZone(toZoneId);
        return new Date(time + from.getOffset(time) - to.getOffset(time));
    }

    /**
     * @return the date as ActiveSync writes it, e.g. "2010-02-04T15:30:00.000Z"
     */
    public static String formatDate(Date date) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", date);
    }

    /**
     * @return the date as the meeting data holds it, e.g. "20100204T153000Z"
     */
    public static String formatDateTime(Date date) {
        return format("yyyyMMdd'T'HHmmss'Z'", date);
    }

    public static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    public static long[] toLongArray(Collection<Long> values) {
        long[] result = new long[values.size()];
        int i = 0;
        for (Long value : values) {
            result[i++] = value;
        }
        return result;
    }

    public static Set<Long> toLongSet(long[] values) {
        Set<Long> result = new HashSet<Long>();
        for (long value : values) {
            result.add(value);
        }
        return result;
    }

    public static List<Long> toList(long[] values) {
        List<Long> result = new ArrayList<Long>(values.length);
        for (long value : values) {
            result.add(value);
        }
        return result;
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static boolean contains(String[] values, String value) {
        return Arrays.asList(values).contains(value);
    }

    /**
     * Sorts the items of from by whether to holds an equal item: those it lacks go to missing, the
     * others to present (when present is not null).
     */
    public static <T> void diffLists(List<T> from, List<T> to, List<T> missing, List<T> present) {
        for (T item : from) {
            if (!to.contains(item)) {
                missing.add(item);
            } else if (present != null) {
                present.add(item);
            }
        }
    }

    /**
     * @return the parcelables stored under key as an array of the given type, or null
     */
    public static <T extends Parcelable> T[] getParcelableArray(Class<T[]> type, Bundle bundle, String key) {
        Parcelable[] values = bundle.getParcelableArray(key);
        return values == null ? null : Arrays.copyOf(values, values.length, type);
    }

    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * @return the low byte of value as two hex digits
     */
    public static String toHex(int value) {
        return String.format(Locale.US, "%02x", value & 0xff);
    }

    /**
     * Cancels the task, interrupting it, unless it is null or already finished.
     */
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /**
     * @return the fragment's state as its dump prints it
     */
    public static String describe(Fragment fragment) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        fragment.dump("", null, pw, null);
        pw.flush();
        return sw.toString();
    }

    /**
     * @return a new RFC 5322 Message-ID, unique to this message
     */
    public static String generateMessageId() {
        return "<" + UUID.randomUUID() + "." + System.currentTimeMillis() + "@localhost>";
    }

    public static Handler getMainHandler() {
        synchronized (CollectionUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    /**
     * Shows the toast from any thread.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String message) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void appendBold(SpannableStringBuilder builder, String text) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * @return the name the provider gives the content, else the last segment of the uri
     */
    public static String getDisplayName(Context context, Uri uri) {
        String name = null;
        if (!"file".equals(uri.getScheme())) {
            name = queryFirstRowColumn(context, uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null,
                    0, null, Cursor::getString);
        }
        return TextUtils.isEmpty(name) ? uri.getLastPathSegment() : name;
    }

    /**
     * @return the size in bytes, or -1 when the provider reports none; for file uris, the file's
     * length
     */
    public static long getSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        Long size = queryFirstRowColumn(context, uri, new String[] {OpenableColumns.SIZE}, null, null, null, 0,
                null, (c, column) -> c.isNull(column) ? null : c.getLong(column));
        return size == null ? -1 : size;
    }

    /**
     * Makes a notification that is posted again (e.g. on a lock state change) silent.
     */
    public static void adjustNotification(Notification notification) {
        notification.sound = null;
        notification.vibrate = null;
        notification.defaults = 0;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    }

    /**
     * True while the system still optimizes the app's battery use, so that the app may send the
     * user to the settings to change it.
     */
    public static boolean isBatteryOptimizationSupported(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * True where exact alarms need the user's grant and it is not given.
     */
    public static boolean isExactAlarmSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return am != null && !am.canScheduleExactAlarms();
    }

    /**
     * True where posting notifications needs the user's permission.
     */
    public static boolean isNotificationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static void requestNotificationPermission(Activity activity) {
        if (isNotificationSupported()) {
            activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                    NOTIFICATION_PERMISSION_REQUEST);
        }
    }

    public static void openBatteryOptimizationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    public static void openNotificationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }

    /**
     * @return the part of the address after its last '@', lower case; null without one
     */
    public static String getDomain(String address) {
        int at = address == null ? -1 : address.lastIndexOf('@');
        return at < 0 ? null : address.substring(at + 1).trim().toLowerCase(Locale.US);
    }

    public static boolean isSameDomain(String domain, String address, Context context) {
        return domain != null && domain.equalsIgnoreCase(getDomain(address));
    }

    public static boolean containsNetworkImages(String html) {
        return html != null && NETWORK_IMAGE_PATTERN.matcher(html).find();
    }

    /**
     * Network images in mail stay blocked when the policy blocks them for this message (external
     * by its prefix, byPrefix), the sender's domain is not let through by the images domain list
     * (a block list names the blocked domains, an allow list the allowed ones) and the user has not
     * already been let see them (alreadyAllowed). The same rule warns on external attachments.
     */
    public static boolean shouldBlockImages(PimAppPolicy policy, boolean byPrefix, boolean inDomainList,
            boolean alreadyAllowed) {
        if (policy == null || !byPrefix || alreadyAllowed) {
            return false;
        }
        return policy.isExternalBlockedDomainsForEmailImages() ? inDomainList : !inDomainList;
    }

    public static boolean shouldBlockNetworkImageByPrefix(Account2.EmailMessage2 message, PimAppPolicy policy) {
        return policy != null && policy.isExternalDomainBlockImages() && isExternalByPrefix(message, policy);
    }

    public static boolean shouldBlockAttachmentByPrefix(Account2.EmailMessage2 message, PimAppPolicy policy) {
        return policy != null && policy.isExternalDomainWarnAttachment() && isExternalByPrefix(message, policy);
    }

    /**
     * Without prefixes in the policy every message counts as external; with them, only a message
     * whose subject (or, with the location "body", whose body text) starts with one of them.
     */
    public static boolean isExternalByPrefix(Account2.EmailMessage2 message, PimAppPolicy policy) {
        List<String> prefixes = policy.getExternalDomainPrefixes();
        if (prefixes == null || prefixes.isEmpty()) {
            return true;
        }
        String text = "body".equalsIgnoreCase(policy.getExternalDomainPrefixLocation()) ? message.snippet
                : message.subject;
        if (text == null) {
            return false;
        }
        text = text.trim().toLowerCase(Locale.US);
        for (String prefix : prefixes) {
            prefix = prefix.trim();
            if (prefix.length() > 0 && text.startsWith(prefix.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user may unblock a message's images when the policy only warns ("warnUser", as for mail
     * to external domains); otherwise they stay blocked.
     */
    public static boolean allowsSelectiveUnblock(PimAppPolicy policy) {
        return policy != null && "warnUser".equals(policy.getRestrictRemoteImagesType());
    }

    public static boolean hasShownExternalImages(PimAppPolicy policy, Account2.EmailMessage2 message) {
        return message != null && message.alreadyShownNetworkImages && allowsSelectiveUnblock(policy);
    }

    public static boolean isDomainInImagesList(ContactPair[] addresses, PimAppPolicy policy) {
        if (policy == null) {
            return false;
        }
        for (ContactPair address : addresses) {
            if (isDomainInList(getDomain(address.getAddress()), policy.getAllowedDomainsForEmailImages())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A domain is in the list when it is listed or is a subdomain of a listed one.
     */
    public static boolean isDomainInList(String domain, List<String> domains) {
        if (domain == null || domains == null) {
            return false;
        }
        for (String listed : domains) {
            listed = listed.trim().toLowerCase(Locale.US);
            if (listed.length() > 0 && (domain.equals(listed) || domain.endsWith("." + listed))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the address belongs to one of the organisation's domains that the policy names.
     */
    public static boolean isInternalAddress(String address, Context context) {
        PimAppPolicy policy = AgentRegistry.getPolicy();
        return policy != null && isDomainInList(getDomain(address), policy.getAllowedDomains());
    }

    /**
     * The presence status of the chat provider as a ContactsContract.StatusUpdates code: the code
     * itself or its name (e.g. "available", "do_not_disturb"); -1 for anything else.
     */
    public static int parsePresenceCode(String status) {
        if (status == null) {
            return -1;
        }
        status = status.trim();
        if (status.matches("\\d+")) {
            return Integer.parseInt(status);
        }
        int index = PRESENCE_NAMES.indexOf(status.toLowerCase(Locale.US).replace(' ', '_'));
        return index < 0 ? -1 : index;
    }

    /**
     * The presence names in the order of their StatusUpdates codes (OFFLINE 0 to AVAILABLE 5).
     */
    public static final List<String> PRESENCE_NAMES =
            Arrays.asList("offline", "invisible", "away", "idle", "do_not_disturb", "available");

    public static final Pattern HTML_TAG_PATTERN = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)[^>]*?(/?)>");

    public static final Set<String> VOID_ELEMENTS = new HashSet<>(Arrays.asList("area", "base", "br", "col",
            "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));

    /**
     * Whether every element opened in the HTML is closed again, in order (void and self-closed
     * elements need no end tag).
     */
    public static boolean isValidHtml(String html) {
        if (html == null) {
            return false;
        }
        ArrayDeque<String> open = new ArrayDeque<>();
        Matcher m = HTML_TAG_PATTERN.matcher(html);
        while (m.find()) {
            String name = m.group(2).toLowerCase(Locale.US);
            if (m.group(1).length() > 0) {
                if (!name.equals(open.pollFirst())) {
                    return false;
                }
            } else if (m.group(3).length() == 0 && !VOID_ELEMENTS.contains(name)) {
                open.push(name);
            }
        }
        return open.isEmpty();
    }

    /**
     * Whether the attachment's data is on this device: held in the row or readable at its content
     * URI.
     */
    public static boolean isAttachmentDownloaded(Context context, Account2.CalendarAttachment attachment) {
        if (attachment.contentBytes != null) {
            return true;
        }
        if (attachment.contentUri == null) {
            return false;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(attachment.contentUri));
            if (in == null) {
                return false;
            }
            in.close();
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Whether an attachment of the message has not been downloaded yet.
     */
    public static boolean hasUnloadedAttachments(Context context, long messageId) {
        for (Account2.CalendarAttachment attachment : Account2.CalendarAttachment.restoreAttachmentsWithMessageId(
                context, messageId)) {
            if (!isAttachmentDownloaded(context, attachment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An instant message to the address, for whichever chat app takes imto: addresses.
     */
    public static Intent createChatIntent(String address, String name) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("imto", address, null));
        intent.putExtra(Intent.EXTRA_TITLE, name);
        return intent;
    }
}
