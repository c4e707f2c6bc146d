package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The binder contract between the agent and EmailConfigurationService, marshalled as across processes.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandInterfaceTest {

    /** A command sent through the proxy reaches onCommand, and its reply reaches the callback. */
    @Test
    public void commandAndReplyCrossTheBinder() throws Exception {
        final Bundle[] reply = new Bundle[1];
        final String[] replyCommand = new String[1];
        CommandInterface.Stub service = new CommandInterface.Stub() {
            @Override
            public void onCommand(String command, ResultCallback callback, Bundle commandData) throws android.os.RemoteException {
                Bundle result = new Bundle(commandData);
                result.putInt("result_code", 0);
                callback.onResult(command, result);
            }
        };
        ResultCallback.Stub callback = new ResultCallback.Stub() {
            @Override
            public void onResult(String command, Bundle result) {
                replyCommand[0] = command;
                reply[0] = result;
            }
        };
        Bundle data = new Bundle();
        data.putString("emailId", "user@example.com");

        new CommandInterface.Stub.Proxy(service).onCommand("CHECK_SECURE_EMAIL_ACCOUNT_STATUS",
                new ResultCallback.Stub.Proxy(callback), data);

        assertEquals("CHECK_SECURE_EMAIL_ACCOUNT_STATUS", replyCommand[0]);
        assertEquals(0, reply[0].getInt("result_code", -1));
        assertEquals("user@example.com", reply[0].getString("emailId"));
    }
}
