/*
 * Stands in for the managing agent app: its answers to this app (activation outcome, agent package and version,
 * start-up data, the mail account it provisions) come from stubs/agent.properties, each overridable by a non-empty
 * system property "agent.<key>". The file is found through the system property agent.settings, else stubs/agent.properties.
 */
package com.zalrenex.maas360.android.control;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AgentSettings {

    public static Properties properties;

    public static synchronized String get(String key) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = new FileInputStream(System.getProperty("agent.settings", "stubs/agent.properties"))) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Agent settings not readable", e);
            }
        }
        String override = System.getProperty("agent." + key);
        return override == null || override.isEmpty() ? properties.getProperty(key) : override;
    }
}
