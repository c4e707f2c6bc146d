/*
 * Encrypts and decrypts strings with AES, using a 128-bit key taken from a SHA-256 digest of a
 * device-dependent seed and a fixed IV, and passes the ciphertext as unwrapped Base64. The static
 * block builds the seed, transformation, key and IV spec once, when the class loads. Both encrypt
 * and decrypt return their input unchanged unless enabled and initialized are both true. Nothing
 * here ever sets initialized, so a caller has to set it before any cipher work happens.
 */
package unnamed;

import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	public static final String TAG = "AT";

	public static boolean enabled = true;
	public static boolean initialized;

	public static final String transformation;
	public static final byte[] iv = new byte[] { 0x1, 0x0, 0x1, 0x0, 0x1, 0x0, 0x1, 0x0, 0x1, 0x0, 0x1, 0x0, 0x1, 0x0, 0x1, 0x0 };
	public static final SecretKeySpec secretKey;
	public static final IvParameterSpec ivSpec;
	public static final String deviceSeed;
	static {
		// The seed ends with Build.DEVICE, so two devices with different DEVICE values derive
		// different keys.
		deviceSeed = toText(new Integer[] { 83, 69, 69, 68 }) + Build.DEVICE;

		Integer[] bytes = new Integer[] {
			65,
			69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 65, 68, 68, 73, 78, 71
		};

		transformation = toText(bytes);
		// This must run after deviceSeed is assigned, because buildKey hashes that field.
		secretKey = buildKey();
		ivSpec = new IvParameterSpec(iv);
	}

	/**
	 * Appends each code point in order, and Character.toChars turns code points above U+FFFF into
	 * surrogate pairs. A null element throws when it is unboxed.
	 */
	public static String toText(Integer[] codePoints) {
		StringBuilder sb = new StringBuilder();
		for (Integer cp : codePoints)
			sb.append(Character.toChars(cp));
		return sb.toString();
	}

	/**
	 * Decodes the Base64, decrypts, strips trailing zero bytes and decodes the result as UTF-8.
	 * Any exception, such as bad Base64, a wrong block length, a padding error or a null input, is
	 * swallowed and the input is returned unchanged. This lets callers pass text that may or may
	 * not be encrypted.
	 */
	public static synchronized String decrypt(String probableCypherText) {
		if (enabled && initialized) {
			try {
				Cipher cipher = Cipher.getInstance(transformation);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
				probableCypherText = new String(stripTrailingZeros(cipher.doFinal(Base64.decode(
						probableCypherText.getBytes(), Base64.NO_WRAP))), "UTF-8"); //$NON-NLS-1$
			} catch (Exception e) {
				// fall back to the input as given
			}
		}
		return probableCypherText;
	}

	/**
	 * Returns the plain text unchanged while crypto is off, but returns null after logging if any
	 * step fails while it is on.
	 */
	public static String encrypt(String plainText) {
		if (enabled && initialized)
			try {
				byte[] plainTextBytes = plainText.getBytes("UTF-8"); //$NON-NLS-1$
				// For a 20-byte input, the padding is 16 - 20 % 16 = 12, which gives a 32-byte
				// buffer whose last 12 bytes stay zero. Input whose length is already a multiple
				// of 16 is encrypted as is.
				if (plainTextBytes.length % 16 != 0) {
					byte[] plainBytesProper = plainText.getBytes();
					int padding = 16 - plainTextBytes.length % 16;
					plainTextBytes = new byte[plainBytesProper.length + padding];
					System.arraycopy(plainBytesProper, 0, plainTextBytes, 0, plainBytesProper.length);
				}

				Cipher cipher = Cipher.getInstance(transformation);
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
				byte[] cipherTextBytes = cipher.doFinal(plainTextBytes);
				// NO_WRAP keeps the output on one line, which matches the flag decrypt uses to
				// read it back.
				String cipherText = Base64.encodeToString(cipherTextBytes, Base64.NO_WRAP);
				return cipherText;
			} catch (Exception e) {
				FileLogger.logError(TAG, e, "exception while encrypting data"); //$NON-NLS-1$
				return null;
			}
		return plainText;
	}

	/**
	 * Hashes the UTF-8 bytes of the message. An unknown algorithm or a null message is logged and
	 * yields null.
	 */
	public static byte[] digest2(String message, String messageDigestAlgorithm) {
		try {
			MessageDigest digest = MessageDigest.getInstance(messageDigestAlgorithm);
			byte[] originalMessageBytes = message.getBytes("UTF-8"); //$NON-NLS-1$
			byte[] digestBytes = digest.digest(originalMessageBytes);
			return digestBytes;
		} catch (Exception e) {
			FileLogger.logError(TAG, e);
		}

		return null;
	}

	/**
	 * If digest2 returns null, Arrays.copyOf throws, and while the static block is running this
	 * fails class initialization.
	 */
	public static SecretKeySpec buildKey() {
		final byte[] digest = digest2(deviceSeed, "SHA-256"); //$NON-NLS-1$
		final byte[] key = Arrays.copyOf(digest, 16); // use only first 128 bit

		return new SecretKeySpec(key, "AES"); //$NON-NLS-1$
	}

	/**
	 * Returns a copy with the trailing zero bytes removed, so {5, 0, 7, 0, 0} becomes {5, 0, 7}
	 * and interior zeros stay. Null or empty input is returned as is, and an all-zero array
	 * becomes empty.
	 */
	public static byte[] stripTrailingZeros(byte[] bytes) {
		try {
			if (bytes == null || bytes.length == 0)
				return bytes;

			int length = bytes.length;
			while (length > 0) {
				if (bytes[length - 1] != 0)
					break;
				length--;
			}

			byte[] bytes1 = new byte[length];
			System.arraycopy(bytes, 0, bytes1, 0, length);
			return bytes1;
		} catch (Exception e) {
			FileLogger.logError(TAG, "Error while removing trailing space"); //$NON-NLS-1$
		}

		return null;
	}

}
