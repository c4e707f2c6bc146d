/*
 * Opens MaaS360SecureViewerCallbackProxyActivity with the callback intents the secure viewer
 * sends, and checks which activity it starts in turn. A share should start a chooser limited to
 * the policy's whitelisted apps, and a save should go to the agent. Nothing should start when the
 * calling activity belongs to another app. Each test makes the agent known through activate, with
 * its policy, before building the screen, and reads the started intents from the application's
 * shadow.
 */
package com.zalrenex.maas360.androidbase.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.AgentAppInfo;
import unnamed.DefaultSdkConfig;
import unnamed.SdkRegistry;
import unnamed.ReadyApp;

/**
 * The secure viewer's callbacks: a document the viewer shares goes only to the apps the agent's
 * policy whitelists, and one it saves goes to the agent's doc store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class MaaS360SecureViewerCallbackProxyActivityTest {

    public static final String AGENT = "com.zalrenex.maas360.android.control";
    public static final Uri DOCUMENT = Uri.parse("content://com.zalrenex.maas360.android.pim.attachmentprovider/1/2/RAW");

    /**
     * The agent's info is held statically, so it is cleared after each test to keep one test's
     * policy from reaching the next.
     */
    @After
    public void tearDown() {
        AgentAppInfo.setAgentInfo(null);
    }

    /**
     * Sets the agent's info with version 700 and the given policy, then registers the SDK's
     * default settings; each test calls it before building the screen.
     */
    public static void activate(MaaS360Policy policy) {
        AgentAppInfo.setAgentInfo(new AgentAppInfo(AGENT, 700, new MaaS360DeviceSecurityInfo(false), policy));
        // The SDK's settings, as the app's initialization registers them once activated.
        SdkRegistry.getInstance().register(DefaultSdkConfig.getInstance());
    }

    /**
     * The action is the viewer's prefix plus the given name, such as SHAREFILE or
     * SAVE_TO_DOCSTORE, with the PDF document as data and type.
     */
    public static Intent callback(String action) {
        Intent intent = new Intent("com.zalrenex.maas360.android.secureviewer." + action);
        intent.setDataAndType(DOCUMENT, "application/pdf");
        return intent;
    }

    @Test
    public void aSharedDocumentGoesOnlyToWhitelistedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two packages each get an exported activity that takes ACTION_SEND of a PDF, so either
        // could receive the share; only the first is whitelisted below.
        for (String pkg : new String[] {"com.partner.drive", "com.other.app"}) {
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share).exported = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("application/pdf");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        MaaS360Policy policy = new MaaS360Policy();
        policy.whiteListedApps.add("com.partner.drive");
        activate(policy);

        Robolectric.buildActivity(MaaS360SecureViewerCallbackProxyActivity.class, callback("SHAREFILE")).setup();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's main intent is bound to the whitelisted package and it carries no extra
        // initial intents, so the other app is never offered; nothing else was started either.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.partner.drive", target.getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSavedDocumentGoesToTheAgentsDocStore() {
        Application app = RuntimeEnvironment.getApplication();
        activate(new MaaS360Policy());

        Robolectric.buildActivity(MaaS360SecureViewerCallbackProxyActivity.class, callback("SAVE_TO_DOCSTORE")).setup();
        Intent save = shadowOf(app).getNextStartedActivity();
        assertEquals(AGENT, save.getPackage());
        assertEquals(DOCUMENT, save.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aCallbackForAnotherAppsResultFinishesUnhandled() {
        Application app = RuntimeEnvironment.getApplication();
        activate(new MaaS360Policy());

        ActivityController<MaaS360SecureViewerCallbackProxyActivity> screen =
                Robolectric.buildActivity(MaaS360SecureViewerCallbackProxyActivity.class, callback("SAVE_TO_DOCSTORE"));
        // The calling activity has to be set before setup so the screen sees it when it is
        // created; it names a package that is not the agent's.
        shadowOf(screen.get()).setCallingActivity(new ComponentName("com.other.app", "com.other.app.Main"));
        screen.setup();
        assertTrue(screen.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.destroy();
    }
}
