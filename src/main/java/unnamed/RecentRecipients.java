package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the addresses a message went to among the recently used recipients (the Recents table
 * that address completion offers first).
 */
public class RecentRecipients {

    public final Context context;

    public RecentRecipients(Context context) {
        this.context = context;
    }

    /**
     * @param fields the texts of the recipient fields, each a list of addresses
     */
    public void save(List<CharSequence> fields) {
        List<ContactLookup.ContactLookupResult> entries = new ArrayList<ContactLookup.ContactLookupResult>();
        for (CharSequence field : fields) {
            if (field == null) {
                continue;
            }
            for (ContactPair address : ContactPair.parseList(field.toString())) {
                entries.add(new ContactLookup.ContactLookupResult(address.getPersonal(), address.getAddress(), null));
            }
        }
        List<List<ContactLookup.ContactLookupResult>> list = new ArrayList<List<ContactLookup.ContactLookupResult>>();
        list.add(entries);
        ContactLookup.merge(context, list);
    }
}
