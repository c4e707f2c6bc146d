package com.zalrenex.maas360.androidbase.app.docs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AgentAppInfo;
import unnamed.ReadyApp;

/**
 * Opening a mail attachment: while the agent's policy asks for its secure viewer and keeps
 * attachments in the app, the document goes to the agent's secure viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class MaaS360DocumentViewerDelegatorActivityTest {

    public static final String AGENT = "com.zalrenex.maas360.android.control";
    public static final String SECURE_VIEW = "com.zalrenex.maas360.android.secureviewer.SECURE_VIEW";

    @After
    public void tearDown() {
        AgentAppInfo.setAgentInfo(null);
    }

    @Test
    public void aDocumentOpensInTheAgentsSecureViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo agent = new PackageInfo();
        agent.packageName = AGENT;
        shadowOf(app.getPackageManager()).installPackage(agent);
        ComponentName viewer = new ComponentName(AGENT, AGENT + ".SecureViewerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer).exported = true;
        IntentFilter filter = new IntentFilter(SECURE_VIEW);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        MaaS360Policy policy = new MaaS360Policy();
        policy.secureViewerEnabled = true;
        policy.mailAttachmentSharingDisabled = true;
        AgentAppInfo.setAgentInfo(new AgentAppInfo(AGENT, 700, new MaaS360DeviceSecurityInfo(false), policy));

        Intent view = new Intent("com.zalrenex.maas360.android.email.MaaS360DocumentViewerDelegator.VIEW_ACTION");
        view.setDataAndType(Uri.parse("content://com.zalrenex.maas360.android.pim.attachmentprovider/1/2/RAW"),
                "application/pdf");
        view.putExtra("fileName", "Report.pdf");
        Robolectric.buildActivity(MaaS360DocumentViewerDelegatorActivity.class, view).setup();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SECURE_VIEW, started.getAction());
        assertEquals(AGENT, started.getPackage());
        assertEquals("Report.pdf", started.getStringExtra("fileName"));
    }
}
