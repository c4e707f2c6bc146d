/*
 * Loads the stored MDM policy file and applies its settings to the given PIMMDM object, in a
 * single call.
 */
package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.models.PIMMDM;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads the device (MDM) policy file the agent handed over into the app's MDM settings.
 */
public class MdmParser {

    /**
     * Every read, decryption and XML failure reaches the caller unchanged, and nothing here
     * catches it.
     */
    public static void parse(Context context, PIMMDM mdm) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            ParserConfigurationException, SAXException {
        // The file is read with the info from PolicyManager.getMdmPolicyInfo(), and
        // PolicyParser.applyPolicy writes the result into mdm.
        PolicyParser.applyPolicy(mdm, PolicyUtils.readPolicyFile(context, "//appPolicy//mdm_policy.xml",
                PolicyManager.getMdmPolicyInfo()));
    }
}
