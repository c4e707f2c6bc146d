package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Helpers of the policy parsers: setter names of persona fields, and reading a policy file the
 * agent handed over, decrypted with the keys it gave for it.
 */
public class PolicyUtils {

    public static String getSetterName(String fieldName) {
        return "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
    }

    /**
     * Reads a policy file from the app's files; a file the agent never handed over is a
     * FileNotFoundException. Without encryption info the file is stored as it is; with it, it is
     * encrypted as OutputStreamBase writes.
     */
    public static String readPolicyFile(Context context, String path, CipherConfig config) throws IOException,
            BadPaddingException, IllegalBlockSizeException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            bytes = out.toByteArray();
        }
        if (config != null) {
            bytes = decrypt(bytes, config);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] decrypt(byte[] data, CipherConfig config) throws BadPaddingException,
            IllegalBlockSizeException {
        return OutputStreamBase.createCipher(Cipher.DECRYPT_MODE, config).doFinal(data);
    }
}
