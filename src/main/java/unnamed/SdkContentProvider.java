/*
 * Content provider base whose query, insert, update and delete calls each run
 * ProviderCallHook.onCall and then forward to a delegate chosen by getDelegate. The active
 * delegate is used only for a trusted caller while the application reports it is ready for
 * background work; otherwise the not-ready delegate answers. A lock-guarded initialized flag
 * tracks whether onInitialize has run. Both getDelegate and a local invalidation broadcast
 * registered in onCreate can reset that flag through onUninitialize.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

public abstract class SdkContentProvider extends ContentProvider {
   public static final IntentFilter invalidationFilter = new IntentFilter();

   static {
      // Filled once: providers are created on different threads, and the filter's action set takes no concurrent adds
      invalidationFilter.addAction("SDK_ACTIVATION_ACTION");
      invalidationFilter.addAction("INVALIDATION_ACTION");
   }
   /**
    * Serializes the initialized checks with onInitialize and onUninitialize, so the receiver and
    * concurrent provider calls cannot run both transitions at once.
    */
   public final Object lock = new Object();
   public ProviderDelegate activeDelegate;
   public ProviderDelegate inactiveDelegate;
   /**
    * Outside the constructor, written only while holding lock.
    */
   public volatile boolean initialized;
   public BroadcastReceiver invalidationReceiver;

   public SdkContentProvider() {
      this.activeDelegate = new ReadyContentProvider(this);
      this.inactiveDelegate = new NotReadyContentProvider();
      this.initialized = false;
      this.invalidationReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            // Only the invalidation action acts here, matched case-insensitively. The activation
            // action in the filter is delivered but ignored.
            if ("INVALIDATION_ACTION".equalsIgnoreCase(intent.getAction())) {
               synchronized (SdkContentProvider.this.lock) {
                  FileLogger.logInfo(LogTag.of(SdkContentProvider.this), "Received SDK invalidation, will do content provider uninitialization");
                  if (SdkContentProvider.this.initialized) {
                     SdkContentProvider.this.onUninitialize();
                     SdkContentProvider.this.initialized = false;
                  } else {
                     FileLogger.logInfo(LogTag.of(this), "Already uninitialized, nothing to do");
                  }
               }
            }
         }
      };
   }

   /**
    * Subclass data operations. This class never calls them itself; it only invokes the delegates.
    */
   public abstract int doDelete(Uri uri, String selection, String[] selectionArgs);

   public abstract Uri doInsert(Uri uri, ContentValues values);

   public abstract Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

   public abstract Cursor doQueryWithSignal(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal);

   public abstract int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs);

   // Initializes or uninitializes to match the app's readiness and picks the delegate to use.
   public final ProviderDelegate getDelegate() {
      // A missing context or an untrusted calling uid returns the not-ready delegate without
      // touching the initialized state.
      Context context = this.getContext();
      if (context != null && CallerVerifier.isCallingUidTrusted(context)) {
         synchronized (this.lock) {
            // Requires the application context to be an AppContext, otherwise the cast throws
            // ClassCastException.
            boolean ready = ((AppContext) context.getApplicationContext()).isReadyForBackground();
            if (ready && !this.initialized) {
               FileLogger.logInfo(LogTag.of(this), "will do content provider initialization");
               this.onInitialize();
               this.initialized = true;
            } else if (!ready && this.initialized) {
               FileLogger.logInfo(LogTag.of(this), "will do content provider uninitialization");
               this.onUninitialize();
               this.initialized = false;
            }

            // Runs on every call made while not ready, not only on the transition.
            if (!ready) {
               FileLogger.logDebug(LogTag.of(this), "App is not ready for background, requesting, activation if needed");
               SdkActivator.checkActivation();
            }

            return ready ? this.activeDelegate : this.inactiveDelegate;
         }
      } else {
         return this.inactiveDelegate;
      }
   }

   public abstract boolean isReadyForBackground();

   @Override
   public final int delete(Uri uri, String selection, String[] selectionArgs) {
      ProviderCallHook.onCall();
      return this.getDelegate().delete(uri, selection, selectionArgs);
   }

   @Override
   public final Uri insert(Uri uri, ContentValues values) {
      ProviderCallHook.onCall();
      return this.getDelegate().insert(uri, values);
   }

   public abstract void onInitialize();

   @Override
   public final boolean onCreate() {
      // Registers the invalidation receiver first; getDelegate may then initialize the provider
      // already during onCreate.
      LocalBroadcast.getInstance(AppContext.getInstance()).registerReceiver(this.invalidationReceiver, invalidationFilter);
      return this.getDelegate().onCreate();
   }

   @Override
   public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      ProviderCallHook.onCall();
      return this.getDelegate().query(uri, projection, selection, selectionArgs, sortOrder);
   }

   @Override
   public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
      ProviderCallHook.onCall();
      // The CancellationSignal overload forwards to queryCancellable rather than query.
      return this.getDelegate().queryCancellable(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
   }

   public abstract void onUninitialize();

   @Override
   public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      ProviderCallHook.onCall();
      return this.getDelegate().update(uri, values, selection, selectionArgs);
   }
}
