/*
 * Stands in for the managing agent's first-party data provider
 * (content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/...): the start-up data with
 * the database keys and log level (from stubs/agent.properties), the migration segments of an agent that holds no
 * older PIM data (empty answers), the device id, the EMAIL key store (empty), MSAL off, the upgrade notice, and the
 * app's policy: the persona policy file (a property list of the settings stubs/agent.properties names "persona.<key>",
 * lists as "persona.<key>.<n>[.<field>]", unencrypted since no encryption info is handed over) with its CRC, the
 * entitlements ("entitlement.<name>"), the branded shortcut icons and the user's logon hours in the directory; and the
 * app's request for the certificate of an account (ENQUEUE_CERT), which it queues and then hands over through the
 * app's EmailConfigurationService (UPDATE_SECONDARY_CERT): the PKCS#12 file and password of the settings secondaryCert
 * and secondaryCertPassword, for the address and alias the app asked for.
 * Registered with Robolectric by the start runner and the tests, as installing the agent would.
 */
package com.zalrenex.maas360.android.control.dao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.control.EmailProvisioner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.CRC32;

import unnamed.FileLogger;

public class FirstPartyAppDataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";

    /**
     * Set when the app reported that it finished migrating its data.
     */
    public static volatile boolean upgradeNoticeReceived;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String segment = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if ("PIM_START_UP_DATA".equals(segment)) {
            MatrixCursor c = new MatrixCursor(new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"});
            c.addRow(new Object[] {"SECURE_DB_KEY", AgentSettings.get("secureDbKey")});
            c.addRow(new Object[] {"APP_DB_KEY", AgentSettings.get("appDbKey")});
            c.addRow(new Object[] {"MAAS_APP_LOG_LEVEL", AgentSettings.get("logLevel")});
            return c;
        }
        if ("pim_device_id".equals(segment)) {
            MatrixCursor c = new MatrixCursor(new String[] {"pim_device_id"});
            c.addRow(new Object[] {AgentSettings.get("deviceId")});
            return c;
        }
        if ("MSAL_SDK_INFO".equals(segment)) {
            MatrixCursor c = new MatrixCursor(new String[] {"MSAL_ENABLED"});
            c.addRow(new Object[] {"false"});
            return c;
        }
        if ("USER_PROFILE_DAO_SEGMENT".equals(segment)) {
            MatrixCursor c = new MatrixCursor(new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"});
            CRC32 crc = new CRC32();
            crc.update(personaPolicy().getBytes(StandardCharsets.UTF_8));
            c.addRow(new Object[] {"persona_policy_CRC", Long.toHexString(crc.getValue())});
            c.addRow(new Object[] {"authEntitlements", entitlements()});
            return c;
        }
        if ("PIM_CONTACTS_PREFS_SEGMENT".equals(segment)) {
            // No contacts preferences of an older PIM app to hand over.
            return null;
        }
        // Every other segment (older PIM data, key store, preferences, overrides) holds nothing.
        return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
    }

    /**
     * The policy files: the persona policy; the agent holds no device policy for the app. And the branded shortcut
     * icons (brandable_bitmap/<name>): <name>.png in the folder the setting brandingIcons names.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if ("brandable_bitmap".equals(uri.getPathSegments().get(0))) {
            File icon = new File(AgentSettings.get("brandingIcons"), uri.getLastPathSegment() + ".png");
            if (!icon.isFile()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(icon, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        if (!"persona_policy".equals(uri.getLastPathSegment())) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(getContext().getCacheDir(), "agent_persona_policy.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(personaPolicy().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The persona policy as the agent hands it over: name, version and the Base64 of a property list whose PIM
     * payload holds the settings: "<key>" a value, "<key>.<n>" the n-th value of a list and "<key>.<n>.<field>" a
     * field of the n-th entry of a list of entries (n from 0).
     */
    public static String personaPolicy() {
        NSDictionary payload = new NSDictionary();
        payload.put("PayloadIdentifier", "com.zalrenex.maas360.android.pim");
        Map<String, SortedMap<Integer, NSObject>> lists = new TreeMap<String, SortedMap<Integer, NSObject>>();
        for (String key : AgentSettings.keys("persona.")) {
            NSObject value = typed(AgentSettings.get("persona." + key));
            String[] parts = key.split("\\.", 3);
            if (parts.length == 1) {
                payload.put(key, value);
                continue;
            }
            SortedMap<Integer, NSObject> list = lists.computeIfAbsent(parts[0], name -> new TreeMap<Integer, NSObject>());
            if (parts.length == 2) {
                list.put(Integer.parseInt(parts[1]), value);
            } else {
                ((NSDictionary) list.computeIfAbsent(Integer.parseInt(parts[1]), n -> new NSDictionary()))
                        .put(parts[2], value);
            }
        }
        for (Map.Entry<String, SortedMap<Integer, NSObject>> list : lists.entrySet()) {
            payload.put(list.getKey(), new NSArray(list.getValue().values().toArray(new NSObject[0])));
        }
        NSDictionary root = new NSDictionary();
        root.put("PolicyData", new NSArray(payload));
        String data = Base64.encodeToString(withoutDoctype(root.toXMLPropertyList()).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
        return "<Policy><PolicyName>PIM persona</PolicyName><PolicyVersion>1</PolicyVersion><Data>" + data
                + "</Data></Policy>";
    }

    public static String entitlements() {
        List<NSObject> list = new ArrayList<NSObject>();
        for (String name : AgentSettings.keys("entitlement.")) {
            NSDictionary entry = new NSDictionary();
            entry.put("ns", name);
            entry.put("enabled", Boolean.parseBoolean(AgentSettings.get("entitlement." + name)));
            list.add(entry);
        }
        return withoutDoctype(new NSArray(list.toArray(new NSObject[0])).toXMLPropertyList());
    }

    /**
     * The property list without its DOCTYPE, whose DTD an XML parser would fetch from the network.
     */
    public static String withoutDoctype(String plist) {
        return plist.replaceFirst("<!DOCTYPE[^>]*>", "");
    }

    /**
     * A setting as the property list types it: true/false a boolean, a whole number an integer, else a string.
     */
    public static NSObject typed(String value) {
        if ("true".equals(value) || "false".equals(value)) {
            return NSObject.fromJavaObject(Boolean.parseBoolean(value));
        }
        if (value.matches("-?\\d+")) {
            return NSObject.fromJavaObject(Integer.parseInt(value));
        }
        return NSObject.fromJavaObject(value);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("UPGRADE_NOTICE".equals(method)) {
            upgradeNoticeReceived = true;
            return new Bundle();
        }
        if ("ENQUEUE_CERT".equals(method)) {
            return enqueueCert(extras);
        }
        String logonHours = AgentSettings.get("adLogonHours");
        if ("GET_AD_LOGON_HOURS".equals(method) && logonHours != null && !logonHours.isEmpty()) {
            Bundle reply = new Bundle();
            reply.putInt("result_code", 1);
            reply.putString("logon_hours", logonHours);
            return reply;
        }
        return null;
    }

    /**
     * Queues the request (result_code 1) and hands the certificate over once the round trip to the agent is done, the
     * data as the app keeps it (Base64).
     */
    public Bundle enqueueCert(Bundle request) {
        final Bundle certificate = new Bundle();
        certificate.putString("secondaryCertEmail", request.getString("emailAddress"));
        certificate.putString("secondaryCertId", request.getString("certAlias"));
        certificate.putString("secondaryCertPassword", AgentSettings.get("secondaryCertPassword"));
        try {
            certificate.putByteArray("secondaryCertData", Base64.encode(Files.readAllBytes(
                    new File(AgentSettings.get("secondaryCert")).toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            FileLogger.logError(EmailProvisioner.TAG, e, "No certificate to hand over");
            return null;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> EmailProvisioner.send(getContext(),
                "UPDATE_SECONDARY_CERT", certificate, (command, result) -> FileLogger.logInfo(EmailProvisioner.TAG,
                        command + " answered: result_code " + result.getInt("result_code", -1))),
                Long.parseLong(AgentSettings.get("answerMillis")));
        Bundle reply = new Bundle();
        reply.putInt("result_code", 1);
        return reply;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
