package unnamed;

import java.util.Map;

import org.slf4j.spi.MDCAdapter;

/**
 * No-op MDC. Puts and removes are discarded, so both getters always return null.
 */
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
}
