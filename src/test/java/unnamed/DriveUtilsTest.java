/*
 * Checks DriveUtils link parsing. file/d/<id> and open?id= Drive links become
 * uc?export=openDownload URLs, and any resourcekey value is carried over. A Docs document link
 * yields its id. A folder link, or the same path on another host, gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class DriveUtilsTest {

    @Test
    public void onlyTheDriveAndDocsLinkShapesAreDownloadedWithTheirResourceKey() {
        // Trace: id 1AbC and resourcekey 0-k taken from the view link are appended as id first,
        // then resourcekey.
        assertEquals("https://drive.google.com/uc?export=openDownload&id=1AbC&resourcekey=0-k",
                DriveUtils.buildDownloadUrl("https://drive.google.com/file/d/1AbC/view?resourcekey=0-k"));
        assertEquals("https://drive.google.com/uc?export=openDownload&id=7Xy",
                DriveUtils.buildDownloadUrl("https://drive.google.com/open?id=7Xy"));
        assertEquals("9Qr", DriveUtils.extractFileId("https://docs.google.com/a/example.com/document/d/9Qr/edit"));
        assertNull(DriveUtils.buildDownloadUrl("https://drive.google.com/drive/folders/5Fo"));
        // The file/d path alone is not enough; the host must also match.
        assertNull(DriveUtils.buildDownloadUrl("https://example.com/file/d/1AbC/view"));
    }
}
