/*
 * Fills a persona object from a policy document by reflection. applyPolicy reads the outer XML,
 * stores the policy name and version, and passes the Base64-decoded Data text to parsePolicyXml.
 * That method indexes the fields of the persona's class and superclasses along with their
 * PolicyKey aliases. It then walks the PolicyData payloads whose identifiers the persona requests.
 * Each payload key is resolved to a field, its value is converted by resolveValue, buildList and
 * buildObject, and setField writes it through the matching setter.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.zalrenex.maas360.android.apppolicy.models.BasePersona;
import com.zalrenex.maas360.android.apppolicy.models.PolicyKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PolicyParser {
    public static final String TAG = "nV";

    /**
     * Uses the text of the first child of the first PolicyName, PolicyVersion and Data elements. A
     * non-numeric version throws NumberFormatException.
     */
    public static void applyPolicy(BasePersona persona, String policyString) throws IOException, ParserConfigurationException, SAXException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(policyString.getBytes()));
        // Normalizing merges adjacent text nodes, so getFirstChild returns each element's whole
        // text.
        doc.getDocumentElement().normalize();
        String policyName = ((Element) doc.getElementsByTagName("PolicyName").item(0))
                .getFirstChild().getNodeValue();
        int policyVersion = Integer.parseInt(((Element) doc.getElementsByTagName("PolicyVersion")
                .item(0)).getFirstChild().getNodeValue());
        String policyContent = ((Element) doc.getElementsByTagName("Data").item(0))
                .getFirstChild().getNodeValue();
        persona.setPolicyName(policyName);
        persona.setPolicyVersion(policyVersion);
        parsePolicyXml(new String(Base64.decode(policyContent, Base64.DEFAULT), "UTF-8"), persona,
                persona.getPayloadIdentifiersToParse());
    }

    /**
     * Each entry is a dictionary holding an ns name and an enabled flag. The name is resolved to a
     * field, which is set to the flag, and a missing flag counts as false. Entries whose ns is
     * absent or matches no field or alias are skipped.
     */
    public static void applyEntitlements(Object target, Map<String, Field> fields, Set<String> allKeys,
                                         Map<String, String> aliases, NSObject[] entitlements) {
        if (entitlements != null) {
            for (NSObject item : entitlements) {
                NSDictionary entry = (NSDictionary) item;
                NSNumber enabledTag = (NSNumber) entry.get("enabled");
                NSString nsTag = (NSString) entry.get("ns");
                String nsKey = null;
                if (nsTag != null) {
                    nsKey = resolveKey(allKeys, aliases, nsTag.getContent());
                }
                if (nsKey != null) {
                    boolean enabled;
                    if (enabledTag == null) {
                        enabled = false;
                    } else {
                        enabled = enabledTag.boolValue();
                    }
                    setField(target, fields, nsKey, enabled);
                }
            }
        }
    }

    /**
     * Entries that name a known field or alias set that field to the value string. Every entry
     * that has both a name and a value also goes into a map, so unknown names are kept there, and
     * a repeated name overwrites the earlier value.
     */
    public static void applyAdvancedSettings(Object target, Map<String, Field> fields, Set<String> allKeys,
                                             Map<String, String> aliases, NSObject[] advancedSettings) {
        if (advancedSettings != null) {
            HashMap<String, String> advancedSettingsMap = new HashMap<>();
            for (NSObject item : advancedSettings) {
                NSDictionary record = (NSDictionary) item;
                NSString nameTag = (NSString) record.get("name");
                NSString valueTag = (NSString) record.get("value");
                if (!(nameTag == null || valueTag == null)) {
                    advancedSettingsMap.put(nameTag.getContent(), valueTag.getContent());
                }
                String key;
                if (nameTag != null) {
                    key = resolveKey(allKeys, aliases, nameTag.getContent());
                } else {
                    key = null;
                }
                if (key != null && valueTag != null) {
                    setField(target, fields, key, valueTag.getContent());
                }
            }
            // The map is stored even when it is empty. This requires the target's fields to
            // include advancedSettingsMap, because setField reads that field's type.
            setField(target, fields, "advancedSettingsMap", advancedSettingsMap);
        }
    }

    /**
     * Without a PolicyObjectType annotation on the field, the dictionary's own Java form is
     * returned. With one, the annotated class is created through its no-argument constructor, and
     * each dictionary key that matches one of its fields or aliases is converted recursively and
     * set through its setter.
     */
    public static Object buildObject(Map<String, Field> fields, String key, NSDictionary dict) {
        try {
            PolicyObjectType annotation = fields.get(key).getAnnotation(PolicyObjectType.class);
            if (annotation == null) {
                return dict.toJavaObject();
            }
            Set<String> fieldNames = new HashSet<>();
            Map<String, Field> fieldsByName = new HashMap<>();
            HashMap<String, String> aliases = new HashMap<>();
            Class<?> type = annotation.value();
            Object instance = type.newInstance();
            // Only fields declared by the annotated class itself are indexed here; inherited
            // fields are not.
            for (Field field : type.getDeclaredFields()) {
                PolicyKey policyKey = field.getAnnotation(PolicyKey.class);
                if (!(policyKey == null || TextUtils.isEmpty(policyKey.value()))) {
                    aliases.put(policyKey.value(), field.getName());
                }
                fieldNames.add(field.getName());
                fieldsByName.put(field.getName(), field);
            }
            for (String entryKey : dict.allKeys()) {
                String resolvedKey = resolveKey(fieldNames, aliases, entryKey);
                if (resolvedKey != null) {
                    setField(instance, fieldsByName, resolvedKey, resolveValue(fieldsByName, resolvedKey, dict.get(entryKey)));
                }
            }
            return instance;
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
            return dict.toJavaObject();
        }
    }

    /**
     * Strings are trimmed and blank ones are dropped, numbers take their Java form, and
     * dictionaries go through buildObject for the same field. Other element types are skipped. For
     * example, " a ", "" and 3 give [a, 3].
     */
    public static Object buildList(Map<String, Field> fields, String key, NSArray arrayTag) {
        List list = new ArrayList<>();
        for (NSObject record : arrayTag.getArray()) {
            if (record instanceof NSString) {
                NSString stringTag = (NSString) record;
                if (!TextUtils.isEmpty(stringTag.getContent().trim())) {
                    list.add(stringTag.getContent().trim());
                }
            } else if (record instanceof NSNumber) {
                list.add(((NSNumber) record).toJavaObject());
            } else if (record instanceof NSDictionary) {
                Object value = buildObject(fields, key, (NSDictionary) record);
                if (value != null) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    public static Object resolveValue(Map<String, Field> fields, String key, NSObject record) {
        if (record instanceof NSArray) {
            return buildList(fields, key, (NSArray) record);
        }
        return record instanceof NSDictionary ? buildObject(fields, key, (NSDictionary) record) : record.toJavaObject();
    }

    /**
     * An exact field name wins over an alias. For example, given field timeout and alias Timeout
     * mapped to it, both keys give timeout, and any other key gives null.
     */
    public static String resolveKey(Set<String> allKeys, Map<String, String> aliases, String key) {
        return allKeys.contains(key) ? key : aliases.keySet().contains(key) ? aliases.get(key) : null;
    }

    /**
     * The setter name comes from PolicyUtils.getSetterName, with the field's type as its parameter
     * type. The search starts at the target's class and climbs the superclasses until one declares
     * it. The key must be present in fields.
     */
    public static void setField(Object target, Map<String, Field> fields, String key, Object value) {
        Class<?> targetClass = target.getClass();
        Field field = fields.get(key);
        Method method = null;
        for (Class<?> current = targetClass; current != null; current = current.getSuperclass()) {
            try {
                method = current.getDeclaredMethod(PolicyUtils.getSetterName(key), field.getType());
                break;
            } catch (NoSuchMethodException e) {
                // not declared here, look in the superclass
            }
        }
        // A string bound for an int field is parsed first. If parsing fails, it is logged and left
        // as a String, so the invoke below fails and is logged too.
        if (field.getType().equals(Integer.TYPE) && (value instanceof String)) {
            try {
                value = Integer.valueOf(Integer.parseInt((String) value));
            } catch (NumberFormatException e) {
                FileLogger.logError(TAG, "Invalid number encountered while parsing " + key + "for value " + value.toString());
            }
        }
        // Setter and reflection errors are logged rather than thrown, so one bad value does not
        // stop the remaining keys.
        if (method != null) {
            try {
                method.invoke(target, value);
                return;
            } catch (Exception e) {
                FileLogger.logError(TAG, e);
                return;
            }
        }
        FileLogger.logError(TAG, " Field missing setter : ", key);
    }

    public static void loadPersonaPolicy(Context context, BasePersona persona)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException {
        applyPolicy(persona, PolicyUtils.readPolicyFile(context, "//appPolicy//persona_policy.xml",
                PolicyManager.getPersonaPolicyInfo()));
    }

    public static void parsePolicyXml(String xmlPolicy, BasePersona persona, List<String> payloadIdentifiers)
            throws IOException, ParserConfigurationException, SAXException {
        List<Field> allFields = new ArrayList<>();
        HashMap<String, String> aliases = new HashMap<>();
        Set<String> fieldNames = new HashSet<>();
        Map<String, Field> fieldsByName = new HashMap<>();
        Class<?> superclass = persona.getClass();
        while (superclass != null) {
            allFields.addAll(Arrays.asList(superclass.getDeclaredFields()));
            superclass = superclass.getSuperclass();
        }
        // With no requested payload identifiers, nothing is parsed and the persona stays
        // unchanged.
        if (payloadIdentifiers != null && !payloadIdentifiers.isEmpty()) {
            for (Field next : new HashSet<>(allFields)) {
                PolicyKey policyKey = next.getAnnotation(PolicyKey.class);
                if (policyKey != null && !TextUtils.isEmpty(policyKey.value())) {
                    aliases.put(policyKey.value(), next.getName());
                }
                fieldNames.add(next.getName());
                fieldsByName.put(next.getName(), next);
            }
            // Malformed XML throws SAXException here to the caller, whereas failures in the plist
            // parse below are only logged.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xmlPolicy.getBytes()));
            document.getDocumentElement().normalize();
            NSDictionary parsed = null;
            try {
                FileLogger.logDebug(TAG, "Loading Policy, length : ", String.valueOf(xmlPolicy.length()));
                // A parse error, including a root that is not a dictionary, is logged and leaves
                // parsed null, so nothing is applied.
                parsed = (NSDictionary) PropertyListParser.parse(xmlPolicy.getBytes());
                if (parsed == null) {
                    FileLogger.logError(TAG, "Persona Policy could not be parsed.");
                }
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Error in parsing persona policy file");
            }
            if (parsed != null) {
                NSArray policyData = (NSArray) parsed.get("PolicyData");
                if (policyData != null) {
                    NSObject[] payloads = policyData.getArray();
                    if (payloads != null && payloads.length > 0) {
                        for (NSObject item : payloads) {
                            NSDictionary payload = (NSDictionary) item;
                            NSString identifier = (NSString) payload.get("PayloadIdentifier");
                            if (identifier != null && payloadIdentifiers.contains(identifier.getContent())) {
                                FileLogger.logDebug(TAG, "Starting to parse payload with identifier : " + identifier.getContent());
                                // Every key of a matching payload is tried, so a key such as
                                // PayloadIdentifier is applied only if a field or alias has that
                                // name.
                                for (String key : payload.allKeys()) {
                                    if ("Entitlements".equals(key)) {
                                        NSArray entitlements = (NSArray) payload.get("Entitlements");
                                        if (entitlements != null) {
                                            applyEntitlements(persona, fieldsByName, fieldNames, aliases, entitlements.getArray());
                                        }
                                    } else if ("advancedConfigurationDetailsSettings".equals(key)) {
                                        NSArray advancedSettings = (NSArray) payload.get("advancedConfigurationDetailsSettings");
                                        if (advancedSettings != null) {
                                            applyAdvancedSettings(persona, fieldsByName, fieldNames, aliases, advancedSettings.getArray());
                                        }
                                    } else {
                                        // Payloads are applied in order, so when several payloads
                                        // carry the same key, the later value wins.
                                        String resolvedKey = resolveKey(fieldNames, aliases, key);
                                        if (resolvedKey != null) {
                                            setField(persona, fieldsByName, resolvedKey, resolveValue(fieldsByName, resolvedKey, payload.get(key)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
