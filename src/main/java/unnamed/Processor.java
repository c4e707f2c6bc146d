package unnamed;

import java.io.IOException;

/**
 * Transforms a byte array and exposes its handler and a readiness flag.
 */
public interface Processor extends MailSettingsBase {
    byte[] process(byte[] bytes) throws IOException;
    ProcessorHandler getHandler();
    boolean isReady();
}
