package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.HashMap;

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

    /**
     * A draft's inline images show in the editor at their content URIs and are Content-ID
     * references again when the body is saved; a URI that begins another is not taken for it.
     */
    @Test
    public void inlineImagesOfADraftComeBackAsContentIdsWhenSaved() {
        Account2.CalendarAttachment first = new Account2.CalendarAttachment();
        first.contentId = "img1";
        first.contentUri = "content://attachments/7/1";
        Account2.CalendarAttachment second = new Account2.CalendarAttachment();
        second.contentId = "img12";
        second.contentUri = "content://attachments/7/12";
        String draft = "<img src=\"cid:img1\"><p>text</p><img src=\"cid:img12\">";
        HashMap<String, String> contentIds = new HashMap<>();

        String editing = HtmlEscaper.embedInlineImage(HtmlEscaper.embedInlineImage(draft, first, contentIds),
                second, contentIds);
        assertEquals("<img src=\"content://attachments/7/1\"><p>text</p><img src=\"content://attachments/7/12\">",
                editing);
        assertEquals(draft, HtmlEscaper.replaceContentIds(editing, contentIds));
    }
}
