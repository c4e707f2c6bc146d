/*
 * Stands in for the managing agent app: its answers to this app (activation outcome, agent package and version,
 * start-up data, the mail account it provisions) come from stubs/agent.properties, each overridable by a non-empty
 * system property "agent.<key>". The file is found through the system property agent.settings, else stubs/agent.properties.
 */
package com.zalrenex.maas360.android.control;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class AgentSettings {

    public static Properties properties;

    public static synchronized String get(String key) {
        load();
        String override = System.getProperty("agent." + key);
        return override == null || override.isEmpty() ? properties.getProperty(key) : override;
    }

    /**
     * The keys that start with the prefix, without it (in the file or as "agent." system properties).
     */
    public static synchronized List<String> keys(String prefix) {
        load();
        List<String> keys = new ArrayList<String>();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                keys.add(name.substring(prefix.length()));
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("agent." + prefix) && !keys.contains(name.substring(("agent." + prefix).length()))) {
                keys.add(name.substring(("agent." + prefix).length()));
            }
        }
        return keys;
    }

    public static void load() {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = new FileInputStream(System.getProperty("agent.settings", "stubs/agent.properties"))) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Agent settings not readable", e);
            }
        }
    }
}
