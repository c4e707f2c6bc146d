package com.zalrenex.maas360.android.pim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.zalrenex.maas360.android.pim.StartRunner;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppContext;
import unnamed.IPIMCommandService;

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
            data.writeInterfaceToken(IPIMCommandService.Stub.DESCRIPTOR);
            data.writeString(command);
            data.writeInt(0);
            binder.transact(IPIMCommandService.Stub.TRANSACTION_fetchValues, data, reply, 0);
            reply.readException();
            return reply.readHashMap(PIMCommandServiceTest.class.getClassLoader());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void theAgentsCommandsRunOnceTheBindHasMadeTheAppReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.freshProcess(app);
        StartRunner.installProviders(app);
        StartRunner.installAgent(app);
        PIMCommandService service = Robolectric.setupService(PIMCommandService.class);
        Intent bind = new Intent(app, PIMCommandService.class).putExtra("IS_SDK_ACTIVATION_NEEDED", true);

        assertFalse(service.onBind(bind) instanceof IPIMCommandService);
        StartRunner.runActivities(app, null, Duration.ofSeconds(2));
        assertTrue(((AppContext) app).isReadyForBackground());

        File temp = new File(((AppContext) app).getTempFileManager().createTempDirectory(), "shared.pdf");
        assertTrue(temp.createNewFile());
        IBinder binder = service.onBind(bind);
        assertEquals(Boolean.TRUE, fetchValues(binder, "clearTempFiles").get("commandSucceeded"));
        assertFalse(temp.exists());
        assertEquals(Boolean.FALSE, fetchValues(binder, "logStats").get("commandSucceeded"));
        assertEquals(Boolean.FALSE, fetchValues(binder, "formatDevice").get("commandSucceeded"));
    }
}
