/*
 * Fills an entitlements object from the agent's property-list policy file. parse reads the file's
 * text and parses it as a plist array. It indexes each field declared on the object's class by
 * name, and by its PolicyKey value where one is present. These maps and the array's entries then
 * go to PolicyParser.applyEntitlements.
 */
package unnamed;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.zalrenex.maas360.android.apppolicy.models.PolicyKey;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the entitlements the agent lists for the app (written by PolicyManager): a property list
 * of entries, each naming a feature ("ns") and whether it is enabled.
 */
public class EntitlementsParser {

    public static final String TAG = "EntitlementsParser";

    public static void parse(Context context, Object entitlements) throws Exception {
        String text = PolicyUtils.readPolicyFile(context, "//appPolicy//entitlements.txt",
                PolicyManager.getEntitlementsInfo());
        // The top-level plist must be an array; any other root fails the cast with
        // ClassCastException.
        NSArray list = (NSArray) PropertyListParser.parse(text.getBytes(StandardCharsets.UTF_8));
        Map<String, Field> fields = new HashMap<String, Field>();
        Map<String, String> aliases = new HashMap<String, String>();
        // getDeclaredFields covers only the object's own class, not its superclasses.
        for (Field field : entitlements.getClass().getDeclaredFields()) {
            PolicyKey policyKey = field.getAnnotation(PolicyKey.class);
            if (policyKey != null) {
                // Maps the PolicyKey value to the field's Java name, which is the key of the
                // fields map.
                aliases.put(policyKey.value(), field.getName());
            }
            fields.put(field.getName(), field);
        }
        // A separate copy of the names, so changes made to it leave the map's keys untouched.
        Set<String> names = new HashSet<String>(fields.keySet());
        PolicyParser.applyEntitlements(entitlements, fields, names, aliases, list.getArray());
        // Logs the number of entries read, not how many were applied.
        FileLogger.logDebug(TAG, "Entitlements read: " + list.count());
    }
}
