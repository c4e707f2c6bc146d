package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForceUpgradeActivityTest {

    public ForceUpgradeActivity prompt(boolean allowCancel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForceUpgradeActivity.class);
        intent.putExtra("ALLOW_CANCEL", allowCancel);
        return Robolectric.buildActivity(ForceUpgradeActivity.class, intent).setup().get();
    }

    @Test
    public void backIsIgnoredWhenCancelIsNotAllowed() {
        ForceUpgradeActivity activity = prompt(false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesAPromptThatMayBeCancelled() {
        ForceUpgradeActivity activity = prompt(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
