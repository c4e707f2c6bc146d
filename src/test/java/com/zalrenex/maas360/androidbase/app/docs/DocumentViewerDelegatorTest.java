/*
 * Opens MaaS360DocumentViewerDelegatorActivity with the mail screens' VIEW_ACTION intent and
 * checks the one intent it starts before finishing. When the agent's package and viewer are
 * installed, that should be the agent's SECURE_VIEW; otherwise it should be the agent's install
 * flow. The app class completes its initialization at once. Before each test, the agent gets a
 * policy with the secure viewer enabled and the SDK is marked activated, so the delegator runs as
 * it would in a ready app.
 */
package com.zalrenex.maas360.androidbase.app.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AgentAppInfo;
import unnamed.AppContext;
import unnamed.AttachmentUtils;
import unnamed.DefaultSdkConfig;
import unnamed.SdkRegistry;

/**
 * An attachment opened from a mail goes through the document viewer delegator (the intent the mail screens build:
 * VIEW_ACTION with the attachment's URI and type) to the agent's secure viewer, or to the agent's install flow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DocumentViewerDelegatorTest.ReadyApp.class)
public class DocumentViewerDelegatorTest {

    public static final String AGENT = "com.zalrenex.maas360.android.control";
    /**
     * The attachment's raw URI, which the forwarded intent must carry unchanged as its data.
     */
    public static final Uri ATTACHMENT = AttachmentUtils.getRawUri(1, 9, "report.pdf");

    /**
     * The app after its start: initialized, with the agent's policy.
     */
    public static class ReadyApp extends AppContext {
        /**
         * Calls handleInitComplete directly, so the app counts as initialized without running its
         * initializer.
         */
        @Override
        public void startPimInitializer() {
            handleInitComplete();
        }

        /**
         * Doing nothing here, and in clearLocalState, keeps the test's accounts and local state as
         * they are.
         */
        @Override
        public void wipeAccounts() {
        }

        @Override
        public void clearLocalState() {
        }
    }

    /**
     * Runs before each test, so every test starts with the agent known, the SDK's settings
     * registered and the SDK activated.
     */
    @Before
    public void activate() {
        MaaS360Policy policy = new MaaS360Policy();
        policy.secureViewerEnabled = true;
        AgentAppInfo.setAgentInfo(new AgentAppInfo(AGENT, 700, new MaaS360DeviceSecurityInfo(false), policy));
        // The SDK's settings, as the app's initialization registers them once activated.
        SdkRegistry.getInstance().register(DefaultSdkConfig.getInstance());
        ((AppContext) RuntimeEnvironment.getApplication()).onSdkActivated();
    }

    /**
     * Builds the intent, runs the delegator through setup, requires that it has finished, and
     * returns the first intent it started, or null if it started none.
     */
    public Intent open() {
        Intent intent = new Intent("com.zalrenex.maas360.android.email.MaaS360DocumentViewerDelegator.VIEW_ACTION");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.setDataAndType(ATTACHMENT, "application/pdf");
        intent.putExtra("fileName", "report.pdf");
        intent.putExtra("copyPasteRestricted", true);
        MaaS360DocumentViewerDelegatorActivity activity =
                Robolectric.buildActivity(MaaS360DocumentViewerDelegatorActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anAttachmentOpensInTheAgentsSecureViewer() throws Exception {
        // Installs the agent package and gives it an exported activity whose filter takes
        // SECURE_VIEW for PDFs, so the delegator finds a secure viewer to forward to.
        PackageInfo agent = new PackageInfo();
        agent.packageName = AGENT;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(agent);
        ActivityInfo viewer = new ActivityInfo();
        viewer.packageName = AGENT;
        viewer.name = AGENT + ".SecureViewerActivity";
        viewer.exported = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(viewer);
        IntentFilter filter = new IntentFilter("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW");
        filter.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName(AGENT, viewer.name), filter);

        // The forwarded intent must keep the data, the file name and the copy-paste flag, and must
        // grant read access to the URI, because the viewer runs in the agent's package.
        Intent started = open();
        assertEquals("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW", started.getAction());
        assertEquals(AGENT, started.getPackage());
        assertEquals(ATTACHMENT, started.getData());
        assertEquals("report.pdf", started.getStringExtra("fileName"));
        assertTrue(started.getBooleanExtra("copyPasteRestricted", false));
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutTheAgentTheInstallFlowIsOffered() {
        // No agent package is installed in this test, so the delegator starts the install flow
        // instead.
        Intent started = open();
        assertEquals("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP", started.getAction());
        assertEquals(AGENT, started.getPackage());
        // The default of 0 makes a missing extra fail this check instead of passing it.
        assertEquals(2, started.getIntExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", 0));
    }
}
