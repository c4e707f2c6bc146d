/*
 * Tests drive the PIM command service through the binder its onBind returns. The first test covers
 * start-up: an activation bind before the app is ready gets a binder that is not the command
 * interface, the start activities run, and a second bind gets the live interface, whose
 * fetchValues is called with hand-built parcels. The other three run under MailApp. Each seeds
 * account data, derives the shared key from the account auth store, encrypts an assistant payload
 * and sends it with a number through filterNames or resolveNames, then decrypts the reply or
 * queries the stored contacts.
 */
package com.zalrenex.maas360.android.pim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.zalrenex.maas360.android.control.contacts.ui.preference.DefaultFolderPreferenceTest;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.assistantsdk.models.client.ActionInfo;
import com.zalrenex.maas360.assistantsdk.models.client.AppResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AccountAuthStore;
import unnamed.ActionDecryptor;
import unnamed.AppContext;
import unnamed.AssistantResponses;
import unnamed.ContactsContract2;
import unnamed.EmailAccount;
import unnamed.IPIMCommandService;
import unnamed.MailApp;
import unnamed.Mailbox2;
import unnamed.SecretStore;

/**
 * The agent's command channel: it binds the service asking for the app's activation; before the app is ready it gets
 * a binder that answers nothing and the start runs, afterwards the live one, which runs its commands.
 */
@RunWith(RobolectricTestRunner.class)
public class PIMCommandServiceTest {

    /** fetchValues as the agent calls it, marshalled across the binder. */
    private static Map<?, ?> fetchValues(IBinder binder, String command) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must come first, since the generated AIDL stub checks it before
            // it reads any argument.
            data.writeInterfaceToken(IPIMCommandService.Stub.DESCRIPTOR);
            data.writeString(command);
            // A 0 in a parcelable slot is how AIDL-generated code marks that argument as absent.
            data.writeInt(0);
            binder.transact(IPIMCommandService.Stub.TRANSACTION_fetchValues, data, reply, 0);
            // This rethrows any exception the remote side wrote, and it must be read before the
            // result map.
            reply.readException();
            return reply.readHashMap(PIMCommandServiceTest.class.getClassLoader());
        } finally {
            // Both parcels are recycled in finally, so they return to the pool even when transact
            // or readException throws.
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void theAgentsCommandsRunOnceTheBindHasMadeTheAppReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The process is reset, then providers and the agent are installed, all before the service
        // is created at the next step.
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        PIMCommandService service = Robolectric.setupService(PIMCommandService.class);
        Intent bind = new Intent(app, PIMCommandService.class).putExtra("IS_SDK_ACTIVATION_NEEDED", true);

        // Before the start has run, the activation bind yields a binder that answers no commands.
        assertFalse(service.onBind(bind) instanceof IPIMCommandService);
        // This runs the start activities for up to two seconds, after which the app must report
        // that it is ready for background work.
        StartRunner.runActivities(app, null, Duration.ofSeconds(2));
        assertTrue(((AppContext) app).isReadyForBackground());

        // A file is placed in the temp directory so that clearTempFiles has something to delete,
        // checked after the call.
        File temp = new File(((AppContext) app).getTempFileManager().createTempDirectory(), "shared.pdf");
        assertTrue(temp.createNewFile());
        // Binding again with the same intent now returns the live command binder.
        IBinder binder = service.onBind(bind);
        assertEquals(Boolean.TRUE, fetchValues(binder, "clearTempFiles").get("commandSucceeded"));
        assertFalse(temp.exists());
        // Unlike clearTempFiles, logStats and formatDevice both report commandSucceeded as false.
        assertEquals(Boolean.FALSE, fetchValues(binder, "logStats").get("commandSucceeded"));
        assertEquals(Boolean.FALSE, fetchValues(binder, "formatDevice").get("commandSucceeded"));
    }

    /** The assistant's "find my mail about ..." command, encrypted under the shared key, answered with what matches. */
    @Test
    @Config(application = MailApp.class)
    public void theAssistantsMailSearchIsAnsweredWithTheMatchingMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.installAgent(app);
        Mailbox2 inbox = MailApp.saveMailbox(app, MailApp.saveAccount(app, "user1@example.test"), 0, "Inbox");
        MailApp.saveMessage(app, inbox, "bob@example.test", "Quarterly report");
        MailApp.saveMessage(app, inbox, "bob@example.test", "Lunch");
        AccountAuthStore store = AccountAuthStore.getInstance(false);
        // The same derived key encrypts the request and decrypts the reply, each time with the key
        // built from it by AssistantResponses.
        String key = SecretStore.deriveKey(store.getKey(), store.getSalt());
        // The MAIL_SEARCH intent has confidence 0.9, above its 0.5 threshold, and its SUBJECT
        // value "Quarterly" matches only one of the two saved messages.
        String command = "{\"intents\":[{\"name\":\"MAIL_SEARCH\",\"confidence\":0.9,"
                + "\"threshold\":{\"confidence\":0.5,\"score\":0.5},"
                + "\"params\":[{\"name\":\"SUBJECT\",\"type\":\"STRING\",\"score\":0.9,\"value\":\"Quarterly\"}]}]}";

        IPIMCommandService service = (IPIMCommandService) Robolectric.setupService(PIMCommandService.class)
                .onBind(new Intent(app, PIMCommandService.class));
        // The request array holds the ciphertext first and a number second. The reply has the same
        // shape, and the test parses its second element for readFromByteArray.
        String[] reply = service.filterNames(new String[] {ActionDecryptor.encrypt(
                command.getBytes(StandardCharsets.UTF_8), key, AssistantResponses.buildKey(key)), "1"});

        AppResponse read = new AppResponse();
        read.readFromByteArray(ActionDecryptor.decryptAction(reply[0], key, AssistantResponses.buildKey(key)),
                Integer.parseInt(reply[1]));
        // The expected text is the plural resource for a quantity of 1, which matches the single
        // message found.
        assertEquals(app.getResources().getQuantityString(R.plurals.assistant_mail_search_results, 1, 1),
                read.getMessage());
    }

    /** The assistant's change of the mail sync period (action 2028), answered with the period it set. */
    @Test
    @Config(application = MailApp.class)
    public void theAssistantsSyncPeriodChangeIsAnsweredWithThePeriod() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.installAgent(app);
        MailApp.saveAccount(app, "user1@example.test");
        AccountAuthStore store = AccountAuthStore.getInstance(false);
        String key = SecretStore.deriveKey(store.getKey(), store.getSalt());
        HashMap<String, String> extras = new HashMap<String, String>();
        // A SYNC_WINDOW of "3" is expected to come back as the "One week" period in the reply
        // message.
        extras.put("SYNC_WINDOW", "3");

        IPIMCommandService service = (IPIMCommandService) Robolectric.setupService(PIMCommandService.class)
                .onBind(new Intent(app, PIMCommandService.class));
        // Action 2028 is sent through resolveNames rather than filterNames, serialized by
        // ActionInfo instead of as JSON text.
        String[] reply = service.resolveNames(new String[] {ActionDecryptor.encrypt(
                new ActionInfo(2028, extras).writeToByteArray(), key, AssistantResponses.buildKey(key)), "6000"});

        AppResponse read = new AppResponse();
        read.readFromByteArray(ActionDecryptor.decryptAction(reply[0], key, AssistantResponses.buildKey(key)),
                Integer.parseInt(reply[1]));
        assertEquals("Sync period changed to One week", read.getMessage());
    }

    /** The assistant's "mark as favorite" (action 2020) of a sender who is no contact yet: the contact made is starred. */
    @Test
    @Config(application = MailApp.class)
    public void theAssistantsFavoriteOfANewSenderStarsTheContactItMakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.installAgent(app);
        EmailAccount account = MailApp.saveAccount(app, "user1@example.test");
        // The account gets a contacts folder before the action runs.
        DefaultFolderPreferenceTest.folder(account, "C1", "Contacts", 66, 0, true);
        AccountAuthStore store = AccountAuthStore.getInstance(false);
        String key = SecretStore.deriveKey(store.getKey(), store.getSalt());
        HashMap<String, String> extras = new HashMap<String, String>();
        // The sender is not saved as a contact anywhere before the action, so the action must
        // create one.
        extras.put("MESSAGE_FROM", "dana@example.test");

        IPIMCommandService service = (IPIMCommandService) Robolectric.setupService(PIMCommandService.class)
                .onBind(new Intent(app, PIMCommandService.class));
        service.resolveNames(new String[] {ActionDecryptor.encrypt(
                new ActionInfo(2020, extras).writeToByteArray(), key, AssistantResponses.buildKey(key)), "6000"});
        // Idling the main looper runs any work the action posted there before the provider is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = app.getContentResolver().query(ContactsContract2.ContactNamesContract.CONTENT_URI,
                new String[] {"starred"}, null, null, null)) {
            // Exactly one contact row must exist, and its starred column must be 1.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }
}
