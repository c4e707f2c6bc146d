package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The fragment controller: every dispatch goes to its host's one manager, so a fragment added through
// getSupportFragmentManager follows the controller to RESUMED and down again.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentHostControllerTest {

    @Test
    public void dispatchesMoveTheFragmentsOfTheOneManager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentHostController controller = FragmentHostController.create(new HostCallback<FragmentActivity>(activity) {
            @Override
            public FragmentActivity onGetHost() {
                return activity;
            }
        });
        controller.attachFragment(null);
        Fragment fragment = new Fragment();
        controller.getSupportFragmentManager().beginTransaction().add(fragment, "shown").commit();

        controller.dispatchCreate();
        controller.dispatchStart();
        controller.dispatchResume();
        controller.execPendingActions();
        Lifecycle lifecycle = fragment.getLifecycle();
        assertEquals(Lifecycle.State.RESUMED, lifecycle.getCurrentState());

        controller.dispatchPause();
        controller.dispatchStop();
        controller.dispatchDestroy();
        assertEquals(Lifecycle.State.DESTROYED, lifecycle.getCurrentState());
    }
}
