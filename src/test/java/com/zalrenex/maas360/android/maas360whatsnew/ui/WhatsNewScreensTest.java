/*
 * Builds a WhatsNewModel with one feature entry and one permission entry, launches
 * WhatsNewActivity from its createIntent, and steps through the pager. The looper runs in PAUSED
 * mode, so posted work only runs when the test calls idleMainLooper, which it does after setup and
 * after the button click. The final click on the permission row is expected to start
 * AppPermissionActivity.
 */
package com.zalrenex.maas360.android.maas360whatsnew.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.zalrenex.maas360.android.permission.support.AppPermissionActivity;
import com.zalrenex.maas360.android.pim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PermissionEntryModel;
import unnamed.PermissionItem;
import unnamed.PermissionRegistry;
import unnamed.WhatsNewModel;

// J7: the "what's new" pager shows the features, then the permissions; choosing one asks for it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WhatsNewScreensTest {

    @Test
    public void secondPageAsksForTheNewPermission() {
        Application app = RuntimeEnvironment.getApplication();
        WhatsNewModel model = new WhatsNewModel();
        model.setVersion(2);
        PermissionItem feature = new PermissionItem();
        feature.setDescription(R.string.feature_discovery_content_email_advanced_search);
        model.addFeatureEntry(feature);
        PermissionEntryModel permission = new PermissionEntryModel();
        permission.setTitle(R.string.write_contacts_permission_rationale_title);
        permission.setDescription(R.string.write_contacts_permission_rationale_msg);
        // Condition and key are both set to WRITE_CONTACTS.
        permission.setCondition(Manifest.permission.WRITE_CONTACTS);
        permission.setKey(Manifest.permission.WRITE_CONTACTS);
        model.addPermissionEntry(permission);

        Intent intent = WhatsNewActivity.createIntent(app, new PermissionRegistry.Config(-1), model);
        WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Two pages: the feature page and the permission page.
        assertEquals(2, activity.pager.getAdapter().getCount());

        Button next = activity.findViewById(unnamed.ViewIds4.whats_new_activity_button);
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.pager.getCurrentItem());
        // On the last page the same button shows the finish text.
        assertEquals(app.getString(R.string.whats_new_finish_button), next.getText().toString());

        // Child 1 of the pager is the permission page's view; this relies on both pages being
        // attached after the idle.
        ListView permissions = (ListView) activity.pager.getChildAt(1).findViewById(android.R.id.list);
        assertEquals(1, permissions.getAdapter().getCount());
        // The click passes a row view freshly built by the adapter, since no real row is needed.
        permissions.performItemClick(permissions.getAdapter().getView(0, null, permissions), 0, 0);

        // Choosing the permission starts AppPermissionActivity rather than asking for the
        // permission directly.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppPermissionActivity.class.getName(), started.getComponent().getClassName());
    }
}
