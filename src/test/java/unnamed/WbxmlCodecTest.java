package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The WBXML rules the ActiveSync parsers rest on: what the writer writes the parsers read back,
 * and a stream that ends inside an element or holds a tag no code page has is the parser's error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WbxmlCodecTest {

    static byte[] moveResponse() throws Exception {
        WbxmlWriter w = new WbxmlWriter();
        w.start(325).start(330).data(327, "5:1").data(331, "3").data(332, "7:1").end().end().done();
        return w.toByteArray();
    }

    /** A MoveItems response written by the writer gives the move parser its status and new id. */
    @Test
    public void moveResponseIsReadBack() throws Exception {
        MessageMoveParser parser = new MessageMoveParser(new ByteArrayInputStream(moveResponse()));
        parser.parseMessage();
        assertEquals(1, parser.getMoveState());
        assertEquals("7:1", parser.movedMessageId);
    }

    /** A response cut short inside its elements fails the parse instead of passing as complete. */
    @Test
    public void truncatedStreamIsTheParsersError() throws Exception {
        byte[] whole = moveResponse();
        try {
            new MessageMoveParser(new ByteArrayInputStream(Arrays.copyOf(whole, whole.length - 3))).parseMessage();
            fail("parsed a truncated response");
        } catch (WbxmlParser.ParserError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ended"));
        }
    }

    /** A token that is no tag of the current code page is refused, even where it would be skipped. */
    @Test
    public void unknownTagIsTheParsersError() throws Exception {
        byte[] bytes = moveResponse();
        // the Response element's token (0x4A) becomes token 0x3E, which page 5 (Move) does not have
        for (int i = 4; i < bytes.length; i++) {
            if (bytes[i] == 0x4A) {
                bytes[i] = 0x7E;
                break;
            }
        }
        try {
            new MessageMoveParser(new ByteArrayInputStream(bytes)).parseMessage();
            fail("parsed an unknown tag");
        } catch (WbxmlParser.ParserError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unknown tag 5:62"));
        }
    }
}
