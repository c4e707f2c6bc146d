package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Message bodies to and from their (encrypted) files, as UTF-8 text.
 */
public final class TextStreams {
    public static final String TAG = "TextStreams";

    /**
     * Reads the stream to its end and closes it.
     *
     * @return the text, or null when the stream cannot be read
     */
    public static String readString(InputStream in) {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            FileLogger.logError(TAG, e, "Cannot read the text");
            return null;
        }
    }

    public static void writeString(String text, OutputStream out) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
