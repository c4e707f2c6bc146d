package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The stored form of address lists (Message fromList, toList ...).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactPairTest {

    /** A personal name holding a comma and quotes survives packing and parsing. */
    @Test
    public void packedListParsesBack() {
        ContactPair[] pairs = {new ContactPair("a@example.com", "Doe, \"Jo\""), new ContactPair("b@example.com")};

        ContactPair[] parsed = ContactPair.parseList(ContactPair.pack(pairs));

        assertEquals(2, parsed.length);
        assertEquals("a@example.com", parsed[0].getAddress());
        assertEquals("Doe, \"Jo\"", parsed[0].getPersonal());
        assertEquals("b@example.com", parsed[1].getAddress());
        assertEquals(null, parsed[1].getPersonal());
    }
}
