/*
 * Checks DeviceSecurityHandler against a MaaS360Policy held in a field that tests change before
 * calling activate, which publishes new agent info with a rooted flag. Setup replaces the local
 * broadcaster and registers a receiver that records DEVICE_NOT_COMPLIANT actions. It also installs
 * a new account store and the default SDK config, and builds an activity. Teardown clears the
 * static agent info and account store. Compliance is observed through the recorded broadcasts, and
 * sharing through what filterIntent and filterIntents return, with null meaning blocked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The agent's device security on the app's screens: a rooted device under the rooted-device
 * restriction is not compliant, and while sharing is disabled nothing is shared to an app the
 * policy does not whitelist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class DeviceSecurityHandlerTest {

    /**
     * Holds the action of each compliance broadcast in the order received; the first test reads
     * index 0.
     */
    public final List<String> received = new ArrayList<String>();
    /**
     * A single policy object goes into every activate call in a test. The last test turns sharing
     * back on in it without calling activate again, and expects the handler to follow.
     */
    public final MaaS360Policy policy = new MaaS360Policy();
    public Activity activity;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The static instance is nulled before getInstance, so the receiver is registered on a
        // broadcaster obtained for this test's app rather than one left by an earlier test.
        LocalBroadcast.instance = null;
        LocalBroadcast.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("DEVICE_NOT_COMPLIANT"));
        AccountAuthStore.instance = new AccountAuthStore(app, "key", "app", null, null);
        SdkRegistry.getInstance().register(DefaultSdkConfig.getInstance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AgentAppInfo.setAgentInfo(null);
        AccountAuthStore.instance = null;
    }

    /**
     * Publishes agent info for the control package, version 700, with the given rooted flag and
     * the shared policy.
     */
    public void activate(boolean rooted) {
        AgentAppInfo.setAgentInfo(new AgentAppInfo("com.zalrenex.maas360.android.control", 700,
                new MaaS360DeviceSecurityInfo(rooted), policy));
    }

    @Test
    public void aRootedDeviceUnderTheRestrictionIsBlockedOnResume() {
        policy.restrictRootedDevice = true;
        // A device that is not rooted sends nothing, even under the restriction. The looper is
        // idled so that any posted broadcast would already have arrived.
        activate(false);
        DeviceSecurityHandler.getInstance().onActivityResumed(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());

        // Same restriction with rooted set to true: resuming now puts the compliance action first
        // in the list.
        activate(true);
        DeviceSecurityHandler.getInstance().onActivityResumed(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DEVICE_NOT_COMPLIANT", received.get(0));
    }

    @Test
    public void whileSharingIsDisabledSharesGoOnlyToWhitelistedApps() {
        policy.mailAttachmentSharingDisabled = true;
        policy.whiteListedApps.add("com.partner.viewer");
        activate(false);
        DeviceSecurityHandler handler = DeviceSecurityHandler.getInstance();

        // Four cases: an explicit send to a package not on the whitelist, a chooser that names no
        // package, an explicit send to the whitelisted package, and a VIEW intent.
        Intent toOther = new Intent(Intent.ACTION_SEND).setPackage("com.other.app");
        Intent toPartner = new Intent(Intent.ACTION_SEND).setPackage("com.partner.viewer");
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SEND), "Share");
        Intent view = new Intent(Intent.ACTION_VIEW).setPackage("com.other.app");
        // Both the non-whitelisted send and the chooser come back null, meaning they are blocked.
        assertNull(handler.filterIntent(activity, toOther));
        assertNull(handler.filterIntent(activity, chooser));
        assertSame(toPartner, handler.filterIntent(activity, toPartner));
        // The ACTION_VIEW intent comes back as the same object, so this policy does not filter it.
        assertSame(view, handler.filterIntent(activity, view));
        // An array holding the whitelisted send and a blocked one returns null as a whole, not
        // just the allowed element.
        assertNull(handler.filterIntents(activity, new Intent[] {toPartner, toOther}));

        // Turning sharing back on lets the same send to the other app through unchanged.
        policy.mailAttachmentSharingDisabled = false;
        assertSame(toOther, handler.filterIntent(activity, toOther));
    }
}
