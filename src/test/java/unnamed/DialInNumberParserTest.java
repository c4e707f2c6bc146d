package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// J41: the join link of a meeting is found in its text; a service the built-in patterns do not
// know is found through the hosts the policy names.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialInNumberParserTest {

    @After
    public void tearDown() {
        AgentRegistry.policy = null;
    }

    @Test
    public void aMeetingLinkOnAHostOfThePolicyIsFound() throws Exception {
        String text = "Agenda\nJoin: https://meet.example.test/room/42 <https://meet.example.test/room/42>\n";
        PimAppPolicy policy = new PimAppPolicy();
        policy.calOtherMeetingUrlHosts = "video.example.test, meet.example.test";
        AgentRegistry.policy = policy;

        assertEquals("https://meet.example.test/room/42", DialInNumberParser.findMeetingUrl(text));
    }
}
