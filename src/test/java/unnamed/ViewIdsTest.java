package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Only the linked resources are under test here, not the start of the PIM application.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewIdsTest {

    /** The id NavigationButtons looks up is the one aapt linked for its name. */
    @Test
    public void navigationEmailIsTheLinkedId() {
        assertEquals(R.id.navigation_email, ViewIds4.navigation_email);
        assertEquals("navigation_email",
                RuntimeEnvironment.getApplication().getResources().getResourceEntryName(ViewIds4.navigation_email));
    }
}
