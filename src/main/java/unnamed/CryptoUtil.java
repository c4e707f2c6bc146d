package unnamed;

import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's rules on which activation outcomes may be retried, and the encryption of what it
 * exchanges with the agent's service.
 */
public class CryptoUtil {

    /**
     * Outcomes that a new attempt may change: the agent could not be reached or was not ready.
     */
    public static boolean isRetryableError(ActivationStatus status) {
        return status == ActivationStatus.UNABLE_TO_CONNECT_MAAS
                || status == ActivationStatus.MAAS_NOT_INITIALIZED
                || status == ActivationStatus.APP_SIGNATURE_VALIDATION_PENDING
                || status == ActivationStatus.UNKNOWN_ERROR;
    }

    public static boolean isRetryableStatus(ActivationStatus status) {
        return isRetryableError(status);
    }

    /**
     * A retryable error reaches the listener only after the SDK's own retries ran out.
     */
    public static boolean isRetryExhausted(ActivationStatus status) {
        return isRetryableError(status);
    }

    /**
     * Whether the app may start another activation after this outcome; an agent that refused the
     * app (not installed, not enrolled, blocked, signed out, wrong version, not compliant) is not
     * asked again until it reports a change.
     */
    public static boolean canRetryActivation(ActivationStatus status) {
        return isRetryableError(status)
                || status == ActivationStatus.SDK_NOT_ACTIVATED
                || status == ActivationStatus.MAAS_NOT_OPERATIONAL
                || status == ActivationStatus.AUTHENTICATION_SUCCESSFUL
                || status == ActivationStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED;
    }

    /**
     * Events after which the app's standing with the agent may have changed (the SDK's start, the
     * agent's changes of wipe, enrolment and sign-in state): the app authenticates again for them,
     * and asks again after a retryable failure.
     */
    public static boolean isRetryableEvent(Event event) {
        return event == Event.INIT_SDK
                || event == Event.SELECTIVE_WIPE_STATUS_CHANGE
                || event == Event.REMOVE_MDM_CONTROL
                || event == Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE;
    }

    /**
     * The app's random half of a shared secret.
     */
    public static String generateKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /**
     * AES-GCM under the SHA-256 of the key; the IV before the cipher text, in Base64.
     */
    public static String encrypt(byte[] key, byte[] data) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws BadPaddingException when the data was not sealed with this key or was changed
     */
    public static byte[] decrypt(byte[] key, String data) throws BadPaddingException {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(128, in, 0, 12));
            return cipher.doFinal(in, 12, in.length - 12);
        } catch (BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A value for the agent, serialized and encrypted with the shared secret.
     */
    public static String encrypt(String sharedSecret, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return encrypt(sharedSecret.getBytes(StandardCharsets.UTF_8), bytes.toByteArray());
    }

    /**
     * A value from the agent, decrypted with the shared secret; none when the agent sent none.
     */
    public static Object decrypt(String sharedSecret, String data) throws BadPaddingException {
        if (data == null) {
            return null;
        }
        byte[] plain = decrypt(sharedSecret.getBytes(StandardCharsets.UTF_8), data);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SecretKeySpec aesKey(byte[] key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
    }
}
