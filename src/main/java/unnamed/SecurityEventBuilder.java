package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A security event this app reports to the agent's mtdprovider: what was found (the policy's
 * indicator), when, under which policy, the course of action taken, and its attributes.
 */
public class SecurityEventBuilder {

    public final ContentValues values = new ContentValues();
    public final JSONObject attributes = new JSONObject();

    /**
     * @param cuid the event's unique id on this device
     * @param time when the indicator was found
     */
    public SecurityEventBuilder(String cuid, long time, int policyId, int policyVersion, String indicatorLabel) {
        values.put("cuid", cuid);
        values.put("timestamp", time);
        values.put("policyId", policyId);
        values.put("policyVersion", policyVersion);
        values.put("indicatorLabel", indicatorLabel);
    }

    /**
     * The course of action taken, and when.
     */
    public SecurityEventBuilder withCoa(long time, String coaLabel) {
        values.put("coaTimestamp", time);
        values.put("coaLabel", coaLabel);
        return this;
    }

    public SecurityEventBuilder withAttribute(String name, String value) {
        try {
            attributes.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * Writes the event into the agent's security event table; returns its row there, or null when
     * the agent did not take it.
     */
    public Uri buildUri(Context context) {
        ContentValues event = new ContentValues(values);
        event.put("packageName", PackageUtil.getPackageName(context));
        event.put("attributes", attributes.toString());
        return context.getContentResolver().insert(ReputationUris.SECURITY_EVENTS_URI, event);
    }
}
