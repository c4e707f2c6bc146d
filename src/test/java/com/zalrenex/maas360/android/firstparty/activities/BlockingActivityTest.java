/*
 * Starts BlockingActivity with an activation status and checks the message it shows and whether
 * its action button is visible.
 */
package com.zalrenex.maas360.android.firstparty.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ActivationStatus;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockingActivityTest {

    /**
     * The status travels as its enum ordinal under "SDK_AUTH_STATUS", so reordering
     * ActivationStatus constants changes the number sent. setup() runs the activity through
     * create, start and resume.
     */
    public BlockingActivity show(ActivationStatus status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockingActivity.class);
        intent.putExtra("SDK_AUTH_STATUS", status.ordinal());
        return Robolectric.buildActivity(BlockingActivity.class, intent).setup().get();
    }

    @Test
    public void notEnrolledShowsItsMessageWithoutAction() {
        BlockingActivity activity = show(ActivationStatus.MAAS_NOT_ENROLLED);
        assertEquals(activity.getString(R.string.maas_not_enrolled),
                ((TextView) activity.findViewById(R.id.blockingStatus)).getText().toString());
        // For this status the action button is GONE, so it takes no layout space.
        assertEquals(View.GONE, activity.findViewById(R.id.actionButton).getVisibility());
    }

    @Test
    public void anOutdatedAgentOffersTheUpgrade() {
        BlockingActivity activity = show(ActivationStatus.INVALID_SDK_VERSION);
        assertEquals(activity.getString(R.string.incorrect_agent_version),
                ((TextView) activity.findViewById(R.id.blockingStatus)).getText().toString());
        // For an outdated agent version the button is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionButton).getVisibility());
    }
}
