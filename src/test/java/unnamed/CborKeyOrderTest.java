package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * CBOR map keys sort canonically: by major type first (unsigned, negative, bytes, text, array,
 * simple), then shorter before longer, then by content.
 */
public class CborKeyOrderTest {

    @Test
    public void keysOfMixedTypesSortByMajorTypeThenLengthThenContent() throws Exception {
        List<Object> keys = new ArrayList<>(Arrays.asList(new BooleanSortKey(false), new TextKey("b"),
                new CborArray(ImmutableList.of(new SignedLong(1))), new TextKey("aa"), new SignedLong(-1),
                new ByteStringValue(new ByteSequence(new byte[] { 1 })), new SignedLong(10)));
        Collections.sort((List) keys);
        assertEquals("[10, -1, h'01', \"b\", \"aa\", [\n  1\n], false]", keys.toString());
    }
}
