/*
 * Satisfies the SLF4J MDC contract while storing nothing. Every write is ignored, and every read
 * returns null.
 */
package unnamed;

import java.util.Deque;
import java.util.Map;

import org.slf4j.spi.MDCAdapter;

public class NullMdcAdapter implements MDCAdapter {
    @Override
    public Map<String, String> getCopyOfContextMap() {
        return null;
    }

    @Override
    public String get(String key) {
        return null;
    }

    @Override
    public void put(String key, String val) {
    }

    @Override
    public void remove(String key) {
    }

    @Override
    public void setContextMap(Map<String, String> contextMap) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void pushByKey(String key, String value) {
    }

    @Override
    public String popByKey(String key) {
        return null;
    }

    @Override
    public Deque<String> getCopyOfDequeByKey(String key) {
        return null;
    }

    @Override
    public void clearDequeByKey(String key) {
    }
}
