package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Android build-dependent helper to compensate for android build differences on PendingIntent creation.
 */
public class PendingIntents {

    public final static String TAG = "SW";

    /**
     * Identifies the operation requested on a {@link PendingIntent}
     *
     */
    public enum Operation {
        GET_ACTIVITY,
        GET_ACTIVITIES,
        GET_SERVICE,
        GET_BROADCAST;

        /** all operations */
        public static Operation[] allOperations() {
            return new Operation[]{GET_ACTIVITY, GET_ACTIVITIES, GET_SERVICE, GET_BROADCAST};
        }
    }

    /**
     * Retrieve a {@link PendingIntent} for the specified operation.
     *
     * @param op {@link PendingIntents.Operation} operation which called
     * @param context androids {@link Context}
     * @param requestCode primary key for the request
     * @param intents Intent Array of intents
     * @param flags {@link PendingIntent} control flags
     * @return {@link PendingIntent} intent for the operation
     */
    public static PendingIntent getPendingIntent(final Operation op, final Context context, final int requestCode,
                                                 final Intent[] intents, final int flags, final Bundle options) {
        final PendingIntent pi = createPendingIntent(op, context, requestCode, intents, flags, options);
        if (pi != null && context.getApplicationInfo() != null) {
            if (isFromOtherUid(context, pi)) {
                FileLogger.logInfo(TAG, "Received a pending intent from older uid, cancel and creating a new one");
                // Cancel the pending intent created by the other uid
                pi.cancel();

                // create it again
                return createPendingIntent(op, context, requestCode, intents, flags, options);
            }
        }
        return pi;
    }

    public static boolean isFromOtherUid(final Context context, final PendingIntent pi) {
        return context.getApplicationInfo().uid > 0 && context.getApplicationInfo().uid != pi.getCreatorUid();
    }

    public static PendingIntent createPendingIntent(final Operation op, final Context context, final int requestCode, final Intent[] intents,
            final int flags, final Bundle options) {
        PendingIntent pendingIntent = null;
        int modifiedFlags = withMutableFlag(flags);

        switch (op) {
            case GET_ACTIVITY:
                pendingIntent = PendingIntent.getActivity(context, requestCode, intents[0], modifiedFlags, options);
                break;

            case GET_ACTIVITIES:
                pendingIntent = PendingIntent.getActivities(context, requestCode, intents, modifiedFlags, options);
                break;

            case GET_SERVICE:
                pendingIntent = PendingIntent.getService(context, requestCode, intents[0], modifiedFlags);
                break;

            case GET_BROADCAST:
                // restrict the broadcast to this package
                intents[0].setPackage(context.getPackageName());
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intents[0], modifiedFlags);
                break;
            default:
                throw new UnsupportedOperationException("Unknown operation requested: " + op);
        }

        return pendingIntent;
    }

    public static PendingIntent getActivity(final Context context, final int requestCode, final Intent intent, final int flags) {
        return getPendingIntent(Operation.GET_ACTIVITY, context, requestCode, new Intent[]{intent}, flags, null);
    }

    public static PendingIntent getService(final Context context, final int requestCode, final Intent intent, final int flags) {
        return getPendingIntent(Operation.GET_SERVICE, context, requestCode, new Intent[]{intent}, flags, null);
    }

    public static PendingIntent getActivities(final Context context, final int requestCode, final Intent[] intents, final int flags, final Bundle options) {
        return getPendingIntent(Operation.GET_ACTIVITIES, context, requestCode, intents, flags, options);
    }

    public static PendingIntent getBroadcast(final Context context, final int requestCode, final Intent intent, final int flags) {
        return getPendingIntent(Operation.GET_BROADCAST, context, requestCode, new Intent[]{intent}, flags, null);
    }

    /**
     * Android with API 31 requires that every new PendingIntent
     * must specify if it's immutable or mutable by adding flag
     * FLAG_IMMUTABLE or FLAG_MUTABLE respectively; if neither
     * is given, FLAG_MUTABLE is added here.
     *
     * @param flags Flags for PendingIntent
     * @return Flags for PendingIntent with FLAG_MUTABLE if necessary
     */
    public static int withMutableFlag(int flags){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (flags & PendingIntent.FLAG_IMMUTABLE) == 0 &&
                (flags & PendingIntent.FLAG_MUTABLE) == 0){
            return flags | PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }
}
