/*
 * Exercises PolicyParser.loadPersonaPolicy against a policy file written into the app's files
 * directory. writePolicy Base64-encodes a plist and wraps it in a small Policy XML element with a
 * name and a version; each test then loads that file into a new PIMPersona and checks its fields.
 * The cases cover typed plist values, nested arrays and dictionaries, a payload for another
 * identifier, an advanced setting lacking a value, and a plist that does not parse.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.zalrenex.maas360.android.apppolicy.models.PIMPersona;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicyParserTest {

    private static void writePolicy(Context context, String plist) throws Exception {
        // Each call writes the same path, so the file holds only the current test's policy; mkdirs
        // creates appPolicy on a fresh files directory and does nothing when it already exists.
        File file = new File(context.getFilesDir(), "appPolicy/persona_policy.xml");
        file.getParentFile().mkdirs();
        // NO_WRAP keeps the Base64 text on one line, so the Data element holds a single unbroken
        // string.
        String data = Base64.encodeToString(plist.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Files.write(file.toPath(), ("<Policy><PolicyName>PIM persona</PolicyName><PolicyVersion>7</PolicyVersion>"
                + "<Data>" + data + "</Data></Policy>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void thePersonaPolicyFileIsReadIntoThePersona() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first payload carries this app's identifier with a boolean, a number written as a
        // string, a domain list, an entitlement and a mail account; the second names another
        // identifier and sets showEmailsAsConversations to false.
        writePolicy(context, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>PolicyData</key><array>"
                + "<dict><key>PayloadIdentifier</key><string>com.zalrenex.maas360.android.pim</string>"
                + "<key>useExchangeWebServices</key><true/>"
                + "<key>androidEasFirstConnectionTimeOut</key><string>45</string>"
                + "<key>allowedDomains</key><array><string> example.com </string><string> </string></array>"
                + "<key>Entitlements</key><array><dict><key>ns</key><string>secureChatEnabled</string>"
                + "<key>enabled</key><true/></dict></array>"
                + "<key>additionalMailAccounts</key><array><dict><key>host</key><string>mail.example.com</string>"
                + "<key>useDelegateAccess</key><true/></dict></array></dict>"
                + "<dict><key>PayloadIdentifier</key><string>com.example.other</string>"
                + "<key>showEmailsAsConversations</key><false/></dict>"
                + "</array></dict></plist>");
        PIMPersona persona = new PIMPersona();

        PolicyParser.loadPersonaPolicy(context, persona);

        assertEquals("PIM persona", persona.getPolicyName());
        assertEquals(7, persona.getPolicyVersion());
        assertTrue(persona.isUseExchangeWebServices());
        assertEquals(45, persona.getAndroidEasFirstConnectionTimeOut());
        // The list held " example.com " and a blank entry, and only the trimmed domain is
        // expected, so surrounding spaces go and blank entries are dropped.
        assertEquals(Arrays.asList("example.com"), persona.getAllowedDomains());
        // The entitlement is a dictionary whose ns names the setting and whose enabled entry gives
        // its value.
        assertTrue(persona.isSecureChatEnabled());
        assertEquals("mail.example.com", persona.getAdditionalMailAccounts().get(0).getHost());
        assertTrue(persona.getAdditionalMailAccounts().get(0).isUseDelegateAccess());
        // Another app's payload is not read.
        assertTrue(persona.isShowEmailsAsConversations());
    }

    @Test
    public void anAdvancedSettingWithoutAValueLeavesTheOthersRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first advanced setting has a name and no value; the timeout after it must still come
        // out as 45, so an entry without a value does not stop the later ones from being read.
        writePolicy(context, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>PolicyData</key><array>"
                + "<dict><key>PayloadIdentifier</key><string>com.zalrenex.maas360.android.pim</string>"
                + "<key>advancedConfigurationDetailsSettings</key><array>"
                + "<dict><key>name</key><string>ewsServer</string></dict>"
                + "<dict><key>name</key><string>androidEasFirstConnectionTimeOut</string>"
                + "<key>value</key><string>45</string></dict></array></dict>"
                + "</array></dict></plist>");
        PIMPersona persona = new PIMPersona();

        PolicyParser.loadPersonaPolicy(context, persona);

        assertEquals(45, persona.getAndroidEasFirstConnectionTimeOut());
    }

    @Test(expected = SAXException.class)
    public void aMalformedPolicyFailsTheLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The wrapper XML is well formed and the Base64 is valid; only the decoded plist is cut
        // off, so the expected SAXException comes from parsing it.
        writePolicy(context, "<plist version=\"1.0\"><dict><key>PolicyData</key><array>");

        PolicyParser.loadPersonaPolicy(context, new PIMPersona());
    }
}
