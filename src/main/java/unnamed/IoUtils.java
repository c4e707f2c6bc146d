/*
 * Static helpers for closing streams, copying, converting between strings, bytes and streams,
 * reading a file extension and deleting files. Each method branches on whether SDK_INT is at most
 * N_MR1 (API 25), but both branches make the identical call, so results do not depend on the
 * device version. Most helpers delegate to this package's IOUtils. encode and deleteFile delegate
 * to Apache Commons IO instead. Exceptions thrown by the helpers pass straight through, as the
 * throws clauses on writeString, writeBytes, deleteFile and readAllBytes show.
 */
package unnamed;

import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            IOUtils.closeSilently(closeable);
        } else {
            IOUtils.closeSilently(closeable);
        }
    }

    public static void closeInputStream(InputStream inputStream) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            IOUtils.closeInputStream(inputStream);
        } else {
            IOUtils.closeInputStream(inputStream);
        }
    }

    public static void closeOutputStream(OutputStream outputStream) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            IOUtils.closeOutputStream(outputStream);
        } else {
            IOUtils.closeOutputStream(outputStream);
        }
    }

    public static int copy(InputStream inputStream, OutputStream outputStream) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return IOUtils.copyInt(inputStream, outputStream);
        }
        return IOUtils.copyInt(inputStream, outputStream);
    }

    public static String readString(InputStream inputStream) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return IOUtils.toString(inputStream);
        }
        return IOUtils.toString(inputStream);
    }

    public static void writeString(String text, OutputStream outputStream) throws IOException {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            IOUtils.write(text, outputStream);
        } else {
            IOUtils.write(text, outputStream);
        }
    }

    public static void writeBytes(byte[] bytes, OutputStream outputStream) throws IOException {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            IOUtils.writeBytes(bytes, outputStream);
        } else {
            IOUtils.writeBytes(bytes, outputStream);
        }
    }

    public static InputStream openStream(String text) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return IOUtils.toInputStream(text);
        }
        return IOUtils.toInputStream(text);
    }

    /**
     * The file name's extension, behind the same API level split as the stream helpers.
     */
    public static String encode(String fileName) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // getExtension returns the text after the last dot: "notes.txt" gives "txt", "archive"
            // gives "", and null gives null.
            return FilenameUtils.getExtension(fileName);
        }
        return FilenameUtils.getExtension(fileName);
    }

    public static void deleteFile(File file) throws IOException {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // forceDelete removes directories recursively and throws IOException when the file
            // cannot be deleted, including when it does not exist.
            FileUtils.forceDelete(file);
        } else {
            FileUtils.forceDelete(file);
        }
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return IOUtils.toByteArray(inputStream);
        }
        return IOUtils.toByteArray(inputStream);
    }
}
