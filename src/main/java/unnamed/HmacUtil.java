/*
 * Helpers that feed a Serializer from byte sources, and that produce the serializer's output
 * prefixed with its HMAC-SHA256.
 */
package unnamed;

import java.io.EOFException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is a helper class to generate HMAC messages or transform them.
 */
public final class HmacUtil {

    public static void writeBytes(Serializer serializer, byte[] bytes) throws EOFException {
        serializer.read(ByteSources.fromBytes(bytes));
    }

    public static void writeStream(Serializer serializer, GrowableByteStream growableByteStream) {
        serializer.write(StreamSources.fromStream(growableByteStream));
    }

    /**
     * The serializer writes into a growable stream, and the result is the MAC followed by those
     * bytes. With the 32-byte SHA-256 MAC and 100 serialized bytes, the result is 132 bytes: the
     * MAC at 0 to 31 and the data at 32 to 131. The key string is converted with UTF-8.
     */
    public static byte[] hmacSha256(Serializer serializer, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        final SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA256");
        Mac sha256 = Mac.getInstance("HmacSHA256");
        sha256.init(secretKey);
        int sha256Length = sha256.getMacLength();
        GrowableByteStream growableByteStream = new GrowableByteStream();
        HmacUtil.writeStream(serializer, growableByteStream);
        byte[] buffer = new byte[sha256Length + growableByteStream.getPosition()];
        byte[] bytesBuffer = growableByteStream.toByteArray();
        growableByteStream.close();
        // Generate the first bytes
        System.arraycopy(sha256.doFinal(bytesBuffer), 0, buffer, 0, sha256Length);
        // and the later
        System.arraycopy(bytesBuffer, 0, buffer, sha256Length, bytesBuffer.length);
        return buffer;
    }

}
