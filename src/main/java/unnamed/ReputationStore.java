/*
 * Keeps one store per process that queues URLs for reputation lookups, reads results back through
 * a content provider, and passes database-change notifications on to registered listeners. Callers
 * get the shared instance through getInstance, add listeners, then call registerObservers to start
 * the two DatabaseObserver tasks. Each task's callback walks the listener set while holding that
 * set's lock. insertUrls turns a map of URLs to tags into insert operations, and applyBatches
 * sends them in chunks. getReputation and getCompletedUrls query only rows stamped with this app's
 * package name.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReputationStore implements MtdStore
{
    public static final String logTag;
    /**
     * Assigned only inside getInstance and only once, so later calls ignore their Context argument
     * and return this same object.
     */
    public static ReputationStore instance;
    public final DatabaseObserver reputationObserver;
    public final DatabaseObserver securityObserver;
    /**
     * Guarded by its own monitor: addListener, removeListener and the observer callbacks all
     * synchronize on this set, so no thread changes it while a notification iterates it.
     */
    public final Set<ReputationListener> listeners;
    public final Context context;
    
    public ReputationStore(final Context context) {
        this.listeners = new HashSet<ReputationListener>();
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity or Service passed in by the first caller.
        this.context = context.getApplicationContext();
        // Each observer keeps its URI, and its callback compares that URI with the two constants
        // to pick which listener method to call.
        this.reputationObserver = new DatabaseObserver(this.context, ReputationUris.REPUTATION_URI);
        this.securityObserver = new DatabaseObserver(this.context, ReputationUris.SECURITY_EVENTS_URI);
    }
    
    /**
     * Lets the inner observer's Runnable reach the listener set; it returns the live set rather
     * than a copy, so callers must lock it before iterating.
     */
    public static Set<ReputationListener> getListeners(final ReputationStore store) {
        return store.listeners;
    }
    
    public static String getTag() {
        return ReputationStore.logTag;
    }
    
    /**
     * The outer null test skips locking once the instance exists, and the inner test stops two
     * threads that both saw null from each building a store.
     */
    public static ReputationStore getInstance(final Context context) {
        if (ReputationStore.instance == null) {
            synchronized (ReputationStore.class) {
                if (ReputationStore.instance == null) {
                    ReputationStore.instance = new ReputationStore(context);
                }
            }
        }
        return ReputationStore.instance;
    }
    
    @Override
    public final void addListener(final ReputationListener reputationListener) {
        synchronized (this.listeners) {
            this.listeners.add(reputationListener);
        }
    }
    
    @Override
    public final void removeListener(final ReputationListener reputationListener) {
        synchronized (this.listeners) {
            this.listeners.remove(reputationListener);
        }
    }
    
    /**
     * Starts the reputation observer before the security-events observer; unregisterObservers
     * stops them in the same order.
     */
    @Override
    public final void registerObservers() {
        this.reputationObserver.start();
        this.securityObserver.start();
    }
    
    @Override
    public final void unregisterObservers() {
        this.reputationObserver.stop();
        this.securityObserver.stop();
    }
    
    @Override
    public final Uri getUri(final SecurityEventBuilder securityEventBuilder) {
        return securityEventBuilder.buildUri(this.context);
    }
    
    @Override
    public final void insertUrls(final Map<String, String> map) {
        FileLogger.logDebug(ReputationStore.logTag, "MTD SDK: insertMultipleUrlsForReputation ");
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final String packageName = PackageUtil.getPackageName(this.context);
        // Each URL becomes one pending row tagged with the map's value for that URL and stamped
        // with this app's package name, which the queries below filter on. An empty map yields no
        // operations. For example, {"a.com" -> "t1"} gives one insert with requestParameterValue
        // a.com, requestTag t1 and requestStatus pending.
        for (final String url : map.keySet()) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("packageName", packageName);
            contentValues.put("requestTag", map.get(url));
            contentValues.put("requestParameterType", "url");
            contentValues.put("requestParameterValue", url);
            contentValues.put("requestStatus", "pending");
            // The clock is read once per row, so rows from a single call can carry slightly
            // different timestamps.
            contentValues.put("timestamp", System.currentTimeMillis());
            operations.add(ContentProviderOperation.newInsert(ReputationUris.REPUTATION_URI).withValues(contentValues).build());
        }
        this.applyBatches(operations);
    }
    
    @Override
    public final String getReputation(final String url) {
        // A null URL is rejected before any query is made.
        if (url == null) {
            throw new IllegalArgumentException("Url can't be null");
        }
        String reputation = null;
        Cursor cursor = null;
        try {
            final String[] selectionArgs = { PackageUtil.getPackageName(this.context) };
            // The URL travels as a path segment under byUrl, and the selection limits the match to
            // this app's package. Only the first row's reputation column is read, so if several
            // rows match, the rest are ignored.
            cursor = this.context.getContentResolver().query(this.buildReputationUri(url), null, "packageName = ?", selectionArgs, (String)null);
            if (cursor == null) {
                FileLogger.logWarning(ReputationStore.logTag, "MTD SDK: Couldn't get reputation requests by url since cursor is null");
            }
            if (cursor != null && cursor.moveToFirst()) {
                reputation = cursor.getString(cursor.getColumnIndex("reputation"));
            }
        }
        catch (Exception ex) {
            // The failure is logged and swallowed, so the caller gets null, the same result as
            // when no row exists.
            FileLogger.logError(ReputationStore.logTag, ex, "MTD SDK: Exception while querying reputation db data by url: " + url);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reputation;
    }
    
    @Override
    public final Set<String> getCompletedUrls() {
        final HashSet<String> set = new HashSet<String>();
        Cursor cursor = null;
        try {
            // These bind in order to the three placeholders built below: package name, parameter
            // type url, and status completed.
            final String[] selectionArgs = { PackageUtil.getPackageName(this.context), "url", "completed" };
            final ContentResolver contentResolver = this.context.getContentResolver();
            final Uri uri = ReputationUris.REPUTATION_URI;
            final String[] projection = { "requestParameterValue" };
            final StringBuilder sb = new StringBuilder();
            sb.append("packageName = ?");
            sb.append(" AND ");
            sb.append("requestParameterType");
            sb.append(" = ? AND ");
            sb.append("requestStatus");
            sb.append(" = ? ");
            cursor = contentResolver.query(uri, projection, sb.toString(), selectionArgs, (String)null);
            if (cursor == null) {
                FileLogger.logWarning(ReputationStore.logTag, "MTD: Couldn't get completed urls since cursor is null");
            }
            // Reads column 0, the only projected column, and duplicate URLs collapse in the set.
            // If a failure happens partway through, the URLs gathered so far are still returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    set.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {
            FileLogger.logError(ReputationStore.logTag, ex, "MTD: Exception in getting completed url list from db");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return set;
    }
    
    /**
     * For example, url a.com yields REPUTATION_URI followed by the segments byUrl/a.com.
     * appendPath encodes the segment, so slashes inside a full URL are escaped rather than turned
     * into extra segments.
     */
    public final Uri buildReputationUri(final String url) {
        final Uri.Builder buildUpon = ReputationUris.REPUTATION_URI.buildUpon();
        buildUpon.appendPath("byUrl");
        buildUpon.appendPath(url);
        return buildUpon.build();
    }
    
    // Applies the operations in batches of at most 50.
    public final void applyBatches(final ArrayList<ContentProviderOperation> operations) {
        // next indexes the first operation not yet sent, and the inner loop copies up to 50
        // operations from there. For example, 120 operations go out as batches of 50, 50 and 20.
        int next = 0;
        try {
            while (next < operations.size()) {
                final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                int batchSize = 0;
                while (batchSize < 50 && next < operations.size()) {
                    batch.add(operations.get(next));
                    ++batchSize;
                    ++next;
                }
                if (batch.size() > 0) {
                    FileLogger.logDebug(ReputationStore.logTag, "MTD SDK: Applying " + batch.size() + " operations");
                    // Each batch is applied on its own, so when a later batch throws, earlier
                    // batches are already applied. The catch ends the whole loop, so the remaining
                    // operations are not sent.
                    this.context.getContentResolver().applyBatch("com.zalrenex.maas360.android.control.dao.provider.mtdprovider", (ArrayList)batch);
                }
            }
        }
        catch (OperationApplicationException ex) {
            FileLogger.logError(ReputationStore.logTag, ex, "MTD SDK: Exception while applying batch operation");
        }
        catch (RemoteException ex) {
            FileLogger.logError(ReputationStore.logTag, ex, "MTD SDK: Exception while applying batch operation");
        }
    }
    
    static {
        logTag = "VU";
    }
    
    /**
     * A periodic task bound to one URI, whose Runnable notifies the listeners through the callback
     * chosen by that URI.
     */
    public class DatabaseObserver extends PeriodicTask
    {
        public DatabaseObserver(final Context context, final Uri uri) {
            super(context, uri, new Runnable() {
                @Override
                public void run() {
                    // Listener callbacks run with the set's lock held, so add or remove calls from
                    // other threads wait until every listener returns. A URI that matches neither
                    // constant notifies nobody.
                    synchronized ( getListeners( ReputationStore.this ) ) {
						if ( ReputationUris.REPUTATION_URI.equals( uri ) ) {
							FileLogger.logDebug( getTag(), "MTD: Reputation db changed" );
							for ( final ReputationListener listener : getListeners( ReputationStore.this ) ) {
								listener.onReputationChanged();
							}
						}
						else if ( ReputationUris.SECURITY_EVENTS_URI.equals( uri ) ) {
							FileLogger.logDebug( getTag(), "MTD: Security Events db changed" );
							for ( final ReputationListener listener : getListeners( ReputationStore.this ) ) {
								listener.onSecurityEventsChanged();
							}
						}
					}
                }
            });
        }
    }
}
