package unnamed;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.Channels;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;
import org.apache.commons.io.Charsets;
import org.apache.commons.io.StandardLineSeparator;
import org.apache.commons.io.output.ThresholdingOutputStream;
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream;

public class IOUtils {
    public static final char SEPARATOR = File.separatorChar;
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    @Deprecated
    public static final String LINE_SEPARATOR;
    public static final String LF = StandardLineSeparator.LF.getString();
    public static final String CRLF = StandardLineSeparator.CRLF.getString();
    public static final ThreadLocal<byte[]> BYTE_ARRAY_BUFFER;
    public static final byte[] DEFAULT_BYTE_BUFFER;
    public static final ThreadLocal<char[]> CHAR_ARRAY_BUFFER;
    public static final char[] DEFAULT_CHAR_BUFFER;

    static {
        LINE_SEPARATOR = System.lineSeparator();
        BYTE_ARRAY_BUFFER = new SupplierThreadLocal<byte[]>(IOUtils::newDefaultByteArray);
        DEFAULT_BYTE_BUFFER = IOUtils.newDefaultByteArray();
        CHAR_ARRAY_BUFFER = new SupplierThreadLocal<char[]>(() -> IOUtils.newDefaultCharArray());
        DEFAULT_CHAR_BUFFER = IOUtils.newDefaultCharArray();
    }

    @Deprecated
    public static InputStream toInputStream(String string) {
        return IOUtils.toInputStream(string, Charset.defaultCharset());
    }

    public static InputStream toInputStream(String string, Charset charset) {
        return new ByteArrayInputStream(string.getBytes(Charsets.toCharset(charset)));
    }

    @Deprecated
    public static String toString(InputStream inputStream) {
        return toString(inputStream, Charset.defaultCharset());
    }

    public static String toString(InputStream inputStream, Charset charset) {
        try (StringBuilderWriter stringBuilderWriter = new StringBuilderWriter()) {
            copyToWriter(inputStream, stringBuilderWriter, charset);
            return stringBuilderWriter.toString();
        }
    }

    @Deprecated
    public static void write(String string, OutputStream outputStream) throws IOException {
        write(string, outputStream, Charset.defaultCharset());
    }

    public static void write(String string, OutputStream outputStream, Charset charset) throws IOException {
        if (string != null) {
            Channels.newChannel(outputStream).write(Charsets.toCharset(charset).encode(string));
        }
    }

    public static void writeBytes(byte[] bs, OutputStream outputStream) throws IOException {
        if (bs != null) {
            outputStream.write(bs);
        }
    }

    public static byte[] newDefaultByteArray() {
        return IOUtils.newByteArray(8192);
    }

    public static byte[] newByteArray(int n) {
        return new byte[n];
    }

    public static char[] newDefaultCharArray() {
        return IOUtils.newCharArray(8192);
    }

    public static char[] newCharArray(int n) {
        return new char[n];
    }

    public static void closeQuietly(Closeable closeable) {
        IOUtils.close(closeable, null);
    }

    public static void closeSilently(Closeable closeable) {
        IOUtils.close(closeable, null);
    }

    public static void close(Closeable closeable, Consumer<IOException> consumer) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException iOException) {
                if (consumer != null) {
                    consumer.accept(iOException);
                }
            }
        }
    }

    public static void closeInputStream(InputStream inputStream) {
        IOUtils.closeQuietly(inputStream);
    }

    public static void closeOutputStream(OutputStream outputStream) {
        IOUtils.closeQuietly(outputStream);
    }

    public static int copyInt(InputStream inputStream, OutputStream outputStream) {
        long l = IOUtils.copyLarge(inputStream, outputStream);
        if (l > Integer.MAX_VALUE) {
            return -1;
        }
        return (int)l;
    }

    public static int copyReaderInt(Reader reader, Writer writer) {
        long l = IOUtils.copyLarge(reader, writer);
        if (l > Integer.MAX_VALUE) {
            return -1;
        }
        return (int)l;
    }

    public static long copyWithBufferSize(InputStream source, OutputStream target, int bufferSize) {
        return copyLargeWithBuffer(source, target, IOUtils.newByteArray(bufferSize));
    }

    public static void copyToWriter(InputStream source, Writer target, Charset encoding) {
        IOUtils.copyReaderInt(new InputStreamReader(source, Charsets.toCharset(encoding)), target);
    }

    public static long copyLarge(InputStream source, OutputStream target) {
        return IOUtils.copyWithBufferSize(source, target, 8192);
    }

    public static long copyLargeWithBuffer(InputStream source, OutputStream target, byte[] buffer) {
        try {
            int n;
            Objects.requireNonNull(source, "inputStream");
            Objects.requireNonNull(target, "outputStream");
            long l = 0L;
            while (-1 != (n = source.read(buffer))) {
                target.write(buffer, 0, n);
                l += (long)n;
            }
            return l;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static long copyLarge(Reader input, Writer target) {
        return IOUtils.copyLargeWithBuffer(input, target, IOUtils.getCharBuffer());
    }

    public static long copyLargeWithBuffer(Reader input, Writer target, char[] buffer) {
        try {
            int n;
            long l = 0L;
            while (-1 != (n = input.read(buffer))) {
                target.write(buffer, 0, n);
                l += (long)n;
            }
            return l;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static char[] clearArray(char[] cArray) {
        Arrays.fill(cArray, '\u0000');
        return cArray;
    }

    public static char[] getCharBuffer() {
        return IOUtils.clearArray(CHAR_ARRAY_BUFFER.get());
    }

    public static void throwTooLarge(ThresholdingOutputStream limitedOutputStream) {
        throw new IllegalArgumentException(String.format("Cannot read more than %,d into a byte array", Integer.MAX_VALUE));
    }

    public static OutputStream wrapOutput(UnsynchronizedByteArrayOutputStream byteArrayOutput, ThresholdingOutputStream limitedOutputStream) {
        return byteArrayOutput;
    }

    public static int length(Object[] objectArray) {
        return null == objectArray ? 0 : objectArray.length;
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        try (UnsynchronizedByteArrayOutputStream byteArrayOutput = UnsynchronizedByteArrayOutputStream.builder().get();
             ThresholdingOutputStream limitedOutputStream = new ThresholdingOutputStream(Integer.MAX_VALUE, out -> throwTooLarge(out), out -> wrapOutput(byteArrayOutput, out))) {
            IOUtils.copyInt(inputStream, limitedOutputStream);
            return byteArrayOutput.toByteArray();
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
