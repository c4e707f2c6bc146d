/*
 * Round-trips replies to the assistant. A reply is encoded into a string array holding the
 * ciphertext first and a version code second. It is then decrypted with the same shared key plus
 * the key buildKey derives from it, and read back into an AppResponse using that code. A list
 * row's byte round trip and the null result for an unusable key are checked too.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.zalrenex.maas360.assistantsdk.models.client.AppResponse;
import com.zalrenex.maas360.assistantsdk.models.client.ListActionInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The replies to the assistant (J32) go back encrypted under the key shared with it, and the assistant reads them
 * with that key and the version code the reply carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssistantResponsesTest {

    /**
     * A fixed 32-byte key, base64 encoded without line breaks, so encryption and decryption in
     * each test use the same value.
     */
    public static String sharedKey() {
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    @Test
    public void theAssistantReadsAReplyWithTheSharedKey() throws Exception {
        String key = sharedKey();

        String[] reply = AssistantResponses.encodeLegacyResponse(
                AssistantResponses.newResponse("Sync period changed", null), key);

        AppResponse read = new AppResponse();
        // Decryption takes both the encoded key string and the key buildKey derives from it. The
        // second array element, parsed as an int, is the version code readFromByteArray needs to
        // read the bytes.
        read.readFromByteArray(ActionDecryptor.decryptAction(reply[0], key, AssistantResponses.buildKey(key)),
                Integer.parseInt(reply[1]));
        assertEquals("Sync period changed", read.getMessage());
    }

    @Test
    @Config(application = MailApp.class)
    public void aMailSearchWhoseParamsDoNotParseListsNoMail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(context, "user1@example.test");
        // One message is saved in an Inbox, so the error reply below cannot come from an empty
        // store.
        MailApp.saveMessage(context, MailApp.saveMailbox(context, account, 0, "Inbox"), "boss@example.test", "Budget");
        String key = sharedKey();

        // The only parameter is LAST with a numeric value. The test expects the search to answer
        // with an error message rather than a list of mail.
        String[] reply = MailActions.executeMailSearch(CommandParser.parseCommand("{\"intents\":[{\"name\":\"MAIL_SEARCH\","
                + "\"confidence\":1,\"threshold\":{\"confidence\":0.5,\"score\":0.5},\"params\":[{\"name\":\"LAST\","
                + "\"type\":\"NUMBER\",\"score\":1,\"value\":3}]}]}"), null, key);

        AppResponse read = new AppResponse();
        read.readFromByteArray(ActionDecryptor.decryptAction(reply[0], key, AssistantResponses.buildKey(key)),
                Integer.parseInt(reply[1]));
        assertEquals("Could not get the emails", read.getMessage());
    }

    @Test
    public void aListRowKeepsItsImageThroughItsBytes() throws Exception {
        byte[] image = {1, 2, 3, 4};
        ListActionInfo row = new ListActionInfo(1, "Budget", "boss@example.test", "Numbers for May", "10:30", image, null);

        ListActionInfo read = new ListActionInfo();
        // 6000 is passed as the version code. The right text and the image bytes must come through
        // the write and the read unchanged.
        read.readFromByteArray(row.writeToByteArray(), 6000);
        assertEquals("10:30", read.getRightText());
        assertArrayEquals(image, read.getImageData());
    }

    @Test
    public void noReplyWithoutAUsableKey() {
        // A key string that does not make a usable key gives null in place of a reply array.
        assertNull(AssistantResponses.encodeLegacyResponse(AssistantResponses.newResponse("Done", null), "short"));
    }
}
