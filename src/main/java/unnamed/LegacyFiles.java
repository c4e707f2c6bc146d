package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the policy files the agent hands over into the app's files, creating their folder.
 */
public class LegacyFiles {

    /**
     * Copies the stream into the file and closes the stream.
     */
    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
