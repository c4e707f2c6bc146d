package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlEscaperTest {

    /** Typed markup shows as text in the HTML body, and its line breaks stay. */
    @Test
    public void markupInATypedBodyIsEscaped() {
        assertEquals("&lt;script&gt;alert(&quot;x&quot;)&lt;/script&gt; &amp; more<br>second line",
                HtmlEscaper.escape("<script>alert(\"x\")</script> & more\nsecond line"));
    }
}
